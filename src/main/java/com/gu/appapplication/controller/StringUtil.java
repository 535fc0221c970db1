/*
 * Static helpers shared across the app. They format timestamps with one common pattern and convert
 * voice durations between seconds and the 1'30" form. They find the other member of an IM
 * conversation, and turn emoticon tags like [fac12]&} into inline images or count them. Other
 * helpers DES-decrypt Base64 segments of a link, compare dotted version strings, turn hours and
 * birth dates into display text, and compare server and local timestamp flags. The methods share
 * only the static formatters and constants declared at the top.
 */
package com.gu.appapplication.controller;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.Base64;
import android.util.Log;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.gu.appapplication.R;
import com.gu.appapplication.data.DataManager;
import com.gu.appapplication.view.VerticalImageSpan;

import java.io.IOException;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class StringUtil {
	private static final String TAG = "StringUtil.class";
	/**
	 * Shared by both convertTime overloads and formatDate, so all three produce the same
	 * "yyyy-MM-dd HH:mm:ss" form in the default locale.
	 */
	private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	/**
	 * Pattern "#0.0" always prints at least one integer digit and exactly one decimal, for example
	 * 0.46 becomes "0.5" and 2 becomes "2.0".
	 */
	private static final DecimalFormat numDf = new DecimalFormat("#0.0");
	/**
	 * Separator between the encrypted segments in changeUrlStr; every occurrence is turned into
	 * "/" in the result.
	 */
	public static final String SPLIT_TAG="_";
	/**
	 * 获取当前系统时间
	 * 
	 * @return
	 */
	public static String convertTime() {
		Date date = new Date(System.currentTimeMillis());
		String result = "";
		try {
			result = sdf.format(date);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 获取指定时间的格式化字符串
	 * @param currentTime
	 * @return
	 */
	public static String convertTime(long currentTime) {
		Date date = new Date(currentTime);
		String result = "";
		try {
			result = sdf.format(date);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Any exception during formatting, such as one raised for a null date, is printed and an empty
	 * string is returned.
	 */
	public static String formatDate(Date date) {
		String result = "";
		try {
			result = sdf.format(date);
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 把形如 1'30" 的时长字符串转换为秒数。
	 * 
	 * @param timeStr
	 * @return
	 */
	public static long parseDurationStrToLong(String timeStr) {
		// Null or empty input counts as zero seconds. Non-numeric parts make Long.valueOf throw
		// NumberFormatException.
		if (timeStr == null || timeStr.equals("")) {
			return 0;
		}
		long time = 0;
		// 以第一个分钟符为标记，分别读取时间
		int index_min = timeStr.indexOf("'");
		if (index_min != -1) {
			// Minutes are the digits before the first "'". For example, "1'30\"" gives 1 * 60 =
			// 60.
			time = Long.valueOf(timeStr.substring(0, index_min)) * 60;
		}

		int index_sec = timeStr.indexOf("\"");
		if (index_sec != -1) {
			String substring = null;
			if (index_min != -1) {
				// Seconds are the digits between "'" and "\"", or from the start if there is no
				// minute part. So "1'30\"" gives 60 + 30 = 90, "45\"" gives 45 and "2'" gives 120.
				substring = timeStr.substring(index_min + 1, index_sec);
			} else {
				substring = timeStr.substring(0, index_sec);
			}
			time = time + Long.valueOf(substring);
		}
		return time;
	}

	/**
	 * Returns the first member id that differs from the client's own id, or null if every member
	 * is the client or the list is empty.
	 */
	public static String getSendtoID(AVIMConversation conversation,AVIMClient client){
		String sendtoid;
		List<String> list=conversation.getMembers();
		for(int i=0;i<list.size();i++){
			if(!list.get(i).equals(client.getClientId())){
				sendtoid=list.get(i);
                list.clear();
				return sendtoid;
			}
		}
		return null;
	}
	
	/**
	 * 将long类型表示的秒数转换为字符串时间。
	 * @param duration
	 * @return
	 */
	public static String makeDurationLongToStr(long duration) {
		String timeStr = "";
		// Inverse of parseDurationStrToLong: 45 becomes "45\"", 90 becomes "1'30\"", and 60
		// becomes "1'0\"", because the seconds are not zero-padded.
		if (duration / 60 == 0) {
			timeStr = duration + "\"";
		} else {
			timeStr = (duration / 60) + "'" + (duration % 60) + "\"";
		}
		return timeStr;
	}

	public static SpannableStringBuilder makeFaceText(Context context, String str) {
		// 正则表达式匹配字符串里是否含有表情标记，如： [fac12]&}
		 String zhengze = "\\[fac[0-9]{1,2}\\]\\&\\}";// \\表示转义字符
		 Pattern sinaPatten = Pattern.compile(zhengze); 
		Matcher sinaMatcher = sinaPatten.matcher(str);
		SpannableStringBuilder sb = new SpannableStringBuilder(str);

		while (sinaMatcher.find()) {   // 如果有表情
			System.out.println("find tag!");
			// 取出表情标记中的编号，对应图片 fac+编号
			 String name = str.substring(sinaMatcher.start() + 4,sinaMatcher.end() - 3);  
			 System.out.println("d name="+name);
				Drawable drawable = getDrawableByName(context,name);
				if (drawable == null) {
					// A tag with no matching drawable is left as plain text in the result.
					continue;
				}
				drawable.setBounds(0, 0, (int) context.getResources().getDimension(R.dimen.chat_face_width),
						(int) context.getResources().getDimension(R.dimen.chat_face_width));
				// The span covers the whole tag, so the image is drawn in place of the tag text,
				// with square bounds of chat_face_width on each side. With EXCLUSIVE_EXCLUSIVE,
				// text inserted at either edge is not absorbed into the span.
				sb.setSpan(new VerticalImageSpan(drawable), sinaMatcher.start(),
							sinaMatcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		}

		return sb;
	}

	/**
	 * Counts matches of the same pattern that makeFaceText uses; text without tags returns 0.
	 */
	public static int hasFaceTagNum(Context context, String str) {
		 String zhengze = "\\[fac[0-9]{1,2}\\]\\&\\}";// \\表示转义字符
		 Pattern sinaPatten = Pattern.compile(zhengze); 
		 Matcher sinaMatcher = sinaPatten.matcher(str);
		int i=0;
		while (sinaMatcher.find()) {   // 如果有表情
			System.out.println("find tag!");
			i++;
		}
		return i;
	}

	/**
	 * 得到 指定 表情id 的 drawable
	 * 
	 * @param name
	 *            图片名字（一串数字），若调用此方法，需将对应的表情图片命名成fac+id
	 * @return
	 */
	private static Drawable getDrawableByName(Context context,String name) {  

		// getIdentifier takes the fully qualified "package:drawable/facNN" name and returns 0 when
		// no such resource exists; the method maps that 0 to null.
		int id = context.getResources().getIdentifier(context.getPackageName()+":drawable/fac"+name, null, null);

		return id == 0 ? null : context.getResources().getDrawable(id);
	}

	/**
	 * 解密以 "_" 分隔的前两段，并把 "_" 替换为 "/"
	 * @param orgUrl
	 * @return
	 */
	public static String changeUrlStr(String orgUrl) throws IOException,Exception {
		// Needs at least two "_"-separated segments; with only one, split[1] throws
		// ArrayIndexOutOfBoundsException. The first two segments are decrypted with different keys
		// and substituted back into the string. Only then is every "_" turned into "/", including
		// any "_" inside the decrypted text.
		String[] split = orgUrl.split(SPLIT_TAG);
		String objectIdStr=decrypt(split[0],"<DES_KEY_OBJECT_ID>");
		String messageStr=decrypt(split[1],"<DES_KEY_FOLLOW_CARD>");
		return orgUrl.replace(split[0], objectIdStr).replace(split[1], messageStr).replace(SPLIT_TAG, "/");
	}
	/**
	 * 解密元数据
	 * @param orignalStr
	 * @param key
	 * @return
	 * @throws IOException
	 * @throws Exception
	 */
	public static String decrypt(String orignalStr,String key) throws IOException,Exception{
		Log.e(TAG, "解密元数据="+orignalStr);
		String resultStr=null;
		if (orignalStr == null)
			return null;
		// 用加密类解密
		byte[] buf = Base64.decode(orignalStr,Base64.DEFAULT);
		byte[] bt = decrypt(buf,key.getBytes());
		
		resultStr= new String(bt);
		return resultStr;
	}
	
	private static byte[] decrypt(byte[] src, byte[] key) throws Exception {       
	       SecureRandom sr = new SecureRandom();
	       // DESKeySpec uses the first 8 bytes of the key and throws InvalidKeyException if there
	       // are fewer than 8.
	       DESKeySpec dks = new DESKeySpec(key);
	       SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
	       SecretKey securekey = keyFactory.generateSecret(dks);

	       // "DES" with no mode or padding uses the provider's default mode and padding, and these
	       // must match how the data was encrypted.
	       Cipher cipher = Cipher.getInstance("DES");
	       cipher.init(Cipher.DECRYPT_MODE, securekey, sr);
	       return cipher.doFinal(src);    
	 }


	/**
	 * 比较左边版本号和右边版本号大小，左小右大
	 * @param version1
	 * @param version2
	 * @return 若左边版本号小于右边版本号，返回true，否则返回false
	 */
	public static boolean leftSmaller(String version1, String version2) {
		Log.e(TAG, "leftVersion="+version1);
		Log.e(TAG, "rightVersion="+version2);
		 // Parts are compared as numbers, so "1.9" against "1.10" compares 9 with 10 and returns
		 // true. A missing part counts as "0", so "1.2" against "1.2.0" is equal and returns
		 // false. A part that is not a number falls back to string comparison.
		 String[] parts1 = version1.split("\\.");
		 String[] parts2 = version2.split("\\.");
		 for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
			String p1 = i < parts1.length ? parts1[i].trim() : "0";
			String p2 = i < parts2.length ? parts2[i].trim() : "0";
			int c;
			try {
				long n1 = Long.parseLong(p1);
				long n2 = Long.parseLong(p2);
				c = n1 < n2 ? -1 : (n1 == n2 ? 0 : 1);
			} catch (NumberFormatException e) {
				c = p1.compareTo(p2);
			}
			if (c != 0) {
				return c < 0;
			}
		 }
		 return false;
	}
	/**
	 * 根据 处理时间，转化 显示文本
	 * @param hours
	 * @return
	 */
	public static String parseHoursToShowTime(int hours) {
		// Picks a unit by range: 5 gives "5小时" and 50 gives "2天". Within 7–30 days, 336 gives
		// "2周". Uneven values fall back to whole days with the remainder dropped, so 200 gives
		// "8天". From 24*365*10 hours upward the result is "10年以上".
		String result = "";
		if(hours<24){ //一天以内
			result = hours+"小时";
		}
		else if(hours < 24*7 && hours >=24){
			result = hours/24+"天";
		}
		else if(hours < 24*31 && hours >=24*7){
			// 360 hours is 15 days.
			if(hours%360==0){ //半个月(15天)
				result="半个月";
			}
			else if(hours%(24*7)==0){
				result = hours/24/7+"周";
			}
			else{
				result = hours/24+"天";
			}
		}
		else if(hours < 24*31*6 && hours >=24*31){
			if(hours%(24*31)==0){ //整个月
				// 744 hours (24 * 31) gives "1个月". Whole months here are counted as 31 days.
				result = hours/31/24+"个月";
			}
			else{
				result = hours/24+"天";
			}
		}
		else if(hours < 24*365 && hours >=24*31*6){
			// Exactly 24 * 31 * 6 = 4464 hours gives "半年".
			if(hours%(24*31*6)==0){ //半年
				result = "半年";
			}
			else{
				result = hours/24+"天";
			}
		}
		else if(hours < 24*365*10 && hours>=24*365){
			//大于一年，小于十年
			if(hours%(24*365)==0){
				result = hours/365/24 + "年";
			}
			else{
				result = hours/24+"天";
			}
		}
		else{
			result="10年以上";
		}
		return result;
	}
	
	/**
	 * 通过比较本地时间戳与服务端返回时间戳 确认 是否 需要更新数据。
	 */
	public static boolean needUpdate(Context appContext,String result) {
		// Returns true only if the response contains the literal text "status":true, the message
		// HttpController.getMessage extracts from it is not empty, and that message's first four
		// characters differ from the stored timestamp's. A null result returns false before any
		// search.
		String localstamp = DataManager.getInstance().getTimestamp(appContext);
		if(result!=null && result.indexOf("\"status\":true")!=-1 && !HttpController.getMessage(result).equals("")
				&& !addPersonFlagEqual(HttpController.getMessage(result), localstamp)){
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * 个人中心到期时间用
	 * @param newflag 服务端返回的时间戳
	 * @param localflag	本地Share中的时间戳
	 * @return	相同返回 true 否者 false
	 */
	public static boolean personalFlagEqual(String newflag,String localflag){
		// A server flag shorter than 8 characters counts as equal, so no update happens. A local
		// flag shorter than 8 counts as different. Otherwise characters 4 to 7 are compared, so
		// "12345678" and "99995678" are equal.
		if(newflag.length()<8){
			Log.e(TAG, "服务端老数据，无需更新！");
			return true;
		}
		if(localflag.length()<8){
			Log.e(TAG, "服务端8位新数据，本地老数据！更新！");
			return false;
		}
		Log.e(TAG, "服务端8位，本地8位！进行比较！");
		String newstr = newflag.substring(4, 8);
		String localstr = localflag.substring(4, 8);
		Log.e(TAG, "newstr="+newstr+",localstr="+localstr);
		return newstr.equals(localstr);
		
	}
	/**
	 * 通过比较 本地和服务端时间戳前四位， 查看 列表是否需要更新
	 * <p>相同 返回  true 否则 false
	 * @param newflag
	 * @param localflag
	 * @return
	 */
	public static boolean addPersonFlagEqual(String newflag,String localflag){
		// Same length rules as personalFlagEqual, but it compares characters 0 to 3, so "12345678"
		// and "12349999" are equal.
		if(newflag.length()<8){
			Log.e(TAG, "服务端老数据，无需更新！");
			return true;
		}
		if(localflag.length()<8){
			Log.e(TAG, "服务端8位新数据，本地老数据！更新！");
			return false;
		}
		Log.e(TAG, "服务端8位，本地8位！进行比较！");
		String newstr = newflag.substring(0, 4);
		String localstr = localflag.substring(0, 4);
		Log.e(TAG, "newstr="+newstr+",localstr="+localstr);
		return newstr.equals(localstr);
		
	}
	
	/**
	 * 根据出生日期字符串计算出年龄。
	 * <p>形参 为 "yyyy-MM-dd"字符串
	 * @param tragetstr
	 * @return
	 */
	public static String getAge(String tragetstr){
		// Returns null for empty input, for an unparseable date, or for a birth date after the
		// current time.
		if(tragetstr==null || tragetstr.length()==0){
			return null;
		}
		SimpleDateFormat sdft = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
		Date birthDay;
		try {
			birthDay = sdft.parse(tragetstr);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
        Calendar cal = Calendar.getInstance();  
        if (cal.getTime().before(birthDay)) {  
            return null;  
        }  
        int yearNow = cal.get(Calendar.YEAR);  
        int monthNow = cal.get(Calendar.MONTH);  
        int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH);  
        
        cal.setTime(birthDay);
        
        int yearBirth = cal.get(Calendar.YEAR);  
        int monthBirth = cal.get(Calendar.MONTH);  
        int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);  
        int age = yearNow - yearBirth;  
	  
        // Starts from the difference in years and subtracts one if this year's birthday has not
        // come yet. That is the case when the birth month is later, or the month is the same and
        // the day is later. A 24-year difference with a later birth month gives "23".
        if (monthNow <= monthBirth) {  
            if (monthNow == monthBirth) {  
                if (dayOfMonthNow < dayOfMonthBirth) {
                	age--;  
                }  
            } else {  
            	age--;  
            }  
        }  
        System.out.println("age:"+age);
		return String.valueOf(age);
	}
	
	/**
	 * Double 类型的数值，其显示的格式化 字符串。
	 * 保留一位小数。 
	 * @param rate
	 * @return
	 */
	public static String get2DecimalFormatString(double rate) {
		return numDf.format(rate);
	}
	
}
