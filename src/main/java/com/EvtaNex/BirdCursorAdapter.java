package com.EvtaNex;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

/**
 * Main list rows over birddata. The name follows the display_name setting (0 common, 1 Latin, 2
 * the alternate language name when alt_lang_enable is on), and the marks show a photo, a sound,
 * today's tick, the Lifelist tick of the current region and the quicktick.
 */
public class BirdCursorAdapter extends CursorAdapter {

	public BirdCursorAdapter(Context context, Cursor c) {
		super(context, c, 0);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(R.layout.birdrow, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		SharedPreferences defaultprefs = PreferenceManager.getDefaultSharedPreferences(context);
		int ds = Integer.valueOf(defaultprefs.getString("display_name", "0"));
		String name = cursor.getString(cursor.getColumnIndex("cname"));
		if (ds == 1) {
			name = cursor.getString(cursor.getColumnIndex("lname"));
		} else if (ds == 2 && defaultprefs.getBoolean("alt_lang_enable", false)) {
			String langname = cursor.getString(cursor.getColumnIndex("langname"));
			// "No" marks a bird that the loaded language file does not name.
			if (!langname.contentEquals("No")) {
				name = langname;
			}
		}
		((TextView) view.findViewById(R.id.rowname)).setText(name);

		String regiontk = SDcard.decodeRegionTick(((MyApplication) context.getApplicationContext()).getregionID());
		showMark(view, R.id.rowphoto, cursor, "photos", "1");
		showMark(view, R.id.rowsound, cursor, "sounds", "1");
		showMark(view, R.id.rowtoday, cursor, "todaytick", "Y");
		showMark(view, R.id.rowlife, cursor, regiontk, "Y");
		showMark(view, R.id.rowquick, cursor, "quicktick", "Y");
	}

	private void showMark(View row, int markid, Cursor cursor, String column, String value) {
		boolean set = value.contentEquals(cursor.getString(cursor.getColumnIndex(column)));
		row.findViewById(markid).setVisibility(set ? View.VISIBLE : View.GONE);
	}
}
