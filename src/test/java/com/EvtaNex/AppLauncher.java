package com.EvtaNex;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: the app started from its launcher as a phone starts it (the three
 * permissions granted, storage mounted), with its first load, printing the main list.
 * Run with: mvn -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
	@Test
	public void start() {
		Phone phone = new Phone().grantAll().launch();
		System.out.println(phone.top().getTitle() + ":" + phone.text(R.id.txtStatus) + "  " + phone.text(R.id.txtQuicklist));
		System.out.print(phone.rows(R.id.lstMain));
	}
}
