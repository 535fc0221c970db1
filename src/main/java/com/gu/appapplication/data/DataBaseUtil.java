/*
 * Gives static entry points to the DataBaseHelper singleton, fetched with getInstance(context) on
 * each call, for the contact, conversation, 康护帮 message and 康护帮 note tables. Most methods unpack a
 * bean's getters into the helper's argument list and return its boolean or int result as is. Some
 * take uid from the caller, while initConversation and the conversation cleanup and update methods
 * read it from DataManager's cookie id and so act for the logged-in account. initConversation adds
 * the two system conversations only when they are absent, and addKanghuBangNotes stops a batch at
 * the first failed insert.
 */
package com.gu.appapplication.data;

import android.content.Context;
import android.util.Log;

import com.gu.appapplication.data.kanghubang.KanghubangData;
import com.gu.appapplication.data.kanghubang.KanghubangNoteData;
import com.gu.appapplication.jsonbean.AddressListItemJsonBean;

import java.util.List;

public class DataBaseUtil {
    /**
     * Used as the log tag by initConversation.
     */
    private static final String TAG = "DataBaseUtil.class";

    /**
     * 与用户表相关操作
     */

    // 用户表插入操作
    public static boolean addUser(Context context, String uid, AddressListItemJsonBean bean, String type) {
        // Maps bean fields onto the user-table columns in the helper's parameter order: the first
        // institution name goes to hospital, the second to department, and times, turned into
        // text, to durationtime; starttime and endtime are always passed as null.
        return DataBaseHelper.getInstance(context).addUserInDataBase(uid, bean.getId(), bean.getRefreshFlag(),
                type, bean.getNickname(), bean.getRemarkName(), bean.getDisplayName(),
                bean.getLastFirstInstitutionName(), bean.getLastSecondInstitutionName(), bean.getStatus(), String.valueOf(bean.getTimes()),
                null, null);

    }

    // 用户表-清空表操作
    public static int deleteAllUser(Context context, String uid) {
        return DataBaseHelper.getInstance(context).deleteAllUserInDataBase(uid);
    }

    // 用户表-删除一条记录
    public static int deleteUser(Context context, String uid, String fid) {
        // Removes the row for this contact id under the given account;
        // AddresslistDataUpdater.update relies on this before re-adding.
        return DataBaseHelper.getInstance(context).deleteUserInDataBase(uid, fid);
    }

    // 用户表-查询联系人刷新标志字段操作
    public static String queryUserRefreshflag(Context context, String uid, String fid) {
        return DataBaseHelper.getInstance(context).queryUserRefreshflag(uid, fid);
    }

    // 用户表查询操作
    public static boolean hasUser(Context context, String uid, AddressListItemJsonBean bean) {
        // Only the bean's id is used for the lookup.
        return DataBaseHelper.getInstance(context).hasUserInDataBase(uid, bean.getId());
    }

    // 获得用户队列
    public static boolean queryUser(Context context, String uid, List<AddressListItemJsonBean> list) {
        return DataBaseHelper.getInstance(context).queryUser(uid, list);
    }

    /**
     * 根据给定的fid查询数据库中指定的联系人
     */
    public static AddressListItemJsonBean getUser(Context context, String uid, String fid) {
        // A null result means no stored contact; AddresslistDataUpdater.updateRemarkName checks
        // for that before writing.
        return DataBaseHelper.getInstance(context).getUserBean(uid, fid);
    }

    /**
     * 消息会话表相关操作
     */

    // 会话表插入操作
    public static boolean addConversation(Context context, String uid, String fid, String conversationid, int type,
            String nickName, long lastdate, String showdate, String content, String msgnewnum) {

        return DataBaseHelper.getInstance(context).addConversationInDataBase(uid, fid, conversationid, type,
                nickName, lastdate, showdate, content, msgnewnum);
    }

    // 会话表插入操作(bean)
    public static boolean addConversation(Context context, String uid, MessageTabListItemData bean) {

        // Same insert as the overload above, but the helper reads the fields from the bean itself.
        return DataBaseHelper.getInstance(context).addConversationInDataBase(uid, bean);
    }

    // 会话表-查询操作
    public static boolean hasConversation(Context context, String uid, String fid) {
        return DataBaseHelper.getInstance(context).hasConversation(uid, fid);
    }

    private static boolean hasInitConversation(Context context, String uid) {
        return DataBaseHelper.getInstance(context).hasInitConversation(uid);
    }

    private static boolean hasSysConversation(Context context, String uid, String channel_id) {
        return DataBaseHelper.getInstance(context).hasSysConversation(uid, channel_id);
    }

    /**
     * Reads uid from the cookie, so it must run after login has stored that id.
     */
    public static void initConversation(Context context) {
        // 初始化系统订单和扫码消息会话
        String uid = DataManager.getInstance().getCookieId(context);
        // Each system channel is checked on its own, so a missing order row is added even if the
        // scan row already exists; the new row has type -1, lastdate 0, empty showdate and
        // content, and an unread count of "0".
        if (hasSysConversation(context, uid, Constants.SERVER_ORDER_CHANLE_ID) == false) {
            Log.e(TAG, "未初始化，进行SERVER_ORDER_CHANLE_ID初始化！");
            addConversation(context, uid, Constants.SERVER_ORDER_CHANLE_ID,
                    "订单conversationID", -1, "系统订单", 0, "", "", "0");
        }
        // Calling initConversation again adds nothing once both rows exist.
        if (hasSysConversation(context, uid, Constants.SERVER_SCAN_CHANLE_ID) == false) {
            Log.e(TAG, "未初始化，进行SERVER_SCAN_CHANLE_ID初始化！");
            addConversation(
                    context,
                    uid,
                    Constants.SERVER_SCAN_CHANLE_ID,
                    "扫码conversationID",
                    -1,
                    "扫码消息",
                    0,
                    "",
                    "",
                    "0");
        }

    }

    /**
     * 消息会话表中首先要清除无效的会话,例如空消息会话等
     */
    // 清除空会话
    public static int clearEmptyConversation(Context context) {
        String uid = DataManager.getInstance().getCookieId(context);
        // Only rows under the current cookie uid are removed; the returned int is passed back
        // unchanged.
        return DataBaseHelper.getInstance(context).deleteEmptyConversationInDataBase(uid);
    }

    // 清除旧消息会话
    public static int clearOldPushConversation(Context context, String fid) {
        String uid = DataManager.getInstance().getCookieId(context);
        // Limited to the given fid under the current account.
        return DataBaseHelper.getInstance(context).deleteOldPushConversationInDataBase(uid, fid);
    }

    // 会话表查询操作
    public static boolean queryConversation(Context context, String uid, List<MessageTabListItemData> list) {
        return DataBaseHelper.getInstance(context).queryConversation(uid, list);
    }

    // 会话表更新操作
    public static boolean updateConversation(Context context, MessageTabListItemData bean) {
        String uid = DataManager.getInstance().getCookieId(context);
        return DataBaseHelper.getInstance(context).updateConversationData(uid, bean);
    }

    // 会话表更新未读消息数目字段
    public static boolean updateConversationMsgNew(Context context, String fid, String msgnewnum) {
        String uid = DataManager.getInstance().getCookieId(context);
        // The unread count is passed as text, matching the varchar msgnewnum column.
        return DataBaseHelper.getInstance(context).updateConversationMsgNum(uid, fid, msgnewnum);
    }

    /**
     * 康护帮表相关操作
     */
    // 康护帮表插入消息操作
    public static boolean addKanghuBangMsg(Context context, String uid, KanghubangData bean) {
        // The bean's fields are passed in the helper's own order, with detail_url before rcvtime,
        // which differs from the order of the CREATE statement.
        return DataBaseHelper.getInstance(context).addKanghuBangMsgInDataBase(uid, bean.getTop_title(),
                bean.getContent_title(), bean.getAbstract_text(), bean.getText_pic_url(), bean.getKtype(),
                bean.getUser_img_url(), bean.getDetail_url(), bean.getRcvtime());
    }

    // 康护帮表查询消息列表操作
    public static boolean queryKanghubangList(Context context, String uid, List<KanghubangData> list) {
        return DataBaseHelper.getInstance(context).queryKanghubangMsg(uid, list);
    }

    /**
     * 康护帮笔记表相关操作
     */
    // 康护帮笔记表插入操作
    public static boolean addKanghuBangNote(Context context, String uid, KanghubangNoteData bean) {
        return DataBaseHelper.getInstance(context).addKanghubangNoteInDataBase(uid, bean.getType(), bean.getText(),
                bean.getCreatetime(), bean.getFilename(), bean.getUrl(), bean.getAuthor(), bean.getSavename(),
                bean.getPosition(), bean.getLevel(), bean.getIscomplete());
    }

    // 康护帮笔记表添加笔记列表操作
    public static boolean addKanghuBangNotes(Context context, String uid, List<KanghubangNoteData> list) {
        boolean rs = false;
        // A null or empty list counts as a failure and writes nothing.
        if (list == null || list.isEmpty()) {
            rs = false;
        } else {
            for (int i = 0; i < list.size(); i++) {
                KanghubangNoteData bean = list.get(i);
                // Notes are inserted in list order and the loop stops at the first failed insert;
                // earlier rows stay stored, so with three notes where the second fails, the first
                // is kept, the third is never tried and false is returned.
                rs = DataBaseHelper.getInstance(context).addKanghubangNoteInDataBase(uid, bean.getType(),
                        bean.getText(), bean.getCreatetime(), bean.getFilename(), bean.getUrl(), bean.getAuthor(),
                        bean.getSavename(), bean.getPosition(), bean.getLevel(), bean.getIscomplete());
                if (rs == false) {
                    break;
                }
            }
        }
        // After a full run this is the last insert's result, which is true only when every insert
        // succeeded.
        return rs;
    }

    // 康护帮笔记表查询消息列表操作
    public static boolean queryKanghubangNoteList(Context context, String uid, List<KanghubangNoteData> list) {
        return DataBaseHelper.getInstance(context).queryKanghubangNote(uid, list);
    }

    // 康护帮笔记表删除一条记录
    public static int deleteKanghubangNoteData(Context context, KanghubangNoteData bean) {
        // The row is picked by savename and the bean's own uid, not by the cookie id of the
        // logged-in account.
        return DataBaseHelper.getInstance(context).deleteKanghubangNoteInDataBase(bean.getSavename(), bean.getUid());
    }

    // 康护帮笔记表更新一条记录
    public static boolean updateKanghubangNote(Context context, KanghubangNoteData bean) {
        // The row is picked by the bean's id alone, and uid is not passed, so every column but the
        // account can change.
        return DataBaseHelper.getInstance(context).updateKanghubangNote(bean.getId(), bean.getType(), bean.getText(),
                bean.getCreatetime(), bean.getFilename(), bean.getUrl(), bean.getAuthor(), bean.getSavename(),
                bean.getPosition(), bean.getLevel(), bean.getIscomplete());
    }

}
