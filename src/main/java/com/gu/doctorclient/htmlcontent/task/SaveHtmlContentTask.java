/*
 * Sends an edited content item to the save endpoint with the stored cookie. The item is made of an
 * id, title, text, a list of file strings and an extra sendstr. On success the server's raw reply
 * string is passed to the delegator, and no part of the reply is checked here.
 */
package com.gu.doctorclient.htmlcontent.task;

import android.content.Context;
import android.os.AsyncTask;

import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.data.DataManager;

import java.util.List;

public class SaveHtmlContentTask extends AsyncTask<Void,Void,Boolean>{



    private Context context;
    private SaveHtmlContentTaskDelegator delegator;
    private List<String> filelist;
    private String resultstr;
    private String title;
    private String text;
    private String id;
    private String sendstr;

    public interface SaveHtmlContentTaskDelegator{
        void onSaveHtmlContentSuc(String jsonStr);
        void onSaveHtmlContentFai();
    }

    public SaveHtmlContentTask(Context context,String id,String title,String text, List<String> filelist,String sendstr, SaveHtmlContentTaskDelegator delegator){
        this.context=context;
        this.delegator=delegator;
        this.filelist=filelist;
        this.title=title;
        this.text=text;
        this.id=id;
        this.sendstr=sendstr;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        String cookiestr= DataManager.getInstance().getCookieStr(context);
        resultstr = HttpController.SaveKanghuBang(Constants.SAVEKANGHUBANGCONTENTURL, cookiestr, id, title, text, filelist,sendstr);
        // Success means only that HttpController returned a non-null reply; the caller has to read
        // jsonStr to learn what the server actually did.
        return resultstr!=null?true:false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // The delegator is called without a null check, so the constructor must be given a
        // non-null one.
        if(result){
            delegator.onSaveHtmlContentSuc(resultstr);
        }else
            delegator.onSaveHtmlContentFai();
    }
}
