/*
 * Converts, parses, formats and compares dates held as strings, Date, Calendar and millisecond
 * values, and builds week-aligned CalendarBean lists for a date picker. The fixed-position string
 * helpers slice yyyyMMdd or yyyyMMddHHmm text without parsing it. The parse and format helpers go
 * through SimpleDateFormat, using either a fresh instance per call or one of the shared static
 * instances below. The GMT+8 helpers pass through to the generic zone helpers, which set the zone
 * on the formatter they are given, and that zone stays on a shared static formatter for every
 * later caller. On a parse failure most methods print a stack trace and fall back to null, zero,
 * false or an empty string, depending on the method.
 */
package com.drarodor.cloud2.common;

import android.text.TextUtils;
import android.util.Log;

import com.drarodor.cloud2.activity.bean.CalendarBean;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {
	/**
	 * Shared formatter instances used by many helpers here. The methods that take a zone call
	 * setTimeZone on whichever instance is passed, and every other user of the same field keeps
	 * seeing that change.
	 */
	public final static SimpleDateFormat chineseDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
	public final static SimpleDateFormat compactDateFormat = new SimpleDateFormat("yyyyMMdd");
	public final static SimpleDateFormat slashDateFormat = new SimpleDateFormat("yyyy/MM/dd");
	public final static SimpleDateFormat chineseDateTimeFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
	public final static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
	public final static SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Uses Locale.CHINA, so EEEE yields that locale's weekday name; the other static formatters
	 * use the default locale.
	 */
	public final static SimpleDateFormat weekDateFormat= new SimpleDateFormat("yyyy-MM-dd\t\tEEEE",Locale.CHINA);
	public final static SimpleDateFormat slashDateTimeSecFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	public final static SimpleDateFormat isoDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	public final static SimpleDateFormat slashYearMonthFormat = new SimpleDateFormat("yyyy/MM");
	public final static SimpleDateFormat yearMonthFormat = new SimpleDateFormat("yyyy-MM");
	public final static SimpleDateFormat isoDateTimeSecFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public final static SimpleDateFormat slashDateTimeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
	public final static SimpleDateFormat dotDateFormat = new SimpleDateFormat("yyyy.MM.dd");
	/**
	 * Both aliases are the same object as isoDateFormat, so a time zone set through any one of the
	 * three is seen through all of them.
	 */
	public final static SimpleDateFormat DATE_FORMAT = isoDateFormat;
	public final static SimpleDateFormat PATTERN_DEFAULT = isoDateFormat;

	
	/**
	 * @return 当前时间 HH:mm:ss
	 */
	public static String currentTime(){
		SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
    	return df.format(new Date());
	}
	
	/**
	 * HHmm 时间转 HH:mm
	 * @param hourMinute
	 * @return String
	 */
	public static String toHourMinute(String hourMinute)
	{
    	// Only the first four characters are kept: 0930 gives 09:30, and 093015 also gives 09:30.
    	// Null, empty or shorter input returns null.
    	if(TextUtils.isEmpty(hourMinute) || hourMinute.length() < 4){
    		return null;
    	}
		else
            return hourMinute.substring(0,2) + ":" + hourMinute.substring(2, 4);
	}
	/**
	 * 获取系统当前时间  格式 yyyy-MM-dd
	 * @return String
	 */
	public static String currentDate(){
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
    	return df.format(new Date());
	}
	/**
	 * 紧凑型日期 yyyyMMdd  转 标准格式 yyyy-MM-dd
	 * @param compactDate
	 * @return String
	 */
	public static String compactToIsoDate(String compactDate)
	{
    	// Slices by position without checking for digits: characters 0-3, 4-5 and 6-7 become year,
    	// month and day, and anything after the eighth character is dropped.
    	if(TextUtils.isEmpty(compactDate) || compactDate.length() < 8){
    		return null;
    	}
		else
			return compactDate.substring(0,4) + "-" + compactDate.substring(4, 6) + "-" + compactDate.substring(6, 8);
	}
	/**
	 * 紧凑型日期 yyyyMMdd  转 中文格式 yyyy年MM月dd日
	 * @param compactDate
	 * @return String
	 */
	public static String compactToChineseDate(String compactDate)
	{
    	// Same slicing as compactToIsoDate, but with year, month and day suffixes instead of
    	// dashes; fewer than 8 characters returns null.
    	if(TextUtils.isEmpty(compactDate) || compactDate.length() < 8){
    		return null;
    	}
		else
			return compactDate.substring(0,4) + "年" + compactDate.substring(4, 6) + "月" + compactDate.substring(6, 8) +"日";
	}
	/**
	 * 紧凑型日期 yyyyMMdd  转 '/'分隔格式 yyyy/MM/dd
	 * @param compactDate
	 * @return String
	 */
	public static String compactToSlashDate(String compactDate)
	{
		if(TextUtils.isEmpty(compactDate) || compactDate.length() < 8){
			return null;
		}
		else
			return compactDate.substring(0, 4) + "/" + compactDate.substring(4, 6) + "/" + compactDate.substring(6, 8);
	}
	/**
	 * 紧凑型日期 yyyyMMdd 转短斜杠 格式  MM/dd
	 * @param compactDate
	 * @return String
	 */
	public static String compactToShortSlashDate(String compactDate){
		// Drops the year and keeps characters 4-5 and 6-7 as MM/dd.
		if(TextUtils.isEmpty(compactDate) || compactDate.length() < 8){
			return null;
		}
		else
			return compactDate.substring(4, 6) + "/" + compactDate.substring(6, 8);
	}

	/**
	 * 紧凑型日期 yyyyMMdd 转短横线格式 MM-dd
	 * @param compactDate
	 * @return String
	 */
	public static String compactToShortIsoDate(String compactDate){
		// The week calendar builders use this for each bean's short label, which assumes their
		// formatter produces yyyyMMdd-shaped text.
		if(TextUtils.isEmpty(compactDate) || compactDate.length() < 8){
			return null;
		}
		else
			return compactDate.substring(4, 6) + "-" + compactDate.substring(6, 8);
	}


	/**
	 * 将yyyy-MM-dd格式的字符串转为毫秒时间戳
	 * @param dateString
	 * @return long
	 */
	public static long parseIsoDateMillis(String dateString){
		// parseDate returns null when the text does not match yyyy-MM-dd, and getTime then throws
		// NullPointerException. The parse uses whatever zone isoDateFormat currently holds, which
		// is GMT+8 once a GMT+8 helper has run.
		Date d = parseDate(dateString,isoDateFormat);
		return d.getTime();
	}

	/**
	 * @param str
	 * @param sdf
	 * @return Date
	 */
	public static Date parseDate(String str,SimpleDateFormat sdf){
		// Returns null instead of throwing when sdf cannot parse str, so callers must check for
		// null.
		Date date=null;
		try {
			date = sdf.parse(str);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * @param str
	 * @return Date
	 */
	public static Date parseSlashDateTime(String str)
	{
		// A fresh formatter is built per call, so this parse uses the device's default zone and
		// ignores any zone set on the shared static instances.
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Date date=null;
		try {
			date = sdf.parse(str);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * Alias of parseSlashDateTime, with the same pattern and the same null result on failure.
	 */
	public static Date parseDateTime(String str) { return parseSlashDateTime(str); }

	/**
	 * 格式化成"yyyy/MM/dd HH:mm:ss"日期
	 */
	public static String formatSlashDateTime(Date date){
		return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(date);
	}
	
	/**
	 * 格式化 "yyyy/MM/dd HH:mm"日期
	 * @param date
	 * @return String
	 */
	public static String formatSlashDateTimeMinute(Date date){
		return new SimpleDateFormat("yyyy/MM/dd HH:mm").format(date);
	}
	
	/**
	 * 格式化 yyyy/MM/dd 日期
	 * @param date
	 * @return String
	 */
	public static String formatSlashDate(Date date){
		// Uses the shared slashDateFormat, so the output follows whatever zone was last set on it.
		return slashDateFormat.format(date);
	}
	
	/**
	 * 格式yyyyMMdd 时间
	 * @return String
	 */
	public static String currentCompactDate(){
		SimpleDateFormat simpleDate = new SimpleDateFormat(
				"yyyyMMdd");
		String nowDate = simpleDate.format(new Date());
		return nowDate;
	}

	// to string pattern from date represented by millis
	/**
	 * @param millis
	 * @param pattern
	 * @return String
	 */
	public static String formatMillis(long millis, String pattern){
		return formatDate(new Date(millis), pattern);
	}

	// to string pattern from date
	/**
	 * @param dt
	 * @param pattern
	 * @return String
	 */
	public static String formatDate(Date dt, String pattern){
        // A null date yields null instead of an exception. A fresh formatter is built from
        // pattern, so the default zone applies.
        return dt!= null ? new SimpleDateFormat(pattern).format(dt) : null;
	}

	public static String formatDate(Date dt, SimpleDateFormat sdf){ return formatWith(dt, sdf); }

	/** 紧凑型日期 yyyyMMdd 转 yyyy/MM/dd */
	public static String formatDate(String compactDate){ return compactToSlashDate(compactDate); }

	/**
	 * 日历 计算开始 - 结束日时差
	 * @param c1 开始日
	 * @param c2 结束日
	 * @param type Calendar.DAY_OF_MONTH
	 * @return int
	 */
	public static int countUnitsBetween(Calendar c1, Calendar c2, int type)
	{
		// Works on clones so that the loop does not advance the callers' calendars.
		Calendar cx = (Calendar)c1.clone();
		Calendar cy = (Calendar)c2.clone();
		int count = 0;
		// Counts the whole steps of type needed to reach or pass c2, so a partial unit rounds up.
		// From day 1 10:00 to day 3 09:00 it counts 2 days. When c1 is not before c2 the result is
		// 0.
		while(cx.before(cy)){
			cx.add(type, 1);
			++count;
		}
		return count;
	}
	/**
	 * 计算 开始 - 结束日历时差
	 * @param d1 开始日
	 * @param d2 结束日
	 * @param type Calendar.DAY_OF_MONTH
	 * @return int
	 */
	public static int countUnitsBetweenDates(Date d1, Date d2, int type)
	{
		// Both calendars use the default zone, so units such as months follow local calendar
		// rules.
		Calendar c1 = Calendar.getInstance();
		c1.setTime(d1);
		
		Calendar c2 = Calendar.getInstance();
		c2.setTime(d2);
		return countUnitsBetween(c1, c2, type);
	}
	
	/**
	 * 获取两个日期相隔的天数
	 * @param d1
	 * @param d2
	 * @return int
	 */
	public static int daysBetween(Date d1, Date d2)
	{
		// Calendar.DATE steps one day at a time. An earlier d2 gives 0, never a negative count.
		return countUnitsBetweenDates(d1, d2, Calendar.DATE);
	}

	
	/**
	 * 判断当前时间是否在之间
	 * @param a hour1
	 * @param b hour2
	 * @return boolean
	 */
	public static boolean isInHourRange(int a, int b)
	{
		int minutes = 0;
		Calendar cal = Calendar.getInstance();
		// Bounds are whole hours and both ends are inclusive. With a=9 and b=17, 17:00 is inside
		// but 17:01 is not. A range that crosses midnight (a greater than b) never matches.
		minutes = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
		return minutes >= a*60 && minutes <= b*60;
	}
	
	/**
	 * 判断指定时间是否在hour1，hour2范围内
	 * @param a hour1
	 * @param b hour2
	 * @param h 需要判断的 hour of day
	 * @param m 需要判断的 minute
	 * @return boolean
	 */
	public static boolean isInMinuteRange(int a,int b,int h,int m)
	{
		int minutes = 0;
		minutes = h * 60 + m;
		// Same inclusive whole-hour check as isInHourRange, but for a given hour and minute; for
		// example h=12, m=30 is 750 minutes.
		return minutes >= a*60 && minutes <= b*60;
	}

	/**
	 * Formats today's date as seen in GMT+8, appends time, and parses the result as yyyy-MM-dd
	 * HH:mm in GMT+8, so time must be HH:mm. If time does not parse, the underlying parse returns
	 * null and the getTime call throws.
	 */
	public static long parseTimeTodayMillis(String time) {
		String ds = formatNowGmt8(isoDateFormat);
		return parseDateTimeMillis(ds + " " + time);
	}

	public static Date todayAt(String time)	{
		return new Date(parseTimeTodayMillis(time));
	}

	// one day millis
	public static long oneDayMillis = 86400 * 1000;

	/**
	 * Moves by days minus one fixed steps of oneDayMillis. days=1 returns the same instant, days=3
	 * adds two days, and days=0 goes back one day. Fixed 86,400,000 ms steps ignore
	 * daylight-saving shifts.
	 */
	public static Date shiftByDays(Date dt, int days) {
		//  1 : 0
		//  2 : 1
		//  3 : 2
		return new Date(dt.getTime() + (days - 1)*oneDayMillis);
	}

	///// parse / format

	public static long parseDateTimeMillis(String s) {
		// Parses yyyy-MM-dd HH:mm as GMT+8. Text that does not parse makes parseMillisInZone throw
		// NullPointerException.
		return parseMillisGmt8(s, isoDateTimeFormat);
	}

	public static String formatDateTime(long dateTime) {
		// Formats as yyyy-MM-dd HH:mm in GMT+8, whatever the device zone is.
		return formatMillisGmt8(dateTime ,isoDateTimeFormat);
	}


	public static Date parseIsoDate(String s) {
		// Returns null for text that does not match, and leaves isoDateFormat set to GMT+8.
		return parseDateGmt8(s, isoDateFormat);
	}

	public static Date parseIsoDateTime(String s) {
		return parseDateGmt8(s, isoDateTimeFormat);
	}

	///// gmt+8

	public static String formatMillisGmt8(long time, SimpleDateFormat fmt) {
		// TimeZone.getTimeZone accepts custom GMT offset IDs, so this is a fixed +08:00 offset
		// with no daylight-saving rules.
		TimeZone zone = TimeZone.getTimeZone("GMT+8");
		return formatMillisInZone(time, fmt, zone);
	}

	public static long parseMillisGmt8(String s, SimpleDateFormat fmt) {
		TimeZone zone = TimeZone.getTimeZone("GMT+8");
		return parseMillisInZone(s, fmt, zone);
	}

	public static Date parseDateGmt8(String s, SimpleDateFormat fmt) {
		TimeZone zone = TimeZone.getTimeZone("GMT+8");
		return parseDateInZone(s, fmt, zone);
	}

	public static String formatNowGmt8(SimpleDateFormat fmt) {
		TimeZone zone = TimeZone.getTimeZone("GMT+8");
		return formatNowInZone(fmt, zone);
	}

	//// generic

	public static String formatMillisInZone(long time, SimpleDateFormat fmt, TimeZone zone) {
		Date date = new Date(time);
		// setTimeZone changes the caller's formatter and is not restored afterward.
		fmt.setTimeZone(zone);
		String s = fmt.format(date);
		return s;
	}

	public static long parseMillisInZone(String s, SimpleDateFormat fmt, TimeZone zone) {
		Date date = parseDateInZone(s, fmt, zone);
		// parseDateInZone returns null after a ParseException, so this line then throws
		// NullPointerException.
		return date.getTime();
	}

	public static Date parseDateInZone(String s, SimpleDateFormat fmt, TimeZone zone) {
		fmt.setTimeZone(zone);
		Date date = null;
		try {
			date = fmt.parse(s);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	public static String formatNowInZone(SimpleDateFormat fmt, TimeZone zone) {
		fmt.setTimeZone(zone);
		Date date = new Date();
		String s = fmt.format(date);
		return s;
	}

	public static String formatNowLocal(SimpleDateFormat fmt) {
		// Uses whatever zone fmt already carries; for the shared statics that may be GMT+8 left by
		// an earlier helper call.
		Date date = new Date();
		String s = fmt.format(date);
		return s;
	}
	
	/**
	 * 日期比较  a < b 返回 -1
	 * @param da
	 * @param db
	 * @param format "yyyy-MM-dd"
	 * @return int
	 */
	public static int compareDates(String da, String db, String format) {
		
		// a < b 返回 -1
        int result = 1;
        // A null or empty first string with a non-empty second one counts as earlier and returns
        // -1 without parsing.
        if ((da == null || da.equals("")) && (db != null && !db.equals(""))) {
            result = -1;
        } else if ((da == null || da.equals("")) || (db == null || !db.equals(""))) {
        	// Both strings are parsed with the same pattern. A ParseException sets the result to
        	// 0, the same value as equal dates.
        	SimpleDateFormat sdf = new SimpleDateFormat(format);
    		try {
    			Date a = sdf.parse(da);
    			Date b = sdf.parse(db);
    			
    			// Compares instants, so with a time-bearing pattern two values on the same day but
    			// at different times are not equal.
    			if(a.getTime() - b.getTime() > 0)
    			{
    				result = 1;
    			}
    			else if(a.getTime() - b.getTime() < 0)
    			{
    				result = -1;
    			}
    			else
    			{
    				result = 0;
    			}

    		} catch (ParseException e) {
    			e.printStackTrace();
    			result = 0;
    		}
        }
        return result;
	}
	
	/**
	 * 获取当前时间
	 * @return String
	 */
	public static String currentDateTime()
	{
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
		String date = format.format(new Date());
		return date;
	}

	/**
	 * 返回参数日期所对应的星期索引 0：星期一 1：星期二...
	 * @param date yyyyMMdd
	 * @return int
	 */
	public static int weekdayIndex(String date)
	{
		// Needs at least 8 characters or substring throws. The text is rebuilt as yyyy-MM-dd and
		// parsed; on a ParseException cal keeps the current time, so today's weekday is returned.
		String dt = date.substring(0,4) + "-" + date.substring(4, 6) + "-" + date.substring(6, 8); 
		SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd");
		Calendar cal = Calendar.getInstance();
		try {
			Date d = simpleDate.parse(dt);
			cal.setTime(d);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		//w 0：星期一 1：星期二...
		int w;
		// DAY_OF_WEEK runs from Sunday=1 to Saturday=7. Sunday becomes 7 and the rest shift down
		// by one, giving Monday=1; the return then subtracts 1 for Monday=0 through Sunday=6, so
		// Wednesday (4) gives 2.
		if(cal.get(Calendar.DAY_OF_WEEK)==1){
			w=7;
		}else{
			w=cal.get(Calendar.DAY_OF_WEEK)-1;
		}
		return w -=1;
	}
	
	/**
	 * 计算指定日期的星期几
	 * @param date
	 * @return
	 */
	public static String weekdayName(String date)
	{
		//7：星期日 1：星期一 2：星期二...6：星期六
		String name = "周";
		String dt = date.substring(0,4) + "-" + date.substring(4, 6) + "-" + date.substring(6, 8);  
		SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd");
		Calendar cal = Calendar.getInstance();
		try {
			Date d = simpleDate.parse(dt);
			cal.setTime(d);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		int w;
		// Same Monday=1 to Sunday=7 mapping as weekdayIndex, used to pick the character appended
		// to the prefix; each value from 1 to 7 has a case.
		if(cal.get(Calendar.DAY_OF_WEEK)==1){
			w=7;
		}else{
			w=cal.get(Calendar.DAY_OF_WEEK)-1;
		}
		switch(w){
		case 1:
			name += "一";
			break;
		case 2:
			name += "二";
			break;
		case 3:
			name += "三";
			break;
		case 4:
			name += "四";
			break;
		case 5:
			name += "五";
			break;
		case 6:
			name += "六";
			break;
		case 7:
			name += "日";
			break;
		}
		return name;
	}

	/**
	 * 判断第二个日期是否晚于第一个日期
	 * @param first yyyyMMdd
	 * @param second yyyyMMdd
	 * @return boolean
	 */
	public static boolean isBeforeCompactDate(String first, String second)
	{
		boolean flag = false;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		try {
			Date d = sdf.parse(first);
			// Returns true only when the second date is strictly later. Equal dates, or a parse
			// failure of either string, return false.
			if (sdf.parse(second).getTime() - d.getTime() > 0) {
				flag = true;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return flag;
	}

	
	/**
	 * 日期字符串转换 时间戳
	 * @param date
	 * @param format
	 * @return long
	 */
	public static long parseMillis(String date,String format)
	{
		SimpleDateFormat sdf = new SimpleDateFormat(format); 
		Date d=null;
		try {
			d = sdf.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// d stays null when the text does not parse, so this line throws NullPointerException.
		return d.getTime();
	}

	public static Date todayDate(){
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
		// Rebuilding from year, month and day gives local midnight today, dropping the time of
		// day.
		return new GregorianCalendar(year,month,dayOfMonth).getTime();
	}

	public static String formatWith(Date date, SimpleDateFormat sdf) {
		return sdf.format(date);
	}

	public static String format(Date date, SimpleDateFormat sdf) { return formatWith(date, sdf); }

	public static Date parseQuietly(String str, SimpleDateFormat sdf)
	{
		// The ParsePosition overload reports failure by returning null rather than throwing
		// ParseException.
		return sdf.parse(str, new ParsePosition(0));
	}
	public static String reformatDate(String str, SimpleDateFormat srcsdf,
			SimpleDateFormat targetsdf) 
	{
		String d = "";
		try {
			// Any exception from parse or format is logged and leaves the empty string as the
			// result.
			d = targetsdf.format(srcsdf.parse(str));
		} catch (Exception e) {
			Log.d("phs_", "e.message=" + e.getMessage());
		}
		return d;
	}
	public static Date addDays(Date date, int days) {
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(date);
		// Calendar arithmetic keeps the local time of day across daylight-saving changes, unlike
		// the fixed-millisecond adders in this class.
		gc.add(Calendar.DAY_OF_MONTH, days);
		return gc.getTime();
	}
	/**
	 * Input and output use the same formatter. Returns null when str does not parse.
	 */
	public static String addDaysToString(String str, int days, SimpleDateFormat sdf) {
		String d = null;
		GregorianCalendar gc = new GregorianCalendar();
		try {
			gc.setTime(sdf.parse(str));
			gc.add(Calendar.DAY_OF_MONTH, days);
			d = sdf.format(gc.getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return d;
	}
	
	public static int yearOf(String dateStr, SimpleDateFormat sdf) {
		Date date = parseQuietly(dateStr, sdf);
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(date);
		return gc.get(GregorianCalendar.YEAR);
	}
	
	public static int monthOf(String dateStr, SimpleDateFormat sdf) {
		Date date = parseQuietly(dateStr, sdf);
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(date);
		// Calendar.MONTH is zero-based, so January returns 0.
		return gc.get(GregorianCalendar.MONTH);
	}

	public static int dayOfMonth(String dateStr, SimpleDateFormat sdf) {
		Date date = parseQuietly(dateStr, sdf);
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(date);

		return gc.get(GregorianCalendar.DAY_OF_MONTH);
	}

	public static int daysDiff(String da, String db, SimpleDateFormat sdf) {
		
		// da < db  ->  负数
		int daysDiff = 0;
		try {
			Date a = sdf.parse(da);
			Date b = sdf.parse(db);
			
			// Integer division truncates toward zero: a 36 hours before b gives -1, and a 2 days
			// before b gives -2.
			daysDiff = (int)((a.getTime() - b.getTime())/(24*60*60*1000));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return daysDiff;
	}

	public static int secondsDiff(String da, String db, SimpleDateFormat sdf) {
		
		// da < db  ->  负数
		int secondsDiff = 0;
		try {
			Date a = sdf.parse(da);
			Date b = sdf.parse(db);
			
			// The result is a minus b in whole seconds, negative when a is earlier.
			secondsDiff = (int)((a.getTime() - b.getTime())/1000);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return secondsDiff;
	}
	
	/**
	 * 将指定日期加上几天
	 * @param str
	 * @param sdf
	 * @param days
	 * @return
	 */
	public static String addDaysFormatted(String str, SimpleDateFormat sdf, int days) {
		String d = "";
		try {
			Date date = sdf.parse(str);
			// Adds fixed 86,400,000 ms days. The L suffix makes the multiplication long so that
			// large day counts do not overflow int. A parse failure returns the empty string.
			d = formatWith(new Date(date.getTime() + days*86400000L), sdf);
			
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return d;
	}

	/**
	 * check whether the passed param is current date
	 * @param date  "yyyyMMdd"
	 * @return boolean
	 */
	public static boolean isToday(String date){
		boolean flag = false;
		try{
			long current = System.currentTimeMillis();
			// Compares numerically, so the input must be exactly the digits of today's yyyyMMdd in
			// the default zone. Null or non-numeric input lands in the empty catch and returns
			// false.
			long curDate = Long.parseLong(new SimpleDateFormat(
					"yyyyMMdd").format(current));
			if(curDate == Long.parseLong(date)){
				flag = true;
			}
		}catch(Exception e){
		}
		return flag;
	}
	
	/**
	 * check whether the passed param is current time
	 * @param datetime "yyyyMMddHHmm"
	 * @return boolean
	 */
	public static boolean isCurrentMinute(String datetime){
		boolean flag = false;
		try{
			long current = System.currentTimeMillis();
			// Same numeric comparison at minute precision, so a match holds only during the
			// current minute.
			long curDate = Long.parseLong(new SimpleDateFormat(
					"yyyyMMddHHmm").format(current));
			
			if (curDate == Long.parseLong(datetime)) {
				flag = true;
			}
		}catch(Exception e){
		}
		return flag;
	}
	
	public static String toChineseDateTime(String compactDatetime){
		// Needs the 12 characters of yyyyMMddHHmm; extra characters such as seconds are dropped.
		if(TextUtils.isEmpty(compactDatetime) || compactDatetime.length() < 12){
    		return null;
    	}else{
    		return compactDatetime.substring(0,4) + "年" + compactDatetime.substring(4, 6) + "月" + compactDatetime.substring(6, 8) + "日" 
    				+ compactDatetime.substring(8, 10) + "时" + compactDatetime.substring(10,12) + "分";
    	}
	}
	
	public static String toIsoDateTime(String compactDatetime){
		if(TextUtils.isEmpty(compactDatetime) || compactDatetime.length() < 12){
    		return null;
    	}else{
    		return compactDatetime.substring(0,4) + "-" + compactDatetime.substring(4, 6) + "-" + compactDatetime.substring(6, 8) 
        					+ " " + compactDatetime.substring(8,10) + ":" + compactDatetime.substring(10,12);
    	}
	}

	/**
	 * Builds one bean per day, from the Sunday of the current week through the Saturday of the
	 * week that contains today plus days-1, so rows run Sunday to Saturday. Only today and the
	 * following days-1 days are selectable. inDateFormat must produce yyyyMMdd-style text for the
	 * short label to come out as MM-dd.
	 */
	public static List<CalendarBean> weekCalendarFromNow(int days, SimpleDateFormat inDateFormat) {
		Calendar calendar2 = null;
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());//把当前时间赋给日历
		System.out.println("date:"+inDateFormat.format(calendar.getTime()));

		int da = calendar.get(Calendar.DAY_OF_WEEK);//获取是几
		System.out.println(da);
		//设置一周的开始日期 日历首日执行代码
		int firstDate = -da;
		// Going back DAY_OF_WEEK days lands on the Saturday before this week's Sunday; for example
		// Wednesday (4) goes back 4. That Saturday is the start point because the loop advances a
		// day before reading.
		calendar.add(Calendar.DATE, firstDate);
		Date firstDay = calendar.getTime();

		//设置一周的结束日期 日历末日执行代码
		int day = da + days - 1;
		// From that Saturday, adding da + days - 1 lands on today + days - 1; Wednesday with
		// days=7 lands on next Tuesday. The next line then pads forward to that week's Saturday.
		calendar.add(Calendar.DATE, day);
		System.out.println(days+"天后的日期："+inDateFormat.format(calendar.getTime()));
		//移到该周的周六
		calendar.add(Calendar.DATE, 7-calendar.get(Calendar.DAY_OF_WEEK));
		System.out.println(days+"天后的周六："+inDateFormat.format(calendar.getTime()));
		Date lastDay = calendar.getTime();

		List<CalendarBean> beans = new ArrayList<CalendarBean>();

		//日历滚动用到数据
		calendar2 = Calendar.getInstance();
		calendar2.setTime(firstDay); //将calendar2变为开始第一天的前一天

		//日历滚动开始
		int num = 0;
		while (true) {
			num++;

			calendar2.add(Calendar.DATE, 1);
			Date date = calendar2.getTime();
			String dateString =inDateFormat.format(date);
			String dateStr = compactToShortIsoDate(dateString);
			//超过结束日期则结束
			if (date.after(lastDay)){
				break;
			}else{
				//设置日历数据
				CalendarBean bean = new CalendarBean();
				bean.setDateStr(dateString);
				bean.setTimeStr(dateStr);
				bean.setIsSelected("0");
				//逻辑 从周日开始，到周六结束
				//num为需要开关日历时判断是否可以点击的逻辑需要的数字
				//日历滚动设置当前也可点击，当前之前的不可点击
				//当前之后days天数内可点击，之后的不可点击
				if(num > da - 1 && num < days + da ) {
					bean.setReadOnly(false);
				}else {
					bean.setReadOnly(true);
				}
				beans.add(bean);

			}
		}

		return beans;
	}

	/**
	 * Same construction as weekCalendarFromNow, but starting from inNowDate and with
	 * Monday-to-Sunday rows.
	 */
	public static List<CalendarBean> weekCalendarFromDate(Date inNowDate, int days, SimpleDateFormat inDateFormat) {
		Calendar calendar2 = null;
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(inNowDate);//把指定日期赋给日历
		System.out.println("date:"+inDateFormat.format(calendar.getTime()));

		int da = calendar.get(Calendar.DAY_OF_WEEK);//获取是几
		System.out.println(da);
		//设置一周的开始日期 日历首日执行代码
		int firstDate ;
		// For a Sunday (1) the week began six days earlier, so it steps back 7 to the Sunday
		// before that Monday. Otherwise it steps back da-1 days; Wednesday (4) goes back 3 to the
		// preceding Sunday.
		if(da < 2) {  //今天是周日，从本周一开始
			firstDate = -7;
		}else {
			firstDate = -(da-1);//如果今天周三，返回值为-3
		}

		calendar.add(Calendar.DATE, firstDate);
		Date firstDay = calendar.getTime();

		//设置一周的结束日期 日历末日执行代码
		int day = -firstDate + days - 1;
		// Adding -firstDate + days - 1 cancels the step back and lands on inNowDate + days - 1.
		calendar.add(Calendar.DATE, day);
		System.out.println(days+"天后的日期："+inDateFormat.format(calendar.getTime()));
		//补足到该周的周日
		int peri = calendar.get(Calendar.DAY_OF_WEEK);
		// Pads forward to Sunday: Monday (2) adds 6, Saturday (7) adds 1, and a Sunday stays put.
		if(peri > 1) {
			calendar.add(Calendar.DATE, 8-peri);
		}
		System.out.println(days+"天后的周日："+inDateFormat.format(calendar.getTime()));
		Date lastDay = calendar.getTime();

		List<CalendarBean> beans = new ArrayList<CalendarBean>();

		//日历滚动用到数据
		calendar2 = Calendar.getInstance();
		calendar2.setTime(firstDay); //将calendar2变为开始第一天的前一天

		//日历滚动开始
		int num = 0;
		while (true) {
			num++;

			calendar2.add(Calendar.DATE, 1);
			Date date = calendar2.getTime();
			String dateString =inDateFormat.format(date);
			String dateStr = compactToShortIsoDate(dateString);
			//超过结束日期则结束
			if (date.after(lastDay)){
				break;
			}else{
				//设置日历数据
				CalendarBean bean = new CalendarBean();
				bean.setDateStr(dateString);
				bean.setTimeStr(dateStr);
				bean.setIsSelected("0");
				//逻辑 从周一开始，到周日结束
				//num为需要开关日历时判断是否可以点击的逻辑需要的数字
				//日历滚动设置当前也可点击，当前之前的不可点击
				//当前之后days天数内可点击
				if(da > 1) { //如果今天不是周日
					if(num > da - 2 && num < days + da -1) { //在可操作天数内

						bean.setReadOnly(false);
					}
				}else { //如果今天是周日
					if(num > 6 && num < days + 7 ) {//直接在周一到周日

						bean.setReadOnly(false);
					}
				}

				beans.add(bean);

			}
		}

		return beans;
	}


}
