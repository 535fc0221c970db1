/*
 * Requests the expert order list with the session cookie, lets JSONController.parseOrderList fill
 * the caller's list on the background thread, and then reports on the main thread. Only a null
 * response leads to onGetOrderFai; every other response leads to onGetOrderSuc.
 */
package com.gu.doctorclient.tab.me.task;

import android.content.Context;
import android.os.AsyncTask;

import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.controller.JSONController;
import com.gu.appapplication.data.DataManager;
import com.gu.appapplication.jsonbean.OrderJsonBean;

import java.util.List;

public class GetOrderTask extends AsyncTask<Void, Void, Boolean> {

	public interface GetOrderTaskDelegator {
		void onGetOrderSuc(int getnum);

		void onGetOrderFai();
	}

	private GetOrderTaskDelegator delegator;
	private Context context;
	private List<OrderJsonBean> data;

	public GetOrderTask(Context _context, List<OrderJsonBean> _data, GetOrderTaskDelegator _delegator) {
		delegator = _delegator;
		data = _data;
		context = _context;
	}

	private int getnum;

	@Override
	protected Boolean doInBackground(Void... params) {
		String _cookiestr = DataManager.getInstance().getCookieStr(context);
		String _result = HttpController.getStringContent(context, "http://app.clinic.example/app/ask/expert/orders",
				_cookiestr);
		System.out.println("result=" + _result);
		if (_result == null)
			return false;
		else {
			// Unlike the balance detail task, this one writes into the caller's list directly from
			// the worker thread, so the caller should not read or change that list until a
			// callback arrives.
			JSONController.parseOrderList(_result, data);
			return true;
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);

		if (result) {
			// The value passed is the size of the whole list after parsing, which includes any
			// entries the list already held.
			delegator.onGetOrderSuc(data.size());
		} else {
			delegator.onGetOrderFai();
		}
		delegator = null;
	}
}
