/*
 * Robolectric tests of the main bird list, each driving the app through a fresh Phone that grants
 * permissions and launches from the launcher screen. A test sets up earlier user data with SQL on
 * the app's database, then acts through menus, buttons, dialogs, context menus and keys. It checks
 * the list's rendered rows, where each row is its visible texts joined by spaces, along with
 * database queries and files. Tests that need a second launch first leave the app so the back
 * stack is empty, change the database, then launch again.
 */
package com.EvtaNex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The main list: first load, update and reload, filters, search, advanced filter, scan, exit. */
@RunWith(RobolectricTestRunner.class)
public class MainListTest {
	/**
	 * Made anew before each test, so no screen, dialog or back stack carries over between tests.
	 */
	private Phone phone;

	@Before
	public void start() {
		// Permissions are granted before launch so the launcher screen goes straight on to the
		// main list, which the first test asserts is on top.
		phone = new Phone().grantAll().launch();
	}

	/**
	 * Counts the adapter's rows, not laid-out children, so rows that would be off screen still
	 * count.
	 */
	private int shown() {
		return ((ListView) phone.view(R.id.lstMain)).getAdapter().getCount();
	}

	/**
	 * One line per row, with the name followed by any visible marks, e.g. "Black Vulture T\n".
	 */
	private String rows() {
		return phone.rows(R.id.lstMain);
	}

	/**
	 * Back opens the Exit? dialog and yes finishes the app. A depth of 0 proves the stack is
	 * empty, so the next launch starts again from the launcher screen.
	 */
	private void exitApp() {
		phone.back().yes();
		assertEquals(0, phone.depth());
	}

	@Test
	public void firstLoadFillsTheListFromTheBundledChecklist() {
		assertTrue(phone.top() instanceof EvtaNex);
		assertEquals(41, Phone.count("SELECT COUNT(*) FROM birddata"));
		assertEquals("1", Phone.query("SELECT dbloaded FROM prefs"));
		// The filter table holds 21 rows, and exactly one of them is the ALL entry.
		assertEquals(1, Phone.count("SELECT COUNT(*) FROM ftable WHERE fitem=?", "ALL"));
		assertEquals(21, Phone.count("SELECT COUNT(*) FROM ftable"));
		// Ecuador's birds with status N hidden; full species only is the first load's setting.
		assertEquals(Phone.count("SELECT COUNT(*) FROM birddata WHERE statec!='N' AND species='S'"), shown());
		// The first load's order puts Andean Condor before Black Vulture. With the alphabetical
		// setting, Andean Cock-of-the-rock comes first instead.
		assertTrue(rows().startsWith("Andean Condor\nBlack Vulture\n"));
		assertFalse(rows().contains("Galapagos Penguin"));
		assertEquals(" (Ecuador)", phone.text(R.id.txtStatus));
	}

	@Test
	public void newerChecklistSavesTicksAndLogThenReloadsAndRestoresThem() throws Exception {
		// The app must be closed so the next launch runs the version check from the start.
		exitApp();
		// The older app's data: a Lifelist tick, a log entry, an older checklist version.
		Phone.sql("UPDATE birddata SET ectick='Y', lastseen='2026-12-01', lastplace='Mindo' WHERE ref=10010");
		Phone.sql("INSERT INTO logdata (ref,no,cname,date,time,site,longitude,latitude,accuracy,male,female,imm,dead,"
				+ "heard,photo,video,taped,notes) VALUES (10020,'2','Black Vulture','2026-12-17','0930','Tandayapa',"
				+ "'0','0','0',0,0,0,0,'N','N','N','N','')");
		// Any version below the bundled 15 checked at 65 makes launch treat the bundled checklist
		// as newer. It then exports ticks and the log before reloading.
		Phone.sql("UPDATE prefs SET version=1");
		phone.launch();
		assertTrue(Phone.read("ECBirdingChecklist/lifelist.csv").contains("10010,Andean Condor,Y,2026-12-01,Mindo,Y,N,N,N"));
		assertTrue(Phone.read("ECBirdingChecklist/todaybak.csv").startsWith("10020,2,Black Vulture,2026-12-17,0930,Tandayapa"));
		assertEquals("15", Phone.query("SELECT version FROM prefs"));
		assertEquals("Y", Phone.query("SELECT ectick FROM birddata WHERE ref=10010"));
		assertEquals("Mindo", Phone.query("SELECT lastplace FROM birddata WHERE ref=10010"));
		// The today tick comes back from the restored log entry, not from the old birddata row.
		assertEquals("Y", Phone.query("SELECT todaytick FROM birddata WHERE ref=10020"));
		assertTrue(rows().startsWith("Andean Condor L\nBlack Vulture T\n"));
	}

	@Test
	public void unfinishedLoadAsksToReloadAndSettingsReloadToo() {
		exitApp();
		// A dbloaded of '0' marks a load that never finished. The corrupted name at 76 shows
		// whether the reload really replaced the rows.
		Phone.sql("UPDATE prefs SET dbloaded='0'");
		Phone.sql("UPDATE birddata SET cname='Broken' WHERE ref=10010");
		phone.launch();
		assertEquals("Reload bird database", org.robolectric.Shadows.shadowOf(Phone.dialog()).getTitle());
		phone.yes();
		assertEquals("1", Phone.query("SELECT dbloaded FROM prefs"));
		assertEquals("Andean Condor", Phone.query("SELECT cname FROM birddata WHERE ref=10010"));

		// Settings, Reload bird database: the ticks are kept through the reload.
		Phone.sql("UPDATE birddata SET cname='Broken', ectick='Y' WHERE ref=10020");
		// Settings, then the reloadDB row, then yes. After that the Settings screen closes back to
		// the main list.
		phone.menu(R.id.mnuSettings).preference("reloadDB").yes();
		assertTrue(phone.top() instanceof EvtaNex);
		assertEquals("Black Vulture", Phone.query("SELECT cname FROM birddata WHERE ref=10020"));
		assertEquals("Y", Phone.query("SELECT ectick FROM birddata WHERE ref=10020"));
		assertEquals(41, Phone.count("SELECT COUNT(*) FROM birddata"));
	}

	@Test
	public void filtersFromTheMenusTheButtonAndTheContextMenu() {
		// One tick of each kind is set on a different bird, so each tick filter shows exactly one
		// row with its mark.
		Phone.sql("UPDATE birddata SET todaytick='Y' WHERE ref=10020");
		Phone.sql("UPDATE birddata SET ectick='Y' WHERE ref=10010");
		Phone.sql("UPDATE birddata SET quicktick='Y' WHERE ref=10240");
		phone.menu(R.id.mnuFilter17);
		assertEquals("Black Vulture T\n", rows());
		phone.menu(R.id.mnuFilter18);
		assertEquals("Andean Condor L\n", rows());
		phone.menu(R.id.mnuFilter23);
		assertEquals("Hoatzin Q\n", rows());
		// The All button drops the tick filter, leaving the 30 rows of the current region and
		// status.
		phone.tap(R.id.btnAll);
		assertEquals(30, shown());

		phone.menu(R.id.mnuFilter19).choose("Rare");
		assertEquals("Andean Condor L\nWaved Albatross\nNazca Booby\nMilitary Macaw\nLong-wattled Umbrellabird\n", rows());
		assertEquals(" (Ecuador - Rare)", phone.text(R.id.txtStatus));
		phone.menu(R.id.mnuFilter01);
		phone.menu(R.id.mnuFilter21).choose("Galapagos");
		assertEquals(" (Galapagos)", phone.text(R.id.txtStatus));
		assertTrue(rows().startsWith("Galapagos Penguin\nWaved Albatross\n"));
		phone.menu(R.id.mnuFilter22).choose("Penguins");
		assertEquals("Galapagos Penguin\n", rows());
		phone.menu(R.id.mnuFilter22).choose("ALL");
		assertTrue(shown() > 1);

		// The list's context menu offers the same filters.
		phone.longPress(R.id.lstMain, 0).choose("Region").choose("Ecuador");
		phone.longPress(R.id.lstMain, 0).choose("Family").choose("Toucans");
		assertEquals("Chestnut-mandibled Toucan\nPlate-billed Mountain-Toucan\n", rows());
		// Changing the status keeps the Toucans family filter, so the same 2 rows stay.
		phone.longPress(R.id.lstMain, 0).choose("Status").choose("All");
		assertEquals(2, shown());
	}

	@Test
	public void orderAndNamesFollowTheSettings() {
		// Written straight to shared preferences. Opening Settings and backing out makes the main
		// list resume and rebuild with the new setting.
		Phone.setting("alphafilterflag", true);
		phone.menu(R.id.mnuSettings).back();
		assertTrue(rows().startsWith("Andean Cock-of-the-rock\nAndean Condor\nBlack Vulture\n"));
		Phone.setting("display_name", "1");
		phone.menu(R.id.mnuSettings).back();
		assertTrue(rows().startsWith("Andigena laminirostris\nAra ararauna\nAra militaris\n"));
	}

	@Test
	public void searchFindsNamesAndTheButtonReturnsToTheFilter() {
		// Both the Search button and Enter in the box run the search.
		phone.type(R.id.txtSearch, "vulture").tap(R.id.btnSearch);
		assertEquals("Black Vulture\n", rows());
		phone.type(R.id.txtSearch, "Sula").key(R.id.txtSearch, KeyEvent.KEYCODE_ENTER);
		assertEquals("Blue-footed Booby\nNazca Booby\n", rows());
		Phone.sql("UPDATE birddata SET ectick='Y' WHERE ref=10300");
		phone.menu(R.id.mnuFilter18);
		EvtaNex main = phone.top();
		// The hardware search key moves focus to the search box.
		main.onKeyDown(KeyEvent.KEYCODE_SEARCH, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH));
		assertTrue(phone.view(R.id.txtSearch).hasFocus());
		// tunki matches Andean Cock-of-the-rock although the word is not in its English name. The
		// search stays within the Life filter set at 143.
		phone.type(R.id.txtSearch, "tunki").key(R.id.txtSearch, KeyEvent.KEYCODE_ENTER);
		assertEquals("Andean Cock-of-the-rock L\n", rows());
		assertEquals("Life", phone.text(R.id.btnAll));
		// After a search, the button reads the active filter's name. Tapping it returns to that
		// filter, which still shows the one Life bird.
		phone.tap(R.id.btnAll);
		assertEquals(" All ", phone.text(R.id.btnAll));
		assertEquals("Andean Cock-of-the-rock L\n", rows());
	}

	@Test
	public void advancedFilterHidesSubspeciesAndStatuses() {
		phone.menu(R.id.mnuFilter20);
		assertTrue(phone.top() instanceof AdvFilter);
		// Unticking advSpecies lets non-species entries such as the domestic duck through.
		// advHideR and advHideA remove the statuses tested at 162 and 163.
		phone.check(R.id.advSpecies, false).check(R.id.advHideR, true).check(R.id.advHideA, true).tap(R.id.advOK);
		assertTrue(phone.top() instanceof EvtaNex);
		assertTrue(rows().contains("Domestic Muscovy Duck\n"));
		assertFalse(rows().contains("Andean Condor"));
		assertFalse(rows().contains("Humboldt Penguin"));
		phone.menu(R.id.mnuFilter20);
		phone.check(R.id.advHideR, false).check(R.id.advHideA, false).tap(R.id.advOK);
		// With both hides cleared, every bird except status N shows.
		assertEquals(Phone.count("SELECT COUNT(*) FROM birddata WHERE statec!='N'"), shown());
	}

	@Test
	public void scanFillsTheMediaTablesAndTheListMarks() throws Exception {
		// Files named p<ref>-... and s<ref>-... tie each photo or sound to a bird's ref. Two
		// photos for 10010 give two phototable rows.
		Phone.put("ECBirdingChecklist/photos/p10010-Ana_Ruiz.jpg", "jpg");
		Phone.put("ECBirdingChecklist/photos/p10010-Ana_Ruiz2.jpg", "jpg");
		Phone.put("ECBirdingChecklist/sounds/s10020-Luis_Paz.mp3", "mp3");
		phone.menu(R.id.mnuScan).yes();
		assertEquals(2, Phone.count("SELECT COUNT(*) FROM phototable WHERE ref=10010"));
		assertEquals(1, Phone.count("SELECT COUNT(*) FROM soundtable WHERE ref=10020"));
		assertTrue(rows().startsWith("Andean Condor P\nBlack Vulture S\n"));
	}

	@Test
	public void backAsksAndYesLeavesThroughFinishActivity() {
		phone.back();
		assertEquals("Exit?", org.robolectric.Shadows.shadowOf(Phone.dialog()).getTitle());
		EvtaNex main = phone.top();
		phone.yes();
		// Yes finishes the main screen and starts FinishActivity last. That screen closes too,
		// leaving the stack empty.
		assertTrue(main.isFinishing());
		assertEquals("FinishActivity", phone.started.get(phone.started.size() - 1));
		assertEquals(0, phone.depth());
	}
}
