/*
 * Shows and edits the sighting log for one bird species, and keeps that species' summary columns
 * in the birddata table in step with it. onCreate reads the bird's _id from the "ChecklistPrefs"
 * preferences and loads its name, ref and species link. onResume opens the vcm cursor over that
 * ref's logdata rows and either shows the first entry or sets up a blank new entry. The buttons
 * then insert, update, delete or cycle through entries, and take or clear a GPS position. Location
 * updates and a GPS status listener decide whether a fix is current. onPause closes vcm and, if
 * any entries exist, ticks the current region's column for this bird.
 */
package com.EvtaNex;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class LogSighting extends AppCompatActivity implements View.OnClickListener, LocationListener {
    // displays GPS lat/long in decimal, decimal minutes or decimal seconds
    private Integer GPSformat;
    private LocationManager lmgr;
    /**
     * Provider name passed to requestLocationUpdates in onResume; onCreate sets it to the GPS
     * provider.
     */
    String best;
    private Location lastKnownLocation;
    /**
     * Taken from SystemClock.elapsedRealtime, so the 5000 ms age test in MyGPSListener is not
     * affected by wall-clock changes.
     */
    private long lastKnownLocationTimeMillis = 0;
    /**
     * Set by MyGPSListener and cleared in onPause; btnGPS only copies lastKnownLocation into
     * slat/slong while this is true.
     */
    private boolean isGpsFix = false;
    private MyGPSListener gpslistener;
    /**
     * Coordinates written into each saved entry; 0.0 is the value used when no position is set.
     */
    private Double slat, slong;
    private Float gpsacc;
    /**
     * Both handles come from the same checklistdb helper: db serves the SELECT queries, while db1
     * serves inserts, updates, deletes and the vcm query.
     */
    private SQLiteDatabase db;
    private SQLiteDatabase db1;
    long birdid;
    /**
     * Cursor over this species' logdata rows; it is opened in onResume and closed in onPause, so
     * the click handlers that use it assume the activity is resumed.
     */
    private Cursor vcm;
    private Button btnLog, btnLogClear, btnLogUpdate, btnLogNew;
    private Button btnGPS, btnClearGPS, btnMap;
    private EditText txtnumber, txtlocation, txtnotes, txtMale, txtFemale, txtImm, txtDead;
    private TextView txtbdname, txtdatelogged, txttimelogged, txtgpslong, txtgpslat;
    private TextView txttoday;
    private CheckBox chkHeard, chkPhoto, chkVideo, chkTaped;
    /**
     * Scratch values reused by many steps; saveLogEntry fills it for logdata, and each later
     * birddata or prefs write replaces it with a new instance first.
     */
    private ContentValues cv1;
    /**
     * logclose ends the activity after a log or update; todayflag records whether prefs.today
     * already holds a start time.
     */
    private Boolean logclose, todayflag, altLangFlag, locationChangedFlag;
    private String altName, dispFlag;
    private char ch;
    private Boolean mapsClass;
    private Button btnCycle, btnBirdDetails;
    /**
     * _id of the logdata row on screen, or -1 while a new, unsaved entry is being edited.
     */
    private Integer curLogID;
    /**
     * zref is this bird's ref in birddata and logdata; zSpeciesLink, when not empty, is the ref of
     * a second birddata row that also gets the region tick in onPause.
     */
    private String zref, zSpeciesLink;
    private String querySQL;
    /**
     * Taken from the launching intent and only forwarded to BirdDetails, so that activity can be
     * reopened with the same query.
     */
    private String[] passParams;
    private TextView lblgpsformat;

    public LifeDatabase checklistdb;
    private MyApplication appdb;


    /**
     * Minimum time between location updates, in milliseconds.
     */
    final int updateTime = 2000;

    /**
     * A distance of 0 means updates are not filtered by how far the device has moved.
     */
    final int updateDistance = 0;//metres

    /**
     * Wires up the views, registers the GPS status listener and loads the bird's name, ref,
     * species link and the session start time. Log entries themselves are loaded later, in
     * onResume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loggingview);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.steelblue)));
        getSupportActionBar().show();

        btnLog = findViewById(R.id.btnLog);
        btnLog.setOnClickListener(this);
        btnLogClear = findViewById(R.id.btnLogClear);
        btnLogClear.setOnClickListener(this);
        btnLogUpdate = findViewById(R.id.btnLogUpdate);
        btnLogUpdate.setOnClickListener(this);
        btnLogNew = findViewById(R.id.btnLogNew);
        btnLogNew.setOnClickListener(this);

        btnGPS = findViewById(R.id.btnGPS);
        btnGPS.setOnClickListener(this);
        btnClearGPS = findViewById(R.id.btnClearGPS);
        btnClearGPS.setOnClickListener(this);
        btnMap = findViewById(R.id.btnMap);
        btnMap.setOnClickListener(this);
        btnCycle = findViewById(R.id.btnCycle);
        btnCycle.setOnClickListener(this);
        btnBirdDetails = findViewById(R.id.btnBirdDetails);
        btnBirdDetails.setOnClickListener(this);

        txtbdname = findViewById(R.id.bdname);
        txttoday = findViewById(R.id.txttoday);
        txtdatelogged = findViewById(R.id.txtdatelogged);
        txttimelogged = findViewById(R.id.txttimelogged);
        txtgpslong = findViewById(R.id.gpslong);
        txtgpslat = findViewById(R.id.gpslat);
        txtnumber = findViewById(R.id.number);
        txtlocation = findViewById(R.id.location);
        txtnotes = findViewById(R.id.notes);
        txtMale= findViewById(R.id.txtlogmale);
        txtFemale = findViewById(R.id.txtlogfemale);
        txtImm = findViewById(R.id.txtlogimm);
        txtDead = findViewById(R.id.txtlogdead);
        lblgpsformat= findViewById(R.id.lblgpsformat);

        chkHeard = findViewById(R.id.heardtick);
        chkPhoto = findViewById(R.id.phototick);
        chkVideo = findViewById(R.id.videotick);
        chkTaped = findViewById(R.id.tapedtick);

        appdb = (MyApplication) this.getApplication();
        checklistdb = appdb.getChecklistdb();

        locationChangedFlag = false;

        // Init Location Manager, provider
        lmgr = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        best = LocationManager.GPS_PROVIDER;
        isGpsFix = false;

        gpslistener = new MyGPSListener();
        // Registered once here and removed in onDestroy, so fix tracking survives pause and resume
        // while location updates are stopped and restarted.
        lmgr.addGpsStatusListener(gpslistener);

        slat = slong = 0.00;
        gpsacc = 0.00f;

        // Get the identifier of the bird to display from the shared preferences
        SharedPreferences prefs;
        prefs = getSharedPreferences("ChecklistPrefs", 0);
        // get the bird id
        birdid = prefs.getLong("bid",0);
        querySQL = getIntent().getStringExtra("querySQL");
        passParams = getIntent().getStringArrayExtra("passParams");

        db1 = checklistdb.getWritableDatabase();
        // db must be set before checkSecondLang runs below, because that method queries it.
        db = checklistdb.getReadableDatabase();
        // Load the species data for the selected bird
        Cursor c = db.rawQuery("SELECT * FROM birddata WHERE _id=" + birdid, null);
        altLangFlag = checkSecondLang();

        prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        mapsClass = prefs.getBoolean("mapsClass",true);
        dispFlag = prefs.getString("display_name", "0");
        // The "display_name" preference must hold an integer string, or Integer.valueOf throws
        // NumberFormatException.
        int ds = Integer.valueOf(dispFlag);

        if (c.moveToNext()) {
            // set to close after logging
            prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            logclose = prefs.getBoolean("logclose",true);
            GPSformat = Integer.valueOf(prefs.getString("GPSformat","3"));

            zref = c.getString(c.getColumnIndex("ref"));
            // Value 1 shows the lname column, otherwise langname is shown when the second language
            // is active. For example cname "Robin" with lname "Erithacus rubecula" displays "Robin
            // [Erithacus rubecula]". The "No" placeholder means only cname is shown.
            if(ds == 1) altName = c.getString(c.getColumnIndex("lname"));
            else if (altLangFlag) altName = c.getString(c.getColumnIndex("langname"));
            else altName = "No";
            if(altName.equals("No")) {
                txtbdname.setText(c.getString(c.getColumnIndex("cname")));
            }
            else {
                txtbdname.setText(c.getString(c.getColumnIndex("cname")) + " [" + altName + "]");
            }
            // The species column must be non-empty for charAt(0). A value starting with 'S' or 'I'
            // gives no link; any other value is used as a birddata ref in onPause.
            ch = c.getString(c.getColumnIndex("species")).charAt(0);
            if(ch == 'S' || ch == 'I') zSpeciesLink = "";
            else zSpeciesLink = c.getString(c.getColumnIndex("species"));

            // An empty prefs.today means no session has started, and the first log will set it
            // through checkTodaySet.
            Cursor dc = db.rawQuery("SELECT today FROM prefs", null);
            if (dc.moveToNext()) {
                String today = dc.getString(dc.getColumnIndex("today"));
                if (today.contentEquals("")) {
                    txttoday.setText("(not started!)");
                    todayflag = false;
                } else {
                    txttoday.setText(today);
                    todayflag = true;
                }
            } else Log.d("BirdDetails ", " problem getting save_today from prefs");
            dc.close();

        } else Log.d("BirdDetails ", " major error did not match bid");

        c.close();
    }

    /**
     * Returns true only when prefs.language is non-empty and the "alt_lang_enable" preference is
     * on; if prefs has no row it returns false.
     */
    private Boolean checkSecondLang() {
        Boolean flag = false;
        // the alternative language is used only if one is set and it is enabled in the preferences
        SharedPreferences sharedPreferences;
        Cursor c = db.rawQuery("SELECT * FROM prefs",null);
        if(c.moveToNext()) {
            String language = c.getString(c.getColumnIndex("language"));
            if(!(language.contentEquals(""))) {
                sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                flag = sharedPreferences.getBoolean("alt_lang_enable",false);
            } else flag = false;
        }c.close();
        return flag;
    }


    /**
     * On the first log while no session has started, stamps the current date and time into the
     * label and into prefs.today, and sets todayflag so later logs leave it unchanged.
     */
    private void checkTodaySet() {
        if (!todayflag) {
            String today = SDcard.getTodaysDate() + " " + SDcard.getTodaysTime(true);
            todayflag = true;
            ContentValues cv = new ContentValues();
            // first time today has been set
            txttoday.setText(today);
            cv.put("today",today);
            // With a null where clause the update applies to every prefs row.
            db1.update("prefs",cv,null,null);
        }
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        Cursor c;
        switch(id) {

            case R.id.btnBirdDetails:

                Intent Bintent = new Intent(this, BirdDetails.class);
                Bintent.putExtra("region", getIntent().getStringExtra("region"));
                Bintent.putExtra("querySQL", querySQL);
                Bintent.putExtra("passParams", passParams);
                startActivity(Bintent);
                // This activity finishes after starting BirdDetails, so BirdDetails replaces it on
                // the back stack.
                finish();
                break;

            case R.id.btnLogClear:

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Do you want to remove this log entry?")
                        .setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Deletion happens only after the user confirms with "Yes".
                                ClearLogEntry();
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog logclearalert = builder.create();
                logclearalert.show();

                break;

            case R.id.btnLogNew:

                clearFields();
                // -1 marks the entry as new; the location is prefilled from prefs.loc, which
                // btnLog updates each time.
                curLogID = -1;
                c = db.rawQuery("SELECT * FROM prefs",null);
                if(c.moveToNext()) {
                    txtlocation.setText(c.getString(c.getColumnIndex("loc")));
                }
                c.close();
                break;

            case R.id.btnLogUpdate:
                saveLogEntry();
                // Rewrites the row shown on screen by curLogID with the form values, then
                // requeries vcm so the cursor reflects the change.
                db1.update("logdata",cv1,"_id=?", new String[]{Integer.toString(curLogID)});
                vcm.requery();

                c = db.rawQuery("SELECT * FROM birddata WHERE _id=" + birdid, null);

                String savelogseen = "-";
                String savelogplace = "-";

                if(c.moveToNext()) {
                    savelogseen = c.getString(c.getColumnIndex("lastseen"));
                    if(savelogseen.contentEquals("")) savelogseen = "-";
                    savelogplace = c.getString(c.getColumnIndex("lastplace"));
                    if(savelogplace.contentEquals("")) savelogplace = "-";

                }

                c.close();

                cv1 = new ContentValues();

                // Only lastseen and lastplace are written here; the earlier sighting held in
                // lastseen1 and lastplace1 is left as it was.
                cv1.put("lastseen",txtdatelogged.getText().toString());
                cv1.put("lastplace",txtlocation.getText().toString());

                // lastseen1 and lastplace1 still hold the sighting before this entry, so deleting
                // the entry restores them rather than the entry's own values.

                db1.update("birddata",cv1,"ref=?", new String[] {zref});
                if(logclose) finish();

                break;

            case R.id.btnLog:
                checkTodaySet();
                // checkTodaySet runs first so a session start is recorded, and saveLogEntry then
                // builds cv1, which the insert needs.
                saveLogEntry();

                try {
                    db1.insertOrThrow("logdata",null, cv1);
                }catch (Exception e) {
                    // A failed insert is only logged; the birddata and prefs updates below still
                    // run.
                    Log.d("Log table insert ", e.toString());
                }

                vcm.requery();
                // The last row of the requeried cursor is taken as the entry just inserted, and
                // its _id becomes curLogID for later update or delete.
                vcm.moveToLast();
                curLogID = vcm.getInt(vcm.getColumnIndex("_id"));
                // now update the birddata table

                c = db.rawQuery("SELECT * FROM birddata WHERE _id=" + birdid, null);

                String logseen = "-";
                String logplace = "-";

                if(c.moveToNext()) {
                    logseen = c.getString(c.getColumnIndex("lastseen"));
                    if(logseen.contentEquals("")) logseen = "-";
                    logplace = c.getString(c.getColumnIndex("lastplace"));
                    if(logplace.contentEquals("")) logplace = "-";

                }

                c.close();

                cv1= new ContentValues();

                cv1.put("todaytick","Y");
                cv1.put("lastseen",txtdatelogged.getText().toString());
                cv1.put("lastplace",txtlocation.getText().toString());

                // The previous lastseen and lastplace move to lastseen1 and lastplace1, and empty
                // values are stored as "-". For example, a first sighting with lastseen "" stores
                // lastseen1 "-", which ClearLogEntry later puts back.
                cv1.put("lastseen1",logseen);
                cv1.put("lastplace1",logplace);

                db1.update("birddata",cv1,"ref=?", new String[] {zref});

                db1 = checklistdb.getWritableDatabase();
                cv1= new ContentValues();
                cv1.put("loc",txtlocation.getText().toString());
                // Storing the location in prefs.loc makes it the default site for the next new
                // entry.
                db1.update("prefs",cv1,null, null);

                if(logclose) finish();
                else {
                    btnLog.setVisibility(View.INVISIBLE);
                    btnLogClear.setVisibility(View.VISIBLE);
                    btnLogUpdate.setVisibility(View.VISIBLE);
                    btnLogNew.setVisibility(View.VISIBLE);

                    // Cycling is offered only when there is more than one entry for this species.
                    if(vcm.getCount() > 1) btnCycle.setVisibility(View.VISIBLE);
                    else btnCycle.setVisibility(View.INVISIBLE);
                }

                break;


            case R.id.btnCycle:
                // Advances to the next entry and wraps to the first after the last.
                if(!vcm.moveToNext()) vcm.moveToFirst();;
                displayLogEntry();
                break;

            case R.id.btnMap:
                // The map opens only when Constants.DemoVersion is false, and it receives the
                // coordinates currently held in slat and slong.
                if(!Constants.DemoVersion) {
                    Intent MapIntent = new Intent(this, myMapsActivity.class);
                    MapIntent.putExtra("gpslong",slong);
                    MapIntent.putExtra("gpslat",slat);
                    startActivity(MapIntent);
                }
                break;

            case R.id.btnGPS:

                if(!lmgr.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    Toast.makeText(this,"GPS has not been enabled!",Toast.LENGTH_SHORT).show();

                }else if (isGpsFix) { // A fix has been acquired.

                    // Copies the most recent fix into the fields that saveLogEntry writes, and
                    // into prefs so onResume can show it for a new entry.
                    slong = lastKnownLocation.getLongitude();
                    slat = lastKnownLocation.getLatitude();
                    gpsacc = lastKnownLocation.getAccuracy();

                    db1 = checklistdb.getWritableDatabase();
                    cv1 = new ContentValues();

                    cv1.put("long",slong);
                    cv1.put("lat",slat);
                    cv1.put("accuracy",gpsacc);

                    db1.update("prefs",cv1,null,null);

                    // The latitude and longitude are each formatted by SDcard.convertGPS in the
                    // chosen GPSformat; the last argument is true for latitude and false for
                    // longitude.
                    String formattedlat = SDcard.convertGPS(slat,GPSformat,true);
                    String formattedlong = SDcard.convertGPS(slong,GPSformat,false);

                    Toast.makeText(this,"GPS accuracy " + gpsacc + "m",Toast.LENGTH_SHORT).show();
                    txtgpslong.setText(formattedlong);
                    txtgpslat.setText(formattedlat);

                    // The non-short-circuit & gives the same result as && here because both
                    // operands are plain booleans.
                    if(!Constants.DemoVersion & mapsClass) btnMap.setEnabled(true);

                } else { // The fix has not been acquired

                    Toast.makeText(this,"Still acquiring GPS fix - please try again!",Toast.LENGTH_SHORT).show();

                    // With no fix yet, the coordinates are reset so a following log saves 0.0
                    // rather than an older position.
                    slat = slong = 0.00;
                    gpsacc = 0.00f;

                }
                break;

            case R.id.btnClearGPS:

                // Clears the position on screen, in the fields and in prefs; the 0.0 longitude
                // makes later displays show "not set".
                txtgpslong.setText(R.string.gpsnotset);
                btnMap.setEnabled(false);
                slat = slong = 0.00;
                gpsacc = 0.00f;
                txtgpslat.setText("");
                cv1 = new ContentValues();

                cv1.put("long",0.00);
                cv1.put("lat",0.00);
                cv1.put("accuracy",0.00);

                db1.update("prefs",cv1,null,null);

                break;
        }
    }

    /**
     * Deletes the entry shown, then shows the first remaining entry or, when none remain, resets
     * the form and sets todaytick to "N". lastseen and lastplace are then taken back from
     * lastseen1 and lastplace1, which are reset to "-", so a second delete in a row restores "-".
     */
    private void ClearLogEntry() {
        String prevlogplace = "-", prevlogseen = "-";

        // btnLogClear is visible only while a stored entry is displayed, so curLogID holds that
        // entry's _id here.
        db1.delete("logdata", "_id=?", new String[]{Integer.toString(curLogID)});
        vcm.requery();
        if(vcm.moveToFirst()) {
            displayLogEntry();

        } else {
            // no more logs
            clearFields();
            db1 = checklistdb.getWritableDatabase();
            cv1= new ContentValues();
            cv1.put("todaytick","N");
            db1.update("birddata",cv1,"ref=?", new String[] {zref});
        }

        // now restore lastseen and lastplace from the previous sighting

        Cursor c= db.rawQuery("SELECT * FROM birddata WHERE _id=" + birdid, null);


        if(c.moveToNext()) {

            // Empty saved values are turned into "-"; if the bird row is missing, "-" is used for
            // both.
            prevlogseen = c.getString(c.getColumnIndex("lastseen1"));
            if(prevlogseen.contentEquals("")) prevlogseen = "-";
            prevlogplace = c.getString(c.getColumnIndex("lastplace1"));
            if(prevlogplace.contentEquals("")) prevlogplace = "-";
    } else {
            prevlogseen = "-";
            prevlogplace = "-";
        }

        c.close();

        cv1 = new ContentValues();

        cv1.put("lastseen",prevlogseen);
        cv1.put("lastplace",prevlogplace);
        cv1.put("lastseen1","-");
        cv1.put("lastplace1","-");


        db1.update("birddata",cv1,"ref=?", new String[] {zref});

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater mnuInflater = getMenuInflater();
        mnuInflater.inflate(R.menu.logsightings_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.logmnuHelp:

                // Fills the help dialog's title and body from string resources before showing it.
                bdHelpDialog hdlg = new bdHelpDialog(this);

                TextView htext01 = (TextView)hdlg.findViewById(R.id.htext01);
                htext01.setText(R.string.loghtext01);
                TextView title01 = (TextView)hdlg.findViewById(R.id.Title01);
                title01.setText(R.string.logsightingshelp);

                hdlg.show();
                return true;


            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public void onPause(){
        super.onPause();
        // Stops location updates so GPS is not used while the activity is in the background;
        // onResume requests them again.
        lmgr.removeUpdates(this);
        // Without updates the fix is lost; the listener reports the next one after onResume.
        isGpsFix = false;

        String nregion = "";

        // Runs only when at least one entry exists for this species.
        if(vcm.getCount()> 0) {
            Cursor c= db.rawQuery("SELECT * FROM prefs", null);
            if(c.moveToNext()) {
                nregion = c.getString(c.getColumnIndex("region"));
                // The stored region is passed through SDcard.decodeRegionTick, and the result is
                // used as the birddata column that is set to "Y".
                nregion = SDcard.decodeRegionTick(nregion);
                cv1= new ContentValues();
                cv1.put(nregion,"Y");
                db1.update("birddata",cv1,"ref=?", new String[] {zref});
                // The linked species row, when there is one, gets the same region tick.
                if(!zSpeciesLink.contentEquals("")) {
                    cv1 = new ContentValues();
                    cv1.put(nregion,"Y");
                    db1.update("birddata",cv1,"ref=?",new String[] {zSpeciesLink});
                }
            }
            c.close();
        }
        // vcm is closed here and reopened in onResume, matching its lifetime to the activity being
        // resumed.
        vcm.close();
    }

    // end of onPause

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the status listener added in onCreate.
        lmgr.removeGpsStatusListener(gpslistener);
    }


    @Override
    protected void onResume()
    {
        super.onResume();
        // Updates are requested only if GPS is on at resume time; enabling it later has no effect
        // until the next resume.
        if(lmgr.isProviderEnabled(LocationManager.GPS_PROVIDER))
            lmgr.requestLocationUpdates( best, updateTime, updateDistance, this);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // Read again on each resume so a format change made in settings takes effect; values other
        // than 1, 2 and 3 leave the label unchanged.
        GPSformat = Integer.valueOf(sp.getString("GPSformat","3"));

        if(GPSformat == 1) lblgpsformat.setText("GPS format DDD.DDD°");
        else if (GPSformat == 2) lblgpsformat.setText("GPS format DDD° MM.MMMM'");
        else if (GPSformat == 3) lblgpsformat.setText("GPS format DDD° MM' SS.SSSS\"");

        // get the log entries for this species from the database
        vcm = db1.rawQuery("SELECT * FROM logdata WHERE ref=?",new String[] {zref});

        // If entries exist, the first one is shown in edit mode; otherwise the form is set up for
        // a first entry using prefs.loc and the position saved in prefs.
        if(vcm.moveToNext()) {
            displayLogEntry();

        } else {
            // first log for this species;
            btnLog.setVisibility(View.VISIBLE);
            btnLogClear.setVisibility(View.INVISIBLE);
            btnLogUpdate.setVisibility(View.INVISIBLE);
            btnLogNew.setVisibility(View.INVISIBLE);

            txtdatelogged.setText(SDcard.getTodaysDate());
            txttimelogged.setText(SDcard.getTodaysTime(true));
            curLogID = -1;
            Cursor c= db.rawQuery("SELECT * FROM prefs",null);
            if(c.moveToNext()) {
                txtlocation.setText(c.getString(c.getColumnIndex("loc")));
                double dlong = c.getDouble(c.getColumnIndex("long"));
                // A longitude of exactly 0.0 is read as "not set", so the position fields keep
                // their current values.
                if (dlong == 0.00) {
                    txtgpslong.setText(R.string.gpsnotset);
                    txtgpslat.setText("");

                    btnMap.setEnabled(false);
                } else {
                    txtgpslong.setText(SDcard.convertGPS(c.getDouble(c.getColumnIndex("long")),GPSformat,false));
                    txtgpslat.setText(SDcard.convertGPS(c.getDouble(c.getColumnIndex("lat")),GPSformat,true));
                    slong = c.getDouble(c.getColumnIndex("long"));
                    slat = c.getDouble(c.getColumnIndex("lat"));
                    gpsacc = c.getFloat(c.getColumnIndex("accuracy"));
                    if(!Constants.DemoVersion & mapsClass) btnMap.setEnabled(true);
                }
            } else {
                txtgpslong.setText(R.string.gpsnotset);
                txtgpslat.setText("");
                btnMap.setEnabled(false);
            }
            c.close();

        }
    }

    // end of onResume


    private void saveLogEntry() {

        // Builds cv1 from the form without writing it, and the caller inserts or updates it. Side
        // effect: the location and notes fields are rewritten with commas replaced by semicolons,
        // and an empty location becomes "Location 1".
        cv1= new ContentValues();

        cv1.put("ref",zref);
        cv1.put("no",txtnumber.getText().toString());
        cv1.put("cname",txtbdname.getText().toString());
        cv1.put("date",txtdatelogged.getText().toString());
        String temp = txttimelogged.getText().toString();
        // Colons are removed before storing, so "14:05" is saved as "1405"; displayLogEntry adds
        // the colon back through SDcard.insertColon.
        temp = temp.replace(":", "");
        cv1.put("time",temp);
        if(txtlocation.getText().toString().contentEquals("")) txtlocation.setText("Location 1");
        else txtlocation.setText(txtlocation.getText().toString().replace(",",";"));
        cv1.put("site",txtlocation.getText().toString());
        cv1.put("longitude",slong);
        cv1.put("latitude",slat);
        cv1.put("accuracy",gpsacc);
        String formattedlong = txtnotes.getText().toString();
        txtnotes.setText(formattedlong.replace(",",";"));
        cv1.put("male",txtMale.getText().toString());
        cv1.put("female",txtFemale.getText().toString());
        cv1.put("imm",txtImm.getText().toString());
        cv1.put("dead",txtDead.getText().toString());
        if(chkHeard.isChecked())  cv1.put("heard","Y");
        else cv1.put("heard","N");
        if(chkPhoto.isChecked())  cv1.put("photo","Y");
        else cv1.put("photo","N");
        if(chkVideo.isChecked())  cv1.put("video","Y");
        else cv1.put("video","N");
        if(chkTaped.isChecked())  cv1.put("taped","Y");
        else cv1.put("taped","N");
        cv1.put("notes",txtnotes.getText().toString());
    }


    /**
     * Fills the form from vcm's current row, takes its position when the longitude is not 0.0,
     * sets curLogID to its _id and switches the buttons to edit mode.
     */
    private void displayLogEntry () {
        txtnumber.setText(vcm.getString(vcm.getColumnIndex("no")));
        txtlocation.setText(vcm.getString(vcm.getColumnIndex("site")));
        txtnotes.setText(vcm.getString(vcm.getColumnIndex("notes")));
        double dlong = vcm.getDouble(vcm.getColumnIndex("longitude"));
        if(dlong  == 0.00) {
            txtgpslong.setText(R.string.gpsnotset);
            txtgpslat.setText("");
            btnMap.setEnabled(false);
        } else {
            txtgpslong.setText(SDcard.convertGPS(vcm.getDouble(vcm.getColumnIndex("longitude")),GPSformat,false));
            txtgpslat.setText(SDcard.convertGPS(vcm.getDouble(vcm.getColumnIndex("latitude")),GPSformat,true));
            slong = vcm.getDouble(vcm.getColumnIndex("longitude"));
            slat = vcm.getDouble(vcm.getColumnIndex("latitude"));
            gpsacc = vcm.getFloat(vcm.getColumnIndex("accuracy"));
            if(!Constants.DemoVersion & mapsClass) btnMap.setEnabled(true);
        }
        txtdatelogged.setText(vcm.getString(vcm.getColumnIndex("date")));
        String temp = vcm.getString(vcm.getColumnIndex("time"));
        temp = SDcard.insertColon(temp).toString();
        txttimelogged.setText(temp);

        txtMale.setText(vcm.getString(vcm.getColumnIndex("male")));
        txtFemale.setText(vcm.getString(vcm.getColumnIndex("female")));
        txtImm.setText(vcm.getString(vcm.getColumnIndex("imm")));
        txtDead.setText(vcm.getString(vcm.getColumnIndex("dead")));

        // Each flag column must hold at least one character; 'Y' ticks the box and anything else
        // clears it.
        ch = vcm.getString(vcm.getColumnIndex("heard")).charAt(0);
        if(ch == 'Y') chkHeard.setChecked(true);
        else chkHeard.setChecked(false);
        ch = vcm.getString(vcm.getColumnIndex("photo")).charAt(0);
        if(ch == 'Y') chkPhoto.setChecked(true);
        else chkPhoto.setChecked(false);
        ch = vcm.getString(vcm.getColumnIndex("video")).charAt(0);
        if(ch == 'Y') chkVideo.setChecked(true);
        else chkVideo.setChecked(false);
        ch = vcm.getString(vcm.getColumnIndex("taped")).charAt(0);
        if(ch == 'Y') chkTaped.setChecked(true);
        else chkTaped.setChecked(false);
        curLogID = vcm.getInt(vcm.getColumnIndex("_id"));

        btnLog.setVisibility(View.INVISIBLE);
        btnLogClear.setVisibility(View.VISIBLE);
        btnLogUpdate.setVisibility(View.VISIBLE);
        btnLogNew.setVisibility(View.VISIBLE);
        if(vcm.getCount() > 1) btnCycle.setVisibility(View.VISIBLE);
        else btnCycle.setVisibility(View.INVISIBLE);

    }
    // end of display log entry

    private void clearFields() {
        // Resets the form to a new entry dated now, with counts "0"; the location text and slat,
        // slong and gpsacc are left unchanged.
        btnLog.setVisibility(View.VISIBLE);
        btnLogClear.setVisibility(View.INVISIBLE);
        btnLogUpdate.setVisibility(View.INVISIBLE);
        btnLogNew.setVisibility(View.INVISIBLE);
        btnMap.setEnabled(false);
        txtdatelogged.setText(SDcard.getTodaysDate());
        txttimelogged.setText(SDcard.getTodaysTime(true));
        txtnumber.setText("");
        txtnotes.setText("");
        txtgpslong.setText(R.string.gpsnotset);
        txtgpslat.setText("");
        txtMale.setText("0");
        txtFemale.setText("0");
        txtImm.setText("0");
        txtDead.setText("0");
        chkHeard.setChecked(false);
        chkPhoto.setChecked(false);
        chkVideo.setChecked(false);
        chkTaped.setChecked(false);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Store the latest location and the time it was received.
        if(location == null) return;
        // The timestamp is checked by MyGPSListener to decide whether the fix is still current.
        lastKnownLocationTimeMillis = SystemClock.elapsedRealtime();
        lastKnownLocation = location;
        locationChangedFlag = true;
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * Tracks whether the GPS fix is current: the first-fix event sets it, and later
     * satellite-status events keep it only while locations keep arriving.
     */
    private class MyGPSListener implements GpsStatus.Listener {
        public void onGpsStatusChanged(int event) {
            switch (event) {
                case GpsStatus.GPS_EVENT_STARTED:
                    break;
                case GpsStatus.GPS_EVENT_STOPPED:
                    break;
                case GpsStatus.GPS_EVENT_FIRST_FIX:
                    isGpsFix = true;
                    // Clearing the flag makes satellite-status events leave isGpsFix true until
                    // onLocationChanged delivers a location after this first fix.
                    locationChangedFlag = false;
                    break;

                case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                    // the fix counts as held while the last location is under 5 seconds old
                    if (lastKnownLocation != null && locationChangedFlag == true) {
                        // For example, a location received 3200 ms ago keeps the fix, while one
                        // received 6000 ms ago clears it.
                        isGpsFix = (SystemClock.elapsedRealtime() - lastKnownLocationTimeMillis) < 5000;
                    }
                if (isGpsFix) { // A fix has been acquired.
                    } else { // The fix has been lost.
                    }
                    break;
            }
        }
    }

}
