/*
 * Opens the app's SQLite file through SQLiteOpenHelper. The helper calls onCreate when the file is
 * new and onUpgrade when the stored schema version is lower than DATABASE_VERSION. onCreate builds
 * seven tables whose names and columns all come from Constants. onUpgrade drops six of them and
 * rebuilds them through onCreate, so the log table and its rows survive an upgrade.
 */
package com.EvtaNex;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LifeDatabase extends SQLiteOpenHelper {
    
    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade the next time an older file is
     * opened, which wipes every table except the log table.
     */
    public static final int DATABASE_VERSION = 4; 
    
    // The name of the database file on the file system    
    private static final String DATABASE_NAME = "epbchecklist.db";
    
    /**
     * The constructor opens nothing. The file is created or upgraded on the first
     * getReadableDatabase or getWritableDatabase call.
     */
    public LifeDatabase(Context context) {
    	
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        
    }

    /**
     * Runs for a brand-new file and again from onUpgrade, so every statement here has to succeed
     * in both cases.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    	
    	// Columns typed REAL may be left null on insert. Every TEXT NOT NULL column needs a value,
    	// or SQLite rejects the row with a constraint error.
    	String CREATE_PREFS_TABLE = "CREATE TABLE " + Constants.PREFS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
    	+ Constants.VERSION +" INTEGER, " + Constants.DB_LOADED +" TEXT NOT NULL, " + Constants.FILTER +" TEXT NOT NULL, " + Constants.SAVE_REGION +" TEXT NOT NULL, " + Constants.SAVE_STATUS_INC +" TEXT NOT NULL, "
    	+ Constants.SAVE_SPECIES +" TEXT NOT NULL, " +  Constants.SAVE_STATUS +" TEXT NOT NULL, " + Constants.SAVE_LANG +" TEXT NOT NULL, " + Constants.SAVE_STATE +" TEXT NOT NULL, " + Constants.SAVE_COUNTRY +" TEXT NOT NULL, " + Constants.SAVE_LONG +" TEXT NOT NULL, " 
    	+ Constants.SAVE_LAT +" REAL, " + Constants.SAVE_LOC +" REAL, " + Constants.SAVE_GPS_ACCURACY +" REAL, " + Constants.SAVE_TICK1_NAME +" TEXT NOT NULL, " + Constants.SAVE_TICK2_NAME +" TEXT NOT NULL, " + Constants.SAVE_TODAY +" TEXT NOT NULL);" ;

        // Apart from ref, every column is TEXT NOT NULL. There is one status column and one tick
        // column for each of the suffixes EC, GP, PE and BO, and two last-seen and last-location
        // pairs.
        String CREATE_BIRD_TABLE = "CREATE TABLE " + Constants.BIRD_TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + Constants.REF +" INTEGER, " + Constants.COMMON_NAME +" TEXT NOT NULL, " + Constants.LATIN_NAME + " TEXT NOT NULL, "+Constants.SPECIES + " TEXT NOT NULL, " +  Constants.PHOTOS +" TEXT NOT NULL, " + Constants.SOUNDS +" TEXT NOT NULL, " + Constants.TODAY_TICK + " TEXT NOT NULL, "+Constants.QUICK_TICK +" TEXT NOT NULL, " + Constants.ALT_NAME +" TEXT NOT NULL, " + Constants.FILTER +" TEXT NOT NULL, "
        + Constants.LOCATION +" TEXT NOT NULL, "  + Constants.DESCRIPTION +" TEXT NOT NULL, "  
        + Constants.ALTITUDE +" TEXT NOT NULL, "  + Constants.URL +" TEXT NOT NULL, " + Constants.ASORT +" TEXT NOT NULL, " 
        + Constants.TAXON +" TEXT NOT NULL, " + Constants.ALT_LANG_NAME +" TEXT NOT NULL, " + Constants.ALT_LANG_URL +" TEXT NOT NULL, "
        
	    + Constants.STAT_EC +" TEXT NOT NULL, " + Constants.STAT_GP +" TEXT NOT NULL, " + Constants.STAT_PE +" TEXT NOT NULL, " + Constants.STAT_BO +" TEXT NOT NULL, "
		
		+ Constants.EC_TICK +" TEXT NOT NULL, " + Constants.GP_TICK +" TEXT NOT NULL, " + Constants.PE_TICK +" TEXT NOT NULL, " + Constants.BO_TICK +" TEXT NOT NULL, "
		
		+ Constants.LAST_SEEN +" TEXT NOT NULL, " + Constants.LAST_LOCATION +" TEXT NOT NULL, "
		+ Constants.LAST_SEEN_1 +" TEXT NOT NULL, " + Constants.LAST_LOCATION_1 +" TEXT NOT NULL);" ;

        // the log table is kept across upgrades, so only create it when missing
    	String CREATE_LOG_TABLE = "CREATE TABLE IF NOT EXISTS " + Constants.LOG_TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + Constants.LOG_REF +" INTEGER, " + Constants.LOG_NO +" TEXT NOT NULL, " + Constants.LOG_NAME + " TEXT NOT NULL, "+Constants.LOG_DATE + " TEXT NOT NULL, " +  Constants.LOG_TIME +" TEXT NOT NULL, " + Constants.LOG_SITE +" TEXT NOT NULL, " 
    	+ Constants.LOG_LONG + " TEXT NOT NULL, " + Constants.LOG_LAT +" TEXT NOT NULL, " + Constants.LOG_ACCURACY +" TEXT NOT NULL, " + Constants.LOG_MALE +" INTEGER, " 
    	+ Constants.LOG_FEMALE +" INTEGER, " + Constants.LOG_IMM +" INTEGER, " + Constants.LOG_DEAD +" INTEGER, " + Constants.LOG_HEARD +" TEXT NOT NULL, "
    	+ Constants.LOG_PHOTO +" TEXT NOT NULL, " + Constants.LOG_VIDEO +" TEXT NOT NULL, " + Constants.LOG_TAPED +" TEXT NOT NULL, " + Constants.LOG_NOTES +" TEXT NOT NULL);" ;
    	
    	// Each row holds a single text value in the fitem column.
    	String CREATE_FILTER_TABLE = "CREATE TABLE " + Constants.FILTER_TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + Constants.FILTER_ITEM +" TEXT NOT NULL);" ;

   
    	// Has the same columns as the log table but uses plain CREATE TABLE, and onUpgrade drops
    	// it, so its rows do not survive an upgrade.
    	String CREATE_TLOG_TABLE = "CREATE TABLE " + Constants.TLOG_TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + Constants.LOG_REF +" INTEGER, " + Constants.LOG_NO +" TEXT NOT NULL, " + Constants.LOG_NAME + " TEXT NOT NULL, "+Constants.LOG_DATE + " TEXT NOT NULL, " +  Constants.LOG_TIME +" TEXT NOT NULL, " + Constants.LOG_SITE +" TEXT NOT NULL, " 
    	+ Constants.LOG_LONG + " TEXT NOT NULL, " + Constants.LOG_LAT +" TEXT NOT NULL, " + Constants.LOG_ACCURACY +" TEXT NOT NULL, " + Constants.LOG_MALE +" INTEGER, " 
    	+ Constants.LOG_FEMALE +" INTEGER, " + Constants.LOG_IMM +" INTEGER, " + Constants.LOG_DEAD +" INTEGER, " + Constants.LOG_HEARD +" TEXT NOT NULL, "
    	+ Constants.LOG_PHOTO +" TEXT NOT NULL, " + Constants.LOG_VIDEO +" TEXT NOT NULL, " + Constants.LOG_TAPED +" TEXT NOT NULL, " + Constants.LOG_NOTES +" TEXT NOT NULL);" ;
    	
        // Because PHOT_REF and PHOT_FILE have the same values as SND_REF and SND_FILE, the photo
        // and sound tables share one column layout.
        String CREATE_PHOTOFILES_TABLE = "CREATE TABLE " + Constants.PHOTOFILES_TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + Constants.PHOT_REF +" INTEGER, " + Constants.PHOT_FILE + " TEXT NOT NULL);" ;        
      
        String CREATE_SOUNDSFILES_TABLE = "CREATE TABLE " + Constants.SOUNDSFILES_TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + Constants.SND_REF +" INTEGER, " + Constants.SND_FILE + " TEXT NOT NULL);" ;        
        
    	// Execute the SQL statements to create the tables
    	db.execSQL(CREATE_PREFS_TABLE);
    	db.execSQL(CREATE_BIRD_TABLE);
    	// When called from onUpgrade, the log table still exists, and IF NOT EXISTS turns this
    	// statement into a no-op instead of an error.
    	db.execSQL(CREATE_LOG_TABLE);
    	db.execSQL(CREATE_FILTER_TABLE);
    	db.execSQL(CREATE_TLOG_TABLE);
        db.execSQL(CREATE_PHOTOFILES_TABLE);
        db.execSQL(CREATE_SOUNDSFILES_TABLE);
    }

    /**
     * oldVersion and newVersion are never read, so any version step gets the same full drop and
     * rebuild.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	// IF EXISTS keeps the drop from failing when an older file lacks one of these tables.
    	db.execSQL("DROP TABLE IF EXISTS " + Constants.PREFS);
    	db.execSQL("DROP TABLE IF EXISTS " + Constants.BIRD_TABLE);
    	db.execSQL("DROP TABLE IF EXISTS " + Constants.TLOG_TABLE);
    	db.execSQL("DROP TABLE IF EXISTS " + Constants.FILTER_TABLE);
    	db.execSQL("DROP TABLE IF EXISTS " + Constants.PHOTOFILES_TABLE);
    	db.execSQL("DROP TABLE IF EXISTS " + Constants.SOUNDSFILES_TABLE);

    	// Rebuilding through onCreate gives an upgraded file the same schema as a fresh install.
    	onCreate(db);  	
    }
    
}
