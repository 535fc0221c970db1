/*
 * Keeps one SQLite database for the app and converts its rows to and from the app's bean classes.
 * It holds a contact list per logged-in uid, a message-tab conversation list, received kanghubang
 * items and kanghubang notes. Callers get the one shared instance through getInstance. Android's
 * SQLiteOpenHelper then builds the schema in onCreate on a new install, or walks the onUpgrade
 * steps on an older one, before the first database handle is returned. Nearly every read and write
 * is filtered on the uid column, so each account's rows stay apart within the same tables. Most
 * public methods are synchronized on that shared instance, so their calls run one at a time.
 */
package com.gu.appapplication.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.gu.appapplication.data.kanghubang.KanghubangData;
import com.gu.appapplication.data.kanghubang.KanghubangNoteData;
import com.gu.appapplication.jsonbean.AddressListItemJsonBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DataBaseHelper extends SQLiteOpenHelper {
	private static final String TAG="DataBaseHelper.class";
	/**
	 * Lazily created single instance; it stays null until the first getInstance call.
	 */
	private static DataBaseHelper manager=null;
	/**
	 * Schema version handed to SQLiteOpenHelper. It equals the highest oldVersion step in
	 * onUpgrade, so raising it needs a matching new step there, and onCreate must build the same
	 * final layout.
	 */
	private final static int verson=5;

	/**
	 * Builds the helper on the first call, using that call's context and the file dbdata.db3.
	 * Later calls return the same object and ignore their context argument. The file is opened
	 * only when a method first asks for getWritableDatabase.
	 */
	public static DataBaseHelper getInstance(Context context){
		if(manager==null){
			manager=new DataBaseHelper(context, "dbdata.db3", verson);
		}
		return manager;
	}

	/**
	 * Private, so instances come only from getInstance; the null CursorFactory gives the
	 * platform's default cursors.
	 */
	private DataBaseHelper(Context context,String name,int verson){
		super(context, name, null, verson);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the file has no schema yet, and builds the version-5 layout in one pass,
		// so a fresh install never goes through onUpgrade. Any column added by an upgrade step
		// must also appear here or new installs will lack it.
		db.execSQL("create table if not exists login_users_table"
				+ "(_id integer primary key autoincrement,uid varchar(20) not null,"
				+ "fid varchar(20) not null,fidrefreshflag varchar(20),usertype varchar(1),fnickname varchar(16),remarkname varchar(16),displayname varchar(16) not null,"
				+ "hospital varchar(20),department varchar(20),status varchar(10),"
						+ "durationtime varchar(5),starttime varchar(20),endtime varchar(20))");
		// lastdate holds a millisecond count as decimal text and type holds an int as text;
		// queryConversation parses both back into numbers.
		db.execSQL("create table if not exists conversation_table"
				+ "(_id integer primary key autoincrement,uid varchar(20) not null,"
				+ "fid varchar(20) not null,conversationid varchar(30) not null,"
				+ "channel_id varchar(20),channel_name varchar(20),"
				+ "lastdate varchar(20),showdate varchar(20)," +
				"fnickname varchar(16),content varchar(100),msgnewnum varchar(5),type varchar(5))");
		// No unique key besides _id, so every call to addKanghuBangMsgInDataBase adds a new row
		// even for repeated content.
		db.execSQL("create table if not exists kanghubang_table"
				+ "(_id integer primary key autoincrement,uid varchar(20) not null,"
				+ "top_title varchar(20),content_title varchar(40),"
				+ "abstract_text varchar(80),text_pic_url varchar(50),"
				+ "ktype varchar(2),user_img_url varchar(20),detail_url varchar(50),"
				+ "rcvtime varchar(20))");
		// The note table's DDL comes from Constants; its column names must match the ones the note
		// methods below put and read.
		db.execSQL(Constants.CREATE_KANGHUBANG_NOTE_TABLE);
		Log.e(TAG, "初始化，创建数据库！");
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
       // Each step runs when the stored version is below it, so an older install applies every
       // later version's change in order.
       if(oldVersion<2){
    	   // Example trace: an install at version 1 runs all four blocks in order, while one at
    	   // version 4 runs only the last.
    	   Log.e(TAG, "版本更新，更新数据库表格！");
    	   // Rows that already existed get null in the new column, which queryUserRefreshflag
    	   // turns into an empty string.
    	   db.execSQL("alter table login_users_table add fidrefreshflag varchar(20)");
    	   // The if-not-exists form makes this step harmless when the table is already present.
    	   db.execSQL("create table if not exists conversation_table"
    			+ "(_id integer primary key autoincrement,uid varchar(20) not null,"
    			+ "fid varchar(20) not null,conversationid varchar(30) not null,"
    			+ "channel_id varchar(20),channel_name varchar(20),"
    			+ "lastdate varchar(20),showdate varchar(20)," +
    			"fnickname varchar(16),content varchar(100),msgnewnum varchar(5),type varchar(5))");
       }
       if(oldVersion<3){
    	   db.execSQL("create table if not exists kanghubang_table"
   				+ "(_id integer primary key autoincrement,uid varchar(20) not null,"
   				+ "top_title varchar(20),content_title varchar(40),"
   				+ "abstract_text varchar(80),text_pic_url varchar(50),"
   				+ "ktype varchar(2),user_img_url varchar(20),detail_url varchar(50),"
   				+ "rcvtime varchar(20))");
       }
       if(oldVersion<4){
    	   // Dropping first discards every stored conversation row, then the table is rebuilt with
    	   // the channel columns. An install at version 1 creates the table in the first step and
    	   // then drops and recreates it here.
    	   db.execSQL("drop table if exists conversation_table");
    	   db.execSQL("create table if not exists conversation_table"
      				+ "(_id integer primary key autoincrement,uid varchar(20) not null,"
      				+ "fid varchar(20) not null,conversationid varchar(30) not null,"
      				+ "channel_id varchar(20),channel_name varchar(20),"
      				+ "lastdate varchar(20),showdate varchar(20)," +
      				"fnickname varchar(16),content varchar(100),msgnewnum varchar(5),type varchar(5))");
       }
       if(oldVersion<5){
           // Contacts stored before this step read back null for remarkname.
           db.execSQL("alter table login_users_table add remarkname varchar(16)");
           db.execSQL(Constants.CREATE_KANGHUBANG_NOTE_TABLE);
       }
	}
	
	/**
	 * Inserts a conversation row through the handle the caller passes in rather than this helper's
	 * own, and is not synchronized, so the caller chooses the handle and the locking. channel_id
	 * and channel_name stay null, and type and lastdate are stored as decimal text. Returns true
	 * only when SQLite reports a row id, because insert gives -1 on failure.
	 */
	public boolean init(SQLiteDatabase db,String uid,String fid,String conversationid,int type,String nickName,long lastdate,String showdate,String content,String msgnewnum){
		boolean issuccess=false;
		long id=-1;
		ContentValues values=new ContentValues();
		values.put("uid", uid);
		values.put("fid", fid);
		values.put("conversationid", conversationid);
		values.put("type",String.valueOf(type));
		values.put("fnickname",nickName);
		values.put("lastdate", String.valueOf(lastdate));
		values.put("showdate",showdate);
		values.put("content", content);
		values.put("msgnewnum",msgnewnum);
		id=db.insert("conversation_table", null, values);
		values.clear();
		
		if(id!=-1){
			issuccess=true;
		}
		return issuccess;
	}
	/**
	 * Adds one note row for uid. position, level and iscomplete go in as integers and come back
	 * through getInt in queryKanghubangNote. Nothing prevents a second row with the same savename,
	 * and deleteKanghubangNoteInDataBase would then remove both together.
	 */
	public synchronized boolean addKanghubangNoteInDataBase(String uid,String datatype,
			String text,String created,String filename,String url,
			String author,String savename,int position,int level,int iscomplete){
		boolean issuccess=false;
		long id=-1;
		SQLiteDatabase db=getWritableDatabase();
		ContentValues values=new ContentValues();
		values.put("uid", uid);
		values.put("datatype", datatype);
		values.put("text", text);
		values.put("create_time", created);
		values.put("filename", filename);
		values.put("url",url);
		values.put("author", author);
		values.put("savename", savename);
		values.put("position", position);
		values.put("level", level);
		values.put("iscomplete", iscomplete);
		id=db.insert("kanghubang_note_table", null, values);
		values.clear();
		if(id!=-1){
			issuccess=true;
		}
		return issuccess;
	}
	
	/**
	 * Appends one bean per note row of uid to the caller's list without clearing it first, in
	 * whatever order SQLite returns them, since no ordering is requested. A null list returns
	 * false without touching the database. Otherwise it returns true even when no row matches. The
	 * _id is read back as a string, which is the key updateKanghubangNote expects.
	 */
	public synchronized boolean queryKanghubangNote(String uid,List<KanghubangNoteData> list){
		boolean isSuccess=false;
		if(list!=null){
			SQLiteDatabase db=getWritableDatabase();
			Cursor c=db.query("kanghubang_note_table", new String[]{
					"_id","datatype","text",
					"create_time","filename","url",
					"author","savename","position",
					"level","iscomplete"
					

			}, "uid=?", new String[]{uid}, null, null, null);
			System.out.println("<=================start=======================>");
			while(c.moveToNext()){
				KanghubangNoteData bean=new KanghubangNoteData();
				bean.setId(c.getString(c.getColumnIndex("_id")));
				bean.setType(c.getString(c.getColumnIndex("datatype")));
				bean.setText(c.getString(c.getColumnIndex("text")));
				bean.setCreatetime(c.getString(c.getColumnIndex("create_time")));
				bean.setFilename(c.getString(c.getColumnIndex("filename")));
				bean.setUrl(c.getString(c.getColumnIndex("url")));
				bean.setAuthor(c.getString(c.getColumnIndex("author")));
				bean.setSavename(c.getString(c.getColumnIndex("savename")));
				bean.setPosition(c.getInt(c.getColumnIndex("position")));
				bean.setLevel(c.getInt(c.getColumnIndex("level")));
				bean.setIscomplete(c.getInt(c.getColumnIndex("iscomplete")));
				list.add(bean);
				System.out.println("add one KanghubangData");
			}
			System.out.println("<=================end=======================>");
			c.close();
			isSuccess=true;
		}
		return isSuccess;
	}
	
	public synchronized int deleteKanghubangNoteInDataBase(String savename,String uid){
		SQLiteDatabase db=getWritableDatabase();
		// Returns how many rows were removed; 0 means no note of that uid had this savename.
		int rows=db.delete("kanghubang_note_table", "savename=? AND uid=?",new String[]{savename, uid});
		return rows;
	}
	
	/**
	 * Rewrites every column except uid in the row whose _id is given. Returns true only when
	 * exactly one row changed, so an unknown id gives false.
	 */
	public synchronized boolean updateKanghubangNote(String id,String datatype,
			String text,String created,String filename,String url,
			String author,String savename,int position,int level,int iscomplete){
		boolean flag=false;
		SQLiteDatabase db=getWritableDatabase();
		ContentValues values=new ContentValues();
		values.put("datatype", datatype);
		values.put("text", text);
		values.put("create_time", created);
		values.put("filename", filename);
		values.put("url",url);
		values.put("author", author);
		values.put("savename", savename);
		values.put("position", position);
		values.put("level", level);
		values.put("iscomplete", iscomplete);
		int num=db.update("kanghubang_note_table",values,"_id=?",new String[]{id});
		values.clear();
		Log.e(TAG, "updateKanghubangNote 更新条数 num="+num);
		if(num==1){
			flag=true;
		}
		return flag;
	}
	
	/**
	 * Stores one received kanghubang item for uid. Insert returns -1 on failure, which leaves the
	 * result false.
	 */
	public synchronized boolean addKanghuBangMsgInDataBase(String uid,String top_title,String content_title,
			String abstract_text,String text_pic_url,String ktype,String user_img_url,
			String detail_url,String rcvtime){
		boolean issuccess=false;
		long id=-1;
		SQLiteDatabase db=getWritableDatabase();
		ContentValues values=new ContentValues();
		values.put("uid", uid);
		values.put("top_title",top_title);
		values.put("content_title", content_title);
		values.put("abstract_text", abstract_text);
		values.put("text_pic_url", text_pic_url);
		values.put("ktype", ktype);
		values.put("user_img_url",user_img_url);
		values.put("detail_url", detail_url);
		values.put("rcvtime", rcvtime);
    	id=db.insert("kanghubang_table", null, values);
		values.clear();
		if(id!=-1){
			issuccess=true;
		}
		return issuccess;
	}
	
	/**
	 * Appends one bean per stored item of uid to the list without clearing it. _id is not
	 * selected, so the beans carry no row key. A null list returns false; an empty match still
	 * returns true.
	 */
	public synchronized boolean queryKanghubangMsg(String uid,List<KanghubangData> list){
		boolean isSuccess=false;
		if(list!=null){
			SQLiteDatabase db=getWritableDatabase();
			Cursor c=db.query("kanghubang_table", new String[]{
					"top_title","content_title","abstract_text",
					"text_pic_url","ktype","user_img_url",
					"detail_url","rcvtime"
					

			}, "uid=?", new String[]{uid}, null, null, null);
			System.out.println("<=================start=======================>");
			while(c.moveToNext()){
				KanghubangData bean=new KanghubangData();
				bean.setTop_title(c.getString(c.getColumnIndex("top_title")));
				bean.setContent_title(c.getString(c.getColumnIndex("content_title")));
				bean.setAbstract_text(c.getString(c.getColumnIndex("abstract_text")));
				
				bean.setText_pic_url(c.getString(c.getColumnIndex("text_pic_url")));
				bean.setKtype(c.getString(c.getColumnIndex("ktype")));
				bean.setUser_img_url(c.getString(c.getColumnIndex("user_img_url")));
				bean.setDetail_url(c.getString(c.getColumnIndex("detail_url")));
				bean.setRcvtime(c.getString(c.getColumnIndex("rcvtime")));
				list.add(bean);
				System.out.println("add one KanghubangData");
			}
			System.out.println("<=================end=======================>");
			c.close();
			isSuccess=true;
		}
		return isSuccess;
	}
	
	/**
	 * Writes the same columns as init, but through this helper's own writable handle and under the
	 * instance lock.
	 */
	public synchronized boolean addConversationInDataBase(String uid,String fid,String conversationid,int type,String nickName,long lastdate,String showdate,String content,String msgnewnum){
		boolean issuccess=false;
		long id=-1;
		SQLiteDatabase db=getWritableDatabase();
		ContentValues values=new ContentValues();
		values.put("uid", uid);
		values.put("fid", fid);
		values.put("conversationid", conversationid);
		values.put("type",String.valueOf(type));
		values.put("fnickname",nickName);
		values.put("lastdate", String.valueOf(lastdate));
		values.put("showdate",showdate);
		values.put("content", content);
		values.put("msgnewnum",msgnewnum);
    	id=db.insert("conversation_table", null, values);
		values.clear();
		if(id!=-1){
			issuccess=true;
		}
		return issuccess;
	}
	
	/**
	 * Stores the bean's name in the fid column, which queryConversation reads back into setName.
	 * Unlike the other overload, it also fills channel_id and channel_name.
	 */
	public synchronized boolean addConversationInDataBase(String uid, MessageTabListItemData bean){
		boolean issuccess=false;
		long id=-1;
		SQLiteDatabase db=getWritableDatabase();
		ContentValues values=new ContentValues();
		values.put("uid", uid);
		values.put("fid", bean.getName());
		values.put("conversationid", bean.getConversationId());
		values.put("channel_id", bean.getChannelId());
		values.put("channel_name", bean.getChannelName());
		values.put("type",String.valueOf(bean.getType()));
		values.put("fnickname",bean.getNickName());
		values.put("lastdate", String.valueOf(bean.getLastdate()));
		values.put("showdate",bean.getShowdate());
		values.put("content", bean.getContent());
		values.put("msgnewnum",bean.getMsgnewnum());
    	id=db.insert("conversation_table", null, values);
		values.clear();
		if(id!=-1){
			issuccess=true;
		}
		return issuccess;
	}
	
	public synchronized int deleteEmptyConversationInDataBase(String uid){
		SQLiteDatabase db=getWritableDatabase();
		// Removes this uid's conversations whose content is the empty string, but keeps rows whose
		// fid is one of the five fixed values listed in the arguments. Rows with null content are
		// not matched, because content=? is never true for SQL null. Returns the count removed.
		int rows=db.delete("conversation_table", "uid=? AND fid!=? AND fid!=? AND fid!=? AND fid!=? AND fid!=? AND content=?",new String[]{uid, "扫码消息","系统订单","88888888","66666666","康护帮",""});
		return rows;
	}
	
	public synchronized int deleteOldPushConversationInDataBase(String uid,String fid){
		SQLiteDatabase db=getWritableDatabase();
		// Removes every conversation row of this uid and fid, including any duplicates, and
		// returns how many were deleted.
		int rows=db.delete("conversation_table", "uid=? AND fid=?",new String[]{uid, fid});
		return rows;
	}
	
	/**
	 * Reports whether at least one conversation row exists for this uid and fid; only the row
	 * count is used, so the selected column does not matter.
	 */
	public synchronized boolean hasConversation(String uid,String fid){
		SQLiteDatabase db=getWritableDatabase();
		Cursor c=db.query("conversation_table", new String[]{"uid"}, "fid=? AND uid=?",
				new String[]{fid,uid}, null, null, null);
		boolean isHasConversation=false;
		if(c.getCount()==0){
			isHasConversation=false;
		}else{
			isHasConversation=true;
		}
		c.close();
		return isHasConversation;
	}
	/**
	 * True when this uid has any conversation row at all, whatever its fid.
	 */
	public synchronized boolean hasInitConversation(String uid){
		SQLiteDatabase db=getWritableDatabase();
		Cursor c=db.query("conversation_table", new String[]{"uid"}, "uid=?",
				new String[]{uid}, null, null, null);
		boolean isHasConversation=false;
		if(c.getCount()==0){
			isHasConversation=false;
		}else{
			isHasConversation=true;
		}
		c.close();
		return isHasConversation;
	}
	/**
	 * Runs the same filter as hasConversation, with the arguments in the order uid then sysId.
	 */
	public synchronized boolean hasSysConversation(String uid,String sysId){
		SQLiteDatabase db=getWritableDatabase();
		Cursor c=db.query("conversation_table", new String[]{"uid"}, "uid=? AND fid=?",
				new String[]{uid,sysId}, null, null, null);
		boolean isHasConversation=false;
		if(c.getCount()==0){
			isHasConversation=false;
		}else{
			isHasConversation=true;
		}
		c.close();
		return isHasConversation;
	}
	
	/**
	 * Appends one bean per conversation of uid without clearing the list, and returns false only
	 * for a null list. lastdate and type are parsed from text, so a value stored as "2" becomes
	 * the int 2. A null or non-numeric value makes Long.valueOf or Integer.valueOf throw
	 * NumberFormatException, and the cursor is then left open.
	 */
	public synchronized boolean queryConversation(String uid,List<MessageTabListItemData> list){
		boolean isSuccess=false;
		if(list!=null){
			SQLiteDatabase db=getWritableDatabase();
			Cursor c=db.query("conversation_table", new String[]{
					"fid","conversationid","channel_id","channel_name","fnickname",
					"lastdate","showdate","content","type",
					"msgnewnum"

			}, "uid=?", new String[]{uid}, null, null, null);
			System.out.println("<=================start=======================>");
			while(c.moveToNext()){
				MessageTabListItemData bean=new MessageTabListItemData();
				bean.setName(c.getString(c.getColumnIndex("fid")));
				bean.setConversationId(c.getString(c.getColumnIndex("conversationid")));
				bean.setChannelId(c.getString(c.getColumnIndex("channel_id")));
				bean.setChannelName(c.getString(c.getColumnIndex("channel_name")));
				bean.setNickName(c.getString(c.getColumnIndex("fnickname")));
				bean.setLastdate(Long.valueOf(c.getString(c.getColumnIndex("lastdate"))));
				bean.setShowdate(c.getString(c.getColumnIndex("showdate")));
				bean.setContent(c.getString(c.getColumnIndex("content")));
				bean.setType(Integer.valueOf(c.getString(c.getColumnIndex("type"))));
				bean.setMsgnewnum(c.getString(c.getColumnIndex("msgnewnum")));
				list.add(bean);
				System.out.println("add one MessageTabListItemData");
			}
			System.out.println("<=================end=======================>");
			c.close();
			isSuccess=true;
		}
		return isSuccess;
	}
	
	/**
	 * Sets the unread count on the rows of uid and fid. Returns true only when exactly one row
	 * changed. Because inserts do not stop duplicate uid and fid pairs, two such rows are both
	 * updated but the method returns false.
	 */
	public synchronized boolean updateConversationMsgNum(String uid,String fid,String msgnewnum){
        boolean flag=false;  
        SQLiteDatabase db=getWritableDatabase();
        ContentValues values=new ContentValues();
        values.put("msgnewnum", msgnewnum);
        int num=db.update("conversation_table",values,"uid=? AND fid=?",new String[]{uid,fid});
        values.clear();
        Log.e(TAG, "updateConversationMsgNum 更新条数 num="+num);
        if(num==1){  
            flag=true;  
        }  
        return flag;  
	}
	
	/**
	 * Finds the row by uid and the bean's name as fid, the same mapping used on insert. It
	 * rewrites content, dates, count, type, conversation id and nickname, and leaves the channel
	 * columns untouched. True only for exactly one updated row.
	 */
	public synchronized boolean updateConversationData(String uid,MessageTabListItemData bean){
        boolean flag=false;  
        SQLiteDatabase db=getWritableDatabase();
        ContentValues values=new ContentValues();
        values.put("content", bean.getContent());
        values.put("lastdate", String.valueOf(bean.getLastdate()));
        values.put("showdate",bean.getShowdate());
        values.put("msgnewnum",bean.getMsgnewnum());
        values.put("type",String.valueOf(bean.getType()));
        values.put("conversationid",bean.getConversationId());
        values.put("fnickname",bean.getNickName());
        
        int num=db.update("conversation_table",values,"uid=? AND fid=?",new String[]{uid,bean.getName()});
        values.clear();
        Log.e(TAG, "updateConversationData 更新条数 num="+num);
        if(num!=1){
            flag=false;
        }else{
        	flag=true;
        }
        return flag;  
	}

	/**
	 * True when the contact list of uid already holds friendid; only the count of matching rows is
	 * checked.
	 */
	public synchronized boolean hasUserInDataBase(String uid,String friendid){
		SQLiteDatabase db=getWritableDatabase();
		Cursor c=db.query("login_users_table", new String[]{"uid"}, "fid=? AND uid=?",
				new String[]{friendid,uid}, null, null, null);
		boolean isHasUser=false;
		if(c.getCount()==0){
			isHasUser=false;
		}else{
			isHasUser=true;
		}
		c.close();
		return isHasUser;
	}
	//清除某用户的数据
	public synchronized int deleteAllUserInDataBase(String uid){
		// Returns the number of contact rows removed, 0 when uid had none.
		SQLiteDatabase db=getWritableDatabase();
		int rows=db.delete("login_users_table", "uid=?",new String[]{uid});
		return rows;
	}
	//清除某用户的某个联系人
	public synchronized int deleteUserInDataBase(String uid,String fid){
		SQLiteDatabase db=getWritableDatabase();
		int rows=db.delete("login_users_table", "uid=? and fid=?",new String[]{uid, fid});
		return rows;
	}
	/**
	 * No duplicate check is made, so calling this twice for the same uid and fid stores two rows.
	 * fid and displayname are declared not null, so a null for either makes the insert fail and
	 * the method return false.
	 */
	public synchronized boolean addUserInDataBase(String uid,String fid,String refreshflag
			,String usertype,String fnickname,String remarkName,String displayname,
			String hospital,String department,String status,String dur,
			String starttime,String endtime){
		boolean issuccess=false;
		long id=-1;
		SQLiteDatabase db=getWritableDatabase();
		ContentValues values=new ContentValues();
		values.put("uid", uid);
		values.put("fid", fid);
		values.put("fidrefreshflag", refreshflag);
		values.put("usertype", usertype);
		values.put("fnickname",fnickname);
		values.put("remarkname", remarkName);
		values.put("displayname", displayname);
		values.put("hospital", hospital);
		values.put("department", department);
		values.put("status", status);
		values.put("durationtime", dur);
		values.put("starttime", starttime);
		values.put("endtime", endtime);
    	id=db.insert("login_users_table", null, values);
		values.clear();
		if(id!=-1){
			issuccess=true;
		}
		return issuccess;
	}
	
	/**
	 * Takes the flag from the first matching row only. No matching row and a null column both
	 * yield an empty string, so callers never receive null.
	 */
	public synchronized String queryUserRefreshflag(String uid,String fid){
		SQLiteDatabase db=getWritableDatabase();
		Cursor c=db.query("login_users_table", new String[]{
				"fidrefreshflag",

		}, "uid=? AND fid=?", new String[]{uid,fid}, null, null, null);
		String resultstr="";
		System.out.println("<=================start=======================>");
		if(c.moveToNext()){
	    	resultstr=c.getString(c.getColumnIndex("fidrefreshflag"));
			
		}
		System.out.println("<=================end=======================>");
		c.close();
		Log.e(TAG, "从数据库取出 fidrefreshflag ="+resultstr);
		if(resultstr==null){
			resultstr="";
		}
		return resultstr;
	}
	
	/**
	 * Appends one bean per contact of uid without clearing the list. A null or empty durationtime
	 * becomes 0 times, and text such as "30" becomes 30. Non-numeric text throws
	 * NumberFormatException. starttime and endtime are not read here.
	 */
	public synchronized boolean queryUser(String uid,List<AddressListItemJsonBean> list){
		boolean isSuccess=false;
		if(list!=null){
			SQLiteDatabase db=getWritableDatabase();
			Cursor c=db.query("login_users_table", new String[]{
					"fid","fidrefreshflag","fnickname",
					"remarkname","displayname",
					"hospital","department",
					"durationtime","status"
			}, "uid=?", new String[]{uid}, null, null, null);
			System.out.println("<=================start=======================>");
			while(c.moveToNext()){
				AddressListItemJsonBean bean=new AddressListItemJsonBean();
				bean.setId(c.getString(c.getColumnIndex("fid")));
				bean.setRefreshFlag(c.getString(c.getColumnIndex("fidrefreshflag")));
				bean.setNickname(c.getString(c.getColumnIndex("fnickname")));
				bean.setRemarkName(c.getString(c.getColumnIndex("remarkname")));
				bean.setDisplayName(c.getString(c.getColumnIndex("displayname")));
				bean.setLastFirstInstitutionName(c.getString(c.getColumnIndex("hospital")));
				bean.setLastSecondInstitutionName(c.getString(c.getColumnIndex("department")));
				if(c.getString(c.getColumnIndex("durationtime"))!=null&&!c.getString(c.getColumnIndex("durationtime")).equals("")){
					bean.setTimes(Integer.valueOf(c.getString(c.getColumnIndex("durationtime"))));
				}else{
				    bean.setTimes(0);
				}
				
				bean.setStatus(c.getString(c.getColumnIndex("status")));
				list.add(bean);
				System.out.println("add one");
			}
			System.out.println("<=================end=======================>");
			c.close();
			isSuccess=true;
		}
		return isSuccess;
	}

	/**
	 * Returns null when uid has no contact with this fid. If several rows match, each pass of the
	 * loop builds a new bean, so the last row read is the one returned.
	 */
	public synchronized AddressListItemJsonBean getUserBean(String uid,String fid){
		SQLiteDatabase db=getWritableDatabase();
		Cursor c=db.query("login_users_table", new String[]{
				"fid","fidrefreshflag","fnickname",
				"remarkname","displayname",
				"hospital","department",
				"durationtime","status"
		}, "uid=? AND fid=?", new String[]{uid, fid}, null, null, null);
		System.out.println("<=================start=======================>");
		AddressListItemJsonBean bean = null;
		while(c.moveToNext()){
			 bean=new AddressListItemJsonBean();
			bean.setId(c.getString(c.getColumnIndex("fid")));
			bean.setRefreshFlag(c.getString(c.getColumnIndex("fidrefreshflag")));
			bean.setNickname(c.getString(c.getColumnIndex("fnickname")));
			bean.setRemarkName(c.getString(c.getColumnIndex("remarkname")));
			bean.setDisplayName(c.getString(c.getColumnIndex("displayname")));
			bean.setLastFirstInstitutionName(c.getString(c.getColumnIndex("hospital")));
			bean.setLastSecondInstitutionName(c.getString(c.getColumnIndex("department")));
			if(c.getString(c.getColumnIndex("durationtime"))!=null&&!c.getString(c.getColumnIndex("durationtime")).equals("")){
				bean.setTimes(Integer.valueOf(c.getString(c.getColumnIndex("durationtime"))));
			}else{
				bean.setTimes(0);
			}

			bean.setStatus(c.getString(c.getColumnIndex("status")));
			System.out.println("find one");
		}
		System.out.println("<=================end=======================>");
		c.close();
		return bean;
	}
	
	/**
	 * Inserts one row into message_table, with issend kept as text. Returns false when SQLite
	 * reports -1.
	 */
	public synchronized boolean addMessageInDataBase(String uid,String messagecontent,String messagetime,
			String messagefrom,String messageto,String messagefilepath,String messagetype,String issend){
		boolean issuccess=false;
		long id=-1;
		SQLiteDatabase db=getWritableDatabase();
		ContentValues values=new ContentValues();
		values.put("uid", uid);
		values.put("messagecontent", messagecontent);
		values.put("messagetime", messagetime);
		values.put("messagefrom", messagefrom);
		values.put("messageto", messageto);
		values.put("messagefilepath", messagefilepath);
		values.put("messagetype", messagetype);
		values.put("issend",issend);
    	id=db.insert("message_table", null, values);
		values.clear();
		if(id!=-1){
			issuccess=true;
		}
		return issuccess;
	}
	//更新某用户的usertype
	public synchronized boolean updateUserTypeInDataBase(String uid,String usertype){
        // The filter is uid alone, so every contact row of that uid is changed. The result is true
        // only when exactly one row changed: a uid with three contacts updates all three and still
        // returns false.
        boolean flag=false;  
        SQLiteDatabase db=getWritableDatabase();
        ContentValues values=new ContentValues();
        values.put("usertype", usertype);  
        int num=db.update("login_users_table",values,"uid=?",new String[]{uid});
        values.clear();
        System.out.println("更新条数 num="+num);
        if(num==1){  
            flag=true;  
        }  
        return flag;  
	}
	//更新某用户的durationtime
	public synchronized boolean updateUserDurationtimeInDataBase(String uid,String durationtime){
        boolean flag=false;  
        SQLiteDatabase db=getWritableDatabase();
        ContentValues values=new ContentValues();
        // starttime and endtime are blanked along with the new duration, so any earlier window is
        // cleared until updateUserByFirstSend fills them again.
        values.put("durationtime", durationtime);  
        values.put("starttime", "");
        values.put("endtime", "");
        int num=db.update("login_users_table",values,"uid=?",new String[]{uid});
        values.clear();
        System.out.println("更新条数 num="+num);
        if(num==1){  
            flag=true;  
        }  
        return flag;  
	}
	//在第一次发送普通消息的时候根据durationtime计算出起止时间
	public synchronized boolean updateUserByFirstSend(String uid){
        boolean flag=false;  
        SQLiteDatabase db=getWritableDatabase();
		ContentValues values=new ContentValues();

		// Uses the duration from the last row read for uid. An empty or null result skips the
		// update and returns false.
		String result = getUserDurationTimeInDataBase(uid);
		if(result!=null&&!result.equals("")){
			// The value is parsed as a long and added to the current millisecond clock, so it is
			// taken as milliseconds: a stored "60000" puts endtime one minute after starttime.
			// Non-numeric text throws NumberFormatException.
			long dur=Long.valueOf(result);
			long starttime=System.currentTimeMillis();
			long endtime=dur+starttime;
			values.put("starttime",convert(starttime));
		    values.put("endtime", convert(endtime));
		    // Both times are written to every row of uid as local-time strings; the method returns
		    // true only when exactly one row changed.
		    int num=db.update("login_users_table",values,"uid=?",new String[]{uid});
	        values.clear();
	        if(num==1){  
	            flag=true;  
	        } 
		}
                      
        return flag;  
	}
	
	/**
	 * Loops over all rows, so the last row's duration wins. Returns an empty string when uid has
	 * no row, and null when that row's column is null.
	 */
	private String getUserDurationTimeInDataBase(String uid){
		SQLiteDatabase db=getWritableDatabase();
		Cursor c=db.query("login_users_table", new String[]{"durationtime"}, "uid=?",
				new String[]{uid}, null, null, null);
		String result="";
		while(c.moveToNext()){
			result=c.getString(c.getColumnIndex("durationtime"));
		}
		c.close();
		return result;
	}
	
	/**
	 * Not synchronized, and returns the open cursor itself, so the caller must close it. The row
	 * is looked up by its _id text.
	 */
	public Cursor getMessageFromDataBase(String rowid){
		SQLiteDatabase db=getWritableDatabase();
    	Cursor cursor=db.query("message_table",new String[]{"messagecontent","messagetime","messagetype"}, "_id=?",new String[]{ rowid}, null, null, null);
    	return cursor;
	}
	
	/**
	 * Formats epoch milliseconds as year-month-day hour:minute:second in the device's default time
	 * zone and locale. Returns an empty string if formatting throws.
	 */
	private String convert(long time){
		Date date=new Date(time);
		String strs = ""; 
		 	 
		try {
		 
		 	SimpleDateFormat sdf = null; 
		 
		 	sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault()); 
		 
		 	strs = sdf.format(date); 
		 
		} catch(Exception e){
		 
		 e.printStackTrace(); 
		}
		return strs;
	}
}
