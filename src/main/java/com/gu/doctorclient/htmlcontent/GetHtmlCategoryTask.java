/*
 * Loads the top-level category list. doInBackground sends a cookie-bearing request for the root
 * catalog, with id 0 in the path, and turns the JSON reply into an HtmlMenuDataBean with Gson.
 * onPostExecute hands the result to the delegator on the UI thread.
 */
package com.gu.doctorclient.htmlcontent;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.data.DataManager;
import com.gu.appapplication.jsonbean.HtmlMenuDataBean;

public class GetHtmlCategoryTask extends AsyncTask<Void, Void, HtmlMenuDataBean>{

	private GetCategoryDelegator delegator;
	private Context context;
	
	public GetHtmlCategoryTask(Context context,GetCategoryDelegator delegator){
		this.delegator=delegator;
		this.context=context;
	}
	
	@Override
	protected HtmlMenuDataBean doInBackground(Void... params) {
		String cookiestr = DataManager.getInstance().getCookieStr(context);
		String result = HttpController.getStringContent(context, "http://app.doctorsite.example/service/doctorModelCatalog/M/0/null",cookiestr);
		System.out.println("get result="+result);
		// A null reply means the request failed; returning null routes onPostExecute to the
		// failure callback.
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
				delegator.onGetCategorySuc(bean);
			}
		}else{
			if(delegator!=null){
				delegator.onGetCategoryFai("网络错误!");
			}
		}
		
		// Cleared so the task holds no reference to the caller once it has reported.
		delegator=null;
	}

	public interface GetCategoryDelegator{
		public void onGetCategorySuc(HtmlMenuDataBean bean);
		public void onGetCategoryFai(String errorstr);
	}
	
}
