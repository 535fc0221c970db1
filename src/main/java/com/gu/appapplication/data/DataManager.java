/*
 * Holds the app's shared in-memory state as a lazily created singleton: the contact list, the
 * conversation list, the kanghubang list and a per-user map of message queues, plus two tab
 * animation flags. The conversation and kanghubang lists are read from the database through
 * DataBaseUtil only while they are empty. Incoming messages update both memory and database
 * through updateOrAddMemoryAndDatabase. Small settings such as the login cookie, nickname, version
 * strings and screen and keyboard sizes live in one SharedPreferences file, and the user id and
 * status are parsed from the $-separated cookie. clearData wipes the login preferences and every
 * list, then drops the singleton so the next getInstance call builds a fresh one.
 */
package com.gu.appapplication.data;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.messages.AVIMAudioMessage;
import com.avos.avoscloud.im.v2.messages.AVIMImageMessage;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.gu.appapplication.R;
import com.gu.appapplication.controller.MessageUtil;
import com.gu.appapplication.controller.StringUtil;
import com.gu.appapplication.data.kanghubang.KanghubangData;
import com.gu.appapplication.jsonbean.AddressListItemJsonBean;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataManager {
	private static final String TAG = "DataManager.class";
	private ArrayList<AddressListItemJsonBean> userqueue;//通讯录列表源数据
	private ArrayList<MessageTabListItemData> messagetablist;//消息列表源数据
	private ArrayList<KanghubangData> kanghubanglist;//康护榜信息列表源数据
	/**
	 * Keyed by user id; a queue must be created with addUserMessageQueue before addItem or
	 * addRcvPicMessageByName can append to it.
	 */
	Map<String,UserMessageQueue> userdata = null;//各个联系会话消息内容存放
	public static final String PATIENTPACKAGENAME = "com.gu.patientclient";//病人客户端包名
	public static final String DOCTORPACKAGENAME = "com.gu.doctorclient";//医生客户端包名
	public static final String PATIENTAPKURL = "https://pic.app-host.example/apps/PatientClient.apk";//病人客户端安装包下载地址
	public static final String DOCTORAPKURL = "https://pic.app-host.example/apps/DoctorClient.apk";//医生客户端安装包下载地址
	public static final String PATIENTAPKNAME = "PatientClient.apk";//病人安装包名称
	public static final String DOCTORAPKNAME = "DoctorClient.apk";//医生安装包名称
	public boolean tabMsgShowAnimation = false;//是否显示新增消息的动画
	public boolean tabAddressListShowAnimation = false;//是否显示通讯录更新的动画
	private DataManager()
	{
		Log.e(TAG,"DataManager new!!!");
		userdata = new HashMap<String, UserMessageQueue>();
		userqueue = new ArrayList<AddressListItemJsonBean>();
		messagetablist = new ArrayList<MessageTabListItemData>();//消息列表数据
		kanghubanglist = new ArrayList<KanghubangData>();//康护榜信息数据
	}
	
	public boolean isTabMsgShowAnimation()
	{
		return tabMsgShowAnimation;
	}
	
	public void setTabMsgShowAnimation(boolean hasmessage)
	{
		tabMsgShowAnimation = hasmessage;
	}
	
	public boolean isTabAddressListShowAnimation()
	{
		return tabAddressListShowAnimation;
	}
	
	public void setTabAddressListShowAnimation(boolean ifupdate)
	{
		tabAddressListShowAnimation = ifupdate;
	}
	
	
	int keyboardHeight = 0;
	int screenHeight = 0;
	int screenWidth = 0;
	
	static DataManager manager = null;
	/**
	 * Creates the instance on first use and again after clearData has reset manager to null;
	 * references taken before clearData keep pointing at the old, emptied instance.
	 */
	public static DataManager getInstance()
	{
		if(manager == null)
			manager = new DataManager();
		return manager;
	}
	/**
	 * 只有当内存中康护榜数据为空时，才去读取数据库中的康护榜信息
	 * @param context
	 * @return
	 */
	public ArrayList<KanghubangData> getKanghuBanglistIfEmptyAutoLoad(Context context,String cookieid){
		// Loading happens only while the list is empty, so if the database holds no rows it is
		// queried again on every call; the returned list is the live field, not a copy.
		if(kanghubanglist.isEmpty())
			DataBaseUtil.queryKanghubangList(context, cookieid, kanghubanglist);
		return kanghubanglist;
	}
	/**
	 * 当内存中的康护榜数据为空时，直接调用本方法加载
	 * @param context
	 * @param cookieid
	 */
	public void loadKanghuBanglistIfEmpty(Context context,String cookieid){
		if(kanghubanglist.isEmpty())
			DataBaseUtil.queryKanghubangList(context, cookieid, kanghubanglist);
	}
	/**
	 * 在内存中添加康护榜信息
	 * @param context
	 * @param msg
	 */
	public void addKanghuBangMsgInMemory(Context context,KanghubangData msg){
		// The load must run before the add, otherwise the appended item would make the list
		// non-empty and the stored rows would never be read in; the new item is kept in memory
		// only, with no database write.
		String cookieid = DataManager.getInstance().getCookieId(context);
		loadKanghuBanglistIfEmpty(context,cookieid);
		if(kanghubanglist!=null)
			kanghubanglist.add(msg);
	}
	/**
	 * 只有当内存中消息列表数据为空时，才去读取数据库中的消息列表
	 * @param context
	 * @return
	 */
	public ArrayList<MessageTabListItemData> getMessagetablistIfEmptyAutoLoad(Context context,String cookieid)
	{
		if(messagetablist.isEmpty())
		{
			DataBaseUtil.queryConversation(context, cookieid, messagetablist);
		}
		return messagetablist;
	}
	
	/**
	 * Both parameters are ignored and no load is attempted, so this returns an empty list until
	 * some auto-loading call has filled it.
	 */
	public ArrayList<MessageTabListItemData> getMessagetablist(Context context,String cookieid){
		return messagetablist;
	}
	
	//messagetablist是否存在指定名称的会话
	public boolean hasMessageTabListItem(String name)
	{
		for(int i = 0;i<messagetablist.size();i++){
			if(messagetablist.get(i).getName().equals(name))
				return true;
		}
		return false;
	}
	//将指定名称的会话新消息设置为0
	public synchronized void setConversationNoNewMSG(Context context,String name){
		// Unlike updateOrAddMemoryAndDatabase, the loop does not stop at the first match, so every
		// item with this name is reset.
		for(int i = 0;i<messagetablist.size();i++){
			if(messagetablist.get(i).getName().equals(name)){
				messagetablist.get(i).setMsgnewnum("0");
			}
		}
	}
	//更新已存在的会话信息，不存在则添加
	public synchronized void updateOrAddMemoryAndDatabase(Context context,AVIMTypedMessage msg){
		String cookieid = DataManager.getInstance().getCookieId(context);
		// Loads the stored conversations first so a message for a saved conversation updates that
		// row instead of adding a duplicate.
		getMessagetablistIfEmptyAutoLoad(context,cookieid);
		boolean issaved = false;
		for(int i=0;i<messagetablist.size();i++){
			// Matches on the name MessageUtil derives from the message; only the first match is
			// updated because of the break below.
			if(messagetablist.get(i).getName().equals(MessageUtil.getMsgToName(context, msg))){//如果存在就仅仅更新
				Log.e(TAG,"存在于conversation内存中！");
				issaved = true;
				MessageUtil.setMessageContent(context, msg, messagetablist.get(i),cookieid);//设置会话的内容信息
				// The unread count grows for message type 3 or for any message not sent by the
				// current user, so the user's own ordinary messages leave it unchanged.
				if(msg.getMessageType()==3||(!msg.getFrom().equals(cookieid))){
					// The count is stored as a string: "2" parses to 2 and is written back as "3";
					// a non-numeric value makes Integer.valueOf throw NumberFormatException.
					messagetablist.get(i).setMsgnewnum(String.valueOf(Integer.valueOf(messagetablist.get(i).getMsgnewnum())+1));//更新消息数
				}
				messagetablist.get(i).setNickName(MessageUtil.getMsgNickname(context, msg));//更新昵称
				messagetablist.get(i).setLastdate(msg.getTimestamp());
				messagetablist.get(i).setShowdate(StringUtil.convertTime(msg.getTimestamp()));//设置显示的日期
				DataBaseUtil.updateConversation(context,messagetablist.get(i));
				break;
			}
		}
		
		if(!issaved){//不存在就添加
			Log.e(TAG,"不存在conversation！");
			// The new item is added to memory before the database insert, and it stays in memory
			// even when addConversation reports failure.
			MessageTabListItemData item = new MessageTabListItemData(context,cookieid,msg);
			messagetablist.add(item);
			boolean result = DataBaseUtil.addConversation(context, cookieid, item);
			Log.e(TAG,"---------插入一条数据到数据库,结果="+result);
		}
	}
	
	public synchronized void clearData(Context context){
		// Writing an empty cookie makes getCookieId return null afterwards, since "" splits into a
		// single segment; client type, versions and screen and keyboard sizes stay saved.
		saveCookieStr(context, "");
		saveNickName(context,"");
		saveTimestamp(context,"");
		if(messagetablist!=null)
			messagetablist.clear();
		if(kanghubanglist!=null)
			kanghubanglist.clear();
		// Each queue is emptied before the map is cleared, so any other reference to a queue also
		// sees it empty.
		for(String str:userdata.keySet())
			userdata.get(str).clear();
		userdata.clear();
		userqueue.clear();
		manager = null;
	}
	public synchronized Map<String, UserMessageQueue> getUserData() {
		return userdata;
	}
	public synchronized void addUser(AddressListItemJsonBean user) {
		// Duplicates are not checked, so adding the same user twice leaves two entries with that
		// id.
		this.userqueue.add(user);
	}
	public synchronized boolean isUserEmpty(){
		return userqueue.isEmpty();
	}
	public synchronized List<AddressListItemJsonBean> getUserQueue() {
		return userqueue;
	}
	public synchronized boolean hasUserQueueData(String userid){
		for(int i =0;i<userqueue.size();i++){
			if(userqueue.get(i).getId().equals(userid))
				return true;
		}
		return false;
	}
	/**
	 * Returns the first entry whose id equals userid, or null when none matches.
	 */
	public synchronized AddressListItemJsonBean getUserQueueData(String userid){
		for(int i =0;i<userqueue.size();i++){
			if(userqueue.get(i).getId().equals(userid))
				return userqueue.get(i);
		}
		return null;
	}
	public synchronized UserMessageQueue getUserMessageQueue(String userid){
		// Returns null when no queue exists for this id.
		return userdata.get(userid);
	}
	
	public synchronized boolean hasUserMessageQueue(String userid){
		return userdata.containsKey(userid);
	}
	
	public synchronized void addUserMessageQueue(String userid){
		UserMessageQueue mess = new UserMessageQueue(userid);
		// Map.put replaces any queue already stored for this id, discarding its messages.
		userdata.put(userid, mess);
	}
	
	public synchronized String getUserMessageQueueNickName(String userid){
		// Throws NullPointerException when no queue exists for this id.
		return userdata.get(userid).getNickName();
	}
	
	public AVIMImageMessage makePicEntity(String filepath)
	{
		File f;
		AVIMImageMessage pic = null;
		try {
			f = new File(filepath);
			// If the file cannot be opened the exception is caught and the method returns null, so
			// callers must check the result; the message text is set to the bare file name.
			pic = new AVIMImageMessage(filepath);
			pic.setText(f.getName());
		}catch (FileNotFoundException e) {
			System.out.println("file not found");
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return pic;
	}
	
	public AVIMTextMessage makeTextEntity(String text)
	{
		AVIMTextMessage msg = new AVIMTextMessage();
		msg.setText(text);
		return msg;
		
	}
	
	public AVIMAudioMessage makeAudioEntity(String path,String duration){
		AVIMAudioMessage audioMessage = null;
		try {
			audioMessage = new AVIMAudioMessage(path);//创建语音类型消息
			// The text field carries the recording length passed in as duration rather than any
			// spoken content; on an I/O failure the method returns null.
			audioMessage.setText(duration);//设置语音的内容，携带的信息-录制时间文本信息
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return audioMessage;
	}
	
	
	public synchronized void addItem(String userid,AVIMTypedMessage msg)
	{
		UserMessageQueue mess = userdata.get(userid);
		// Throws NullPointerException if addUserMessageQueue was never called for userid.
		mess.add(msg);
	}
	
	
	//将收到的图片消息加入指定会话的消息队列
	public synchronized void addRcvPicMessageByName(String userid,AVIMTypedMessage msg)
	{
		UserMessageQueue mess = userdata.get(userid);
		mess.add(msg);
	}
	
		
	public int getKeyboardHeight(Context context)
	{
		// A cached non-zero value wins; otherwise the stored value is read, defaulting to 50, but
		// it is not copied into the field.
		if(keyboardHeight!=0)
			return keyboardHeight;
		else
		{
			SharedPreferences settings = context.getSharedPreferences("baikemypatientclient",Context.MODE_PRIVATE);
			return settings.getInt("keyboardheight", 50);
		}
	}
	
	public void saveKeyboardHeight(Context context,int keyboardheight)
	{
		// Updates the cache as well as the preference, so later reads skip the preferences file.
		keyboardHeight = keyboardheight;
		SharedPreferences settings = context.getSharedPreferences("baikemypatientclient",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("keyboardheight", keyboardheight);
		editor.commit();
	}
	
	public void saveScreenSize(Context context,int w,int h)
	{
		// Only the preferences are written; the screenWidth and screenHeight fields are left as
		// they are, so getScreenSize keeps whatever they hold.
		SharedPreferences settings = context.getSharedPreferences("baikemypatientclient",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("screenwidth", w);
		editor.putInt("screenheight", h);
		editor.commit();
	}
	
	public void saveCookieStr(Context context,String cookiestr)
	{
		SharedPreferences settings = context.getSharedPreferences("baikemypatientclient",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("cookie", cookiestr);
		editor.commit();
	}
	
	public String getCookieStr(Context context)
	{
		SharedPreferences settings = context.getSharedPreferences("baikemypatientclient",Context.MODE_PRIVATE);
		// Returns "" when no cookie has been saved.
		return settings.getString("cookie", "");
	}
	/**
	 * 从cookie中获取当前用户的id，cookie各段以$分隔，
	 * 第二段为用户id。
	 * 如果返回null，则返回失败。
	 * @param context
	 * @return
	 */
	public String getCookieId(Context context){
		String cookiestr = DataManager.getInstance().getCookieStr(context);
		// Segments are split on a literal dollar sign: for "tok$42$1" the result is "42", while ""
		// yields one segment and therefore null.
		String[] segEntity = cookiestr.split("\\$");
		if(segEntity!=null&&segEntity.length>=2)
			return segEntity[1];
		else
			return null;
	}
	
	public void saveDataBaseValid(Context context,String cookieid,boolean valid){
		// The cookie id itself is the preference key, so each user has a separate validity flag; a
		// null or empty id writes nothing.
		if(cookieid!=null&&!cookieid.equals("")){
			SharedPreferences settings = context.getSharedPreferences("baikemypatientclient",Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean(cookieid, valid);
			editor.commit();
		}
	}
	public boolean getDataBaseValid(Context context,String cookieid){
		if(cookieid!=null&&!cookieid.equals("")){
			SharedPreferences settings = context.getSharedPreferences("baikemypatientclient",Context.MODE_PRIVATE);
			// Defaults to false both for an unseen id and, below, for a null or empty id.
			return settings.getBoolean(cookieid, false);
		}else
			return false;
	}
	
	public String getNickName(Context context)
	{
		SharedPreferences settings = context.getSharedPreferences("baikemypatientclient",Context.MODE_PRIVATE);
		return settings.getString("nickname", "");
	}
	
	public void saveNickName(Context context,String nickname)
	{
		SharedPreferences settings = context.getSharedPreferences("baikemypatientclient",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("nickname", nickname);
		editor.commit();
	}
	
	public String getHelpShowFlag(Context context)
	{
		SharedPreferences settings = context.getSharedPreferences("baikemypatientclient",Context.MODE_PRIVATE);
		return settings.getString("show", "");
	}
	
	public void saveHelpShowFlag(Context context,String show)
	{
		SharedPreferences settings = context.getSharedPreferences("baikemypatientclient",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("show", show);
		editor.commit();
	}
	
	public String getStatusFromCookie(Context context)
	{
		String cookiestr = DataManager.getInstance().getCookieStr(context);
		
		String[] segEntity = cookiestr.split("\\$");
		// Requires at least three segments; a shorter cookie makes this index throw
		// ArrayIndexOutOfBoundsException.
		return segEntity[2];
	}
	
	public void changeStatusCookie(Context context,String statusInfo)
	{
		String cookiestr = DataManager.getInstance().getCookieStr(context);
		
		String[] segEntity = cookiestr.split("\\$");
		// Needs at least three segments, as in getStatusFromCookie.
		segEntity[2] = statusInfo;
		String newcookiestr = "";
		// Every segment gets a trailing "$": "a$42$1" with status "2" becomes "a$42$2$", and split
		// drops the trailing empty piece, so later parsing still sees three segments.
		for(int i=0;i<segEntity.length;i++)
		{
			newcookiestr = newcookiestr+segEntity[i]+"$";
		}
		System.out.println("修改前的cookiestr="+DataManager.getInstance().getCookieStr(context));
    	DataManager.getInstance().saveCookieStr(context,newcookiestr);
    	System.out.println("修改后的cookiestr="+DataManager.getInstance().getCookieStr(context));
	}
	
	public void getScreenSize(Context context,Point p)
	{
		// The preferences are used only while both cached fields are zero; stored values default
		// to 0 when never saved.
		if(screenHeight==0&&screenWidth==0)
		{
			SharedPreferences settings = context.getSharedPreferences("baikemypatientclient",Context.MODE_PRIVATE);
			p.x = settings.getInt("screenwidth", 0);
			p.y = settings.getInt("screenheight", 0);
		}else
		{
			p.x = screenWidth;
			p.y = screenHeight;
		}
	}
	
	/**
	 * Each page holds 21 ids: 20 faces followed by the delete drawable in the last slot.
	 */
	int[] facePageOneIds = {R.drawable.fac0,R.drawable.fac1,R.drawable.fac2,R.drawable.fac3,R.drawable.fac4,
							R.drawable.fac5,R.drawable.fac6,R.drawable.fac7,R.drawable.fac8,R.drawable.fac9,
							R.drawable.fac10,R.drawable.fac11,R.drawable.fac12,R.drawable.fac13,R.drawable.fac14,
							R.drawable.fac15,R.drawable.fac16,R.drawable.fac17,R.drawable.fac18,R.drawable.fac19,R.drawable.delete};
	
	public int[] getFacePageOneIds()
	{
		// Returns the array itself, so a caller that writes into it changes the table for every
		// later caller; the same holds for the other three page getters.
		return facePageOneIds;
	}
	
	int[] facePageTwoIds = {R.drawable.fac20,R.drawable.fac21,R.drawable.fac22,R.drawable.fac23,R.drawable.fac24,
			R.drawable.fac25,R.drawable.fac26,R.drawable.fac27,R.drawable.fac28,R.drawable.fac29,
			R.drawable.fac30,R.drawable.fac31,R.drawable.fac32,R.drawable.fac33,R.drawable.fac34,
			R.drawable.fac35,R.drawable.fac36,R.drawable.fac37,R.drawable.fac38,R.drawable.fac39,R.drawable.delete};
	
	public int[] getFacePageTwoIds()
	{
		return facePageTwoIds;
	}
	
	int[] facePageThreeIds = {R.drawable.fac40,R.drawable.fac41,R.drawable.fac42,R.drawable.fac43,R.drawable.fac44,
			R.drawable.fac45,R.drawable.fac46,R.drawable.fac47,R.drawable.fac48,R.drawable.fac49,
			R.drawable.fac50,R.drawable.fac51,R.drawable.fac52,R.drawable.fac53,R.drawable.fac54,
			R.drawable.fac55,R.drawable.fac56,R.drawable.fac57,R.drawable.fac58,R.drawable.fac59,R.drawable.delete};
	
	public int[] getFacePageThreeIds()
	{
		return facePageThreeIds;
	}
	
	int[] facePageFourIds = {R.drawable.fac60,R.drawable.fac61,R.drawable.fac62,R.drawable.fac63,R.drawable.fac64,
			R.drawable.fac65,R.drawable.fac66,R.drawable.fac67,R.drawable.fac68,R.drawable.fac69,
			R.drawable.fac70,R.drawable.fac71,R.drawable.fac72,R.drawable.fac73,R.drawable.fac74,
			R.drawable.fac75,R.drawable.fac76,R.drawable.fac77,R.drawable.fac78,R.drawable.fac79,R.drawable.delete};
	
	public int[] getFacePageFourIds()
	{
		return facePageFourIds;
	}
	
	public static void saveSettings(Context context,boolean connected) {
		// Static, so it can be called without the singleton; the flag defaults to false in
		// getSettings.
		SharedPreferences settings = context.getSharedPreferences("baikemypatientclient", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("connected", connected);
		editor.commit();
	}
	
	public static boolean getSettings(Context context) {
		SharedPreferences settings = context.getSharedPreferences("baikemypatientclient", Context.MODE_PRIVATE);
		return settings.getBoolean("connected", false);
	}
	
	public String getCameraPath()
	{
		// Unlike the other path getters, this one does not create the folder.
		return Environment.getExternalStorageDirectory()
				+ File.separator + "baikemychat"
				+ File.separator + "camera";
	}
	
	public String getPicPath()
	{
		String picpath = Environment.getExternalStorageDirectory() 
				+ File.separator + "baikemychat"
				+ File.separator + "pic";
		
		File fdir = new File(picpath);
		if (!fdir.exists()) {
			// Creates any missing parent folders on demand, so callers can write into the returned
			// path directly.
			fdir.mkdirs();
		}
		return picpath;
	}
	
	public String getVoicePath()
	{
		String voicepath = Environment.getExternalStorageDirectory() 
				+ File.separator + "baikemychat"
				+ File.separator + "voice";
		
		File fdir = new File(voicepath);
		if (!fdir.exists()) {
			fdir.mkdirs();
		}
		return voicepath;
	}
	
	public String getVideoPath()
	{
		String videopath = Environment.getExternalStorageDirectory() 
				+ File.separator + "baikemychat"
				+ File.separator + "video";
		
		File fdir = new File(videopath);
		if (!fdir.exists()) {
			fdir.mkdirs();
		}
		return videopath;
	}
	
	public String getApkPath()
	{
		String videopath = Environment.getExternalStorageDirectory() 
				+ File.separator + "baikemychat"
				+ File.separator + "apk";
		
		File fdir = new File(videopath);
		if (!fdir.exists()) {
			fdir.mkdirs();
		}
		return videopath;
	}
	
	public void saveClientType(Context context,String clienttype)
	{
		SharedPreferences settings = context.getSharedPreferences("baikemypatientclient", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("clienttype",clienttype);
		editor.commit();
	}
	
	public String getClientType(Context context)
	{
		SharedPreferences settings = context.getSharedPreferences("baikemypatientclient", Context.MODE_PRIVATE);
		return settings.getString("clienttype", "");
	}
	
	public String getCurrentVersion(Context context)
	{
		String pkName;
		String versionName = "";
		try {
			// Client type "P" selects the patient package; any other value, including an unset "",
			// selects the doctor package.
			if(getClientType(context).equals("P"))
				pkName = PATIENTPACKAGENAME;
			else
				pkName = DOCTORPACKAGENAME;
			// Falls back to "" when the selected package is not installed.
			versionName = context.getPackageManager().getPackageInfo(
					pkName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("版本号获取异常", e.getMessage());
		}
		return versionName;
	}
	
	public void saveVersion(Context context,String version)
	{
		SharedPreferences settings = context.getSharedPreferences("baikemypatientclient", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("verson",version);
		editor.commit();
	}
	
	public String getVersion(Context context)
	{
		SharedPreferences settings = context.getSharedPreferences("baikemypatientclient", Context.MODE_PRIVATE);
		return settings.getString("verson", "");
	}
	
	public void saveLastestVersion(Context context,String version)
	{
		SharedPreferences settings = context.getSharedPreferences("baikemypatientclient", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("lastestverson",version);
		editor.commit();
	}
	
	public String getLastestVersion(Context context)
	{
		SharedPreferences settings = context.getSharedPreferences("baikemypatientclient", Context.MODE_PRIVATE);
		return settings.getString("lastestverson", "");
	}
	
	public void saveMinVersion(Context context,String version)
	{
		SharedPreferences settings = context.getSharedPreferences("baikemypatientclient", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("minverson",version);
		editor.commit();
	}
	
	public String getMinVersion(Context context)
	{
		SharedPreferences settings = context.getSharedPreferences("baikemypatientclient", Context.MODE_PRIVATE);
		return settings.getString("minverson", "");
	}
	
	public boolean mustUpdateVersion(Context context)
	{
		String currentVersion = getCurrentVersion(context);
		String minestVersion = getMinVersion(context);
		// Compares the installed version with the stored minimum; both may be "" when nothing has
		// been fetched or found.
		return StringUtil.leftSmaller(currentVersion,minestVersion);
	}
	
	public boolean hasNewVersion(Context context)
	{
		String currentVersion = getCurrentVersion(context);
		String lastestVersion = getLastestVersion(context);
		// Same comparison as mustUpdateVersion, against the stored latest version instead of the
		// minimum.
		return StringUtil.leftSmaller(currentVersion,lastestVersion);
	}
	
	public void saveApkDownloadVersion(Context context,String downloadversion)
	{
		SharedPreferences settings = context.getSharedPreferences("baikemypatientclient", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("apk_download_verson",downloadversion);
		editor.commit();
	}
	
	public String getApkDownloadVersion(Context context)
	{
		SharedPreferences settings = context.getSharedPreferences("baikemypatientclient", Context.MODE_PRIVATE);
		return settings.getString("apk_download_verson", "");
	}
	
	public void setupAPK(Context context){
		System.out.println("开始安装！");
		Intent intent = new Intent(Intent.ACTION_VIEW); 
        // FLAG_ACTIVITY_NEW_TASK is needed for startActivity to work when context is not an
        // Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The package file is chosen by the same "P" rule as getCurrentVersion and must already
        // sit in the apk folder under its fixed name.
        if(getClientType(context).equals("P"))
        	intent.setDataAndType(Uri.fromFile(new File(getApkPath(),PATIENTAPKNAME)),  
	                "application/vnd.android.package-archive"); 
        else
        	intent.setDataAndType(Uri.fromFile(new File(getApkPath(),DOCTORAPKNAME)),  
	                "application/vnd.android.package-archive"); 
        context.startActivity(intent);
	}
	
	public void saveTimestamp(Context context,String timeStap)
	{
		SharedPreferences settings = context.getSharedPreferences("baikemypatientclient", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("timestamp", timeStap);
		editor.commit();
	}
	
	public String getTimestamp(Context context)
	{
		SharedPreferences settings = context.getSharedPreferences("baikemypatientclient", Context.MODE_PRIVATE);
		return settings.getString("timestamp","");
	}
	
	public boolean hasApkFile(String filename){
		File f = new File(getApkPath()+File.separator+filename);
		if(f.exists())
			return true;
		else
			return false;
	}
	
	public void saveCompleteInfoDoctors(Context context,String doctorid)
	{
		SharedPreferences settings = context.getSharedPreferences("baikemypatientclient", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		String content = getCompleteInfoDoctors(context);
		// Each id is appended after a comma, so the stored string begins with one: "" becomes
		// ",7", then ",7,9"; saving an id twice stores it twice.
		content = content+","+doctorid;
		editor.putString("complete_list",content);
		editor.commit();
	}
	
	public String getCompleteInfoDoctors(Context context){
		SharedPreferences settings = context.getSharedPreferences("baikemypatientclient", Context.MODE_PRIVATE);
		return settings.getString("complete_list", "");
	}
	
	public boolean isCompleteInfo(Context context,String doctorid){
		// For ",7,9" the split yields "", "7" and "9", and the id is matched exactly against each
		// piece.
		String[] result = getCompleteInfoDoctors(context).split(",");
		if(result!=null){
			for(int i=0;i<result.length;i++){
				if(result[i].equals(doctorid))
					return true;
			}
		}
		return false;
	}
	
	public synchronized void savePushMessageRcvtime(Context context,String time){
		SharedPreferences settings = context.getSharedPreferences("baikemypatientclient", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("rcvtime",time);
		editor.commit();
	}
	
	public synchronized String getPushMessageRcvtime(Context context){
		SharedPreferences settings = context.getSharedPreferences("baikemypatientclient", Context.MODE_PRIVATE);
		return settings.getString("rcvtime", "");
	}
}
