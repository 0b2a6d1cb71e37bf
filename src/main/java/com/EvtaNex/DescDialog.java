package com.EvtaNex;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/**
 * Title-less dialog whose whole content comes from the descdialog layout.
 */
public class DescDialog extends Dialog {

	public DescDialog(Context context) {
		super(context);
		
		/** 'Window.FEATURE_NO_TITLE' - Used to hide the title */
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		/** Design the dialog in descdialog.xml file */
		setContentView(R.layout.descdialog);
		
	}

}
