/*
 * Shows one checklist entry from the birddata table: names, status for the chosen region,
 * description, range and altitude text, per-region tick boxes, photos and recorded calls kept in
 * folders on external storage. onCreate reads the entry id from the "bid" preference and the
 * region and list query from the launching intent, then displayBird fills the views and starts
 * three background tasks. Two of them bring phototable and soundtable into line with the storage
 * folders; the third shows the range-map and description buttons. Ticks are written back by
 * saveAllTicks on pause and before each swipe to another entry, and re-read by restoreTicks on
 * resume and after the swipe. Horizontal flicks on the page step through the rows of the caller's
 * query, flicks on the photo cycle its photos, and taps open the gallery, a video or a recorded
 * call.
 */
package com.EvtaNex;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.NumberFormat;

public class BirdDetails extends AppCompatActivity implements View.OnClickListener, MediaPlayer.OnPreparedListener,
		View.OnTouchListener, MediaPlayer.OnCompletionListener {
	/**
	 * Request code that onActivityResult compares against; only a result carrying this code
	 * refreshes the name and web link.
	 */
	public static final int PREFERENCE_CLASS = 50;
	/**
	 * Value of the "ref" column for the entry on screen. Updates, the photo and sound tables and
	 * every storage file name ("p", "s", "m" or "d" followed by this value) are keyed by it.
	 */
	public String zref;
	/**
	 * Value of the column named by regiontk, read in displayBird.
	 */
	public String ztick;
	public String cname;
	private TextView txtref, txtbirdname, txtlatinname, txtstatus, txtdescription,
			txtsubspecies, txtlastseen, txtWhere, lblphotocredit, lbltodaytick, lblphotos, lblsounds,
			txtAltitude;
	private Button btnURL,  btnRange, btnLog;
	private ImageButton btnMoreDesc, btnSound;
	private ImageView birdphoto, todaytick;
	/**
	 * True when a second-language name and link should be shown; set by checkSecondLang before the
	 * first displayBird and again after preferences return.
	 */
	private Boolean altLangFlag;
	/**
	 * webURL is the link opened by btnURL; tString holds whichever extra-name column was chosen
	 * for the title.
	 */
	private String webURL,tString;
	public LifeDatabase checklistdb;
	private SQLiteDatabase db1, db; // database is accessed from the checklistdb
									// instance
	private MyApplication appdb; // instance of MyApplication - stored global
									// info
	private Boolean isPlaying;
	private MediaPlayer mp;
	private RelativeLayout wholeview;
	private String zSpeciesLink;
	/**
	 * NoOfPhotos and NoOfSounds count the table rows loaded into PhotoArray and SoundArray, and
	 * curPhoto is the index shown. The tmp counts and arrays are filled by the background scans of
	 * the storage folders.
	 */
	private int NoOfPhotos, NoOfSounds, curPhoto, tmpNoOfPhotos, tmpNoOfSounds;
	private String[] PhotoArray, SoundArray, tmpPhotoArray, tmpSoundArray;
	private Bitmap bitmap;
	char ch;
	Integer temp;

	NumberFormat format;
	/**
	 * mode is 0 before any touch, 1 after a finger goes down and 2 once it has moved; direction is
	 * 1 for a leftward flick and -1 otherwise.
	 */
	int mode = 0, direction;
	float x1, x2;
	private CheckBox ectick, gptick, petick, botick,chkquicktick;
	private String regionid, regiontk;
    /**
     * Passed as inSampleSize when decoding photos: 2 decodes at half width and half height, so a
     * 2000x1500 file becomes 1000x750, a quarter of the pixels.
     */
    public static int SampleSize=2;

	
	 /**
	  * The list query and its arguments come from the launching intent. nextBird re-runs them to
	  * find neighbours, and the Log button passes them on unchanged.
	  */
	 private String querySQL;
	 private String[] passParams;
	 /**
	  * Row _id of the entry on screen; kept in step with the "bid" preference by nextBird and the
	  * Log button.
	  */
	 long birdid;
	 static String filtercriteria,filtercriteria1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.birdview);
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(getResources().getColor(R.color.steelblue)));
		getSupportActionBar().show();

		//
		// wholeview is the whole view that is touched and used to change photos
		wholeview = (RelativeLayout) findViewById(R.id.vwbirdview);
		// The page and the photo share this listener; onTouch tells them apart by view id.
		wholeview.setOnTouchListener(this);

		birdphoto = (ImageView) findViewById(R.id.birdphoto);
		birdphoto.setOnTouchListener(this);

	    btnURL = (Button) findViewById(R.id.btnURL);
	    btnURL.setOnClickListener(this);

	    btnSound = (ImageButton) findViewById(R.id.btnSound);
	    btnSound.setOnClickListener(this);
	    
	    btnRange = (Button) findViewById(R.id.btnRange);
	    btnRange.setOnClickListener(this);

	    btnMoreDesc = (ImageButton) findViewById(R.id.btnMoreDesc);
	    btnMoreDesc.setOnClickListener(this);

	    btnLog = (Button) findViewById(R.id.btnLog);

	    btnLog.setOnClickListener(this);
	    
	    txtref = (TextView) findViewById(R.id.cref);
	    lblphotos = (TextView) findViewById(R.id.lblphotos);
	    lblsounds = (TextView) findViewById(R.id.lblsounds);
	    lblphotocredit = (TextView) findViewById(R.id.lblphotocredit);
	    lbltodaytick = (TextView) findViewById(R.id.lbltodaytick);
	    txtWhere = (TextView) findViewById(R.id.txtWhere);
	    txtbirdname = (TextView) findViewById(R.id.cname);
	    txtlatinname = (TextView) findViewById(R.id.lname);
	    txtstatus = (TextView) findViewById(R.id.status);
	    txtdescription = (TextView) findViewById(R.id.description);
	    txtlastseen = (TextView) findViewById(R.id.txtlastseen);
	    txtsubspecies = (TextView) findViewById(R.id.subspecies);
	    txtAltitude = (TextView) findViewById(R.id.txtaltitude);

		ectick = (CheckBox) findViewById(R.id.ectick);
		gptick = (CheckBox) findViewById(R.id.gptick);
		petick = (CheckBox) findViewById(R.id.petick);
		botick = (CheckBox) findViewById(R.id.botick);

	    todaytick = (ImageView) findViewById(R.id.todaytick);
		chkquicktick =  (CheckBox) findViewById(R.id.quicktick);

	    // The database helper lives on the application object, so every screen uses the same
	    // instance.
	    checklistdb = ((MyApplication)(this.getApplication()))
					.getChecklistdb();
			
			// instance of MyApplication stores Global application data
	    appdb = (MyApplication)(this.getApplication());

			// Get id of bird to display - from the "bid" preference
		SharedPreferences sp = getSharedPreferences("ChecklistPrefs",MODE_PRIVATE);
		// Falls back to 0 when no id was ever stored; displayBird then finds no row and only logs.
		birdid = sp.getLong("bid", 0);
		
		Intent intent = getIntent();
		String region = intent.getStringExtra("region");
		// Both values are used as column names: regionid for the status column read in displayBird
		// and regiontk for the tick column compared in restoreTicks.
		regionid = SDcard.decodeRegion(region);
		regiontk=SDcard.decodeRegionTick(region);

		querySQL=  getIntent().getStringExtra("querySQL");
		passParams = getIntent().getStringArrayExtra("passParams");
		
		// db1 is used for every insert, update and delete, and db for every query.
		db1 = checklistdb.getWritableDatabase();
		db = checklistdb.getReadableDatabase();
		// Must run before displayBird, which picks the name and link columns by this flag.
		altLangFlag = checkSecondLang();
		
		displayBird(birdid);   
		
	}
	
/**
 * The id is a long concatenated into the query, so only digits reach the SQL text. When no row
 * matches, the views keep whatever they showed before.
 */
private void displayBird(long bid){
	Cursor b = db.rawQuery("SELECT * FROM birddata WHERE _id=" + bid , null);
	if (b.moveToNext()) {
	   	zref=b.getString(b.getColumnIndex("ref"));
    	// Both column names come from the cursor, so an unknown regiontk gives index -1 and
    	// getString fails.
    	ztick=b.getString(b.getColumnIndex(regiontk)); 

    	cname=b.getString(b.getColumnIndex("cname")) ;  //needed for extended Descriptions
	    txtref.setText("#" + zref);

	      // If the chosen name column holds "No", only cname is shown; otherwise the title is
	      // built as, for example, cname "X" and name "Y" giving "X [Y]".
	      if (altLangFlag==true) {tString=b.getString(b.getColumnIndex("langname"));}
	      else tString=b. getString(b.getColumnIndex("altname"));
	      if (tString.equals("No")){txtbirdname.setText(cname);}
	      else {txtbirdname.setText((cname) + " [" + tString + "]");}

	    txtlatinname.setText(b.getString(b.getColumnIndex("lname")));
		// The first character of "species" decides the subspecies line: 'S' hides it, 'I' shows
		// the domestic note, and any other value is taken whole as the ref of the parent row,
		// whose cname is looked up. zSpeciesLink stays empty in the first two cases, which makes
		// setSpeciesTick write nothing.
		ch=b.getString(b.getColumnIndex("species")).charAt(0);
		if  (ch!='S') {
			if (ch=='I') {
				zSpeciesLink=""; 
				txtsubspecies.setText("(Domestic - not a tickable species)");
				txtsubspecies.setVisibility(View.VISIBLE);}
			else {
				zSpeciesLink=b.getString(b.getColumnIndex("species")); 
				txtsubspecies.setText("("+ "subspecies of " + lookupSpecies(zSpeciesLink)+")" );
				txtsubspecies.setVisibility(View.VISIBLE);
			}
		}
		else {zSpeciesLink=""; 
			txtsubspecies.setVisibility(View.INVISIBLE);
		}
	    // A null description, altitude or location clears the field rather than keeping the
	    // previous entry's text.
	    if (b.getString(b.getColumnIndex("desc"))!=null) {txtdescription.setText(b.getString(b.getColumnIndex("desc")));}
	    else {txtdescription.setText("");}

	    if (b.getString(b.getColumnIndex("altitude"))!=null) 
	    	{txtAltitude.setText("Altitude: "+b.getString(b.getColumnIndex("altitude")));}
	    else {txtAltitude.setText("");}

 
	    if (b.getString(b.getColumnIndex("location"))!=null) 
    		{txtWhere.setText("Range: "+ b.getString(b.getColumnIndex("location")));}
	    else {txtWhere.setText("");}
	    
	    
	    
	    txtstatus.setText(SDcard.decodeStatus(b.getString(b.getColumnIndex(regionid))));
	    if (altLangFlag==true)
	    { webURL=b.getString(b.getColumnIndex("langurl"));
	    	if (webURL.length()<=7) {webURL=b.getString(b.getColumnIndex("url"));}
	    }
	    else 
	    {webURL=b.getString(b.getColumnIndex("url"));
	    }
	    if (webURL.length()<=7)
	    	btnURL.setVisibility(View.INVISIBLE);
	    else btnURL.setVisibility(View.VISIBLE);
	    
	    
	    //tickable at all by user?
	    ch=b.getString(b.getColumnIndex("ectick")).charAt(0);
	    if (ch=='Y') {ectick.setChecked(true);}
	 		else {ectick.setChecked(false);};
	    ch=b.getString(b.getColumnIndex("gptick")).charAt(0);
	    if (ch=='Y') {gptick.setChecked(true);}
	 		else {gptick.setChecked(false);};
		ch=b.getString(b.getColumnIndex("petick")).charAt(0);
	    if (ch=='Y') {petick.setChecked(true);}
	 		else {petick.setChecked(false);};
		ch=b.getString(b.getColumnIndex("botick")).charAt(0);
	    if (ch=='Y') {botick.setChecked(true);}
	 		else {botick.setChecked(false);};

	    //tickable today by user?
	    ch=b.getString(b.getColumnIndex("todaytick")).charAt(0);
	    // todaytick 'Y' shows the marker and its label; restoreTicks repeats this and checks the
	    // current region's box.
	    if (ch=='Y')
	    	{todaytick.setVisibility(View.VISIBLE);
	    	 lbltodaytick.setVisibility(View.VISIBLE);
	    	}
	 		else {todaytick.setVisibility(View.INVISIBLE);
	 		 lbltodaytick.setVisibility(View.INVISIBLE);
	 		};

	    NoOfPhotos=0;
	    // Loads PhotoArray and NoOfPhotos from phototable first, because the scan's onPostExecute
	    // compares the folder listing against exactly these values.
	    DisplayPhotos();
	   
	   // sync the photo table with the photos present on the SD card
	   BuildPhotosArray runner = new BuildPhotosArray();
	   runner.execute();

	   NoOfSounds=0; 
	   // Any call still playing for the previous entry is stopped and released, and the speaker
	   // button is reset and hidden until DisplaySounds finds rows for this entry.
	   releaseMediaPlayer();
	   btnSound.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_speaker));
	   isPlaying=false;
	   btnSound.setVisibility(View.INVISIBLE);
	   DisplaySounds();
	   // Started after DisplaySounds for the same reason as the photo scan: its result is compared
	   // with SoundArray and NoOfSounds.
	   BuildSoundsArray runner2 = new BuildSoundsArray();
	   runner2.execute();


	   // check on SDcard is Range Map and/or Extended Description is present 
		CheckAndSetButtons doit = new CheckAndSetButtons();
	    doit.execute();
	    
	   
	   }
	else Log.d("BirdDetails "," major error did not match bid");
	b.close(); 
}
	
/**
 * Writes each region box as "Y" or "N". A checked box also sets the same column to "Y" on the
 * parent species row through setSpeciesTick, while unchecking never clears the parent. The update
 * is keyed by ref, so every row sharing zref receives the same values.
 */
private void saveAllTicks(){
		ContentValues updateValues = new ContentValues();

		if (ectick.isChecked()) {
 			updateValues.put("ectick","Y");
			setSpeciesTick(zSpeciesLink, "ectick");
		}
		else updateValues.put("ectick","N");

		if (gptick.isChecked()) {
			updateValues.put("gptick","Y");
			setSpeciesTick(zSpeciesLink, "gptick");
		}
		else updateValues.put("gptick","N");

		if (petick.isChecked()) {
			updateValues.put("petick","Y");
			setSpeciesTick(zSpeciesLink, "petick");
		}
		else updateValues.put("petick","N");

		if (botick.isChecked()) {
			updateValues.put("botick","Y");
			setSpeciesTick(zSpeciesLink, "botick");
		}
		else updateValues.put("botick","N");

		if (chkquicktick.isChecked()) {
			updateValues.put("quicktick", "Y");
		} else {
			updateValues.put("quicktick", "N");
		}

	db1.update("birddata", 
	    			updateValues, 
	    			"ref=?", 
	    			new String[] { zref });

}
	
/**
 * Refreshes the last-seen text and every tick box from the stored row. It runs on resume, after
 * onCreate's displayBird, so its values are the ones left on screen. The demo build hides the
 * quick-tick box.
 */
private void restoreTicks(){
	if (Constants.DemoVersion) chkquicktick.setVisibility(View.INVISIBLE);

	Cursor b = db.rawQuery("SELECT * FROM birddata WHERE _id=" + birdid , null);
	if (b.moveToNext()) {
	 		// A "-" marks an empty field: lastseen "X" with lastplace "-" gives "Last seen: X",
	 		// and lastseen "-" blanks the line whatever the place holds.
	 		if (!b.getString(b.getColumnIndex("lastseen")).contentEquals("-")) 
	 			if (!b.getString(b.getColumnIndex("lastplace")).contentEquals("-"))
	 				txtlastseen.setText("Last seen: "+b.getString(b.getColumnIndex("lastseen"))+" @ "+b.getString(b.getColumnIndex("lastplace")));
	 			else txtlastseen.setText("Last seen: "+b.getString(b.getColumnIndex("lastseen")));
	 		else txtlastseen.setText("");

			ch=b.getString(b.getColumnIndex("quicktick")).charAt(0);
			if (ch=='Y') {chkquicktick.setChecked(true);}
				else {chkquicktick.setChecked(false);};
		    
		    
			ch=b.getString(b.getColumnIndex("ectick")).charAt(0);
				if (ch=='Y') {ectick.setChecked(true);}
				else {ectick.setChecked(false);};
			ch=b.getString(b.getColumnIndex("gptick")).charAt(0);
			if (ch=='Y') {gptick.setChecked(true);}
			else {gptick.setChecked(false);};
			ch=b.getString(b.getColumnIndex("petick")).charAt(0);
			if (ch=='Y') {petick.setChecked(true);}
			else {petick.setChecked(false);};
			ch=b.getString(b.getColumnIndex("botick")).charAt(0);
			if (ch=='Y') {botick.setChecked(true);}
			else {botick.setChecked(false);};

	    //tickable today by user?
	    ch=b.getString(b.getColumnIndex("todaytick")).charAt(0);
	    // When todaytick is 'Y', the box for the current region is checked here, after the stored
	    // values have been applied to all four boxes.
	    if (ch=='Y')
	    	{todaytick.setVisibility(View.VISIBLE);
	    	 lbltodaytick.setVisibility(View.VISIBLE);
	 		if (regiontk.contentEquals("ectick")) ectick.setChecked(true);
	 		if (regiontk.contentEquals("gptick")) gptick.setChecked(true);
	 		if (regiontk.contentEquals("petick")) petick.setChecked(true);
	 		if (regiontk.contentEquals("botick")) botick.setChecked(true);
	    	}
	 		else {todaytick.setVisibility(View.INVISIBLE);
	 		 lbltodaytick.setVisibility(View.INVISIBLE);
	 		};
	    
	}
	b.close(); 
}

// finds the current bird in the list query and steps to its neighbour in the given direction
private long nextBird(long bid,int direction) {

   // Re-runs the caller's query, scans forward to the row whose _id equals bid, then moves one row
   // on or back. Example: ids 5, 9, 12 with bid 9 give 12 forwards and 5 backwards; bid 12
   // forwards gives 12 again. The same id also comes back when bid is not in the result, and the
   // caller reads an unchanged id as the end of the list. The query must return an _id column.
   Cursor c = db.rawQuery(querySQL, passParams);
   
   long cno;
   boolean found=false;
   while (c.moveToNext())
   {cno=c.getLong(c.getColumnIndex("_id"));
    if (cno==bid) {found=true; break;}
   }
   if (found) {
	   if (direction>0) 
	   		{if (c.moveToNext()) {cno= c.getLong(c.getColumnIndex("_id"));} 
	   		else cno=bid;}
	   else 
	   	{if (c.moveToPrevious()) {cno= c.getLong(c.getColumnIndex("_id"));} 
	   	else cno=bid;}
	   }
   else cno=bid;
   
   // The chosen id is stored even when unchanged, so a screen created later from the "bid"
   // preference opens on the entry last reached.
   SharedPreferences sp = getSharedPreferences("ChecklistPrefs", MODE_PRIVATE);
   SharedPreferences.Editor edit = sp.edit();
   edit.putLong("bid", cno);
   edit.commit();

   c.close();
   return cno;
}

/**
 * Returns the cname of the row with the given ref, or an empty string when no row matches.
 */
private String lookupSpecies(String speciesref) {
	Cursor b = db.rawQuery("SELECT * FROM birddata WHERE ref=?", new String[] {speciesref});
	String speciesname;
	if (b.moveToNext()) {
		speciesname = b.getString(b.getColumnIndex("cname"));}
	else speciesname = "";
	b.close();
	return speciesname;}

/**
 * Only the first prefs row is read. The result is true only when its language is non-empty and the
 * "alt_lang_enable" setting in the default preferences is on; an empty prefs table gives false.
 */
private Boolean checkSecondLang() {
	Boolean altLangSupported=false;
	Cursor pref = db.rawQuery("SELECT * FROM prefs",null);	
	if(pref.moveToNext()) {if (pref.getString(pref.getColumnIndex("language")).contentEquals("")==false) 
	{
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
		boolean AltLangSupportEnabled = sharedPrefs.getBoolean("alt_lang_enable", false);
		if (AltLangSupportEnabled) altLangSupported=true;}
	}
	
	pref.close();
	return altLangSupported ;
}	

/**
 * Ticks are written whenever the screen leaves the foreground, including when the Log button
 * finishes it.
 */
@Override
public void onPause(){
	super.onPause();

	//save any ticks on leaving screen

	saveAllTicks();
}

@Override	
protected void onResume(){
	super.onResume();
	// Also runs straight after onCreate, so the boxes set in displayBird are overwritten here with
	// the same stored values plus today's region tick.
	restoreTicks(); //sets ticks and last seen text

  }


/**
 * With ExtnErrorFlag set, the caption is shown alone. Otherwise the credit is the text between the
 * first '-' and the last four characters, with underscores turned into spaces: "p12-A_B.jpg" gives
 * "Photo: A B". A name with no '-', or with '-' first, hides the label.
 */
private void DisplayPhotoCredit(String PhotoFilename1,String caption,Boolean ExtnErrorFlag)
{

	if (ExtnErrorFlag) {
		lblphotocredit.setVisibility(View.VISIBLE);
		lblphotocredit.setText(caption);
	} else {
		int i1 = PhotoFilename1.indexOf('-');
		if (i1 > 0) {
			String username1 = (PhotoFilename1.substring(i1 + 1, PhotoFilename1.length() - 4)).replace("_", " ");
			lblphotocredit.setVisibility(View.VISIBLE);
			lblphotocredit.setText(caption + " " + username1);
		} else {
			lblphotocredit.setVisibility(View.INVISIBLE);
			}
	}
}
	
/**
 * Called with the full storage path, so the search for '-' runs over the whole path. Nothing is
 * shown when there is no '-' at index 1 or later.
 */
private void DisplaySoundCredit(String SoundFilename){

	String username1,tpcaption;
	int i1=SoundFilename.indexOf('-');
	if (i1>0) {
		try{
			// Throws when the '-' sits within the last four characters: "x-ab" would need
			// substring(2, 0), so the credit becomes "??".
			username1=(SoundFilename.substring(i1+1,SoundFilename.length()-4));}
			catch (IndexOutOfBoundsException e) 
			{username1="??";}

		username1=username1.replace("_", " ");
		tpcaption = "Sound by: " + username1;

		Toast.makeText(this,tpcaption,Toast.LENGTH_LONG).show();

	}
}



// Touch and flick handler for the whole view and the photo
public boolean onTouch(View v, MotionEvent event) {
		// Every event is consumed (true is returned), so each gesture is delivered fully to the
		// view that received the down event.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			mode = 1;
			direction = 0;
			x1 = event.getX();
			break;
		}
		case MotionEvent.ACTION_UP: {
			x2 = event.getX();
			// A finger moving left (x decreasing) gives direction 1, which moves forward through
			// photos and the list. A release at the same x gives -1, but its distance of 0 never
			// passes the 30-pixel test.
			if (x1 > x2) {
				direction = 1;
			} else {
				direction = -1;
			}
			float difc = Math.abs(x1 - x2);
			// On the photo, a moved gesture over 30 pixels flicks photos; anything else, including
			// a tap with no move events (mode still 1), opens the gallery or video.
			if (v.getId() == R.id.birdphoto) {
				//there was a significant change of x - so it was a flick, so switch photos
				if (mode == 2 && difc > 30) {
					switchPhotos();
				}
				else
				{ //was just a tap, so handle multi-photo behaviour
					launchPhotos();
				}
			}

			else if (mode == 2) {
				// if flick change of x direction set >30 pixels

				if (difc > 30) {
					if (direction > 0) {
						// navigate to next bird in list
						long nb=nextBird(birdid,1);
							// saveAllTicks must run before birdid and zref change, since it writes
							// the boxes to the row of the entry being left. restoreTicks follows
							// displayBird to apply last-seen text and today's region tick for the
							// new entry.
							if (nb!=birdid) {
								saveAllTicks();
    							birdid=nb;
    							displayBird(nb);
								restoreTicks();
							}
							else Toast.makeText(this, "End of list!",
									Toast.LENGTH_SHORT).show();
					} else {
							// navigate to previous bird in list

						long nb=nextBird(birdid,-1);
						if (nb!=birdid) {
							saveAllTicks();
							birdid=nb;
							displayBird(nb);
							restoreTicks();
						}
						else Toast.makeText(this, "At start of list!",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
			// A tap with no move events reaches this point with mode 1 and leaves it at 2.
			if (mode == 1) {
				mode = 2;
			}
			break;

		}

		case MotionEvent.ACTION_MOVE: {
			if (mode == 1) {
				mode = 2;
			}
			break;
		}

		}
		return true;
	}
	
// switch through Photos forwards or backwards depending on direction	
public void switchPhotos() {
		 // Steps curPhoto by direction and wraps at both ends: with 3 photos, index 2 forwards
		 // gives 0 and index 0 backwards gives 2. Nothing happens when there are no photos or
		 // storage is unavailable.
		 String filename, ExtnError;
		 
		if (NoOfPhotos>0) {if (SDcard.hasStorage(false)) {
			
			 ExtnError="";	 
			curPhoto=curPhoto+direction;
			if (curPhoto>=NoOfPhotos) curPhoto=0;
			else {
				if (curPhoto<0) curPhoto=NoOfPhotos-1;
			}
			filename=PhotoArray[curPhoto];

			lblphotos.setText("(" + (curPhoto+1) + " of " + NoOfPhotos+")");

			// The type is taken from the last three characters, upper-cased, so ".jpg" and ".JPG"
			// both match, but ".jpeg" ends in "PEG" and is treated as unrecognised.
			String ext = filename.substring(filename.length()-3,filename.length()).toUpperCase();	
			if (ext.contentEquals("JPG")==true)
			{DisplayPhotoCredit(filename,"Photo:",false);
				File file = new File(Environment.getExternalStorageDirectory().toString()+"/ECBirdingChecklist/photos/"+ filename);
				try {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = SampleSize;
					options.inPurgeable = true;// Tell to gc that whether it needs free memory, the Bitmap can be cleared
					options.inScaled=true;
					InputStream in = file.toURL().openStream();
					bitmap = BitmapFactory.decodeStream(in,null,options);
					in.close();
					birdphoto.setImageBitmap(bitmap);
				} catch (OutOfMemoryError ex) {
					Log.d("sd.card", "Out of memory of bitmap");
				} catch (IOException e) {
					Log.d("sd.card", "IO Exception");
				}
			}
			else if (((ext.contentEquals("MP4") == true) | (ext.contentEquals("3GP") == true)) & (!Constants.DemoVersion)) {
				DisplayPhotoCredit(filename, "Video:", false);
				bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.playvideo);
				birdphoto.setImageBitmap(bitmap);
			} else {
				ExtnError = "(File not recognised)";
				DisplayPhotoCredit(filename, ExtnError, true);
				bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.blankphoto);
				birdphoto.setImageBitmap(bitmap);
			}

		}
		}
		
	}

	// touch on photo will launch multiple photo viewer
	// or if video try to launch appropriate video player
public void launchPhotos() {
		// A JPG hands the whole photo list and current index to the gallery with an empty range
		// map, after storing -1 as "curphoto" in the preferences. MP4 or 3GP opens the video
		// viewer with the file name. Any other extension does nothing.
		String caption ;

		Boolean jpgFlag=false, mp4Flag=false;
		if (NoOfPhotos>0) {
			caption=PhotoArray[curPhoto];
			String ext = caption.substring(caption.length()-3,caption.length()).toUpperCase();
			if (ext.contentEquals("JPG"))  jpgFlag=true;
			else if (validVidExtn(ext)) mp4Flag=true;

			if (jpgFlag) {
				SharedPreferences sp = getSharedPreferences("ChecklistPrefs", MODE_PRIVATE);
				SharedPreferences.Editor edit = sp.edit();

				edit.putInt("curphoto",-1);
				edit.commit();
				//launch multiple photo viewer  activity

			    Intent myIntent = new Intent(BirdDetails.this, BirdGallery.class);
			    myIntent.putExtra("photofiles",PhotoArray);
			    myIntent.putExtra("curphoto",curPhoto);
			    myIntent.putExtra("noofphotos",NoOfPhotos);
			    myIntent.putExtra("rangemap","");
			    this.startActivity(myIntent);
			}
			else if (mp4Flag) {
				Intent videoIntent = new Intent(BirdDetails.this, VideoViewer.class);
				videoIntent.putExtra("videofilename", caption);
				startActivity(videoIntent);
			}			}
	}

    /**
     * Same extension test as in the display code but without the demo check; both operands of |
     * are plain booleans, so it acts like ||.
     */
    Boolean validVidExtn(String ext)
    {
        Boolean isValid = ((ext.contentEquals("MP4") == true) | (ext.contentEquals("3GP") == true));
        return isValid;
    }

	
	@Override
	protected void onDestroy() { 
		super.onDestroy();
	    // Releases the player so its resources are not held after the screen is gone.
	    releaseMediaPlayer();
	}

	/**
	 * On the first call mp is still null, so isPlaying, not yet set at that point, is never read.
	 * After release mp is null, which lets the next play create a fresh player.
	 */
	private void releaseMediaPlayer() {
		
		   if (mp != null) {
		      if (isPlaying) {
		         mp.stop();
		      }
		      mp.release();
		      mp = null;
		   }
		}

	/**
	 * Starts playback and swaps the icon to the "off" image; isPlaying now makes the next button
	 * press stop the call.
	 */
	public void onPrepared(MediaPlayer player) {
		player.start();
		isPlaying=true;
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_spk_off);
		btnSound.setImageBitmap(bitmap);

		}

	/**
	 * Resets the icon and flag so the next press plays again; the player itself is only released
	 * before the next play or on destroy.
	 */
	public void onCompletion(MediaPlayer player) {
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_speaker);
		btnSound.setImageBitmap(bitmap);
		isPlaying=false;
		}

	
public void onClick(View v) {
	switch(v.getId()){
	case R.id.btnURL:
		// Uses whichever link displayBird or onActivityResult chose; the button is hidden when
		// that link is too short.
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(webURL));
		startActivity(i);
		break;

	// The demo build shows a notice instead. The dialog text is read from the description file
	// each time it opens.
	case R.id.btnMoreDesc:
		if (!Constants.DemoVersion) {
			LogDialog moredesc = new LogDialog(BirdDetails.this);
			TextView title = (TextView) moredesc.findViewById(R.id.Title01);
			TextView txtmoredesc = (TextView) moredesc.findViewById(R.id.TextView01);
			title.setText("Extended description for:\n" + cname);
			txtmoredesc.setText(FillMoreDesc());
			moredesc.show();
		} else Toast.makeText(this, "Not available in demo version", Toast.LENGTH_SHORT).show();
		break;
		
	case R.id.btnRange:
		// show the range map in the gallery
		if (!Constants.DemoVersion) {
			// Same "m" + ref + ".jpg" name that CheckAndSetButtons tests for before showing this
			// button. The gallery also receives the photo list and current index.
			String rangenotice = "m"+zref +".jpg" ;
		    Intent myIntent1 = new Intent(BirdDetails.this, BirdGallery.class);
	    	myIntent1.putExtra("photofiles",PhotoArray);
	    	myIntent1.putExtra("curphoto",curPhoto);
			myIntent1.putExtra("noofphotos",NoOfPhotos);
	    	myIntent1.putExtra("rangemap",rangenotice); 
		    BirdDetails.this.startActivity(myIntent1);
		    } else Toast.makeText(this, "Not available in demo version", Toast.LENGTH_SHORT).show();

		break;
		
	case R.id.btnLog:
		// Stores the current id so the next screen can find this entry, passes on the region and
		// list query unchanged, and then finishes this screen; onPause still saves the ticks
		// during finishing.
		SharedPreferences sp = getSharedPreferences("ChecklistPrefs",
				MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putLong("bid", birdid);
		edit.commit();

		Intent myIntent1 = new Intent(BirdDetails.this, LogSighting.class);
		myIntent1.putExtra("region", getIntent().getStringExtra("region"));
		myIntent1.putExtra("querySQL", querySQL);
		myIntent1.putExtra("passParams", passParams);

		BirdDetails.this.startActivity(myIntent1);
		this.finish();
		
		break;
		
	case R.id.btnSound:
		try {
			// While a call is playing, the button stops it. Otherwise it plays a call if storage
			// is available: with several sounds it first offers a chooser listing the file names,
			// and with one it plays SoundArray[0] at once.
			if (isPlaying) {
				// access the button object
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_speaker);
				btnSound.setImageBitmap(bitmap);
			   	 mp.stop();
			   	 isPlaying=false;
			} else {

				if (SDcard.hasStorage(false))
				{
					if (NoOfSounds>1) {
						AlertDialog.Builder alt_bld = new AlertDialog.Builder(BirdDetails.this);
						alt_bld.setTitle("Choose call")
								.setItems(SoundArray, new DialogInterface.OnClickListener() {
									// Each choice releases any earlier player before building a
									// new one, so only one player exists. Failures to open or
									// prepare the file are only logged.
									public void onClick(DialogInterface dialog, int item) {
										releaseMediaPlayer();
										mp = new MediaPlayer();
										String filename =Environment.getExternalStorageDirectory().toString()+"/ECBirdingChecklist/sounds/"+ SoundArray[item]; // bird sound
										DisplaySoundCredit(filename);
										File file = new File(filename);
										try {
											FileInputStream stream = new FileInputStream(file);
											mp.setDataSource(stream.getFD());
											stream.close();
											mp.setOnPreparedListener(BirdDetails.this);
											mp.setOnCompletionListener(BirdDetails.this);
											mp.prepare();
										} catch(Exception e) {
											Log.d("MediaPlayerX", e.toString());

										}

									}
								});

						AlertDialog alert = alt_bld.create();
						// The list adapter is replaced once the dialog is shown. The wrapper
						// forwards every call to the original and only sets each row's text to 15
						// scaled pixels, assuming each row view is a TextView.
						alert.setOnShowListener( new DialogInterface.OnShowListener() {
							@Override
							public void onShow(DialogInterface arg0) {
								ListView lv = ((AlertDialog)arg0).getListView();
								final ListAdapter originalAdapter = lv.getAdapter();

								lv.setAdapter(new ListAdapter(){

									@Override
									public int getCount() {
										return originalAdapter.getCount();
									}

									@Override
									public Object getItem(int id) {
										return originalAdapter.getItem(id);
									}

									@Override
									public long getItemId(int id) {
										return originalAdapter.getItemId(id);
									}

									@Override
									public int getItemViewType(int id) {
										return originalAdapter.getItemViewType(id);
									}

									// here's where you modify the text size of each row
									@Override
									public View getView(int position, View convertView, ViewGroup parent) {
										View myView = originalAdapter.getView(position, convertView, parent);
										TextView tvList = (TextView)myView;

										tvList.setTextSize(15);

										return myView;
									}

									@Override
									public int getViewTypeCount() {
										return originalAdapter.getViewTypeCount();
									}

									@Override
									public boolean hasStableIds() {
										return originalAdapter.hasStableIds();
									}

									@Override
									public boolean isEmpty() {
										return originalAdapter.isEmpty();
									}

									@Override
									public void registerDataSetObserver(
											DataSetObserver arg0) {
										originalAdapter.registerDataSetObserver(arg0);
									}

									@Override
									public void unregisterDataSetObserver(
											DataSetObserver arg0) {
										originalAdapter.unregisterDataSetObserver(arg0);
									}

									@Override
									public boolean areAllItemsEnabled() {
										return originalAdapter.areAllItemsEnabled();
									}

									@Override
									public boolean isEnabled(int arg0) {
										return originalAdapter.isEnabled(arg0);
									}} );
							}} );

						alert.show();
					}
					else {
						// The single-sound path sets the same listeners as the chooser path.
						releaseMediaPlayer();
						mp =new MediaPlayer();
						String filename =Environment.getExternalStorageDirectory().toString()+"/ECBirdingChecklist/sounds/"+ SoundArray[0]; // bird sound
						DisplaySoundCredit(filename);
						File file = new File(filename);
 						try {
								FileInputStream stream = new FileInputStream(file);
								mp.setDataSource(stream.getFD());
								stream.close();
								mp.setOnPreparedListener(this);
								mp.setOnCompletionListener(this);
								mp.prepare();
						} catch(Exception e) {
							Log.d("MediaPlayerX", e.toString());
							
						}
						// Leaves the switch from inside the else, skipping the shared break below.
						break;
				}

				}
			}
			} catch (Exception e) {
		 	// Any failure in the sound branch is logged and the button state is left as it was.
		 	Log.d("stop mp", e.toString());
		 	}
			
		
		break; 
	default:
		break; //do-nothing
		
		}
	
	}
	
//Fill more Description when button displayed
private String FillMoreDesc(){
// Returns the text of the entry's description file, with "\n" appended after every line read: a
// file holding "a" and "b" on two lines gives "a\nb\n". A missing file, or unavailable storage,
// gives an empty string, and a read error returns the lines read so far.
StringBuilder temp=new StringBuilder();
		InputStream inputStream;

		if (SDcard.hasStorage(true))
		    {   
		 	String morefilename ="d"+zref +".txt" ;
	 	File dir = Environment.getExternalStorageDirectory();
			File more = new File(dir+"/ECBirdingChecklist/descriptions/",morefilename);
				try {



					inputStream=new FileInputStream(more) ;

					String receiveString = "";

					BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

					while ( (receiveString = reader.readLine()) != null ) {
						temp.append(receiveString);
						temp.append("\n");
					}
				
					inputStream.close();
				} catch (IOException e) { }
	    }   //terminate if
return temp.toString();
}

/**
 * Lists files on storage whose lower-cased names start with "p"+zref. The result is compared with
 * phototable on the UI thread, so the table follows the folder. A result that arrives after a
 * swipe to another bird is dropped: that bird's own scan follows.
 */
private class BuildPhotosArray extends AsyncTask<String, Void, String> {
	/**
	 * Captured on the UI thread when displayBird creates the task; onPostExecute compares it with
	 * zref to detect a swipe to another entry.
	 */
	private final String ref = zref;

	@Override
	protected void onPreExecute() { 
	}

	@Override
	protected String doInBackground(String... url) {
		if (SDcard.hasStorage(false))
	    {
	        File imagefile = new File(Environment.getExternalStorageDirectory().toString()+"/ECBirdingChecklist/photos/");
	        
	        if (imagefile.isDirectory()) {	        	
	        	// Compared with the lower-cased file name; ref itself is used as stored.
	        	final String prefix="p"+ref; //only pick up actual photos of bird that ought to be displayed
	        	File[] piclist= imagefile.listFiles(new FileFilter() {
		        	    public boolean accept(File file) {
		        	        // Directories are left out: only files are photos.
		        	        if (file.isDirectory()) {
		        	            return false;
		        	        }
		        	        if (file.getName().toLowerCase().startsWith(prefix)) {
		        	            return true;
		        	        }
		        	        return false;
		        	    }})   ;
	        	
	        	// The listing is stored in shared fields rather than returned; onPostExecute reads
	        	// them on the UI thread.
	        	tmpPhotoArray = new String[piclist.length];
	        	int curPhoto2=0;
	        	for (File child:piclist) {
	        		tmpPhotoArray[curPhoto2]=child.getName();
	        		curPhoto2++;        		
	        	}
	        	tmpNoOfPhotos=curPhoto2;
	        }
	        else Log.d("BuildPhotoArray","imagefile is not a directory");
	    }
				return null;
		
	}

	@Override
	protected void onPostExecute(String FUrl) {
		// Compares the folder listing with the table both ways. Example: table a,b and folder b,c
		// insert c and delete a, setting added and removed. With two rows before and two files
		// after, the photos column is left unchanged and DisplayPhotos reloads.
		if (!ref.contentEquals(zref)) return;
		int added = 0;
		int removed = 0;
		ContentValues updateValues;
		//scan directory for newly added files - check if they are in PhotosTable and add if not 
		if (tmpNoOfPhotos>0)
		{	for (int cf=0;cf<tmpNoOfPhotos;cf++)
				{int found=0;
			    for (int i1=0;i1<NoOfPhotos;i1++) 
					{
			    	if (tmpPhotoArray[cf].contentEquals(PhotoArray[i1])) found=1;
    				}
			    if (found==0) 
			    		{//The file was not found in previous Photo array so add it to the table
			    		ContentValues insertValues = new ContentValues();
			            insertValues.put("ref", zref);
			            insertValues.put("filename", tmpPhotoArray[cf]);
			    		try{
			    			// Insert failures are only logged, but added is still set, so the
			    			// photos column may still change and the display is still refreshed.
			    			db1.insertOrThrow("phototable", null, insertValues);} 
			    		catch (Exception e){Log.d("Photofiles table db ins",e.toString());} 
			    		added=1;
			    		};
				}   //terminate 'for each photo on SDcard'
				}
			
			if (NoOfPhotos>0) {
				for (int cf2=0;cf2<NoOfPhotos;cf2++)
				{
					int found=0;
					for (int i2=0;i2<tmpNoOfPhotos;i2++)
						if (PhotoArray[cf2].contentEquals(tmpPhotoArray[i2])) {found=1;
						}
						if (found==0) 
			    		{//The file was not found in SDcard file so remove it from available list
							 db1.delete("phototable", 
				        				"ref=? AND filename=?",				        				
				        				new String[] {zref,PhotoArray[cf2]}); 

						removed=1;

			    		};  //terminate 'if not verified'
				 }
			}
		
		// The "photos" column moves to 1 only when the table was empty and something was added. It
		// moves to 0 when something was removed and no photo file is left.
		if ((NoOfPhotos==0) & (added==1))
			{// update PhotosAvailable field of entry to true
				updateValues = new ContentValues();
				updateValues.put("photos",1);
				db1.update("birddata", updateValues, "ref=?" , new String[] {zref});
			}
		else if  ((tmpNoOfPhotos==0) & (removed==1))
			{	// update PhotosAvailable field of entry to false
				updateValues = new ContentValues();
				updateValues.put("photos",0);
			    db1.update("birddata", updateValues, "ref=?" , new String[] {zref});
			}

		// Any change reloads from phototable, which also returns the view to the first photo.
		if ((added==1)|(removed==1)) DisplayPhotos(); //update everything if add or remove just one photo !!!
	}


}

/**
 * Loads every phototable filename for zref into PhotoArray, resets curPhoto to 0 and shows the
 * first file. An empty table shows the "(No photos)" caption with a blank image.
 */
protected void DisplayPhotos(){
    String ExtnError="";
	Cursor ph = db.rawQuery("SELECT * FROM phototable WHERE ref=? ORDER BY ref ASC" , new String[] {zref});
	if (ph.moveToNext()) {
		// The cursor is already on its first row, so the loop below reads rows from the first to
		// the last.
		NoOfPhotos = ph.getCount();
		PhotoArray=new String[NoOfPhotos];
		curPhoto=0;
		int curPhoto2=0;
		while (ph.isAfterLast()==false){
		PhotoArray[curPhoto2]=ph.getString(ph.getColumnIndex("filename")) ;//get photo filename
		curPhoto2++;
		ph.moveToNext() ;
		}
	    //display first photo
		   final String filename;
		   filename=PhotoArray[0];

			// JPG files are decoded from storage, videos show a play icon outside the demo build,
			// and anything else shows a blank with "(File not recognised)".
			String ext = filename.substring(filename.length()-3,filename.length()).toUpperCase();
			if (ext.contentEquals("JPG"))
			{DisplayPhotoCredit(filename,"Photo:",false);
				File file = new File(Environment.getExternalStorageDirectory().toString()+"/ECBirdingChecklist/photos/"+ filename);
				try {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = SampleSize;
					options.inPurgeable = true;// Tell to gc that whether it needs free memory, the Bitmap can be cleared
					options.inScaled=true;
					InputStream in = file.toURL().openStream();
					bitmap = BitmapFactory.decodeStream(in,null,options);
					in.close();
					birdphoto.setImageBitmap(bitmap);

				} catch (OutOfMemoryError ex) {
					Log.d("sd.card", "Out of memory of bitmap");
				} catch (IOException e) {
					Log.d("sd.card", "IO Exception");
				}
			}
			else  if (((ext.contentEquals("MP4")==true)|(ext.contentEquals("3GP")==true)) & (!Constants.DemoVersion))
			{	// display the video x shaped icon instead of the photo. Indicating a video to play
				DisplayPhotoCredit(filename,"Video:",false);
				bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.playvideo);
				birdphoto.setImageBitmap(bitmap);
			}
			else 
			{	ExtnError="(File not recognised)";
				DisplayPhotoCredit(filename,ExtnError, true);

				bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.blankphoto);
				birdphoto.setImageBitmap(bitmap);
			}
			}
		else 
		{ NoOfPhotos=0;
		DisplayPhotoCredit(" ","(No photos)", true);
		bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.blankphoto);
		birdphoto.setImageBitmap(bitmap);
		}
	    //if there are multiple photos add indicator
	    ph.close();
	    
	    // The "(1 of N)" counter appears only with two or more photos; switchPhotos updates it.
	    if (NoOfPhotos>1) 
	    {lblphotos.setVisibility(View.VISIBLE);
	     lblphotos.setText("(1 of "+ NoOfPhotos+")");  
	     
	    }
	    else lblphotos.setVisibility(View.INVISIBLE);
	    
}	
/**
 * Works as BuildPhotosArray does, for soundtable and the sounds folder: files whose lower-cased
 * names start with "s" followed by ref are listed in the background, then reconciled with
 * SoundArray on the UI thread. The result is dropped if the entry changed meanwhile.
 */
private class BuildSoundsArray extends AsyncTask<String, Void, String> {
	private final String ref = zref;

	@Override
	protected void onPreExecute() { 
	}

	@Override
	protected String doInBackground(String... url) {
		if (SDcard.hasStorage(false))
	    {
	        File soundfile = new File(Environment.getExternalStorageDirectory().toString()+"/ECBirdingChecklist/sounds/");
	        
	        if (soundfile.isDirectory()) {	        	
	        	final String prefix="s"+ref; //only pick up actual sounds of bird that ought to be played
	        	File[] piclist= soundfile.listFiles(new FileFilter() {
		        	    public boolean accept(File file) {
		        	        if (file.isDirectory()) {
		        	            return false;
		        	        }
		        	        if (file.getName().toLowerCase().startsWith(prefix)) {
		        	            return true;
		        	        }
		        	        return false;
		        	    }})   ;
	        	
	        	tmpSoundArray = new String[piclist.length];
	        	int curPhoto2=0;
	        	for (File child:piclist) {
	        		tmpSoundArray[curPhoto2]=child.getName();
	        		curPhoto2++;        		
	        	}
	        	tmpNoOfSounds=curPhoto2;
	        }
	        else Log.d("BuildSoundsArray","imagefile is not a directory");
	    }
				return null;
		
	}

	@Override
	protected void onPostExecute(String FUrl) {
		// Same reconciliation as the photo scan: folder files missing from the table are inserted,
		// table rows with no file are deleted, and the sounds column is set to 1 from empty or
		// cleared to 0 when no file is left.
		if (!ref.contentEquals(zref)) return;
		int added = 0;
		int removed = 0;
		ContentValues updateValues;
		//scan directory for newly added files - check if they are in SoundsTable and add if not 
		if (tmpNoOfSounds>0)
		{	for (int cf=0;cf<tmpNoOfSounds;cf++)
				{int found=0;
			    for (int i1=0;i1<NoOfSounds;i1++) 
					{if (tmpSoundArray[cf].contentEquals(SoundArray[i1])) found=1;
    				}
			    if (found==0) 
			    		{//The file was not found in previous SOund array so add it to the table
			    		ContentValues insertValues = new ContentValues();
			            insertValues.put("ref", zref);
			            insertValues.put("filename", tmpSoundArray[cf]);
			    		try{
			    			db1.insertOrThrow("soundtable", null, insertValues);} 
			    		catch (Exception e){Log.d("Soundfiles table db ins",e.toString());} 
			    		added=1;    			
			    		};
				}   //terminate 'for each sound on SDcard'
				}
			
			if (NoOfSounds>0) {
				for (int cf2=0;cf2<NoOfSounds;cf2++)
				{int found=0;
				for (int i2=0;i2<tmpNoOfSounds;i2++)
					{if (SoundArray[cf2].contentEquals(tmpSoundArray[i2])) found=1;}
			    if (found==0) 
			    		{//The file was not found in SDcard file so remove it from available list
							 db1.delete("soundtable", 
				        				"ref=? AND filename=?",				        				
				        				new String[] {zref,SoundArray[cf2]});
						removed=1;

			    		};  //terminate 'if not verified'
				 }
			}
		
		// The "sounds" column changes under the same rules as photos: set to 1 from empty, cleared
		// to 0 when no sound file is left.
		if ((NoOfSounds==0) & (added==1))
			{// update SoundAvailable field of entry to true
				updateValues = new ContentValues();
				updateValues.put("sounds",1);
				db1.update("birddata", updateValues, "ref=?" , new String[] {zref});
			}
		else if  ((tmpNoOfSounds==0) & (removed==1))
			{	// update SoundAvailable field of entry to false
				updateValues = new ContentValues();
				updateValues.put("sounds",0);
			    db1.update("birddata", updateValues, "ref=?" , new String[] {zref});
			}

		if ((added==1)|(removed==1)) {DisplaySounds();} //update everything if add or remove just one sound
	}
	}

/**
 * Loads the soundtable filenames for zref into SoundArray. When there are none, NoOfSounds becomes
 * 0 and the button is hidden, so the stale array is never offered.
 */
protected void DisplaySounds(){
	Cursor sa = db.rawQuery("SELECT * FROM soundtable WHERE ref=? ORDER BY ref ASC" , new String[] {zref});
	
	if (sa.moveToNext()) {
		NoOfSounds=sa.getCount();
		SoundArray=new String[NoOfSounds];

		int curS2=0;
		while (sa.isAfterLast()==false){
		SoundArray[curS2]=sa.getString(sa.getColumnIndex("filename")) ;//get sound filename
		curS2++;
		sa.moveToNext() ;
		}
		}
	else NoOfSounds=0;
	sa.close();

	if (NoOfSounds>0)
	{ btnSound.setVisibility(View.VISIBLE);}
	else btnSound.setVisibility(View.INVISIBLE);
	
	if (NoOfSounds>1) 
	    {lblsounds.setVisibility(View.VISIBLE);
	     // Shown only with two or more calls; for example, 3 rows give "(3 calls)".
	     lblsounds.setText("(" +NoOfSounds +" calls)");
	    }
	else lblsounds.setVisibility(View.INVISIBLE);

}
	


/**
 * Writes "Y" into the given region column of the row whose ref is speciesref. It runs only when
 * the current entry links to a parent species, since zSpeciesLink stays empty for 'S' and 'I'
 * rows, and it never writes "N".
 */
private void setSpeciesTick(String speciesref, String regionref){
	if (zSpeciesLink.contentEquals("")==false) {
	//only if has species link
	ContentValues updateValues = new ContentValues();
	updateValues.put(regionref,"Y");
	db1.update("birddata", 
	    		updateValues, "ref=?" , new String[] {speciesref});}
}

/**
 * Hides both buttons on the UI thread, checks in the background whether the range map and
 * description files exist, and shows only those found. It reads zref when it runs instead of
 * capturing it.
 */
private class CheckAndSetButtons extends AsyncTask<String, Void, String> {
	Boolean btnRangeFlag,btnMoreDescFlag;
	@Override
	protected void onPreExecute() {
		btnRange.setVisibility(View.INVISIBLE);
		btnMoreDesc.setVisibility(View.INVISIBLE);
		btnRangeFlag=false;
		btnMoreDescFlag=false;
	}

	@Override
	protected String doInBackground(String... url) {
		if (SDcard.hasStorage(false))
	    {
			   if (new File(Environment.getExternalStorageDirectory().toString()+"/ECBirdingChecklist/rangemaps/").isDirectory()) {
                   String morefilename ="m"+zref +".jpg" ;
			        // The file must be named "m" + zref + ".jpg" in the rangemaps folder; onClick
			        // builds the same name for the gallery.
			        if (new File(Environment.getExternalStorageDirectory().toString()+"/ECBirdingChecklist/rangemaps/",morefilename).exists())
			        btnRangeFlag=true;
			    }
	        if (new File(Environment.getExternalStorageDirectory().toString()+"/ECBirdingChecklist/descriptions/").isDirectory()) {
          		  String morefilename ="d"+zref +".txt" ;
                if (new File(Environment.getExternalStorageDirectory().toString()+"/ECBirdingChecklist/descriptions/",morefilename).exists())
                	btnMoreDescFlag=true;	            	
		}
	    }
		return null;
	}
	
	@Override
	protected void onPostExecute(String result) {
		//if these buttons are to be displayed
		if (btnRangeFlag) btnRange.setVisibility(View.VISIBLE);
		if (btnMoreDescFlag) btnMoreDesc.setVisibility(View.VISIBLE);
	}
	}
	
	
@Override
public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.birddetails_menu, menu);
    return true;
}

@Override
public boolean onOptionsItemSelected(MenuItem item) {
    // Handle item selection
    switch (item.getItemId()) {
    case R.id.bdmnuHelp:
		// The help dialog is filled from string resources before it is shown.
		bdHelpDialog helpd = new bdHelpDialog(BirdDetails.this);
		TextView lst1= (TextView) helpd.findViewById(R.id.htext01);
		lst1.setText(R.string.bdhtext01); 
		TextView title=(TextView) helpd.findViewById(R.id.Title01);
		title.setText(R.string.birddetailshelp);
		helpd.show();
    	return true;
    	
    case R.id.bdmnuEdit:
    	// Ref txtref for this bird: zref
    	
        if (Constants.DemoVersion)  //demo version
        	Toast.makeText(this,"Not available in demo Version!",Toast.LENGTH_SHORT).show();
        else
        {
	        // Creates an empty description file if none exists (opening a FileWriter and closing
	        // it leaves a zero-length file), then opens the editor. The editor starts blank for a
	        // new file and with FillMoreDesc's text otherwise. The demo build shows a notice
	        // instead.
	        String morefilename="d"+zref+".txt";
	        boolean filexists=false;
	        if (new File(Environment.getExternalStorageDirectory().toString()+"/ECBirdingChecklist/descriptions/").isDirectory()) {
              if (new File(Environment.getExternalStorageDirectory().toString()+"/ECBirdingChecklist/descriptions/",morefilename).exists())  
              filexists=true;
              }
	        if (filexists==false) {
		        if (SDcard.hasStorage(true))
				{
	        	    try {
	        	        File root = Environment.getExternalStorageDirectory();
	        	        if (root.canWrite()) {
	        	            File newfile = new File(root+"/ECBirdingChecklist/descriptions/",morefilename);
	        	            FileWriter newFileWriter = new FileWriter(newfile);
	        	            BufferedWriter out = new BufferedWriter(newFileWriter);         	            
	        	           
	        	            out.close();
	        	        } else Toast.makeText(this,"Unable to write to SD card!",Toast.LENGTH_SHORT).show();
	        	    } catch (IOException e) { Toast.makeText(this,"Could not create file!",Toast.LENGTH_SHORT).show(); }
	            }
		        
		        else Toast.makeText(this, "SD card not available!", Toast.LENGTH_LONG).show();}
	        
	        //either way : have just created a blank one if necessary and want to edit it		        
		        btnMoreDesc.setVisibility(View.VISIBLE);
		        final DescDialog moredesc = new DescDialog(BirdDetails.this);
	        final EditText txtmoredesc = (EditText) moredesc.findViewById(R.id.DescriptionText01);
	        TextView title2 = (TextView) moredesc.findViewById(R.id.DescTitle);
	        title2.setText("Create or edit description for:\n"+cname);
	        if (filexists==false)
	        	txtmoredesc.setText("");
	        else
	        	txtmoredesc.setText(FillMoreDesc());
	        Button btnSave = (Button) moredesc.findViewById(R.id.btnDescSave);
	        // Save writes the edited text over the whole file, replacing its old contents;
	        // failures are only logged, and the dialog closes either way.
	        btnSave.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
	        	
	        	String temp = txtmoredesc.getText().toString();
	        	if (SDcard.hasStorage(true))
		            {
		        	    try {
		        	        File root = Environment.getExternalStorageDirectory();
		        	        if (root.canWrite()){
		        	            String morefilename="d"+zref+".txt";
		        	        	File newfile = new File(root+"/ECBirdingChecklist/descriptions/",morefilename);
		        	            FileWriter newFileWriter = new FileWriter(newfile);
		        	            BufferedWriter out = new BufferedWriter(newFileWriter);
		        	            out.write(temp);
		        	            out.close();
		        	        }  else Log.d("bdmnuEdit","Cannot write to SD card!");
		        	    } catch (IOException e) { Log.d("bdmnuEdit","Problem writing file!"); }
		            }  else Log.d("bdmnuEdit","No SD card!");
	        	moredesc.dismiss();
	        } 
	        });
	        Button btnCancel = (Button) moredesc.findViewById(R.id.btnDescCancel);
	        // Cancel closes the dialog without writing, so a newly created empty file stays as it
	        // is.
	        btnCancel.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
	        moredesc.dismiss();
	        }});
	        moredesc.show();	        
	    }
        return true;
    default:			
    	return super.onOptionsItemSelected(item);
    	}
}

@Override	// Handle the return from preferences
protected void onActivityResult(int requestCode, int resultCode, Intent data){
	// Only the bird name and web link are refreshed, using cname from the last displayBird.
	if (requestCode==PREFERENCE_CLASS){
				// The language flag is read again, so the name and link columns are chosen by the
				// current setting before the row is re-read.
				altLangFlag=checkSecondLang();
				// redisplay bird name text
		
				Cursor b = db.rawQuery("SELECT * FROM birddata WHERE _id=" + birdid , null);
				if (b.moveToNext()) {
				
					if (altLangFlag==true) tString=b.getString(b.getColumnIndex("langname"));
					else tString=b. getString(b.getColumnIndex("altname"));
					if (tString.equals("No"))
						txtbirdname.setText(cname);
					else
						txtbirdname.setText(cname + " [" + tString + "]");
					
				if (altLangFlag==true)
			    { webURL=b.getString(b.getColumnIndex("langurl"));
			    	if (webURL.length()<=7) {webURL=b.getString(b.getColumnIndex("url"));}
			    }
			    else 
			    {webURL=b.getString(b.getColumnIndex("url"));
			    }
			    if (webURL.length()<=7)
			    	btnURL.setVisibility(View.INVISIBLE);
			    else btnURL.setVisibility(View.VISIBLE);
				}
				b.close();
	}
	
	}

}
