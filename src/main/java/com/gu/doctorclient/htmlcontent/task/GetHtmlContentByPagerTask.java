/*
 * Fetches one page of content search results in the background and appends them to a list the
 * caller owns. doInBackground sends the page index, the model type flag, the search word and the
 * stored cookie through HttpController and keeps only the raw reply. onPostExecute then parses
 * that reply on the UI thread, adding each JSON object as an HtmlContentMenuJsonBean and counting
 * it in addnum, and then tells the delegator whether it succeeded. The delegator and list
 * references are cleared once the task has reported.
 */
package com.gu.doctorclient.htmlcontent.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.data.DataManager;
import com.gu.appapplication.jsonbean.HtmlContentMenuJsonBean;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetHtmlContentByPagerTask extends AsyncTask<Void,Void,Boolean>{


    private Context context;
    private String searchWord;
    private String pageIndex;
    private boolean modelType;
    private GetHtmlContentByPagerDelegator delegator;
    /**
     * The caller's list; beans are appended to it and never replaced, so results from earlier
     * pages stay in it.
     */
    private List<HtmlContentMenuJsonBean> list;
    private String resultstr;
    /**
     * Number of beans appended by the last parse, passed to onGetHtmlContentByPagerSuc; it is zero
     * when the reply is an empty JSON array.
     */
    private int addnum;

    public interface GetHtmlContentByPagerDelegator{
        void onGetHtmlContentByPagerSuc(int addnum);
        void onGetHtmlContentByPagerFai();
    }

    public GetHtmlContentByPagerTask(Context context, boolean modelType, String searchWord, String pageIndex, List<HtmlContentMenuJsonBean> list, GetHtmlContentByPagerDelegator delegator){
        this.delegator=delegator;
        this.context=context;
        this.list=list;
        this.searchWord=searchWord;
        this.pageIndex = pageIndex;
        this.modelType=modelType;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        String cookiestr= DataManager.getInstance().getCookieStr(context);
        // pageIndex goes into the query string, while modelType and searchWord are passed to
        // HttpController as separate arguments.
        resultstr = HttpController.searchHtmlInIndexPage(Constants.GETHTMLCONTENT_BY_PAGE+ "?pageIndex=" + pageIndex, modelType, searchWord, cookiestr);
        // Only a null reply counts as failure here; JSON problems are found later, when
        // onPostExecute parses the reply.
        addnum=0;
        if(resultstr==null){
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if(result){
            // Parsing runs here on the UI thread, so the list changes on the same thread as the
            // callback. If the delegator is null, parseJson is skipped and the list is left
            // untouched.
            if(delegator!=null&&parseJson(resultstr)){
                delegator.onGetHtmlContentByPagerSuc(addnum);
            }else if(delegator!=null){
                delegator.onGetHtmlContentByPagerFai();
            }
        }else{
            if(delegator!=null){
                delegator.onGetHtmlContentByPagerFai();
            }
        }
        // Cleared so that the finished task no longer holds the caller or its list.
        delegator=null;
        list=null;
    }

    /**
     * Returns true only when the whole reply is a JSON array whose elements are all objects. A
     * non-object element returns false, but beans added before it stay in the list and in addnum:
     * for [{...},{...},5], two beans are added and then false is returned.
     */
    private boolean parseJson(String jsonStr) {
        boolean issuc=false;
        Gson gson=new Gson();
        JSONArray jsonarray;
        try {
            jsonarray=new JSONArray(jsonStr);
            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject jsonobj;
                try {
                    jsonobj=jsonarray.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return false;
                }
                if(jsonobj!=null) {
                    HtmlContentMenuJsonBean bean = gson.fromJson(jsonobj.toString(), HtmlContentMenuJsonBean.class);
                    list.add(bean);
                    addnum++;
                }
            }
            Log.i("tag", "parse suc!");
            issuc=true;
        } catch (JSONException e1) {
            e1.printStackTrace();
            return issuc;
        }
        return issuc;
    }
}
