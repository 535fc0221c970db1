/*
 * Keeps the contact rows in the database and the shared in-memory contact queue held by
 * DataManager in step. A single-contact change rewrites its row by deleting and then re-adding it,
 * and then swaps the matching queue entry by id. The bulk methods either fill a list from the
 * database or wipe all of a login id's rows, reinsert a whole list and then mark that login id's
 * database as valid. All storage work goes through DataBaseUtil with the Context given at
 * construction.
 */
package com.gu.appapplication.data;

import android.content.Context;

import com.gu.appapplication.jsonbean.AddressListItemJsonBean;

import java.util.List;

/**
 * 联系人数据库操作类 共享于各个联系人相关的界面
 */
public class AddresslistDataUpdater {

    /**
     * Used by every DataBaseUtil and DataManager call in this class.
     */
    private Context context;

    public AddresslistDataUpdater(Context con) {
        this.context = con;
    }

    /**
     * 更新内存数据的同时也要更新数据库
     */
    public void update(String uid, AddressListItemJsonBean bean) {
        // 更新数据库
        DataBaseUtil.deleteUser(context, uid, bean.getId());
        // The delete comes first because the user table has no unique key on uid and fid, so
        // adding alone would leave two rows for one contact; the type column is written as null.
        DataBaseUtil.addUser(context, uid, bean, null);
        // 更新内存数据
        updateItem(bean);
    }

    public void updateRemarkName(String uid, String fid, String remarkname) {
        // If no stored row matches fid, the remark name is not saved anywhere and the queue is
        // left unchanged.
        AddressListItemJsonBean bean = DataBaseUtil.getUser(context, uid, fid);
        if (bean != null) {
            bean.setRemarkName(remarkname);
            // 更新数据到数据库
            update(uid, bean);
        }
    }

    /**
     * 清空内存中的联系人队列，并从数据库重新加载
     */
    public void loadUserQueueFromDataBase(String uid) {
        List<AddressListItemJsonBean> list = DataManager.getInstance().getUserQueue();
        if (list != null) {
            list.clear();
        }
        // The queue is refilled in place, so every screen holding the same list instance sees the
        // reloaded contacts.
        DataBaseUtil.queryUser(context, uid, list);
    }

    /* 此方法供内部使用 */
    private void updateItem(AddressListItemJsonBean bean) {

        List<AddressListItemJsonBean> list = DataManager.getInstance().getUserQueue();

        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                // Only the first entry with the same id is replaced; a contact that is not yet in
                // the queue is not appended.
                if (list.get(i).getId().equals(bean.getId())) {
                    list.set(i, bean);
                    break;
                }
            }
        }
    }

    private int deleteAllUserInDatabase(String uid) {

        return DataBaseUtil.deleteAllUser(context, uid);
    }

    public boolean databaseValide(String mUserLoingId) {

        return DataManager.getInstance().getDataBaseValid(context, mUserLoingId);
    }

    public void saveDatabaseValide(String mUserLoingId, boolean valide) {

        DataManager.getInstance().saveDataBaseValid(context, mUserLoingId, valide);
    }

    public void loadDataFromDatabase(String mUserLoingId, List<AddressListItemJsonBean> mSourceBeanlist) {
        System.out.println("---load data from database!");
        DataBaseUtil.queryUser(context, mUserLoingId, mSourceBeanlist);
    }

    public void clearAndUpdateDataBase(String mUserLoingId, List<AddressListItemJsonBean> mSourceBeanlist) {

        // The returned count is ignored, and the reinsert below runs whatever it is.
        deleteAllUserInDatabase(mUserLoingId);// 1. 先删除所有数据
        {
            boolean rs;
            for (int i = 0; i < mSourceBeanlist.size(); i++) {
                rs = DataBaseUtil.addUser(context, mUserLoingId, mSourceBeanlist.get(i), null); // 2. 再插入所有数据
                System.out.println("add一条记录到数据库,结果=" + rs);
            }
            // This runs after the loop whatever each addUser returned, since rs is only printed.
            saveDatabaseValide(mUserLoingId, true);
        }

    }
}
