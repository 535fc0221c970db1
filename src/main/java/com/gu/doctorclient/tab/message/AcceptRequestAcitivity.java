/*
 * Lists incoming accept requests and lets the user accept them one at a time. It also resets the
 * unread state of the scan channel conversation when the screen opens. onCreate builds an empty
 * list that it shares with AcceptRequestListAdapter and starts GetAcceptRequestListTask. That
 * task's success callback keeps the raw JSON in result and parses it into the shared list. Tapping
 * an accept button reads the row index from the button's tag and starts UpdateAcceptRequestTask.
 * That task's success callback marks the row with status 1 and records its index. The raw JSON and
 * the accepted indices are saved in the instance state, so a recreated activity rebuilds the list
 * without fetching it again.
 */
package com.gu.doctorclient.tab.message;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.gu.appapplication.controller.DialogController;
import com.gu.appapplication.controller.JSONController;
import com.gu.appapplication.data.DataBaseUtil;
import com.gu.appapplication.data.DataManager;
import com.gu.appapplication.jsonbean.AcceptRequestListItemJsonBean;
import com.gu.doctorclient.R;
import com.gu.doctorclient.tab.message.task.GetAcceptRequestListTask;
import com.gu.doctorclient.tab.message.task.UpdateAcceptRequestTask;

import java.util.ArrayList;
import java.util.List;

public class AcceptRequestAcitivity extends Activity implements View.OnClickListener,
		GetAcceptRequestListTask.GetAcceptRequestListTaskDelegator,
		UpdateAcceptRequestTask.UpdateAcceptRequestTaskDelegator {

	private AcceptRequestListAdapter adapter;
	private List<AcceptRequestListItemJsonBean> list;
	private Dialog loadingDialog;
	private ImageView arrow_back;
	private LinearLayout listempty_tv;
	private ListView lv;
	/**
	 * Raw JSON of the last fetched list, kept so it can be saved and parsed again after
	 * recreation; accepting a row never changes it.
	 */
	private String result;
	/**
	 * Row index of the accept request in flight, where -1 means none; the success callback reads
	 * it to know which row to mark.
	 */
	private int position = -1;
	/**
	 * Indices accepted since the fetch; they are reapplied after a restore because the saved JSON
	 * still holds the old status for these rows.
	 */
	private ArrayList<Integer> acceptedPositions = new ArrayList<Integer>();

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doctor_accept_request_layout);

		String uid = DataManager.getInstance().getCookieId(
				getApplicationContext());
		// The unread count is reset in both the database and DataManager's memory, and only when a
		// scan channel conversation already exists for this user.
		if (DataBaseUtil.hasConversation(getApplicationContext(), uid,
				Constants.SERVER_SCAN_CHANLE_ID)) {
			DataBaseUtil.updateConversationMsgNew(getApplicationContext(),
					Constants.SERVER_SCAN_CHANLE_ID, "0");
			DataManager.getInstance().setConversationNoNewMSG(
					getApplicationContext(), Constants.SERVER_SCAN_CHANLE_ID);
		}

		arrow_back = (ImageView) findViewById(R.id.arrow_back);
		arrow_back.setOnClickListener(this);

		listempty_tv = (LinearLayout) findViewById(R.id.listempty_tv);

		lv = (ListView) findViewById(R.id.lv);
		// The empty view shows whenever the list has no rows, including while the first fetch is
		// still running.
		lv.setEmptyView(listempty_tv);

		list = new ArrayList<AcceptRequestListItemJsonBean>();
		adapter = new AcceptRequestListAdapter(getApplicationContext(), list,
				lv, this);
		lv.setAdapter(adapter);

		// On recreation the list is rebuilt from the saved JSON in onRestoreInstanceState instead
		// of being fetched again, unless no JSON was saved.
		if (savedInstanceState == null
				|| savedInstanceState.getString("result") == null) {
			new GetAcceptRequestListTask(getApplicationContext(), this)
					.execute();
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		result = savedInstanceState.getString("result");
		// The JSON must be parsed before the loop below runs, since the loop indexes into the
		// parsed list; for example, saved index 2 needs at least three rows.
		updateView();
		ArrayList<Integer> accepted = savedInstanceState
				.getIntegerArrayList("accepted");
		if (accepted != null) {
			acceptedPositions = accepted;
			for (Integer p : accepted) {
				list.get(p).setStatus(1);
			}
			adapter.notifyDataSetChanged();
		}
	}

	private void updateView() {
		if (result != null) {
			// The parse fills the list in place, and the adapter holds the same reference, so a
			// notify is enough to redraw.
			JSONController.parseAcceptRequestList(result, list);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("result", result);
		outState.putIntegerArrayList("accepted", acceptedPositions);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (list != null) {
			list.clear();
			list = null;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.arrow_back) {
			finish();
		} else if (v.getId() == R.id.accept_tv) {
			// The adapter sets this tag only on rows whose status is 0, so only unaccepted rows
			// can reach this call.
			position = (Integer) v.getTag();
			if (position != -1) {
				if (loadingDialog == null) {
					loadingDialog = DialogController.createLoadingDialogHorizontal(
							AcceptRequestAcitivity.this, "提交中...", null);
				}
				loadingDialog.show();
				// The row's object id is sent as a string together with "true"; the result comes
				// back through onUpdateAcceptRequestSuc or onUpdateAcceptRequestFai.
				new UpdateAcceptRequestTask(getApplicationContext(), String
						.valueOf(list.get(position).getObjectId()), "true", this)
						.execute();
			}
		}
	}

	@Override
	public void onGetAcceptRequestListSuc(String result) {
		this.result = result;
		updateView();
	}

	@Override
	public void onGetAcceptRequestListFai(String errorstr) {
		Toast.makeText(getApplicationContext(), errorstr, Toast.LENGTH_LONG)
				.show();
	}

	@Override
	public void onUpdateAcceptRequestSuc(String str) {
		loadingDialog.dismiss();
		if (list != null) {
			if (list.get(position) != null) {
				// 1 marks the request as accepted
				list.get(position).setStatus(1);
				acceptedPositions.add(position);
				adapter.notifyDataSetChanged();
			}
		}
		// Reset so that a later success cannot mark a stale row.
		position = -1;
	}

	@Override
	public void onUpdateAcceptRequestFai(String errorstr) {
		// On failure only the dialog closes; the row keeps status 0, so its accept button stays
		// visible for another try.
		loadingDialog.dismiss();
	}
}
