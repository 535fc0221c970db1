/*
 * Saves the doctor's ask-consultation price settings for one setting type by POSTing a form. The
 * caller must set the public times and amount fields before execute, since doInBackground reads
 * them; if left unset they are sent as 0 and 0.0. doInBackground attaches the stored cookie, posts
 * the form and checks the status in the response. onPostExecute reports success with "once" or
 * "long", or failure with no detail.
 */
package com.gu.doctorclient.settings.task;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.TextView;

import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.data.DataManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class InsertAskSettingInfoTask extends AsyncTask<Void, Void, Boolean>{

	private Context context;
	public interface InsertAskSettingInfoTaskDelegator{
		public void onInsertAskSettingInfoSuc(String type);
		public void onInsertAskSettingInfoFai();
	}
	private InsertAskSettingInfoTaskDelegator delegator;
	public TextView tv;
	public int times;
	public double amount;
	
	private HttpController.AskSettingType type;
	private String askurl;
	private String resultstr;
	public InsertAskSettingInfoTask(Context context,HttpController.AskSettingType type,InsertAskSettingInfoTaskDelegator delegator){
		super();
		this.context=context;
		this.type=type;
		this.delegator=delegator;
		// Only ONCE and LONG have endpoints here; any other type leaves askurl null.
		switch (type) {
		case ONCE:
			askurl="https://app.clinic.example/app/ask/expert/config/O";
			break;
		case LONG:
			askurl="https://app.clinic.example/app/ask/expert/config/L";
			break;

		default:
			break;
		}
	}
	
	@Override
	protected Boolean doInBackground(Void... parms) {
		Boolean b=false;
		HttpPost request=HttpController.makePostRequest(askurl);
		
		//获取cookie，需要从其他数据部分取入
		DataManager dataMgr=DataManager.getInstance();
		String cookiestr=dataMgr.getCookieStr(context);
		System.out.println("取出cookiestr="+(cookiestr==null?null:"***"));
		if(cookiestr==null||cookiestr.equals("")){
			return false;
		}
		HttpController.addPostCookies(request, cookiestr);
			
		//开始构建Post参数
		List<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("times",String.valueOf(times)));
		// amount is formatted with String.valueOf, so 50 is sent as "50.0".
		params.add(new BasicNameValuePair("amount",String.valueOf(amount)));
	
		try {
			// If encoding setup fails, the exception is only printed and the request goes out
			// without a form body.
			request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String resultStr=HttpController.getMethodPostRequestResult(request);
		resultstr=resultStr;
		System.out.println("SET ask setting task result="+resultStr);
		if (!HttpController.checkStatus(resultStr)) {
			b=false;
		}else{
			b=true;
		}
		return b;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if(result){
			// Any successful type other than ONCE is reported as "long".
			if(type.equals(HttpController.AskSettingType.ONCE)){
				delegator.onInsertAskSettingInfoSuc("once");
			}else{
				delegator.onInsertAskSettingInfoSuc("long");
			}
		}else{
			delegator.onInsertAskSettingInfoFai();
		}
	}

}
