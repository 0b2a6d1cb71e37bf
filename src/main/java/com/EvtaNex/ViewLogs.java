/*
 * Lists the saved CSV logs in the todaylists folder on external storage, in reverse name order,
 * and lets the user view, delete or rename them. Viewing runs a background task that copies the
 * chosen file's rows into the tlogdata table. Once that finishes, it opens ViewLogFile with the
 * file's base name. Delete and rename change the file directly, then rebuild TodayFiles and bind a
 * fresh adapter. List positions index straight into TodayFiles, so the array and the adapter have
 * to be replaced together.
 */
package com.EvtaNex;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

public class ViewLogs extends AppCompatActivity  {

	ListView lstViewLogs;
	/**
	 * Base names of the log files with the last four characters stripped, sorted descending;
	 * positions from the list and the context menu index into it.
	 */
	String[] TodayFiles;
	String outline;
	ArrayAdapter<String> adapter;
	String[] logLine;
	TextView text1,text2;
	LogDialog	logd;

	private MyApplication appdb;
	public LifeDatabase checklistdb;
	public SQLiteDatabase db1;
	/**
	 * Parsed from a preference stored as a string, so a non-numeric value would throw
	 * NumberFormatException in onResume.
	 */
	private Integer GPSformat;
	/**
	 * Cached by getListView after the first lookup.
	 */
	private ListView mListView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewlogs);

		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.steelblue)));
		getSupportActionBar().show();

		appdb = (MyApplication)getApplication();
		checklistdb = appdb.getChecklistdb();
		// The writable handle is kept for the activity's life; LoadLogFile clears and fills
		// tlogdata through it from a worker thread.
		db1 = checklistdb.getWritableDatabase();
		    
		PopulateTodayFileList();
		
		lstViewLogs = (ListView) findViewById(R.id.lstViewLogs);
		// Shown instead of the list when TodayFiles is empty, for example when the folder is
		// missing or storage is not available.
		lstViewLogs.setEmptyView(findViewById(R.id.txtEmptyLogs));
		
		lstViewLogs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> lst, View view, int position, long id) {
				// The row position is the index into TodayFiles of the file to load.
				new doLoadLogFile(position).execute();
			}
		});
  		
		// The adapter keeps the array it was given, so later reassignments of TodayFiles are not
		// seen; that is why delete and rename build a new adapter.
		adapter = new ArrayAdapter<String>(ViewLogs.this, R.layout.viewlog_row_list, R.id.lblToday01, TodayFiles);
		lstViewLogs.setAdapter(adapter);
						
		// A long press on a row then goes through onCreateContextMenu and onContextItemSelected.
		registerForContextMenu(lstViewLogs);
			
	}

	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		GPSformat = Integer.valueOf(prefs.getString("GPSformat", "3"));
	}

	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) 
    {
		super.onCreateContextMenu(menu, view, menuInfo);
    	MenuInflater inflater = getMenuInflater();
    	inflater.inflate(R.menu.logs_context_menu, menu);
    }
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// info.position is the long-pressed row, which is also the TodayFiles index because the
		// list has no header rows.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		int	k;
		switch(item.getItemId())
		{
			case R.id.lgsmnuDelete:
				k = info.position;
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("Do you want to delete " + TodayFiles[k] + "? This will remove the Todaylist from the SD card.")
				       .setCancelable(false)
				       .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				        	   // Runs only after the user confirms; setCancelable(false) keeps
				        	   // back press and outside touches from closing the dialog.
				        	   doDelete(k);
				          }
				           })
				           .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				                dialog.cancel();
				          }
				       });
				AlertDialog alert = builder.create();
				alert.show();
				return(true);
				
			case R.id.lgsmnuView:
				k = info.position;
				new doLoadLogFile(k).execute();
				return(true);
				
			case R.id.lgsmnuRename:
				k = info.position;
		        AlertDialog.Builder adb = new AlertDialog.Builder(this);
		        adb.setTitle("Rename log");
		        adb.setMessage("Enter new name:");
				// Final copy so the OK listener below can read the position.
				final int n = k;
		        final EditText input = new EditText(this);
		        // Pre-filled with the current base name; the user edits it without the .csv
		        // suffix, which is added back below.
		        input.setText(TodayFiles[k]);
		        adb.setView(input);
		        adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int which) {
		            	String newName = input.getText().toString();
		            	boolean OK = false;
		            	File rootPath = Environment.getExternalStorageDirectory();
		        		// Both paths sit in the same folder, so this is a plain rename, e.g.
		        		// "walk" to "walk2" renames walk.csv to walk2.csv.
		        		File oldTodaylist = new File(rootPath, "/ECBirdingChecklist/todaylists/" + TodayFiles[n] + ".csv");
		        		File newTodaylist = new File(rootPath, "/ECBirdingChecklist/todaylists/" + newName + ".csv");
			        	OK = oldTodaylist.renameTo(newTodaylist);
		            	// Only a successful rename rebuilds the list; on failure the old names
		            	// stay shown and a toast reports it.
		            	if(OK) {
		            		PopulateTodayFileList();
		            		adapter = new ArrayAdapter<String>(ViewLogs.this, R.layout.viewlog_row_list, R.id.lblToday01, TodayFiles);
		            		lstViewLogs.setAdapter(adapter);
		            	} else {
		     			   	String text = "Rename failed!";
		     			   	int duration = Toast.LENGTH_LONG;
		     			   	Toast toast = Toast.makeText(ViewLogs.this, text, duration);
		     			   	toast.show();
		            	}
		           }
		        });
		        adb.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {
		                dialog.cancel();
		           }
		        });
		        adb.show();
		        return(true);
		}
		// Menu items not handled above fall through to the default handling.
		return super.onContextItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.logs_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId())
		{
			case R.id.logsmnuHelp:
			    // The help dialog is generic; its title and body are filled from this screen's
			    // string resources before it is shown.
			    bdHelpDialog helpd = new bdHelpDialog(this);
			    
				TextView txtD = (TextView) helpd.findViewById(R.id.htext01); 
				txtD.setText(R.string.logshtext01);
				TextView txtT = (TextView) helpd.findViewById(R.id.Title01);
				txtT.setText(R.string.logshelp);
				helpd.show();
				return true;
			default:
				return super.onOptionsItemSelected(item);			
		}
	}

	private void doDelete(int k) {
		// When SDcard.hasStorage(true) returns false, nothing happens and no message is shown.
		if(SDcard.hasStorage(true))	{
			File rootPath = Environment.getExternalStorageDirectory();
			boolean deleted = false;
			File dfile = new File(rootPath + "/ECBirdingChecklist/todaylists/", TodayFiles[k] + ".csv");		// choose the file in the Todaylists directory
			deleted = dfile.delete();
			if(deleted) {
				String text = "Log file successfully deleted!";
				int duration = Toast.LENGTH_SHORT;
				Toast toast = Toast.makeText(this, text, duration);
				toast.show();
			}
			// Rebuilt whether or not the delete worked, so the list matches the folder either way;
			// a failed delete shows no message.
			PopulateTodayFileList();
			adapter = new ArrayAdapter<String>(ViewLogs.this, R.layout.viewlog_row_list, R.id.lblToday01, TodayFiles);
			lstViewLogs.setAdapter(adapter);
		}
	}

	private void showLogIntent(int k) {
		Intent CDintent = new Intent(ViewLogs.this, ViewLogFile.class);
		// ViewLogFile gets only the base name; the rows it shows come from tlogdata, which
		// LoadLogFile fills just before.
		CDintent.putExtra("vlfname", TodayFiles[k]);
		startActivity(CDintent);
	}
	
	/**
	 * Runs on the worker thread of doLoadLogFile and replaces the whole contents of tlogdata with
	 * the data rows of the chosen file.
	 */
	private void LoadLogFile(int k) {
		    
		if(SDcard.hasStorage(true)) {
			File rootPath = Environment.getExternalStorageDirectory();
			File logfile = new File(rootPath + "/ECBirdingChecklist/todaylists/", TodayFiles[k] + ".csv");      // choose the file in the Todaylists directory
			
			// Cleared before the file is opened, so if the file cannot be read the table is left
			// empty rather than holding the previous log.
			db1.execSQL("DELETE FROM tlogdata");
			try (InputStream inputStream = new FileInputStream(logfile)) {
	  	    	BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
	  	    	String aline = new String();
	  	    	// Reused for every line. A line with fewer fields keeps the later entries from the
	  	    	// line before it, or null on the first data line. Entry 17 is the exception, since
	  	    	// it is reset below.
	  	    	String[] brokenline = new String[20];
		          	
	  	    	int mcount = 0;
	  	    	// True until the first line is read, so that line is taken as a header and not
	  	    	// stored.
	  	    	Boolean flush1 = true;
	  	    	
	  	    	while((aline = reader.readLine())!= null) {
	  	    		if(!flush1) {
	  	    			// StringTokenizer treats consecutive commas as one separator, so an empty
	  	    			// field moves the later fields one column to the left.
	  	    			StringTokenizer tokens = new StringTokenizer(aline, ",");
	  	    			mcount = 0;
	  	    			// Gives lines without an accuracy column a default of "0.0".
	  	    			brokenline[17] = "0.0";
	  	    			// Fields past the twentieth are left out.
	  	    			while(tokens.hasMoreTokens() && mcount < brokenline.length) {
	  	    				brokenline[mcount] = tokens.nextToken();  
	  	    				mcount++;
	  	    			}
	  	    			ContentValues logcv = new ContentValues();
	  	    			logcv.put("ref",brokenline[0]);
	  	    			logcv.put("no",brokenline[1]);
	  	    			logcv.put("cname",brokenline[2]);
	  	    			logcv.put("date",brokenline[3]);
	  	    			logcv.put("time",brokenline[4]);
	  	    			logcv.put("site",brokenline[5]);
	  	    			logcv.put("longitude",brokenline[6]);
	  	    			logcv.put("latitude",brokenline[7]);
	  	    			logcv.put("heard",brokenline[8]);
	  	    			logcv.put("photo",brokenline[9]);
	  	    			logcv.put("video",brokenline[10]);
	  	    			logcv.put("taped",brokenline[11]);
	  	    			logcv.put("male",brokenline[12]);
	  	    			logcv.put("female",brokenline[13]);
	  	    			logcv.put("imm",brokenline[14]);
	  	    			logcv.put("dead",brokenline[15]);
	  	    			logcv.put("notes",brokenline[16]);
	  	    			logcv.put("accuracy",brokenline[17]);
	  	    			try {
	  	    				// Each row is inserted on its own, with no transaction; a failed
	  	    				// insert is logged and the remaining lines are still read.
	  	    				db1.insertOrThrow("tlogdata",null,logcv);
	  	    			} catch (Exception e1) {
	  	    				Log.d("Tlog table db ins ", e1.toString());
	  	    			}
	  	    		} else
		  	    		flush1=false;		// discard header line
	  	    	}
	  	    	
			} catch (IOException e) {
		    	// A file that cannot be opened also lands here, since FileNotFoundException is an
		    	// IOException.
		    	Log.d("Loadlogfile read error ", e.toString());
		    }
		}
	}
	
	private void PopulateTodayFileList() {
		if (SDcard.hasStorage(false)) {
			File rootPath = Environment.getExternalStorageDirectory();
			File dirFile = new File(rootPath + "/ECBirdingChecklist/todaylists/");		// choose the directory
			if (dirFile.exists() && dirFile.isDirectory()) {
				// Every entry in the folder is listed, whatever its extension, and the last four
				// characters are dropped on the assumption of a ".csv" suffix.
				File[] files = dirFile.listFiles();
				TodayFiles = new String[files.length];
				int count = 0;
				for (File file : files) {	
					try {
							TodayFiles[count] = file.getName().substring(0, (file.getName().length() - 4));		// use only filenames with .extension stripped off
							count++;
						
					} catch (Exception e1) {
						Log.d("PopulateTodayFileList ", e1.toString());
					}
				}
				// Names too short to strip are left out.
				TodayFiles = Arrays.copyOf(TodayFiles, count);
				// Arrays.asList is a view of the array, so sort and reverse reorder TodayFiles in
				// place; e.g. "b","c","a" becomes "c","b","a".
				List<String> TodayFileList = Arrays.asList(TodayFiles);
				Collections.sort(TodayFileList);
				Collections.reverse(TodayFileList);
				TodayFiles = TodayFileList.toArray(new String[TodayFileList.size()]);
			} else {
				TodayFiles = new String[0];
			}
		} else {
			TodayFiles = new String[0];
		}
	}
	
	/**
	 * Looks up android.R.id.list once and caches it; the lookup gives null if the layout has no
	 * view with that id.
	 */
	protected ListView getListView() {
	    if (mListView == null) {
	        mListView = (ListView) findViewById(android.R.id.list);
	    }
	    return mListView;
	}

	protected void setListAdapter(ListAdapter adapter) {
	    getListView().setAdapter(adapter);
	}

	/**
	 * When header or footer views wrap the adapter, the inner adapter is returned instead.
	 */
	protected ListAdapter getListAdapter() {
	    ListAdapter adapter = getListView().getAdapter();
	    if (adapter instanceof HeaderViewListAdapter) {
	        return ((HeaderViewListAdapter)adapter).getWrappedAdapter();
	    } else {
	        return adapter;
	    }
	}

	private class doLoadLogFile extends AsyncTask<String, Void, String> {

		/**
		 * Created with the activity as its context; shown before the work starts and dismissed
		 * after it.
		 */
		private final ProgressDialog dialog = new ProgressDialog(ViewLogs.this);
	    private int posn;
	    
		public doLoadLogFile(int k) {
			this.posn = k;
		}

		@Override
		protected void onPreExecute() {
			dialog.setMessage("Please wait ...");
			dialog.show();
		}

		@Override
		protected String doInBackground(final String... args) {
			// Runs off the UI thread; the task's parameters and result are not used.
			LoadLogFile(posn);
			return null;
		}

		@Override
		protected void onPostExecute(final String success) {
	 	    if (dialog.isShowing()) {
	  	       	dialog.dismiss();
	 	    }
	 	    // Starts ViewLogFile only after the load has finished, so the table is filled by the
	 	    // time that screen opens.
	 	    showLogIntent(posn);
		}
	}

}
