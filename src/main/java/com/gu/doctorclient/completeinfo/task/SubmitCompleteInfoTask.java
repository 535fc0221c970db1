/*
 * Sends the profile fields and a list of file entries to the profile endpoint in one background
 * call, then reports the server's raw reply, or a failure, to the delegator. The constructor only
 * stores the values; nothing is sent until execute runs doInBackground.
 */
package com.gu.doctorclient.completeinfo.task;

import android.content.Context;
import android.os.AsyncTask;

import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.data.DataManager;

import java.util.List;

public class SubmitCompleteInfoTask extends AsyncTask<Void, Void, Boolean>{
	
	private SubmitCompleteInfoTaskDelegator delegator;
	private Context context;
	private String resultstr;
	
	private String realName;
	private String institution;
	private String subject;
	private String jobPosition;
	private String diseasestext;
	/**
	 * The list reference is stored as given, so any change the caller makes to it before the
	 * background call runs is seen by the request.
	 */
	private List<String> filelist;

	public interface SubmitCompleteInfoTaskDelegator{
		public void onSubmitCompleteInfoSuc(String result);
		public void onSubmitCompleteInfoFai();
	}
	

	public SubmitCompleteInfoTask(Context context, String realName, String institution, String subject, 
			String jobPosition, String diseasestext, List<String> filelist, SubmitCompleteInfoTaskDelegator delegator) {
		this.context = context;
		this.delegator = delegator;
		
		this.realName = realName;
		this.institution = institution;
		this.subject = subject;
		this.jobPosition = jobPosition;
		this.diseasestext = diseasestext;
		this.filelist = filelist;

	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		String cookiestr = DataManager.getInstance().getCookieStr(context);
		// Unlike the fetch tasks, this call gets no Context; only the URL, the cookie and the form
		// values are passed.
		resultstr = HttpController.submitCompleteInfo("https://app.doctorclient.example/my/profile", cookiestr, realName, institution, subject, jobPosition, diseasestext, filelist);
		if(resultstr != null) return true;
		return false;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if(result){
			delegator.onSubmitCompleteInfoSuc(resultstr);
		}
		else{
			delegator.onSubmitCompleteInfoFai();
		}	
	}
}
