/*
 * Shows the forum's post list in a RecyclerView with pull-to-refresh and load-more, fetching each
 * page through GetForumIndexDataTask and receiving results through the delegator callbacks. One
 * data list is shared by the adapter and every task; the callbacks only get a count, then notify
 * the adapter and scroll. pageIndex holds the next page to request: refresh restarts it at 1, each
 * request post-increments it, and a failure steps it back. Row clicks, the search icon, the back
 * arrow and both floating buttons route through onClick, and results from the detail and write
 * screens update or reload the list.
 */
package com.gu.doctorclient.forum;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.gu.appapplication.data.DataManager;
import com.gu.doctorclient.R;
import com.gu.doctorclient.forum.task.GetForumIndexDataTask;
import com.gu.floatingactionbuttonmenu.FloatingActionButton;
import com.gu.floatingactionbuttonmenu.FloatingActionMenu;

import java.util.ArrayList;
import java.util.List;

public class ForumIndexActivity extends Activity implements
		GetForumIndexDataTask.GetForumIndexDataDelegator, View.OnClickListener {
	
	/**
	 * Request codes let onActivityResult tell a return from the detail screen (a reply count may
	 * change) from a return from the write screen (the list is reloaded).
	 */
	private static final int REQUEST_REPLY = 1;
	private static final int REQUEST_POST = 2;


	private RecyclerView base_swipe_list;
	private IndexPostAdapter mAdapter;
	private MaterialRefreshLayout materialRefreshLayout;

	private List<PostItem> data;

	private ImageView arrow_back;

	private String myId;

	private int pageIndex; // 要加载的页数 刷新／加载更多自增

	private ImageView search_open_iv;
	
	private FloatingActionButton forum_send_btn; 
	private FloatingActionButton forum_my_post_btn;
	private FloatingActionMenu menu2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forum_index_layout);
		arrow_back = (ImageView) findViewById(R.id.arrow_back);
		arrow_back.setOnClickListener(this);

		search_open_iv = (ImageView) findViewById(R.id.search_open_iv);
		search_open_iv.setOnClickListener(this);

		myId = DataManager.getInstance().getCookieId(getApplicationContext());
		
		pageIndex = 1;
		
		menu2 = (FloatingActionMenu) findViewById(R.id.menu2);
		
		forum_send_btn = (FloatingActionButton) findViewById(R.id.fab12);
		forum_my_post_btn = (FloatingActionButton) findViewById(R.id.fab22);
		
		forum_send_btn.setOnClickListener(this);
		forum_my_post_btn.setOnClickListener(this);
		

		base_swipe_list = (RecyclerView) findViewById(R.id.base_swipe_list);
		// RecyclerView数据线分隔设置
		base_swipe_list.addItemDecoration(new DividerItemDecoration(
				getApplicationContext(), 1));

		// The same list instance goes to the adapter and to every task, so it is only ever
		// cleared, not replaced; onDestroy nulls it, which is why the scroll runnable checks for
		// null.
		data = new ArrayList<PostItem>();
		base_swipe_list = (RecyclerView) findViewById(R.id.base_swipe_list);
		base_swipe_list.setLayoutManager(new LinearLayoutManager(this));
		mAdapter = new IndexPostAdapter(getApplicationContext(),false, data, this,base_swipe_list);
		base_swipe_list.setAdapter(mAdapter);
		materialRefreshLayout = (MaterialRefreshLayout) findViewById(R.id.refresh);
		materialRefreshLayout.autoRefresh();
		materialRefreshLayout
				.setMaterialRefreshListener(new MaterialRefreshListener() {
					@Override
					public void onRefresh(
							MaterialRefreshLayout materialRefreshLayout) {
						Log.i("tag", "---------调用拖拽刷新！---------");
						// Clearing and notifying first keeps the adapter from binding stale rows;
						// pageIndex goes back to 1 so the task receives page 1 and the field
						// becomes 2 for the next load-more.
						if (data != null) {
							data.clear();
							mAdapter.notifyDataSetChanged();
							pageIndex = 1;
						}
						new GetForumIndexDataTask(getApplicationContext(),
								data, pageIndex++, true, ForumIndexActivity.this)
								.execute();
					}

					@Override
					public void onfinish() {
						Log.i("tag", "--------调用onfinish！----------");
					}

					@Override
					public void onRefreshLoadMore(
							MaterialRefreshLayout materialRefreshLayout) {
						Log.i("tag", "---------调用拖拽刷新！---------");
						// Load-more sends the current page and advances it, e.g. right after a
						// refresh it requests page 2 and leaves pageIndex at 3; false comes back
						// as addToHead and picks the spinner to stop and the scroll target.
						new GetForumIndexDataTask(getApplicationContext(),
								data, pageIndex++, false, ForumIndexActivity.this)
								.execute();
					}
				});
	}

	@Override
	public void onGetForumIndexDataSuc(final int addnum, boolean addToHead) { // 成功的时候addnum是最新的增加的条数
		if (addToHead) {
			materialRefreshLayout.finishRefresh();
			mAdapter.notifyDataSetChanged();
			// 刷新后滚动到第一条显示数据
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					base_swipe_list.smoothScrollToPosition(0);
				}
			});
		} else {
			materialRefreshLayout.finishRefreshLoadMore();
			mAdapter.notifyDataSetChanged();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// 平滑滚动到最新的数据条目时带上一个footer滚动
					if (data == null) {
						return;
					}
					// With 10 rows already shown and 10 new ones, size is 20, so
					// currentBottomIndex is 20 - 1 - 10 = 9 and the list scrolls to position 12.
					int currentBottomIndex = data.size() - 1 - addnum;
					base_swipe_list.smoothScrollToPosition(currentBottomIndex + 3);
				}
			});
		}
	}

	@Override
	public void onGetForumIndexDataFai(boolean addToHead) {
		// Undoes the increment made when the request was sent so the same page is asked for again,
		// e.g. a failed load-more of page 2 leaves pageIndex at 2 rather than 3; it never drops
		// below 1.
		pageIndex = (pageIndex > 1) ? pageIndex-1 : 1;
		Toast.makeText(getApplicationContext(), "Fail", Toast.LENGTH_LONG)
				.show();
		if (addToHead) {
			materialRefreshLayout.finishRefresh();
		} else {
			materialRefreshLayout.finishRefreshLoadMore();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (data != null) {
			Log.i("tag", "onDestory()");
			data.clear();
			data = null;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.content_rl) { // 点击item 跳转到详情界面
			Intent intent = new Intent(getApplicationContext(),ForumDetailActivity.class);
			// The tag is the post id that IndexPostAdapter stores on each row's content_rl as a
			// Long; it is passed on as a string extra.
			String id = String.valueOf(((Long) (v.getTag())).longValue());
			intent.putExtra("id", id);
			Log.i("tag", "click id=" + id);
			startActivityForResult(intent, REQUEST_REPLY);
		} else if (v.getId() == R.id.search_open_iv) { // 进入搜索
			Intent intent = new Intent(getApplicationContext(), ForumSearchActivity.class);
			startActivity(intent);
		} else if (v.getId() == R.id.arrow_back) { // 返回按钮
			finish();
		} else if (v.getId() == R.id.fab12){ // 跳转到写话题界面
			menu2.close(true);
			Intent intent = new Intent(getApplicationContext(),WritePostActivity.class);
			startActivityForResult(intent, REQUEST_POST);
		} else if (v.getId() == R.id.fab22) { // 跳转到我的话题
			menu2.close(true);
			Intent intent = new Intent(getApplicationContext(),MyForumActivity.class);
			intent.putExtra("personid", myId);
			startActivity(intent);
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_REPLY && resultCode == Activity.RESULT_OK
				&& null != data) { // 从详情回来刷新该话题评论数
			// The detail screen returns the post id and the number of new replies; the first
			// matching row has its count raised by that number and only that row is redrawn.
			String replyTopicId = data.getExtras().getString("id");
			if (replyTopicId != null) {
				Long id = Long.valueOf(replyTopicId);
				int replyNum = data.getExtras().getInt("replyNum");
				for (int i = 0; i < this.data.size(); i++) {
					if (id.equals(this.data.get(i).getId())) {
						this.data.get(i).setReplycount(this.data.get(i).getReplycount() + replyNum);
						mAdapter.notifyItemChanged(i);
						return;
					}
				}
			}
		} else if(requestCode == REQUEST_POST && resultCode == Activity.RESULT_OK) { // 发话题成功返回
			// After a new post the list is emptied and autoRefresh triggers onRefresh, which
			// fetches page 1 again.
			if(this.data != null) {
				this.data.clear();
				mAdapter.notifyDataSetChanged();
			}
			pageIndex = 1;
			materialRefreshLayout.autoRefresh();
		}
	}
}
