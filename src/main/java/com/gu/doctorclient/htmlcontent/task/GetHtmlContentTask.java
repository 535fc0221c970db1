/*
 * Fetches a single content item by id in the background and hands the parsed HtmlContentJsonBean
 * to the delegator. The id is added as a path segment to the edit URL, and Gson reads the whole
 * reply as one object.
 */
package com.gu.doctorclient.htmlcontent.task;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.data.DataManager;
import com.gu.appapplication.jsonbean.HtmlContentJsonBean;

public class GetHtmlContentTask extends AsyncTask<Void,Void,Boolean>{
    private Context context;
    private GetHtmlContentTaskDelegator delegator;
    private HtmlContentJsonBean bean;
    private String id;

    public interface GetHtmlContentTaskDelegator{
        void onGetHtmlContentSuc(HtmlContentJsonBean htmlContent);
        void onGetHtmlContentFai();
    }

    public GetHtmlContentTask(Context context,String id, GetHtmlContentTaskDelegator delegator){
        this.delegator=delegator;
        this.context=context;
        this.id=id;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        String cookiestr= DataManager.getInstance().getCookieStr(context);
        // For example, an id of "42" requests the edit URL followed by "/42".
        String content = HttpController.getStringContent(context, Constants.GETKANGHUBANGHTMLCONTENTURL+"/"+id, cookiestr);
        System.out.println("get result="+content);
        if(content==null){
            return false;
        }else{
            Gson gson = new Gson();
            // Gson returns null for an empty body, so an empty reply falls through to failure, the
            // same as a null reply.
            bean = gson.fromJson(content, HtmlContentJsonBean.class);
            if(bean!=null){
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if(result){
            if(delegator!=null){
                // The bean is only handed over when doInBackground parsed it and it was non-null.
                delegator.onGetHtmlContentSuc(bean);
            }
        }else{
            if(delegator!=null){
                delegator.onGetHtmlContentFai();
            }
        }
        delegator=null;
        // Cleared after the callback so the task releases the delegator and the parsed item.
        bean=null;
    }
}
