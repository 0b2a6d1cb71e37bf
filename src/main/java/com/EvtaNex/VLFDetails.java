/*
 * Shows one saved log entry from the tlogdata table and lets the user swipe between entries or
 * open its position on a map. onCreate reads the entry id from the "VLFPrefs" preferences and the
 * list query from the intent, then displayVLF fills the views from that row. A horizontal swipe
 * asks nextVLF for the neighbouring id in the order of that query, and nextVLF saves the new id
 * back to the preferences. The map button turns the shown coordinate text back into decimal
 * degrees with UnConvertGPS before passing it to the map activity.
 */
package com.EvtaNex;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class VLFDetails extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {

	public LifeDatabase checklistdb;
	private SQLiteDatabase db;
	private MyApplication appdb;

	private TextView bdname;
	private TextView lblno ;
	private TextView lblnotes ;
	private TextView lbldate;
	private TextView lbltime;
	private TextView gpslong;
	private TextView gpslat;
	private TextView gpsacc;
	private TextView txtlogmale ;
	private TextView txtlogfemale;
	private TextView txtlogimm;
	private TextView txtlogdead ;

    private TextView lbllocation ;

    private Double slong;
	private Double slat;

	/**
	 * Swipe state: 0 means idle, 1 means a finger is down, and 2 means it has moved since going
	 * down.
	 */
	int mode = 0;
	float x1;
	float x2;
	int direction;
	
	/**
	 * Scratch character shared by displayVLF, which reads the flag columns, and UnConvertGPS,
	 * which reads the format suffix.
	 */
	char lastChar;

	long logid;
	/**
	 * Query for the list this entry was opened from; nextVLF reruns it so swipes follow the same
	 * row order.
	 */
	private String vlfSQL;
	private CheckBox chkHeard;
	private CheckBox chkPhoto;
	private CheckBox chkVideo;
	private CheckBox chkTaped;
	private Button btnMap;

	RelativeLayout vlfview;
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vlf_details);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.steelblue)));
		getSupportActionBar().show();

		appdb = ((MyApplication) this.getApplication());
		checklistdb = appdb.getChecklistdb();
		 SharedPreferences settings = getSharedPreferences("VLFPrefs", 0);
		// Id of the entry to show, stored by the list screen when a row is tapped; -1 if nothing
		// was stored, which matches no row.
		logid = settings.getLong("vlogid", -1) ;
		 vlfSQL = getIntent().getStringExtra("vlfSQL");
		 
        db = checklistdb.getReadableDatabase();
        
        vlfview = findViewById(R.id.vlfview);
        vlfview.setOnTouchListener(this);

		//get GUI references
		bdname = findViewById(R.id.vbdname);
		lblno = findViewById(R.id.vlblno);
		lbllocation = findViewById(R.id.vlbllocation);
		lblnotes  =  findViewById(R.id.vlblnotes);
		lbldate = findViewById(R.id.vlbldate);
		lbltime = findViewById(R.id.vlbltime);
		gpslong = findViewById(R.id.vgpslong);
		gpslat = findViewById(R.id.vgpslat);
		gpsacc = findViewById(R.id.vgpsacc);
		txtlogmale  = findViewById(R.id.vtxtlogmale);
		txtlogfemale = findViewById(R.id.vtxtlogfemale);
		txtlogimm = findViewById(R.id.vtxtlogimm);
		txtlogdead  = findViewById(R.id.vtxtlogdead);
		chkHeard = findViewById(R.id.vheardtick);
		chkPhoto = findViewById(R.id.vphototick);
		chkVideo = findViewById(R.id.vvideotick);
		chkTaped = findViewById(R.id.vtapedtick);

		btnMap = findViewById(R.id.vbtnMap);
		btnMap.setOnClickListener(this);

		SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		Boolean maps = appPrefs.getBoolean("mapsClass", true);
		// With the mapsClass preference off, the button stays visible but cannot be pressed.
		if (maps == false) {
			btnMap.setEnabled(false);
		}

		displayVLF(logid);

    }

	/** show selected logfile entry details */
	private void displayVLF(long id) {
		// At most one row is expected since _id identifies the entry; if none matches, the views
		// keep whatever they showed before.
		Cursor c = db.rawQuery("SELECT * FROM tlogdata WHERE _id="  + id , null);
		if (c.moveToNext()){
			bdname.setText(c.getString(c.getColumnIndex("cname")));
			lblno.setText(c.getString(c.getColumnIndex("no")));
			lbldate.setText(c.getString(c.getColumnIndex("date")));
			lbltime.setText(c.getString(c.getColumnIndex("time")));
			lbllocation.setText(c.getString(c.getColumnIndex("site")));
			gpslong.setText(c.getString(c.getColumnIndex("longitude")));
			gpslat.setText(c.getString(c.getColumnIndex("latitude")));
			gpsacc.setText(c.getString(c.getColumnIndex("accuracy"))+"m");

			txtlogmale.setText(c.getString(c.getColumnIndex("male")));
			txtlogfemale.setText(c.getString(c.getColumnIndex("female")));
			txtlogimm.setText(c.getString(c.getColumnIndex("imm")));
			txtlogdead.setText(c.getString(c.getColumnIndex("dead")));
			lblnotes.setText(c.getString(c.getColumnIndex("notes")));
			// Each flag column is read by its first character only: 'Y' ticks the box and any
			// other character clears it, so stale ticks from the previous entry are reset.
			lastChar = c.getString(c.getColumnIndex("heard")).charAt(0);
			if (lastChar == 'Y'){
				chkHeard.setChecked(true);
			}else{
				chkHeard.setChecked(false);
			}
			lastChar = c.getString(c.getColumnIndex("photo")).charAt(0);
			if (lastChar == 'Y'){
				chkPhoto.setChecked(true);
			}else{
				chkPhoto.setChecked(false);
			}
			lastChar = c.getString(c.getColumnIndex("video")).charAt(0);
			if (lastChar == 'Y'){
				chkVideo.setChecked(true);
			}else{
				chkVideo.setChecked(false);
			}
			lastChar = c.getString(c.getColumnIndex("taped")).charAt(0);
			if (lastChar == 'Y'){
				chkTaped.setChecked(true);
			}else{
				chkTaped.setChecked(false);
			}
		}
		
    	c.close();

	}

    //Show the logged position on a map
	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.vbtnMap){
			if (Constants.DemoVersion == true) {
			Toast toastD = Toast.makeText(this,
					"Not available in demo Version!", Toast.LENGTH_SHORT);
			toastD.show();
			}else {

				// Coordinates are parsed back from the displayed text, so the map shows exactly
				// what the labels show.
				slong = UnConvertGPS(gpslong.getText().toString());
				slat = UnConvertGPS(gpslat.getText().toString());

				// A result of 0 means the text was not in a recognised format (or really is zero),
				// and no map is opened.
				if ((slong != 0) && (slat != 0)) {
					Intent myIntent = new Intent(VLFDetails.this,
							myMapsActivity.class);
					myIntent.putExtra("gpslong", slong);
					myIntent.putExtra("gpslat", slat);
					startActivity(myIntent);
				}
			}
		}

	}


	//Convert GPS DMS or DM or Decimal Degrees to decimal degrees
	private Double UnConvertGPS(String in) {
		Double out = 0.0;
		// Decimal degrees are saved with a space after the °.
		in = in.trim();
		// The last character picks the format: '°' for decimal degrees, '\'' for degrees and
		// minutes, '"' for degrees, minutes and seconds; anything else leaves the result at 0.0.
		lastChar = in.charAt(in.length() - 1);
		if (lastChar == '°') {//208.27832°
			// The first two characters are dropped; the first is read at the end as the hemisphere
			// letter. For example "S 33.9°" becomes "33.9" here and ends as -33.9.
			String l = in.substring(2, in.length() - 1);
			out = Double.valueOf(l);

		} else if (lastChar == '\'') {//208°16.6992'
			//remove "°" and replace with ":"
			String l1 = in.replaceFirst("°", ":");
			//remove "'"
			String l2 = l1.substring(2,l1.length()-1);
			//remove any spaces
			String l3 = l2.replaceAll(" ","");
			try {
				// A malformed value only shows a toast; out stays 0.0, so onClick opens no map.
				out = Location.convert(l3);
			} catch (IllegalArgumentException e) {
				Toast toast1 = Toast.makeText(this, "Bad GPS format!", Toast.LENGTH_SHORT);
				toast1.show();
			}

		} else if (lastChar == '"') {
			//208°11'46.75"
			//replace ° with :
			String l1 = in.replaceFirst("°",":");
			//replace ' with :
			String l2 = l1.replaceFirst("'",":");
			//remove "
			String l3 = l2.replaceAll("\"","");
			// For "E 25°30'36"" this yields "25:30:36", which Location.convert turns into 25 +
			// 30/60 + 36/3600 = 25.51.
			String l4 = l3.substring(2,l3.length()).trim();
			String l5 = l4.replaceAll(" ","");

			try {
				out = Location.convert(l5);
			} catch (IllegalArgumentException e) {
				Toast toast1 = Toast.makeText(this, "Bad GPS format!", Toast.LENGTH_SHORT);
				toast1.show();
			}
		}
		// S and W give the sign; lists saved with a minus sign after the letter already have it.
		if ((in.charAt(0) == 'S' || in.charAt(0) == 'W') && out > 0) out = -out;
		return out;
		
	}



	//Top menubar
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    super.onCreateOptionsMenu(menu);
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.vlf_logs_menu, menu);
	    return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    switch (item.getItemId()) {
		    case R.id.logsmnuHelp:
			    // The help dialog is filled with the detail-screen text, logshtext03, before it is
			    // shown.
			    bdHelpDialog hdialog = new bdHelpDialog(VLFDetails.this);
			    int id = item.getItemId();
			    int id2 = R.id.logsmnuHelp;
			    if (id == id2) {
				    TextView tv = hdialog.findViewById(R.id.htext01);
				    tv.setText(R.string.logshtext03);
				    TextView tv2 = hdialog.findViewById(R.id.Title01);
				    tv2.setText(R.string.logshelp);
			    }
			    hdialog.show();

			    return true;

	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}

	// Touch Actions
	@Override
	public boolean onTouch(View v, MotionEvent event) {


		switch (event.getAction()) {

			case MotionEvent.ACTION_DOWN:
				mode = 1;
				direction = 0;
				// Only the starting x is kept; vertical movement is ignored when deciding the
				// swipe.
				x1 = event.getX();
				break;

			case MotionEvent.ACTION_MOVE:
				// Any move after a press marks the gesture as a drag; a plain tap never reaches
				// mode 2 and so never changes entries.
				if (mode == 1)
					mode = 2;
				break;

			case MotionEvent.ACTION_UP:

				x2 = event.getX();

				if (x1 > x2) {
					direction = 1;//swipe left: next entry
				} else {
					direction = -1;//swipe right: previous entry
				}

				float dx = Math.abs(x1 - x2);
				// A swipe needs a drag and more than 30 pixels of horizontal travel. For example,
				// going down at x=300 and up at x=200 gives direction 1 and dx 100, so the next
				// entry is shown.
				if (mode == 2 && dx > 30) {

					long tempid = 0;
					if (direction > 0) {
						tempid = nextVLF(logid, 1);
						// nextVLF returns the same id when there is no neighbour, which is how the
						// end of the list is detected.
						if (tempid != logid) {
							logid = tempid;
							displayVLF(logid);
						} else {
							Toast toastD = Toast.makeText(this,
									"End of list!", Toast.LENGTH_SHORT);
							toastD.show();
						}
					} else {

						tempid = nextVLF(logid, -1);
						if (tempid != logid) {
							logid = tempid;
							displayVLF(logid);
						} else {
							Toast toastD = Toast.makeText(this,
									"At start of list!", Toast.LENGTH_SHORT);
							toastD.show();
						}
					}

				}
				// Reset after every release so the next gesture starts from idle.
				mode = 0;
				direction = 0;

				break;
		}

		return true;
	}

	/**
	 * Finds the id next to cid in the rows of vlfSQL: it walks the cursor until it reaches cid,
	 * then steps one row forward (dir > 0) or back. If cid is not in the result or there is no row
	 * in that direction, cid itself is returned.
	 */
	private long nextVLF(long cid, int dir) {
		long tempid = cid;

		Cursor c = db.rawQuery(vlfSQL, null);

		boolean found = false;

		while (c.moveToNext()) {
			if (c.getLong(c.getColumnIndex("_id")) == cid) {
				found = true;
				break;
			}
		}

		if (found) {
			if (dir > 0) {
				if (c.moveToNext()) {
					tempid = c.getLong(c.getColumnIndex("_id"));
				}
			} else {
				if (c.moveToPrevious()) {
					tempid = c.getLong(c.getColumnIndex("_id"));
				}
			}
		}
		//store id of file being viewed as a preference
		SharedPreferences settings = getSharedPreferences("VLFPrefs", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong("vlogid",tempid );
		editor.commit();
		c.close();
		return tempid;
	}
	
}
