/*
 * Fetches a status code from the role endpoint in the background and reports it to the delegator
 * as an int. The body must be a plain decimal integer: "1" yields onGetSuc(1), while "abc" or " 1"
 * throws NumberFormatException and becomes onGetFai.
 */
package com.gu.doctorclient.firstloading;

import android.content.Context;
import android.os.AsyncTask;

import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.data.DataManager;

public class GetCheckStatusTask extends AsyncTask<Void, Void, Boolean>{
	
	private GetCheckStatusTaskDelegator delegator;
	private Context context;
	private String resultstr;
	
	public interface GetCheckStatusTaskDelegator{
		//result为Http请求的结果，0为没有提交认证信息，1为待审核，2为认证信息未通过，3为认证通过
		public void onGetSuc(int result);
		public void onGetFai();
	}
	
	public GetCheckStatusTask(Context context, GetCheckStatusTaskDelegator delegator){
		this.delegator = delegator;
		this.context = context;
	}
	@Override
	protected Boolean doInBackground(Void... params) {
		String cookiestr = DataManager.getInstance().getCookieStr(context);
		resultstr = HttpController.getCheckStatus(context, Constant.GETCHECKSTATUSURL, cookiestr);
		System.out.println("--------结果=" + resultstr);
		// Null, or a body that parseStatus cannot read, is failure.
		if(resultstr == null) return false;
		try{
			parseStatus(resultstr);
		}catch(NumberFormatException e){
			return false;
		}
		return true;
	}
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if(result){
			// The body is parsed a second time here; doInBackground already showed that it parses,
			// so this call cannot throw.
			delegator.onGetSuc(parseStatus(resultstr));
			// Cleared after either callback, so the finished task keeps no reference to the
			// caller.
			delegator = null;
		}
		else{
			delegator.onGetFai();
			delegator = null;
		}
	}
	
	private int parseStatus(String str){
		return Integer.valueOf(str);
	}
	
}
