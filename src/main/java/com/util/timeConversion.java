/*
 * Converts date-time text of the form "yyyy-MM-dd HH:mm:ss" to and from Date values, shifting by
 * the device's zone offset to move between server time and local time, and turns millisecond spans
 * into short labels built from string resources. parseTimeStr2Date reads the text, the converters
 * shift the resulting Date, and date2String or date3String format it back. Instances capture the
 * zone offset once, so the instance converters use that fixed value. A failed conversion returns
 * either the pattern literal itself or a default supplied by the caller.
 */
package com.util;

import android.content.Context;
import android.util.Log;

import com.lorvetix.tracker.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class timeConversion {
	public static final String TAG = "timeConversion";
	/**
	 * Offset of the default zone from UTC in milliseconds, taken at construction, including any
	 * daylight saving in force at that moment.
	 */
	private long m_iZoneMs;
	public timeConversion() {
		Date m_d = new Date();
		// timezone
		TimeZone timeZone = TimeZone.getDefault();

		// The offset is read for the current instant only, so it stays fixed even if daylight
		// saving or the device's zone changes later.
		m_iZoneMs = timeZone.getOffset(m_d.getTime());
		Log.i(TAG, "m_iZoneMs = " + m_iZoneMs);
	}

	public long getTimeOffSetMs() {
		return m_iZoneMs;
	}

	// 时间格式 2013-01-12 20:00:00
	public static Date parseTimeStr2Date(String timenow) {
		Date dt = null;
		// Only the length is checked; the separators are skipped over, and a non-digit field
		// throws NumberFormatException.
		if(19 != timenow.length())
			return dt;
		int y = Integer.parseInt(timenow.substring(0, 4), 10);
		int m = Integer.parseInt(timenow.substring(5, 7), 10);
		int d = Integer.parseInt(timenow.substring(8, 10), 10);

		int h = Integer.parseInt(timenow.substring(11, 13), 10);
		int mi = Integer.parseInt(timenow.substring(14, 16), 10);
		int s = Integer.parseInt(timenow.substring(17,19),10);
		
		// The deprecated constructor treats its year as years since 1900 and interprets the fields
		// in the default zone. It is lenient, so month 13 rolls into the next year. date2String
		// reads getYear() back without adding 1900, so the year text survives a round trip through
		// both.
		dt = new Date(y, m - 1, d, h, mi, s);
		
		return dt;
	}

	// 时间格式 2013-01-12 20:00:00
	public static String parseLocaleTime2UctWithZone(String timenow,
			long iZoneMs) {
		String szTime = "yyyy-MM-dd HH:mm:ss";
		Date dt = parseTimeStr2Date(timenow);
		if (dt == null) {
			// An unparseable input yields the pattern literal, which parseSvrTime2Locale
			// recognises and passes straight through.
			return szTime;
		}
		// With iZoneMs = 28800000 (8 hours), "2013-01-12 20:00:00" becomes "2013-01-12 12:00:00".
		// Crossing midnight changes the date as well.
		dt.setTime(dt.getTime() - iZoneMs);
		szTime = date2String(dt);

		return szTime;
	}

	// 时间
	public static String Hour_minutes(String timenow) {
		// Returns the text from index 11 onward, which is "20:00:00" for the 19-character form.
		// Shorter input throws.
		return timenow.substring(11);
	}

	public static String getTime1(String sourcetime, String type) {

		SimpleDateFormat sdf1 = new SimpleDateFormat(type);

		String strtodatetime = sourcetime;
		try {
			// Parsing ignores trailing text and the format pads fields, so with type "yyyy-MM-dd"
			// an input of "2013-1-5 08:00" gives "2013-01-05". If parsing fails, the source string
			// is returned unchanged.
			strtodatetime = sdf1.format(sdf1.parse(sourcetime));
		} catch (ParseException e) {
		}

		return strtodatetime;
	}

	// 时间格式 2013-01-12 20:00:00
	public String parseLocaleTime2Uct(String timenow) {

		String szTime = "yyyy-MM-dd HH:mm:ss";
		Date dt = parseTimeStr2Date(timenow);
		if (dt == null) {
			return szTime;
		}

		// Uses the same subtraction as parseLocaleTime2UctWithZone, but with the offset captured
		// when this instance was built.
		dt.setTime(dt.getTime() - this.getTimeOffSetMs());
		szTime = date2String(dt);
		return szTime;
	}

	// 时间格式 2013-01-12 20:00:00
	public static long getOffsetMs(String timenow1, String timenow2) {
		Date dt1 = parseTimeStr2Date(timenow1);
		Date dt2 = parseTimeStr2Date(timenow2);
		if (dt1 == null) {
			// Returns the sentinels -1 and -2 for an invalid first or second argument. Otherwise
			// "2013-01-12 20:00:00" to "2013-01-12 21:30:00" gives 5400000.
			return -1;
		}
		if (dt2 == null) {
			return -2;
		}
		return (dt2.getTime() - dt1.getTime());
	}

	// 时间格式 2013-01-12 20:00:00
	public String parseSvrTime2Locale(String timenow) {
		String szTime = "yyyy-MM-dd HH:mm:ss";
		// The pattern literal is the failure value of the UTC converters, so it is passed through
		// rather than parsed.
		if (szTime.equalsIgnoreCase(timenow)) {
			return szTime;
		}

		Date dt = parseTimeStr2Date(timenow);
		if (dt == null)
			return szTime;

		// Adding the offset reverses parseLocaleTime2Uct. With an offset of 8 hours, "2013-01-12
		// 20:00:00" becomes "2013-01-13 04:00:00".
		dt.setTime(dt.getTime() + this.getTimeOffSetMs());
		szTime = date2String(dt);
		return szTime;
	}

	// 时间格式 2013-01-12 20:00:00
	public String parseSvrTime2Locale(String timenow, String szDef) {
		String szTime = szDef;
		if ("yyyy-MM-dd HH:mm:ss".equalsIgnoreCase(timenow)) {
			return szTime;
		}

		Date dt = parseTimeStr2Date(timenow);
		if (dt == null)
			return szTime;

		dt.setTime(dt.getTime() + this.getTimeOffSetMs());
		szTime = date2String(dt);
		return szTime;
	}

	// 时间格式 2013-01-12 20:00:00
	public String parseSvrTime3Locale(String timenow, String szDef) {
		String szTime = szDef;
		if ("yyyy-MM-dd HH:mm:ss".equalsIgnoreCase(timenow)) {
			return szTime;
		}

		Date dt = parseTimeStr2Date(timenow);
		if (dt == null)
			return szTime;

		// No zone shift is applied here; only the date part "yyyy-MM-dd" is kept.
		szTime = date3String(dt);
		return szTime;
	}

	// 时间格式 2013-01-12 20:00:00
	public static String date2String(int year, int month, int day, int hour,
			int minutes) {
		// 格式化日期时间
		DecimalFormat df = new DecimalFormat("0000"); // 格式化设置
		String time = "";
		time += df.format(year) + "-";
		df = new DecimalFormat("00"); // 格式化设置
		time += df.format(month) + "-";
		time += df.format(day) + " ";

		time += df.format(hour) + ":";
		time += df.format(minutes) + ":";
		// Seconds are always written as "00". The month is written as given, so it is expected to
		// be 1-based.
		time += "00";
		return time;
	}

	// 时间格式 2013-01-12 20:00:00
	// 因为时区问题,可能跨日,那么就会有新的日期
	public static String date2String(Date dt) {
		// 格式化日期时间
		String time = "";
		DecimalFormat df = null;
		if(dt != null) {
			// The year is used without adding 1900, which matches Dates built by
			// parseTimeStr2Date. English symbols keep the digits ASCII, and a null Date yields "".
			int year = dt.getYear();
			df = new DecimalFormat("0000", new DecimalFormatSymbols(
					Locale.ENGLISH));
			time += df.format(year) + "-";
			int month = dt.getMonth() + 1;
			df = new DecimalFormat("00", new DecimalFormatSymbols(Locale.ENGLISH));
			time += df.format(month) + "-";
			int day = dt.getDate();
			df = new DecimalFormat("00", new DecimalFormatSymbols(Locale.ENGLISH));
			time += df.format(day) + " ";
			int hour = dt.getHours();
			df = new DecimalFormat("00", new DecimalFormatSymbols(Locale.ENGLISH));
			time += df.format(hour) + ":";
			int mi = dt.getMinutes();
			df = new DecimalFormat("00", new DecimalFormatSymbols(Locale.ENGLISH));
			time += df.format(mi) + ":";
			int s = dt.getSeconds();
			df = new DecimalFormat("00", new DecimalFormatSymbols(Locale.ENGLISH));
			time += df.format(s);
		}
		
		return time;
	}

	// 时间格式 2013-01-12 20:00:00
	// 因为时区问题,可能跨日,那么就会有新的日期
	public static String date3String(Date dt) {
		// 格式化日期时间
		String time = "";
		DecimalFormat df = null;
		// Formats like date2String but stops after the day, for example "2013-01-12".
		if(dt != null) {
			int year = dt.getYear();
			df = new DecimalFormat("0000", new DecimalFormatSymbols(
					Locale.ENGLISH));
			time += df.format(year) + "-";
			int month = dt.getMonth() + 1;
			df = new DecimalFormat("00", new DecimalFormatSymbols(Locale.ENGLISH));
			time += df.format(month) + "-";
			int day = dt.getDate();
			df = new DecimalFormat("00", new DecimalFormatSymbols(Locale.ENGLISH));
			time += df.format(day);
		}
		
		return time;
	}

	// 时间格式 2013-01-12 20:00:00
	// 因为时区问题,可能跨日,那么就会有新的日期
	public static String date2StringFromSystem(Date dt) {
		// 格式化日期时间
		String time = "";
		DecimalFormat df = null;
		if(dt != null) {
			// Adds 1900 because Dates from real instants, such as new Date(), report years since
			// 1900.
			int year = dt.getYear() + 1900;
			df = new DecimalFormat("0000", new DecimalFormatSymbols(
					Locale.ENGLISH));
			time += df.format(year) + "-";
			int month = dt.getMonth() + 1;
			df = new DecimalFormat("00", new DecimalFormatSymbols(Locale.ENGLISH));
			time += df.format(month) + "-";
			int day = dt.getDate();
			df = new DecimalFormat("00", new DecimalFormatSymbols(Locale.ENGLISH));
			time += df.format(day) + " ";
			int hour = dt.getHours();
			df = new DecimalFormat("00", new DecimalFormatSymbols(Locale.ENGLISH));
			time += df.format(hour) + ":";
			int mi = dt.getMinutes();
			df = new DecimalFormat("00", new DecimalFormatSymbols(Locale.ENGLISH));
			time += df.format(mi) + ":";
			int s = dt.getSeconds();
			df = new DecimalFormat("00", new DecimalFormatSymbols(Locale.ENGLISH));
			time += df.format(s);
		}
		
		return time;
	}
	
	public static String getCurTime() {
		// 格式化日期时间
		Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
		String szTime = "";
		// These formats use the default locale's symbols, unlike the ones in date2String. The
		// calendar uses the default zone.
		DecimalFormat df = new DecimalFormat("0000");
		szTime += df.format(calendar.get(Calendar.YEAR)) + "-";
		df = new DecimalFormat("00");
		szTime += df.format(calendar.get(Calendar.MONTH) + 1) + "-";
		szTime += df.format(calendar.get(Calendar.DATE)) + " ";
		szTime += df.format(calendar.get(Calendar.HOUR_OF_DAY)) + ":";
		szTime += df.format(calendar.get(Calendar.MINUTE)) + ":";
		szTime += df.format(calendar.get(Calendar.SECOND));
		return szTime;
	}

	public static long utcSvrOffset2Locale(String timenow) {
		long lRet = 0;
		SimpleDateFormat dff = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.ENGLISH);
		try {
			// The server text is parsed as local wall time in the default zone.
			Date dServer = dff.parse(timenow);
			Date dLocale = Calendar.getInstance(Locale.ENGLISH).getTime();
			long lZone = Calendar.getInstance(Locale.ENGLISH).getTimeZone()
					.getRawOffset();
			// Adding the raw offset, which excludes daylight saving, turns the parsed value back
			// into the instant a UTC string names. The result is how far the local clock runs
			// ahead of that time: about 0 when the text equals the current UTC time. A parse
			// failure returns 0.
			lRet = dLocale.getTime() - (dServer.getTime() + lZone);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return lRet;
	}

	public static String time2Description(long msOffset, Context mCtx) {
		String szTips = "";
		long msOneDay = 24L * 60 * 60 * 1000;
		long iDay = 0, iHour = 0, iMinutes = 0, ms = 0;
		// The span is split into whole days, then the hours and minutes left over. Division
		// truncates toward zero, so a negative span produces non-positive parts and the "now"
		// label.
		iDay = msOffset / msOneDay;
		ms = msOffset - iDay * msOneDay;
		iHour = ms / (60L * 60 * 1000);
		ms = ms - iHour * (60L * 60 * 1000);
		iMinutes = ms / (60 * 1000L);
		// Only the largest non-zero unit is shown: 90000000 ms gives 1 day, and 5400000 ms gives 1
		// hour.
		if (iDay > 0) {
			szTips = mCtx.getString(R.string.str_global_exceed) + " " + iDay
					+ " " + mCtx.getString(R.string.str_global_time_day);
		} else if (iHour > 0) {
			szTips = mCtx.getString(R.string.str_global_exceed) + " " + iHour
					+ " " + mCtx.getString(R.string.str_global_hour);
		} else if (iMinutes > 0) {
			szTips = iMinutes + " "
					+ mCtx.getString(R.string.str_global_minute);
		} else {
			szTips = mCtx.getString(R.string.str_global_now);
		}
		// Every result, including "now", is wrapped in the left and right symbol strings.
		szTips = mCtx.getString(R.string.str_global_symbol_left) + szTips
				+ mCtx.getString(R.string.str_global_symbol_right);
		return szTips;
	}
	/**
	 * 兼容gpt09 
	 */
	public static String time2Desp4Gpt09(long msOffset, Context mCtx) {
		String szTips = "";
		long msOneDay = 24L * 60 * 60 * 1000;
		long iDay = 0, iHour = 0, iMinutes = 0, ms = 0;
		iDay = msOffset / msOneDay;
		// Subtracting twice the days changes nothing when iDay is positive, because the day branch
		// wins, or when it is zero. For -1.5 days, iDay is -1, so the remainder becomes +0.5 day
		// and the label reads 12 hours, where time2Description gives "now".
		msOffset = msOffset - 2*iDay*msOneDay;
		ms = msOffset;
		iHour = ms / (60L * 60 * 1000);
		ms = ms - iHour * (60L * 60 * 1000);
		iMinutes = ms / (60 * 1000L);
		if (iDay > 0) {
			szTips = mCtx.getString(R.string.str_global_exceed) + " " + iDay
					+ " " + mCtx.getString(R.string.str_global_time_day);
		} else if (iHour > 0) {
			szTips = mCtx.getString(R.string.str_global_exceed) + " " + iHour
					+ " " + mCtx.getString(R.string.str_global_hour);
		} else if (iMinutes > 0) {
			szTips = iMinutes + " "
					+ mCtx.getString(R.string.str_global_minute);
		} else {
			szTips = mCtx.getString(R.string.str_global_now);
		}
		szTips = mCtx.getString(R.string.str_global_symbol_left) + szTips
				+ mCtx.getString(R.string.str_global_symbol_right);
		return szTips;
	}
}
