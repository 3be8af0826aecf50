/*
 * Converts between strings, java.util and java.sql date types and Calendar, and does date
 * arithmetic in the default time zone. Parsing and formatting go through the Format enum, and each
 * call builds a new SimpleDateFormat from the enum's pattern. A failed parse gives null rather
 * than an exception, so the helpers that pass a parsed value on to Calendar.setTime or getTime
 * need input that parses. The current time comes from getNowTimeMillis, which getNow and
 * getNowCalender build on.
 */
package jp.co.nordalio.pos.common.util;

import java.sql.Time;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

	/**
	 * Milliseconds in 24 hours (86,400,000). diffDays divides by this, so every day is treated as
	 * exactly 24 hours.
	 */
	private final static long ONE_DATE_TIME = 1000 * 60 * 60 * 24;

	private DateUtil() {
	}

    /**
     * Each constant holds a SimpleDateFormat pattern. Day-of-week names from E and EEE follow the
     * default locale.
     */
    public enum Format {
        FORMAT_YYYY("yyyy"),
        FORMAT_YYYYMMDD("yyyyMMdd"),
        FORMAT_YYYYMMDDHHMMSS("yyyyMMddHHmmss"),
        FORMAT_YYYYMMDDHHMMSSMS("yyyyMMddHHmmssSSS"),

        FORMAT_YYYYMM_WITH_SEPARATE("yyyy/MM"),
        FORMAT_YYYYMMDD_WITH_SEPARATE("yyyy/MM/dd"),
        FORMAT_YYYYMMDDEEE_WITH_SEPARATE("yyyy/MM/dd(EEE)"),
        FORMAT_YYYYMMDDHHMM("yyyyMMddHHmm"),
        FORMAT_YYYYMMDDHHMM_WITH_SEPARATE("yyyy/MM/dd HH:mm"),
        FORMAT_YYYYMMDDHHMMSS_WITH_SEPARATE("yyyy/MM/dd HH:mm:ss"),

        FORMAT_YYYYMMDD_WITH_HYPHEN("yyyy-MM-dd"),
        FORMAT_YYYYMMDDHHMM_WITH_HYPHEN("yyyy-MM-dd HH:mm"),
        FORMAT_YYYYMMDDEHHMMSS_WITH_HYPHEN_JP("yyyy年MM月dd日(E) HH時mm分ss秒"),
        FORMAT_YYYYMMDDEHHMM_WITH_HYPHEN_JP("yyyy年MM月dd日(E) HH:mm"),
        FORMAT_YYYYMMDD_WITH_HYPHEN_JP("yyyy年MM月dd日"),

        FORMAT_YYYYMMDDHHMMSS_WITH_HYPHEN("yyyy-MM-dd HH:mm:ss"),
        FORMAT_YYYYMMDDHHMMSSMS_WITH_HYPHEN("yyyy-MM-dd HH:mm:ss.SSS"),

        FORMAT_YYYYMM_WITH_HYPHEN_JP("yyyy年MM月"),
        FORMAT_YYYYM_WITH_HYPHEN_JP("yyyy年M月"),

        FORMAT_MMDD("MMdd"),
        FORMAT_MM("MM"),
        FORMAT_M("M"),
        FORMAT_M_JP("M月"),
        FORMAT_HHMM_WITH_COLON("HH:mm"),
        FORMAT_HHMM("HHmm"),
        FORMAT_HH("HH");


        private final String formatString;

        private Format(String formatString) {
            this.formatString = formatString;
        }

        public String getFormatString() {
            return formatString;
        }

        public String format(Date date) {

            // A new formatter on each call means no SimpleDateFormat, which keeps mutable state,
            // is shared between calls or threads.
            return new SimpleDateFormat(formatString).format(date);
        }

        public Date parse(String dateStr) {
            Date cmpDate = null;

            try {
                // SimpleDateFormat is lenient by default and stops at the end of its pattern, so
                // out-of-range fields roll over (month 13 becomes January of the next year) and
                // trailing text is ignored. Only text that cannot be parsed at all gives null. A
                // null dateStr throws NullPointerException, so toDate checks for null first.
                cmpDate = new SimpleDateFormat(formatString).parse(dateStr);
            } catch (ParseException ex) {
            }
            return cmpDate;

        }

    }

	public static String convert(final String str, final Format before, final Format after) {

		final Date date = before.parse(str);
		String result = null;

		if (date != null) {
			result = after.format(date);
		}
		return result;
	}

	/**
	 * 文字列の日付を日付型に変換
	 * 
	 * @param dateStr
	 * @param format
	 * @return
	 */
	public static Date toDate(String dateStr, Format format) {

		if (dateStr == null) {
			return null;
		}
		return format.parse(dateStr);
	}


	/**
	 * 文字列の日付をタイムスタンプに変換
	 * @param timestampStr
	 * @param format
	 * @return
	 */
	public static Timestamp toTimestamp(String timestampStr, Format format) {
		// The string must parse, because toTimestamp(Date) calls getTime on the parsed value.
		Date date = format.parse(timestampStr);
		return toTimestamp(date);
	}

	public static java.sql.Date toSqlDate(String dateStr, Format format) {

		Date date = toDate(dateStr, format);

		// Null is passed through for a null string or a failed parse.
		return date != null ? new java.sql.Date(date.getTime()) : null;
	}

	public static Calendar toCalendar(Date date) {

        // setTime then replaces the current instant with date, so only the default zone and locale
        // remain from the starting calendar.
        Calendar calendar = getNowCalender();
		calendar.setTime(date);
		return calendar;
	}

	public static Calendar toCalendar(String date, Format format) {

        Calendar calendar = getNowCalender();
		// toDate gives null for a null or unparseable string, and Calendar.setTime then throws, so
		// date must parse.
		calendar.setTime(toDate(date, format));
		return calendar;
	}

	public static Calendar addTime(Calendar argcalendar, Date time) {

		// The method works on a clone, so the caller's calendar is not changed. The date comes
		// from argcalendar and the hour, minute, second and millisecond come from time: a calendar
		// at 00:00 plus a time of 13:45:30 gives the same day at 13:45:30.000.
		Calendar calendar = (Calendar) argcalendar.clone();
        Calendar ctime = getNowCalender();
		ctime.setTime(time);

		calendar.set(Calendar.HOUR_OF_DAY, ctime.get(Calendar.HOUR_OF_DAY));
		calendar.set(Calendar.MINUTE, ctime.get(Calendar.MINUTE));
		calendar.set(Calendar.SECOND, ctime.get(Calendar.SECOND));
		calendar.set(Calendar.MILLISECOND, ctime.get(Calendar.MILLISECOND));

		return calendar;
	}

	public static String addTimeStr(String date, Format format, int field, int amount) {
		Calendar calendar = toCalendar(date, format);
		// The result is formatted with the pattern it was parsed with, so fields missing from the
		// pattern are lost. With HH:mm, "23:30" plus 45 MINUTE gives "00:15", and the change of
		// day does not show.
		calendar.add(field, amount);

		return format(calendar, format);
	}

	public static String addTimeStr(Date date, Format format, int field, int amount) {
		Calendar calendar = toCalendar(date);
		calendar.add(field, amount);

		return format(calendar, format);
	}

	/**
	 * java.sql.Date型に変換
	 * 
	 * @param date
	 * @return
	 */
	public static java.sql.Date toSqlDate(Date date) {

		return new java.sql.Date(date.getTime());
	}

	/**
	 * java.sql.Timestamp型に変換
	 * 
	 * @param date
	 * @return
	 */
	public static Timestamp toTimestamp(Date date) {

		return new Timestamp(date.getTime());
	}

	/**
	 * 指定の時分秒でjava.sql.Time型を作成
	 * @param hour
	 * @param minute
	 * @param second
	 * @return
	 */
	public static Time createTime(int hour, int minute, int second) {

        Calendar calendar = getNowCalender();
		// Setting year, month and day to the epoch day means results differ only by time of day,
		// in the default time zone.
		calendar.set(Calendar.YEAR, 1970);             // 西暦

		calendar.set(Calendar.MONTH, 0);               // 月 0:January

		calendar.set(Calendar.DAY_OF_MONTH, 1);        // 日

		calendar.set(Calendar.HOUR_OF_DAY, hour);      // 時 13:PM1時

		calendar.set(Calendar.MINUTE, minute);          // 分

		calendar.set(Calendar.SECOND, second);         // 秒

		calendar.set(Calendar.MILLISECOND, 0);	 // ミリ秒

		return new Time(calendar.getTimeInMillis());

	}

	/**
	 * 本日0時のjava.sql.Date型を作成
	 * @return
	 */
	public static java.sql.Date createToday() {

        Calendar calendar = getNowCalender();

		// Clearing the time fields gives midnight at the start of today in the default time zone.
		calendar.set(Calendar.HOUR_OF_DAY, 0);      // 時 13:PM1時

		calendar.set(Calendar.MINUTE, 0);          // 分

		calendar.set(Calendar.SECOND, 0);         // 秒

		calendar.set(Calendar.MILLISECOND, 0);	 // ミリ秒

		return new java.sql.Date(calendar.getTimeInMillis());

	}

	public static Calendar getLastWeek(int dayOfWeek) {

		return getLastWeek(Calendar.getInstance(), dayOfWeek);
	}

	// 渡されたカレンダーの日付をずらして返す
	public static Calendar getLastWeek(Calendar c, int dayOfWeek) {

		// DAY_OF_WEEK runs from SUNDAY=1 to SATURDAY=7, so the offset lands on dayOfWeek in the
		// Sunday-started week before c's week. From a Wednesday (4), asking for MONDAY (2) gives
		// addDate = -4 - 5 = -9. c itself is changed and returned.
		int addDate = -c.get(Calendar.DAY_OF_WEEK) - (7 - dayOfWeek);
		c.add(Calendar.DATE, addDate);
		return c;
	}

	/**
	 * 現在の日時を返す
	 * 
	 * @return
	 */

	public static Timestamp getNowTimestamp() {

		return new Timestamp(getNowTimeMillis());
	}


    public static Calendar getNowCalender() {

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(getNow());

        return calendar;
    }

    /**
	 * 指定されたフォーマットに従って、指定の日付をフォーマット
	 * 
	 * @param date
	 * @param format
	 * @return
	 */

	public static String format(Date date, Format format) {

		return format.format(date);
	}

    public static String format(Long timeMillies, Format format) {

        return DateUtil.format(new Date(timeMillies), format);
    }

    public static String format(Calendar calendar, Format format)  {

        // java.sql.Date is a subclass of java.util.Date that keeps the full millisecond value, so
        // any time fields in the pattern are still formatted.
        java.sql.Date utilDate=  new java.sql.Date(calendar.getTimeInMillis());
        String dateStr = null;
        dateStr = DateUtil.format(utilDate, format);
        return dateStr;
    }

	/**
	 * dateに日付または時間を加算する
	 * 
	 * @param date
	 * @param field
	 * @param amount
	 * @return
	 */
	public static Timestamp add(Date date, int field, int amount) {

        // Returns a Timestamp, while addTime(Date, …) returns a plain Date.
        Calendar calendar = getNowCalender();
		calendar.setTime(date);
		calendar.add(field, amount);

		return toTimestamp(calendar.getTime());
	}

	/**
	 * 時間を加算する
	 * 
	 * @param date
	 * @param format
	 * @param field
	 * @param amount
	 * @return
	 */
	public static Date addTime(String date, Format format, int field, int amount) {

		// A null or unparseable date string makes Calendar.setTime throw inside addTime(Date, …).
		return addTime(toDate(date, format), field, amount);
	}

	/**
	 * 時間を加算する
	 * 
	 * @param date
	 * @param field
	 * @param amount
	 * @return
	 */
	public static Date addTime(Date date, int field, int amount) {

        Calendar calendar = getNowCalender();
		calendar.setTime(date);
		calendar.add(field, amount);

		return calendar.getTime();
	}
	
	
	public static boolean isLeapYear(String date, Format format, boolean perfect) {

		Calendar cal = toCalendar(date, format);

		int year = cal.get(Calendar.YEAR);
		// Calendar.MONTH starts at zero, so adding 1 makes February equal 2.
		int month = cal.get(Calendar.MONTH) + 1;
		boolean isLeapMonth = false;
		
		// With perfect set, the result is true only for February of a leap year; otherwise it only
		// reports whether the year is a leap year. A year is a leap year when it is divisible by
		// 400, or by 4 but not by 100, so a year divisible by 100 but not by 400 is not.
		if (perfect) {
			if ( ((year % 400 == 0) || (year % 100 != 0 && year % 4 == 0)) && month == 2 ) {
	            isLeapMonth = true;
	        }
		} else {
			if ( ((year % 400 == 0) || (year % 100 != 0 && year % 4 == 0)) ) {
	            isLeapMonth = true;
	        }
		}
		
        return isLeapMonth; 
	}

	/***
	 * 日時の差日数を取得
	 * @param target1
	 * @param target2
	 * @return
	 */
	public static int diffDays(Date target1, Date target2) {

		// Computes target1 minus target2, and integer division truncates toward zero: 36 hours
		// apart gives 1 and −36 hours gives −1.
		long diffDays = (target1.getTime() - target2.getTime()) / ONE_DATE_TIME;

		return (int) diffDays;
	}
	
	/**
	 * 引数の日付がの間の時間かどうかを判定する
	 * 
	 * @param from
	 * @param to
	 * @param target
	 * @return
	 */
	public static boolean isBetween(Date from, Date to, Date target) {

		// The start is inclusive and the end exclusive, so a target equal to to returns false.
		return from.equals(target) || (from.before(target) && to.after(target));
	}
        //終了日もあり
	public static boolean isBetweens(Date from, Date to, Date target) {

		// Both ends are inclusive.
		return from.equals(target) ||to.equals(target)|| (from.before(target) && to.after(target));
	}

	/**
	 * 現在の日時を返す
	 * 
	 * @return
	 */

	public static Date getNow() {

		return new Date( getNowTimeMillis());
	}

	/**
	 * 現在時刻を取得
	 * @param format
	 * @return
	 */
	public static String getNowFormat(Format format) {

		return format(getNow(), format);
	}

	/**
	 * java.sql.Time型への変換
	 * 
	 * @param date
	 * @return
	 */
	public static Time toSqlTime(Date date) {

		return new Time(date.getTime());
	}
	public static Date getStartMonth(String date, Format format) {
        Calendar cal = Calendar.getInstance();
        // The time of day from the parsed value is kept; only the day is set to 1.
        cal.setTime(toDate(date, format));
        cal.set(Calendar.DAY_OF_MONTH, 1);
        return cal.getTime();
    }
    public static Calendar copy(Calendar cal) {
        // Only the instant and minimalDaysInFirstWeek are copied. Other settings, such as
        // firstDayOfWeek and the time zone, come from a default Calendar.
        Calendar result = DateUtil.toCalendar(cal.getTime());
        result.setMinimalDaysInFirstWeek(cal.getMinimalDaysInFirstWeek());
        return result;
    }
    public static Date getEndMonth(String date, Format format) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(toDate(date, format));
        // getActualMaximum follows month length and leap years, for example 29 for February in a
        // leap year.
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH) );
        return cal.getTime();
    }

    public static String getPreYear(String year)
    {
        // year must be a four-digit year string: "2000" gives "1999".
        Calendar cal = DateUtil.toCalendar(year, Format.FORMAT_YYYY);
        cal.add(Calendar.YEAR, -1);
        return  DateUtil.format(cal, Format.FORMAT_YYYY);
    }
    public static void setMaxDate(Calendar cal) {

        // Moves cal, in place, to the last day of its month and keeps the time.
        cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DATE));
    }

    public static long getNowTimeMillis() {

        long days = System.currentTimeMillis();

        return days;
    }
    // baseHour時より前は前日の日付とする
    public static Date getBatchDate(int baseHour)
    {
        Calendar c= DateUtil.getNowCalender();

        int hour= c.get(Calendar.HOUR_OF_DAY);
        // Hours before baseHour count as the previous day. With baseHour 5, a call at 03:00
        // returns yesterday at 03:00, and a call at 05:00 or later returns now. The time of day is
        // not cleared.
        if( hour < baseHour)
        {

            c.add(Calendar.DATE, -1);
        }
        return c.getTime();

    }

}
