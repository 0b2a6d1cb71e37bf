/*
 * Lists every row of tlogdata in ascending ref order, showing each entry's number and name, with
 * the log name from the intent as the title. Tapping a row saves its _id under "vlogid" in the
 * "VLFPrefs" preferences and opens VLFDetails with the same query. VLFDetails uses that query to
 * step through neighbouring rows in the same order. The protected helpers at the end work on the
 * view with id android.R.id.list, not on lstViewLogFile.
 */
package com.EvtaNex;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class ViewLogFile extends AppCompatActivity {
	
	public static final int VLF_DETAILS = 60;
	public LifeDatabase checklistdb;
	public SQLiteDatabase db;
	public SQLiteDatabase db1;
	private MyApplication appdb;
	private ListView mListView;

	ListView lstViewLogFile;
	TextView txtViewLogTitle;
	String logfilename;
	Cursor cur;
	SimpleCursorAdapter lfAdapter;

	String vlfSQL;


	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.viewlogfile);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.steelblue)));
		getSupportActionBar().show();

		appdb = ((MyApplication) this.getApplication());
		checklistdb = appdb.getChecklistdb();
        db = checklistdb.getReadableDatabase();
         db1 = checklistdb.getWritableDatabase();

		txtViewLogTitle = (TextView) findViewById(R.id.txtViewLogTitle);

		lstViewLogFile = (ListView) findViewById(R.id.lstViewLogFile);
		lstViewLogFile.setEmptyView(findViewById(R.id.txtemptyLogFile));
		lstViewLogFile.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

				//store clicked log id as a preference
				SharedPreferences settings = getSharedPreferences("VLFPrefs", 0);
				SharedPreferences.Editor editor = settings.edit();
				// For a cursor-backed adapter, id is the row's _id column, which VLFDetails reads
				// back from these preferences to choose the entry to show.
				editor.putLong("vlogid",id);
				editor.commit();

				Intent vlfD = new Intent(ViewLogFile.this,
						VLFDetails.class);
				// Passing the query keeps the swipe order on the detail screen equal to the order
				// of this list.
				vlfD.putExtra("vlfSQL",vlfSQL);
				startActivity(vlfD);

			}

		});

		//Set the default display in default log order
		 vlfSQL = "SELECT * FROM tlogdata ORDER BY ref ASC";
		cur = db.rawQuery(vlfSQL, null);
		// The activity then deactivates and requeries the cursor along with its own lifecycle.
		startManagingCursor(cur);
		
		// SimpleCursorAdapter needs an _id column in the cursor; SELECT * supplies it from
		// tlogdata.
		lfAdapter = new SimpleCursorAdapter(this,R.layout.vlf_entries,cur,new String[] {"no", "cname"},
				new int[] { R.id.vlfno, R.id.vlfbirdname });
			
		lstViewLogFile.setAdapter(lfAdapter);

		logfilename = getIntent().getStringExtra("vlfname");
		txtViewLogTitle.setText(logfilename);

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
			    bdHelpDialog hdialog = new bdHelpDialog(ViewLogFile.this);
			    int id = item.getItemId();
			    int id2 = R.id.logsmnuHelp;
			    if (id == id2) {
				    TextView tv = hdialog.findViewById(R.id.htext01);
				    // Same help dialog as the detail screen but filled with the list text,
				    // logshtext02.
				    tv.setText(R.string.logshtext02);
				    TextView tv2 = hdialog.findViewById(R.id.Title01);
				    tv2.setText(R.string.logshelp);
			    }
			    hdialog.show();

			    return true;

	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}

	/** Get the activity's ListView, looking it up on first use */
	protected ListView getListView() {
		if (mListView == null) {
			// Looked up only once and cached in mListView; if the layout has no view with this id,
			// the result is null and the next call looks again.
			mListView = (ListView) findViewById(android.R.id.list);
		}
		return mListView;
	}

	/** Sets a new list adapter */
	protected void setListAdapter(ListAdapter adapter) {
		getListView().setAdapter(adapter);
	}

	/** Get the ListAdapter associated with this activity's ListView */
	protected ListAdapter getListAdapter() {
		ListAdapter adapter = getListView().getAdapter();
		// When header or footer views have been added, the list wraps the real adapter, so it is
		// unwrapped to return the adapter that was set.
		if (adapter instanceof HeaderViewListAdapter) {
			return ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		} else {
			return adapter;
		}
	}
	
}
