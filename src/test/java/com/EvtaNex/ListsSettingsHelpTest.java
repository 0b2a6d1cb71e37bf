/*
 * Robolectric tests of the app beyond the bird screens: the permission screen at start-up,
 * Lifelist save, clear, restore and merge through CSV files, quick lists, alternate-language
 * names, statistics, settings and each screen's help. Most tests grant every permission, launch,
 * seed birddata or files under the checklist folder, work the menus through the Phone helper, and
 * then check the database, the files written and the text shown. grant() answers the latest system
 * permission request, so the permission test can move through the three requests one at a time.
 */
package com.EvtaNex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Permissions, Lifelist, Quick lists, alternate language, statistics, settings and help. */
@RunWith(RobolectricTestRunner.class)
public class ListsSettingsHelpTest {
	/**
	 * Not launched here: the permission test launches without permissions, and every other test
	 * calls grantAll() first.
	 */
	private Phone phone = new Phone();

	/** The user answers the permission request the screen made. */
	private void grant() {
		// Takes the request the top screen made, grants exactly those permissions to the
		// application, and delivers the result with a single GRANTED entry, which matches a
		// request for one permission.
		Activity perm = phone.top();
		ShadowActivity.PermissionsRequest request = shadowOf(perm).getLastRequestedPermission();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
		perm.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[] {PackageManager.PERMISSION_GRANTED});
	}

	@Test
	public void permissionScreenAsksForEachAndProceedsWhenAllAreGranted() {
		// Launched without permissions, the app stops at permActivity. Its button reads Exit until
		// all three permissions are granted and only then reads Proceed.
		phone.launch();
		assertTrue(phone.top() instanceof permActivity);
		assertEquals("Permission needed to write to storage:", phone.text(R.id.pmlb01));
		assertEquals("Exit", phone.text(R.id.pmOK));
		phone.tap(R.id.pmSDwrite);
		grant();
		assertEquals("(write permission granted)", phone.text(R.id.pmlb01));
		assertFalse(phone.view(R.id.pmSDwrite).isEnabled());
		phone.tap(R.id.pmSDread);
		grant();
		assertEquals("(read access granted)", phone.text(R.id.pmSDread));
		assertEquals("Exit", phone.text(R.id.pmOK));
		phone.tap(R.id.pmGPS);
		grant();
		assertEquals("(GPS fine location granted)", phone.text(R.id.pmlb03));
		assertEquals("Proceed", phone.text(R.id.pmOK));
		// Proceed leaves the main screen as the only screen open (depth 1).
		phone.tap(R.id.pmOK);
		assertTrue(phone.top() instanceof EvtaNex);
		assertEquals(1, phone.depth());

		// Granted at start, it goes straight on; without them, Exit leaves.
		phone.back().yes().launch();
		assertTrue(phone.top() instanceof EvtaNex);
		phone.back().yes();
		// With every permission denied, launching shows the permission screen again, and Exit
		// leaves with no screen open.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Phone.PERMISSIONS);
		phone.launch().tap(R.id.pmOK);
		assertEquals(0, phone.depth());
	}

	@Test
	public void lifelistSaveClearRestoreAndMerge() throws Exception {
		phone.grantAll().launch();
		// An existing lifelist.csv must be copied to lifelist.bak before the new one is written.
		Phone.put("ECBirdingChecklist/lifelist.csv", "old");
		// Four ticked birds: two in Ecuador, and two in Galapagos, one of which (10171) is
		// domestic.
		Phone.sql("UPDATE birddata SET ectick='Y', lastseen='2026-12-01', lastplace='Mindo' WHERE ref IN (10010,10020)");
		Phone.sql("UPDATE birddata SET gptick='Y' WHERE ref IN (10030,10171)");
		phone.menu(R.id.mnuLifeTicks).choose("Save Lifelist");
		assertEquals("Lifelist (4 ticks) successfully written to SD card!", Phone.toast());
		assertEquals("old", Phone.read("ECBirdingChecklist/lifelist.bak"));
		String[] lines = Phone.read("ECBirdingChecklist/lifelist.csv").split("\n");
		// The header begins with the count of ticked birds. Each row gives the ref, the name, the
		// tickable flag, last seen, place, and one Y/N per region in the order Ecuador, Galapagos,
		// Peru, Bolivia. Total rows sum each region separately: tickable 2,1; domestic 0,1; grand
		// 2,2.
		assertEquals("4,Bird name,Tickable,Last seen,Location,Ecuador,Galapagos,Peru,Bolivia", lines[0]);
		assertEquals("10010,Andean Condor,Y,2026-12-01,Mindo,Y,N,N,N", lines[1]);
		assertEquals("10171,Domestic Muscovy Duck,N,-,-,N,Y,N,N", lines[4]);
		assertEquals("-,Total tickable species,-,-,-,2,1,0,0", lines[5]);
		assertEquals("-,Domestic (non-tickable) total,-,-,-,0,1,0,0", lines[7]);
		assertEquals("-,Grand total,-,-,-,2,2,0,0", lines[8]);

		// Clear removes every region tick. Restore then reads lifelist.csv back, bringing back the
		// ticks together with the last-seen fields.
		phone.menu(R.id.mnuLifeTicks).choose("Clear Lifelist").yes();
		assertEquals(0, Phone.count("SELECT COUNT(*) FROM birddata WHERE ectick='Y' OR gptick='Y'"));
		phone.menu(R.id.mnuLifeTicks).choose("Restore Lifelist").yes();
		assertEquals("Successfully restored 4 Lifelist ticks!", Phone.toast());
		assertEquals(2, Phone.count("SELECT COUNT(*) FROM birddata WHERE ectick='Y'"));
		assertEquals("Mindo", Phone.query("SELECT lastplace FROM birddata WHERE ref=10020"));

		// A second file with Peru and Bolivia ticks for 10150. Merging adds them and keeps the two
		// Ecuador ticks already there.
		Phone.put("ECBirdingChecklist/friend.csv", "1,Bird name,Tickable,Last seen,Location,Ecuador,Galapagos,Peru,Bolivia\n"
				+ "10150,Andean Flamingo,Y,2026-10-10,Titicaca,N,N,Y,Y\n-,Grand total,-,-,-,0,0,1,1\n");
		phone.menu(R.id.mnuLifeTicks).choose("Merge Lifelist").enter("friend.csv");
		assertEquals("Y", Phone.query("SELECT botick FROM birddata WHERE ref=10150"));
		assertEquals(2, Phone.count("SELECT COUNT(*) FROM birddata WHERE ectick='Y'"));
		// A file with an empty line is not merged, and the count says so.
		Phone.put("ECBirdingChecklist/friend2.csv", "1,Bird name\n10040,Humboldt Penguin,Y,2026-10-11,Lima,N,N,Y,N\n\n");
		// The line after the header names Peru, yet 10040 stays unticked in Peru, and the toast
		// reports 0 ticks restored.
		phone.menu(R.id.mnuLifeTicks).choose("Merge Lifelist").enter("friend2.csv");
		assertEquals("Successfully restored 0 Lifelist ticks!", Phone.toast());
		assertEquals("N", Phone.query("SELECT petick FROM birddata WHERE ref=10040"));

		// The all-birds save counts all 41 birds in its header, and unticked birds get *** for
		// last seen and place. Its count of 5 is birds with any tick: the four restored plus
		// 10150, whose two ticks count once.
		phone.menu(R.id.mnuLifeTicks).choose("Save Lifelist (all birds)");
		assertEquals("Lifelist with full bird list and 5 ticks successfully written to SD card!", Phone.toast());
		String all = Phone.read("ECBirdingChecklist/lifelist.csv");
		assertTrue(all.startsWith("41,"));
		assertTrue(all.contains("\n10040,Humboldt Penguin,Y,***,***\n"));
	}

	@Test
	public void quickListsSaveCreateRestoreRenameDeleteAndClear() throws Exception {
		phone.grantAll().launch();
		// Two quick-ticked birds and one bird ticked today, for the two ways of making a list.
		Phone.sql("UPDATE birddata SET quicktick='Y' WHERE ref IN (10010,10240)");
		Phone.sql("UPDATE birddata SET todaytick='Y' WHERE ref=10020");
		// Mindo.csv already exists, so saving under the same name writes "Mindo (1).csv" instead
		// of overwriting it. Each line holds a ref and a common name.
		Phone.put("ECBirdingChecklist/quicklists/Mindo.csv", "10380,Blue-grey Tanager\n");
		phone.menu(R.id.mnuQuickList).choose("Save Quick list").enter("Mindo");
		assertEquals("10010,Andean Condor\n10240,Hoatzin\n", Phone.read("ECBirdingChecklist/quicklists/Mindo (1).csv"));
		assertEquals("Loaded Quicklist: Mindo (1)", phone.text(R.id.txtQuicklist));
		// Create from Todaylist writes the today-ticked birds, not the quick-ticked ones.
		phone.menu(R.id.mnuQuickList).choose("Create from Todaylist").enter("Today");
		assertEquals("10020,Black Vulture\n", Phone.read("ECBirdingChecklist/quicklists/Today.csv"));

		phone.menu(R.id.mnuQuickList).choose("Restore Quick list");
		assertTrue(phone.top() instanceof ViewQuicklists);
		// Names are shown without .csv; here the file made last comes first.
		assertEquals("Today\nMindo (1)\nMindo\n", phone.rows(R.id.lstViewLogs));
		// Rename acts on row 0 (Today). After it, row 1 is "Mindo (1)", which Delete removes once
		// Yes is answered.
		phone.longPress(R.id.lstViewLogs, 0).choose("Rename").enter("Vultures");
		assertTrue(Phone.file("ECBirdingChecklist/quicklists/Vultures.csv").exists());
		phone.longPress(R.id.lstViewLogs, 1).choose("Delete").yes();
		assertFalse(Phone.file("ECBirdingChecklist/quicklists/Mindo (1).csv").exists());
		assertEquals("Vultures\nMindo\n", phone.rows(R.id.lstViewLogs));
		// Tapping Mindo loads it: the main list narrows to its one bird, marked Q.
		phone.tapRow(R.id.lstViewLogs, 1);
		assertTrue(phone.top() instanceof EvtaNex);
		assertEquals("Quicklist active: Mindo", phone.text(R.id.txtQuicklist));
		assertEquals("Blue-grey Tanager Q\n", phone.rows(R.id.lstMain));

		// Clearing drops every quicktick, resets the label and returns the main list to all 30
		// rows.
		phone.menu(R.id.mnuQuickList).choose("Clear Quick list").yes();
		assertEquals(0, Phone.count("SELECT COUNT(*) FROM birddata WHERE quicktick='Y'"));
		assertEquals("(No Quicklist)", phone.text(R.id.txtQuicklist));
		assertEquals(30, phone.rows(R.id.lstMain).split("\n").length);
	}

	@Test
	public void alternateLanguageNamesTheBirdsOnceEnabled() throws Exception {
		phone.grantAll().launch();
		// The language file has a header line followed by ref,name,url rows; the second row has no
		// link ("-"). Loading fills birddata.langname, but the names only show once the setting is
		// enabled.
		Phone.put("ECBirdingChecklist/languages/spanish.csv", "ref,name,url\n"
				+ "10010,Condor Andino,https://es.wikipedia.org/wiki/Vultur_gryphus\n10020,Gallinazo Negro,-\n");
		phone.menu(R.id.mnuAltLang).choose("spanish");
		assertEquals("spanish loaded. Enable alt language through Settings.", Phone.toast());
		assertEquals("Condor Andino", Phone.query("SELECT langname FROM birddata WHERE ref=10010"));

		// Enables the alternate language and chooses it as the display name. Main rows and search
		// then use it, while the details title keeps the common name with the alternate one in
		// brackets.
		phone.menu(R.id.mnuSettings).preference("alt_lang_enable").preference("display_name").choose("spanish").back();
		assertTrue(phone.rows(R.id.lstMain).startsWith("Condor Andino\nGallinazo Negro\nHumboldt Penguin\n"));
		phone.type(R.id.txtSearch, "gallinazo").tap(R.id.btnSearch);
		assertEquals("Gallinazo Negro\n", phone.rows(R.id.lstMain));
		phone.tap(R.id.btnAll).tapRow(R.id.lstMain, 0);
		assertEquals("Andean Condor [Condor Andino]", phone.text(R.id.cname));
		// The link button uses the address from the language file instead of the default one.
		phone.tap(R.id.btnURL);
		assertEquals("https://es.wikipedia.org/wiki/Vultur_gryphus", phone.outside.get(0).getData().toString());
		phone.tap(R.id.btnLog);
		assertEquals("Andean Condor [Condor Andino]", phone.text(R.id.bdname));
	}

	@Test
	public void statisticsCountTheRegionAndSave() throws Exception {
		phone.grantAll().launch();
		// Four Ecuador ticks: three tickable birds (10010, 10020, 10190) and the domestic 10171;
		// two of them are also ticked today.
		Phone.sql("UPDATE birddata SET ectick='Y' WHERE ref IN (10010,10020,10190,10171)");
		Phone.sql("UPDATE birddata SET todaytick='Y' WHERE ref IN (10020,10190)");
		phone.menu(R.id.mnuStats);
		assertEquals("Statistics (Ecuador)", phone.top().getTitle().toString());
		// Rows are species, sub-species, domestic, then the statuses, then the total. Columns are
		// today, Lifelist, and the number of such birds in the region.
		int[][] ids = {{R.id.Species01, R.id.Species02, R.id.Species03}, {R.id.SubSpecies01, R.id.SubSpecies02, R.id.SubSpecies03},
				{R.id.Domestic01, R.id.Domestic02, R.id.Domestic03}, {R.id.Introduced01, R.id.Introduced02, R.id.Introduced03},
				{R.id.Resident01, R.id.Resident02, R.id.Resident03}, {R.id.Rare01, R.id.Rare02, R.id.Rare03},
				{R.id.Accidental01, R.id.Accidental02, R.id.Accidental03}, {R.id.Extinct01, R.id.Extinct02, R.id.Extinct03},
				{R.id.FTotal01, R.id.FTotal02, R.id.FTotal03}};
		// For example, Species "2,3,30" means 2 ticked today and 3 on the Lifelist out of 30. The
		// Extinct row leaves both count cells empty beside its 0.
		String[] expected = {"2,3,30", "0,0,0", "0,1,1", "1,2,2", "1,1,20", "0,1,5", "0,0,4", ",,0", "2,4,31"};
		for (int i = 0; i < ids.length; i++) {
			assertEquals(expected[i], phone.text(ids[i][0]) + "," + phone.text(ids[i][1]) + "," + phone.text(ids[i][2]));
		}
		// The saved file repeats the table one row per line, with a blank line after Domestic,
		// after Extinct and after Total.
		phone.menu(R.id.statsmnuSave);
		assertEquals("Statistcs for Ecuador\nItem,Today,Lifelist,Out of\nSpecies,2,3,30\nSub-species,0,0,0\nDomestic,0,1,1\n\n"
				+ "Introduced,1,2,2\nResident,1,1,20\nRare,0,1,5\nAccidental,0,0,4\nExtinct,,,0\n\nTotal,2,4,31\n\n",
				Phone.read("ECBirdingChecklist/MyStats.csv"));
	}

	@Test
	public void settingsScreenChangesWhatTheAppReads() throws Exception {
		phone.grantAll().launch();
		// Each named preference is tapped once, flipping these boolean entries. GPSformat is a
		// list and takes the decimal-degrees choice.
		phone.menu(R.id.mnuSettings).preference("alphafilterflag").preference("autosave").preference("ebirddefault")
				.preference("logclose").preference("openlogging").preference("GPSformat").choose("Decimal degrees");
		phone.preference("aboutPref");
		// The About entry's dialog lists the data update, the database version and the Android
		// release in TextView02.
		assertEquals("Bird data update = 15\nDatabase version = 4\nAndroid 15\n",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.TextView02)).getText().toString());
		phone.preference("webLinks");
		assertTrue(ShadowDialog.getLatestDialog() instanceof WebDialog);
		ShadowDialog.getLatestDialog().dismiss();
		phone.back();

		// With the toggled alpha filter, the main list puts Andean Cock-of-the-rock before Andean
		// Condor.
		assertTrue(phone.rows(R.id.lstMain).startsWith("Andean Cock-of-the-rock\nAndean Condor\n"));
		// Open logging: a tap logs; close after logging is off, so the entry stays on screen.
		Phone.gps().setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
		phone.tapRow(R.id.lstMain, 1);
		assertTrue(phone.top() instanceof LogSighting);
		// A fix at 0.25 S, 78.5 W shows in decimal degrees, the format chosen above.
		Phone.gpsFix(-0.25, -78.5);
		phone.tap(R.id.btnGPS).tap(R.id.btnLog);
		assertEquals("W 78.500000° ", phone.text(R.id.gpslong));
		assertTrue(phone.top() instanceof LogSighting);
		phone.back();
		// With ebirddefault toggled, the eBird box on the save-log screen starts ticked.
		phone.menu(R.id.mnuTodayTicks).choose("Save current log");
		assertTrue(((android.widget.CheckBox) phone.view(R.id.chkeBird)).isChecked());
		phone.back();
		// Autosave off: leaving writes no Lifelist or log backup.
		phone.back().yes();
		// Neither backup file exists after leaving.
		assertFalse(Phone.file("ECBirdingChecklist/todaybak.csv").exists());
		assertFalse(Phone.file("ECBirdingChecklist/lifelist.csv").exists());
	}

	@Test
	public void eachScreenShowsItsOwnHelp() throws Exception {
		phone.grantAll().launch();
		phone.menu(R.id.mnuHelp);
		assertEquals(text(R.string.mainhelptitle), dialogText(R.id.Title01));
		// A small photo lets the details screen open the gallery, whose help is checked next.
		Phone.photo("ECBirdingChecklist/photos/p10010-Ana_Ruiz.jpg", 40, 30);
		phone.tapRow(R.id.lstMain, 0);
		help(R.id.bdmnuHelp, R.string.birddetailshelp, R.string.bdhtext01);
		// Actions 0 and 1 are a raw down and up at (5,5), the tap that opens the gallery.
		phone.view(R.id.birdphoto).dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, 0, 5, 5, 0));
		phone.view(R.id.birdphoto).dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, 1, 5, 5, 0));
		phone.settle();
		help(R.id.bgmnuHelp, R.string.birdgalleryhelp, R.string.bghtext01);
		// From the gallery: back to details, then on to the log screen, the save screen, saved
		// logs, one log file and one entry, each checked with its own help.
		phone.back().tap(R.id.btnLog);
		help(R.id.logmnuHelp, R.string.logsightingshelp, R.string.loghtext01);
		phone.tap(R.id.btnLog).menu(R.id.mnuTodayTicks).choose("Save current log");
		help(R.id.svmnuHelp, R.string.savlogshelp, R.string.svhtext01);
		// The save-log help has an extra eBird link text.
		assertEquals(text(R.string.eBirdHelp), dialogText(R.id.hlinktext));
		phone.tap(R.id.btnLogSave).menu(R.id.mnuTodayTicks).choose("View saved logs");
		help(R.id.logsmnuHelp, R.string.logshelp, R.string.logshtext01);
		// The saved-logs screens share one help menu item, while the help body changes with the
		// level shown: the list, a file, then an entry.
		phone.tapRow(R.id.lstViewLogs, 0);
		help(R.id.logsmnuHelp, R.string.logshelp, R.string.logshtext02);
		phone.tapRow(R.id.lstViewLogFile, 0);
		help(R.id.logsmnuHelp, R.string.logshelp, R.string.logshtext03);
		phone.back().back().back().menu(R.id.mnuStats);
		help(R.id.statsmnuHelp, R.string.statshelp, R.string.statshtext01);
		phone.back().menu(R.id.mnuQuickList).choose("Restore Quick list");
		help(R.id.logsmnuHelp, R.string.quicklhelp, R.string.quicklhtext01);
	}

	/**
	 * Opens the help item, compares title and body with the string resources, and dismisses the
	 * dialog so the next lookup finds the next help.
	 */
	private void help(int item, int title, int body) {
		phone.menu(item);
		assertEquals(text(title), dialogText(R.id.Title01));
		assertEquals(text(body), dialogText(R.id.htext01));
		ShadowDialog.getLatestDialog().dismiss();
	}

	private static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/**
	 * Looks in the most recent dialog and fails at once if that dialog has no view with this id.
	 */
	private static String dialogText(int id) {
		TextView v = ShadowDialog.getLatestDialog().findViewById(id);
		assertNotNull(v);
		return v.getText().toString();
	}
}
