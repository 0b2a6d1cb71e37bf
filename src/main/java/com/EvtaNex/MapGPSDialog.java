/*
 * A dialog for entering latitude and longitude as separate degree, minute and second fields, with
 * three checkboxes choosing the notation. Checking one box unchecks the other two and enables only
 * the fields that notation uses. The DD box leaves just the degree fields, MM adds the minute
 * fields, and SS enables all six. The constructor ends with the dialog in DD mode.
 */
package com.EvtaNex;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

public class MapGPSDialog extends Dialog {

	
	CheckBox chkDD, chkMM, chkSS;
	EditText txtlatdd, txtlatmm, txtlatss;
	EditText txtlongdd, txtlongmm, txtlongss;

	public MapGPSDialog(Context context) {
		super(context);
		    requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mapgpsdialog);
        

		chkDD = (CheckBox) findViewById(R.id.maptickdd);
		// This listener reads chkMM, chkSS and the text fields, which are assigned further down.
		// It can only run safely because nothing is checked in code until every view has been
		// looked up.
		chkDD.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
		            // Only a check acts here; unchecking leaves the other boxes and the fields as
		            // they are. The setChecked(false) calls below fire the other listeners, which
		            // then do nothing because their boxes are unchecked.
		            if (buttonView.isChecked()) 
		            {
		               chkMM.setChecked(false);
		               chkSS.setChecked(false);
		               //disable txtlatmm, txtlatss, txtlongmm, txtlongss
		               txtlatmm.setEnabled(false);
		               txtlatss.setEnabled(false);
		               txtlongmm.setEnabled(false);
		               txtlongss.setEnabled(false);

		           }		
			}
		});
		
		chkMM = (CheckBox) findViewById(R.id.maptickmm);
		chkMM.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
		            if (buttonView.isChecked()) 
		            {
		            	
		               chkDD.setChecked(false);
		               //enable txtlatmm, txtlongmm
		               txtlatmm.setEnabled(true);
		               txtlongmm.setEnabled(true);
		               chkSS.setChecked(false);
		               //disable txtlatss, txtlongss
		               txtlatss.setEnabled(false);
		               txtlongss.setEnabled(false);
		           }		
			}
		});
		
		chkSS = (CheckBox) findViewById(R.id.maptickss);
		chkSS.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
		            if (buttonView.isChecked()) 
		            {
		            	
		               chkDD.setChecked(false); 
		               chkMM.setChecked(false);
		               //enable txtlatmm, txtlongmm, txtlatss, txtlongss
		               txtlatmm.setEnabled(true);
		               txtlatss.setEnabled(true);
		               txtlongmm.setEnabled(true);
		               txtlongss.setEnabled(true);
	          }		
			}
		});
		
		txtlatdd = (EditText) findViewById(R.id.mapgplatdd);
		txtlatmm = (EditText) findViewById(R.id.mapgplatmm);
		txtlatss = (EditText) findViewById(R.id.mapgplatss);
		txtlongdd = (EditText) findViewById(R.id.mapgplongdd);
		txtlongmm = (EditText) findViewById(R.id.mapgplongmm);
		txtlongss = (EditText) findViewById(R.id.mapgplongss);

		// Placed after every findViewById, since checking chkDD runs its listener, which touches
		// the other boxes and fields.
		chkDD.setChecked(true);
		chkMM.setChecked(false);
		chkSS.setChecked(false);

		// This repeats the DD listener's work, so the start state holds even when chkDD was
		// already checked by the layout and setChecked did not fire its listener.
		txtlatmm.setEnabled(false);
		txtlatss.setEnabled(false);
		txtlongmm.setEnabled(false);
		txtlongss.setEnabled(false);
		

	}

	

}
