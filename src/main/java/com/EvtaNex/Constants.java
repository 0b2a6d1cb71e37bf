/*
 * Holds the shared names for database tables, columns and preference keys, plus folder and file
 * paths on external storage, so that LifeDatabase's schema and screens such as BirdGallery spell
 * them the same way. Extending BaseColumns brings in the "_id" column name, and every table
 * LifeDatabase creates uses "_id" as its autoincrement key.
 */
package com.EvtaNex;

import android.provider.BaseColumns;

public interface Constants extends BaseColumns  {
String ALTITUDE = "altitude";

String ALT_LANG_URL = "langurl";
String ALT_LANG_NAME = "langname";
String REF = "ref";
String TAXON = "taxon";

String PHOTOS = "photos";
String SOUNDS = "sounds";

/**
 * PHOT_FILE and SND_FILE share "filename", and PHOT_REF and SND_REF share "ref" with REF and
 * LOG_REF; the repeats do not clash because each one is used in a different table.
 */
String PHOT_FILE = "filename";
String SND_FILE = "filename";
String PHOT_REF = "ref";
String SND_REF = "ref";

String BIRD_TABLE="birddata";
String ALT_NAME = "altname";
String LATIN_NAME ="lname";
String COMMON_NAME ="cname";
String TODAY_TICK ="todaytick";
String QUICK_TICK ="quicktick";

// state columns for Species table
String STAT_EC ="statec";
String STAT_GP ="statgp";
String STAT_PE ="statpe";	
String STAT_BO ="statbo";	

// tick columns for Species table
String EC_TICK ="ectick";
String GP_TICK ="gptick";	
String PE_TICK ="petick";
String BO_TICK ="botick";

String DB_LOADED = "dbloaded";

String LAST_SEEN = "lastseen";
String LAST_LOCATION ="lastplace";	
String LAST_SEEN_1 ="lastseen1";
String LAST_LOCATION_1 ="lastplace1";	

String SPECIES = "species";

String LOCATION = "location";
String DESCRIPTION = "desc";
String LOG_TIME = "time";
String URL = "url";

String FILTER_ITEM = "fitem";
String FILTER_TABLE = "ftable";


String ASORT = "alphasort";

int CountryTable = 3;
int StateTable = 56;

/**
 * SAVE_ keys name the columns of the prefs table that LifeDatabase creates, not SharedPreferences
 * keys.
 */
String SAVE_COUNTRY = "country";
String SAVE_STATE = "province";
String SAVE_REGION = "region";
String SAVE_LANG = "language";
String SAVE_LAT = "lat";
String SAVE_LONG = "long";
String SAVE_LOC = "loc";
String SAVE_GPS_ACCURACY = "accuracy";
String SAVE_TICK1_NAME="tick1name";
String SAVE_TICK2_NAME="tick2name";	
String SAVE_FILTER = "filter";
String SAVE_STATUS_INC = "statusinc";
String SAVE_TODAY = "today";
String SAVE_STATUS = "status";
/**
 * SAVE_SPECIES has the same value as SPECIES, so the prefs table and the bird table both have a
 * "species" column.
 */
String SAVE_SPECIES = "species";

String TLOG_TABLE = "tlogdata";
String LOG_TABLE = "logdata";
String LOG_REF = "ref";
String LOG_NO = "no";
/**
 * LOG_NAME reuses "cname", the value of COMMON_NAME, so log rows and bird rows store the common
 * name under the same column name.
 */
String LOG_NAME = "cname";
String LOG_DATE = "date";
String LOG_MALE = "male";
String LOG_FEMALE ="female";
String LOG_IMM ="imm";
String LOG_DEAD ="dead";
String LOG_HEARD ="heard";
String LOG_PHOTO ="photo";
String LOG_TAPED ="taped";
String LOG_VIDEO ="video";
String LOG_NOTES ="notes";
String LOG_SITE = "site";
String LOG_LONG = "longitude";
String LOG_LAT = "latitude";
String LOG_ACCURACY = "accuracy";

String VERSION = "version";
String FILTER = "filter";
Boolean DemoVersion = false;
/**
 * Each folder path is appended to the external storage directory string. RangeDir ends with a
 * slash, so BirdGallery adds the map file name straight after it. PhotosDir has no trailing slash,
 * so BirdGallery puts "/" before the photo file name.
 */
String PhotosDir = "/ECBirdingChecklist/photos";
String SoundsDir = "/ECBirdingChecklist/sounds";
String BirdsDir = "/ECBirdingChecklist/";
String RangeDir = "/ECBirdingChecklist/rangemaps/";
String QuickListDir = "/ECBirdingChecklist/quicklists/";
String AltLangDir = "/ECBirdingChecklist/languages/";
String TodayDir = "/ECBirdingChecklist/todaylists/";
String TodaySaveFile = "todaybak.csv";
String PREFS = "prefs";
int lengthcsv = 2315;

String LifeListBak = "lifelist.bak";

String LifeListFile = "lifelist.csv";
String DescDir = "/ECBirdingChecklist/descriptions/";
String eBirdDir  = "/ECBirdingChecklist/ebird/";

String SOUNDSFILES_TABLE="soundtable";
String PHOTOFILES_TABLE="phototable";
/**
 * Unlike TodaySaveFile, LifeListFile and LifeListBak, which are bare file names, StatsFile already
 * includes its folder.
 */
String StatsFile = "/ECBirdingChecklist/MyStats.csv";
}
