/*
 * Turns timestamps and remaining time spans into display strings. It builds relative "time ago"
 * labels for chats and lists, remaining days or hours for expiring items with a matching
 * percentage, and fixed formats for order times and dates. The millisecond constants set the range
 * boundaries that getRestTimeRate, getRestTimeStr and getShowTimeStr choose their branch from.
 * getShowTimeStr also compares against local midnight, computed by getTodayCalMillis and the two
 * helpers derived from it.
 */
package com.gu.appapplication.controller;

import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeConvertUtil {
	private static final DateFormat f1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	/**
	 * "a" adds the am/pm marker while "HH" still shows the 24-hour hour.
	 */
	private static final DateFormat f2 = new SimpleDateFormat("a HH:mm", Locale.getDefault());
	private static final DateFormat f3 = new SimpleDateFormat("E HH:mm", Locale.getDefault());
	private static final DateFormat f4 = new SimpleDateFormat("MM月dd日 HH:mm", Locale.getDefault());
	private static final DateFormat orderformat = new SimpleDateFormat("订单时间：yyyy-MM-dd HH:mm", Locale.getDefault());
	private static final DateFormat dateformat = new SimpleDateFormat("M月d日", Locale.getDefault());
	
	/**
	 * These are computed in int arithmetic. DAY7 = 604,800,000 still fits in an int, while
	 * HALF_YEAR, MONTH and YEAR use a long literal because their products are larger.
	 */
	public final static long HOUR = 60 * 60 * 1000;
	public final static long MIN30 = 30 * 60 * 1000;
	public final static long MIN3 = 3 * 60 * 1000;
	public final static long MIN = 60 * 1000;
	public final static long DAY = 24 * 60 * 60 * 1000;
	public final static long DAY2 = 48 * 60 * 60 * 1000;
	public final static long DAY3 = 3 * 24 * 60 * 60 * 1000;
	public final static long DAY7 = 7 * 24 * 60 * 60 * 1000;
	public final static long HALF_YEAR = 180L * 24 * 60 * 60 * 1000;
	public final static long MONTH = 30L * 24 * 60 * 60 * 1000;
	public final static long YEAR = 365L * 24 * 60 * 60 * 1000;
	
	public static String getDateStr(long timestamp){
		Date date = new Date(timestamp);
		return dateformat.format(date);
	}
	
	/**
	 * 计算剩余时间的 百分占比。
	 * <p>按剩余时间所在区间选取参照时长。
	 * @param time 剩余的毫秒数
	 * @return 0 - 100  整数数值。
	 */
	public static int getRestTimeRate(long time){
		// Each range is divided by the next larger reference span. For example, 2 days gives 2/3,
		// so 66; 10 days gives 10/30, so 33; 90 days gives 90/180, so 50; 270 days gives 270/365,
		// so 73. Anything above a year is capped at 100, and zero or negative time gives 0.
		if(time>HALF_YEAR){
			int result= (int)((float)time/((float)YEAR) * 100);
			return result>100? 100:result;
		}
		if(time > MONTH){
			return (int)((float)time/((float)HALF_YEAR) * 100);
		}
		if(time > DAY3){
			return (int)((float)time/((float)MONTH) * 100);
		}
		if(time > DAY){
			return (int)((float)time/((float)DAY3) * 100);
		}
		return time > 0 ? (int)((float)time/((float)DAY) * 100) : 0;
	}
	
	public static String getRestTimeStr(long time){
		if(time>HALF_YEAR){
			return "" + String.valueOf(time/DAY)+"天";
		}
		if(time > MONTH){
			return "" + String.valueOf(time/DAY)+"天";
		}
		if(time > DAY){
			// Whole days, plus the leftover hours only when the remainder is more than one hour.
			// So 1 day 5 hours gives "1天零5小时", while 2 days 1 hour gives "2天".
			return "" + String.valueOf((time/DAY))+"天"+((time%DAY) > HOUR? "零"+String.valueOf((time%DAY)/HOUR)+"小时":"");
		}
		if(time > HOUR){
			return "" + String.valueOf((time/HOUR))+"小时";
		}
		// Exactly one hour or less, but still positive, shows "即将到期". Zero or negative time shows
		// "已过期".
		if(time > 0){
			return "" + "即将到期";
		}
		return "" + "已过期";
	}
	
	public static String getShowTimeStr(String timestamp, boolean useInChat) {
		String resultTime = "";
		// Null or empty input, or a string not in the f1 pattern, gives an empty string.
		if(timestamp==null || timestamp.length()==0){
			return resultTime;
		}
		try {
			Date date = f1.parse(timestamp);
			resultTime = getShowTimeStr(date.getTime(),useInChat);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return resultTime;
	}
	public static String getShowTimeStr(long timestamp, boolean useInChat) {
		// ms is how old the timestamp is. A future timestamp gives a negative value and lands in
		// the first branch.
		long ms = System.currentTimeMillis() - timestamp;
		Date date = new Date(timestamp);
		if (ms < MIN3) {
			if (useInChat)
				return "";
			return "刚刚";
		} else if (ms < MIN30) {
			// Whole minutes are shown, with any remainder dropped, so 17.5 minutes gives "17分钟前".
			return String.valueOf(ms / MIN) + "分钟前";
		} else if (ms < DAY) {
			// A timestamp less than 24 hours old can still be before today's midnight, so
			// midnight, not elapsed time, decides between the plain time and "昨天".
			if(timestamp > getTodayCalMillis()){
				return f2.format(date);
			}
			return "昨天 " + f2.format(date);
		} else if (ms < DAY2) {
			if(timestamp > getYesterdayCalMillis()){
				return "昨天 " + f2.format(date);
			}
			return "前天 " + f2.format(date);
		} else if (ms < DAY3) {
			if(timestamp > getYesterdayBeforeCallMillis()){
				return "前天 " + f2.format(date);
			}
			// Older than the day before yesterday but under 3 days: the weekday name and time are
			// shown.
			return f3.format(date);
		} else if (ms < DAY7) {
			return f3.format(date);
		} else if (ms < YEAR) {
			// Under 365 days the month and day are shown; anything older gets the full date and
			// time.
			return f4.format(date);
		} else {
			return f1.format(date);
		}
	}
	
	/**
	 * 获取今天0点0分0秒的毫秒数。
	 * <p>用于通过返回时间戳来确定显示格式。
	 * @return
	 */
	private static long getTodayCalMillis(){
		// Starts from the current time and zeroes the hour, minute, second and millisecond, giving
		// local midnight. It logs on every call.
		Calendar cal_today = Calendar.getInstance();
		cal_today.set(Calendar.HOUR_OF_DAY, 0);
		cal_today.set(Calendar.SECOND, 0);
		cal_today.set(Calendar.MINUTE, 0);
		cal_today.set(Calendar.MILLISECOND, 0);
		Log.i("tag", "time="+cal_today.getTimeInMillis());
		return cal_today.getTimeInMillis();
	}
	/**
	 * 获取昨天0点0分0秒的毫秒数。
	 * <p>用于通过返回时间戳来确定显示格式。
	 * @return
	 */
	private static long getYesterdayCalMillis(){
		return getTodayCalMillis() - DAY;
	}
	/**
	 * 获取前天0点0分0秒的毫秒数。
	 * <p>用于通过返回时间戳来确定显示格式。
	 * @return
	 */
	private static long getYesterdayBeforeCallMillis(){
		return getYesterdayCalMillis() - DAY;
	}

	/**
	 * 转换指定时间字符串，为订单时间格式的字符串。
	 * <p>服务端返回时间数据，转换成本地时间格式
	 * @param origTime
	 * @return
	 */
	public static String getOrderShowStr(String origTime) {
		String resultTime = "";
		try {
			Date date = f1.parse(origTime);
			// A string that does not match f1 is printed and leaves the result empty.
			resultTime = orderformat.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return resultTime;
	}

	/**
	 * 把时间戳格式化为 yyyy-MM-dd HH:mm:ss 字符串。
	 * @param timestamp
	 * @return
	 */
	public static String getKanghubangNoteShowTime(long timestamp){
		Date date = new Date(timestamp);
		return f1.format(date);
	}
}
