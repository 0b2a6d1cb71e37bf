/*
 * Counts checklist entries in the birddata table for one region and shows them in a grid, with an
 * option to export that grid as a CSV file. onCreate takes the shared database from the
 * application object, binds 27 TextViews and reads the "region" extra, which SDcard turns into two
 * column names. BuildStats then fills nine rows of three cells by running one COUNT query per
 * cell. doStatsSave reads its values back from those TextViews rather than querying again, so it
 * writes whatever BuildStats last displayed.
 */
package com.EvtaNex;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class Stats extends AppCompatActivity {
    private SQLiteDatabase db;
    /**
     * Holds the result of whichever COUNT query ran last; each query overwrites it before its
     * value is shown.
     */
    private Integer t1;
    private TextView Species01;
    private TextView Species02;
    private TextView Species03;
    private TextView Subspecies01;
    private TextView Subspecies02;
    private TextView Subspecies03;
    private TextView Domestic01;
    private TextView Domestic02;
    private TextView Domestic03;
    private TextView FTotal01;
    private TextView FTotal02;
    private TextView FTotal03;
    private TextView Introduced01;
    private TextView Introduced02;
    private TextView Introduced03;
    private TextView Resident01;
    private TextView Resident02;
    private TextView Resident03;
    private TextView Rare01;
    private TextView Rare02;
    private TextView Rare03;
    private TextView Accidental01;
    private TextView Accidental02;
    private TextView Accidental03;
    private TextView Extinct01;
    private TextView Extinct02;
    private TextView Extinct03;
    /**
     * Region code from the launching intent, used in the title and in the CSV heading line.
     */
    String region;
    /**
     * Name of the column whose value "Y" marks an entry as ticked for this region; it is spliced
     * into the SQL text, not bound as a parameter.
     */
    String regiontick;
    /**
     * Name of the column holding each entry's status code for this region; also spliced into the
     * SQL text.
     */
    String regionid;
    private int orient;
    private MyApplication appdb;
    public LifeDatabase checklistdb;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.statistics);

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources()
                .getColor(R.color.steelblue)));
        getSupportActionBar().show();

        // The application object owns the checklist database, so every screen shares one helper
        // instead of opening its own.
        appdb = (MyApplication) this.getApplication();
        checklistdb = appdb.getChecklistdb();

        // The readable handle is kept for the whole activity because BuildStats runs all of its
        // queries through it.
        db = checklistdb.getReadableDatabase();
        Species01 = (TextView) findViewById(R.id.Species01);
        Species02 = (TextView) findViewById(R.id.Species02);
        Species03 = (TextView) findViewById(R.id.Species03);
        Subspecies01 = (TextView) findViewById(R.id.SubSpecies01);
        Subspecies02 = (TextView) findViewById(R.id.SubSpecies02);
        Subspecies03 = (TextView) findViewById(R.id.SubSpecies03);
        Domestic01 = (TextView) findViewById(R.id.Domestic01);
        Domestic02 = (TextView) findViewById(R.id.Domestic02);
        Domestic03 = (TextView) findViewById(R.id.Domestic03);
        FTotal01 = (TextView) findViewById(R.id.FTotal01);
        FTotal02 = (TextView) findViewById(R.id.FTotal02);
        FTotal03 = (TextView) findViewById(R.id.FTotal03);
        Introduced01 = (TextView) findViewById(R.id.Introduced01);
        Introduced02 = (TextView) findViewById(R.id.Introduced02);
        Introduced03 = (TextView) findViewById(R.id.Introduced03);
        Resident01 = (TextView) findViewById(R.id.Resident01);
        Resident02 = (TextView) findViewById(R.id.Resident02);
        Resident03 = (TextView) findViewById(R.id.Resident03);
        Rare01 = (TextView) findViewById(R.id.Rare01);
        Rare02 = (TextView) findViewById(R.id.Rare02);
        Rare03 = (TextView) findViewById(R.id.Rare03);
        Accidental01 = (TextView) findViewById(R.id.Accidental01);
        Accidental02 = (TextView) findViewById(R.id.Accidental02);
        Accidental03 = (TextView) findViewById(R.id.Accidental03);
        Extinct01 = (TextView) findViewById(R.id.Extinct01);
        Extinct02 = (TextView) findViewById(R.id.Extinct02);
        Extinct03 = (TextView) findViewById(R.id.Extinct03);

        // The caller must supply the "region" extra, because the title check below calls
        // contentEquals on it.
        region = getIntent().getStringExtra("region");
        // Both column names are derived from the same extra; regionid reads it from the intent
        // again and regiontick uses the stored copy.
        regionid = SDcard.decodeRegion(getIntent().getStringExtra("region"));
        regiontick = SDcard.decodeRegionTick(region);

        // The non-short-circuit & evaluates both tests; the title changes only for a specific
        // region, so "ALL" or an empty code keeps the default title.
        if (!region.contentEquals("ALL") & !region.contentEquals("")) {
            setTitle("Statistics (" + region + ")");
        }

        // Every query runs synchronously here, so the grid is complete before the first frame is
        // drawn.
        BuildStats();
    }





    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater Inflater = getMenuInflater();
        Inflater.inflate(R.menu.stats_menu, menu);
        // Returning true makes the inflated Save and Help items appear.
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        bdHelpDialog helpdialog;

        switch (item.getItemId()) {
            case R.id.statsmnuSave:
                doStatsSave();
                return true;

            case R.id.statsmnuHelp:
                // The dialog's title and body are set from string resources after it is built and
                // before show is called.
                helpdialog = new bdHelpDialog(this);
                TextView htext01 = (TextView) helpdialog.findViewById(R.id.htext01);
                htext01.setText(R.string.statshtext01);
                TextView Title01 = (TextView) helpdialog.findViewById(R.id.Title01);
                Title01.setText(R.string.statshelp);
                helpdialog.show();
                return true;


            default:
                // Any other item, such as the action bar's home button, goes to the default
                // handling.
                return super.onOptionsItemSelected(item);
        }

    }




    /**
     * Fills a grid whose suffix 01 counts rows with todaytick = "Y", 02 counts rows ticked in
     * regiontick, and 03 counts every qualifying row. COUNT(*) always returns exactly one row, so
     * each while loop runs once and closes its cursor before the next query reuses c1.
     */
    private void BuildStats() {
        Cursor c1;

        // Species row: species "S" and region code not "N". SQL comparisons with NULL are never
        // true, so rows with a NULL region code are left out as well.
        c1 = db.rawQuery("SELECT COUNT(*) FROM birddata WHERE species=? AND " + regionid + " !=?",
                new String[]{"S", "N"});

        while (c1.moveToNext()) {
            t1 = c1.getInt(0);

            Species03.setText(t1.toString());
        }
        c1.close();

        c1 = db.rawQuery("SELECT COUNT(*) FROM birddata WHERE species=? AND " + regiontick + "=? AND " + regionid + " !=?",
                new String[]{"S", "Y", "N"});

        while (c1.moveToNext()) {
            t1 = c1.getInt(0);
            Species02.setText(t1.toString());
        }
        c1.close();


        c1 = db.rawQuery("SELECT COUNT(*) FROM birddata WHERE species=? AND todaytick=? AND " + regionid + " !=?",
                new String[]{"S", "Y", "N"});

        while (c1.moveToNext()) {
            t1 = c1.getInt(0);
            Species01.setText(t1.toString());

        }
        c1.close();


        // Sub-species row: any species value other than "S" or "I". A NULL species satisfies
        // neither inequality, so such rows are not counted here.
        c1 = db.rawQuery("SELECT COUNT(*) FROM birddata WHERE species!=? AND species!=? AND " + regionid + " !=?",
                new String[]{"S", "I", "N"});

        while (c1.moveToNext()) {
            t1 = c1.getInt(0);
            Subspecies03.setText(t1.toString());

        }
        c1.close();

        c1 = db.rawQuery("SELECT COUNT(*) FROM birddata WHERE species!=? AND species !=? AND " + regiontick + "=? AND " + regionid + " !=?",
                new String[]{"S", "I", "Y", "N"});

        while (c1.moveToNext()) {
            t1 = c1.getInt(0);
            Subspecies02.setText(t1.toString());

        }
        c1.close();

        c1 = db.rawQuery("SELECT COUNT(*) FROM birddata WHERE species!=? AND species !=? AND todaytick=? AND " + regionid + " !=?",
                new String[]{"S", "I", "Y", "N"});


        while (c1.moveToNext()) {
            t1 = c1.getInt(0);
            Subspecies01.setText(t1.toString());

        }
        c1.close();


        // Domestic row uses the same filters as the Species row but with species "I".
        c1 = db.rawQuery("SELECT COUNT(*) FROM birddata WHERE species=? AND " + regionid + " !=?",
                new String[]{"I", "N"});

        while (c1.moveToNext()) {
            t1 = c1.getInt(0);
            Domestic03.setText(t1.toString());

        }
        c1.close();

        c1 = db.rawQuery("SELECT COUNT(*) FROM birddata WHERE species=? AND " + regiontick + "=? AND " + regionid + " !=?",
                new String[]{"I", "Y", "N"});

        while (c1.moveToNext()) {
            t1 = c1.getInt(0);
            Domestic02.setText(t1.toString());

        }
        c1.close();

        c1 = db.rawQuery("SELECT COUNT(*) FROM birddata WHERE species=? AND todaytick=? AND " + regionid + " !=?",
                new String[]{"I", "Y", "N"});

        while (c1.moveToNext()) {
            t1 = c1.getInt(0);
            Domestic01.setText(t1.toString());

        }
        c1.close();


        // From here to the totals, rows are picked by the value of the region status column
        // instead of by species. The letter "S" therefore selects a different set here than it
        // does in the Species row. These rows also have no "N" exclusion, because an exact match
        // already rules it out.
        c1 = db.rawQuery("SELECT COUNT(*) FROM birddata WHERE " + regionid + "=?",
                new String[]{"I"});

        while (c1.moveToNext()) {
            t1 = c1.getInt(0);
            Introduced03.setText(t1.toString());

        }
        c1.close();


        c1 = db.rawQuery("SELECT COUNT(*) FROM birddata WHERE " + regionid + "=? AND " + regiontick + "=?",
                new String[]{"I", "Y"});

        while (c1.moveToNext()) {
            t1 = c1.getInt(0);
            Introduced02.setText(t1.toString());

        }
        c1.close();

        c1 = db.rawQuery("SELECT COUNT(*) FROM birddata WHERE " + regionid + "=? AND todaytick=?",
                new String[]{"I", "Y"});

        while (c1.moveToNext()) {
            t1 = c1.getInt(0);
            Introduced01.setText(t1.toString());

        }
        c1.close();


        // Resident row: region status code "S".
        c1 = db.rawQuery("SELECT COUNT(*) FROM birddata WHERE " + regionid + "=?",
                new String[]{"S"});

        while (c1.moveToNext()) {
            t1 = c1.getInt(0);
            Resident03.setText(t1.toString());

        }
        c1.close();


        c1 = db.rawQuery("SELECT COUNT(*) FROM birddata WHERE " + regionid + "=? AND " + regiontick + "=?",
                new String[]{"S", "Y"});

        while (c1.moveToNext()) {
            t1 = c1.getInt(0);
            Resident02.setText(t1.toString());

        }
        c1.close();

        c1 = db.rawQuery("SELECT COUNT(*) FROM birddata WHERE " + regionid + "=? AND todaytick=?",
                new String[]{"S", "Y"});

        while (c1.moveToNext()) {
            t1 = c1.getInt(0);
            Resident01.setText(t1.toString());

        }
        c1.close();


        // Rare row: region status code "R".
        c1 = db.rawQuery("SELECT COUNT(*) FROM birddata WHERE " + regionid + "=?",
                new String[]{"R"});

        while (c1.moveToNext()) {
            t1 = c1.getInt(0);
            Rare03.setText(t1.toString());

        }
        c1.close();


        c1 = db.rawQuery("SELECT COUNT(*) FROM birddata WHERE " + regionid + "=? AND " + regiontick + "=?",
                new String[]{"R", "Y"});

        while (c1.moveToNext()) {
            t1 = c1.getInt(0);
            Rare02.setText(t1.toString());

        }
        c1.close();

        c1 = db.rawQuery("SELECT COUNT(*) FROM birddata WHERE " + regionid + "=? AND todaytick=?",
                new String[]{"R", "Y"});

        while (c1.moveToNext()) {
            t1 = c1.getInt(0);
            Rare01.setText(t1.toString());

        }
        c1.close();


        // Accidental row: region status code "A".
        c1 = db.rawQuery("SELECT COUNT(*) FROM birddata WHERE " + regionid + "=?",
                new String[]{"A"});

        while (c1.moveToNext()) {
            t1 = c1.getInt(0);
            Accidental03.setText(t1.toString());

        }
        c1.close();


        c1 = db.rawQuery("SELECT COUNT(*) FROM birddata WHERE " + regionid + "=? AND " + regiontick + "=?",
                new String[]{"A", "Y"});

        while (c1.moveToNext()) {
            t1 = c1.getInt(0);
            Accidental02.setText(t1.toString());

        }
        c1.close();

        c1 = db.rawQuery("SELECT COUNT(*) FROM birddata WHERE " + regionid + "=? AND todaytick=?",
                new String[]{"A", "Y"});

        while (c1.moveToNext()) {
            t1 = c1.getInt(0);
            Accidental01.setText(t1.toString());

        }
        c1.close();


        // Extinct row: region status code "E".
        c1 = db.rawQuery("SELECT COUNT(*) FROM birddata WHERE " + regionid + "=?",
                new String[]{"E"});

        while (c1.moveToNext()) {
            t1 = c1.getInt(0);
            Extinct03.setText(t1.toString());

        }
        c1.close();

        c1 = db.rawQuery("SELECT COUNT(*) FROM birddata WHERE " + regionid + "=? AND " + regiontick + "=?",
                new String[]{"E", "Y"});

        while (c1.moveToNext()) {
            t1 = c1.getInt(0);
            // Unlike every other cell, the two Extinct tick cells are left blank when the count is
            // zero. The saved CSV then gets an empty field there instead of 0.
            if (t1 == 0) {
                Extinct02.setText("");
            } else {
                Extinct02.setText(t1.toString());
            }
        }
        c1.close();


        c1 = db.rawQuery("SELECT COUNT(*) FROM birddata WHERE " + regionid + "=? AND todaytick=?",
                new String[]{"E", "Y"});

        while (c1.moveToNext()) {
            t1 = c1.getInt(0);
            if (t1 == 0) {
                Extinct01.setText("");
            } else {
                Extinct01.setText(t1.toString());
            }
        }
        c1.close();


        // Totals ignore species and count every row whose region code is not "N". For example, 100
        // "S" rows, 20 other non-null species rows and 5 "I" rows give 125, the sum of the three
        // rows above. The sum matches only when no counted row has a NULL species.
        c1 = db.rawQuery("SELECT COUNT(*) FROM birddata WHERE " + regionid + "!=?",
                new String[]{"N"});

        while (c1.moveToNext()) {
            t1 = c1.getInt(0);
            FTotal03.setText(t1.toString());

        }
        c1.close();


        c1 = db.rawQuery("SELECT COUNT(*) FROM birddata WHERE " + regiontick + "=? AND " + regionid + "!=?",
                new String[]{"Y", "N"});

        while (c1.moveToNext()) {
            t1 = c1.getInt(0);
            FTotal02.setText(t1.toString());

        }
        c1.close();

        c1 = db.rawQuery("SELECT COUNT(*) FROM birddata WHERE todaytick=? AND " + regionid + "!=?",
                new String[]{"Y", "N"});

        while (c1.moveToNext()) {
            t1 = c1.getInt(0);
            FTotal01.setText(t1.toString());

        }
        c1.close();

    }


    //Save the displayed statistics as a CSV file on external storage
    private void doStatsSave() {
        // Writes one heading line, a column title line and nine data lines, with blank lines
        // between the three groups, to a fixed file name.
        String filename;
        BufferedWriter out;
        File sdCard;
        File dir, file;
        FileWriter fwriter;

        // The demo flag is tested first inside the branch, so a demo build shows the demo message
        // even when storage is present.
        if (!SDcard.hasStorage(true) || Constants.DemoVersion) {
            if (Constants.DemoVersion){
                Toast.makeText(this, "Saving not enabled in Demo Version!", Toast.LENGTH_LONG)
                        .show();
            }else {
                Toast.makeText(this, "No SD card to save statistics to, please make SD card available and try again!", Toast.LENGTH_LONG)
                        .show();
            }
        } else {
            try {
                sdCard = Environment.getExternalStorageDirectory();

                // Storage can be present but read-only, so write access is checked before a file
                // is opened.
                if (sdCard.canWrite()) {
                    dir = sdCard;
                    filename = "/MyStats.csv";


                    // The path is storage root + "/ECBirdingChecklist" + "/MyStats.csv". The
                    // folder is not created here, so if it is absent FileWriter throws and the
                    // catch below reports it. An existing file is overwritten.
                    file = new File(dir + "/ECBirdingChecklist" + "" + filename);   //"file" is the complete file path
                    fwriter = new FileWriter(file);
                    out = new BufferedWriter(fwriter);


                    // The heading uses the raw region code, which may be "ALL" or empty.
                    out.write("Statistcs for " + region);
                    out.newLine();
                    //do column title
                    out.write("Item,Today,Lifelist,Out of");

                    out.newLine();
                    // Values come from the TextViews, so each line mirrors the screen, including
                    // blank Extinct cells.
                    out.write("Species,"+Species01.getText().toString()+","+Species02.getText().toString()+","+Species03.getText().toString());

                    out.newLine();
                    out.write("Sub-species,"+Subspecies01.getText().toString()+","+Subspecies02.getText().toString()+","+Subspecies03.getText().toString());

                    out.newLine();
                    out.write("Domestic,"+Domestic01.getText().toString()+","+Domestic02.getText().toString()+","+Domestic03.getText().toString());

                    // Two newLine calls end the Domestic line and leave an empty line before the
                    // region-status rows.
                    out.newLine();
                    out.newLine();
                    out.write("Introduced,"+Introduced01.getText().toString()+","+Introduced02.getText().toString()+","+Introduced03.getText().toString());

                    out.newLine();
                    out.write("Resident,"+Resident01.getText().toString()+","+Resident02.getText().toString()+","+Resident03.getText().toString());

                    out.newLine();
                    out.write("Rare,"+Rare01.getText().toString()+","+Rare02.getText().toString()+","+Rare03.getText().toString());

                    out.newLine();
                    out.write("Accidental,"+Accidental01.getText().toString()+","+Accidental02.getText().toString()+","+Accidental03.getText().toString());

                    out.newLine();
                    out.write("Extinct,"+Extinct01.getText().toString()+","+Extinct02.getText().toString()+","+Extinct03.getText().toString());

                    // Another empty line separates the Total row from the status rows.
                    out.newLine();
                    out.newLine();
                    out.write("Total,"+FTotal01.getText().toString()+","+FTotal02.getText().toString()+","+FTotal03.getText().toString());

                    out.newLine();
                    out.newLine();
                    // Closing flushes the BufferedWriter; without it the buffered lines might
                    // never reach the file.
                    out.close();

                    Toast.makeText(this, "Saved Statistics to /sdcard/ECBirdingChecklist/MyStats.csv", Toast.LENGTH_LONG)
                            .show();
                } else {
                    Toast.makeText(this, "Unable to write to SD card, please check and try again!", Toast.LENGTH_LONG)
                            .show();
                }


            } catch (IOException e) {
                // Failures in opening, writing or closing the file all end up here, get logged and
                // are shown to the user with the exception message.
                Log.e("SaveTodayList", "Could not write file " + e.getMessage());
                Toast.makeText(this, "Could not write file " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }



}
