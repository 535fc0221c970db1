/*
 * Fetches one page of search results and appends them to a list owned by the caller.
 * doInBackground sends the id, tag ids, search text and model flag through
 * HttpController.searchHtmlByTagId, with the page index in the query string. It parses the reply
 * as a JSON array, converts each element to an HtmlContentMenuJsonBean with Gson and counts how
 * many it added. onPostExecute then reports that count or a fixed error text, and releases the
 * delegator and the list.
 */
package com.gu.doctorclient.htmlcontent;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.data.DataManager;
import com.gu.appapplication.jsonbean.HtmlContentMenuJsonBean;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetHtmlResultListTask extends AsyncTask<Void, Void, Boolean>{
	
	private GetHtmlResultListDelegator delegator;
	private Context context;
	private String id;
	private String tagIds;
	private String search;
	private String pageIndex;
	private List<HtmlContentMenuJsonBean> list;
	private boolean modelType;
	/**
	 * Counts items appended during this run, so the caller learns how many rows the page added;
	 * for example, a three-element array gives 3.
	 */
	private int addnum=0;
	public GetHtmlResultListTask(String id, String tagIds, String search,
		  String pageIndex, boolean modelType,
			Context context, List<HtmlContentMenuJsonBean> list, GetHtmlResultListDelegator delegator) {
		this.id=id;
		this.tagIds=tagIds;
		this.delegator=delegator;
		this.context=context;
		this.list=list;
		this.pageIndex=pageIndex;
		this.modelType=modelType;
		this.search=search;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		String cookiestr = DataManager.getInstance().getCookieStr(context);
		String path="http://app.doctorsite.example/service/doctorPushModel/list?pageIndex="+pageIndex;
		String result = HttpController.searchHtmlByTagId(path, id, tagIds, search, cookiestr, modelType);
		System.out.println("url=---"+path+"---get result="+result);
		if(result!=null){
			Gson gson=new Gson();
			JSONArray jsonArray=null;
			try {
				jsonArray=new JSONArray(result);
			} catch (JSONException e) {
				e.printStackTrace();
				// A reply that is not a JSON array counts as failure; nothing has been added to
				// the list at this point.
				return false;
			}
			for(int i=0;i<jsonArray.length();i++){
				JSONObject jsonobj=null;
				try {
					jsonobj = jsonArray.getJSONObject(i);
				} catch (JSONException e) {
					e.printStackTrace();
					// Items appended before the bad element stay in the list even though the task
					// reports failure.
					return false;
				}
				if(jsonobj!=null){
					HtmlContentMenuJsonBean info=gson.fromJson(jsonobj.toString(), HtmlContentMenuJsonBean.class);
					list.add(info);
					addnum++;
				}
			}
			return true;
		}else{
			return false;
		}
		
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if(result){
			if(delegator!=null){
				delegator.onGetHtmlResultListSuc(addnum);
			}
		}else{
			if(delegator!=null){
				delegator.onGetHtmlResultListFai("网络错误");
			}
		}
		delegator=null;
		list=null;
	}

	
	public interface GetHtmlResultListDelegator{
		public void onGetHtmlResultListSuc(int n);
		public void onGetHtmlResultListFai(String errorstr);
	}
}
