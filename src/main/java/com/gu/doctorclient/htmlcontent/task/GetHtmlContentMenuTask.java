/*
 * Loads the content menu from the list endpoint using the stored cookie. Each object in the
 * returned JSON array becomes an HtmlContentMenuJsonBean appended to the caller's list, and the
 * delegator then gets either success with that same list or failure. Unlike the paged task,
 * parsing happens in doInBackground, so the list is changed off the UI thread. A null reply, a
 * body that is not a JSON array, or a non-object element gives failure, and any beans added before
 * a bad element stay in the list.
 */
package com.gu.doctorclient.htmlcontent.task;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.data.DataManager;
import com.gu.appapplication.jsonbean.HtmlContentMenuJsonBean;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetHtmlContentMenuTask extends AsyncTask<Void,Void,Boolean>{


    private Context context;
    private GetKanghubangContentMenuDelegator delegator;
    private List<HtmlContentMenuJsonBean> list;

    public interface GetKanghubangContentMenuDelegator{
        void onGetKanghubangContentMenuSuc(List<HtmlContentMenuJsonBean> list);
        void onGetKanghubangContentMenuFai();
    }

    public GetHtmlContentMenuTask(Context context, List<HtmlContentMenuJsonBean> list, GetKanghubangContentMenuDelegator delegator){
        this.delegator=delegator;
        this.context=context;
        this.list=list;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        String cookiestr= DataManager.getInstance().getCookieStr(context);
        // Same list URL as the paged task, but with no page index or search arguments.
        String content = HttpController.getStringContent(context, Constants.GETKANGHUBANGHTMLCONTENTMENUURL, cookiestr);
        System.out.println("get result="+content);
        if(content==null){
            return false;
        }else{
            Gson gson = new Gson();
            JSONArray jarr;
            try {
                jarr = new JSONArray(content);
            } catch (JSONException e1) {
                e1.printStackTrace();
                return false;
            }
            // An empty array skips the loop and still reports success, with the list unchanged.
            for(int i=0;i<jarr.length();i++){
                JSONObject jobj;
                try {
                    jobj = jarr.getJSONObject(i);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    return false;
                }
                if(jobj!=null){
                    HtmlContentMenuJsonBean bean = gson.fromJson(jobj.toString(), HtmlContentMenuJsonBean.class);
                    list.add(bean);
                }
            }
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if(result){
            if(delegator!=null){
                // Passes the same list object the loop appended to, so the caller sees its own
                // list filled in.
                delegator.onGetKanghubangContentMenuSuc(list);
            }
        }else{
            if(delegator!=null){
                delegator.onGetKanghubangContentMenuFai();
            }
        }
        // References are cleared after reporting so that the task no longer holds the caller or
        // its list.
        delegator=null;
        list=null;
    }
}
