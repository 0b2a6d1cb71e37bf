/*
 * Stateless static helpers used across the app. They check external storage, build zero-padded
 * date and time strings from the local calendar, and put colons into a digit-only time. They also
 * format a coordinate in one of three notations with a hemisphere letter, map status letters to
 * words and back, and map a region name to a fixed string.
 */
package com.EvtaNex;

import android.location.Location;
import android.os.Environment;

import java.util.Calendar;

public class SDcard {

	/**
	 * A mounted card passes whatever access is asked for. A read-only mount passes only when write
	 * access is not required, and any other state returns false.
	 */
	public static boolean hasStorage(boolean requireWriteAccess) {
		String state = Environment.getExternalStorageState();
		if ((Environment.MEDIA_MOUNTED.equals(state))) {
			return true;
		}

		if ((!requireWriteAccess)
				&& Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			return true;
		}

		return false;
	}
	
	/**
	 * Produces YEAR-MM-DD with day and month padded to two digits. Calendar.MONTH counts from
	 * zero, hence the +1, so the fifth of March gives YEAR-03-05.
	 */
	public static String getTodaysDate() {
		final Calendar c = Calendar.getInstance();
		Integer day = c.get(Calendar.DAY_OF_MONTH);
		String daystr = "";
		if (day.intValue() < 10) {
			daystr = "0" + day.toString();
		} else {
			daystr = day.toString();
		}
		Integer imon = c.get(Calendar.MONTH) + 1;
		String monstr = "";
		if (imon.intValue() < 10) {
			monstr = "0" + imon.toString();
		} else {
			monstr = imon.toString();
		}

		String outgo = c.get(Calendar.YEAR) + "-" + monstr + "-" + daystr;
		return outgo;
	}
	
	/**
	 * The hour comes from the 24-hour field (0 to 23), and both parts are padded. isdisplay
	 * chooses between 09:05 and 0905.
	 */
	public static String getTodaysTime(boolean isdisplay) {
		String hourstr = "";
		String minstr = "";

		final Calendar c = Calendar.getInstance();

		Integer hour = c.get(Calendar.HOUR_OF_DAY);
		if (hour.intValue() < 10) {
			hourstr = "0" + hour.toString();
		} else {
			hourstr = hour.toString();
		}
		Integer min = c.get(Calendar.MINUTE);
		if (min.intValue() < 10) {
			minstr = "0" + min.toString();
		} else {
			minstr = min.toString();
		}
		if (isdisplay) {

			return hourstr + ":" + minstr;
		} else {
			return hourstr + minstr;
		}

	}
	
	/**
	 * The string is read as time digits, and only the first six are kept. One or two digits become
	 * hours followed by :00, three or four split off the last two as minutes, and five or six
	 * become HH:MM:S. For example, "930" gives "9:30", "1230" gives "12:30" and "123045" gives
	 * "12:30:45". An empty string stays empty.
	 */
	public static CharSequence insertColon(String tstr) {
		CharSequence returnvalue;
		if (tstr.length() > 0) {
			if (tstr.length() > 6) {
				tstr = tstr.substring(0, 6);
			}

			if (tstr.length() < 3) {
				returnvalue = tstr + ":00";

			} else {
				if (tstr.length() < 5) {

					returnvalue = tstr.substring(0, (tstr.length() - 2)) + ":"
							+ tstr.substring(tstr.length() - 2);

				} else {
					returnvalue = tstr.substring(0, 2) + ":"
							+ tstr.substring(2, 4) + ":" + tstr.substring(4);

				}
			}
		} else {
			returnvalue = "";
		}
		return returnvalue;
	}
	
	/**
	 * A formatvalue other than 1 to 3 yields just the direction prefix. Zero counts as N or E.
	 * The value is written without its sign, which the prefix gives.
	 */
	public static String convertGPS(Double gpsvalue, Integer formatvalue,
			Boolean latitude) {
		// formatvalue: 1 = decimal degrees, 2 = degrees/minutes, 3 = degrees/minutes/seconds

		String degreeSign = '\u00B0' + " ";
		String minutesign = "'";
		String secondsign = "\"";
		String makestring = "";
		String direction;

		// Every format takes Math.abs of the value. For -0.5 as a latitude, format 1 gives "S
		// 0.500000° " with a trailing space after the degree sign.
		if (formatvalue.intValue() == 1) {
			// gpsvalue is already in decimal degrees
			makestring = (String.format("%.6f", Math.abs(gpsvalue))) + degreeSign;

		} else {

			// Location.convert writes degrees, a colon and decimal minutes. The colon becomes the
			// degree sign and a minute sign is appended.
			if (formatvalue.intValue() == 2) {

				// must be in DM

				makestring = Location.convert(Math.abs(gpsvalue), Location.FORMAT_MINUTES);

				// need to have degree symbol
				makestring = makestring.replaceFirst(":", degreeSign);
				// need the minute sign
				makestring = makestring + minutesign;

			} else {

				// Location.convert writes two colons here. The first becomes the degree sign, the
				// second becomes a minute sign plus a space, and a seconds sign closes the string.
				if (formatvalue.intValue() == 3) {

					// must be in DMS

					makestring = Location.convert(Math.abs(gpsvalue),
							Location.FORMAT_SECONDS);
					// replace colon with degree symbol
					makestring = makestring.replaceFirst(":", degreeSign);
					// replace colon with ' symbol
					makestring = makestring.replaceFirst(":", minutesign + " ");
					// add " after the last
					makestring = makestring + secondsign;

				} else {

					makestring = "";

				}

			}

		}

		if (latitude.booleanValue() == true) {

			// indicate N or S
			if (gpsvalue.doubleValue() >= 0) {
				direction = "N ";
			} else {
				direction = "S ";

			}
		} else {
			// assume lon
			// indicate E or W
			if (gpsvalue.doubleValue() >= 0) {
				direction = "E ";

			} else {
				direction = "W ";
			}

		}
		// String.format and Location.convert can follow the default locale and write a decimal
		// comma, so this turns any comma into a point.
		makestring = makestring.replaceAll(",", ".");
		return direction + makestring;
	}
	
	/**
	 * The match is exact and case-sensitive. Any other code, including an empty one, yields an
	 * empty string. encodeStatus maps the same five words back to these letters.
	 */
	public static String decodeStatus(String statval) {

		String mystatus = "";

		if (statval.contentEquals("S")) {

			mystatus = "Resident";

		} else {

			if (statval.contentEquals("R")) {
				mystatus = "Rare";
			} else {

				if (statval.contentEquals("A")) {
					mystatus = "Accidental";
				} else {
					if (statval.contentEquals("I")) {
						mystatus = "Introduced";
					} else {
						if (statval.contentEquals("E")) {
							mystatus = "Extinct";
						}
					}

				}

			}

		}
		return mystatus;
	}

	public static String encodeStatus(String statval) {
		String mystatus = "";
	
		if (statval.contentEquals("Resident")) {
	
			mystatus = "S";
	
		} else {
			if (statval.contentEquals("Rare")) {
				mystatus = "R";
			} else {
	
				if (statval.contentEquals("Accidental")) {
					mystatus = "A";
				} else {
					if (statval.contentEquals("Introduced")) {
						mystatus = "I";
					} else {
						if (statval.contentEquals("Extinct")) {
							mystatus = "E";
						}
					}
	
				}
	
			}
	
		}
		return mystatus;
	}

	/**
	 * An unknown region falls back to the same value as Ecuador, so the result is never empty.
	 */
	public static String decodeRegion(String regionvalue) {
		String coltotal;

		if (regionvalue.contentEquals("Ecuador")) {

			coltotal = "statec";

		} else {
			if (regionvalue.contentEquals("Galapagos")) {
				coltotal = "statgp";
			} else {
				if (regionvalue.contentEquals("Peru")) {
					coltotal = "statpe";
				} else {
					if (regionvalue.contentEquals("Bolivia")) {
						coltotal = "statbo";
					} else {
						coltotal = "statec";
					}
				}

			}
		}
		return coltotal;
	}

	/**
	 * This keeps the same fallback as decodeRegion, returning the Ecuador value for any name it
	 * does not recognise.
	 */
	public static String decodeRegionTick(String regionvalue) {
		String coltotal;

		if (regionvalue.contentEquals("Ecuador")) {

			coltotal = "ectick";

		} else {
			if (regionvalue.contentEquals("Galapagos")) {
				coltotal = "gptick";
			} else {
				if (regionvalue.contentEquals("Peru")) {
					coltotal = "petick";
				} else {
					if (regionvalue.contentEquals("Bolivia")) {
						coltotal = "botick";
					} else {
						coltotal = "ectick";
					}
				}

			}
		}
		return coltotal;
	}
}
