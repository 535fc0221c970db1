/*
 * Shows categories as a list on one side and one HtmlCategoryFragment per selected category in
 * item_frame_layout. onCreate starts GetHtmlCategoryTask, whose success callback fills the list,
 * marks the first entry checked and shows its fragment. Clicks move the checked mark, hide the old
 * fragment, and show or add the new one. Each fragment is tagged with its category id so it can be
 * found again. The fragments call startResultActivity to open HtmlResultActivity, and leaving by
 * back or the arrow removes every tagged fragment first.
 */
package com.gu.doctorclient.htmlcontent;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.gu.appapplication.jsonbean.HtmlMenuDataBean;
import com.gu.appapplication.jsonbean.HtmlMenuJsonBean;
import com.gu.doctorclient.R;

import java.util.ArrayList;
import java.util.List;

public class HtmlCategoryActivity extends FragmentActivity implements GetHtmlCategoryTask.GetCategoryDelegator,AdapterView.OnItemClickListener,View.OnClickListener{

	private List<HtmlMenuJsonBean> list;
	/**
	 * Position of the checked entry in list; onItemClick relies on it pointing at the fragment
	 * currently shown.
	 */
	private int curIndex=0;
	private HtmlCategoryAdapter adapter;
	private ListView lv;
	private ImageView arrow_back;
	private String personid;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.html_content_category_frame);
		personid=getIntent().getStringExtra("personid");
		arrow_back = (ImageView) findViewById(R.id.arrow_back);
		arrow_back.setOnClickListener(this);
		list=new ArrayList<HtmlMenuJsonBean>();
		lv= (ListView) findViewById(R.id.lv);
		adapter=new HtmlCategoryAdapter(getApplicationContext(), list);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
		startTask();
	}
	
	private void startTask(){
		Log.e("tag", HtmlCategoryActivity.class.toString());
		new GetHtmlCategoryTask(getApplicationContext(), this).execute();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		clear();
		super.onBackPressed();
	}
	
	/**
	 * Finds each fragment by its category-id tag and removes it, then empties the list. The
	 * removal must come before list.clear because the tags are read from the list entries.
	 */
	private void clear(){
		
		for(int i=0;i<list.size();i++){
			 Fragment fragment=getSupportFragmentManager().findFragmentByTag(String.valueOf(list.get(i).getId()));
			 if(fragment!=null){
				 getSupportFragmentManager().beginTransaction().remove(fragment).commit();
				 
			 }
		}
		list.clear();
	}

	@Override
	public void onGetCategorySuc(HtmlMenuDataBean bean) {
		if(bean!=null){
			if(bean.getList()!=null){
				list.addAll(bean.getList());
				// Items are moved rather than shared: the bean's list is emptied after copying.
				bean.getList().clear();
			}
			if(list!=null&&!list.isEmpty()){
				curIndex=0;
				list.get(curIndex).setIschecked(true);
				Log.e("tag", "list size="+list.size());
				adapter.notifyDataSetChanged();
				// Uses replace rather than add, so whatever occupied the frame is dropped. The
				// first category's fragment gets its id as tag for later lookup.
				getSupportFragmentManager().beginTransaction().replace(R.id.item_frame_layout, HtmlCategoryFragment.getInstance(String.valueOf(list.get(0).getId())), String.valueOf(list.get(0).getId())).commit();
			}
		}
		
	}

	@Override
	public void onGetCategoryFai(String errorstr) {
		Toast.makeText(getApplicationContext(), errorstr, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(position!=curIndex){
			list.get(curIndex).setIschecked(false);
			list.get(position).setIschecked(true);
			adapter.notifyDataSetChanged();
			
			// Looked up before curIndex changes, since the tag comes from the entry at the old
			// index.
			Fragment lastF=getSupportFragmentManager().findFragmentByTag(String.valueOf(list.get(curIndex).getId()));
			curIndex=position;
			Fragment f=getSupportFragmentManager().findFragmentByTag(String.valueOf(list.get(position).getId()));
			FragmentTransaction transaction=getSupportFragmentManager().beginTransaction();
			if(lastF!=null){
				transaction.hide(lastF);
				Log.e("tag", "hide f!!!!");
			}
			// The first visit to a category creates its fragment; later visits reuse the hidden
			// one, which keeps its loaded grid.
			if(f==null){//如果不存在
				transaction.add(R.id.item_frame_layout, HtmlCategoryFragment.getInstance(String.valueOf(list.get(position).getId())),String.valueOf(list.get(position).getId())).commit();
			}else{
				Log.e("tag", "show f!!!!");
				transaction.show(f).commit();
			}
		}
	}
	
	public void startResultActivity(String id,String tagname,String catalogUrl){
		Intent i = new Intent(getApplicationContext(), HtmlResultActivity.class);
		i.putExtra("tagId", id);
		i.putExtra("tagName", tagname);
		i.putExtra("catalogUrl", catalogUrl);
		if(personid!=null){
			i.putExtra("personid", personid);
		}
		startActivity(i);
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.arrow_back){
			clear();
			finish();
		}
	}
	
}
