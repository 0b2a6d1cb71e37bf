/*
 * A settings screen built from an XML resource plus entries added at runtime. It reads the first
 * prefs row through the application's shared LifeDatabase to get an alternate language name and a
 * data version. If a language is set, the display-name list gains it as a third choice and an
 * alternate-language checkbox is added. The restore and reload items confirm with a dialog, then
 * finish with result code 6 or 5, which the calling activity acts on.
 */
package com.EvtaNex;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.widget.TextView;

@SuppressWarnings("deprecation")
public class SetPreference extends PreferenceActivity {

	public SQLiteDatabase db;
	/**
	 * This holds the alternate language name from prefs, and an empty string means there is none.
	 */
	String temp;
	public LifeDatabase checklistdb;
	/**
	 * This version value is shown as the bird data update in the About dialog. It stays null if
	 * prefs has no row.
	 */
	String chkver;
	private MyApplication appdb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Load the preferences from an XML resource
		addPreferencesFromResource(R.xml.mypreference);

		appdb = (MyApplication) this.getApplication();

		checklistdb = appdb.getChecklistdb();
		// This uses the application's shared LifeDatabase instead of opening a new helper.
		db = checklistdb.getReadableDatabase();

		Cursor cursor;

		cursor = db.rawQuery("SELECT * FROM prefs", null);
		// Only the first row is read. With no row, neither display-name preference is added, and
		// temp and chkver stay null.
		if (cursor.moveToNext()) {
			// get the language column
			temp = cursor.getString(cursor
					.getColumnIndex("language"));
			chkver = cursor.getString(cursor
					.getColumnIndex("version"));
			PreferenceCategory settingsCategory = (PreferenceCategory) findPreference("Settings");

			// check if the alternate language is not empty
			if (!temp.contentEquals("")) {
				CheckBoxPreference altpref = new CheckBoxPreference(this);
				altpref.setKey("alt_lang_enable");
				altpref.setTitle("Alternate language");
				altpref.setSummary("Enable "
						+ temp
						+ " language for alternate bird name and URL. Over-rides List Display Name setting for alt language.");

				settingsCategory.addPreference(altpref);

				ListPreference listcontent = new ListPreference(this);
				listcontent.setKey("display_name");
				listcontent.setTitle("List Display Name");
				listcontent
						.setSummary("Set language for bird name displayed in main list.");
				// Entries and values pair by index, so the saved value is the index as a string;
				// the alternate language is saved as "2".
				listcontent.setEntries(new String[] { "English", "Latin", temp });
				listcontent.setEntryValues(new String[] { "0", "1", "2" });
				// The default applies only when nothing is saved yet under display_name.
				listcontent.setDefaultValue("0");
				settingsCategory.addPreference(listcontent);

			} else {
				ListPreference listcontent = new ListPreference(this);
				listcontent.setKey("display_name");
				listcontent.setTitle("List Display Name");
				listcontent
						.setSummary("Set language for bird name displayed in main list.");
				listcontent.setEntries(new String[] { "English", "Latin", });
				listcontent.setEntryValues(new String[] { "0", "1" });
				listcontent.setDefaultValue("0");

				settingsCategory.addPreference(listcontent);
			}

		}
		// The cursor is closed before the click listeners are wired, and none of them use it.
		cursor.close();
		Preference aboutPref = findPreference("aboutPref");
		aboutPref
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

					public boolean onPreferenceClick(Preference preference) {
						showAboutDialog();
						return true;
					}
				});

		Preference webLinks = findPreference("webLinks");
		webLinks.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			public boolean onPreferenceClick(Preference preference) {
				showWebDialog();
				return true;
			}
		});

		Preference backUpLog = findPreference("restoreLog");
		backUpLog
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

					public boolean onPreferenceClick(Preference preference) {
						final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(
								SetPreference.this);

						// setCancelable(false) stops back or an outside tap from dismissing the
						// dialog, so the user must press one of the two buttons.
						alertBuilder
								.setMessage(
										"This will replace current sighting log with last one saved - only attempt this if you lost your data eg because of application upgrade.")
								.setTitle("Restore lost log")
								.setCancelable(false)
								.setPositiveButton("Reload",
										new DialogInterface.OnClickListener() {
											// Code 6 asks the calling activity to load the
											// sighting log from its backup. setResult must come
											// before finish for the code to reach the caller.
											public void onClick(
													DialogInterface dialog,
													int id) {
												// exit and let main activity
												// load from backup
												setResult(6);
												finish();
											}
										})
								.setNegativeButton("Cancel",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.cancel();
											}
										});
						final AlertDialog alert = alertBuilder.create();
						alert.show();

						return true;
					}
				});

		Preference reloadBirds = findPreference("reloadDB");
		reloadBirds
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

					public boolean onPreferenceClick(Preference preference) {
						final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(
								SetPreference.this);

						alertBuilder
								.setTitle("Reload bird database")
								.setMessage(
										"You should only reload the database if the initial install was interrupted. Are you sure you want to reload?")
								.setCancelable(false)
								.setPositiveButton("Reload",
										new DialogInterface.OnClickListener() {
											// Code 5 asks the calling activity to reload the bird
											// database.
											public void onClick(
													DialogInterface dialog,
													int id) {
												// exit and let main activity
												// reload the bird database
												setResult(5);
												finish();
											}
										})
								.setNegativeButton("Cancel",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.cancel();
											}
										});
						final AlertDialog alert = alertBuilder.create();
						alert.show();

						return true;
					}
				});

	}

	private void showAboutDialog() {
		AboutDialog aboutdialog;
		aboutdialog = new AboutDialog(this);
		TextView textView = (TextView) aboutdialog
				.findViewById(R.id.TextView02);
		String bupdate, dbversion, release;
		bupdate = chkver;
		// The database version shown is this fixed string and is not read from the database.
		dbversion = "4";
		release = Build.VERSION.RELEASE;
		textView.setText("Bird data update = " + bupdate
				+ "\nDatabase version = " + dbversion + "\nAndroid " + release
				+ "\n");

		TextView textView2 = (TextView) aboutdialog
				.findViewById(R.id.TextView01);
		// In demo builds the TextView01 text is replaced; otherwise the layout's own text stays.
		if (Constants.DemoVersion) {
			textView2.setText(R.string.demoaboutdialog);
		}
		aboutdialog.show();

	}

	/**
	 * The dialog is shown as built, with no values passed in from this screen.
	 */
	private void showWebDialog() {
		WebDialog weblinksdialog;
		weblinksdialog = new WebDialog(this);
		
		weblinksdialog.show();

	}

}
