package com.EvtaNex;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Runs the app the way a phone does under Robolectric: permissions granted as a user grants them,
 * external storage mounted, the launcher started and followed to the main list.
 */
public class AppRun {
	public static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION};

	/** Mounts the storage and runs the app's AsyncTasks on the calling thread. */
	public static void preparePhone() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	public static void grantAll() {
		shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
	}

	/** Starts permActivity and follows it to the main list, letting the first load finish. */
	public static EvtaNex startMain() {
		Activity perm = Robolectric.buildActivity(permActivity.class).setup().get();
		Intent next = shadowOf(perm).getNextStartedActivity();
		EvtaNex main = (EvtaNex) follow(next);
		idle();
		return main;
	}

	/** Starts the activity an intent names, the way the system would, and returns it. */
	public static Activity follow(Intent intent) {
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
			idle();
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The first column of the first row of a query on the app's database, as text. */
	public static String query(String sql, String... args) {
		android.database.Cursor c = ((MyApplication) RuntimeEnvironment.getApplication()).getChecklistdb()
				.getReadableDatabase().rawQuery(sql, args);
		String value = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return value;
	}

	public static int count(String sql, String... args) {
		return Integer.parseInt(query(sql, args));
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static File storage(String path) {
		return new File(Environment.getExternalStorageDirectory(), path);
	}

	public static File write(String path, String text) throws IOException {
		File f = storage(path);
		f.getParentFile().mkdirs();
		try (FileWriter w = new FileWriter(f)) {
			w.write(text);
		}
		return f;
	}

	/** The main list's rows as the screen shows them: name, then the marks that are showing. */
	public static String rows(EvtaNex main) {
		ListView list = main.findViewById(R.id.lstMain);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			android.view.View row = list.getAdapter().getView(i, null, list);
			sb.append(((TextView) row.findViewById(R.id.rowname)).getText());
			for (int id : new int[] {R.id.rowphoto, R.id.rowsound, R.id.rowtoday, R.id.rowlife, R.id.rowquick}) {
				TextView mark = row.findViewById(id);
				if (mark.getVisibility() == android.view.View.VISIBLE) sb.append(' ').append(mark.getText());
			}
			sb.append('\n');
		}
		return sb.toString();
	}
}
