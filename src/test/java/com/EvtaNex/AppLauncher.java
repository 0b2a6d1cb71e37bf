package com.EvtaNex;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: the app started from its launcher as a phone starts it, with its
 * first load, printing the main list. Run with: mvn -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
	@Test
	public void start() {
		AppRun.preparePhone();
		AppRun.grantAll();
		EvtaNex main = AppRun.startMain();
		System.out.println("Status:" + ((TextView) main.findViewById(R.id.txtStatus)).getText()
				+ "  " + ((TextView) main.findViewById(R.id.txtQuicklist)).getText());
		System.out.print(AppRun.rows(main));
	}
}
