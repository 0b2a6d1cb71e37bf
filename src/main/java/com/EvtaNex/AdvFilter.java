package com.EvtaNex;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Advanced filter: edits the prefs row's species ("S" shows full species only, "" all) and status
 * (the letters E A R S I of the statuses to hide), which BirdListQuery and SearchFind read. Apply
 * saves them and returns to the main list, which queries again.
 */
public class AdvFilter extends AppCompatActivity implements View.OnClickListener {
	private static final String STATUSES = "EARSI";
	private SQLiteDatabase db1;
	private CheckBox chkSpecies;
	private CheckBox[] chkHide;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advfilter);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.steelblue)));
		getSupportActionBar().show();

		chkSpecies = findViewById(R.id.advSpecies);
		chkHide = new CheckBox[] {findViewById(R.id.advHideE), findViewById(R.id.advHideA),
				findViewById(R.id.advHideR), findViewById(R.id.advHideS), findViewById(R.id.advHideI)};
		Button btnOK = findViewById(R.id.advOK);
		btnOK.setOnClickListener(this);

		db1 = ((MyApplication) getApplication()).getChecklistdb().getWritableDatabase();
		Cursor cur = db1.rawQuery("SELECT * FROM prefs", null);
		if (cur.moveToNext()) {
			chkSpecies.setChecked(!cur.getString(cur.getColumnIndex("species")).contentEquals(""));
			String status = cur.getString(cur.getColumnIndex("status"));
			for (int i = 0; i < chkHide.length; i++) {
				chkHide[i].setChecked(status.indexOf(STATUSES.charAt(i)) >= 0);
			}
		}
		cur.close();
	}

	public void onClick(View v) {
		String status = "";
		for (int i = 0; i < chkHide.length; i++) {
			if (chkHide[i].isChecked()) {
				status = status + STATUSES.charAt(i);
			}
		}
		ContentValues cv = new ContentValues();
		cv.put("species", chkSpecies.isChecked() ? "S" : "");
		cv.put("status", status);
		db1.update("prefs", cv, null, null);
		setResult(RESULT_OK);
		finish();
	}
}
