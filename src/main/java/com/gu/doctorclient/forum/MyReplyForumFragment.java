/*
 * Shows a paged list of forum replies for the person id in the fragment's arguments, with
 * pull-to-refresh and load-more. Both gestures start GetMyReplyForumTask with the shared list, a
 * page number and a flag marking a refresh. The task reports back through onGetMyReplyForumSuc,
 * with the number of rows added, or through onGetMyReplyForumFai, each carrying that flag. The
 * flag decides which spinner stops and how the view updates. pageIndex is advanced before a
 * load-more request and rolled back on failure; tapping a card opens ForumDetailActivity for the
 * topic id in its tag.
 */
package com.gu.doctorclient.forum;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.gu.appapplication.jsonbean.PostDetailJsonItem;
import com.gu.doctorclient.R;
import com.gu.doctorclient.forum.task.GetMyReplyForumTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的回复帖子fragment
 */
public class MyReplyForumFragment extends Fragment implements
		GetMyReplyForumTask.GetMyReplyForumDelegator,View.OnClickListener {

	/**
	 * Request code passed when opening the detail screen.
	 */
	private static final int REQUEST_REPLY = 1;
	private String personid;
	private RecyclerView refreshview;
	private MaterialRefreshLayout materialRefreshLayout;
	private MyReplyForumAdapter mAdapter;
	private int pageIndex;
	private List<PostDetailJsonItem> list;
	private LinearLayout no_reply_forum_data_layout;

	/**
	 * Message 1 stops the refresh spinner, message 2 the load-more spinner.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				materialRefreshLayout.finishRefresh();
			} else if (msg.what == 2) {
				materialRefreshLayout.finishRefreshLoadMore();
			}
		};
	};
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.my_reply_forum_fragment_layout,
				container, false);
		initRefreshView(root);
		personid = getArguments().getString("personid");
		Log.i("tag", "----------personid=" + personid);
		// Page numbers start at 1.
		pageIndex = 1;
		return root;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (list != null) {
			Log.i("tag", "----MyReplyForumFragment clear onDestory!---");
			// Each item's nested reply list is cleared before the outer list, then the adapter
			// drops its references.
			for(int i=0;i<list.size();i++){
				list.get(i).getReplyList().clear();
			}
			list.clear();
		}
		mAdapter.clearAdapter();
	}

	@Override
	public void onDetach() {
		super.onDetach();

	}

	private void initRefreshView(View root) {
		no_reply_forum_data_layout=(LinearLayout)root.findViewById(R.id.no_reply_forum_data_layout);
		// The inflated root is itself the MaterialRefreshLayout, so it is cast directly rather
		// than looked up.
		materialRefreshLayout = (MaterialRefreshLayout) root;
		refreshview = (RecyclerView) root.findViewById(R.id.refreshview);
		// This one list object is shared with the adapter and every task, so it is cleared in
		// place, never replaced.
		list = new ArrayList<PostDetailJsonItem>();
		mAdapter = new MyReplyForumAdapter(getActivity()
				.getApplicationContext(), list, refreshview,this);
		RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(getContext(),1);
		refreshview.addItemDecoration(itemDecoration);
		refreshview.setLayoutManager(new LinearLayoutManager(getActivity()
				.getApplicationContext()));
		refreshview.setAdapter(mAdapter);
		// Enables the load-more gesture and triggers the first refresh.
		materialRefreshLayout.setLoadMore(true);
		materialRefreshLayout.autoRefresh();
		materialRefreshLayout
				.setMaterialRefreshListener(new MaterialRefreshListener() {
					@Override
					public void onRefresh(
							final MaterialRefreshLayout materialRefreshLayout) {
						// 下拉刷新
						Log.i(getTag(), "refesh item="
								+ MyReplyForumFragment.class.toString());
						// A refresh empties the list, notifies the adapter and resets to page 1
						// before the request, so rows from earlier pages never mix with the new
						// first page.
						if (list != null) {
							list.clear();
							mAdapter.notifyDataSetChanged();
							pageIndex = 1;
						}
						new GetMyReplyForumTask(getActivity()
								.getApplicationContext(), personid, pageIndex,
								true, MyReplyForumFragment.this, list)
								.execute();
					}

					@Override
					public void onfinish() {
						super.onfinish();
					}

					@Override
					public void onRefreshLoadMore(
							final MaterialRefreshLayout materialRefreshLayout) {
						// pageIndex is pre-incremented so the request asks for the next page:
						// after page 1, the first load-more asks for page 2.
						super.onRefreshLoadMore(materialRefreshLayout);
						// 加载更多
						new GetMyReplyForumTask(getActivity()
								.getApplicationContext(), personid,
								++pageIndex, false, MyReplyForumFragment.this
										, list).execute();
					}
				});

	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.content_lr){
		
			// The tag is the topic id set by the adapter; it goes to the detail screen as a string
			// extra named id.
			Long id=(Long) v.getTag();
			if(id!=null){
				String forum_id = String.valueOf(id.longValue());
				Intent intent = new Intent(getActivity()
						.getApplicationContext(),
								ForumDetailActivity.class);
				intent.putExtra("id", forum_id);
				Log.i("tag", "click id=" + forum_id);
				startActivityForResult(intent, REQUEST_REPLY);
			}
		}
	}
	@Override
	public void onGetMyReplyForumSuc(final int addnum,
			final boolean addToHead) {
		// After a refresh, 0 rows shows the empty-state layout (0 is View.VISIBLE); any rows hide
		// it (8 is View.GONE).
		if (addToHead) {
			if(addnum==0){
				no_reply_forum_data_layout.setVisibility(0);
			}else{
				no_reply_forum_data_layout.setVisibility(8);
			}
			materialRefreshLayout.finishRefresh();
			mAdapter.notifyDataSetChanged();
		} else {
			materialRefreshLayout.finishRefreshLoadMore();
			// getActivity() is null once the fragment is detached; the spinner is already stopped
			// above, so returning here is enough.
			if (getActivity() == null) {
				return;
			}
			if(addnum==0){
				Toast.makeText(getActivity().getApplicationContext(),
						"没有更多记录了", Toast.LENGTH_SHORT).show();
			}else{
				// New rows arrived, so the empty-state layout is hidden if it is still showing.
				if(no_reply_forum_data_layout.getVisibility()==0){
					no_reply_forum_data_layout.setVisibility(8);
				}
				mAdapter.notifyDataSetChanged();
				//RV滑动到指定位置
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						//滑动到原底部之后再多3项的位置
						int currentBottomIndex=list.size()-1-addnum;
						// The target is three rows past the old last row: with 10 rows before and
						// 5 added, size is 15, currentBottomIndex = 15 - 1 - 5 = 9, and the list
						// scrolls toward index 12.
						refreshview.smoothScrollToPosition(currentBottomIndex+3); 
					}
				});
			}
			
		}
	}

	@Override
	public void onGetMyReplyForumFai(boolean addToHead, String errorstr) {
		// Undoes the load-more increment, never going below 1: if page 3 fails, pageIndex returns
		// to 2 and the next load-more asks for 3 again; a failed refresh stays at 1.
		pageIndex=pageIndex>1?pageIndex-1:1;
		if (getActivity() != null) {
			Toast.makeText(getActivity().getApplicationContext(),
					"Fail", Toast.LENGTH_LONG).show();
		}
		

		// The flag picks which spinner to stop.
		if (addToHead) {
			materialRefreshLayout.finishRefresh();
		} else {
			materialRefreshLayout.finishRefreshLoadMore();
		}
	}
}
