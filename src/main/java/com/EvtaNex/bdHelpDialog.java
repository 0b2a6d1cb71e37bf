/*
 * A dialog without a title bar that shows the bdhelpdialog layout; callers fill its Title01 and
 * htext01 text views before show(), and its onClick is empty.
 */
package com.EvtaNex;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

public class bdHelpDialog extends Dialog implements View.OnClickListener {

	public bdHelpDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);	// removes the dialog title bar
		setContentView(R.layout.bdhelpdialog);
	}
	
	public void onClick(View v) {
	}


}
