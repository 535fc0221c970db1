/*
 * Defines the table names, column names and CREATE statements for the local database that stores
 * contacts, chat messages, conversations, 康护帮 messages and 康护帮 notes, plus the fixed ids of the
 * two system conversations. Each CREATE string is built by joining the column constants, so
 * changing a constant changes both the schema and every query that uses the same constant. All
 * five tables start with an autoincrement _id and a non-null uid column holding the login account,
 * which keeps each account's rows apart. Some names, such as uid, fid and fnickname, are reused as
 * columns in more than one table.
 */
package com.gu.appapplication.data;

public class Constants {
    /* 用于数据库常量定义 */
    // 用于数据库表
    public static final String USERTABLENAME = "login_users_table";

    public static final String MESSAGETABLENAME = "message_table";
    public static final String CONVERSATIONTABLENAME = "conversation_table";
    public static final String KANGHUBANGTABLENAME = "kanghubang_table";
    public static final String KANGHUBANGNOTETABLENAME = "kanghubang_note_table";

    /* 系统会话的标识id */
    public static final String SERVER_ORDER_CHANLE_ID = "88888888"; // 订单消息
    /**
     * DataBaseUtil.initConversation stores this id and the order id as the fid of the two system
     * conversations, and only when no row with that channel exists yet.
     */
    public static final String SERVER_SCAN_CHANLE_ID = "66666666"; // 扫码消息
    /**
     * Unlike the two system ids this one is not digits, but fid columns are text, so it fits a fid
     * value.
     */
    public static final String KANGHUBANG_FID = "康护帮"; // 康护帮消息列表的id
    // 表类型
    public enum K_TYPE {
        /**
         * Five plain constants with no fields or methods of their own.
         */
        TYPE1, TYPE2, TYPE3, TYPE4, TYPE5;
    }

    /* 用户表字段 */
    public static final String ID = "_id";
    /**
     * Every table carries this column, and every query should filter on it so one account never
     * sees another's rows.
     */
    public static final String UID = "uid";// 用户登录账号
    public static final String FID = "fid"; // 好友fid
    public static final String FIDREFRESHFLAG = "fidrefreshflag";// 联系人刷新标志
    public static final String USERTYPE = "usertype"; // 联系人类型
    public static final String FNICKNAME = "fnickname"; // 联系人昵称
    public static final String REMARKNAME = "remarkname"; // 备注名
    public static final String DISPLAYNAME = "displayname"; // 显示名
    public static final String HOSPITAL = "hospital";
    public static final String DEPARTMENT = "department";
    public static final String STATUS = "status";
    public static final String DURATIONTIME = "durationtime"; // 值班时长
    public static final String STARTTIME = "starttime";
    public static final String ENDTIME = "endtime";

    /**
     * Uses if not exists, so running it on a database that already has the table does nothing;
     * only displayname and the two ids are required, and no unique constraint covers uid and fid,
     * so duplicates are possible if a caller only adds.
     */
    public static final String CREATE_FRIEND_USER_TABLE = "create table if not exists "
            + USERTABLENAME + "("
            + ID + " integer primary key autoincrement,"
            + UID + " varchar(20) not null," // 用户id标识
            + FID + " varchar(20) not null," // 好友fid
            + FIDREFRESHFLAG + " varchar(20)," // 联系人刷新标志
            + USERTYPE + " varchar(1)," // 联系人类型
            + FNICKNAME + " varchar(16)," // 昵称
            + REMARKNAME + " varchar(16)," // 备注名
            + DISPLAYNAME + " varchar(16) not null," // 显示名
            + HOSPITAL + " varchar(20)," // 医院名称
            + DEPARTMENT + " varchar(20)," // 部门名称
            + STATUS + " varchar(10),"
            + DURATIONTIME + " varchar(5)," + // 值班时长
            STARTTIME + " varchar(20)," + // 值班开始时间
            ENDTIME + " varchar(20))";

    /* 消息表字段 */
    public static final String MESSAGETIME = "messagetime"; // 消息时间
    public static final String MESSAGECONTENT = "messagecontent"; // 消息内容
    public static final String MESSAGEFROM = "messagefrom"; // 消息发出方fid
    public static final String MESSAGETO = "messageto"; // 消息接收方fid
    /**
     * Stored as a single character, like messagetype below.
     */
    public static final String ISSEND = "issend"; // 发送状态
    public static final String MESSAGEFILEPATH = "messagefilepath"; // 消息存储在本地的文件地址
    public static final String MESSAGETYPE = "messagetype"; // 消息类型

    /**
     * Unlike the other four statements this one has no if not exists, so running it when the
     * message table already exists fails instead of being skipped.
     */
    public static final String CREATE_MESSAGE_TABLE = "create table "
            + MESSAGETABLENAME + "("
            + ID + " integer primary key autoincrement,"
            + UID + " varchar(20) not null," // 用户id标识
            + MESSAGETIME + " varchar(20) not null," + // 发送消息的时间
            MESSAGECONTENT + " varchar(60) not null," + // 发送消息的内容
            MESSAGEFROM + " varchar(20) not null," + // 消息发出方fid
            MESSAGETO + " varchar(20) not null," + // 消息接收方fid
            MESSAGEFILEPATH + " varchar(60)," + // 消息存储在本地的文件地址
            MESSAGETYPE + " varchar(1) not null," + // 消息类型
            ISSEND + " varchar(1) not null)";

    /* 会话表字段 */
    public static final String CHANNELID = "channel_id"; // 消息渠道id
    public static final String CHANNELNAME = "channel_name"; // 消息渠道name
    /**
     * DataBaseUtil.addConversation takes this as a long; its decimal text is at most 20
     * characters, as in -9223372036854775808, which matches the varchar(20) width.
     */
    public static final String LASTDATE = "lastdate"; // 最近一条消息的时间
    public static final String SHOWDATE = "showdate"; // 消息列表显示的时间
    public static final String CONVERSATIONID = "conversationid"; // 会话id
    public static final String CONTENT = "content"; // 消息显示内容
    public static final String TYPE = "type"; // 会话类型
    /**
     * Held as text of up to five characters rather than a number; the system conversations start
     * it at "0".
     */
    public static final String MSGNEWNUM = "msgnewnum"; // 新消息数目

    /**
     * conversationid must not be null; the system conversations fill it with fixed text, and their
     * type is -1, which as text fits the five-character type column.
     */
    public static final String CREATE_CONVERSATION_TABLE = "create table if not exists "
            + CONVERSATIONTABLENAME
            + "("
            + ID + " integer primary key autoincrement,"
            + UID + " varchar(20) not null,"
            + FID + " varchar(20) not null," + CONVERSATIONID + " varchar(30) not null," + CHANNELID + " varchar(20),"
            + CHANNELNAME + " varchar(20)," + LASTDATE + " varchar(20)," + SHOWDATE + " varchar(20),"
            + FNICKNAME + " varchar(16),"
            + CONTENT + " varchar(100),"
            + MSGNEWNUM + " varchar(5),"
            + TYPE + " varchar(5))";

    /* 康护帮表字段 */
    public static final String TOP_TITLE_K = "top_title"; // 顶头文字
    public static final String CONTENT_TITLE_K = "content_title"; // 内容标题
    public static final String ABSTRACT_TEXT_K = "abstract_text"; // 内容摘要
    public static final String TEXT_PIC_URL_K = "text_pic_url"; // 图片url
    /**
     * Two characters, enough for a type code written as text.
     */
    public static final String KTYPE = "ktype"; // TYPE 类型
    public static final String USER_IMG_URL_K = "user_img_url"; // 发言人头像
    public static final String RCVTIME_K = "rcvtime"; // 发表时间
    public static final String DETAIL_URL_K = "detail_url";// h5_url

    /**
     * This table has no fid column, so 康护帮 messages are scoped only by the uid of the account.
     */
    public static final String CREATE_KANGHUBANG_TABLE = "create table if not exists "
            + KANGHUBANGTABLENAME + "("
            + ID + " integer primary key autoincrement,"
            + UID + " varchar(20) not null," // 用户id标识
            + TOP_TITLE_K + " varchar(20)," + CONTENT_TITLE_K + " varchar(40)," + ABSTRACT_TEXT_K + " varchar(80),"
            + TEXT_PIC_URL_K + " varchar(50),"
            + KTYPE + " varchar(2),"
            + USER_IMG_URL_K + " varchar(20)," + DETAIL_URL_K + " varchar(50)," + RCVTIME_K + " varchar(20))";

    /* 康护帮笔记表字段 */
    public static final String TEXT = "text"; // 文本内容
    public static final String CREATETIME = "create_time"; // 文本创建时间
    public static final String DATATYPE = "datatype"; // 内容具体类型
    public static final String FILENAME = "filename"; // 文件名称
    public static final String AUTHOR = "author"; // 笔记作者
    public static final String URL = "url"; // 数据链接
    public static final String SAVENAME = "savename"; // 需要存储为文件的，以文件名方式保存
    /**
     * POSITION and LEVEL are integer columns, unlike most of the varchar columns, so they sort and
     * compare as numbers when the note outline is ordered.
     */
    public static final String POSITION = "position"; // 显示在笔记目录中的位置
    public static final String LEVEL = "level"; // 显示在笔记目录中的层级
    /**
     * Stored as an integer flag telling whether the note has reached the server.
     */
    public static final String ISCOMPLETE = "iscomplete"; // 是否已经同步到Server

    /**
     * The text column uses the unbounded text type so long note bodies are kept, while datatype is
     * the only required field besides uid.
     */
    public static final String CREATE_KANGHUBANG_NOTE_TABLE = "create table if not exists "
            + KANGHUBANGNOTETABLENAME + "("
            + ID + " integer primary key autoincrement,"
            + UID + " varchar(20) not null," // 用户id标识
            + TEXT + " text,"
            + CREATETIME + " varchar(20),"
            + DATATYPE + " varchar(2) not null,"
            + FILENAME + " varchar(20),"
            + AUTHOR + " varchar(20),"
            + URL + " varchar(40),"
            + SAVENAME + " varchar(20),"
            + POSITION + " integer,"
            + LEVEL + " integer," + ISCOMPLETE + " integer)";

}
