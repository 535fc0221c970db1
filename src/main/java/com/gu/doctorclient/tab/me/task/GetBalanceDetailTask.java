/*
 * Fetches one page of balance detail entries for the given page index and parses it off the main
 * thread into a private list. On the main thread it then appends that page to the caller's list
 * and tells the delegator how many entries were added. If the request or the parse fails,
 * onGetBalanceDetailFai is called instead, and the caller's list is not touched even if the parse
 * filled part of the page.
 */
package com.gu.doctorclient.tab.me.task;

import android.content.Context;
import android.os.AsyncTask;

import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.controller.JSONController;
import com.gu.appapplication.data.DataManager;
import com.gu.appapplication.jsonbean.BalanceDetailJsonBean;

import java.util.ArrayList;
import java.util.List;

public class GetBalanceDetailTask extends AsyncTask<Void, Void, Boolean> {

	public interface GetBalanceDetailTaskDelegator {
		void onGetBalanceDetailSuc(int addnum);

		void onGetBalanceDetailFai();
	}

	private GetBalanceDetailTaskDelegator delegator;
	private Context context;
	private int pagerindex;
	private List<BalanceDetailJsonBean> list;
	// The page is parsed off the main thread and added to the adapter's list on it.
	private List<BalanceDetailJsonBean> page = new ArrayList<BalanceDetailJsonBean>();

	public GetBalanceDetailTask(Context _context, int _pagerindex, List<BalanceDetailJsonBean> _list,
			GetBalanceDetailTaskDelegator _delegator) {
		delegator = _delegator;
		context = _context;
		pagerindex = _pagerindex;
		list = _list;
	}

	private String resultstr;
	private int addnum;
	private boolean result;

	@Override
	protected Boolean doInBackground(Void... params) {
		String _cookiestr = DataManager.getInstance().getCookieStr(context);
		// The index is appended as a decimal string, so pagerindex 2 requests the URL ending in
		// ?pageIndex=2.
		resultstr = HttpController.getStringContent(context, "http://app.clinic.example/my/finance/balance/detail?pageIndex="
				+ String.valueOf(pagerindex), _cookiestr);
		System.out.println("result=" + resultstr);
		if (resultstr == null)
			return false;
		else {
			result = JSONController.parseBalanceDetailList(resultstr, page);
			// This counts only this page, because each task starts with an empty page list; a page
			// of 10 entries gives 10, however many entries the caller's list already holds.
			addnum = page.size();
			return result ? true : false;
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (result) {
			list.addAll(page);
			delegator.onGetBalanceDetailSuc(addnum);
		} else {
			delegator.onGetBalanceDetailFai();
		}
		// Clearing the delegator after its single callback stops the finished task from holding on
		// to the listener.
		delegator = null;
	}
}
