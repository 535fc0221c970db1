/*
 * Shows the list of public service channels fetched from the server, and opens
 * KanghuBangServiceActivity for the channel that is tapped, passing its id and name. One list
 * object is shared by this activity, PublicServiceListAdapter and GetKanghubangServiceListTask.
 * The task fills it in place, and the success callback tells the adapter to redraw.
 */
package com.gu.doctorclient.tab.addresslist;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.gu.appapplication.controller.DialogController;
import com.gu.appapplication.jsonbean.KanghubangServiceListItemJsonBean;
import com.gu.doctorclient.R;
import com.gu.doctorclient.tab.addresslist.task.GetKanghubangServiceListTask;

import java.util.ArrayList;
import java.util.List;

public class PublicServiceListActivity extends Activity implements AdapterView.OnItemClickListener,
		View.OnClickListener, GetKanghubangServiceListTask.GetKanghubangServiceListDelegator
{

	private ImageView arrow_back;
	private ListView lv;
	/**
	 * Shared by reference: the task writes into this object, and the adapter and onItemClick read
	 * it.
	 */
	private List<KanghubangServiceListItemJsonBean> list;
	private PublicServiceListAdapter adapter;
	private Dialog loadingDia;
	private RelativeLayout top;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_service_layout);
		top = (RelativeLayout) findViewById(R.id.top);
		arrow_back = (ImageView) findViewById(R.id.arrow_back);
		arrow_back.setOnClickListener(this);
		list = new ArrayList<KanghubangServiceListItemJsonBean>();
		lv = (ListView) findViewById(R.id.lv);
		adapter = new PublicServiceListAdapter(getApplicationContext(), list, lv);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
		// The empty view is attached before loading, so the ListView can show or hide it as the
		// list becomes empty or filled.
		setEmptyListViewShowContent();
		loadData();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (list != null)
		{
			list.clear();
		}
		// Drops the adapter's ListView reference, which the adapter passes to the image download
		// tasks it starts.
		adapter.setListView(null);
	}

	private void loadData()
	{
		// The dialog is created once and reused if loadData runs again.
		if (loadingDia == null)
		{
			loadingDia = DialogController.createLoadingDialogHorizontal(
					PublicServiceListActivity.this, "请稍后...", null);
		}
		loadingDia.show();
		new GetKanghubangServiceListTask(getApplicationContext(), list, this).execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		Intent intent = new Intent(getApplicationContext(), KanghuBangServiceActivity.class);
		// The position indexes the list directly, because the ListView has no header rows.
		intent.putExtra("channelId", list.get(position).getId());
		intent.putExtra("channelName", list.get(position).getName());
		startActivity(intent);
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.arrow_back)
		{
			finish();
		}
	}

	@Override
	public void onGetKanghubangServiceListSuc()
	{
		loadingDia.dismiss();
		// Needed because the task changed the shared list in place.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onGetKanghubangServiceListFai(String errorstr)
	{
		loadingDia.dismiss();
		// On failure the task's message is shown and the list keeps its previous contents.
		Toast.makeText(getApplicationContext(), errorstr, Toast.LENGTH_LONG).show();
	}

	private void setEmptyListViewShowContent()
	{
		LinearLayout empty = (LinearLayout) LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.no_service_result_layout, top, false);
		empty.setVisibility(View.GONE);
		((ViewGroup) lv.getParent()).addView(empty);
		lv.setEmptyView(empty);
	}
}
