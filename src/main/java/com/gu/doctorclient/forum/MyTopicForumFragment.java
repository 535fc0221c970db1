/*
 * Shows the current user's own forum topics in a pull-to-refresh, paged list and keeps reply
 * counts current after a topic is opened. onCreateView inflates the layout, wires the list and
 * adapter, and starts an automatic refresh. Each refresh or load-more launches a
 * GetMyTopicForumTask that shares the fragment's list, and the task reports back through
 * onGetMyForumSuc or onGetMyForumFai. pageIndex is the state that ties these together: a refresh
 * resets it to 1, a load-more advances it, and a failure steps it back. Tapping a row opens
 * ForumDetailActivity, and the reply count it returns is added to the matching row.
 */
package com.gu.doctorclient.forum;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import com.gu.appapplication.jsonbean.PostTopicJsonBean;
import com.gu.doctorclient.R;
import com.gu.doctorclient.forum.task.GetMyTopicForumTask;

import java.util.ArrayList;
import java.util.List;

public class MyTopicForumFragment extends Fragment implements GetMyTopicForumTask.GetMyForumDelegator,View.OnClickListener {
	// =============================================
    // Private static constants
    // =============================================
	private static final int REQUEST_REPLY=1;

    // =============================================
    // Private member variables
    // =============================================
	private RecyclerView refreshview;
	private MaterialRefreshLayout materialRefreshLayout;
	private LinearLayout no_data_layout;
	
	/**
	 * Handed to every GetMyTopicForumTask and to the adapter, so both work on one list; this
	 * fragment only clears it and notifies the adapter.
	 */
	private List<PostTopicJsonBean> list;
    private MyTopicForumAdapter mAdapter;
    
    /**
     * Page requested most recently; it starts at 1 and is never lowered below 1 on failure.
     */
    private int pageIndex;
    
    private String personid;

    // =============================================
    // Activity life cycle
    // =============================================

	@Override
	public void onAttach(Activity activity) {	
		super.onAttach(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.my_topic_forum_fragment_layout, container, false);
		initRefreshView(view);
		
		// Precondition: the fragment must be created with arguments that hold a "personid" string,
		// since getArguments() is dereferenced here.
		personid = getArguments().getString("personid");
		Log.i("tag", "------------personid="+personid);
		// Set after initRefreshView has already called autoRefresh, so the first request still
		// sends page 1.
		pageIndex = 1;
		return view;
	}	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		//清理资源
    	if(list!=null){
    		mAdapter.clearAdapter();
    		Log.i("tag", "----MyTopicForumFragment clear onDestory!---");
    		list.clear();
    	}
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
	}

    // =============================================
    // Private methods
    // =============================================
	
	private void initRefreshView(View view){
		no_data_layout = (LinearLayout)view.findViewById(R.id.no_data_layout);
		
		// The layout's root view must itself be a MaterialRefreshLayout, or this cast fails.
		materialRefreshLayout = (MaterialRefreshLayout) view;
		
		refreshview = (RecyclerView) view.findViewById(R.id.refreshview);
		list = new ArrayList<PostTopicJsonBean>();
		mAdapter = new MyTopicForumAdapter(getActivity().getApplicationContext(),list,this,refreshview);
		refreshview.addItemDecoration(new DividerItemDecoration(getContext(),LinearLayoutManager.VERTICAL));
		refreshview.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext()));
        refreshview.setAdapter(mAdapter);
        
        //设置Loadmore为True才有上拉显示loadmore功能 
      	materialRefreshLayout.setLoadMore(true);
      	
      	materialRefreshLayout.autoRefresh();
        materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
			@Override
			public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
				// A pull-down discards all loaded pages and starts again from page 1, flagged
				// addToHead=true.
				Log.i(getTag(), "refesh item="+MyTopicForumFragment.class.toString());
				
				if(list!=null){
					list.clear();//清空移除页
					mAdapter.notifyDataSetChanged();
					pageIndex = 1;
				}
				new GetMyTopicForumTask(getActivity().getApplicationContext(), 
						personid, 
						pageIndex, true,MyTopicForumFragment.this, list).execute();
			}

			// Pre-incrementing asks for the next page, e.g. 2 after the first refresh;
			// onGetMyForumFai undoes this if the request fails.
			@Override
			public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
				//完成上拉刷新
				super.onRefreshLoadMore(materialRefreshLayout);
				new GetMyTopicForumTask(getActivity().getApplicationContext(), 
						personid, 
						++pageIndex, false, MyTopicForumFragment.this, list).execute();
			}
			
			@Override
			public void onfinish() {
				super.onfinish();
			}
		});
	}

	// =============================================
    // Interface methods
    // =============================================
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// The row view carries the topic id as a Long tag; taps without a tag are ignored.
		if(v.getId()==R.id.content_rl){//点击帖子头部
			Long id = (Long) v.getTag();
			if(id!=null){
				String idstr = String.valueOf(id);
				Intent intent = new Intent(getActivity().getApplicationContext(),ForumDetailActivity.class);
				intent.putExtra("id", idstr);
				Log.i("tag", "click id="+idstr);
				this.startActivityForResult(intent, REQUEST_REPLY);
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Adds the returned reply count to the matching topic and redraws only that row.
		// Bundle.getInt gives 0 when "replyNum" is absent, which leaves the count unchanged. The
		// loop stops at the first matching id.
		if(requestCode==REQUEST_REPLY && resultCode==Activity.RESULT_OK){
			if(data!=null){
				String idstr = data.getExtras().getString("id");
				if(idstr!=null){
					Long id = Long.valueOf(idstr);
					int replyNum = data.getExtras().getInt("replyNum");
					for(int i=0;i<list.size();i++){
						if(id.equals(list.get(i).getId())){
							list.get(i).setReplycount(list.get(i).getReplycount()+replyNum);
							mAdapter.notifyItemChanged(i);
							break;
						}
					}
				}
			}
		}
	}

	// =============================================
    // Callback methods
    // =============================================


	@Override
	public void onGetMyForumSuc(int addnum,boolean addToHead) {
		// addToHead=true answers a refresh, so an empty result means the user has no topics at all
		// and the empty-state view is shown.
		if(addToHead){//刷新
			if(addnum==0){//没有数据
				no_data_layout.setVisibility(View.VISIBLE);
			}else{
				no_data_layout.setVisibility(View.GONE);
			}
			materialRefreshLayout.finishRefresh();
			mAdapter.notifyDataSetChanged();	
		}else{//加载更多
			materialRefreshLayout.finishRefreshLoadMore();
			// A load-more can complete after the fragment is detached; without an Activity there
			// is nothing to toast or scroll.
			if (getActivity() == null) {
				return;
			}
			if(addnum==0){//没有更多了
				Toast.makeText(getActivity().getApplicationContext(), "没有更多记录了", Toast.LENGTH_SHORT).show();
			}else{
				if(no_data_layout.getVisibility()==View.VISIBLE)//如果已经显示没数据
					no_data_layout.setVisibility(View.GONE);
				mAdapter.notifyDataSetChanged();
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						 //定位到新数据刚开始显示的位置
		                int currentBottomIndex = list.size()-1-addnum;
		                refreshview.smoothScrollToPosition(currentBottomIndex+3);
					}
				});
			}
		}
	}


	@Override
	public void onGetMyForumFai(boolean addToHead, String errorstr) {
		// Rolls back the increment made by load-more so that the same page is retried next time. A
		// failed refresh keeps it at 1.
		pageIndex = (pageIndex>1?(pageIndex-1):1);
		
		if(  getActivity() != null){
			Toast.makeText(getActivity().getApplicationContext(), "Fail", Toast.LENGTH_LONG).show();
		}
		if(addToHead){
			materialRefreshLayout.finishRefresh();	
		}else{
			materialRefreshLayout.finishRefreshLoadMore();
		}
	}
	
	
}
