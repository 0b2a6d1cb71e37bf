package com.EvtaNex;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

/**
 * Title-less dialog from the helpdialog layout. onClick is empty, so clicks routed here do
 * nothing.
 */
public class HelpDialog extends Dialog implements View.OnClickListener {
		
	public HelpDialog(Context context) {
		super(context);
		
		/** 'Window.FEATURE_NO_TITLE' - Used to hide the title */
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		/** Design the dialog in helpdialog.xml file */
		setContentView(R.layout.helpdialog);
		
	}
	
	@Override
	public void onClick(View v)
	{
		
		
	}

 }
