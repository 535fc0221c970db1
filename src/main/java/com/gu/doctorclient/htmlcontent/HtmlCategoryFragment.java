/*
 * Shows the sub-entries of one category as a grid inside HtmlCategoryActivity. getInstance stores
 * the category id in the arguments, and onActivityCreated builds the list and adapter and starts
 * GetHtmlCategoryItemTask with that id. The task's callbacks hide the loading view and show either
 * the grid or hint_tv. Tapping a cell passes the entry's id, name and catalog path to the parent's
 * startResultActivity.
 */
package com.gu.doctorclient.htmlcontent;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gu.appapplication.jsonbean.HtmlMenuDataBean;
import com.gu.appapplication.jsonbean.HtmlMenuJsonBean;
import com.gu.doctorclient.R;

import java.util.ArrayList;
import java.util.List;

public class HtmlCategoryFragment extends Fragment implements GetHtmlCategoryItemTask.GetHtmlCategoryItemDelegator,AdapterView.OnItemClickListener{
	
	 private GridView gv;
	 private static final String TAG=HtmlCategoryFragment.class.toString();
	 private List<HtmlMenuJsonBean> list;
	 private GridViewAdapter adapter;
	 private HtmlCategoryActivity parentAct;
	 private TextView hint_tv;
	 private LinearLayout loading_view;
	 public HtmlCategoryFragment(){
		 super();
	 }
	 
	 /**
	  * Arguments are used instead of constructor parameters because the framework recreates
	  * fragments through the empty constructor and restores only the arguments.
	  */
	 public static HtmlCategoryFragment getInstance(String id){
		 Bundle args=new Bundle();
		 args.putString("id", id);
		 HtmlCategoryFragment f=new HtmlCategoryFragment();
		 f.setArguments(args);
		 return f;
	 }
	 
	 @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v=inflater.inflate(R.layout.html_category_gridview_layout, container, false);
		gv=(GridView) v.findViewById(R.id.gv);
		loading_view=(LinearLayout) v.findViewById(R.id.loading_view);
		hint_tv=(TextView) v.findViewById(R.id.hint_tv);
		return v;
	}
	 
	 @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		list=new ArrayList<HtmlMenuJsonBean>();
		adapter=new GridViewAdapter();
		gv.setAdapter(adapter);
		gv.setOnItemClickListener(this);
		new GetHtmlCategoryItemTask(getActivity().getApplicationContext(), getArguments().getString("id"), this).execute();
		Log.e(TAG, TAG+" startTask!");
	}
	 
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast ties this fragment to HtmlCategoryActivity; any other host throws
		// ClassCastException here.
		parentAct=(HtmlCategoryActivity) activity;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared on detach so no stale activity is held; onItemClick needs an attached fragment.
		parentAct=null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		list.clear();
		Log.e(TAG, TAG+" onDestroy");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onGetCategorySuc(HtmlMenuDataBean bean) {
		loading_view.setVisibility(View.GONE);
		if(bean.getList()!=null){
			list.addAll(bean.getList());
			bean.getList().clear();
		}
		// An empty result shows hint_tv in place of the grid. Its text is whatever the layout
		// sets, since only the failure path changes it.
		if(list==null||list.isEmpty()){
			if(gv!=null){
				hint_tv.setVisibility(View.VISIBLE);
				gv.setVisibility(View.GONE);
			}
			
		}else{
			if(gv!=null){
				hint_tv.setVisibility(View.GONE);
				gv.setVisibility(View.VISIBLE);
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onGetCategoryFai(String errorstr) {
		// The task may finish after the fragment has left its activity; without this check
		// getActivity() would be null in the Toast call.
		if(getActivity()==null){
			return;
		}
		Toast.makeText(getActivity().getApplicationContext(), errorstr, Toast.LENGTH_SHORT).show();
		hint_tv.setText("目前还没有该分类");
		hint_tv.setVisibility(View.VISIBLE);
		gv.setVisibility(View.GONE);
		loading_view.setVisibility(View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		parentAct.startResultActivity(list.get(position).getId(),list.get(position).getName(), list.get(position).getCatalogUrl());
	}
	
	
	class ViewTag{
		 ImageView header_iv;
		 TextView title_tv;
	 }

	 class GridViewAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		/**
		 * Holder reused across getView calls; it is reassigned from the row's tag each time, so it
		 * never carries one row's views into another.
		 */
		private ViewTag tag;
		public GridViewAdapter(){
			inflater=LayoutInflater.from(getActivity().getApplicationContext());
		}
		
		@Override
		public int getCount() {
			return list==null?0:list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView==null){
				convertView=inflater.inflate(R.layout.html_category_gridview_item, parent, false);
				tag=new ViewTag();
				tag.header_iv=(ImageView) convertView.findViewById(R.id.header_iv);
				tag.title_tv=(TextView) convertView.findViewById(R.id.title_tv);
				convertView.setTag(tag);
			}
			tag=(ViewTag) convertView.getTag();
			// Icons cycle through five drawables by position: position 7 gives 7 % 5 = 2, so
			// category_3.
			if(position%5==0){
				tag.header_iv.setImageResource(R.drawable.category_1);
			}else if(position%5==1){
				tag.header_iv.setImageResource(R.drawable.category_2);
			}else if(position%5==2){
				tag.header_iv.setImageResource(R.drawable.category_3);
			}else if(position%5==3){
				tag.header_iv.setImageResource(R.drawable.category_4);
			}else if(position%5==4){
				tag.header_iv.setImageResource(R.drawable.category_5);
			}
			tag.title_tv.setText(list.get(position).getName());
			return convertView;
		}
		
	}

}
