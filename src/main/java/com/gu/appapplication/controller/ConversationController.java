/*
 * Singleton that wraps AVIMClient calls to find or create a conversation between the current user
 * and one other member. Both methods take the current user's id from DataManager's cookie id and
 * use it to get the client. They report results asynchronously through their delegator interfaces
 * from inside the SDK callbacks. The class holds no state other than the singleton instance.
 */
package com.gu.appapplication.controller;

import android.content.Context;
import android.util.Log;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMConversationQuery;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;
import com.gu.appapplication.data.DataManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConversationController {

    private static ConversationController manager = null;
    private static String TAG = "ConversationController";

    private ConversationController() {

    }

    /**
     * Creates the instance lazily on first call; there is no synchronisation, so it relies on
     * being first called from a single thread.
     */
    public static ConversationController getInstance() {
        if (manager == null) {
            manager = new ConversationController();
        }
        return manager;
    }

    /**
     * The success callback receives the list just as the query returned it, so the caller decides
     * what to do with zero, one or several matches.
     */
    public interface GetConversationIdDelegator {
        void onGetConversationSuc(List<AVIMConversation> list);

        void onGetConversationFai();
    }

    /**
     * Queries for conversations whose members include both toId and the current user's id. The
     * result arrives later through the delegator, unless no client is available.
     */
    public void getConversationId(final Context context, String toId, final GetConversationIdDelegator delegator) {
        System.out.println("getConversationId toId=" + toId);
        String fromId = DataManager.getInstance().getCookieId(context);
        AVIMClient client = AVIMClient.getInstance(fromId);
        // When there is no client, the method reports failure synchronously, before it returns.
        if (client != null) {
            List<String> list = new ArrayList<String>();
            list.add(toId);
            list.add(fromId);
            AVIMConversationQuery conversationQuery = client.getQuery().withMembers(list);
            conversationQuery.findInBackground(new AVIMConversationQueryCallback() {
                @Override
                public void done(List<AVIMConversation> conversations, AVException e) {
                    if (e == null) {
                        delegator.onGetConversationSuc(conversations);
                    } else {
                        delegator.onGetConversationFai();
                    }
                }
            });
            list.clear();
        } else {
            Log.e(TAG, "in getConversationId() error!");
            delegator.onGetConversationFai();
        }
    }

    public interface CreateConversationDelegator {
        void onCreateConversationSuc(AVIMConversation avimConversation);

        void onCreateConversationFai();
    }

    /**
     * Creates a new conversation with the current user and toId as members and a "type" attribute
     * of 0. On an SDK error it prints the stack trace and reports failure. Success is reported
     * only when a non-null conversation comes back.
     */
    public void createConversation(Context context, String toId, final CreateConversationDelegator delegator) {
        String fromId = DataManager.getInstance().getCookieId(context);

        final List<String> list = new ArrayList<String>();
        list.add(fromId);
        list.add(toId);

        final Map<String, Object> map = new HashMap<String, Object>();
        map.put("type", 0);

        // Uses the same cookie id as fromId, so the client belongs to the member that is listed
        // first.
        final AVIMClient imClient = AVIMClient.getInstance(DataManager.getInstance().getCookieId(context));
        imClient.createConversation(list, map, new AVIMConversationCreatedCallback() {
            @Override
            public void done(AVIMConversation avimConversation, AVException e) {
                if (e != null) {
                    e.printStackTrace();
                    delegator.onCreateConversationFai();
                } else {
                    if (avimConversation != null) {
                        delegator.onCreateConversationSuc(avimConversation);
                    }
                }
            }
        });

    }
}
