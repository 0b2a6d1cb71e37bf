/*
 * Robolectric tests of saving today's sighting log, checking every line of the standard CSV and
 * the eBird CSV. They also cover viewing, flicking through, renaming and deleting saved logs, the
 * map of a saved entry, and restoring a lost log from its backup file. Entries are made through
 * the UI by the log helper, with or without a simulated GPS fix, and files are read back from
 * external storage. The GPS provider is enabled before each launch.
 */
package com.EvtaNex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.LocationManager;
import android.widget.CheckBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Saving the sighting log (standard and eBird), viewing saved logs, restoring a lost log. */
@RunWith(RobolectricTestRunner.class)
public class SavedLogsTest {
	private Phone phone;

	@Before
	public void start() {
		// The provider is switched on before launch so screens that check it find GPS available.
		Phone.gps().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		phone = new Phone().grantAll().launch();
	}

	/** Logs the bird of a list row at a site, with the GPS position when one is given. */
	private void log(int row, String number, String site, double... latLong) {
		// Opens the row's bird, then its log form, and fills in the count and site. The final tap
		// on btnLog at 651 stores the entry.
		phone.tapRow(R.id.lstMain, row).tap(R.id.btnLog).type(R.id.number, number).type(R.id.location, site);
		if (latLong.length > 0) {
			// The fix has accuracy 8, which appears as 8.0 in the CSV and 8.0m in the details
			// screen.
			Phone.gpsFix(latLong[0], latLong[1]);
			phone.tap(R.id.btnGPS);
		} else {
			phone.tap(R.id.btnClearGPS);
		}
		phone.tap(R.id.btnLog);
	}

	private void openSaveLogs() {
		phone.menu(R.id.mnuTodayTicks).choose("Save current log");
		assertTrue(phone.top() instanceof SaveLogs);
	}

	@Test
	public void standardListIsWrittenAndTheLogReset() throws Exception {
		// Format 2 writes degrees and minutes. For example, -78.75 gives W 78° 45', and -0.05
		// gives 0.05 × 60 = 3, so S 0° 3'.
		Phone.setting("GPSformat", "2");
		log(0, "2", "Mindo", -0.05, -78.75);
		log(1, "5", "Mindo");
		// An entry restored with no time keeps its columns in line.
		Phone.sql("UPDATE logdata SET time='' WHERE ref=10020");
		openSaveLogs();
		phone.check(R.id.chkResetLog, true).check(R.id.chkResetIcon, true).tap(R.id.btnLogSave);
		assertTrue(phone.top() instanceof EvtaNex);
		String name = Phone.onlyFile("ECBirdingChecklist/todaylists");
		// The file is named by date, four-digit time and site.
		assertTrue(name, name.matches(".*/\\d{4}-\\d\\d-\\d\\d \\d{4} Mindo\\.csv"));
		String[] lines = Phone.read(name).split("\n");
		assertEquals("Ref,No,Bird name,Date,Time,Location,Longitude,Latitude,Heard,Photo,Video,Taped,Male,Female,"
				+ "Immature,Dead,Notes,GPS accuracy", lines[0]);
		// The file holds a header line plus one line per entry.
		assertEquals(3, lines.length);
		assertTrue(lines[1], lines[1].startsWith("10010,2,Andean Condor," + SDcard.getTodaysDate() + ","));
		assertTrue(lines[1], lines[1].endsWith(",Mindo,W 78° 45',S 0° 3',N,N,N,N,0,0,0,0,-,8.0"));
		assertTrue(lines[2], lines[2].endsWith("," + SDcard.getTodaysDate() + ",-,Mindo,E 0° 0',N 0° 0',N,N,N,N,0,0,0,0,-,0.0"));
		assertEquals(0, Phone.count("SELECT COUNT(*) FROM logdata"));
		assertEquals("", Phone.query("SELECT today FROM prefs"));
		assertEquals(0, Phone.count("SELECT COUNT(*) FROM birddata WHERE todaytick='Y'"));

		// With no entries left it says so and the exports are off.
		openSaveLogs();
		assertEquals("There are no log entries to save!", Phone.toast());
		assertFalse(((CheckBox) phone.view(R.id.chkStandard)).isChecked());
		assertFalse(phone.view(R.id.chkeBird).isClickable());

		// A list that cannot be written is not reset.
		phone.back();
		// The slashes in the site put the file name inside folders that do not exist, so writing
		// fails and the reset is skipped.
		log(0, "1", "Km 20/Tandayapa");
		openSaveLogs();
		phone.check(R.id.chkResetLog, true).tap(R.id.btnLogSave);
		assertTrue(Phone.toast(), Phone.toast().startsWith("Could not write file"));
		assertEquals(1, Phone.count("SELECT COUNT(*) FROM logdata"));
	}

	@Test
	public void eBirdListNeedsItsFieldsAndKeepsCountryAndState() throws Exception {
		log(0, "3", "Yanacocha", -0.1, -78.6);
		openSaveLogs();
		phone.check(R.id.chkStandard, false).check(R.id.chkeBird, true).tap(R.id.btnLogSave);
		// eBird checks duration first, then distance for traveling or area for area. Each failure
		// shows a dialog, stays on SaveLogs and writes nothing.
		assertEquals("No action taken! Duration is required! ", shadowOf(Phone.dialog()).getMessage().toString());
		phone.tap(R.id.btnProtocol).choose("traveling").type(R.id.txtDuration, "90").tap(R.id.btnLogSave);
		assertEquals("No action taken! Distance must be entered! ", shadowOf(Phone.dialog()).getMessage().toString());
		phone.tap(R.id.btnProtocol).choose("area").tap(R.id.btnLogSave);
		assertEquals("No action taken! Area must be entered! ", shadowOf(Phone.dialog()).getMessage().toString());
		assertTrue(phone.top() instanceof SaveLogs);
		assertEquals(0, Phone.file("ECBirdingChecklist/ebird").list().length);

		phone.tap(R.id.btnCountry).choose("Peru").tap(R.id.btnState).choose("Cusco");
		assertEquals("PE", phone.text(R.id.lblCountry));
		assertEquals("PE-CUS", phone.text(R.id.lblState));
		phone.type(R.id.txtArea, "2").type(R.id.txtObservers, "4").type(R.id.txtStartTime, "06:30")
				.check(R.id.chkComplete, true).type(R.id.txtNotes, "clear morning").tap(R.id.btnLogSave);
		String name = Phone.onlyFile("ECBirdingChecklist/ebird");
		assertTrue(name, name.endsWith(" eBird Yanacocha.csv"));
		String d = SDcard.getTodaysDate();
		// eBird dates are month/day/year, built here from the yyyy-mm-dd date.
		String us = d.substring(5, 7) + "/" + d.substring(8) + "/" + d.substring(0, 4);
		assertEquals(" ,Vultur,gryphus,3,,Yanacocha,-0.1,-78.6," + us + ",06:30,CUS,PE,area,4,90,Y,0.62,4.942,clear morning\n",
				Phone.read(name));

		openSaveLogs();
		// Reopening keeps the country and state codes picked before.
		assertEquals("PE", phone.text(R.id.lblCountry));
		assertEquals("PE-CUS", phone.text(R.id.lblState));
	}

	@Test
	public void savedLogsAreListedOpenedFlickedRenamedAndDeleted() throws Exception {
		// An older log whose notes hold commas, so its rows have more fields than usual.
		Phone.put("ECBirdingChecklist/todaylists/2026-11-02 0700 Nono.csv", "Ref,No\n10020,1,Black Vulture,2026-11-02,07:00,"
				+ "Nono,W -78.6° ,S -0.1° ,N,N,N,N,0,0,0,0,by,the,old,bridge,at,noon,5.0\n");
		log(0, "2", "Mindo", -0.05, -78.75);
		log(1, "7", "Mindo");
		openSaveLogs();
		phone.tap(R.id.btnLogSave);
		phone.menu(R.id.mnuTodayTicks).choose("View saved logs");
		assertTrue(phone.top() instanceof ViewLogs);
		// Names appear without .csv, with today's file listed above the older one.
		String[] names = phone.rows(R.id.lstViewLogs).split("\n");
		assertEquals(2, names.length);
		assertTrue(names[0].endsWith(" Mindo"));
		assertEquals("2026-11-02 0700 Nono", names[1]);

		phone.tapRow(R.id.lstViewLogs, 0);
		assertTrue(phone.top() instanceof ViewLogFile);
		assertEquals(names[0], phone.text(R.id.txtViewLogTitle));
		assertEquals("2 Andean Condor\n7 Black Vulture\n", phone.rows(R.id.lstViewLogFile));
		phone.tapRow(R.id.lstViewLogFile, 0);
		assertTrue(phone.top() instanceof VLFDetails);
		assertEquals("Andean Condor", phone.text(R.id.vbdname));
		assertEquals("Mindo", phone.text(R.id.vlbllocation));
		assertEquals("8.0m", phone.text(R.id.vgpsacc));
		// A right-to-left flick moves to the next entry. Past the last entry a toast appears, and
		// two flicks back from there reach the start.
		phone.flick(phone.view(R.id.vlfview), true);
		assertEquals("Black Vulture", phone.text(R.id.vbdname));
		assertEquals("7", phone.text(R.id.vlblno));
		phone.flick(phone.view(R.id.vlfview), true);
		assertEquals("End of list!", Phone.toast());
		phone.flick(phone.view(R.id.vlfview), false).flick(phone.view(R.id.vlfview), false);
		assertEquals("At start of list!", Phone.toast());
		phone.back().back();
		// A row with more fields than a saved log has (commas in its notes) still loads.
		phone.tapRow(R.id.lstViewLogs, 1);
		assertEquals("1 Black Vulture\n", phone.rows(R.id.lstViewLogFile));
		phone.back();

		// The typed name becomes the file name with .csv added.
		phone.longPress(R.id.lstViewLogs, 1).choose("Rename").enter("Nono walk");
		assertTrue(Phone.file("ECBirdingChecklist/todaylists/Nono walk.csv").exists());
		assertTrue(phone.rows(R.id.lstViewLogs).startsWith("Nono walk\n"));
		phone.longPress(R.id.lstViewLogs, 0).choose("Rename").enter("no/such/folder");
		assertEquals("Rename failed!", Phone.toast());
		phone.longPress(R.id.lstViewLogs, 0).choose("Delete").yes();
		assertFalse(Phone.file("ECBirdingChecklist/todaylists/Nono walk.csv").exists());
		assertEquals(1, phone.rows(R.id.lstViewLogs).split("\n").length);
		phone.longPress(R.id.lstViewLogs, 0).choose("View");
		assertTrue(phone.top() instanceof ViewLogFile);
	}

	@Test
	public void mapOfASavedEntryInEachGpsFormat() throws Exception {
		for (String format : new String[] {"1", "2", "3"}) {
			Phone.setting("GPSformat", format);
			log(0, format, "Site" + format, -0.25, -78.5);
			openSaveLogs();
			phone.check(R.id.chkResetLog, true).tap(R.id.btnLogSave);
			phone.menu(R.id.mnuTodayTicks).choose("View saved logs").tapRow(R.id.lstViewLogs, 0)
					.tapRow(R.id.lstViewLogFile, 0).tap(R.id.vbtnMap);
			assertTrue("format " + format, phone.top() instanceof myMapsActivity);
			myMapsActivity map = phone.top();
			String text = ((android.widget.TextView) map.getSupportFragmentManager().findFragmentById(R.id.map).getView())
					.getText().toString();
			assertTrue(text, text.contains("Marker: bird location at lat/lng: (-0.25,-78.5)"));
			phone.back().back().back().back();
			// Deleting the saved files keeps today's new file at row 0 on the next pass.
			for (java.io.File f : Phone.file("ECBirdingChecklist/todaylists").listFiles()) {
				f.delete();
			}
		}
	}

	@Test
	public void lostLogIsRestoredFromTheMenuAndFromSettings() throws Exception {
		// No backup entries exist yet, so 0 are restored.
		phone.menu(R.id.mnuTodayTicks).choose("Restore lost log").yes();
		assertEquals("Successfully restored 0 today log sightings!", Phone.toast());
		log(0, "2", "Mindo");
		log(1, "4", "Mindo river");
		// Leaving the app writes todaybak.csv, which the restore reads after the log and ticks are
		// wiped at 806 and 807.
		phone.back().yes();
		assertTrue(Phone.read("ECBirdingChecklist/todaybak.csv").contains("10020,4,Black Vulture,"));
		phone.launch();
		Phone.sql("DELETE FROM logdata");
		Phone.sql("UPDATE birddata SET todaytick='N'");
		phone.menu(R.id.mnuTodayTicks).choose("Restore lost log").yes();
		assertEquals("Successfully restored 2 today log sightings!", Phone.toast());
		assertEquals("Mindo river", Phone.query("SELECT site FROM logdata WHERE ref=10020"));
		// A restored empty note comes back as an empty string, not null.
		assertEquals("", Phone.query("SELECT notes FROM logdata WHERE ref=10020"));
		assertEquals(2, Phone.count("SELECT COUNT(*) FROM birddata WHERE todaytick='Y'"));

		Phone.sql("DELETE FROM logdata");
		phone.menu(R.id.mnuSettings).preference("restoreLog").yes();
		assertTrue(phone.top() instanceof EvtaNex);
		assertEquals(2, Phone.count("SELECT COUNT(*) FROM logdata"));
	}
}
