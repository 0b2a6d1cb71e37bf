/*
 * Robolectric tests that drive the bird details screen through the Phone helper. Each test starts
 * the app with all permissions granted, opens a bird from the main list, and checks the screen
 * against birddata rows and the files the test placed under the checklist folders. Photo, sound
 * and description files are put in place before the details screen opens, because the checks
 * expect that screen to pick them up when it shows a bird. The private helpers build raw touch
 * events (taps, drags and two-finger pinches), dispatch them to a view and call phone.settle()
 * after each, so the next assertion sees the event's effect.
 */
package com.EvtaNex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/** Bird details, photos and the gallery, video, sounds and extended descriptions. */
@RunWith(RobolectricTestRunner.class)
public class BirdDetailsTest {
	/**
	 * Set anew before each test by start(), so every test begins from a freshly launched app.
	 */
	private Phone phone;

	@Before
	public void start() {
		phone = new Phone().grantAll().launch();
	}

	/**
	 * true moves to the next bird in the main list's order and false to the previous one, as the
	 * start-of-list and end-of-list toasts below show.
	 */
	private void flickBird(boolean toNext) {
		phone.flick(phone.view(R.id.vwbirdview), toNext);
	}

	@Test
	public void detailsShowTheBirdKeepTheTicksAndFlickThroughTheList() {
		// Row 0 is the Andean Condor (ref 10010) and row 1 the Black Vulture (ref 10020) in the
		// default order. The last-seen fields are written straight into birddata so that the
		// details line can be checked in its "Last seen: date @ place" form.
		Phone.sql("UPDATE birddata SET lastseen='2026-12-01', lastplace='Mindo' WHERE ref=10010");
		Phone.sql("UPDATE birddata SET todaytick='Y' WHERE ref=10020");
		phone.tapRow(R.id.lstMain, 0);
		assertTrue(phone.top() instanceof BirdDetails);
		assertEquals("Andean Condor [Condor]", phone.text(R.id.cname));
		assertEquals("Vultur gryphus", phone.text(R.id.lname));
		assertEquals("Rare", phone.text(R.id.status));
		assertFalse(phone.showing(R.id.subspecies));
		assertEquals("Range: Andes from Venezuela to Tierra del Fuego", phone.text(R.id.txtWhere));
		assertEquals("Altitude: 1000-5000m", phone.text(R.id.txtaltitude));
		assertEquals("Last seen: 2026-12-01 @ Mindo", phone.text(R.id.txtlastseen));
		// The link is opened outside the app, and the first entry recorded in phone.outside
		// carries the address the button used.
		phone.tap(R.id.btnURL);
		assertEquals("https://en.wikipedia.org/wiki/Andean_condor", phone.outside.get(0).getData().toString());

		// The two ticks are read from birddata only after the screen is left. Reopening the bird
		// through the long-press View item must then show both boxes ticked from the stored row.
		phone.check(R.id.gptick, true).check(R.id.quicktick, true).back();
		assertEquals("Y", Phone.query("SELECT gptick FROM birddata WHERE ref=10010"));
		assertEquals("Y", Phone.query("SELECT quicktick FROM birddata WHERE ref=10010"));
		phone.longPress(R.id.lstMain, 0).choose("View");
		assertTrue(((CheckBox) phone.view(R.id.gptick)).isChecked());
		assertTrue(((CheckBox) phone.view(R.id.quicktick)).isChecked());

		flickBird(true);
		assertEquals("Black Vulture", phone.text(R.id.cname));
		// Seen today: the box of the region shown is ticked.
		assertTrue(((CheckBox) phone.view(R.id.ectick)).isChecked());
		// From the Vulture, the first flick back reaches the Condor at row 0. The second has no
		// bird before it, so a toast is shown and the Condor stays on screen.
		flickBird(false);
		flickBird(false);
		assertEquals("At start of list!", Phone.toast());
		assertEquals("Andean Condor [Condor]", phone.text(R.id.cname));
		// Row 29 is the last of the 30 rows in the unfiltered main list (the quick-list test
		// counts 30), so a forward flick from it reaches the end.
		phone.back().tapRow(R.id.lstMain, 29);
		flickBird(true);
		assertEquals("End of list!", Phone.toast());
	}

	@Test
	public void subspeciesAndDomesticLines() {
		// An empty prefs.species lets the list show sub-species and domestic forms as well as full
		// species. The region filter then picks Galapagos before the search runs.
		Phone.sql("UPDATE prefs SET species=''");
		phone.menu(R.id.mnuFilter21).choose("Galapagos").type(R.id.txtSearch, "Yellow Warbler").tap(R.id.btnSearch);
		// Row 1 of the "Yellow Warbler" search is the Galapagos sub-species; ref 10330, checked
		// after back(), is the species it belongs to.
		phone.tapRow(R.id.lstMain, 1);
		assertEquals("Yellow Warbler (Galapagos) [Mangrove Warbler]", phone.text(R.id.cname));
		assertEquals("(subspecies of Yellow Warbler)", phone.text(R.id.subspecies));
		// A sub-species ticked in a region ticks its species there too.
		phone.check(R.id.gptick, true).back();
		assertEquals("Y", Phone.query("SELECT gptick FROM birddata WHERE ref=10330"));

		// A domestic form is shown with the non-tickable line and the Introduced status, and has
		// no link button.
		phone.type(R.id.txtSearch, "Domestic").tap(R.id.btnSearch).tapRow(R.id.lstMain, 0);
		assertEquals("(Domestic - not a tickable species)", phone.text(R.id.subspecies));
		assertEquals("Introduced", phone.text(R.id.status));
		assertFalse(phone.showing(R.id.btnURL));
	}

	@Test
	public void photosCreditsFlicksGalleryRangeMapAndVideo() throws Exception {
		// A folder inside photos is no photo of any bird.
		Phone.file("ECBirdingChecklist/photos/thumbs").mkdirs();
		// With only a folder inside photos, the Vulture shows "(No photos)" and no range-map
		// button.
		phone.tapRow(R.id.lstMain, 1);
		assertEquals("(No photos)", phone.text(R.id.lblphotocredit));
		assertFalse(phone.showing(R.id.btnRange));
		phone.back();

		// The Condor gets two JPGs, one MP4 and a range map. Media names are a letter, the ref, a
		// dash and a credit; the credit is shown with its underscores as spaces, as the final
		// "Video:" check shows.
		Phone.photo("ECBirdingChecklist/photos/p10010-Ana_Ruiz.jpg", 400, 300);
		Phone.photo("ECBirdingChecklist/photos/p10010-Bo_Li.jpg", 400, 300);
		Phone.put("ECBirdingChecklist/photos/p10010-Cam_Diaz.mp4", "video");
		Phone.photo("ECBirdingChecklist/rangemaps/m10010.jpg", 200, 200);
		phone.tapRow(R.id.lstMain, 0);
		// Opening the details brings phototable in line with the folder.
		assertEquals(3, Phone.count("SELECT COUNT(*) FROM phototable WHERE ref=10010"));
		// Once the Condor has media files, its photos column reads "1"; the main list uses this
		// column for the photo mark.
		assertEquals("1", Phone.query("SELECT photos FROM birddata WHERE ref=10010"));
		assertEquals("(1 of 3)", phone.text(R.id.lblphotos));
		// The order of the three media is not fixed by this test, so it flicks until a "Photo:"
		// credit shows instead of assuming an index.
		String first = phone.text(R.id.lblphotocredit);
		phone.flick(phone.view(R.id.birdphoto), true);
		assertEquals("(2 of 3)", phone.text(R.id.lblphotos));
		assertFalse(first.equals(phone.text(R.id.lblphotocredit)));
		while (!phone.text(R.id.lblphotocredit).startsWith("Photo:")) {
			phone.flick(phone.view(R.id.birdphoto), true);
		}

		// A tap opens the gallery at that photo; Forward, Back and a double tap step through the JPGs.
		int at = Integer.parseInt(phone.text(R.id.lblphotos).substring(1, 2)) - 1;
		tap(phone.view(R.id.birdphoto));
		BirdGallery gallery = phone.top();
		assertEquals(at, gallery.curPhoto);
		assertTrue(((ImageView) phone.view(R.id.fullphoto)).getDrawable() != null);
		// Forward must move to a different photo, and fnames lets the test confirm that it skipped
		// the video and landed on a JPG.
		phone.menu(R.id.bgmnuForward);
		int next = gallery.curPhoto;
		assertFalse(next == at);
		assertTrue(gallery.fnames[next].endsWith(".jpg"));
		phone.menu(R.id.bgmnuBack);
		assertEquals(at, gallery.curPhoto);
		// Two taps in quick succession count as a double tap, which steps forward again to the
		// same JPG that Forward reached.
		tap(phone.view(R.id.fullphoto));
		tap(phone.view(R.id.fullphoto));
		assertEquals(next, gallery.curPhoto);
		phone.back();

		assertTrue(phone.showing(R.id.btnRange));
		// The range map opens in the gallery too, with its file named m + ref + .jpg held in rmap.
		phone.tap(R.id.btnRange);
		assertEquals("m10010.jpg", ((BirdGallery) phone.top()).rmap);
		phone.back();

		// A tap on the video shows the player screen with that file's name, not the gallery.
		while (!phone.text(R.id.lblphotocredit).startsWith("Video:")) {
			phone.flick(phone.view(R.id.birdphoto), true);
		}
		assertEquals("Video: Cam Diaz", phone.text(R.id.lblphotocredit));
		tap(phone.view(R.id.birdphoto));
		assertTrue(phone.top() instanceof VideoViewer);
		assertEquals("p10010-Cam_Diaz.mp4", ((VideoViewer) phone.top()).videoname);
	}

	@Test
	public void quickFlicksBeforeTheScansEndKeepEachBirdsFiles() throws Exception {
		Phone.photo("ECBirdingChecklist/photos/p10010-Ana_Ruiz.jpg", 400, 300);
		Phone.put("ECBirdingChecklist/sounds/s10010-Luis_Paz.mp3", "mp3");
		phone.tapRow(R.id.lstMain, 1);
		// The scans wait on the background thread: the Condor's have listed its folders when the
		// user flicks on to the Black Vulture, and on again before the Vulture's run.
		List<Runnable> background = new ArrayList<>();
		// From here, AsyncTask work is collected in the list instead of being run, so the test
		// decides when each scan runs relative to the flicks.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		flickBird(false);
		// Runs the Condor's queued scans from a copy of the list, because running them may add
		// more work to the same list.
		new ArrayList<>(background).forEach(Runnable::run);
		// Two forward flicks, Condor to Vulture and then on to the next bird, before the queued
		// scans run, so each scan finishes after its bird has left the screen.
		flickBird(true);
		flickBird(true);
		background.forEach(Runnable::run);
		Phone.idle();
		// The Vulture has no files of its own, so any photo or sound row for ref 10020 would be
		// the Condor's files stored under the wrong bird.
		assertEquals(0, Phone.count("SELECT COUNT(*) FROM phototable WHERE ref=10020"));
		assertEquals(0, Phone.count("SELECT COUNT(*) FROM soundtable WHERE ref=10020"));
		assertEquals("0", Phone.query("SELECT photos FROM birddata WHERE ref=10020"));
	}

	@Test
	public void galleryDragAndPinchStayWithinTheirLimits() throws Exception {
		Phone.photo("ECBirdingChecklist/photos/p10010-Ana_Ruiz.jpg", 400, 300);
		phone.tapRow(R.id.lstMain, 0);
		tap(phone.view(R.id.birdphoto));
		ImageView photo = phone.view(R.id.fullphoto);
		float[] v = new float[9];
		photo.getImageMatrix().getValues(v);
		// MTRANS_X is the photo's left edge in view pixels, and the drag checks below are measured
		// from it.
		float left = v[Matrix.MTRANS_X];

		touch(photo, MotionEvent.ACTION_DOWN, 100, 100);
		// A 50-pixel drag to the right moves the left edge by 50, within half a pixel.
		touch(photo, MotionEvent.ACTION_MOVE, 150, 100);
		new Matrix(photo.getImageMatrix()).getValues(v);
		assertEquals(left + 50, v[Matrix.MTRANS_X], 0.5f);
		// Dragged far off the screen, five pixels of the photo stay in view.
		touch(photo, MotionEvent.ACTION_MOVE, 100000, 100);
		touch(photo, MotionEvent.ACTION_UP, 100000, 100);
		new Matrix(photo.getImageMatrix()).getValues(v);
		int width = ((BirdGallery) phone.top()).getWindowManager().getDefaultDisplay().getWidth();
		assertEquals(width - 5, v[Matrix.MTRANS_X], 0.5f);

		// The fingers start 20 pixels apart and spread to 30000, far beyond the upper bound, so
		// the scale stops at 3.0. Then they close from 3000 to 12 pixels, a 250-fold shrink that
		// would take 3.0 to 0.012, so the scale stops at the 0.4 floor.
		pinch(photo, 20, 30000);
		new Matrix(photo.getImageMatrix()).getValues(v);
		assertEquals(3.0f, v[Matrix.MSCALE_X], 0.001f);
		pinch(photo, 3000, 12);
		new Matrix(photo.getImageMatrix()).getValues(v);
		assertEquals(0.4f, v[Matrix.MSCALE_X], 0.001f);
	}

	@Test
	public void soundButtonPlaysStopsAndOffersAChoice() throws Exception {
		Phone.put("ECBirdingChecklist/sounds/s10010-Luis_Paz.mp3", "mp3");
		Phone.put("ECBirdingChecklist/sounds/s10020-Ana_Ruiz.mp3", "mp3");
		Phone.put("ECBirdingChecklist/sounds/s10020-Bo_Li.mp3", "mp3");
		// Row 2 (ref 10040) has no sound file, so no sound button is shown.
		phone.tapRow(R.id.lstMain, 2);
		assertFalse(phone.showing(R.id.btnSound));
		phone.back().tapRow(R.id.lstMain, 0);
		assertTrue(phone.showing(R.id.btnSound));
		// The first press starts a player and the second stops it. phone.players holds the players
		// in the order they were created, so index 0 is this one.
		phone.tap(R.id.btnSound);
		assertTrue(phone.players.get(0).isPlaying());
		phone.tap(R.id.btnSound);
		assertFalse(phone.players.get(0).isPlaying());

		// The Vulture has two calls, so the label counts them and the button offers a choice by
		// file name before anything plays.
		phone.back().tapRow(R.id.lstMain, 1);
		assertEquals("(2 calls)", phone.text(R.id.lblsounds));
		phone.tap(R.id.btnSound).choose("s10020-Bo_Li.mp3");
		assertTrue(phone.players.get(1).isPlaying());
		// A flick to another bird stops the call; the next press plays that bird's own.
		flickBird(false);
		// END is the state of a released MediaPlayer, so the flick let go of the player rather
		// than only pausing it.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(phone.players.get(1)).getState());
		phone.tap(R.id.btnSound);
		// The next press creates a third player for the Condor's own call.
		assertTrue(phone.players.get(2).isPlaying());
	}

	@Test
	public void extendedDescriptionIsShownAndEdited() throws Exception {
		// The description file is named d + ref + .txt. It exists only for the Condor, so the
		// Vulture at row 1 has no More button until one is saved.
		Phone.put("ECBirdingChecklist/descriptions/d10010.txt", "Soars for hours\nover the paramo");
		phone.tapRow(R.id.lstMain, 1);
		assertFalse(phone.showing(R.id.btnMoreDesc));
		// The edit dialog's title names the bird on its second line. Saving writes the typed text
		// to the Vulture's file and makes the More button appear.
		phone.menu(R.id.bdmnuEdit);
		TextView title = Phone.dialogView(R.id.DescTitle);
		assertEquals("Create or edit description for:\nBlack Vulture", title.getText().toString());
		((TextView) Phone.dialogView(R.id.DescriptionText01)).setText("Follows the condors");
		Phone.dialogView(R.id.btnDescSave).performClick();
		assertEquals("Follows the condors", Phone.read("ECBirdingChecklist/descriptions/d10020.txt"));
		assertTrue(phone.showing(R.id.btnMoreDesc));

		phone.back().tapRow(R.id.lstMain, 0);
		assertTrue(phone.showing(R.id.btnMoreDesc));
		phone.tap(R.id.btnMoreDesc);
		// The shown text ends with a newline that the file lacks, as if each line of the file were
		// read and given a newline of its own.
		assertEquals("Soars for hours\nover the paramo\n", ((TextView) Phone.dialogView(R.id.TextView01)).getText().toString());
	}

	/**
	 * Down then up with a one-pixel shift, which the details and gallery views treat as a tap
	 * rather than a drag.
	 */
	private void tap(View v) {
		touch(v, MotionEvent.ACTION_DOWN, 50, 50);
		touch(v, MotionEvent.ACTION_UP, 51, 51);
	}

	/**
	 * The current uptime serves as both the down time and the event time. phone.settle() follows
	 * each event so that the checks see its effect.
	 */
	private void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
		phone.settle();
	}

	/** Two fingers placed apart by from pixels, then moved apart by to pixels. */
	private void pinch(View v, float from, float to) {
		// The first finger goes down at (200,200). The second joins with pointer index 1 in the
		// action's index bits, at a gap of "from" pixels. The move puts it "to" pixels away, then
		// both fingers lift.
		touch(v, MotionEvent.ACTION_DOWN, 200, 200);
		v.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), from));
		v.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, to));
		v.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), to));
		touch(v, MotionEvent.ACTION_UP, 260, 200);
	}

	private MotionEvent twoFingers(int action, float apart) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			// Pointer 0 sits at x=200 and pointer 1 at 200+apart, both at y=200, so their distance
			// is exactly "apart".
			coords[i].x = 200 + i * apart;
			coords[i].y = 200;
		}
		long t = SystemClock.uptimeMillis();
		// Two pointers, with meta state, button state, device, edge flags, source and flags all
		// zero and both precisions set to 1.
		return MotionEvent.obtain(t, t, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}
}
