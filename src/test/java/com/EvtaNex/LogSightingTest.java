/*
 * Robolectric tests of the log screen reached from a bird. They cover writing, updating, cycling
 * through and clearing log entries and how each step changes birddata's ticks and last-seen
 * fields, closing after a log, reading and formatting the GPS position, and the map screen with
 * its map-location dialog. Each test starts from a launched app with all permissions granted, and
 * drives the GPS through Phone.gps() and Phone.gpsFix(latitude, longitude).
 */
package com.EvtaNex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.LocationManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Logging sightings, the GPS and the map. */
@RunWith(RobolectricTestRunner.class)
public class LogSightingTest {
	private Phone phone;

	@Before
	public void start() {
		phone = new Phone().grantAll().launch();
	}

	@Test
	public void logUpdateNewCycleAndClear() {
		// Keeps the screen open after logging so its buttons can be checked.
		Phone.setting("logclose", false);
		Phone.sql("UPDATE birddata SET lastseen='2026-11-30', lastplace='Papallacta' WHERE ref=10010");
		phone.tapRow(R.id.lstMain, 0).tap(R.id.btnLog);
		assertTrue(phone.top() instanceof LogSighting);
		assertEquals("(not started!)", phone.text(R.id.txttoday));
		assertFalse(phone.showing(R.id.btnLogUpdate));
		assertFalse(phone.showing(R.id.btnCycle));
		// The comma typed in the location is stored as a semicolon in site, lastplace and
		// prefs.loc. The earlier last place moves to lastplace1, and prefs.today starts with
		// today's date.
		phone.type(R.id.number, "3").type(R.id.location, "Antisana, crater rim").type(R.id.txtlogmale, "2")
				.type(R.id.notes, "soaring").check(R.id.heardtick, true).tap(R.id.btnLog);
		assertEquals("3", Phone.query("SELECT no FROM logdata WHERE ref=10010"));
		assertEquals("Antisana; crater rim", Phone.query("SELECT site FROM logdata WHERE ref=10010"));
		assertEquals("2", Phone.query("SELECT male FROM logdata WHERE ref=10010"));
		assertEquals("Y", Phone.query("SELECT heard FROM logdata WHERE ref=10010"));
		assertEquals("Y", Phone.query("SELECT todaytick FROM birddata WHERE ref=10010"));
		assertEquals(SDcard.getTodaysDate(), Phone.query("SELECT lastseen FROM birddata WHERE ref=10010"));
		assertEquals("Antisana; crater rim", Phone.query("SELECT lastplace FROM birddata WHERE ref=10010"));
		assertEquals("Papallacta", Phone.query("SELECT lastplace1 FROM birddata WHERE ref=10010"));
		assertEquals("Antisana; crater rim", Phone.query("SELECT loc FROM prefs"));
		String today = Phone.query("SELECT today FROM prefs");
		assertTrue(today.startsWith(SDcard.getTodaysDate()));
		assertTrue(phone.showing(R.id.btnLogUpdate) && phone.showing(R.id.btnLogNew) && phone.showing(R.id.btnLogClear));
		assertFalse(phone.showing(R.id.btnLog));

		// Update rewrites the entry shown instead of adding one.
		phone.type(R.id.number, "4").tap(R.id.btnLogUpdate);
		assertEquals(1, Phone.count("SELECT COUNT(*) FROM logdata"));
		assertEquals("4", Phone.query("SELECT no FROM logdata"));

		// New starts a second entry with the location kept and the count emptied. prefs.today
		// keeps the value set by the first log.
		phone.tap(R.id.btnLogNew);
		assertEquals("Antisana; crater rim", phone.text(R.id.location));
		assertEquals("", phone.text(R.id.number));
		phone.type(R.id.number, "1").tap(R.id.btnLog);
		assertEquals(2, Phone.count("SELECT COUNT(*) FROM logdata WHERE ref=10010"));
		assertEquals(today, Phone.query("SELECT today FROM prefs"));
		assertTrue(phone.showing(R.id.btnCycle));
		// With two entries, Cycle moves from the new one (1) to the first (4) and back again.
		phone.tap(R.id.btnCycle);
		assertEquals("4", phone.text(R.id.number));
		phone.tap(R.id.btnCycle);
		assertEquals("1", phone.text(R.id.number));

		// Clear asks and deletes the entry shown; the last seen goes back to the sighting before it.
		phone.tap(R.id.btnLogClear).yes();
		// Deleting the entry shown leaves the first one on screen, and lastplace still holds its
		// place.
		assertEquals(1, Phone.count("SELECT COUNT(*) FROM logdata"));
		assertEquals("4", phone.text(R.id.number));
		assertEquals("Antisana; crater rim", Phone.query("SELECT lastplace FROM birddata WHERE ref=10010"));
		// Deleting the bird's last entry sets todaytick back to N and brings the Log button back.
		phone.tap(R.id.btnLogClear).yes();
		assertEquals(0, Phone.count("SELECT COUNT(*) FROM logdata"));
		assertEquals("N", Phone.query("SELECT todaytick FROM birddata WHERE ref=10010"));
		assertTrue(phone.showing(R.id.btnLog));

		// An updated entry, once deleted, gives back the sighting before it.
		phone.type(R.id.location, "Mindo").tap(R.id.btnLog).type(R.id.location, "Nono").tap(R.id.btnLogUpdate);
		// lastplace follows the update, and after the entry is deleted it reads "-".
		assertEquals("Nono", Phone.query("SELECT lastplace FROM birddata WHERE ref=10010"));
		phone.tap(R.id.btnLogClear).yes();
		assertEquals("-", Phone.query("SELECT lastplace FROM birddata WHERE ref=10010"));

		// From the log screen, the details button opens the same bird.
		phone.tap(R.id.btnBirdDetails);
		assertTrue(phone.top() instanceof BirdDetails);
		assertEquals("Andean Condor [Condor]", phone.text(R.id.cname));
	}

	@Test
	public void logClosesWhenSetAndLeavingTicksTheRegionAndTheSpecies() {
		// An empty species filter lets the "(Galapagos)" search list sub-species; row 1 is ref
		// 10331.
		Phone.sql("UPDATE prefs SET species=''");
		phone.menu(R.id.mnuFilter21).choose("Galapagos").type(R.id.txtSearch, "(Galapagos)").tap(R.id.btnSearch);
		phone.longPress(R.id.lstMain, 1).choose("Log sighting");
		assertTrue(phone.top() instanceof LogSighting);
		// With logclose left as it is, the log returns to the main list. It ticks Galapagos, the
		// region shown, for the sub-species and for its species 10330, but not Ecuador.
		phone.tap(R.id.btnLog);
		assertTrue(phone.top() instanceof EvtaNex);
		assertEquals("Y", Phone.query("SELECT gptick FROM birddata WHERE ref=10331"));
		assertEquals("Y", Phone.query("SELECT gptick FROM birddata WHERE ref=10330"));
		assertEquals("N", Phone.query("SELECT ectick FROM birddata WHERE ref=10330"));

		// With "open logging" a tap on a row opens the log screen.
		Phone.setting("openlogging", true);
		phone.tapRow(R.id.lstMain, 0);
		assertTrue(phone.top() instanceof LogSighting);
	}

	@Test
	public void gpsButtonNeedsTheProviderAndAFixAndFollowsTheFormat() {
		// With the provider off, the button reports it and no position is set.
		Phone.gps().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		phone.tapRow(R.id.lstMain, 0).tap(R.id.btnLog).tap(R.id.btnGPS);
		assertEquals("GPS has not been enabled!", Phone.toast());
		assertEquals("(GPS not set)", phone.text(R.id.gpslong));
		phone.back();

		Phone.gps().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// GPSformat 1, 2 and 3 give decimal degrees, degrees and minutes, and degrees, minutes and
		// seconds. For example, -78.5 becomes W 78° 30' 0" and -0.25 becomes S 0° 15' 0".
		String[] formats = {"1", "2", "3"};
		String[][] shown = {{"W 78.500000° ", "S 0.250000° "}, {"W 78° 30'", "S 0° 15'"},
				{"W 78° 30' 0\"", "S 0° 15' 0\""}};
		for (int i = 0; i < 3; i++) {
			Phone.setting("GPSformat", formats[i]);
			phone.tapRow(R.id.lstMain, 1).tap(R.id.btnLog).tap(R.id.btnGPS);
			// A press before any fix asks to try again. After gpsFix, the next press reports the
			// fix's accuracy, 8.0 m here.
			assertEquals("Still acquiring GPS fix - please try again!", Phone.toast());
			Phone.gpsFix(-0.25, -78.5);
			phone.tap(R.id.btnGPS);
			assertEquals("GPS accuracy 8.0m", Phone.toast());
			assertEquals(shown[i][0], phone.text(R.id.gpslong));
			assertEquals(shown[i][1], phone.text(R.id.gpslat));
			phone.back();
		}
		// Each closed log screen has let go of the GPS.
		assertEquals(0, Phone.gps().getGpsStatusListeners().size());
		// The position is kept for the next entry, until Clear GPS.
		phone.tapRow(R.id.lstMain, 2).tap(R.id.btnLog);
		// The last fix, in format 3, shows on the next bird's log, and the map button is enabled.
		assertEquals("W 78° 30' 0\"", phone.text(R.id.gpslong));
		assertTrue(phone.view(R.id.btnMap).isEnabled());
		phone.tap(R.id.btnClearGPS);
		assertEquals("(GPS not set)", phone.text(R.id.gpslong));
		// Clear GPS stores 0.0 in prefs, and an entry logged afterwards for row 2 (ref 10040)
		// keeps 0.0 for longitude and accuracy.
		assertEquals("0.0", Phone.query("SELECT long FROM prefs"));
		phone.tap(R.id.btnLog);
		assertEquals("0.0", Phone.query("SELECT longitude FROM logdata WHERE ref=10040"));
		assertEquals("0.0", Phone.query("SELECT accuracy FROM logdata WHERE ref=10040"));
	}

	@Test
	public void mapButtonShowsTheLoggedPosition() {
		Phone.gps().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		phone.tapRow(R.id.lstMain, 0).tap(R.id.btnLog);
		// The map button stays disabled until a position has been read.
		assertFalse(phone.view(R.id.btnMap).isEnabled());
		Phone.gpsFix(-0.5, -78.25);
		phone.tap(R.id.btnGPS).tap(R.id.btnMap);
		assertTrue(phone.top() instanceof myMapsActivity);
		// In these runs the map fragment's view is a TextView listing the map type, the camera and
		// the markers.
		String map = mapText();
		assertTrue(map, map.contains("Map type: hybrid"));
		assertTrue(map, map.contains("Camera: lat/lng: (-0.5,-78.25) zoom 15.0"));
		assertTrue(map, map.contains("Marker: bird location at lat/lng: (-0.5,-78.25)"));
	}

	@Test
	public void mapLocationDialogConvertsTheThreeFormats() {
		phone.menu(R.id.mnuMapLocation);
		// The dialog opens in decimal-degree mode, with the minute boxes disabled.
		assertTrue(Phone.<android.widget.CheckBox>dialogView(R.id.maptickdd).isChecked());
		assertFalse(Phone.dialogView(R.id.mapgplatmm).isEnabled());
		// Values go latitude dd, mm, ss then longitude dd, mm, ss; boxes the mode does not use are
		// left empty.
		mapTo(R.id.maptickdd, "-2.5", "", "", "-78.5", "", "");
		assertTrue(mapText(), mapText().contains("Marker: bird location at lat/lng: (-2.5,-78.5)"));
		phone.back();
		mapTo(R.id.maptickmm, "-2", "30", "", "-78", "15", "");
		assertTrue(mapText(), mapText().contains("at lat/lng: (-2.5,-78.25)"));
		phone.back();
		// Seconds add to minutes and degrees with the degree's sign: -(2 + 30/60 + 36/3600) =
		// -2.51 and -(78 + 15/60 + 18/3600) = -78.255.
		mapTo(R.id.maptickss, "-2", "30", "36", "-78", "15", "18");
		assertTrue(mapText(), mapText().contains("at lat/lng: (-2.51,-78.255)"));
		phone.back();

		// A non-number gives a toast and no map screen. The dialog stays open, and the test
		// dismisses it.
		mapTo(R.id.maptickdd, "south", "", "", "-78.5", "", "");
		assertEquals("GPS co-ordinates invalid format!", Phone.toast());
		assertTrue(phone.top() instanceof EvtaNex);
		ShadowDialog.getLatestDialog().dismiss();
		// The dialog opens with the last entry that worked.
		phone.menu(R.id.mnuMapLocation);
		// These two boxes still hold the seconds-mode entry, the last one that produced a map.
		assertEquals("-2", Phone.<android.widget.EditText>dialogView(R.id.mapgplatdd).getText().toString());
		assertEquals("18", Phone.<android.widget.EditText>dialogView(R.id.mapgplongss).getText().toString());
	}

	private void mapTo(int box, String... values) {
		// Reopens the dialog only when the last one has closed, as it does after an entry that
		// worked.
		if (!ShadowDialog.getLatestDialog().isShowing()) {
			phone.menu(R.id.mnuMapLocation);
		}
		// Clicks the format box only if it is not yet ticked.
		if (!Phone.<android.widget.CheckBox>dialogView(box).isChecked()) {
			Phone.dialogView(box).performClick();
		}
		int[] ids = {R.id.mapgplatdd, R.id.mapgplatmm, R.id.mapgplatss, R.id.mapgplongdd, R.id.mapgplongmm, R.id.mapgplongss};
		for (int i = 0; i < ids.length; i++) {
			Phone.<android.widget.EditText>dialogView(ids[i]).setText(values[i]);
		}
		Phone.dialogView(R.id.btnMapgp).performClick();
		phone.settle();
	}

	/**
	 * Reads the map screen's marker and camera text as shown in these runs.
	 */
	private String mapText() {
		myMapsActivity map = phone.top();
		return ((android.widget.TextView) map.getSupportFragmentManager().findFragmentById(R.id.map).getView()).getText().toString();
	}
}
