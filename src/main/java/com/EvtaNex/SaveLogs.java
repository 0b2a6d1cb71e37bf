/*
 * Exports the logged sightings in the logdata table to CSV files on external storage and then
 * optionally clears the log, after the user fills in survey details such as protocol, country,
 * state, observers, duration, distance and area. onCreate fills the labels from the prefs table
 * and the first logdata row, and onResume reads the GPS format that SaveTodayList later uses. On
 * save, saveLogDataCheck validates the details first, then SaveTodayList and SaveBirdList each
 * write one file. Either export sets saveFailed when it cannot write, and that flag blocks the log
 * reset that follows. The country and state pickers read raw resource lists and store the chosen
 * code in the prefs table.
 */
package com.EvtaNex;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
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

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Date;
import java.util.StringTokenizer;

// saves logs to external SD card

public class SaveLogs extends AppCompatActivity implements View.OnClickListener {

	/**
	 * Application object that supplies the shared database helper.
	 */
	private MyApplication appdb;
	public LifeDatabase checklistdb;
	/**
	 * Both handles come from the same LifeDatabase helper; writes to prefs, logdata and birddata
	 * go through writableDb.
	 */
	private SQLiteDatabase writableDb;
	private SQLiteDatabase readableDb;
	private Button btnLogSave, btnLogCancel;
	private Button btnProtocol, btnState, btnCountry;
	/**
	 * Genus and species parts of the current bird's scientific name, set by lookUpName and read
	 * right after by SaveBirdList while it builds each row.
	 */
	private String speciesname;
	private String genusname;
	private String latinname;

	private EditText txtObservers, txtDistance, txtArea, txtDate, txtStartTime, txtDuration;
	private EditText txtNotes;
	private TextView lblCountry;

	private TextView lblState;
	private TextView lblProtocol;
	private CheckBox chkStandard, chkeBird, chkComplete, chkResetIcon, chkResetLog;
	/**
	 * Format code handed to SDcard.convertGPS; set in onResume from the "GPSformat" preference,
	 * with "3" as the default.
	 */
	private Integer GPSformat;
	/**
	 * Copy of the "ebirddefault" preference; it is read only when the log has at least one entry.
	 */
	private Boolean ebirddefaultflag;
	// Set by an export that could not write its file; the log is then not reset.
	private boolean saveFailed;

	//////////////////////////////////////////////////////
	// Instantiated: setContentView and create activity //
	//////////////////////////////////////////////////////

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.savelogs);

		// set action bar color
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.steelblue)));
		getSupportActionBar().show();

		appdb = (MyApplication) getApplication();
		checklistdb = appdb.getChecklistdb();
		writableDb = checklistdb.getWritableDatabase();
		readableDb = checklistdb.getReadableDatabase();

		btnLogCancel = (Button) findViewById(R.id.btnLogCancel);
		btnLogCancel.setOnClickListener(this);
		btnLogSave = (Button) findViewById(R.id.btnLogSave);
		btnLogSave.setOnClickListener(this);
		btnProtocol = (Button) findViewById(R.id.btnProtocol);
		btnProtocol.setOnClickListener(this);
		btnState = (Button) findViewById(R.id.btnState);
		btnState.setOnClickListener(this);
		btnCountry = (Button) findViewById(R.id.btnCountry);
		btnCountry.setOnClickListener(this);

		chkStandard = (CheckBox) findViewById(R.id.chkStandard);
		chkResetIcon = (CheckBox) findViewById(R.id.chkResetIcon);
		chkResetLog = (CheckBox) findViewById(R.id.chkResetLog);
		chkeBird = (CheckBox) findViewById(R.id.chkeBird);
		chkComplete = (CheckBox) findViewById(R.id.chkComplete);

		txtObservers = (EditText) findViewById(R.id.txtObservers);
		txtDistance = (EditText) findViewById(R.id.txtDistance);
		txtArea = (EditText) findViewById(R.id.txtArea);
		txtDate = (EditText) findViewById(R.id.txtDate);
		txtStartTime = (EditText) findViewById(R.id.txtStartTime);
		txtDuration = (EditText) findViewById(R.id.txtDuration);
		txtNotes = (EditText) findViewById(R.id.txtNotes);

		lblCountry = (TextView) findViewById(R.id.lblCountry);
		lblState = (TextView) findViewById(R.id.lblState);
		lblProtocol = (TextView) findViewById(R.id.lblProtocol);

		// set prompts for country and state from preferences
		Cursor prefs = readableDb.rawQuery("SELECT * FROM prefs", null);

		// Only the first prefs row is read. An empty stored country or province falls back to the
		// same default codes used when no row exists.
		if (prefs.moveToNext()) {
			String country2 = (prefs.getString(prefs.getColumnIndex("country")));
			if (!country2.contentEquals("")) {
				lblCountry.setText(country2);
			} else {
				lblCountry.setText("EC");
			}
			String state2 = (prefs.getString(prefs.getColumnIndex("province")));
			if (!state2.contentEquals("")) {
				lblState.setText(state2);
			} else {
				lblState.setText("EC-A");
			}
		} else {
			lblCountry.setText("EC"); //Ecuador
			lblState.setText("EC-A"); //Azuay
		}
		prefs.close();

		// The initial label is capitalised, so it matches neither "traveling" nor "area" in
		// saveLogDataCheck until a protocol is picked from the dialog.
		lblProtocol.setText("Casual");
		txtDistance.setEnabled(false); 	// default until protocol of traveling selected
		txtArea.setEnabled(false);		// default until protocol of area selected

		// set up eBird checkbox defaults etc. if an existing log entry is found
		if (!Constants.DemoVersion) {
			// The date and start time fields are prefilled from the first logdata row; the user
			// can still edit both before saving.
			Cursor rs = readableDb.rawQuery("SELECT * FROM logdata", null);

			if (rs.moveToNext()) {

				txtDate.setText(rs.getString(rs.getColumnIndex("date")));
				txtStartTime.setText(SDcard.insertColon(rs.getString(rs.getColumnIndex("time"))));

				// get the default eBird flag

				SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
				// The eBird checkbox follows the preference only when there is something to
				// export; otherwise the else branch below forces it off.
				ebirddefaultflag = sharedPref.getBoolean("ebirddefault", false);

				if (ebirddefaultflag) {
					chkeBird.setChecked(true);
				} else {
					chkeBird.setChecked(false);
				}
				// leave today's list flag as default
			} else {
				// With no entries, both export boxes are unchecked and locked, so Save can still
				// reset the log or the icons but writes no file.
				Toast.makeText(this, "There are no log entries to save!",
						Toast.LENGTH_LONG).show();
				chkeBird.setChecked(false);
				chkStandard.setChecked(false);
				chkeBird.setClickable(false);
				chkStandard.setClickable(false);
			}
			rs.close();
		} else {
			// Demo builds lock the export boxes the same way, and each export method also checks
			// Constants.DemoVersion itself.
			Toast.makeText(this, "Saving not enabled in demo version!",
					Toast.LENGTH_LONG).show();
			chkeBird.setChecked(false);
			chkStandard.setChecked(false);
			chkeBird.setClickable(false);
			chkStandard.setClickable(false);

		}

	}

	@Override
	public void onPause() {

		super.onPause();

	} // onPause

	////////////////////////////////////
	// Read the GPS format preference //
	////////////////////////////////////

	@Override
	protected void onResume() {

		super.onResume();

		// Runs after onCreate and before any click can be handled, so GPSformat is set before
		// SaveTodayList uses it.
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		String GPSformatstring = sharedPref.getString("GPSformat", "3");
		GPSformat = Integer.valueOf(GPSformatstring);

	} // onResume

	/////////////////////////
	// Handle button clicks //
	/////////////////////////

	public void onClick(View v) {

		final CharSequence[] protocols;
		final CharSequence[] items2;

		InputStream instream2;
		BufferedReader reader2;

		switch (v.getId()) {

			case R.id.btnLogCancel:

				finish(); // without saving

				break;

			case R.id.btnLogSave:

				// If validation fails, nothing is written or reset and the screen stays open so
				// the user can correct the fields.
				if (saveLogDataCheck()) {
					// Cleared on each save attempt so that a failure from an earlier attempt
					// cannot block this reset.
					saveFailed = false;

					if (chkStandard.isChecked()) {
						SaveTodayList();
					}

					if (chkeBird.isChecked()) {
						SaveBirdList();
					}

					// Both exports above read logdata, so the reset must stay after them; moving
					// it earlier would leave the files empty or unwritten. A failed export keeps
					// the log.
					if (chkResetLog.isChecked() && !saveFailed) {

						// reset log data as per check marked
						writableDb.execSQL("DELETE FROM logdata");

						// clear today's list
						ContentValues values41 = new ContentValues();
						values41.put("today", "");
						// With no where clause, the "today" column is blanked in every prefs row.
						writableDb.update("prefs", values41, null, null);
					}

					// Unlike the log reset, this step does not depend on saveFailed. Only rows
					// currently flagged "Y" are set to "N".
					if (chkResetIcon.isChecked()) {
						ContentValues values51 = new ContentValues();
						// update today's species flags
						values51.put("todaytick", "N");
						writableDb.update("birddata", values51, "todaytick=?", new String[]{"Y"});
					}

					// The screen closes after any save that passed validation; an export failure
					// is shown only in that export's toast.
					finish(); // after saving

				}

				break;

			case R.id.btnProtocol:

				// select the protocol

				protocols = new CharSequence[]{"casual", "stationary", "traveling", "area"};

				AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
				builder2.setTitle("Select Protocol");

				builder2.setItems(protocols, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int item) {
						// enable distance or area entry to match the protocol
						lblProtocol.setText(protocols[item]);
						// Only the field that the chosen protocol needs is enabled; picking any
						// other protocol disables both fields again.
						if (protocols[item].toString().contentEquals("traveling")) {
							txtDistance.setEnabled(true);
							txtArea.setEnabled(false);
						} else if (protocols[item].toString().contentEquals("area")) {
							txtDistance.setEnabled(false);
							txtArea.setEnabled(true);
						} else {
							txtDistance.setEnabled(false);
							txtArea.setEnabled(false);
						}
					}
				});

				AlertDialog protocol = builder2.create();
				protocol.show();

				break;

			case R.id.btnState:

				// read eBird province names and codes from raw file ebprovinces

				String code;
				String province;
				// Each line of ebprovinces is read as "country code,province name,province code".
				instream2 = getResources().openRawResource(R.raw.ebprovinces);
				reader2 = new BufferedReader(new InputStreamReader(instream2));
				StringTokenizer parser2;
				Boolean prevmatch = false;
				Boolean stopflag = false;

				int cnt2 = 0;
				String[] items1 = new String[Constants.StateTable];
				String[] prov = new String[Constants.StateTable];
				String ctry = lblCountry.getText().toString();

				// first match country code, then populate items1 with corresponding province names and prov with corresponding codes
				try {
					String line2;

					// Reading stops at the first non-matching line after a match, so a country's
					// provinces must sit on consecutive lines in the file.
					while (((line2 = reader2.readLine()) != null) && (!stopflag)) {

						parser2 = new StringTokenizer(line2, ",");
						code = parser2.nextToken();

						if (!prevmatch) {
							if (code.contentEquals(ctry)) {
								province = parser2.nextToken();
								items1[cnt2] = province;
								code = parser2.nextToken();
								prov[cnt2] = code;
								cnt2++;
								prevmatch = true;
							}
						} else {
							if (code.contentEquals(ctry)) {
								province = parser2.nextToken();
								items1[cnt2] = province;
								code = parser2.nextToken();
								prov[cnt2] = code;
								cnt2++;
							} else {
								stopflag = true;
							}
						}
					}
				} catch (Exception ex) {
					// Any exception, such as a line with too few fields or more matches than
					// Constants.StateTable, ends the read and keeps the rows gathered so far.
					Log.d("btnState " + cnt2 + " ", ex.toString());
				} finally {
					try {
						instream2.close();
					} catch (IOException close) {
						Log.d("btnState close", close.toString());
					}
				}

				// resize items2 from items1
				items2 = new CharSequence[cnt2];
				// A country with no entries in the file gives a count of zero and an empty picker.
				for (int j = 0; j < cnt2; j++) {
					items2[j] = items1[j];
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Select State");

				builder.setItems(items2, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int item) {
						// prov is index-aligned with items1, so the tapped name's position selects
						// its code, which is shown and stored for every prefs row.
						lblState.setText(prov[item]);

						// save in preferences
						ContentValues values12 = new ContentValues();
						values12.put("province", prov[item].toString());
						writableDb.update("prefs", values12, null, null);
					}
				});

				AlertDialog state = builder.create();
				state.show();

				break;

			case R.id.btnCountry:

				// read country code names and codes from raw file ebcountries

				String tl;
				String dl;
				// Each line of ebcountries is read as "country name,country code"; the names fill
				// items and the codes fill items3 at the same index.
				InputStream instream1 = getResources().openRawResource(R.raw.ebcountries);
				BufferedReader reader1 = new BufferedReader(new InputStreamReader(instream1));
				StringTokenizer parser1;
				int cnt1 = 0;
				String[] items = new String[Constants.CountryTable];
				String[] items3 = new String[Constants.CountryTable];

				// first populate items with country names and items3 with corresponding codes

				try {
					String line1;

					while ((line1 = reader1.readLine()) != null) {

						parser1 = new StringTokenizer(line1, ",");

						tl = parser1.nextToken();
						items[cnt1] = tl;
						dl = parser1.nextToken();
						items3[cnt1] = dl;
						cnt1++;

					}

				} catch (Exception ex) {
					// As with the state list, an exception ends the read and keeps the countries
					// gathered before it.
					Log.d("btnCountry " + cnt1 + " ", ex.toString());
				} finally {
					try {
						instream1.close();
					} catch (IOException close) {
						Log.d("btnCountry close", close.toString());
					}
				}

				AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
				builder1.setTitle("Select Country");

				builder1.setItems(items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int item) {

						// The label shows the code, not the name. The state label is left
						// unchanged, so the user picks a province for the new country separately.
						lblCountry.setText(items3[item]);

						// save in preferences
						ContentValues values10 = new ContentValues();
						values10.put("country", items3[item].toString());
						writableDb.update("prefs", values10, null, null);
					}
				});

				AlertDialog country = builder1.create();
				country.show();

				break;

		} // switch

	} // onClick

	//////////////////////////////////
	// Choice validation and saving //
	//////////////////////////////////

	private void SaveBirdList() {

		// Rows come in ref order. If logdata is empty, nothing is written and saveFailed is left
		// unchanged, so a requested reset still goes ahead.
		Cursor rs = readableDb.rawQuery("SELECT * FROM logdata ORDER BY ref ASC", null);

		if (rs.moveToNext()) {

			// serialize the checklist and save to SDcard as today's complete list 
			// using full scientific names.

			// not writing header row

			if (SDcard.hasStorage(true) && !Constants.DemoVersion) {

				try {

					File root = Environment.getExternalStorageDirectory();

					if (root.canWrite()) {

						// Only the last directory level is created here, and the result of mkdir
						// is not checked.
						String path2 = root + "/ECBirdingChecklist/ebird/";
						File f0 = new File(path2);
						if (f0.exists()) {
						} else {
							f0.mkdir();
						}

						String slist;
						// The first row's site names the file; for example, site "Ridge" gives
						// "<date> <time> eBird Ridge.csv", and an empty or null site drops the
						// suffix.
						String loc = rs.getString(rs.getColumnIndex("site"));
						if ((loc == null) || loc.contentEquals("")) {
							slist = SDcard.getTodaysDate() + " " + SDcard.getTodaysTime(false) + " eBird.csv";
						} else {
							slist = SDcard.getTodaysDate() + " " + SDcard.getTodaysTime(false) + " eBird " + loc + ".csv";
						}

						File f1 = new File(root + "/ECBirdingChecklist/ebird/", slist);
						FileWriter sl = new FileWriter(f1);
						int entries = 0;
						// try-with-resources flushes and closes the writer before the success
						// toast reports the count.
						try (BufferedWriter bw = new BufferedWriter(sl)) {

						Date dateval = null;
						String fmtdate = "";
						String firstrec;
						String state;
						Double distance;
						Double area;

						while (!rs.isAfterLast()) {

							// get genus, species names for each bird
							String ref = rs.getString(rs.getColumnIndex("ref"));
							// initialize
							genusname = "";
							speciesname = "";
							// lookUpName resets genusname and speciesname itself, so a ref missing
							// from birddata gives two empty columns.
							lookUpName(ref);

							// The leading blank fills the first column, so genus and species land
							// in the second and third columns.
							firstrec = " ,";
							firstrec = firstrec + genusname + ",";
							firstrec = firstrec + speciesname + ",";
							firstrec = firstrec + rs.getString(rs.getColumnIndex("no")) + ",";
							firstrec = firstrec + rs.getString(rs.getColumnIndex("notes")) + ",";
							firstrec = firstrec + rs.getString(rs.getColumnIndex("site")) + ",";
							firstrec = firstrec + rs.getString(rs.getColumnIndex("latitude")) + ",";
							firstrec = firstrec + rs.getString(rs.getColumnIndex("longitude")) + ",";
							// convert date to US format & string
							// assume yyyy-mm-dd as read from database
							String sdt = rs.getString(rs.getColumnIndex("date"));
							try {
								dateval = Date.valueOf(sdt);
							} catch (IllegalArgumentException ex) {
								// unreadable date, so fall back to today's date
								dateval = Date.valueOf(SDcard.getTodaysDate());
							}
							// use upper case MM for the month
							fmtdate = DateFormat.format("MM/dd/yyyy", dateval).toString();
							firstrec = firstrec + fmtdate + ",";
							// From the start time on, the columns come from the form rather than
							// from the row, so every row shares the same time, state, country,
							// protocol, observers, duration and completeness.
							firstrec = firstrec + txtStartTime.getText().toString() + ",";
							// take the part after the country prefix of a code such as EC-A
							state = lblState.getText().toString();
							if (state.length() > 3) {
								// Keeps the characters from index 3 on: EC-A gives A and PE-CUS
								// gives CUS. Codes of 3 characters or fewer become a single blank.
								state = state.substring(3);
							} else {
								state = " "; // if state/province not available
							}
							firstrec = firstrec + state + ",";
							firstrec = firstrec + lblCountry.getText().toString() + ",";
							firstrec = firstrec + lblProtocol.getText().toString() + ",";
							firstrec = firstrec + txtObservers.getText().toString() + ",";
							firstrec = firstrec + txtDuration.getText().toString() + ",";
							if (chkComplete.isChecked()) {
								firstrec = firstrec + "Y,";
							} else {
								firstrec = firstrec + "N,";
							}
							try {
								// The text is scaled by 0.62, so 5 becomes 3.1. An empty or
								// unreadable value parses as 1.0 and is written as 0.62, which is
								// what a non-traveling protocol normally gets.
								distance = Double.parseDouble(txtDistance.getText().toString());
							} catch (NumberFormatException e) {
								distance = 1.0;
							}
							String fstring = String.valueOf(distance * 0.62);
							firstrec = firstrec + fstring + ",";
							try {
								// The text is scaled by 2.471, so 2 becomes 4.942. An empty value
								// is again taken as 1.0.
								area = Double.parseDouble(txtArea.getText().toString());
							} catch (NumberFormatException e) {
								area = 1.0;
							}
							String fstring2 = String.valueOf(area * 2.471);
							firstrec = firstrec + fstring2 + ",";
							// The notes field has no trailing comma, so each row ends the line
							// with the form's notes.
							firstrec = firstrec + txtNotes.getText().toString();

							bw.write(firstrec);
							bw.newLine();

							rs.moveToNext();

							entries++;

						} // while

						}
						rs.close();

						Toast toast = Toast.makeText(this, "Successfully wrote " + entries + " records to " + slist, Toast.LENGTH_SHORT);
						toast.show();

					} else {
						// Marks the export as failed so that the log is kept for another try.
						saveFailed = true;
						Toast toast = Toast.makeText(this, "Unable to write to SD card, please check and try again!", Toast.LENGTH_SHORT);
						toast.show();
					}

				} catch (IOException e) {

					Log.e("SaveBirdList", "Could not write file " + e.getMessage());
					saveFailed = true;
					Toast.makeText(this, "Could not write file " + e.getMessage(), Toast.LENGTH_LONG).show();
				}

			} else if (Constants.DemoVersion) {
				Toast.makeText(this,
						"Saving not enabled in Demo Version!",
						Toast.LENGTH_LONG).show();

			} else {
				saveFailed = true;
				Toast.makeText(this,
						"No SD card to save current records to, please make SD card available and try again!",
						Toast.LENGTH_LONG).show();
			}
		}
		rs.close();
	}

	/**
	 * Returns true at once when eBird export is off. Otherwise it collects every problem into one
	 * message, for example a blank duration and the "traveling" protocol with distance "0" give
	 * both the duration and the distance errors. It then shows a modal alert and returns false.
	 */
	private boolean saveLogDataCheck() {

		Boolean showalert = false;
		Double distance;
		Double area;

		String alertMsg = "";

		if (chkeBird.isChecked()) {

			if (txtDuration.getText().toString().contentEquals("")) {
				showalert = true;
				alertMsg = alertMsg + "Duration is required! ";
			}

			if (lblProtocol.getText().toString().contentEquals("traveling")) {
				try {
					// Unparsable text counts as 0.0, so an empty field fails the greater-than-zero
					// test the same way as an explicit zero.
					distance = Double.valueOf(txtDistance.getText().toString());
				} catch (NumberFormatException e) {
					distance = 0.0;
				}
				if (distance <= 0) {
					showalert = true;
					alertMsg = alertMsg + "Distance must be entered! ";
				}
			}

			if (lblProtocol.getText().toString().contentEquals("area")) {
				try {
					area = Double.valueOf(txtArea.getText().toString());
				} catch (NumberFormatException e) {
					area = 0.0;
				}
				if (area <= 0) {
					showalert = true;
					alertMsg = alertMsg + "Area must be entered! ";
				}
			}

		}

		if (showalert) {

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setMessage("No action taken! " + alertMsg)
					.setCancelable(false)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					});

			AlertDialog alertDialog = alertDialogBuilder.create();

			alertDialog.show();

			return false;

		}

		return true;
	}

	//create species name variables by looking up provided ref value

	private void lookUpName(String bref) {

		String tempstring;

		// Looks up the logged ref in birddata and splits lname on spaces: the first token becomes
		// genus and the second becomes species.
		Cursor rs = readableDb.rawQuery("SELECT * FROM birddata WHERE ref=?", new String[]{bref});
		if (rs.moveToNext()) {
			latinname = rs.getString(rs.getColumnIndex("lname"));
			StringTokenizer parser = new StringTokenizer(latinname, " ");
			if (parser.hasMoreTokens()) {
				tempstring = parser.nextToken();
				genusname = tempstring;
			} else genusname = "";
			// A one-word name leaves speciesname empty; any tokens after the second are ignored.
			if (parser.hasMoreTokens()) {
				tempstring = parser.nextToken();
				speciesname = tempstring;
			} else speciesname = "";
		} else {
			genusname = "";
			speciesname = "";
		}

		rs.close();
	}

	private void SaveTodayList() {

		// Rows come in ref order. As in SaveBirdList, an empty log writes nothing and leaves
		// saveFailed as it was.
		Cursor rs = readableDb.rawQuery("SELECT * FROM logdata ORDER BY ref ASC", null);

		if (rs.moveToNext()) {

			// Serialize the checklist and save to SDcard as today's complete list using common names
			// and if lat/long present, convert them according to the GPS format preference.

			// Write the header line in a list........

			if (SDcard.hasStorage(true) && !Constants.DemoVersion) {

				try {

					File root = Environment.getExternalStorageDirectory();

					if (root.canWrite()) {

						String path2 = root + "/ECBirdingChecklist/todaylists/";
						File f0 = new File(path2);
						if (f0.exists()) {
						} else {
							f0.mkdir();
						}

						String slist;
						String loc = rs.getString(rs.getColumnIndex("site"));
						if ((loc == null) || loc.contentEquals("")) {
							// The file is named from the first row's site; without a site it ends
							// in " todaylist.csv".
							slist = SDcard.getTodaysDate() + " " + SDcard.getTodaysTime(false) + " todaylist.csv";
						} else {
							slist = SDcard.getTodaysDate() + " " + SDcard.getTodaysTime(false) + " " + loc + ".csv";
						}

						File f1 = new File(root + "/ECBirdingChecklist/todaylists/", slist);
						FileWriter sl = new FileWriter(f1);
						int entries2 = 0;
						try (BufferedWriter bw = new BufferedWriter(sl)) {

						// The header names 18 columns; each row below writes the same 18 fields in
						// the same order.
						String firstrec = "Ref,No,Bird name,Date,Time,Location,";
						firstrec = firstrec + "Longitude,Latitude,Heard,Photo,Video,Taped,Male,";
						firstrec = firstrec + "Female,Immature,Dead,Notes,GPS accuracy";

						bw.write(firstrec);
						bw.newLine();

						while (!rs.isAfterLast()) {

							firstrec = rs.getString(rs.getColumnIndex("ref")) + ",";
							// Empty text in count, date, time, site, sex, age, dead and notes
							// columns is written as "-" so that no CSV column is left blank.
							if (rs.getString(rs.getColumnIndex("no")).contentEquals("")) {
								firstrec = firstrec + "-,";
							} else {
								firstrec = firstrec + rs.getString(rs.getColumnIndex("no")) + ",";
							}
							firstrec = firstrec + rs.getString(rs.getColumnIndex("cname")) + ",";
							if (rs.getString(rs.getColumnIndex("date")).contentEquals("")) {
								firstrec = firstrec + "-,";
							} else {
								firstrec = firstrec + rs.getString(rs.getColumnIndex("date")) + ",";
							}
							if (rs.getString(rs.getColumnIndex("time")).contentEquals("")) {
								firstrec = firstrec + "-,";
							} else {
								firstrec = firstrec + SDcard.insertColon(rs.getString(rs.getColumnIndex("time"))) + ",";
							}
							if (rs.getString(rs.getColumnIndex("site")).contentEquals("")) {
								firstrec = firstrec + "-,";
							} else {
								firstrec = firstrec + rs.getString(rs.getColumnIndex("site")) + ",";
							}
							// Only longitude is tested; an empty longitude writes "-" for both
							// coordinates.
							if (rs.getString(rs.getColumnIndex("longitude")).contentEquals("")) {
								// leave a blank
								firstrec = firstrec + "-,-,";
							} else {
								String lon;
								String lat;
								// The final argument tells SDcard.convertGPS whether the value is
								// a latitude, and GPSformat selects the output form.
								lon = SDcard.convertGPS(rs.getDouble(rs.getColumnIndex("longitude")), GPSformat, false);
								firstrec = firstrec + lon + ",";
								lat = SDcard.convertGPS(rs.getDouble(rs.getColumnIndex("latitude")), GPSformat, true);
								firstrec = firstrec + lat + ",";
							}
							// The heard, photo, video and taped columns are copied as stored, with
							// no "-" substitution.
							firstrec = firstrec + rs.getString(rs.getColumnIndex("heard")) + ",";
							firstrec = firstrec + rs.getString(rs.getColumnIndex("photo")) + ",";
							firstrec = firstrec + rs.getString(rs.getColumnIndex("video")) + ",";
							firstrec = firstrec + rs.getString(rs.getColumnIndex("taped")) + ",";
							if (rs.getString(rs.getColumnIndex("male")).contentEquals("")) {
								firstrec = firstrec + "-,";
							} else {
								firstrec = firstrec + rs.getString(rs.getColumnIndex("male")) + ",";
							}
							if (rs.getString(rs.getColumnIndex("female")).contentEquals("")) {
								firstrec = firstrec + "-,";
							} else {
								firstrec = firstrec + rs.getString(rs.getColumnIndex("female")) + ",";
							}
							if (rs.getString(rs.getColumnIndex("imm")).contentEquals("")) {
								firstrec = firstrec + "-,";
							} else {
								firstrec = firstrec + rs.getString(rs.getColumnIndex("imm")) + ",";
							}
							if (rs.getString(rs.getColumnIndex("dead")).contentEquals("")) {
								firstrec = firstrec + "-,";
							} else {
								firstrec = firstrec + rs.getString(rs.getColumnIndex("dead")) + ",";
							}
							if (rs.getString(rs.getColumnIndex("notes")).contentEquals("")) {
								firstrec = firstrec + "-,";
							} else {
								firstrec = firstrec + rs.getString(rs.getColumnIndex("notes")) + ",";
							}
							if (rs.getString(rs.getColumnIndex("accuracy")).contentEquals("")) {
								// leave a blank
								firstrec = firstrec + "-";
							} else {
								// The value is re-read as a float, so a stored 12 is written as
								// "12.0".
								String acc = Float.toString(rs.getFloat(rs.getColumnIndex("accuracy")));
								firstrec = firstrec + acc;
							}

							bw.write(firstrec);
							bw.newLine();

							rs.moveToNext();

							entries2++;

						}

						}
						rs.close();

						Toast toast = Toast.makeText(this, "Successfully wrote " + entries2 + " records to " + slist, Toast.LENGTH_SHORT);
						toast.show();

					} else {
						// Marks the export as failed so that onClick keeps the log.
						saveFailed = true;
						Toast toast = Toast.makeText(this, "Unable to write to SD card, please check and try again!", Toast.LENGTH_SHORT);
						toast.show();
					}

				} catch (IOException e) {

					Log.e("SaveTodayList", "Could not write file " + e.getMessage());
					saveFailed = true;
					Toast.makeText(this, "Could not write file " + e.getMessage(), Toast.LENGTH_LONG).show();
				}

			} else if (Constants.DemoVersion) {
				Toast.makeText(this,
						"Saving not enabled in Demo Version!",
						Toast.LENGTH_LONG).show();

			} else {
				saveFailed = true;
				Toast.makeText(this,
						"No SD card to save current records to, please make SD card available and try again!",
						Toast.LENGTH_LONG).show();
			}
		}
		rs.close();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true makes the inflated help menu visible.
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.savelogs_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Handle item selection
		switch (item.getItemId()) {

			case R.id.svmnuHelp:
				// The help dialog's shared layout is filled with the save-screen texts before it
				// is shown.
				bdHelpDialog svhelpdlg = new bdHelpDialog(this);
				TextView savehlink1 = (TextView) svhelpdlg.findViewById(R.id.htext01);
				savehlink1.setText(R.string.svhtext01);
				TextView savehlink2 = (TextView) svhelpdlg.findViewById(R.id.hlinktext);
				savehlink2.setText(R.string.eBirdHelp);
				TextView savetitle = (TextView) svhelpdlg.findViewById(R.id.Title01);
				savetitle.setText(R.string.savlogshelp);
				svhelpdlg.show();
				return true;

			default:
				// Items this screen does not handle go to the default activity handling.
				return super.onOptionsItemSelected(item);
		}
		// switch
	}

} // Savelogs
