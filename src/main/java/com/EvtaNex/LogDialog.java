package com.EvtaNex;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

/**
 * Title-less dialog from the logdialog layout. onClick is empty, so clicks routed here do nothing.
 */
public class LogDialog extends Dialog implements View.OnClickListener {

	public LogDialog(Context context) {
		super(context);
		
		/** 'Window.FEATURE_NO_TITLE' - Used to hide the title */
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		/** Design the dialog in logdialog.xml file */
		setContentView(R.layout.logdialog);
		
	}
	
	@Override
	public void onClick(View v)
	{
		
		
	}


}
