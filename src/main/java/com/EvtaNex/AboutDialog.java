package com.EvtaNex;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/**
 * Title-less dialog from the aboutdialog layout. SetPreference fills TextView02 with the versions.
 */
public class AboutDialog extends Dialog {

	public AboutDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.aboutdialog);
	}

}
