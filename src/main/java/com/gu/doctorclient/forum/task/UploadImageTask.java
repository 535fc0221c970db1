/*
 * Uploads one local image file to the forum upload endpoint with the stored cookie, then passes
 * the server's reply string to the delegator on the UI thread.
 */
package com.gu.doctorclient.forum.task;

import android.content.Context;
import android.os.AsyncTask;

import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.data.DataManager;

public class UploadImageTask extends AsyncTask<Void, Void, Boolean> {
	
	private Context context;
	private UploadImageTaskDelegator delegator;
	private String filepath;
	private String resultstr;

	public UploadImageTask(Context c,String filepath,UploadImageTaskDelegator delegator) {
		context = c;
		this.delegator = delegator;
		this.filepath = filepath;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		String cookiestr = DataManager.getInstance().getCookieStr(context);
		resultstr = HttpController.uploadImage("http://app.example/bbs/upload",filepath,cookiestr);
		// Success means only that a reply came back; its content is not checked here.
		return (resultstr!=null) ? true : false;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		
		// The delegator is called without a null check, so callers must supply one.
		if(result){
			delegator.onUploadImageSuc(resultstr);
		}else {
			delegator.onUploadImageFai();
		}
	}
	
	public interface UploadImageTaskDelegator{
		public void onUploadImageSuc(String result);
		public void onUploadImageFai();
	}
}
