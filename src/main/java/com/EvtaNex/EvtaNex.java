package com.EvtaNex;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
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
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Implements DialogInterface.OnClickListener only through the empty onClick at the end; no dialog
 * in this class passes the activity itself as a listener, each one supplies its own anonymous
 * listener or null.
 */
public class EvtaNex extends AppCompatActivity implements DialogInterface.OnClickListener {
	private ListView lstMain;
	/**
	 * checklistdb comes from MyApplication; db (readable) and db1 (writable) are both opened from
	 * it in onCreate, and db serves the queries while db1 takes every insert, update, delete and
	 * transaction.
	 */
	public  LifeDatabase checklistdb;
	/**
	 * reloadDBflag and restoreSightingLog are set in onActivityResult from SetPreference result
	 * codes and consumed in onResume; requeryFlag forces BirdListQuery on the next resume;
	 * fullLifelistFlag decides whether savingTickList writes every bird or only ticked ones;
	 * altLangFlag records the last checkSecondLang result.
	 */
	private boolean alphafilterflag,autosaveflag,reloadDBflag,requeryFlag,
					fullLifelistFlag,altLangFlag,restoreSightingLog;
	private ListView mListView;
	private MyApplication appdb;
	public  SQLiteDatabase db,db1;
	/**
	 * Capacity of filterList while the CSV loads; addToFilter drops any new family name once 50
	 * distinct names are held.
	 */
	private static int maxf=50;
	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them to decide how to
	 * refresh after the child screen returns.
	 */
	public   static final int SAVE_TODAY_LOGS = 20;
	public   static final int ADVANCED_FILTER = 30;
	public   static final int BIRD_DETAILS	  = 40;
	public   static final int PREFERENCE_CLASS= 50;
	public   static final int QUICK_LISTS	  = 60;
	private Button 			btnAll;
	private TextView 		txtQuickList,txtSearch,txtStatus;
	private ImageButton 	btnSearch;
	/**
	 * filterList holds the family names offered by birdFamilyMenu (built during the CSV load, then
	 * rebuilt from ftable by BuildFilterList); altLangArray holds sorted language file names
	 * without their extension.
	 */
	private String[] 		filterList,altLangArray;
	private BirdCursorAdapter bca;
	/**
	 * c is the list's current cursor; BirdListQuery and SearchFind replace it with a new query,
	 * and other code calls requery on it after changing birddata.
	 */
	private Cursor 			c;
	/**
	 * nfilter counts entries in filterList; chkver is the version read from the raw CSV, dbver the
	 * version stored in the prefs table.
	 */
	private int 		nfilter,chkver,dbver;
	/**
	 * filterCriteria is "", a family name, or one of "Today", "Lifelist" and "Quicklist";
	 * statusCriteria is empty for all statuses or a code from SDcard.encodeStatus; quickListName
	 * is empty when no quicklist is loaded; querySQL holds the last list query.
	 */
	private String 		filterCriteria,regionCriteria,statusCriteria,
						quickListName,querySQL;

	/**
	 * Read from the long and lat columns of the prefs row by GetThePrefs and written back
	 * unchanged by SaveThePrefs.
	 */
	private Double 		GPSLat,GPSLong;
	/**
	 * Values bound to the ? placeholders of querySQL, in placeholder order; both travel as extras
	 * to BirdDetails and LogSighting together with the region.
	 */
	private String[] passParams;

	/**
	 * Sets up views and listeners first, then opens the database, creates the storage folders,
	 * records map support and picks a load path from the CSV and database versions.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
						 
	    setContentView(R.layout.main);
	    
	    lstMain = findViewById(R.id.lstMain);
		lstMain.setEmptyView(findViewById(R.id.txtEmpty));
		// A tap on a row goes straight to LogSighting when the default preference "openlogging" is
		// true, otherwise to BirdDetails; either way the row id is committed under "bid" in
		// ChecklistPrefs before the activity starts.
		lstMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    public void onItemClick(AdapterView<?> a, View v, int position, long id) {
				SharedPreferences defaultprefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
				boolean flag = defaultprefs.getBoolean("openlogging", false);
				if(flag){
					SharedPreferences.Editor editor = getSharedPreferences("ChecklistPrefs", MODE_PRIVATE).edit();
					editor.putLong("bid",id);
		  			editor.commit();
		  			Intent i = new Intent(EvtaNex.this, LogSighting.class);
		  			i.putExtra("region",regionCriteria);
		  			i.putExtra("querySQL",querySQL);
		  			i.putExtra("passParams",passParams);
		  			startActivity(i);
				} else {
			  		SharedPreferences.Editor editor = getSharedPreferences("ChecklistPrefs", MODE_PRIVATE).edit();
			  		// Only the details path stores the tapped list position, and only it uses
			  		// startActivityForResult, so returning from details triggers the background
			  		// lifelist save in onActivityResult.
			  		editor.putInt("saveposition",position);
					editor.putLong("bid",id);
			  		editor.commit();
			
			  		Intent i = new Intent(EvtaNex.this, BirdDetails.class);
			  		i.putExtra("region",regionCriteria);
			  		i.putExtra("querySQL",querySQL);
			  		i.putExtra("passParams",passParams);
			  		startActivityForResult(i,BIRD_DETAILS);
				}
		    }
		});
	
		// c is still null here, so the list starts empty until BirdListQuery installs a new
		// adapter built on a real cursor.
		bca = new BirdCursorAdapter(this,c);
		lstMain.setAdapter(bca);
		
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.steelblue)));
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setIcon(R.drawable.ecicon);
		getSupportActionBar().show();
		
		txtQuickList = findViewById(R.id.txtQuicklist);
		txtSearch = findViewById(R.id.txtSearch);
		txtStatus = findViewById(R.id.txtStatus);
		
		btnAll = findViewById(R.id.btnAll);
		// The button label doubles as memory of the list filter that was active before a search:
		// SearchFind sets it to "Life", "Today" or "Quick", and pressing it restores that filter
		// and shows " All " again; with any other label the family and status filters are cleared.
		// Example: search while the lifelist is shown, label becomes "Life", press gives
		// filterCriteria "Lifelist".
		btnAll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				if(btnAll.getText().toString().contentEquals("Life")){
					btnAll.setText(" All ");
					filterCriteria = "Lifelist";
				} else if(btnAll.getText().toString().contentEquals("Today")){
					btnAll.setText(" All ");
					filterCriteria = "Today";
				} else if(btnAll.getText().toString().contentEquals("Quick")){
					btnAll.setText(" All ");
					filterCriteria = "Quicklist";
				} else {
					filterCriteria="";
					statusCriteria="";
				}
				BirdListQuery(filterCriteria);
				c.requery();	
		    }
	  	});

		btnSearch = findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				SearchFind(txtSearch.getText().toString());
		    }
	  	});

		// Only the key-down event of Enter runs the search and is consumed; every other key event
		// returns false so the text field handles it normally.
		txtSearch.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
					SearchFind(txtSearch.getText().toString());
					return true;
				}
				return false;
			}
		});

		// Long-pressing a row opens list_context_menu, handled in onContextItemSelected with the
		// row's position and id.
		registerForContextMenu(lstMain);
		
		//access database
		appdb = ((MyApplication)getApplication());
		checklistdb = appdb.getChecklistdb();
		db = checklistdb.getReadableDatabase();
		db1 = checklistdb.getWritableDatabase();
		requeryFlag=false;
		fullLifelistFlag=false;

		// Passing true makes CheckFolders show a toast when no storage is available; onResume
		// passes false to stay quiet.
		CheckFolders(true);

		SharedPreferences defaultprefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		  	 	
		alphafilterflag= defaultprefs.getBoolean("alphafilterflag",false);

		//autosave flag for saving data when app closed
		autosaveflag=defaultprefs.getBoolean("autosave",true);

		// An empty quickListName in the default preferences means no quicklist has been loaded or
		// saved.
		quickListName = defaultprefs.getString("quickListName", "");
		if(!quickListName.contentEquals("")){
	  		txtQuickList.setText("Loaded Quicklist: "+quickListName);
		} else {
	  		txtQuickList.setText("(No Quicklist)");
		}
		
		// Check if has google map capability, save in default prefs
		Boolean mapsClass = true;
		// Probes for the map fragment class and stores the result as "mapsClass"; the map menu
		// item reads it and refuses to open the map dialog when it is false.
		try {
			Class.forName("com.google.android.gms.maps.SupportMapFragment");
		} catch (Exception ce) {
			mapsClass=false;
		}
		SharedPreferences.Editor editor = defaultprefs.edit();
		editor.putBoolean("mapsClass",mapsClass);
		editor.commit();

		// chkver is the first field of the raw CSV, dbver the prefs version (0 when no prefs row
		// exists). dbver 0 inserts a default prefs row and does a first load (CallFlag 1). A newer
		// CSV, e.g. chkver 12 against dbver 11, backs up the lifelist and sighting log, wipes
		// prefs and birddata and reloads with CallFlag 2. Otherwise an unfinished earlier load
		// triggers a reload prompt, and a finished one just shows the list.
		chkver=getSpreadsheetVer();
		dbver=getDatabaseVer();		
		if(dbver==0){
			setPrefsDB(chkver);
			new TaskReadInputFile(1).execute();
		} else if (chkver>dbver){
			if(SDcard.hasStorage(true)){
				// The lifelist has to be written before initPrefsDB deletes birddata, because it
				// is read from birddata; the file is read back by TaskRestoreTickList at the end
				// of the load chain, and RestoreTodayTicks rebuilds today ticks from logdata,
				// which initPrefsDB does not delete.
				SaveTickListW(2);
				SaveTodayList();
				initPrefsDB(chkver);
				new TaskReadInputFile(2).execute();
			} else {
				Toast.makeText(EvtaNex.this, "Insert SDcard to allow saving of user data and update of bird data!",
						Toast.LENGTH_LONG).show();
				GetThePrefs();
				BuildFilterList();
				BirdListQuery(filterCriteria);
			}
		} else if(!checkDBLoaded()){
			// Reached when the version matches but the dbloaded flag is not "1", meaning a
			// previous load did not get to commit.
			checkReloadDB();
		} else {
			GetThePrefs();	
			BuildFilterList();
			BirdListQuery(filterCriteria);
		}
	}  
		
  	/**
  	 * A first, non-repeated press of the search key focuses the search box and, 200 ms later
  	 * through postDelayed, asks the input method to show the keyboard for it.
  	 */
  	@Override
  	public boolean onKeyDown(int keyCode, KeyEvent event) {
  		if  ((keyCode==KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0)){
			txtSearch.requestFocus();
			txtSearch.postDelayed(new Runnable() {
		        @Override  
		        public void run() {  
		            //keyboard
		            Context context = getBaseContext();
		            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		            imm.showSoftInput(txtSearch, 0);  
		  	    }
		  	}, 200); 
	  		return true;  		
  		} 
 		return super.onKeyDown(keyCode,event);
  	}
	
  	@Override  
	public void onConfigurationChanged(Configuration config) {  
	    super.onConfigurationChanged(config); 
	}  
  	
 	/**
 	 * Confirms before leaving; Yes starts FinishActivity with FLAG_ACTIVITY_CLEAR_TOP and finishes
 	 * this activity, so onDestroy's autosave runs when autosave is enabled.
 	 */
 	@Override
  	public void onBackPressed() {
    	new AlertDialog.Builder(this).setTitle("Exit?")  
    	    .setMessage("Are you sure you want to exit?")  
    	    .setNegativeButton(android.R.string.no, null)  
    	    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {  
    	    	public void onClick(DialogInterface dialog, int which) {  
		    	    	Intent startMain = new Intent(EvtaNex.this, FinishActivity.class);
		    	    	startMain.addCategory(Intent.CATEGORY_HOME);
		    	    	startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    	    	startActivity(startMain);
					    finish();
		               }  
      	    }).create().show();  
	  	}  	

	/**
	 * Looks only at the first prefs row; returns true only when its dbloaded column equals "1",
	 * which TaskReadInputFile commits together with the bird rows. A table with no rows returns
	 * false.
	 */
	private boolean checkDBLoaded(){
		boolean dbloaded=false;
		Cursor pcur = db.rawQuery("SELECT * FROM prefs", null);
		if (pcur.moveToNext()) {
			dbloaded=pcur.getString(pcur.getColumnIndex("dbloaded")).contentEquals("1");
		}  
		pcur.close();
 		return dbloaded;
	}
	
	/**
	 * Non-cancelable prompt; Reload wipes prefs and birddata and reruns the full load chain with
	 * CallFlag 2.
	 */
	private void checkReloadDB(){
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setMessage("The bird database does not appear to have been fully loaded. Would you like to reload? (Please do not interrupt)")
    	       .setTitle("Reload bird database")
    	       .setCancelable(false)
    	       .setPositiveButton("Reload", new DialogInterface.OnClickListener() {
    	           public void onClick(DialogInterface dialog, int id) {
						// Unlike the upgrade path in onCreate, no lifelist or log backup is
						// written first; the chain still ends by restoring ticks from whatever
						// lifelist.csv is on storage.
						initPrefsDB(chkver);
    	           		new TaskReadInputFile(2).execute();
    	           }
    	       })
    	       .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
    	           public void onClick(DialogInterface dialog, int id) {
    	                dialog.cancel();
    	           }
    	       });
    	AlertDialog alert = builder.create();
    	alert.show();
	}
	
	/**
	 * Creates the ECBirdingChecklist folder tree on external storage, but only while the
	 * ChecklistPrefs flag "dircreated" is false.
	 */
	private void CheckFolders(boolean warn){
	    SharedPreferences firstcalled = getSharedPreferences("ChecklistPrefs",MODE_PRIVATE);
		boolean bake = firstcalled.getBoolean("dircreated", false);  
		if(!bake){
			if(SDcard.hasStorage(true)){
				try {
					File sdcard = Environment.getExternalStorageDirectory();
				    if (sdcard.canWrite()) {
						// Each folder is created only when it does not already exist, so repeated
						// calls leave existing folders and files alone; the root folder comes
						// first because mkdir does not create parents.
						File directory = new File(sdcard + "/ECBirdingChecklist/");
						if (!directory.exists()) {
							directory.mkdir();
						}
						directory = new File(sdcard + "/ECBirdingChecklist/photos");
						if (!directory.exists()) {
							// The .nomedia marker is created only when the photos or sounds folder
							// is newly made, so media scanners skip those folders.
							directory.mkdir();
							//Create .nomedia file to exclude possible device scanning
							final File nomedia = new File(sdcard + "/ECBirdingChecklist/photos/.nomedia");
							boolean flagx = nomedia.createNewFile();				    
						}
						directory = new File(sdcard + "/ECBirdingChecklist/sounds");
						if (!directory.exists()) {
							directory.mkdir();
							//Create .nomedia file to exclude possible device scanning
							final File nomedia = new File(sdcard + "/ECBirdingChecklist/sounds/.nomedia");
							boolean flagx = nomedia.createNewFile();					    
						}
						directory = new File(sdcard + "/ECBirdingChecklist/todaylists/");
						if (!directory.exists()) {
							directory.mkdir();
						}
						directory = new File(sdcard + "/ECBirdingChecklist/ebird/");
						if (!directory.exists()) {
							directory.mkdir();
						}
						directory = new File(sdcard + "/ECBirdingChecklist/rangemaps/");
						if (!directory.exists()) {
							directory.mkdir();
						}
    	    			directory = new File(sdcard + "/ECBirdingChecklist/languages/");
    	    			if(!directory.exists()) {
    	    				directory.mkdir();
    	    			}
						directory = new File(sdcard + "/ECBirdingChecklist/descriptions/");
						if(!directory.exists()) {
							directory.mkdir();
						}
				    	directory = new File(sdcard + "/ECBirdingChecklist/quicklists/");
	    				if(!directory.exists()) {
	    					directory.mkdir();
	    				}
				    }
				} catch (Exception e) {
					Log.d("CheckFolders", e.toString());
				}
			} else {
				if(warn){
					Toast.makeText(this, "Warning - no sdcard!", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) { 
		super.onCreateContextMenu(menu, v, menuInfo); 
		MenuInflater inflater = getMenuInflater();
    	inflater.inflate(R.menu.list_context_menu, menu); 
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// info.position and info.id identify the long-pressed row; the view and log items repeat
		// the tap handling in onCreate, including the "bid" hand-off through ChecklistPrefs.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo(); 
		int itemId = item.getItemId();

		if (itemId == R.id.lstmnuView) {
			SharedPreferences.Editor editor = getSharedPreferences("ChecklistPrefs", MODE_PRIVATE).edit();
			editor.putInt("saveposition",info.position);
			editor.putLong("bid",info.id);
			editor.commit();

			Intent i = new Intent(EvtaNex.this, BirdDetails.class);
			i.putExtra("region",regionCriteria);
			i.putExtra("querySQL",querySQL);
			i.putExtra("passParams",passParams);
			startActivityForResult(i,BIRD_DETAILS);
			return true;

		} else if (itemId == R.id.lstmnuLog) {
			SharedPreferences.Editor editor1 = getSharedPreferences("ChecklistPrefs", MODE_PRIVATE).edit();
			editor1.putLong("bid",info.id);
			editor1.commit();

			Intent i1 = new Intent(EvtaNex.this, LogSighting.class);
			i1.putExtra("region",regionCriteria);
			i1.putExtra("querySQL",querySQL);
			i1.putExtra("passParams",passParams);
			startActivity(i1);
			return true;

		} else if (itemId == R.id.lstmnuStatus) {
			birdStatusMenu();
			return true;

		} else if (itemId == R.id.lstmnuRegion) {
			birdRegionMenu();
			return true;

		} else if (itemId == R.id.lstmnuFilter) {
			birdFamilyMenu();
			return true;

		} else if (itemId == R.id.lstmnuViewLog) {
			viewTodayLogs();
			return true;

		} else {
			return super.onContextItemSelected(item);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
    	return true; 
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) { 
	    int itemId = item.getItemId();
	    if (itemId == R.id.mnuHelp) {
	        HelpDialog hd = new HelpDialog(EvtaNex.this);
	        hd.show();
	        return true;

	    } else if (itemId == R.id.mnuScan) {
	        AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setMessage("This will scan the photos and sounds folders for media files and may take a while.  Do you want to proceed?")
	                .setTitle("Scan photos & sounds")
	                .setCancelable(false)
	                .setPositiveButton("Scan", new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int id) {
	                        // The scan runs the media part of the load chain with CallFlag 3;
	                        // since that is neither 1 nor 2, TaskBuildListviewIcons does not start
	                        // a lifelist restore at the end.
	                        new TaskBuildPhotos(3).execute();
	                    }
	                })
	                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int id) {
	                        dialog.cancel();
	                    }
	                });
	        AlertDialog alert = builder.create();
	        alert.show();
	        return true;

	    } else if (itemId == R.id.mnuFilter01) {
	        // Shows everything again: family and status filters are cleared while the current
	        // region is kept and mirrored into the default preferences.
	        filterCriteria = "";
	        statusCriteria = "";

	        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
	        editor.putString("regionCriteria", regionCriteria);
	        editor.commit();

	        btnAll.setText(" All ");
	        BirdListQuery(filterCriteria);
	        c.requery();
	        return true;

	    } else if (itemId == R.id.mnuFilter17) {
	        filterCriteria = "Today";
	        BirdListQuery(filterCriteria);
	        c.requery();
	        return true;

	    } else if (itemId == R.id.mnuFilter18) {
	        filterCriteria = "Lifelist";
	        BirdListQuery(filterCriteria);
	        c.requery();
	        return true;

	    } else if (itemId == R.id.mnuFilter19) {
	        birdStatusMenu();
	        return true;

	    } else if (itemId == R.id.mnuFilter21) {
	        birdRegionMenu();
	        return true;

	    } else if (itemId == R.id.mnuFilter22) {
	        birdFamilyMenu();
	        return true;

	    } else if (itemId == R.id.mnuFilter23) {
	        // The quicklist filter is blocked with a toast when Constants.DemoVersion is set.
	        if (!Constants.DemoVersion) {
	            filterCriteria = "Quicklist";
	            BirdListQuery(filterCriteria);
	            c.requery();
	        } else {
	            Toast.makeText(this, "Quicklist not available in demo version!", Toast.LENGTH_SHORT).show();
	        }
	        return true;

	    } else if (itemId == R.id.mnuFilter20) {
	        // AdvFilter's result always leads to BirdListQuery in onActivityResult, whatever
	        // result code it returns.
	        Intent i = new Intent(EvtaNex.this, AdvFilter.class);
	        startActivityForResult(i, ADVANCED_FILTER);
	        return true;

	    } else if (itemId == R.id.mnuSettings) {
	        // SetPreference may return 5 (reload database) or 6 (restore sighting log);
	        // onActivityResult only sets flags and onResume, which runs after it, does the work.
	        Intent i = new Intent(EvtaNex.this, SetPreference.class);
	        startActivityForResult(i, PREFERENCE_CLASS);
	        return true;

	    } else if (itemId == R.id.mnuStats) {
	        Intent i = new Intent(EvtaNex.this, Stats.class);
	        i.putExtra("region", regionCriteria);
	        startActivity(i);
	        return true;

	    } else if (itemId == R.id.mnuLifeTicks) {
	        tickLists();
	        return true;

	    } else if (itemId == R.id.mnuTodayTicks) {
	        todayLists();
	        return true;

	    } else if (itemId == R.id.mnuMapLocation) {
			SharedPreferences defaultprefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
			// mapsClass defaults to true if onCreate never stored it; the single & evaluates both
			// operands, with the same result as && here.
			boolean mapsFlag = defaultprefs.getBoolean("mapsClass", true);

			if (mapsFlag & !Constants.DemoVersion) {
				final MapGPSDialog mapdialog = new MapGPSDialog(EvtaNex.this);

				final EditText txtlatdd = mapdialog.findViewById(R.id.mapgplatdd);
				final EditText txtlatmm = mapdialog.findViewById(R.id.mapgplatmm);
				final EditText txtlatss = mapdialog.findViewById(R.id.mapgplatss);
				final EditText txtlongdd = mapdialog.findViewById(R.id.mapgplongdd);
				final EditText txtlongmm = mapdialog.findViewById(R.id.mapgplongmm);
				final EditText txtlongss = mapdialog.findViewById(R.id.mapgplongss);

				// The dialog is pre-filled with the coordinates last accepted, falling back to the
				// stored defaults on first use.
				SharedPreferences goodprefs = getSharedPreferences("ChecklistPrefs", MODE_PRIVATE);
				String savelatdd = goodprefs.getString("savelatdd", "-12");
				String savelatmm = goodprefs.getString("savelatmm", "");
				String savelatss = goodprefs.getString("savelatss", "");
				String savelongdd = goodprefs.getString("savelongdd", "-77");
				String savelongmm = goodprefs.getString("savelongmm", "");
				String savelongss = goodprefs.getString("savelongss", "");

				txtlatdd.setText(savelatdd);
				txtlatmm.setText(savelatmm);
				txtlatss.setText(savelatss);
				txtlongdd.setText(savelongdd);
				txtlongmm.setText(savelongmm);
				txtlongss.setText(savelongss);

				Button btngp = mapdialog.findViewById(R.id.btnMapgp);
				btngp.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The three checkboxes choose the input format and are tested in order, so
						// the first checked one wins. Decimal degrees are parsed directly; the
						// other two build "deg:min" or "deg:min:sec" strings for Location.convert,
						// e.g. "-2" and "30" give "-2:30", which converts to -2.5. With no box
						// checked both values stay 0.0 and no error is raised.
						Double lat = 0.0, longv = 0.0;
						String rawlat = "";
						String rawlong = "";
						boolean errFlag = false;

						CheckBox c1 = mapdialog.findViewById(R.id.maptickdd);
						boolean flag1 = c1.isChecked();
						CheckBox c2 = mapdialog.findViewById(R.id.maptickmm);
						boolean flag2 = c2.isChecked();
						CheckBox c3 = mapdialog.findViewById(R.id.maptickss);
						boolean flag3 = c3.isChecked();

						if (flag1) {
							rawlong = txtlongdd.getText().toString();
							try {
								longv = Double.valueOf(rawlong);
							} catch (Exception ce) {
								errFlag = true;
							}
							rawlat = txtlatdd.getText().toString();
							try {
								lat = Double.valueOf(rawlat);
							} catch (Exception ce) {
								errFlag = true;
							}
						} else if (flag2) {
							rawlong = txtlongdd.getText().toString() + ":" + txtlongmm.getText().toString();
							try {
								// Location.convert throws on text it cannot parse; each failure
								// only sets errFlag so both fields are tried before the toast is
								// shown.
								longv = Location.convert(rawlong);
							} catch (Exception ce) {
								errFlag = true;
							}
							rawlat = txtlatdd.getText().toString() + ":" + txtlatmm.getText().toString();
							try {
								lat = Location.convert(rawlat);
							} catch (Exception ce) {
								errFlag = true;
							}
						} else if (flag3) {
							rawlong = txtlongdd.getText().toString() + ":" + txtlongmm.getText().toString() + ":"
									+ txtlongss.getText().toString();
							try {
								longv = Location.convert(rawlong);
							} catch (Exception ce) {
								errFlag = true;
							}
							rawlat = txtlatdd.getText().toString() + ":" + txtlatmm.getText().toString() + ":"
									+ txtlatss.getText().toString();
							try {
								lat = Location.convert(rawlat);
							} catch (Exception ce) {
								errFlag = true;
							}
						}
						if (errFlag) {
							Toast.makeText(EvtaNex.this, "GPS co-ordinates invalid format!", Toast.LENGTH_LONG).show();
						} else {
							// The raw field texts are saved only after a successful parse, so the
							// next dialog shows the last accepted entries rather than rejected
							// ones.
							SharedPreferences.Editor editor = getSharedPreferences("ChecklistPrefs", MODE_PRIVATE).edit();
							editor.putString("savelatdd", txtlatdd.getText().toString());
							editor.putString("savelatmm", txtlatmm.getText().toString());
							editor.putString("savelatss", txtlatss.getText().toString());
							editor.putString("savelongdd", txtlongdd.getText().toString());
							editor.putString("savelongmm", txtlongmm.getText().toString());
							editor.putString("savelongss", txtlongss.getText().toString());
							editor.commit();

							Intent i = new Intent(EvtaNex.this, myMapsActivity.class);
							i.putExtra("gpslong", longv);
							i.putExtra("gpslat", lat);
							startActivity(i);
							mapdialog.dismiss();
						}
					}
				});

				Button btncancel = mapdialog.findViewById(R.id.btnMapcancel);
				btncancel.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						mapdialog.dismiss();
					}
				});
				mapdialog.show();
			} else {
				Toast.makeText(this, "Google Maps not available!", Toast.LENGTH_SHORT).show();
			}
			return true;

		} else if (itemId == R.id.mnuQuickList) {
			if (!Constants.DemoVersion) {
				quickList();
			} else {
				Toast.makeText(this, "Quicklist not available in demo version!", Toast.LENGTH_SHORT).show();
			}
			return true;

		} else if (itemId == R.id.mnuAltLang) {
			loadAlternateLanguage();
			return true;
			
		}  else{
	        return super.onOptionsItemSelected(item);
	    }		
	}

	/**
	 * Collects language files from the languages folder: the filter accepts directories and names
	 * ending in csv, each name loses its last four characters (".csv" for a csv file), and the
	 * names are sorted before they are offered.
	 */
	private void loadAlternateLanguage(){
		int langCount=0;
		
		if(SDcard.hasStorage(false)){
			File sdcard = Environment.getExternalStorageDirectory();
			File directory = new File(sdcard + "/ECBirdingChecklist/languages/");
			if(directory.exists() && directory.isDirectory()){
				File[] listFile = directory.listFiles(new FileFilter() {
					public boolean accept(File file) {
						if (file.isDirectory()) {
							return true;
						}
						if (file.getName().toLowerCase().endsWith("csv")) {
							return true;

						} else {
							return false;
						}
					}
				});

				altLangArray=new String[listFile.length];
				for (File tempfile: listFile) {
					try {
						String fname=tempfile.getName();
						fname=fname.substring(0,fname.length()-4);
						altLangArray[langCount]=fname;
						langCount++;
					} catch (Exception ex) {
						Log.d("loadAlternateLanguage ", ex.toString());
					}
				}
				if (langCount > 0) {
					// Arrays.asList wraps altLangArray, so the sort reorders that array, and
					// toArray then copies the sorted names into a new array.
					List<String> listOfStrings = Arrays.asList(altLangArray);
					Collections.sort(listOfStrings);
					altLangArray = listOfStrings.toArray(new String[0]);
				}
			} else {
				altLangArray=new String[0];
			}
		} else {
			altLangArray=new String[0];
		}

		// langCount only grows inside the folder branch, so any absent storage or folder ends with
		// the toast.
		if(langCount>0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Select langauge");
			builder.setItems(altLangArray,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String templang=altLangArray[which];
						// The chosen name is passed as-is to taskLoadAltLanguage, which reads
						// languages/<name>.csv.
						new taskLoadAltLanguage(templang).execute();

					}
				});
			builder.create().show();
		} else {
			Toast.makeText(this, "No alt language files found!", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Loads a language CSV into the langname and langurl columns of birddata and records the
	 * language name in prefs, showing per-line progress.
	 */
	private class taskLoadAltLanguage extends AsyncTask<String, Integer, String> {
		private final ProgressDialog dialog = new ProgressDialog(EvtaNex.this);
		private String tempLang;

		public taskLoadAltLanguage(String tempLang){
			this.tempLang = tempLang;
		}

		protected void onPreExecute() {
    		//Reset all birddata langauge fields
			ContentValues cv = new ContentValues();
			// The reset runs on the UI thread before any reading, so a load that fails later still
			// leaves every bird with "No" and "-" and prefs.language empty, and checkSecondLang
			// then reports no second language.
			cv.put("langname","No");
			cv.put("langurl","-");
			db1.update("birddata", cv,  null, null);
    		
    		//Clear language in prefs
	    	ContentValues cv1 = new ContentValues();
			cv1.put("language","");
			db1.update("prefs",cv1, null,null);

			dialog.setMessage("Loading "+tempLang+" language, please do not interrupt ...");
	        // Progress is counted per line read, header included, against Constants.lengthcsv.
	        dialog.setMax(Constants.lengthcsv);
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.setCancelable(false);
			dialog.show();
	    }

	   /**
	    * The header line is skipped; each later line is split on commas into ref, language name
	    * and language URL, and the bird with that ref gets the two values. The updates and the
	    * prefs.language write share one transaction, so any exception, such as a line with more
	    * than six fields overflowing tempStr, rolls them all back and returns the message.
	    */
	   protected String doInBackground(String... params) {
	       Integer i=0;
	       try {
		       File sdcard = Environment.getExternalStorageDirectory();
		       File file = new File(sdcard + "/ECBirdingChecklist/languages/",tempLang+".csv");
		        //Read text from file
		       InputStream inputStream;
		       inputStream = new FileInputStream(file);
	           BufferedReader bR = new BufferedReader( new InputStreamReader(inputStream));
		       String line = "";
		       Boolean flag = true;
			   String[] tempStr = new String[6];
			   int i1;

			   db1.beginTransaction();
		   	   try {
			       while( ( line = bR.readLine() ) != null ){
			    	   if (!flag) {
				    	   // StringTokenizer skips empty fields, so a line like "01234,,url"
				    	   // yields two tokens and the URL moves into the name position; every
				    	   // field has to be non-empty.
				    	   StringTokenizer st = new StringTokenizer(line,",");
				    	   i1=0;
				           while (st.hasMoreTokens()) {
				        	   tempStr[i1]=st.nextToken();
				        	   i1++;
				           }
				           ContentValues cv = new ContentValues();
				           cv.put("langname",tempStr[1]);
				           cv.put("langurl",tempStr[2]);
				           db1.update("birddata", cv,  "ref=?", new String[]{tempStr[0]});
			    	   } else {
			    		  flag = false; 
			    	   }
					   i++;
					   publishProgress(i);
			       }
			       ContentValues cv1 = new ContentValues();
				   cv1.put("language",tempLang);
				   db1.update("prefs",cv1, null,null);
			   
			       db1.setTransactionSuccessful();
		   	   } finally {
				   db1.endTransaction();
				   bR.close();
		   	   }

	    } catch (Exception ex) {
			// A non-null return value signals failure to onPostExecute; i shows how many lines
			// were read before the exception.
			Log.d("asynctask altlang ex "+i.toString()+" ", ex.toString());
			return ex.toString();
		}
		return null;
	}
	   
	   protected void onProgressUpdate(Integer... progress) {
		   dialog.setProgress(progress[0].intValue());
	   }

	   /**
	    * A null result means the transaction committed; the toast reminds the user that the
	    * language still has to be enabled in Settings.
	    */
	   protected void onPostExecute(String result) {
	        if (dialog.isShowing()) {
	            dialog.dismiss();
	        }
	        if (result != null) Toast.makeText(EvtaNex.this, "Could not load "+tempLang+" language!", Toast.LENGTH_LONG).show();
	        else
    		Toast.makeText(EvtaNex.this, tempLang+" loaded. Enable alt language through Settings.", Toast.LENGTH_LONG).show();
	   } 
	}	
	
    /**
     * Item index drives the action: 0 saves birds flagged quicktick, 1 saves the today-ticked
     * birds as a quicklist, 2 opens the saved lists, 3 clears the quicklist.
     */
    protected void quickList() {
    	CharSequence[] items = {"Save Quick list","Create from Todaylist","Restore Quick list", "Clear Quick list"};
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle("Quick list options");
    	builder.setItems(items,new DialogInterface.OnClickListener(){
    		public void onClick(DialogInterface dialog, int item) {
			    switch (item) {
				    case 0:
				    	SaveQuickDialog(0);
				    	break;
				    case 1:
				    	SaveQuickDialog(1);
				    	break;
				    case 2:
				    	ViewQuickLists();
				    	break;
				    case 3:
				    	ClearQuickList();
				    	break;
    			}
    		}
    	}).create().show();
    }
    
    /**
     * ViewQuicklists returning result code 1 makes onActivityResult read the new quickListName and
     * switch the list to the quicklist filter.
     */
    protected void ViewQuickLists() {
        Intent i = new Intent(EvtaNex.this, ViewQuicklists.class);
        startActivityForResult(i,QUICK_LISTS);
    }
    
    /**
     * The family list comes from ftable through BuildFilterList; its "ALL" entry maps to an empty
     * filter, which BirdListQuery turns into the pattern "%".
     */
    protected void birdFamilyMenu(){
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle("Select bird family");
    	
    	builder.setItems(filterList,
    		new DialogInterface.OnClickListener() {
    					public void onClick(DialogInterface dialog, int which) {
    	    	    		filterCriteria=filterList[which];
    	    	    		if(filterCriteria.contentEquals("ALL")){
    	    	    			filterCriteria="";    	    	    			
    	    	    		}
    	    	    		BirdListQuery(filterCriteria);
    	    	    		c.requery();
    		     
                        }
    		});
    	builder.create().show();    	
    }
    
    /**
     * Only statusCriteria changes here; the family or special filter stays in force and the list
     * is rebuilt with the new status clause.
     */
    protected void birdStatusMenu(){
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle("Set status");
    	final String[] statusitems = new String[] {"All", "Extinct", "Accidental", "Rare", "Resident", "Introduced"};
    	builder.setItems(statusitems,
    		new DialogInterface.OnClickListener() {
    					public void onClick(DialogInterface dialog, int which) {
    							// SDcard.encodeStatus converts the chosen label into the code that
    							// BirdListQuery compares with the region's status column.
    							statusCriteria=SDcard.encodeStatus(statusitems[which]);
    	    	    		BirdListQuery(filterCriteria);
    	    	    		c.requery();
    		     
                        }
    
    		}).show();
       	
    }
    
    /**
     * The region is kept in the field, mirrored to the default preferences and saved into the
     * prefs row on the next pause by SaveThePrefs.
     */
    protected void birdRegionMenu(){
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle("Select region");
    	final String[] regionitems = new String[] {"Ecuador", "Galapagos", "Peru", "Bolivia"};
    	builder.setItems(regionitems,
    		new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
	    		regionCriteria=regionitems[which];
	    		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
	    		editor.putString("regionCriteria", regionCriteria);
	    		editor.commit();
	    		
				BirdListQuery(filterCriteria);
	    		c.requery();
	     			     
               }
    	}).create().show();    	
    }
    
    /**
     * Option 0 saves only ticked birds, option 1 writes every bird. fullLifelistFlag is not reset
     * afterwards, so later autosaves through savingTickList keep the last chosen mode, and
     * TaskRestoreTickList also sets it to true.
     */
    protected void tickLists() {
    	CharSequence[] items = {"Save Lifelist", "Save Lifelist (all birds)", "Restore Lifelist","Merge Lifelist","Clear Lifelist"};
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle("Lifelist options");
    	builder.setItems(items,new DialogInterface.OnClickListener(){
    		public void onClick(DialogInterface dialog, int item) {
    			    switch (item) {
    				    case 0:
        					fullLifelistFlag=false;
    				    	SaveTickListW(1);    				    	
    				    	break;
    				    case 1:
    				    	fullLifelistFlag=true;
    				    	SaveTickListW(1);    				    	
    				    	break;
    				    case 2:
    				    	RestoreTickList();
    				    	break;
    				   	case 3:
    				   		MergeTickList();
    				   		break;    				    			    				    	
    				    case 4:
    				    	ClearTickList();
    				    	break;		    				    	
    				    	
    			    }
    		    }
    	}).create().show();
    }
    
    /**
     * Saving goes through SaveLogs for a result so the list is requeried afterwards; restoring
     * reloads logdata from todaybak.csv.
     */
    protected void todayLists() {
    	CharSequence[] items = {"Save current log", "View saved logs", "Restore lost log"};
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle("Sighting log options");
    	builder.setItems(items,new DialogInterface.OnClickListener(){
    		public void onClick(DialogInterface dialog, int item) {
    			    switch (item) {
	    			    case 0:
	    			    	saveTodayLogs();
	    			    	break;
	    			    case 1:
	    			    	viewTodayLogs();
	    			    	break;		    				    				    				    	
					    case 2:
					    	restoreTodayLogs();
					    	break;
    			    }
    		    }
    	}).create().show();
    }    
    	
    protected void viewTodayLogs() {
        Intent i = new Intent(EvtaNex.this, ViewLogs.class);
        startActivity(i);
    }

    protected void saveTodayLogs() {
	    Intent i = new Intent(EvtaNex.this, SaveLogs.class);
	    startActivityForResult(i,SAVE_TODAY_LOGS);
	}
    
    /**
     * Dispatches on the request code alone; resultCode is consulted only for the preference and
     * quicklist screens.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case SAVE_TODAY_LOGS:
            	c.requery();	
                break;
            case ADVANCED_FILTER:
            	BirdListQuery(filterCriteria);
            	break;
            case BIRD_DETAILS:
            	// After the details screen the lifelist CSV is rewritten in the background with no
            	// toast (CallFlag 2), so tick changes made there reach lifelist.csv.
            	new SaveTickList(2).execute();
            	break;
            case PREFERENCE_CLASS:
            	// Flags only: onResume, which follows this callback, requeries and runs the reload
            	// or log restore.
            	requeryFlag = true;
            	if(resultCode==5){
            		reloadDBflag=true;
            	} else if (resultCode==6){
            		restoreSightingLog=true;
            	}
            	break;
            case QUICK_LISTS:
            	// Result code 1 means a quicklist was loaded; its name is read from the default
            	// preferences and the list switches to the quicklist filter.
            	if(resultCode==1){
            		SharedPreferences defaultprefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
          	 	
            		quickListName = defaultprefs.getString("quickListName", "");            		
            		txtQuickList.setText("Loaded Quicklist: "+quickListName);	            		
            		filterCriteria="Quicklist";
            		BirdListQuery(filterCriteria);
            		c.requery();	    	    		
            	}
            	break;
            default:
            	break;
        }
    }  
       
  	/**
  	 * Runs on every return to the screen: refreshes the sort and autosave flags, reloads the
  	 * filter fields from the prefs row, hides the keyboard, then acts on flags set by
  	 * onActivityResult.
  	 */
  	@Override
	protected void onResume() {
  		super.onResume();

		CheckFolders(false);
		
        SharedPreferences defaultprefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
     	 	
  		alphafilterflag= defaultprefs.getBoolean("alphafilterflag",false);
  		autosaveflag=defaultprefs.getBoolean("autosave",true);
  		
		// Overwrites filterCriteria, regionCriteria, statusCriteria and GPS fields with the prefs
		// row, which onPause wrote just before the screen was left.
		GetThePrefs();		
		
  		if(requeryFlag){
			BirdListQuery(filterCriteria);
  			requeryFlag=false;
  		}
  		
		if(txtSearch.isSelected()){
			txtSearch.setSelected(false);
		}
		
  	   	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(txtSearch.getApplicationWindowToken(), 0);  
    
	    // Same sequence as the upgrade path in onCreate: back up lifelist and log, wipe prefs and
	    // birddata, then run the load chain with CallFlag 2.
	    if(reloadDBflag){
			SaveTickListW(2);
			SaveTodayList();
			initPrefsDB(chkver);
			new TaskReadInputFile(2).execute();
			reloadDBflag=false;
	    }
	    
	    if(restoreSightingLog){
			new TaskRestoreTodayLogs().execute();
			restoreSightingLog=false;
	    }
  	}
  	
  	@Override
  	protected void onPause() {
  		//update prefs table with changes
  		super.onPause();
  		// Persists the filter fields each time the screen is left, so the GetThePrefs call in
  		// onResume gets the same values back.
  		SaveThePrefs();
  	}

  	@Override
  	protected void onDestroy() {
  		super.onDestroy();
  		
		// With autosave on (the default), closing writes lifelist.csv silently and writes or
		// deletes todaybak.csv.
		if(autosaveflag){
			SaveTickListW(2);
			SaveTodayList();
		}
  	}
  	
  	/**
  	 * Reads the version of the first prefs row (1 if the table is empty) and updates the rows with
  	 * that version with the current filter, region, status and GPS values.
  	 */
  	private void SaveThePrefs(){
  		int ver=1;
  		Cursor cur = db.rawQuery("SELECT * FROM prefs", null);
   		if (cur.moveToNext()) {
   			ver=cur.getInt(cur.getColumnIndex("version"));	
   		}  
   		cur.close();
   		
    	ContentValues cv = new ContentValues();
    	cv.put("filter",filterCriteria);
    	cv.put("region",regionCriteria);
   		cv.put("statusinc",statusCriteria);
   		cv.put("long",GPSLong);
   		cv.put("lat",GPSLat);   		
    	db1.update("prefs",cv, "version=" + ver,null);
  	}
  	
  	/**
  	 * Copies filter, region, status and GPS from the first prefs row; with no row the fields keep
  	 * their previous values.
  	 */
  	private void GetThePrefs(){
   		Cursor cur = db.rawQuery("SELECT * FROM prefs", null);
   		if (cur.moveToNext()) {
   			filterCriteria=cur.getString(cur.getColumnIndex("filter"));
   			regionCriteria=cur.getString(cur.getColumnIndex("region"));
   			statusCriteria=cur.getString(cur.getColumnIndex("statusinc"));
   			GPSLong=cur.getDouble(cur.getColumnIndex("long"));
   			GPSLat=cur.getDouble(cur.getColumnIndex("lat"));   				   					
		}  
		cur.close();
			   			
		// Mirrors the region into the default preference "regionCriteria", the same key the region
		// menu writes.
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
		editor.putString("regionCriteria", regionCriteria);
		editor.commit();
  	}

  	/**
  	 * Rebuilds filterList from ftable sorted by fitem, so "ALL" sorts among the family names
  	 * instead of staying last as TaskReadInputFile inserted it.
  	 */
  	private void BuildFilterList(){
  		String temp;
   		
  		Cursor cur = db.rawQuery("SELECT * FROM ftable ORDER BY fitem ASC", null);
  		nfilter=0;
  		filterList = new String[cur.getCount()];
  		while (cur.moveToNext()) {
  			temp=cur.getString(cur.getColumnIndex("fitem"));
  			filterList[nfilter]=temp;
  			nfilter++;
		}  
		cur.close();
		// After the loop nfilter is one less than the number of rows, i.e. the index of the last
		// entry.
		nfilter--;
	}
				
	/**
	 * Builds and runs the main list query from the current fields, installs a fresh adapter on the
	 * new cursor, and updates the status and quicklist labels. querySQL and passParams are stored
	 * so detail and logging screens can rerun the same query.
	 */
	private void BirdListQuery(String filterCriteria){
		String temp,regionstr,regintstr,speciesstr,statecrit,statge;
		// regionstr is used as the name of the region's status column in the status clauses and
		// regintstr as the name of its tick column in the LIKE test.
		regionstr=SDcard.decodeRegion(regionCriteria);
		regintstr=SDcard.decodeRegionTick(regionCriteria);
		
		Cursor pcur = db.rawQuery("SELECT * FROM prefs", null);
		// A non-empty prefs.species makes speciesstr "S", so LIKE keeps only rows whose species is
		// exactly S; an empty one leaves "%", which matches every species value.
		speciesstr="%";
  		statecrit="";
		boolean p=true;
  		if (pcur.moveToNext()) {
  			temp=pcur.getString(pcur.getColumnIndex("species"));
  			if(!temp.contentEquals("")){
  				if(p){
  					speciesstr="S";
  					p=false;
  				} 
  			} else {
  				p=false;
  			}
  			// Each status letter stored in prefs.status adds one exclusion; e.g. "ER" appends AND
  			// <column> !="E" AND <column> !="R".
  			temp=pcur.getString(pcur.getColumnIndex("status"));
  			if(temp.contains("E")){
  				statecrit=statecrit+" AND "+regionstr+" !=\"E\"";
  			}
  			if(temp.contains("A")){
  				statecrit=statecrit+" AND "+regionstr+" !=\"A\"";
  			}
  			if(temp.contains("R")){
  				statecrit=statecrit+" AND "+regionstr+" !=\"R\"";
  			}
  			if(temp.contains("S")){
  				statecrit=statecrit+" AND "+regionstr+" !=\"S\"";
  			}
  			if(temp.contains("I")){
  				statecrit=statecrit+" AND "+regionstr+" !=\"I\"";
  			}
		}
  		pcur.close();

  		// With no status chosen, rows whose regional status is "N" are left out; with a status
  		// chosen, only rows with exactly that status code remain.
  		if(statusCriteria.contentEquals("")){
  			statge=" AND "+regionstr+" !=\"N\"";
  		} else {
  			statge=" AND "+regionstr+" =\""+statusCriteria+"\"";
  		}
  		
  		SharedPreferences defaultprefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
	  	// display_name selects the sort column when alphabetical sorting is on: 0 alphasort, 1
	  	// lname, 2 langname. Scheme 2 drops to 0 unless the alternate language is enabled; without
	  	// alphabetical sorting the order is always taxon.
	  	String displayscheme = defaultprefs.getString("display_name", "0");
		Boolean altlangprefs = defaultprefs.getBoolean("alt_lang_enable",false);

		int ds=Integer.valueOf(displayscheme);
		if((!altlangprefs) && (ds ==2)){
			ds=0;
		}

		String orderstr="";
  		if(ds == 0){
  			if (alphafilterflag){
  				orderstr=" alphasort ASC"; } else { orderstr=" taxon ASC";
  			}
  		} else if(ds == 1){
  			if (alphafilterflag){
  				orderstr=" lname ASC"; } else { orderstr=" taxon ASC";
  			}
  		} else if(ds == 2){
  			if (alphafilterflag){
  				orderstr=" langname ASC"; } else { orderstr=" taxon ASC";
  			}
  		}

  	// LIKE patterns for filter, todaytick, region tick and quicktick: "%" matches anything, "_"
  	// matches any one-character flag, "Y" requires the flag. Example "Lifelist": filter "%",
  	// todaytick "_", region tick "Y", quicktick "_".
  	String temp1,temp2,temp3,temp4;
  		if(filterCriteria.contentEquals("Today")){
  			temp1="%";
  			temp2="Y";
  			temp3="_";
  			temp4="_";
  		} else if (filterCriteria.contentEquals("Lifelist")){
  			temp1="%";
  			temp2="_";
  			temp3="Y";
  			temp4="_";
  		} else if (filterCriteria.contentEquals("Quicklist")){
  			temp1="%";
  			temp2="_";
  			temp3="_";
  			temp4="Y";
  		} else {
  			// A family name is used as the LIKE pattern itself, so it matches the filter column
  			// exactly unless it contains % or _.
  			if(filterCriteria.contentEquals("")){
  				temp1="%";
  			} else {
  				temp1=filterCriteria;  				
  			}		
  			temp2="_";
  			temp3="_";
  			temp4="_";
  		}

  		// Search values go through placeholders, while the column names, status clauses and ORDER
  		// BY are joined into the SQL text; the status clauses embed statusCriteria in double
  		// quotes.
  		querySQL = "SELECT * FROM birddata WHERE filter LIKE ? AND todaytick LIKE ? AND " + regintstr + " LIKE ? AND species LIKE ? AND quicktick LIKE ? "
				+ statge + statecrit + " ORDER BY " + orderstr;

  		// Order must match the placeholders above: filter, todaytick, region tick, species,
  		// quicktick.
  		passParams=new String[]{temp1,temp2,temp3,speciesstr,temp4};
  		c = db.rawQuery(querySQL, passParams);
  		 
 		((MyApplication)getApplication()).setregionID(regionCriteria);
  		
   		// startManagingCursor ties the cursor to the activity lifecycle so it is deactivated and
   		// requeried with the activity; cursors from earlier queries stay managed as well.
   		startManagingCursor(c);
   		
   		// A new adapter is built for every query, and the search box is emptied because the list
   		// no longer shows search results.
   		bca = new BirdCursorAdapter(this,c);
        lstMain.setAdapter(bca);
		txtSearch.setText("");

        // The status label combines region and decoded status: region "Peru" with a non-empty
        // decoded status s shows " (Peru - s)", with an empty one " (Peru)"; an empty region or
        // "All" shows only " (s)" or nothing.
        temp1=SDcard.decodeStatus(statusCriteria);
		if((!regionCriteria.contentEquals(""))&(!regionCriteria.contentEquals("All"))){
			if(!temp1.contentEquals("")){
				temp1=" ("+regionCriteria+" - "+temp1+")";
			} else {
				temp1=" ("+regionCriteria+")";
			}			
		} else {
			if(!temp1.contentEquals("")){
				temp1=" ("+temp1+")";
			}
		}
		txtStatus.setText(temp1);

		// "active" appears only while the quicklist filter is applied; otherwise a loaded
		// quicklist is reported as "Loaded".
		if(filterCriteria.contentEquals("Quicklist")){
			if(!quickListName.contentEquals("")){
				txtQuickList.setText("Quicklist active: "+quickListName);
			} else {
				txtQuickList.setText("(No Quicklist)");
			}			
		} else {
			if(!quickListName.contentEquals("")){
				txtQuickList.setText("Loaded Quicklist: "+quickListName);
			} else {
				txtQuickList.setText("(No Quicklist)");
			}
		}
 	}
	
	/**
	 * Runs a name search over the whole birddata table with the same species, status and sort
	 * rules as BirdListQuery, but without the family, today, region-tick and quicklist tests.
	 * filterCriteria is left unchanged, and btnAll's label records it so a press can return to
	 * that list.
	 */
	private void SearchFind(String find1){
		String temp;
		
		if(filterCriteria.contentEquals("Lifelist")){
			btnAll.setText("Life");
		} else if(filterCriteria.contentEquals("Today")){
			btnAll.setText("Today");
		} else if(filterCriteria.contentEquals("Quicklist")){
			btnAll.setText("Quick");
		}
		if(!quickListName.contentEquals("")){
	  		txtQuickList.setText("Loaded Quicklist: "+quickListName);
		} else {
	  		txtQuickList.setText("(No Quicklist)");
		}
		
		// Wrapping in % makes a substring match: "tan" becomes "%tan%" and matches any name column
		// containing "tan".
		find1="%"+find1+"%";
		
		SharedPreferences defaultprefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());	 	
	  	String displayscheme = defaultprefs.getString("display_name", "0");

		Boolean altlangprefs = defaultprefs.getBoolean("alt_lang_enable",false);

		int ds=Integer.valueOf(displayscheme);
		if((!altlangprefs) && (ds ==2)){
			ds=0;
		}

		String orderstr="";
  		if(ds == 0){
  			if (alphafilterflag){
  				orderstr=" alphasort ASC"; } else { orderstr=" taxon ASC";
  			}
  		} else if(ds == 1){
  			if (alphafilterflag){
  				orderstr=" lname ASC"; } else { orderstr=" taxon ASC";
  			}
  		} else if(ds == 2){
  			if (alphafilterflag){
  				orderstr=" langname ASC"; } else { orderstr=" taxon ASC";
  			}
  		}
		
	
		// The species and status clauses repeat BirdListQuery's rules on the same prefs columns,
		// so search results obey the same exclusions as the normal list.
		String speciesstr="%";
		String statecrit="";
		Cursor pcur = db.rawQuery("SELECT * FROM prefs", null);
		String regionstr=SDcard.decodeRegion(regionCriteria);
		
		boolean p=true;
  		if (pcur.moveToNext()) {
  			temp=pcur.getString(pcur.getColumnIndex("species"));
  			if(!temp.contentEquals("")){
  				if(p){
  					speciesstr="S";
  					p=false;
  				} 
  			} else {
  				p=false;
  			}
  			temp=pcur.getString(pcur.getColumnIndex("status"));
  			if(temp.contains("E")){
  				statecrit=statecrit+" AND "+regionstr+" !=\"E\"";
  			}
  			if(temp.contains("A")){
  	  			statecrit=statecrit+" AND "+regionstr+" !=\"A\"";
  			}
  			if(temp.contains("R")){
  	  			statecrit=statecrit+" AND "+regionstr+" !=\"R\"";
  			}
  			if(temp.contains("S")){
  	  			statecrit=statecrit+" AND "+regionstr+" !=\"S\"";
  			}
  			if(temp.contains("I")){
  	  			statecrit=statecrit+" AND "+regionstr+" !=\"I\"";
  			}
		}
		pcur.close();
		
  		String statge =" AND "+regionstr+" !=\"N\"";
  		
  		if(!statusCriteria.contentEquals("")){
  			statge=" AND "+regionstr+" =\""+statusCriteria+"\"";
  		}
  		
  		// The langname column is searched only when a language is loaded in prefs and enabled in
  		// Settings; the placeholder count changes with it, five against four.
  		altLangFlag=checkSecondLang();

  		if(altLangFlag){
  			querySQL="SELECT * FROM birddata WHERE (cname LIKE ? OR lname LIKE ? OR altname LIKE ? OR langname LIKE ?) AND species LIKE ? "+statge+statecrit+" ORDER BY "+orderstr;
  	 		passParams=new String[]{find1,find1,find1,find1,speciesstr};
  		} else {
  			querySQL="SELECT * FROM birddata WHERE (cname LIKE ? OR lname LIKE ? OR altname LIKE ?) AND species LIKE ? "+statge+statecrit+" ORDER BY "+orderstr;
  	 		passParams=new String[]{find1,find1,find1,speciesstr};
  		}
  		
  		// Unlike BirdListQuery the search box is not cleared, so the entered text stays visible
  		// with its results.
  		c = db.rawQuery(querySQL, passParams);
   
    	((MyApplication)getApplication()).setregionID(regionCriteria);
    	
    	startManagingCursor(c);
    	bca = new BirdCursorAdapter(this,c);
        lstMain.setAdapter(bca);

        temp=SDcard.decodeStatus(statusCriteria);
		if((!regionCriteria.contentEquals(""))&(!regionCriteria.contentEquals("All"))){
			if(!temp.contentEquals("")){
				temp=" ("+regionCriteria+" - "+temp+")";
			} else {
				temp=" ("+regionCriteria+")";
			}			
		} else {
			if(!temp.contentEquals("")){
				temp=" ("+temp+")";
			}
		}
		txtStatus.setText(temp);
		
    }
	
	/**
	 * True only when the first prefs row names a loaded language and the "alt_lang_enable"
	 * preference is on; with no prefs row it returns false.
	 */
	private Boolean checkSecondLang() { 
		String temp;
		Boolean altlang=false;
   		Cursor cur = db.rawQuery("SELECT * FROM prefs", null);
   		if (cur.moveToNext()) {
   			temp=cur.getString(cur.getColumnIndex("language"));
   			if(!temp.contentEquals("")){
   				SharedPreferences defaultprefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
   			 	
   				altlang= defaultprefs.getBoolean("alt_lang_enable",false);
   			} 
		}  
		cur.close();
		return altlang;
	}
	
	/**
	 * Sets todaytick to "Y" on each bird whose ref appears in logdata; used after a CallFlag 2
	 * reload, where the freshly inserted birddata rows all start with todaytick "N".
	 */
	private void RestoreTodayTicks(){
		String temp1;
		
   		Cursor cur = db.rawQuery("SELECT * FROM logdata", null);
   		while (cur.moveToNext()) {
   			temp1=cur.getString(cur.getColumnIndex("ref"));
   			
   			ContentValues cv = new ContentValues();
       	    cv.put("todaytick","Y");
       	    db1.update("birddata", cv,  "ref=?", new String[]{temp1});
		}  
		cur.close();
	}

	/**
	 * Reads the first line of the raw CSV and returns its first comma-separated field as an int,
	 * e.g. a line starting "12,..." yields 12.
	 */
	private int getSpreadsheetVer(){
		InputStream in_s = this.getResources().openRawResource(R.raw.epbchecklist);
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in_s));
		try {
			String inputLine = bufferedReader.readLine();
			StringTokenizer st = new StringTokenizer(inputLine, ",");
			int k = 0;
			while (st.hasMoreTokens()) {
				k = Integer.valueOf(st.nextToken());
				break;
			}
			// The finally block closes the stream before the value is returned; any exception,
			// such as an empty resource or a non-numeric field, falls through to return 0.
			return k;
		} catch (Exception e) {
			Log.d("Ex in getSpreadsheetVer", e.toString());
		} finally {
			try {
				in_s.close();
			} catch (IOException ec) {
				Log.d("Ex cl getSpreadsheetVer", ec.toString());
			}
		}
		return 0;
	}

	/**
	 * Returns the version column of the first prefs row, or 0 when the table has no rows, which
	 * onCreate treats as a first install.
	 */
	private int getDatabaseVer(){
		Integer k=0;
   		Integer temp1=0;
   	
   		//check if dbver exists
   		Cursor cur = db.rawQuery("SELECT VERSION FROM prefs", null);
   		if (cur.moveToNext()) {
			temp1=Integer.valueOf(cur.getString(cur.getColumnIndex("version")));   				
			if(temp1!=null){
				k=temp1;
			}   			
		}  
		cur.close();
		return k;
	}
	
	/**
	 * Inserts the default prefs row without deleting anything; onCreate calls it only when no
	 * prefs row exists. dbloaded starts empty so checkDBLoaded stays false until a load commits
	 * "1".
	 */
	private void setPrefsDB(int chkver){
    	ContentValues cv = new ContentValues();
		cv.put("version",chkver);
		cv.put("dbloaded","");
		cv.put("filter","");
		cv.put("region","Ecuador");
		cv.put("statusinc","");
		// species "S" makes BirdListQuery start with speciesstr "S", and the region starts as
		// "Ecuador".
		cv.put("species","S");
		cv.put("status","");
		cv.put("language","");
		cv.put("province","");
		cv.put("country","");
		cv.put("long","(GPS not set)");
		cv.put("lat",0);
		cv.put("loc","");
		cv.put("accuracy",0);
		cv.put("tick1name","user 1");
		cv.put("tick2name","user 2");
		cv.put("today","");
		try {
			db1.insertOrThrow("prefs", null, cv);
		} catch (Exception ex) {
			Log.d("setPrefsDB", ex.toString());
		}
	}

	/**
	 * Used before a reload: both tables are emptied and a default prefs row with the new version
	 * is inserted, so saved filter, region, status and language settings return to defaults.
	 * logdata, ftable and the media tables are not touched here.
	 */
	private void initPrefsDB(int chkver){
		db1.execSQL("DELETE FROM prefs");
		db1.execSQL("DELETE FROM birddata");

	   	ContentValues cv = new ContentValues();
	   	cv.put("version",chkver);
	   	cv.put("dbloaded","");
	   	cv.put("filter","");
	   	cv.put("region","Ecuador");
	   	cv.put("statusinc","");
		cv.put("species","S");
	   	cv.put("status","");
	   	cv.put("language","");
	   	cv.put("province","");
		cv.put("country","");
	   	cv.put("long","(GPS not set)");
	   	cv.put("lat",0);
	   	cv.put("loc","");
	   	cv.put("accuracy",0);
	   	cv.put("tick1name","user 1");
	   	cv.put("tick2name","user 2");
	   	cv.put("today","");
    
		try {
	   		db1.insertOrThrow("prefs", null, cv);
		} catch (Exception ex) {
			Log.d("Version db upt ", ex.toString());
		}
	}


	/**
	 * First task of the load chain: reads the raw CSV into birddata, collects family names into
	 * ftable, then hands CallFlag on to the media scan tasks.
	 */
	private class TaskReadInputFile extends AsyncTask<String, Integer, String> {
		private ProgressDialog dialog;
		/**
		 * 1 is a first load, 2 an update or reload; it changes the dialog text and decides whether
		 * today ticks are rebuilt and the lifelist restored later in the chain.
		 */
		private int CallFlag;

		public TaskReadInputFile(int ci){
			this.CallFlag = ci;
		}

		protected void onPreExecute() {
			dialog = new ProgressDialog(EvtaNex.this);
			if(CallFlag==1){
				dialog.setMessage("First load of bird database, please do not interrupt ...");
			} else if(CallFlag==2){
				dialog.setMessage("Updating bird database, please do not interrupt ...");
			}
	        // Progress is counted per CSV line, header included, against Constants.lengthcsv.
	        dialog.setMax(Constants.lengthcsv);
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.setCancelable(false);
			dialog.show();
	    }

	    protected String doInBackground(String... params) {
			Integer i=0;
			int i1;

			// filterList is reset to maxf slots on the background thread and filled through
			// addToFilter; BuildFilterList in onPostExecute replaces it with the ftable contents.
			nfilter=0;
			filterList = new String[maxf];

			InputStream in_s = getResources().openRawResource(R.raw.epbchecklist);
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in_s));

			try {
				Boolean flag=true;

				ContentValues cv1 = new ContentValues();
				// dbloaded is set to "0" outside the transaction, so it stays "0" if the load
				// rolls back or is killed, and checkDBLoaded prompts for a reload at the next
				// start.
				cv1.put("dbloaded","0");
				db1.update("prefs",cv1,null, null);

				// All bird rows, the dbloaded "1" flag and the new ftable are committed together,
				// so either the complete table or nothing is written.
				db1.beginTransaction();
			   	try {
					// Field order after the header: ref, cname, lname, species, altname, filter
					// (family), location, desc, url, alphasort, taxon, the four regional status
					// columns statec, statgp, statpe, statbo, then altitude. Empty fields are
					// skipped by StringTokenizer, and values stay in tempStr from earlier lines.
					String[] tempStr = new String[26];

					String inputLine;

					ContentValues cv;
					while ( ( inputLine = bufferedReader.readLine() ) != null ){
						if(!flag){

							StringTokenizer st = new StringTokenizer(inputLine,",");
							i1=0;

							while (st.hasMoreTokens()) {
								tempStr[i1]=st.nextToken();
								i1++;
							}
							cv = new ContentValues();
							// User columns start at defaults: last-seen and place "-", media
							// counts "0", all today, quick and regional ticks "N", language "No"
							// and "-".
							cv.put("lastseen", "-");
							cv.put("lastplace", "-");
							cv.put("lastseen1", "-");
							cv.put("lastplace1", "-");
							cv.put("ref", tempStr[0]);
							cv.put("cname", tempStr[1]);
							cv.put("lname", tempStr[2]);
							cv.put("species", tempStr[3]);
							cv.put("photos", "0");
							cv.put("sounds", "0");
							cv.put("todaytick","N");
							cv.put("quicktick","N");
							cv.put("altname", tempStr[4]);
							cv.put("filter", tempStr[5]);
							// Collects each distinct family name once, in order of first
							// appearance.
							addToFilter(tempStr[5]);
							cv.put("location", tempStr[6]);
							cv.put("desc",tempStr[7]);
							cv.put("url",tempStr[8]);
							cv.put("alphasort",tempStr[9]);
							cv.put("taxon",tempStr[10]);
							cv.put("statec",tempStr[11]);
							cv.put("statgp",tempStr[12]);
							cv.put("statpe",tempStr[13]);
							cv.put("statbo",tempStr[14]);
							cv.put("altitude",tempStr[15]);

							cv.put("ectick", "N");
							cv.put("gptick","N");
							cv.put("petick","N");
							cv.put("botick","N");

							cv.put("langname","No");
							cv.put("langurl","-");

							// A failed insert is logged and the row skipped, so one bad row does
							// not stop the load.
							try {
								db1.insertOrThrow("birddata", null, cv);
							} catch (Exception ex) {
								Log.d("Bird table db ins ", ex.toString());
							}

						} else{
							flag = false;
						}
						i++;
						publishProgress(i);
					}
					cv1 = new ContentValues();
					cv1.put("dbloaded","1");
					db1.update("prefs",cv1,null, null);

					// ftable is rebuilt inside the same transaction: the distinct family names,
					// then "ALL".
					db1.execSQL("DELETE FROM ftable");
					for(int i2=0;i2<nfilter;i2++){
						cv1 = new ContentValues();
						cv1.put("fitem",filterList[i2]);
						try {
							db1.insertOrThrow("ftable", null, cv1);
						} catch (Exception ex) {
							Log.d("Filter table insert ", ex.toString());
						}
					}
					cv1 = new ContentValues();
					cv1.put("fitem","ALL");
					try {
						db1.insertOrThrow("ftable", null, cv1);
					} catch (Exception ex) {
						Log.d("Filter table insert ", ex.toString());
					}

					db1.setTransactionSuccessful();

				} finally {
					db1.endTransaction();
				}

			} catch (Exception ex) {
				// Any failure lands here after endTransaction has rolled back; dbloaded remains
				// "0" and the chain continues from onPostExecute.
				Log.d("Exception 1 "+i.toString()+" ", ex.toString());
			} finally {
				try {
					in_s.close();
				} catch (IOException ec) {
					Log.d("Exception 2", ec.toString());
				}
			}
			return null;
		}

		protected void onProgressUpdate(Integer... progress) {
			dialog.setProgress(progress[0].intValue());
		}

		/**
		 * Back on the UI thread: reloads prefs and the family list from ftable, rebuilds today
		 * ticks for a CallFlag 2 reload, shows the list, then starts the photo scan with the same
		 * CallFlag.
		 */
		protected void onPostExecute(String result) {
	        if (dialog.isShowing()) {
	            dialog.dismiss();
	        }
			GetThePrefs();
			BuildFilterList();

		    if(CallFlag==2){
				RestoreTodayTicks();
		    }
			BirdListQuery(filterCriteria);
			new TaskBuildPhotos(CallFlag).execute();
	   }
	}
	
	/**
	 * Adds parsefilter to filterList unless one of the first nfilter entries already equals it or
	 * the list holds maxf names. Example: "Ducks", "Ducks", "Owls" leave ["Ducks","Owls"] with
	 * nfilter 2; a 51st distinct name is dropped.
	 */
	private void addToFilter(String parsefilter){
		boolean flag=false;
		for(int j=0;(j<nfilter)&&(j<maxf)&&(!flag);j++) {
			if(parsefilter.contentEquals(filterList[j])) flag=true;
		}
	  	if(!flag&&(nfilter<maxf)){
	  		filterList[nfilter]=parsefilter;
  			nfilter++;
	  	}
	}

	/**
	 * Rebuilds phototable from the files in the photos folder, then starts TaskBuildSounds with
	 * the same CallFlag.
	 */
	private class TaskBuildPhotos extends AsyncTask<String, Integer, String> {
		Integer count;
	    private final ProgressDialog dialog = new ProgressDialog(EvtaNex.this);
		int CallFlag;

		public TaskBuildPhotos(int ci){
			this.CallFlag = ci;
		}
		
		/**
		 * Counts files only to size the progress bar (0 when the folder is absent or listing
		 * fails) and empties phototable on the UI thread before the background insert.
		 */
		protected void onPreExecute() {
	    	count=0;

			File sdcard = Environment.getExternalStorageDirectory();
			File directory=new File(sdcard + "/ECBirdingChecklist/photos");
			if(directory.exists() && directory.isDirectory()){
				File[] photoarray=directory.listFiles();
				if (photoarray == null) {
				// listing failed
				count=0;
				} else {
					count=photoarray.length;
				}
			}
			
			db1.execSQL("DELETE FROM phototable");
			
			dialog.setMessage("Scanning photos folder ...");
	        dialog.setMax(count);
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.show();
	    }
		
	    protected String doInBackground(String... params) {	
	    	if(SDcard.hasStorage(false)){
	    		File sdcard = Environment.getExternalStorageDirectory();
	    		File directory=new File(sdcard + "/ECBirdingChecklist/photos");
				if(directory.exists() && directory.isDirectory()){
					File[] listFile=directory.listFiles();
					if (listFile == null) listFile = new File[0]; // listing failed
					int i=0;
					// All file rows go in one transaction; a failed insert is only logged, so the
					// rest still commit.
					db1.beginTransaction();			    	
					try {
						for (File tempfile: listFile) {
							try {
								String temp1=tempfile.getName();
								// The bird ref is characters 1 to 5 of the file name, e.g.
								// "x01234_a.jpg" gives "01234". A name shorter than six characters
								// throws and is skipped by the inner catch; the .nomedia file is
								// indexed with ref "nomed".
								String temp2=temp1.substring(1,6);
								ContentValues sVals = new ContentValues();
								sVals.put("ref",temp2);
								sVals.put("filename",temp1);
							   	try {
							   		db1.insertOrThrow("phototable", null, sVals);
								} catch (Exception ex) {
									Log.d("Photofiles tb db ins", ex.toString());
								}
								i++;
								publishProgress(i);
							} catch (Exception ex) {
								Log.d("sd.card photos ", ex.toString());
							}
						}
						db1.setTransactionSuccessful();
					} finally {
						db1.endTransaction();
					}			        
		        } else {
		        	Log.d("read images","no directory");
		        }
	    	} else {
	        	Log.d("read photos","no directory");
	        }
	    	System.gc();
	       	return null;
	    }
	    
	    protected void onProgressUpdate(Integer... progress) {
	    	dialog.setProgress(progress[0].intValue());
	    }   
	    
	    /**
	     * The next task starts from onPostExecute, so the scans run one after another rather than
	     * concurrently.
	     */
	    protected void onPostExecute(String result) {
	    	if (dialog.isShowing()) {
	            dialog.dismiss();
	        }
	    	new TaskBuildSounds(CallFlag).execute();
		}
	}
	
	/**
	 * Same scan as TaskBuildPhotos for the sounds folder into soundtable, then starts
	 * TaskBuildListviewIcons with the same CallFlag.
	 */
	private class TaskBuildSounds extends AsyncTask<String, Integer, String> {
		Integer count;
	    private final ProgressDialog dialog = new ProgressDialog(EvtaNex.this);
		int CallFlag;

		public TaskBuildSounds(int ci){
			this.CallFlag = ci;
		}
	
		/**
		 * Progress size only; soundtable is emptied here on the UI thread before doInBackground
		 * refills it.
		 */
		protected void onPreExecute() {
	    	count=0;
	    	
			File sdcard = Environment.getExternalStorageDirectory();
			File directory=new File(sdcard + "/ECBirdingChecklist/sounds");
			if(directory.exists() && directory.isDirectory()){
				File[] soundarray=directory.listFiles();
				if (soundarray != null) count=soundarray.length; // else listing failed
			}
			
			db1.execSQL("DELETE FROM soundtable");
			
			dialog.setMessage("Scanning sounds folder ...");
	        dialog.setMax(count);
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.show();
	    }
		
	    /**
	     * Each sound file becomes a soundtable row whose ref is characters 1 to 5 of its name;
	     * short names are skipped and all inserts share one transaction.
	     */
	    protected String doInBackground(String... params) {	
	    	if(SDcard.hasStorage(false)){
	    		File sdcard = Environment.getExternalStorageDirectory();
	    		File directory=new File(sdcard + "/ECBirdingChecklist/sounds");
				if(directory.exists() && directory.isDirectory()){
					File[] listFile=directory.listFiles();
					if (listFile == null) listFile = new File[0]; // listing failed
					int i=0;
					db1.beginTransaction();			    	
					try {
						for (File tempfile: listFile) {
							try {
								String temp1=tempfile.getName();
								String temp2=temp1.substring(1,6);
								ContentValues sVals = new ContentValues();
								sVals.put("ref",temp2);
								sVals.put("filename",temp1);
							   	try {
							   		db1.insertOrThrow("soundtable", null, sVals);
								} catch (Exception ex) {
									Log.d("Soundfiles tb db ins", ex.toString());
								}
								i++;
								publishProgress(i);
							} catch (Exception ex) {
								Log.d("sd.card photos ", ex.toString());
							}
						}
						db1.setTransactionSuccessful();
					} finally {
						db1.endTransaction();
					}			        
		        } else {
		        	Log.d("read images","no directory");
		        }
	    	} else {
	        	Log.d("read sounds","no directory");
	        }
	       	System.gc();
	       	return null;
	    }
	    
	    protected void onProgressUpdate(Integer... progress) {
	    	dialog.setProgress(progress[0].intValue());
	    }   
	    
	    /**
	     * Passes CallFlag on so the icon task can decide whether to restore the lifelist.
	     */
	    protected void onPostExecute(String result) {	
	    	if (dialog.isShowing()) {
	            dialog.dismiss();
	        }			
			new TaskBuildListviewIcons(CallFlag).execute();
		}
	}
	
	/**
	 * Sets the photos and sounds columns of birddata from phototable and soundtable so the list
	 * can mark birds that have media.
	 */
	private class TaskBuildListviewIcons extends AsyncTask<String, Integer, String> {
	    private final ProgressDialog dialog = new ProgressDialog(EvtaNex.this);
	    private boolean running = true;
		int CallFlag;

		public TaskBuildListviewIcons(int ci){
			this.CallFlag = ci;
		}
	
		/**
		 * The progress maximum is the row count of both tables; the dialog is cancelable and
		 * cancels the task.
		 */
		protected void onPreExecute() {
	    	Integer count=0;
	    	Cursor cur = db.rawQuery("SELECT * FROM phototable", null);
	   		if (cur.moveToNext()) {
	   			count=cur.getCount();  			
			}
			cur.close();
			
			Cursor cur1 = db.rawQuery("SELECT * FROM soundtable", null);
			if (cur1.moveToNext()) {
				count+=cur1.getCount();  			
			}
			cur1.close();
			
			dialog.setMessage("Building icons for main list ...");
	        dialog.setMax(count);
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			// After a cancel, AsyncTask calls onCancelled instead of onPostExecute, so no lifelist
			// restore follows.
			dialog.setCancelable(true);
	        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {  
	                @Override  
	                public void onCancel(DialogInterface dialog) {  
	                        TaskBuildListviewIcons.this.cancel(true);  
	                }  
	        });  
			dialog.show();

			// Every bird is reset to "0" first, so birds whose files were removed lose their
			// flags; the rows in the two tables then set the flags again.
			ContentValues cvalz = new ContentValues();
			cvalz.put("photos","0");  	   	  
			db1.update("birddata", cvalz, null,null);	
			cvalz = new ContentValues();
			cvalz.put("sounds","0");  	   	  
			db1.update("birddata", cvalz, null,null);	
			c.requery();
	    }
		
	    protected String doInBackground(String... params) {
	    	int i=0;
    		String testref="00000";
    		String testref1="00000";
    		String temp1;
    		
    		// Ordering by ref puts a bird's files next to each other, so comparing with the
    		// previous ref updates each bird once. Example refs 00012, 00012, 00040 give two
    		// updates.
    		Cursor cur = db.rawQuery("SELECT * FROM phototable ORDER BY ref ASC", null);
	   		if (cur.moveToNext()) {
	   			db1.beginTransaction();			    	
				try {
			   		while (!cur.isAfterLast()) {
						temp1=cur.getString(cur.getColumnIndex("ref"));

						if(!temp1.contentEquals(testref)){
							ContentValues cv = new ContentValues();
							cv.put("photos",Integer.valueOf(1));
							db1.update("birddata", cv,  "ref=?", new String[]{temp1});
						}

						i++;
						publishProgress(i);
						testref=temp1;
			   			cur.moveToNext();
		   			}
					db1.setTransactionSuccessful();
		   		} finally {
					db1.endTransaction();
				}		   		
			}  
			cur.close();

			// Same pass for sounds; progress continues from the photo count so the bar reaches the
			// combined maximum.
			Cursor cur1 = db.rawQuery("SELECT * FROM soundtable ORDER BY ref ASC", null);
			if (cur1.moveToNext()) {
				db1.beginTransaction();
				try {
			   		while (!cur1.isAfterLast()) {
						temp1=cur1.getString(cur1.getColumnIndex("ref"));

						if(!temp1.contentEquals(testref1)){
							ContentValues cv = new ContentValues();
							cv.put("sounds",Integer.valueOf(1));
							db1.update("birddata", cv,  "ref=?", new String[]{temp1});
						}

						i++;
						publishProgress(i);
						testref1=temp1;
			   			cur1.moveToNext();
		   			}
					db1.setTransactionSuccessful();
		   		} finally {
					db1.endTransaction();
				}		   		
			}  
			cur1.close();
	    	System.gc();
	       	return null;
	    }
	    
	    protected void onProgressUpdate(Integer... progress) {
	    	dialog.setProgress(progress[0].intValue());
	    }   
	    
	    protected void onCancelled() {
	        running = false;  
	    }  
	    
	    /**
	     * Refreshes the list for the new media flags; after a first load or reload (CallFlag 1 or
	     * 2) it restores ticks from lifelist.csv, which a manual scan (3) does not do.
	     */
	    protected void onPostExecute(String result) {
	    	if (dialog.isShowing()) {
	            dialog.dismiss();
	        }
	    	c.requery();

	    	if(CallFlag==2 || CallFlag==1){
	    		new TaskRestoreTickList("").execute();
	    	}
		}
	}
	
 	/**
 	 * Writes lifelist.csv on the calling thread; callflag 1 shows the result message, 2 stays
 	 * silent for autosaves.
 	 */
 	private void SaveTickListW(int callflag){
		String message="";  	
  		
  		message=savingTickList();
  		
  		switch(callflag){
  		case 1: //Routine - using file
	    	Toast.makeText(EvtaNex.this, message, Toast.LENGTH_SHORT).show();
  			break;
  		case 2: //autosave closing app
  			break;
  		}	    	
  	}

	/**
	 * Background version of SaveTickListW: the file is written in doInBackground and the message
	 * shown, for CallFlag 1, in onPostExecute.
	 */
	private class SaveTickList extends AsyncTask<String, Void, String> {
		int CallFlag;

		public SaveTickList(int ci){
			this.CallFlag = ci;
		}
		
		protected String doInBackground(String... params) {
			return savingTickList();
		}
		
		protected void onPostExecute(String result) {
			switch(CallFlag){
			case 1: //Routine - using file
				Toast.makeText(EvtaNex.this, result, Toast.LENGTH_SHORT).show();
				break;					
			case 2: //autosave closing app
				break;
			}	    	
		}
	}
	
	/**
	 * Writes the lifelist CSV: a header row, one row per bird, then four totals rows, and returns
	 * a message for the toast. It returns an empty message when the query finds no rows and an
	 * error message when storage is absent or writing fails.
	 */
	private String savingTickList(){
		String tempstr,message="";
		int j=0;

		if(SDcard.hasStorage(true)){
			Cursor cur;
			// The full mode lists every bird by taxon; otherwise only birds with a "Y" in any of
			// the four regional tick columns.
			if(fullLifelistFlag){
				cur = db.rawQuery("SELECT * FROM birddata ORDER BY taxon ASC", null);
			} else {
				cur = db.rawQuery("SELECT * FROM birddata WHERE ectick=? OR gptick=? OR petick=? OR botick=? ORDER BY taxon ASC", 
						new String[] {"Y","Y","Y","Y"} );
			}
			
			if (cur.moveToNext()) {
				try {
					File sdcard = Environment.getExternalStorageDirectory();
					if (sdcard.canWrite()) {
						File file = new File(sdcard + "/ECBirdingChecklist/", "lifelist.csv");
						// The previous lifelist.csv is renamed to lifelist.bak before the new file
						// is written.
						if(file.exists()){
							file.renameTo(new File(sdcard + "/ECBirdingChecklist/", "lifelist.bak"));
						}

						FileWriter fw=new FileWriter(file);
						try (BufferedWriter bw=new BufferedWriter(fw)) {

						// The header's first field is the number of bird rows, which
						// TaskRestoreTickList reads back as its progress maximum.
						tempstr=Integer.valueOf(cur.getCount()).toString();
						tempstr=tempstr+",Bird name,Tickable,Last seen,Location,Ecuador,Galapagos,Peru,Bolivia";
						bw.write(tempstr);
						bw.newLine();

						while (!cur.isAfterLast()) {
							tempstr=cur.getString(cur.getColumnIndex("ref"))+ ",";
							tempstr=tempstr+cur.getString(cur.getColumnIndex("cname"));

							// Row layout: ref, cname, Y or N for species starting with S, last
							// seen, last place, then the Ecuador, Galapagos, Peru and Bolivia
							// ticks, e.g. "01234,Name,Y,-,-,Y,N,N,N".
							if(cur.getString(cur.getColumnIndex("species")).charAt(0)=='S'){
								tempstr=tempstr+",Y";
							} else {
								tempstr=tempstr+",N";
							}

							boolean nullflag=false;
							if(cur.getString(cur.getColumnIndex("ectick")).charAt(0)=='Y') nullflag=true;
							if(cur.getString(cur.getColumnIndex("gptick")).charAt(0)=='Y') nullflag=true;
							if(cur.getString(cur.getColumnIndex("petick")).charAt(0)=='Y') nullflag=true;
							if(cur.getString(cur.getColumnIndex("botick")).charAt(0)=='Y') nullflag=true;

							// In full mode unticked birds get "***" for last seen and place and no
							// tick columns; TaskRestoreTickList skips rows with "***" in that
							// position. j counts only rows written with full data.
							if(fullLifelistFlag && !nullflag){
								tempstr=tempstr+",***"+",***";
							} else {
								if(cur.getString(cur.getColumnIndex("lastseen")).contentEquals("")){
									tempstr=tempstr+",-";
								} else {
									tempstr=tempstr+","+cur.getString(cur.getColumnIndex("lastseen"));
								}
								if(cur.getString(cur.getColumnIndex("lastplace")).contentEquals("")){
									tempstr=tempstr+",-";
								} else {
									tempstr=tempstr+","+cur.getString(cur.getColumnIndex("lastplace"));
								}
								tempstr=tempstr+","+cur.getString(cur.getColumnIndex("ectick")).toString();
								tempstr=tempstr+","+cur.getString(cur.getColumnIndex("gptick")).toString();
								tempstr=tempstr+","+cur.getString(cur.getColumnIndex("petick")).toString();
								tempstr=tempstr+","+cur.getString(cur.getColumnIndex("botick")).toString();
								j++;
							}

							bw.write(tempstr);	
							bw.newLine();
							cur.moveToNext();
						}
						cur.close();
						// Totals rows start with "-" so the restore skips them; each reads
						// "-,label,-,-,-," then the four regional counts. Tickable species are
						// species "S", sub-species are neither S nor I, domestic are species I,
						// and the grand total counts all ticks.
						tempstr="-,Total tickable species";
						Cursor cur1 = db.rawQuery("SELECT COUNT(*) FROM birddata WHERE ectick=? AND species=?", new String[] {"Y","S"} );
						if (cur1.moveToNext()) {
							tempstr=tempstr+",-"+",-"+",-"+","+Integer.valueOf(cur1.getInt(0)).toString();
						}
						cur1.close();						
						cur1 = db.rawQuery("SELECT COUNT(*) FROM birddata WHERE gptick=? AND species=?", new String[] {"Y","S"} );
						if (cur1.moveToNext()) {
							tempstr=tempstr+","+Integer.valueOf(cur1.getInt(0)).toString();
						}
						cur1.close();	
						cur1 = db.rawQuery("SELECT COUNT(*) FROM birddata WHERE petick=? AND species=?", new String[] {"Y","S"} );
						if (cur1.moveToNext()) {
							tempstr=tempstr+","+Integer.valueOf(cur1.getInt(0)).toString();
						}
						cur1.close();
						cur1 = db.rawQuery("SELECT COUNT(*) FROM birddata WHERE botick=? AND species=?", new String[] {"Y","S"} );
						if (cur1.moveToNext()) {
							tempstr=tempstr+","+Integer.valueOf(cur1.getInt(0)).toString();
						}
						cur1.close();	
						bw.write(tempstr);
						bw.newLine();
						tempstr="-,Sub-species total";
						cur1 = db.rawQuery("SELECT COUNT(*) FROM birddata WHERE ectick=? AND species!=? AND species !=?", new String[] {"Y","S","I"} );
						if (cur1.moveToNext()) {
							tempstr=tempstr+",-"+",-"+",-"+","+Integer.valueOf(cur1.getInt(0)).toString();
						}
						cur1.close();						
						cur1 = db.rawQuery("SELECT COUNT(*) FROM birddata WHERE gptick=? AND species!=? AND species !=?", new String[] {"Y","S","I"} );
						if (cur1.moveToNext()) {
							tempstr=tempstr+","+Integer.valueOf(cur1.getInt(0)).toString();
						}
						cur1.close();	
						cur1 = db.rawQuery("SELECT COUNT(*) FROM birddata WHERE petick=? AND species!=? AND species !=?", new String[] {"Y","S","I"} );
						if (cur1.moveToNext()) {
							tempstr=tempstr+","+Integer.valueOf(cur1.getInt(0)).toString();
						}
						cur1.close();
						cur1 = db.rawQuery("SELECT COUNT(*) FROM birddata WHERE botick=? AND species!=? AND species !=?", new String[] {"Y","S","I"} );
						if (cur1.moveToNext()) {
							tempstr=tempstr+","+Integer.valueOf(cur1.getInt(0)).toString();
						}
						cur1.close();							
						bw.write(tempstr);
						bw.newLine();
						tempstr="-,Domestic (non-tickable) total";
						cur1 = db.rawQuery("SELECT COUNT(*) FROM birddata WHERE ectick=? AND species=?", new String[] {"Y","I"} );
						if (cur1.moveToNext()) {
							tempstr=tempstr+",-"+",-"+",-"+","+Integer.valueOf(cur1.getInt(0)).toString();
						}
						cur1.close();
						cur1 = db.rawQuery("SELECT COUNT(*) FROM birddata WHERE gptick=? AND species=?", new String[] {"Y","I"} );
						if (cur1.moveToNext()) {
							tempstr=tempstr+","+Integer.valueOf(cur1.getInt(0)).toString();
						}
						cur1.close();	
						cur1 = db.rawQuery("SELECT COUNT(*) FROM birddata WHERE petick=? AND species=?", new String[] {"Y","I"} );
						if (cur1.moveToNext()) {
							tempstr=tempstr+","+Integer.valueOf(cur1.getInt(0)).toString();
						}
						cur1.close();	
						cur1 = db.rawQuery("SELECT COUNT(*) FROM birddata WHERE botick=? AND species=?", new String[] {"Y","I"} );
						if (cur1.moveToNext()) {
							tempstr=tempstr+","+Integer.valueOf(cur1.getInt(0)).toString();
						}
						cur1.close();
						bw.write(tempstr);
						bw.newLine();
						tempstr="-,Grand total";
						cur1 = db.rawQuery("SELECT COUNT(*) FROM birddata WHERE ectick=?", new String[] {"Y"} );
						if (cur1.moveToNext()) {
							tempstr=tempstr+",-"+",-"+",-"+","+Integer.valueOf(cur1.getInt(0)).toString();
						}
						cur1.close();
						cur1 = db.rawQuery("SELECT COUNT(*) FROM birddata WHERE gptick=?", new String[] {"Y"} );
						if (cur1.moveToNext()) {
							tempstr=tempstr+","+Integer.valueOf(cur1.getInt(0)).toString();
						}
						cur1.close();	
						cur1 = db.rawQuery("SELECT COUNT(*) FROM birddata WHERE petick=?", new String[] {"Y"} );
						if (cur1.moveToNext()) {
							tempstr=tempstr+","+Integer.valueOf(cur1.getInt(0)).toString();
						}
						cur1.close();	
						cur1 = db.rawQuery("SELECT COUNT(*) FROM birddata WHERE botick=?", new String[] {"Y"} );
						if (cur1.moveToNext()) {
							tempstr=tempstr+","+Integer.valueOf(cur1.getInt(0)).toString();
						}
						cur1.close();
						bw.write(tempstr);
						bw.newLine();
						}

						// j is the number of rows written with tick data, not the number of
						// totals.
						if(fullLifelistFlag){
							message="Lifelist with full bird list and "+j+" ticks successfully written to SD card!";
						} else {
							message="Lifelist ("+j+" ticks) successfully written to SD card!";	 
						}	      					 
					}
				} catch (IOException ioe) {
					// The IOException text is returned as the message; with CallFlag 1 it is shown
					// in the toast.
					message="Could not write file "+ioe.getMessage();
				}
			}
			cur.close();
		} else {
			message="No SD card storage, cannot save Lifelist!";
		}
		return message;	
	}
  	
	/**
	 * Offers a lifelist CSV to merge into the current ticks, pre-filling the file name and letting
	 * the user edit it before running TaskRestoreTickList in merge mode.
	 */
	private void MergeTickList(){
		File folder = new File(Environment.getExternalStorageDirectory().toString()+"/ECBirdingChecklist/");
		String[] fileList = null;
		String tempstr="lifelist.csv";
		int fileCount=0;

		// Lists csv files directly in the ECBirdingChecklist folder; subdirectories are excluded.
		if (folder.isDirectory()) {
			File[] listFile=folder.listFiles(new FileFilter(){
				public boolean accept(File file){
			    	if (file.isDirectory())
			    		return false;
			    	if (file.getName().toLowerCase().endsWith("csv")) 
			    		return true;
			    	else
			    		return false;
				}});
			fileList=new String[listFile.length];
			for (File tempfile: listFile) {
        		fileList[fileCount]=tempfile.getName();
        		fileCount++;
    		}
		} else {
			Log.d("BuildCSVsArray"," directory error");
		}
		
		//suggest the last csv file that is neither the lifelist nor the stats file
		if(fileCount>1){
			// The suggestion is the last matching name in listing order, which File.listFiles does
			// not define; it is lowercased, and with one or no csv file the default lifelist.csv
			// stays.
			for(int i=0;i<fileCount;i++){
				String fname=fileList[i].toLowerCase();
				if(!fname.contentEquals("lifelist.csv") & !fname.contentEquals("mystats.csv")){
					tempstr=fname;
				}
			}
		}
	
		final String mfile=tempstr;
	    AlertDialog.Builder alert = new AlertDialog.Builder(this);
	    
	    final EditText input = new EditText(this);
	    input.setText(mfile);
	    
		alert.setMessage("Do you want to merge the contents of the Lifelist file below with your current list? (Change Lifelist filename if required)")
			.setTitle("Merge Lifelist")
   	    	.setView(input)
    	    .setCancelable(false)
    	    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {  
    	    	public void onClick(DialogInterface dialog, int id) {
	    			// A non-empty name puts TaskRestoreTickList in merge mode; clearing the box
	    			// makes it restore lifelist.csv with all ticks cleared first.
	    			String mfile=input.getText().toString();
	    			Log.d("mfile builder",mfile);
    	   	    	new TaskRestoreTickList(mfile).execute();
    	      	}  
	      	})
	        .setNegativeButton("No", new DialogInterface.OnClickListener() {   
    	 	   public void onClick(DialogInterface dialog, int id) {  
    	 		    dialog.cancel();  
    	 	    }  
    	 	});
	    AlertDialog dialog = alert.create();
		dialog.show();
	}
  	
  	/**
  	 * Confirms before doClearTicklist wipes every regional tick.
  	 */
  	private void ClearTickList(){
     	AlertDialog.Builder builder = new AlertDialog.Builder(this);
     	builder.setMessage("Are you sure you want to erase your Lifelist? (All ticks will be cleared, "
        		+ "but you can immediately restore from your last saved Lifelist)")
    	       .setTitle("Clear Lifelist")
    	    .setCancelable(false)
    	    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {  
    	    	public void onClick(DialogInterface dialog, int id) {
    	   	    	doClearTicklist();
		      	}  
	      	})
	        .setNegativeButton("No", new DialogInterface.OnClickListener() {   
    	 	   public void onClick(DialogInterface dialog, int id) {  
        	          dialog.cancel();  
    	 	    }  
    	 	});
     	AlertDialog alert = builder.create();
     	alert.show();    	  	
  	}
  	
	/**
	 * Sets all four regional tick columns to "N" for every bird; last-seen data is left as it is.
	 */
	protected void doClearTicklist(){  
		ContentValues vals = new ContentValues();
		vals.put("ectick","N");
		vals.put("gptick","N");
		vals.put("petick","N");
		vals.put("botick","N");  	   	  
		db1.update("birddata", vals, null, null);
    	c.requery();	    	
	}

  	/**
  	 * Reads a lifelist CSV back into birddata: with an empty file name it replaces all ticks from
  	 * lifelist.csv, with a name it merges that file over the current ticks.
  	 */
  	private class TaskRestoreTickList extends AsyncTask<String, Integer, String> {
  		Integer count;
  		Boolean progressBar;
  		Boolean oldec=false;
  	  	private final ProgressDialog dialog = new ProgressDialog(EvtaNex.this);
  	  	String mf;
  	  	
  	  	/**
  	  	 * mfile "" means restore lifelist.csv; any other value names a file in the
  	  	 * ECBirdingChecklist folder to merge.
  	  	 */
  	  	public TaskRestoreTickList(String mfile) {
  	  		this.mf=mfile;
  	  	}
  	  	
	  	/**
	  	 * Reads only the header line to set up progress; an absent or empty file ends in the catch
	  	 * and an indeterminate dialog is shown.
	  	 */
	  	protected void onPreExecute() {
	  		count=0;
	    	progressBar=false;
	  		int j=0;
	  		
	  		if(SDcard.hasStorage(false)){
				try { 
					File sdcard = Environment.getExternalStorageDirectory();
					
					String filestr="lifelist.csv";
					if(!mf.contentEquals("")){
						filestr=mf;
					} 
					File file = new File(sdcard + "/ECBirdingChecklist/", filestr);
	    	   	    	    	    	
					FileInputStream input = new FileInputStream(file);
					BufferedReader bR = new BufferedReader(new InputStreamReader(input));
					String line= new String();
					line = bR.readLine();
					input.close();
					// The first header token is kept in filestr; the remaining tokens are counted
					// in j.
					StringTokenizer st = new StringTokenizer(line,",");
					filestr = st.nextToken();							
					while (st.hasMoreTokens()) {
						st.nextToken();
						j++;
					}
					// The header savingTickList writes has eight tokens after the count, so j is 8
					// and oldec stays false; more than nine marks a layout whose Peru and Bolivia
					// columns are not read.
					if(j>9){
						oldec=true;
					}
				
					// A positive numeric first field gives the progress maximum, e.g. "152,Bird
					// name,..." sets 152; "Ref" or non-numeric text keeps the spinner style.
					if(!filestr.contentEquals("Ref")){
						try{
							Integer flag1 = Integer.parseInt(filestr);
			    	    	if(flag1>0) {
			    	    		count=flag1;
			    	    		progressBar=true;
				    	    }
						} catch (NumberFormatException nef) {
				    		progressBar=false;
						}
					}
				} catch (Exception ex) {
					Log.d("onPreExecute res ticks", ex.toString());
				}
			}
			dialog.setMessage("Restoring Lifeticks, please wait a moment ...");
	        if(progressBar){
	        	dialog.setMax(count);
	        	dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	        }
			dialog.show();
	    }
	    
	    /**
	     * Applies the file to birddata in one transaction; count ends as the number of birds
	     * updated.
	     */
	    protected String doInBackground(String... params) {
	    	String temp1="";

		    if(SDcard.hasStorage(false)){
		    	boolean flag=false;

				File sdcard = Environment.getExternalStorageDirectory();
		    
				String filestr="lifelist.csv";
				if(!mf.contentEquals("")){
					filestr=mf;
					flag=true;
				} 
				File file = new File(sdcard + "/ECBirdingChecklist/", filestr);
				
				if(file.exists()){
					try {
						FileInputStream input = new FileInputStream(file);
						BufferedReader bR = new BufferedReader(new InputStreamReader(input));

						// In restore mode all ticks are cleared inside the same transaction, so a
						// failure also undoes the clearing.
						db1.beginTransaction();
						try {
							String line= new String();

							//skip the header line
							bR.readLine();
							if(!flag){
	    	        			ContentValues icv = new ContentValues();
	    	   	   			    icv.put("ectick","N");
	    	   	   			    icv.put("gptick","N");
	    	   	   			    icv.put("petick","N");
	    	   	   	   			icv.put("botick","N");  	   	  
	    	   	   			    db1.update("birddata", icv, null, null);
	    	   	    	}
		        		
	    	   	    	count=0;
	    	   	    	String[] tempStr = new String[22];
	    	   	     	int k1;
	    	   	    
	    	   	    	while ((line = bR.readLine()) != null) {
	    	   	    		//lines starting with '-' hold the totals
	    	   	    		if(line.charAt(0)!='-'){
	    	   	    			// Rows are split on commas into tempStr; an empty line makes
	    	   	    			// charAt throw, which rolls the whole restore back.
	    	   	    			StringTokenizer st = new StringTokenizer(line,",");
	    	   	    			k1=0;
	    	   	    			while (st.hasMoreTokens()) {
	    	   	    				tempStr[k1]=st.nextToken();
	    	   	    				k1++;
	    	   	    			}
		       	            		// Rows with "***" are unticked birds from a full save and are
		       	            		// skipped, leaving the database values for that bird
		       	            		// unchanged.
		       	            		if(!tempStr[3].contentEquals("***")){ 
		       	            			// Sets the shared flag, so later saves through
		       	            			// savingTickList write every bird.
		       	            			fullLifelistFlag=true;
		       	            			ContentValues cv = new ContentValues();
		       	            			temp1=tempStr[0];
		       	            			cv.put("lastseen", tempStr[3]);
		       	            			cv.put("lastplace", tempStr[4]);
		       	            			cv.put("ectick", tempStr[5]);
		       	            			cv.put("gptick",tempStr[6]);
		       	            			// Tick values and last-seen fields are copied from the
		       	            			// file unchanged, "-" placeholders included, into the bird
		       	            			// with the matching ref.
		       	            			if(!oldec){
		       	            				cv.put("petick",tempStr[7]);
		       	            				cv.put("botick",tempStr[8]);
		       	            			}
		       	            			db1.update("birddata", cv,  "ref=?", new String[] {temp1});
	    			    				count++;		       	            		
	    			    				if(progressBar){
	    									publishProgress(count);
	    			    				}
		       	            		}
	    	   	    		}
	    	   	    	}
					db1.setTransactionSuccessful();
					} finally {
						db1.endTransaction();
						input.close();
					}															
			    } catch (Exception ex) {
			    	// Reset to match the rollback, so the toast reports 0 restored ticks.
			    	count=0; // rolled back
			    	Log.d("restore tick list ", ex.toString());
		   	    }
			}				
		}
	      return null;
	    }
	    
	    protected void onProgressUpdate(Integer... progress) {
			dialog.setProgress(progress[0].intValue());
	    }     	  	
	    
	    /**
	     * Runs whether or not the file was read and refreshes the list with the restored ticks.
	     */
	    protected void onPostExecute(String result) {
	        if (dialog.isShowing()) {
	            dialog.dismiss();
	        }
	    	Toast.makeText(EvtaNex.this, "Successfully restored "+count+" Lifelist ticks!", Toast.LENGTH_LONG).show();
	    	c.requery();	    	
		}
  	}  
  	
  	/**
  	 * Confirms before a restore from lifelist.csv, which clears existing ticks first.
  	 */
  	private void RestoreTickList(){
     	AlertDialog.Builder builder = new AlertDialog.Builder(this);
     	builder.setMessage("Are you sure you want to restore your Lifelist? (Existing Lifelist ticks will be over-written)")
    	       .setTitle("Restore Lifelist")
    	    .setCancelable(false)
    	    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {  
    	    	public void onClick(DialogInterface dialog, int id) {
    	   	    	new TaskRestoreTickList("").execute();
		      	}  
	      	})
	        .setNegativeButton("No", new DialogInterface.OnClickListener() {   
    	 	   public void onClick(DialogInterface dialog, int id) {  
        	          dialog.cancel();  
    	 	    }  
    	 	});
     	AlertDialog alert = builder.create();
     	alert.show();    	  	
  	}

  	/**
  	 * Asks for a base file name and passes it with qflag to SaveQuickList: 0 saves quicktick
  	 * birds, 1 saves today-ticked birds.
  	 */
  	private void SaveQuickDialog(final int qflag){
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Quicklist filename");
		builder.setMessage("Enter filename:");

		final EditText input = new EditText(this);
		builder.setView(input);

		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String qname = input.getText().toString();

				SaveQuickList(qflag,qname);
			}
		});

		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		builder.show();
	}

  	/**
  	 * Writes the chosen birds as "ref,cname" lines with no header to quicklists/<name>.csv.
  	 * Storage is checked before Constants.DemoVersion, which is why the demo message appears in
  	 * two branches.
  	 */
  	private void SaveQuickList(int sflag, String saveFilename){
		if(SDcard.hasStorage(true)){
			if(!Constants.DemoVersion){
				Cursor cur;

				if(sflag==0){
					cur = db.rawQuery("SELECT * FROM birddata WHERE quicktick=? ORDER BY taxon ASC", new String[] {"Y"});
				} else {
					cur = db.rawQuery("SELECT * FROM birddata WHERE todaytick=? ORDER BY taxon ASC", new String[] {"Y"});
				}

				if (cur.moveToNext()) {
					try {
						File sdcard = Environment.getExternalStorageDirectory();
						if (sdcard.canWrite()) {

							// If the name is taken a number is appended until the name is free:
							// with "Coast.csv" present the file becomes "Coast (1).csv", then
							// "Coast (2).csv".
							String tempstr1=saveFilename+".csv";
							File file = new File(sdcard + "/ECBirdingChecklist/quicklists/",
									tempstr1);

							//append a number until the filename is unused
							Integer numpref=1;
							String tempstr2=saveFilename;
							while(file.exists()) {
								tempstr2 = saveFilename + " (" + numpref.toString() + ")";
								tempstr1 = tempstr2 + ".csv";
								file = new File(sdcard + "/ECBirdingChecklist/quicklists/",
										tempstr1);
								numpref++;
							}
							// quickListName changes before writing; on an IOException it is read
							// back from the default preferences.
							quickListName=tempstr2;
							
							FileWriter fw=new FileWriter(file);
							Integer numticks=0;
							try (BufferedWriter bw=new BufferedWriter(fw)) {
							while (!cur.isAfterLast()) {
								tempstr2=cur.getString(cur.getColumnIndex("ref"))+ ","+
										cur.getString(cur.getColumnIndex("cname"));
								bw.write(tempstr2);
								bw.newLine(); 
								numticks++;
								
								cur.moveToNext(); 
							}
							}
							cur.close();	
			    	    		Toast.makeText(this, "Quick list ("+
			    	    			numticks+" birds) successfully written to SD card!", Toast.LENGTH_LONG).show();	 
			    	    		
		            			//set prefs here  
			    	    		if(sflag==0){
				    	  			// Only a save of the quicklist itself (sflag 0) stores the
				    	  			// name in the preferences and label; saving from the today
				    	  			// list leaves them as they were.
				    	  			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
				    	    		editor.putString("quickListName", quickListName);
				    	    		editor.commit();
				    	    		txtQuickList.setText("Loaded Quicklist: "+quickListName);
			    	    		}
						}
					} catch (IOException ioe) {
						cur.close();
						quickListName = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("quickListName", "");
						Toast.makeText(this, "Could not write file "+ioe.getMessage(), Toast.LENGTH_LONG).show();
					}
				} else {
    	    		if(sflag==0){
        	    		Toast.makeText(this, "No Quick list entries, nothing to save!", Toast.LENGTH_LONG).show();
            		} else {
        	    		Toast.makeText(this, "Todaylist is empty, nothing to save!", Toast.LENGTH_LONG).show();
            		}
					cur.close();
				}
			} else {
	    		Toast.makeText(this, "Saving not enabled in Demo Version!", Toast.LENGTH_LONG).show();
			}
		} else if(Constants.DemoVersion){
    		Toast.makeText(this, "Saving not enabled in Demo Version!", Toast.LENGTH_LONG).show();
		} else {
    		Toast.makeText(this, "No SD card storage, cannot save Quick list!", Toast.LENGTH_LONG).show();
		}
	}

  	/**
  	 * Confirms, then clears every quicktick, returns the list to all birds without a status
  	 * filter, and forgets the quicklist name in the field and preferences.
  	 */
  	private void ClearQuickList(){
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle("Clear Quick list");
    	builder.setMessage("Do you want to clear the Quick list?");
		
    	builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
    	    public void onClick(DialogInterface dialog, int whichButton) {
    	    	//clear all quicktick entries
    			ContentValues vals = new ContentValues();
    			vals.put("quicktick","N");
    			db1.update("birddata", vals, null, null);
    			
    			filterCriteria="";
    			statusCriteria="";
    			btnAll.setText(" All ");
    			BirdListQuery(filterCriteria);
    			c.requery();
    			
    			txtQuickList.setText("(No Quicklist)");
    			
	  	  		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
	    		editor.putString("quickListName", "");
	    		quickListName="";
	    		editor.commit();

	    		Toast.makeText(EvtaNex.this, "Quick list cleared!", Toast.LENGTH_SHORT).show();
    		}
		});

    	builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
    	    public void onClick(DialogInterface dialog, int whichButton) {
    	        // Canceled.
    	    	dialog.cancel();
    	    }
    	});
    	builder.show();
	}

  	/**
  	 * Backs up logdata to todaybak.csv, one line per sighting in ref order, for
  	 * TaskRestoreTodayLogs to read. If logdata is empty an existing todaybak.csv is deleted
  	 * instead. Nothing happens without storage or when Constants.DemoVersion is set.
  	 */
  	private void SaveTodayList(){
		String tempstr,todayitem;

		if(SDcard.hasStorage(true)){
			if(!Constants.DemoVersion){
				Cursor cur;
				cur = db.rawQuery("SELECT * FROM logdata ORDER BY ref ASC", null);
				
				if (cur.moveToNext()) {
					try {
						File sdcard = Environment.getExternalStorageDirectory();
						if (sdcard.canWrite()) {
							// todaybak.csv is overwritten on every save; no earlier copy is kept.
							File file = new File(sdcard + "/ECBirdingChecklist/", "todaybak.csv");
							
							FileWriter fw=new FileWriter(file);
							Integer numticks=0;
							try (BufferedWriter bw=new BufferedWriter(fw)) {
							while (!cur.isAfterLast()) {
								tempstr=cur.getString(cur.getColumnIndex("ref"))+ ",";
								
								//remove commas from string items in case used on import - replace and reinsert.
								todayitem=cur.getString(cur.getColumnIndex("no"));
								// Empty values are written as "-" because StringTokenizer skips
								// empty fields; without the placeholder the restore would shift
								// every later column. Commas inside values become ";" and are
								// turned back on restore, e.g. "2, maybe" is written as "2;
								// maybe".
								if(todayitem.contentEquals("")){
									tempstr=tempstr+"-,";
								} else {
									tempstr=tempstr+todayitem.replaceAll(",", ";")+",";
								}
								todayitem=cur.getString(cur.getColumnIndex("cname"));
								if(todayitem.contentEquals("")){
									tempstr=tempstr+"-,";
								} else {
									tempstr=tempstr+todayitem.replaceAll(",", ";")+",";
								}
								todayitem=cur.getString(cur.getColumnIndex("date"));
								if(todayitem.contentEquals("")){
									tempstr=tempstr+"-,";
								} else {
									tempstr=tempstr+todayitem.replaceAll(",", ";")+",";
								}
								todayitem=cur.getString(cur.getColumnIndex("time"));
								if(todayitem.contentEquals("")){
									tempstr=tempstr+"-,";
								} else {
									tempstr=tempstr+todayitem.replaceAll(",", ";")+",";
								}
								todayitem=cur.getString(cur.getColumnIndex("site"));
								if(todayitem.contentEquals("")){
									tempstr=tempstr+"-,";
								} else {
									tempstr=tempstr+todayitem.replaceAll(",", ";")+",";
								}								
								todayitem=cur.getString(cur.getColumnIndex("longitude"));
								if(todayitem.contentEquals("")){
									tempstr=tempstr+"-,";
								} else {
									tempstr=tempstr+todayitem.replaceAll(",", ";")+",";
								}
								todayitem=cur.getString(cur.getColumnIndex("latitude"));
								if(todayitem.contentEquals("")){
									tempstr=tempstr+"-,";
								} else {
									tempstr=tempstr+todayitem.replaceAll(",", ";")+",";
								}
								todayitem=cur.getString(cur.getColumnIndex("accuracy"));
								if(todayitem.contentEquals("")){
									tempstr=tempstr+"-,";
								} else {
									tempstr=tempstr+todayitem.replaceAll(",", ";")+",";
								}
								todayitem=cur.getString(cur.getColumnIndex("heard"));
								if(todayitem.contentEquals("")){
									tempstr=tempstr+"-,";
								} else {
									// The heard, photo, video and taped values are written without
									// comma replacement.
									tempstr=tempstr+todayitem+",";
								}
								todayitem=cur.getString(cur.getColumnIndex("photo"));
								if(todayitem.contentEquals("")){
									tempstr=tempstr+"-,";
								} else {
									tempstr=tempstr+todayitem+",";
								}																							
								todayitem=cur.getString(cur.getColumnIndex("video"));
								if(todayitem.contentEquals("")){
									tempstr=tempstr+"-,";
								} else {
									tempstr=tempstr+todayitem+",";
								}
								todayitem=cur.getString(cur.getColumnIndex("taped"));
								if(todayitem.contentEquals("")){
									tempstr=tempstr+"-,";
								} else {
									tempstr=tempstr+todayitem+",";
								}
								todayitem=cur.getString(cur.getColumnIndex("male"));
								if(todayitem.contentEquals("")){
									tempstr=tempstr+"-,";
								} else {
									tempstr=tempstr+todayitem.replaceAll(",", ";")+",";
								}
								todayitem=cur.getString(cur.getColumnIndex("female"));
								if(todayitem.contentEquals("")){
									tempstr=tempstr+"-,";
								} else {
									tempstr=tempstr+todayitem.replaceAll(",", ";")+",";
								}
								todayitem=cur.getString(cur.getColumnIndex("imm"));
								if(todayitem.contentEquals("")){
									tempstr=tempstr+"-,";
								} else {
									tempstr=tempstr+todayitem.replaceAll(",", ";")+",";
								}
								todayitem=cur.getString(cur.getColumnIndex("dead"));
								if(todayitem.contentEquals("")){
									tempstr=tempstr+"-,";
								} else {
									tempstr=tempstr+todayitem.replaceAll(",", ";")+",";
								}
								
								todayitem=cur.getString(cur.getColumnIndex("notes"));
								if(todayitem.contentEquals("")){
									// The notes field ends the line with no trailing comma, giving
									// 18 fields: ref, no, cname, date, time, site, longitude,
									// latitude, accuracy, heard, photo, video, taped, male,
									// female, imm, dead, notes.
									tempstr=tempstr+"-";
								} else {
									tempstr=tempstr+todayitem.replaceAll(",", ";");
								}

								bw.write(tempstr);
								bw.newLine(); 
								cur.moveToNext();
								numticks++;
							}
							}
							cur.close();	
							Log.d("TAG",numticks+" todaylist items saved");
						}
						 
					} catch (IOException ioe) {
						Log.d("SaveTodayList", "Could not write today save "+ioe.getMessage());
					} 
				} else {
					//only deletes old file if applic 
					File sdcard = Environment.getExternalStorageDirectory();
					// Deleting the old backup means a later restore finds no file and reports 0
					// sightings.
					if (sdcard.canWrite()) {
						File file = new File(sdcard + "/ECBirdingChecklist/", "todaybak.csv");
						if(file.exists()){
							file.delete();
							Log.d("SaveTodayList", "Deleted TodaySaveFile");
						}						
					}
				}				
			}
		}	
	}

  	/**
  	 * Confirms before TaskRestoreTodayLogs replaces the current sighting log with the contents of
  	 * todaybak.csv.
  	 */
  	protected void restoreTodayLogs(){
       	AlertDialog.Builder builder = new AlertDialog.Builder(this);
       	builder.setMessage("This will replace current sighting log with last one saved - only attempt this if you lost"
       			+ " your data eg because of application upgrade.")
      	       .setTitle("Restore lost logs")
      	    .setCancelable(false)
      	    .setPositiveButton("Reload", new DialogInterface.OnClickListener() {  
      	    	public void onClick(DialogInterface dialog, int id) {
      	    		new TaskRestoreTodayLogs().execute();
		      	}  
	      	})
	        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {   
    	 	   public void onClick(DialogInterface dialog, int id) {  
        	          dialog.cancel();  
    	 	    }  
    	 	});
       	AlertDialog alert = builder.create();
       	alert.show();    	  	
    }

  	/**
  	 * Replaces logdata with the rows of todaybak.csv and rebuilds the todaytick flags from them.
  	 */
  	private class TaskRestoreTodayLogs extends AsyncTask<String, Integer, String> {
  		Integer count;
  	  	private final ProgressDialog dialog = new ProgressDialog(EvtaNex.this);
  	  	
  	  	protected void onPreExecute() {
			count=0;
			dialog.setMessage("Attempting to restore sighting logs ...");
			dialog.show();
	    }
	    
	    /**
	     * Clearing logdata, resetting todaytick and inserting the rows share one transaction, so a
	     * failure partway leaves the previous log untouched.
	     */
	    protected String doInBackground(String... params) {
	    	String temp1="";
	    	String[] tempStr = new String[20];
	    	int k1;

		    if(SDcard.hasStorage(false)){
		    	File sdcard = Environment.getExternalStorageDirectory();
		    	File file = new File(sdcard + "/ECBirdingChecklist/", "todaybak.csv");

				if(file.exists()){
					try {
						FileInputStream infile = new FileInputStream(file);
						BufferedReader bR = new BufferedReader( new InputStreamReader(infile));

						db1.beginTransaction();

						try {
							String line= new String();

							db1.execSQL("DELETE FROM logdata");
 	            			ContentValues icv = new ContentValues();
 	   	   			    	icv.put("todaytick","N");
 	   	    			    db1.update("birddata", icv, null, null);
 	   	    			    count=0;

							while ((line = bR.readLine()) != null) {
								StringTokenizer st = new StringTokenizer(line, ",");
								k1 = 0;
								while (st.hasMoreTokens()) {
									temp1 = st.nextToken();
									// Every ";" in every field is turned back into ",", reversing
									// the substitution in SaveTodayList.
									temp1=temp1.replaceAll(";",",");
									tempStr[k1] = temp1;
									k1++;
								}
								ContentValues cv = new ContentValues();
								cv.put("ref", tempStr[0]);
								// "-" placeholders become "" for text fields and "0" for the
								// coordinate, accuracy and count fields; cname and the heard,
								// photo, video and taped fields are stored as read.
								if(tempStr[1].contentEquals("-")){tempStr[1]="";}
								cv.put("no", tempStr[1]);
								cv.put("cname", tempStr[2]);
								if(tempStr[3].contentEquals("-")){tempStr[3]="";}
								cv.put("date", tempStr[3]);
								if(tempStr[4].contentEquals("-")){tempStr[4]="";}
								cv.put("time", tempStr[4]);
								if(tempStr[5].contentEquals("-")){tempStr[5]="";}
								cv.put("site", tempStr[5]);
								if(tempStr[6].contentEquals("-")){tempStr[6]="0";}
								cv.put("longitude", tempStr[6]);
								if(tempStr[7].contentEquals("-")){tempStr[7]="0";}
								cv.put("latitude", tempStr[7]);
								if(tempStr[8].contentEquals("-")){tempStr[8]="0";}
								cv.put("accuracy", tempStr[8]);

								cv.put("heard", tempStr[9]);
								cv.put("photo", tempStr[10]);
								cv.put("video", tempStr[11]);
								cv.put("taped", tempStr[12]);
								if(tempStr[13].contentEquals("-")){tempStr[13]="0";}
								cv.put("male", tempStr[13]);
								if(tempStr[14].contentEquals("-")){tempStr[14]="0";}
								cv.put("female", tempStr[14]);
								if(tempStr[15].contentEquals("-")){tempStr[15]="0";}
								cv.put("imm", tempStr[15]);
								if(tempStr[16].contentEquals("-")){tempStr[16]="0";}
								cv.put("dead", tempStr[16]);
								if(tempStr[17].contentEquals("-")){tempStr[17]="";}
								cv.put("notes", tempStr[17]);

								try {
									db1.insertOrThrow("logdata", null, cv);
								} catch (Exception ex) {
									Log.d("Log table res ins ", ex.toString());
								}

								// Each restored sighting sets todaytick "Y" on the bird with its
								// ref, so the today filter matches the restored log.
								temp1 = tempStr[0];
								ContentValues cv1 = new ContentValues();
								cv1.put("todaytick", "Y");
								db1.update("birddata", cv1, "ref=?", new String[]{temp1});
								count++;
							}
							db1.setTransactionSuccessful();

						} finally {
							db1.endTransaction();
							infile.close();
						}
					} catch (Exception ex) {
						// Reset to match the rollback so the toast reports 0 restored sightings.
						count=0; // rolled back
						Log.d("restore of today list ", ex.toString());
					}
				}
		    }
	      return null;
	    }

	    /**
	     * The toast and requery run whether or not the file existed or the restore succeeded.
	     */
	    protected void onPostExecute(String result) {
	        if (dialog.isShowing()) {
	            dialog.dismiss();
	        }
		    Toast.makeText(EvtaNex.this, "Successfully restored "+count+" today log sightings!", Toast.LENGTH_LONG).show();
	    	c.requery();	    	
		}
  	}
	
	/**
	 * Empty implementation required by DialogInterface.OnClickListener.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}

	/**
	 * Looks up the view with id android.R.id.list on first use and caches it; this is separate
	 * from lstMain, which the rest of the class uses, and is null when the layout has no such
	 * view.
	 */
	protected ListView getListView() {
	    if(mListView == null) {
	            mListView = (ListView) findViewById(android.R.id.list);
	    }
	    return mListView;
	}

	protected void setListAdapter(ListAdapter adapter) {
		this.getListView().setAdapter(adapter);
	}
	
	/**
	 * When the list has header or footer views its adapter is a HeaderViewListAdapter; the adapter
	 * it wraps is returned instead.
	 */
	protected ListAdapter getListAdapter() {
	    ListAdapter adapter = this.getListView().getAdapter();
	    if (adapter instanceof HeaderViewListAdapter) {
	            return ((HeaderViewListAdapter)adapter).getWrappedAdapter();
	    } else {
	            return adapter;
	    }
	}
}
