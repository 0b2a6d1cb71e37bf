package com.EvtaNex;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * The phone the tests use: storage mounted, the app's AsyncTasks run at once, and a back stack of
 * screens that starts each activity the app asks for, hands results back to the screen that asked,
 * and resumes it, as Android does. Taps, menus, dialogs and swipes go through the app's own views.
 */
public class Phone {
	public static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION};

	/** A screen on the back stack, with the request that started it and results waiting for it. */
	private static class Screen {
		ActivityController<? extends Activity> controller;
		ShadowActivity.IntentForResult request;
		boolean resumed = true;
		final List<Object[]> results = new ArrayList<>();
	}

	private final Deque<Screen> stack = new ArrayDeque<>();
	/** Intents for other apps (web pages), which the phone does not open. */
	public final List<Intent> outside = new ArrayList<>();
	/** The media players the app made, in order. */
	public final List<MediaPlayer> players = new ArrayList<>();
	/** The screens started, in order. */
	public final List<String> started = new ArrayList<>();

	public Phone() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The phone plays any sound file for three seconds.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	public Phone grantAll() {
		shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
		return this;
	}

	/** Starts the launcher screen, as a tap on the app's icon does. */
	public Phone launch() {
		start(new ShadowActivity.IntentForResult(
				new Intent(RuntimeEnvironment.getApplication(), permActivity.class), -1, null));
		return this;
	}

	@SuppressWarnings("unchecked")
	public <T extends Activity> T top() {
		return (T) stack.peek().controller.get();
	}

	public int depth() {
		return stack.size();
	}

	private void start(ShadowActivity.IntentForResult request) {
		Screen below = stack.peek();
		if (below != null && below.resumed) {
			below.controller.pause().stop();
			below.resumed = false;
		}
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(request.intent.getComponent().getClassName());
			started.add(cls.getSimpleName());
			Screen s = new Screen();
			s.request = request;
			s.controller = Robolectric.buildActivity(cls, request.intent);
			stack.push(s);
			s.controller.setup();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		settle();
	}

	/** Runs what is queued, then starts what the top screen asked for and closes finished ones. */
	public void settle() {
		idle();
		while (!stack.isEmpty()) {
			Activity a = top();
			ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
			if (next != null && next.intent.getComponent() == null) {
				outside.add(next.intent);
				continue;
			}
			if (a.isFinishing()) {
				close(next);
			} else if (next != null) {
				start(next);
			} else {
				return;
			}
		}
	}

	private void close(ShadowActivity.IntentForResult next) {
		Screen done = stack.pop();
		Activity a = done.controller.get();
		if (done.resumed) {
			done.controller.pause();
		}
		Screen parent = stack.peek();
		if (parent != null && done.request.requestCode >= 0) {
			parent.results.add(new Object[] {done.request.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent()});
		}
		done.controller.stop().destroy();
		if (next != null) {
			start(next);
		} else if (parent != null && !parent.resumed) {
			for (Object[] r : parent.results) {
				shadowOf(parent.controller.get()).receiveResult((Intent) r[0], (Integer) r[1], (Intent) r[2]);
			}
			parent.results.clear();
			parent.controller.restart().resume();
			parent.resumed = true;
			idle();
		}
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public <V extends View> V view(int id) {
		return top().findViewById(id);
	}

	public boolean showing(int id) {
		return view(id).getVisibility() == View.VISIBLE;
	}

	public String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	public Phone tap(int id) {
		view(id).performClick();
		settle();
		return this;
	}

	public Phone type(int id, String text) {
		((EditText) view(id)).setText(text);
		return this;
	}

	public Phone check(int id, boolean on) {
		CheckBox box = view(id);
		if (box.isChecked() != on) {
			box.performClick();
		}
		return this;
	}

	public Phone menu(int id) {
		Activity a = top();
		shadowOf(a).clickMenuItem(id);
		settle();
		return this;
	}

	public Phone back() {
		Activity a = top();
		a.onBackPressed();
		settle();
		return this;
	}

	public Phone key(int view, int keyCode) {
		view(view).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		settle();
		return this;
	}

	/** Long-presses row pos of a list, which opens its context menu. */
	public Phone longPress(int listId, int pos) {
		ListView list = view(listId);
		list.setSelection(pos);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		list.getChildAt(pos - list.getFirstVisiblePosition()).performLongClick();
		settle();
		return this;
	}

	public Phone tapRow(int listId, int pos) {
		ListView list = view(listId);
		list.performItemClick(null, pos, list.getAdapter().getItemId(pos));
		settle();
		return this;
	}

	public static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** A view of the latest dialog. */
	public static <V extends View> V dialogView(int id) {
		return ShadowDialog.getLatestDialog().findViewById(id);
	}

	/** Taps the Settings screen's row for a preference, as a user does. */
	public Phone preference(String key) {
		android.preference.PreferenceActivity settings = top();
		ListView list = settings.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof android.preference.Preference && key.equals(((android.preference.Preference) item).getKey())) {
				list.performItemClick(null, i, i);
				settle();
				return this;
			}
		}
		throw new AssertionError("no preference " + key);
	}

	/** Picks an item of the open list dialog or context menu by its text. */
	public Phone choose(String item) {
		ListView lv = dialog().getListView();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (lv.getAdapter().getItem(i).toString().equals(item)) {
				lv.performItemClick(null, i, i);
				settle();
				return this;
			}
		}
		throw new AssertionError("no item " + item);
	}

	/** Presses a button of the latest dialog: DialogInterface.BUTTON_POSITIVE or _NEGATIVE. */
	public Phone answer(int which) {
		dialog().getButton(which).performClick();
		settle();
		return this;
	}

	public Phone yes() {
		return answer(DialogInterface.BUTTON_POSITIVE);
	}

	/** Types into the EditText that a dialog shows, then presses its positive button. */
	public Phone enter(String text) {
		EditText input = (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		input.setText(text);
		return yes();
	}

	/**
	 * A flick across a view, low on it where no button or photo takes the touch: right to left
	 * (next) or left to right (previous).
	 */
	public Phone flick(View v, boolean toNext) {
		long t = SystemClock.uptimeMillis();
		float from = toNext ? 300 : 100;
		float to = toNext ? 100 : 300;
		float y = v.getHeight() - 2;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (from + to) / 2, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, to, y, 0));
		settle();
		return this;
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	public static File file(String path) {
		return new File(Environment.getExternalStorageDirectory(), path);
	}

	public static File put(String path, String text) throws IOException {
		File f = file(path);
		f.getParentFile().mkdirs();
		try (FileWriter w = new FileWriter(f)) {
			w.write(text);
		}
		return f;
	}

	public static ShadowLocationManager gps() {
		return shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
	}

	/** The phone's GPS gets a position and reports its first fix. */
	public static void gpsFix(double lat, double lng) {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(lat);
		here.setLongitude(lng);
		here.setAccuracy(8);
		here.setTime(System.currentTimeMillis());
		gps().simulateLocation(here);
		for (GpsStatus.Listener l : gps().getGpsStatusListeners()) {
			l.onGpsStatusChanged(GpsStatus.GPS_EVENT_FIRST_FIX);
		}
		idle();
	}

	/** A real JPEG photo of the given size. */
	public static File photo(String path, int width, int height) throws IOException {
		File f = file(path);
		f.getParentFile().mkdirs();
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(f)) {
			Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
		}
		return f;
	}

	public static String read(String path) throws IOException {
		return new String(Files.readAllBytes(file(path).toPath()), StandardCharsets.UTF_8);
	}

	public static String onlyFile(String dir) {
		String[] names = file(dir).list();
		if (names == null || names.length != 1) {
			throw new AssertionError(dir + " holds " + (names == null ? "nothing" : String.join(",", names)));
		}
		return dir + "/" + names[0];
	}

	/** Sets a setting as the Settings screen stores it. */
	public static void setting(String key, Object value) {
		android.content.SharedPreferences.Editor e = android.preference.PreferenceManager
				.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
		if (value instanceof Boolean) {
			e.putBoolean(key, (Boolean) value);
		} else {
			e.putString(key, (String) value);
		}
		e.commit();
	}

	/** The first column of the first row of a query on the app's database, as text. */
	public static String query(String sql, String... args) {
		Cursor c = ((MyApplication) RuntimeEnvironment.getApplication()).getChecklistdb()
				.getReadableDatabase().rawQuery(sql, args);
		String value = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return value;
	}

	public static int count(String sql, String... args) {
		return Integer.parseInt(query(sql, args));
	}

	/** Runs SQL on the app's database, to set up what a user did earlier. */
	public static void sql(String sql, Object... args) {
		((MyApplication) RuntimeEnvironment.getApplication()).getChecklistdb().getWritableDatabase().execSQL(sql, args);
	}

	/** The rows a list shows: for the main list the name and the marks showing, else the row's texts. */
	public String rows(int listId) {
		ListView list = view(listId);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rowText(list.getAdapter().getView(i, null, list), sb);
			sb.append('\n');
		}
		return sb.toString();
	}

	private static void rowText(View v, StringBuilder sb) {
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				rowText(g.getChildAt(i), sb);
			}
		} else if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
			sb.append(sb.length() == 0 || sb.charAt(sb.length() - 1) == '\n' ? "" : " ").append(((TextView) v).getText());
		}
	}
}
