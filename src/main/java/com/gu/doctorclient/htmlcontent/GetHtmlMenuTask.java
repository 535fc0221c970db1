/*
 * Loads a menu for a given id and catalog path. doInBackground places both values in the request
 * path, sends it with the stored cookie and parses the JSON reply with Gson. onPostExecute calls
 * onGetHtmlMenuSuc with the bean, or onGetHtmlMenuFai with no message when the reply was null.
 */
package com.gu.doctorclient.htmlcontent;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.data.DataManager;
import com.gu.appapplication.jsonbean.HtmlMenuDataBean;

public class GetHtmlMenuTask extends AsyncTask<Void, Void, HtmlMenuDataBean>{

	
	private GetHtmlMenuDelegator delegator;
	private Context context;
	private String catalogUrl;
	private String id;
	
	public GetHtmlMenuTask(String id,String catalogUrl,Context context,GetHtmlMenuDelegator delegator){
		this.id=id;
		this.catalogUrl=catalogUrl;
		this.delegator=delegator;
		this.context=context;
	}
	
	@Override
	protected HtmlMenuDataBean doInBackground(Void... params) {
		String cookiestr = DataManager.getInstance().getCookieStr(context);
		// catalogUrl is appended as raw path text, so any slashes it contains become further path
		// segments.
		String result = HttpController.getStringContent(context, "http://app.doctorsite.example/service/doctorModelCatalog/L/"+id+"/"+catalogUrl,cookiestr);
		System.out.println("get result="+result);
		if(result==null){
			return null;
		}
		Gson gson=new Gson();
		HtmlMenuDataBean bean=gson.fromJson(result, HtmlMenuDataBean.class);
		return bean;
	}

	@Override
	protected void onPostExecute(HtmlMenuDataBean bean) {
		super.onPostExecute(bean);
		if(bean!=null){
			if(delegator!=null){
				delegator.onGetHtmlMenuSuc(bean);
			}
		}else{
			if(delegator!=null){
				delegator.onGetHtmlMenuFai();
			}
		}
		
		delegator=null;
	}
	
	public interface GetHtmlMenuDelegator{
		public void onGetHtmlMenuSuc(HtmlMenuDataBean bean);
		/**
		 * Failure carries no text, so the caller chooses its own message.
		 */
		public void onGetHtmlMenuFai();
	}

}
