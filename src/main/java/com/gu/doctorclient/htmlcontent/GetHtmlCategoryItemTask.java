/*
 * Fetches one category's child entries in the background. doInBackground reads the stored cookie,
 * requests the catalog for the given id, and parses the JSON reply into an HtmlMenuDataBean with
 * Gson. onPostExecute then runs on the UI thread and reports to the delegator: success with the
 * bean, or failure with a fixed error text when the request returned null. It drops the delegator
 * afterwards.
 */
package com.gu.doctorclient.htmlcontent;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.data.DataManager;
import com.gu.appapplication.jsonbean.HtmlMenuDataBean;

public class GetHtmlCategoryItemTask extends AsyncTask<Void, Void, HtmlMenuDataBean>{

	
	private GetHtmlCategoryItemDelegator delegator;
	private Context context;
	/**
	 * Inserted into the request path; a null id becomes the text "null" through string
	 * concatenation.
	 */
	private String id;
	
	public GetHtmlCategoryItemTask(Context context,String id,GetHtmlCategoryItemDelegator delegator){
		this.delegator=delegator;
		this.context=context;
		this.id=id;
	}
	
	@Override
	protected HtmlMenuDataBean doInBackground(Void... params) {
		String cookiestr = DataManager.getInstance().getCookieStr(context);
		String result = HttpController.getStringContent(context, "http://app.doctorsite.example/service/doctorModelCatalog/M/"+id+"/null",cookiestr);// null path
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
				delegator.onGetCategorySuc(bean);
			}
		}else{
			if(delegator!=null){
				delegator.onGetCategoryFai("网络错误");
			}
		}
		
		delegator=null;
	}
	
	
	public interface GetHtmlCategoryItemDelegator{
		public void onGetCategorySuc(HtmlMenuDataBean bean);
		public void onGetCategoryFai(String errorstr);
	}

}
