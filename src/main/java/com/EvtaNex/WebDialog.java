/*
 * A dialog without a title bar that shows the webdialog layout; its onClick handler is empty, so
 * clicks routed to it do nothing.
 */
package com.EvtaNex;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

public class WebDialog extends Dialog implements View.OnClickListener {

	public WebDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);	// removes the dialog title bar
		setContentView(R.layout.webdialog);
	}
	
	public void onClick(View v) {
	}


}
