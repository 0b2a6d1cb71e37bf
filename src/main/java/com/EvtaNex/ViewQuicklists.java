/*
 * Lists the quick list CSV files in the quicklists folder on external storage, in reverse name
 * order, and lets the user delete, rename or load one. Loading first counts the file's lines on
 * the UI thread to size a progress bar. It then, in one database transaction, sets every birddata
 * row's quicktick to N and sets it to Y for each ref given by the first field of a line. On
 * success the chosen name is saved in preferences, and the activity returns result 1 and closes;
 * result 0 is set at start. List positions index into QuicklistFiles, so it and the adapter are
 * rebuilt together.
 */
package com.EvtaNex;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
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
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

public class ViewQuicklists extends AppCompatActivity  {
	
	ListView lstQuickList;
	/**
	 * Base names of the quick list files with the last four characters stripped, sorted
	 * descending; list positions index into it.
	 */
	String[] QuicklistFiles;
	String outline;
	ArrayAdapter<String> adapter;
	String[] quickLine;
	TextView text1,text2;
	LogDialog	logd;

	private MyApplication appdb;
	public LifeDatabase checklistdb;
	public SQLiteDatabase db1;
	private ListView mListView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses the log screen's layout, so the list, its empty view and the row ids are the same
		// as in ViewLogs.
		setContentView(R.layout.viewlogs);

		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.steelblue)));
		getSupportActionBar().show();

		appdb = (MyApplication)getApplication();
		checklistdb = appdb.getChecklistdb();
		db1 = checklistdb.getWritableDatabase();
		    
		PopulateQuickFileList();
		
		lstQuickList = (ListView) findViewById(R.id.lstViewLogs);
		lstQuickList.setEmptyView(findViewById(R.id.txtEmptyLogs));
		
		lstQuickList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> lst, View view, int position, long id) {
				// position selects the file in QuicklistFiles.
				new doLoadQuicklistFile(position).execute();
			}
		});
  		
		// The adapter keeps this array, so a later reassignment of QuicklistFiles is not seen
		// until a new adapter is set.
		adapter = new ArrayAdapter<String>(ViewQuicklists.this, R.layout.viewlog_row_list, R.id.lblToday01, QuicklistFiles);
		lstQuickList.setAdapter(adapter);
						
		registerForContextMenu(lstQuickList);
		// The caller gets result 0 unless a load succeeds and sets 1 before finishing.
		setResult(0);
			
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) 
    {
		super.onCreateContextMenu(menu, view, menuInfo);
    	MenuInflater inflater = getMenuInflater();
    	inflater.inflate(R.menu.quicklist_context_menu, menu);
    }
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// info.position is the long-pressed row and the QuicklistFiles index, as the list has no
		// header rows.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		int	k;
		switch(item.getItemId())
		{
			case R.id.qklmnuDelete:
				k = info.position;
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("Do you want to delete " + QuicklistFiles[k] + "? This will remove the Quicklist from the SD card.")
				       .setCancelable(false)
				       .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				        	   // Runs only on confirm; setCancelable(false) keeps back press and
				        	   // outside touches from closing the dialog.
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
				
			case R.id.qklmnuView:
				k = info.position;
				new doLoadQuicklistFile(k).execute();
				return(true);
				
			case R.id.qklmnuRename:
				k = info.position;
		        AlertDialog.Builder adb = new AlertDialog.Builder(this);
		        adb.setTitle("Rename Quick list");
		        adb.setMessage("Enter new filename:");
				// Final copy so the OK listener can read the chosen position.
				final int n = k;
		        final EditText input = new EditText(this);
		        // Shows the current base name; the .csv suffix is added back when the file is
		        // renamed.
		        input.setText(QuicklistFiles[k]);
		        adb.setView(input);
		        adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int which) {
		            	String newName = input.getText().toString();
		            	boolean OK = false;
		            	File rootPath = Environment.getExternalStorageDirectory();
		        		// Both paths are in the same folder, so only the name changes, e.g.
		        		// "garden" to "garden2" turns garden.csv into garden2.csv.
		        		File oldTodaylist = new File(rootPath, "/ECBirdingChecklist/quicklists/" + QuicklistFiles[n] + ".csv");
		        		File newTodaylist = new File(rootPath, "/ECBirdingChecklist/quicklists/" + newName + ".csv");
			        	OK = oldTodaylist.renameTo(newTodaylist);
		            	// Only a successful rename refreshes the list; on failure a toast reports
		            	// it and the names stay as they were.
		            	if(OK) {
		            		PopulateQuickFileList();
		            		adapter = new ArrayAdapter<String>(ViewQuicklists.this, R.layout.viewlog_row_list, R.id.lblToday01, QuicklistFiles);
		            		lstQuickList.setAdapter(adapter);
		            	} else {
		     			   	String text = "Rename failed!";
		     			   	int duration = Toast.LENGTH_LONG;
		     			   	Toast toast = Toast.makeText(ViewQuicklists.this, text, duration);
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
			// Uses the logs menu's help item, with the quick list title and text filled in before
			// the dialog is shown.
			case R.id.logsmnuHelp:
			    bdHelpDialog helpd = new bdHelpDialog(this);
			    
				TextView txtD = (TextView) helpd.findViewById(R.id.htext01); 
				txtD.setText(R.string.quicklhtext01);
				TextView txtT = (TextView) helpd.findViewById(R.id.Title01);
				txtT.setText(R.string.quicklhelp);
				helpd.show();
				return true;
			default:
				return super.onOptionsItemSelected(item);			
		}
	}

	private void doDelete(int k) {
		// When SDcard.hasStorage(true) returns false, nothing happens and no message is shown.
		if(SDcard.hasStorage(true)) {
			File rootPath = Environment.getExternalStorageDirectory();
			boolean deleted = false;
			File dfile = new File(rootPath + "/ECBirdingChecklist/quicklists/", QuicklistFiles[k] + ".csv");		// choose the file in the quicklists directory
			deleted = dfile.delete();
			if(deleted) {
				String text = "Quick list successfully deleted!";
				int duration = Toast.LENGTH_SHORT;
				Toast toast = Toast.makeText(this, text, duration);
				toast.show();
			}
			// The list is rebuilt whether the delete worked or not; only success shows a toast.
			PopulateQuickFileList();
			adapter = new ArrayAdapter<String>(ViewQuicklists.this, R.layout.viewlog_row_list, R.id.lblToday01, QuicklistFiles);
			lstQuickList.setAdapter(adapter);
		}
	}
	
	private void PopulateQuickFileList() {
		if (SDcard.hasStorage(false)) {
			File rootPath = Environment.getExternalStorageDirectory();
			File dirFile = new File(rootPath + "/ECBirdingChecklist/quicklists/");		// choose the directory
			if (dirFile.exists() && dirFile.isDirectory()) {
				// Every folder entry is taken and its last four characters dropped, on the
				// assumption that each ends in ".csv".
				File[] files = dirFile.listFiles();
				QuicklistFiles = new String[files.length];
				int count = 0;
				for (File file : files) {	
					try {
						QuicklistFiles[count] = file.getName().substring(0, (file.getName().length() - 4));		// use only filenames with .extension stripped off
						count++;
						
					} catch (Exception e1) {
						Log.d("PopulateQKFileList ", e1.toString());
					}
				}
				// Names too short to strip are left out.
				QuicklistFiles = Arrays.copyOf(QuicklistFiles, count);
				// Arrays.asList views the array, so the sort and reverse reorder QuicklistFiles in
				// place; "b","c","a" becomes "c","b","a".
				List<String> QuicklistFileList = Arrays.asList(QuicklistFiles);
				Collections.sort(QuicklistFileList);
				Collections.reverse(QuicklistFileList);
				QuicklistFiles = QuicklistFileList.toArray(new String[QuicklistFileList.size()]);
			} else {
				QuicklistFiles = new String[0];
			}
		} else {
			QuicklistFiles = new String[0];
		}
	}
	
   
    /**
     * Finds android.R.id.list once and caches it; gives null when the layout has no view with that
     * id.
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
	 * Returns the inner adapter when the list wraps it for header or footer views.
	 */
	protected ListAdapter getListAdapter() {
	    ListAdapter adapter = getListView().getAdapter();
	    if (adapter instanceof HeaderViewListAdapter) {
	        return ((HeaderViewListAdapter)adapter).getWrappedAdapter();
	    } else {
	        return adapter;
	    }
	}

	private class doLoadQuicklistFile extends AsyncTask<String, Integer, String> {

		/**
		 * Horizontal bar whose maximum is the file's line count, set in onPreExecute.
		 */
		private final ProgressDialog dialog = new ProgressDialog(ViewQuicklists.this);
	    private int posn;
	    /**
	     * Set by any exception while reading or updating, not only by a missing file; the
	     * transaction is then rolled back.
	     */
	    Boolean noInputFile = false;
	    /**
	     * Holds the line count after onPreExecute, then the number of lines processed in
	     * doInBackground, which onPostExecute reports.
	     */
	    Integer n;
	    
		public doLoadQuicklistFile(int k) {
			this.posn = k;			// posn is file choice
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread and reads the whole file once just to count its lines; if
			// storage is not available, no dialog is shown.
			if(SDcard.hasStorage(false)) {
				n = 0;
				try {
					File rootPath = Environment.getExternalStorageDirectory();
					File quickfile = new File(rootPath + "/ECBirdingChecklist/quicklists/", QuicklistFiles[posn] + ".csv");		// file to be loaded
					try (InputStream inputStream = new FileInputStream(quickfile)) {
						BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
						String aline = new String();
						while((aline = reader.readLine())!= null) {
							n = n+1;
						}
					}
				} catch (Exception e2) {
		    	// A file that cannot be read leaves n at 0, and the dialog is still shown with
		    	// that maximum.
		    	Log.d("onPreExecute res ticks", e2.toString());
				}

				dialog.setMessage("Restoring Quick list, please wait a moment ...");
				dialog.setMax(n);
				dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				dialog.show();
			}
				
		}

		@Override
		protected String doInBackground(final String... args) {
			String mref;
			
			if(SDcard.hasStorage(false)) {
	
				try {
					File rootPath = Environment.getExternalStorageDirectory();
					File quickfile = new File(rootPath + "/ECBirdingChecklist/quicklists/", QuicklistFiles[posn] + ".csv");		// file to be loaded
					// Everything up to endTransaction is one transaction, so clearing all flags
					// and setting the new ones take effect together or not at all.
					db1.beginTransaction();
					try (InputStream inputStream = new FileInputStream(quickfile)) {
						BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
						String aline = new String();
	
						ContentValues cv = new ContentValues();		// clear quick tick flags in entire checklist table
						cv.put("quicktick", "N");
						// A null where clause updates every row of birddata.
						db1.update("birddata", cv, null, null);
					
						n = 0;
			  	    	// Every line is read as data, including the first; a line whose ref
			  	    	// matches no row changes nothing but still counts toward n.
			  	    	while((aline = reader.readLine())!= null) {
			  	    		StringTokenizer tokens = new StringTokenizer(aline, ",");
			  	    		// Used when a line has no tokens, e.g. a blank line, so that line
			  	    		// still runs an update and is counted.
			  	    		mref = "00000";
			  	    		if(tokens.hasMoreTokens()) {
			  	    			mref = tokens.nextToken();
			  	    		}
			  	    		cv = new ContentValues();		// set quick tick flag in ref given
			        	cv.put("quicktick", "Y");
			        	// Matches on the first field only; the rest of the line is ignored.
			        	db1.update("birddata", cv, "ref=?", new String[] {mref});
			        	n = n+1;
			  	        publishProgress(n);   // update progress
			  	    	}		
					}
				    
		    		// Reached only when no exception was thrown; without this call endTransaction
		    		// rolls back every update, including the reset to N.
		    		db1.setTransactionSuccessful();
				} catch (Exception e) {
			    	noInputFile = true;
						
				} finally {
				        // Runs on success and failure alike, committing or rolling back.
				        db1.endTransaction();
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
	     	// Called on the UI thread with the running line count passed to publishProgress.
	     	dialog.setProgress(values[0]);
		}

		@Override
		protected void onPostExecute(final String success) {

	 	    if (dialog.isShowing()) {
	  	       	dialog.dismiss();
	 	    }

	 	    // On failure the activity stays open and the result remains 0.
	 	    if(noInputFile) {
   		    	Toast.makeText(ViewQuicklists.this, "No Quick list file to restore!", Toast.LENGTH_LONG).show();
	 	    } else {
	 	    	//Store Quicklist file loaded in settings
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
				// Remembers which quick list was loaded, under the key quickListName.
				editor.putString("quickListName", QuicklistFiles[posn]);      //  Quicklist filename
	  	        // commit writes the preference synchronously on the UI thread.
	  	        editor.commit();
	  	        
	    		Toast.makeText(ViewQuicklists.this, "Successfully restored "+n+" Quick list birds!", Toast.LENGTH_LONG).show();
	   		
	    		// Tells the caller the quick flags changed, just before the activity closes.
	    		setResult(1);
	    		ViewQuicklists.this.finish();
	 	    }
		}
	}

}
