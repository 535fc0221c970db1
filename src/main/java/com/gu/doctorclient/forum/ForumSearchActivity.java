/*
 * Searches forum posts for the text typed into the edit field and pages through the results with
 * pull-to-refresh and load-more, using SearchForumTask and its delegator callbacks. Tapping the
 * search icon disables it and calls autoRefresh, which runs onRefresh and requests page 1;
 * success, failure and the empty-input path each make the icon clickable again. The adapter and
 * each task share one data list, and pageIndex moves as on the forum index: reset to 1 on refresh,
 * post-incremented per request, decremented on failure. A placeholder layout appears when a new
 * search returns no posts.
 */
package com.gu.doctorclient.forum;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.gu.appapplication.data.DataManager;
import com.gu.doctorclient.R;
import com.gu.doctorclient.forum.task.SearchForumTask;

import java.util.ArrayList;
import java.util.List;

public class ForumSearchActivity extends Activity implements SearchForumTask.SearchForumDelegator,View.OnClickListener{
	
	/**
	 * Request code for opening a post's detail screen; its result carries the reply count change
	 * applied in onActivityResult.
	 */
	private static final int REQUEST_CLICK_FORUM = 1;

	private RecyclerView base_swipe_list;
	private IndexPostAdapter mAdapter;
	private MaterialRefreshLayout materialRefreshLayout;
	
	private List<PostItem> data;
	
	private ImageView search_back_iv;
	private ImageView clear_search_iv;
	private EditText search_ed;
	private ImageView start_search_iv;
	
	private String myId;
	
	private int pageIndex; // 要加载的页数 刷新／加载更多自增
	
	private LinearLayout no_search_forum_data_layout; // 没有搜索到话题提示
	InputMethodManager inputMethodManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forum_search_layout);
		no_search_forum_data_layout = (LinearLayout) findViewById(R.id.no_search_forum_data_layout);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		myId = DataManager.getInstance().getCookieId(getApplicationContext());
		pageIndex = 1;
		clear_search_iv = (ImageView) findViewById(R.id.clear_search_iv);
		clear_search_iv.setOnClickListener(this);
		
		search_ed = (EditText) findViewById(R.id.search_ed);
		search_ed.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) { // 当有输入时，显示右边的清除按钮
				// Visibility only changes on a transition between empty and non-empty, so typing
				// more characters leaves the clear button as it is; going from "a" to an empty
				// field hides it.
				if(s.length() != 0 && clear_search_iv.getVisibility() == View.INVISIBLE) {
					clear_search_iv.setVisibility(View.VISIBLE);
				} else if (s.length() == 0 && clear_search_iv.getVisibility() == View.VISIBLE){
					clear_search_iv.setVisibility(View.INVISIBLE);
				}
			}
		});
		
		search_back_iv = (ImageView) findViewById(R.id.search_back_iv);
		search_back_iv.setOnClickListener(this);
		
		start_search_iv = (ImageView) findViewById(R.id.start_search_iv);
		start_search_iv.setOnClickListener(this);
		
		
		base_swipe_list = (RecyclerView) findViewById(R.id.base_swipe_list);
		data = new ArrayList<PostItem>();
		base_swipe_list = (RecyclerView) findViewById(R.id.base_swipe_list);
		// RecyclerView数据线分隔设置
		base_swipe_list.addItemDecoration(new DividerItemDecoration(
				getApplicationContext(), 1));
		base_swipe_list.setLayoutManager(new LinearLayoutManager(this));
		mAdapter = new IndexPostAdapter(getApplicationContext(),false, data, this,base_swipe_list);
		base_swipe_list.setAdapter(mAdapter);
		
		materialRefreshLayout = (MaterialRefreshLayout) findViewById(R.id.refresh);
		materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
					@Override 
					public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
						Log.i("tag","---------调用拖拽刷新！---------");
						// With no text no task is started, so the spinner is finished here and the
						// search icon re-enabled; otherwise the icon disabled in onClick would
						// stay unclickable.
						if(searchContentIsEmpty()) {
							Toast.makeText(getApplicationContext(), "请输入搜索内容", Toast.LENGTH_SHORT).show();
							materialRefreshLayout.finishRefresh();
							start_search_iv.setClickable(true);
						} else {
							// A new search discards earlier results and restarts at page 1, so the
							// task receives 1 and pageIndex becomes 2.
							if(data != null) {
								data.clear();
								mAdapter.notifyDataSetChanged();
								pageIndex = 1;
							}
							// The query is read from the field on every request, so a load-more
							// uses whatever text is typed at that moment, not necessarily the text
							// of the first page.
							new SearchForumTask(getApplicationContext(), data, getSearchContent(), 
									pageIndex ++, true, ForumSearchActivity.this).execute();
						}
					}
					@Override
					public void onfinish() {
						Log.i("tag", "--------调用onfinish！----------");
					}
					@Override
					public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
						if(searchContentIsEmpty()) {
							Toast.makeText(getApplicationContext(), "请输入搜索内容", Toast.LENGTH_SHORT).show();
							materialRefreshLayout.finishRefreshLoadMore();
							start_search_iv.setClickable(true);
						} else {
							Log.i("tag","---------调用拖拽刷新！---------");
							new SearchForumTask(getApplicationContext(),
									data, getSearchContent(), pageIndex++,false,ForumSearchActivity.this).execute();
						}
					}
				});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(data != null) {
			Log.i("tag","onDestroy()");
			data.clear();
			data = null;
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.content_rl) { // 点击详情
			Intent intent = new Intent(getApplicationContext(),ForumDetailActivity.class);
			String id = String.valueOf(((Long) (v.getTag())).longValue());
			intent.putExtra("id", id);
			Log.i("tag", "click id=" + id);
			startActivityForResult(intent, REQUEST_CLICK_FORUM);
		} else if (v.getId() == R.id.start_search_iv) { // 点击搜索
			// Disabling the icon keeps a second tap from starting an overlapping search until a
			// callback or the empty-input path re-enables it.
			start_search_iv.setClickable(false);
			materialRefreshLayout.autoRefresh();
			hideKeyboard();
		} else if (v.getId() == R.id.search_back_iv) { // 返回
			hideKeyboard();
			finish();
		} else if (v.getId() == R.id.clear_search_iv) { // 清除搜索内容
			search_ed.getText().clear();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// As on the forum index, the detail screen returns the post id and the added reply count,
		// and only the first matching row is updated and redrawn.
		if (requestCode == REQUEST_CLICK_FORUM && resultCode == Activity.RESULT_OK
				&& null != data) {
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
		}
	}

	@Override
	public void onSearchForumSuc(final int addnum, boolean addToHead) {
		start_search_iv.setClickable(true);
		if(addToHead) {
			// The empty-result placeholder depends only on the first page's count: zero shows it,
			// anything else hides it.
			if(addnum == 0) {
				no_search_forum_data_layout.setVisibility(View.VISIBLE);
			} else {
				no_search_forum_data_layout.setVisibility(View.GONE);
			}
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
			// When a load-more brings nothing, only the spinner is stopped; the adapter is not
			// notified and no scroll happens. When rows arrive, a leftover placeholder is hidden.
			if(addnum != 0) {
				if(no_search_forum_data_layout.getVisibility() == View.VISIBLE) {
					no_search_forum_data_layout.setVisibility(View.GONE);
				}
				mAdapter.notifyDataSetChanged();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// 平滑滚动到最新的数据条目时带上一个footer滚动
						if(data == null) {
							return;
						}
						// With 15 rows after adding 5, currentBottomIndex is 15 - 1 - 5 = 9 and
						// the list scrolls to position 12.
						int currentBottomIndex = data.size() - 1 - addnum;
						base_swipe_list.smoothScrollToPosition(currentBottomIndex + 3);
					}
				});
			}
		}
	}

	@Override
	public void onSearchForumFai(boolean addToHead) {
		start_search_iv.setClickable(true);
		// Steps pageIndex back past the failed request's increment, never below 1, so a retry asks
		// for the same page.
		pageIndex = (pageIndex > 1) ? pageIndex-1 : 1;
		Toast.makeText(getApplicationContext(), "Fail", Toast.LENGTH_LONG)
				.show();
		if (addToHead) {
			materialRefreshLayout.finishRefresh();
		} else {
			materialRefreshLayout.finishRefreshLoadMore();
		}
	}

	private boolean searchContentIsEmpty(){
		// Whitespace counts as content; only null or zero-length text is treated as empty.
		if(search_ed.getText() == null || search_ed.getText().length() == 0) {
			return true;
		} else {
			return false;
		}
	}
	
	private String getSearchContent() {
		return search_ed.getText().toString();
	}
	
	private void hideKeyboard() {
		// Uses the search field's window token to hide the soft keyboard; called both when a
		// search starts and before leaving the screen.
		inputMethodManager.hideSoftInputFromWindow(search_ed.getWindowToken(), 0);
	}
}
