package com.EvtaNex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainListTest {
	private EvtaNex main;

	@Before
	public void start() {
		AppRun.preparePhone();
		AppRun.grantAll();
		main = AppRun.startMain();
	}

	@Test
	public void firstLoadFillsTheListFromTheBundledChecklist() {
		assertEquals(41, AppRun.count("SELECT COUNT(*) FROM birddata"));
		assertEquals("1", AppRun.query("SELECT dbloaded FROM prefs"));
		assertEquals(1, AppRun.count("SELECT COUNT(*) FROM ftable WHERE fitem=?", "ALL"));
		assertEquals(21, AppRun.count("SELECT COUNT(*) FROM ftable"));
		// Ecuador's birds with status N hidden; full species only is the first load's setting.
		String rows = AppRun.rows(main);
		assertEquals(AppRun.count("SELECT COUNT(*) FROM birddata WHERE statec!='N' AND species='S'"),
				((ListView) main.findViewById(R.id.lstMain)).getAdapter().getCount());
		assertTrue(rows.startsWith("Andean Condor\nBlack Vulture\n"));
		assertFalse(rows.contains("Galapagos Penguin"));
		assertEquals(" (Ecuador)", ((TextView) main.findViewById(R.id.txtStatus)).getText().toString());
	}
}
