/*
 * Hosts a two-tab template list in which each tab is a HtmlIndexListFragment, with an icon tab
 * strip over a ViewPager, a back arrow, a search link and a new-entry button. personid comes from
 * the launch intent or the saved state and is passed on to every screen opened from here. The edit
 * screen is reached either from the confirm dialog or from a fragment's item click. Both paths set
 * needUpdate first, so onResume reloads the first tab once when the user comes back.
 */
package com.gu.doctorclient.htmlcontent;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.gu.doctorclient.R;
import com.gu.doctorclient.htmlcontent.utils.v4.FragmentPagerItem;
import com.gu.doctorclient.htmlcontent.utils.v4.FragmentPagerItemAdapter;
import com.gu.doctorclient.htmlcontent.utils.v4.FragmentPagerItems;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import me.drakeet.materialdialog.MaterialDialog;

@SuppressLint("NewApi")
public class HtmlIndexListActivity extends FragmentActivity implements View.OnClickListener,ViewPager.OnPageChangeListener {
	private ImageView arrow_back;
	private TextView search_tv,new_note_tv;
	private InputMethodManager imm;
	private SmartTabLayout pagertab;
	private ViewPager viewPager;
	private FragmentPagerItemAdapter adapter;
	private String personid;
	/**
	 * Set to true just before the edit screen opens. onResume reads it and clears it, so each
	 * visit to the editor causes at most one reload.
	 */
	private boolean needUpdate =false;
	private MaterialDialog saveMaterialDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.html_content_index_layout);
		// A fresh launch reads personid from the intent. A recreated activity reads the copy that
		// onSaveInstanceState stored under the same key.
		if(savedInstanceState==null){
			personid = getIntent().getStringExtra("personid");
		}else{
			personid = savedInstanceState.getString("personid");
		}
		arrow_back =(ImageView) findViewById(R.id.arrow_back);
		arrow_back.setOnClickListener(this);
		
		imm =(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		initViews();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Only page 0 is refreshed. The second tab keeps its loaded rows after an edit.
		if(needUpdate){
			if(adapter!=null){
				((HtmlIndexListFragment)adapter.getPage(0)).refresh();
				Log.e("tag", "刷新数据!");
			}
				
			needUpdate = false;
		}
	}
	
	public void setNeedUpdate(boolean update){
		this.needUpdate = update;
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stored before the super call so the id survives recreation; onCreate reads it back.
		outState.putString("personid", personid);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
	}
	
	private void initViews(){
		ViewGroup actionBar = (ViewGroup) findViewById(R.id.tab);
		View actionItem = LayoutInflater.from(this)
				.inflate(R.layout.demo_custom_tab_icons2, actionBar, false);
		actionBar.addView(actionItem);
		
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		pagertab = (SmartTabLayout) findViewById(R.id.viewpagertab);
		// The tab provider is set before setViewPager so it is already in place when the tab views
		// are built for the adapter's pages.
		setup(pagertab);
		
		// The pages are added in a fixed order, and createTabView picks its icon by that index. A
		// third page would reach the default case and throw.
		FragmentPagerItems pages = new FragmentPagerItems(this);
		pages.add(FragmentPagerItem.make("私有模板", personid, HtmlIndexListFragment.class));
		pages.add(FragmentPagerItem.make("推荐模板", personid, HtmlIndexListFragment.class));
		
		adapter = new FragmentPagerItemAdapter(getSupportFragmentManager(), pages);
		viewPager.setAdapter(adapter);
		viewPager.addOnPageChangeListener(this);
		pagertab.setViewPager(viewPager);
		
		search_tv = (TextView) findViewById(R.id.search_tv);
		search_tv.setOnClickListener(this);
		new_note_tv = (TextView) findViewById(R.id.new_note_tv);
		new_note_tv.setOnClickListener(this);
		
		// The dialog is built once here and only shown or dismissed later. Without this call, the
		// new-entry button would dereference a null dialog.
		initDialog();
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.arrow_back){
			finish();
		}else if(v.getId() == R.id.new_note_tv){
			saveMaterialDialog.show();
		}else if(v.getId() == R.id.search_tv){
			// The search link opens HtmlCategoryActivity and forwards the same personid.
			Intent intent = new Intent(getApplicationContext(), HtmlCategoryActivity.class);
			intent.putExtra("personid", personid);
			startActivity(intent);
		}
	}
	
	private void setup(final SmartTabLayout layout) {
		final LayoutInflater inflater = LayoutInflater.from(layout.getContext());
		final Resources res = layout.getContext().getResources();

		layout.setCustomTabView(new SmartTabLayout.TabProvider() {
			@Override
			public View createTabView(ViewGroup container, int position, PagerAdapter adapter) {
				ImageView icon = (ImageView) inflater.inflate(R.layout.custom_tab_icon2, container, false);
				switch (position) {
					case 0:
						icon.setImageDrawable(res.getDrawable(R.drawable.ic_home_white_24dp));
						break;
					case 1:
						icon.setImageDrawable(res.getDrawable(R.drawable.ic_person_white_24dp));
						break;
					default:
						throw new IllegalStateException("Invalid position: " + position);
				}
				return icon;
			}
		});

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {}

	@Override
	public void onPageSelected(int arg0) {
		// Switching tabs hides any keyboard left open by a search field on the previous page.
		hideKeyboard();
	}
	
	/**
	 * 隐藏键盘
	 */
	private void hideKeyboard(){
		// Any view attached to this window supplies a valid token; the back arrow is used because
		// it always exists.
		imm.hideSoftInputFromWindow(arrow_back.getWindowToken(), 0);
	}
	
	/**
	 * 初始化对话框
	 */
	private void initDialog(){
		saveMaterialDialog = new MaterialDialog(this)
				.setTitle(getResources().getString(R.string.new_kanghubang_title))
				.setPositiveButton(getResources().getString(R.string.confirm), new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The dialog is dismissed and needUpdate is set before startActivity, so
						// the return trip triggers onResume's reload. No "id" extra is sent,
						// unlike an item click from the fragment.
						saveMaterialDialog.dismiss();
						setNeedUpdate(true);
						Intent intent = new Intent(getApplicationContext(),HtmlContentEditActivityTest.class);
						intent.putExtra("personid", personid);
						startActivity(intent);
					}
				})
		.setNegativeButton(getResources().getString(R.string.cancel), new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						saveMaterialDialog.dismiss();
					}
				})
		.setCanceledOnTouchOutside(true)
		.setMessage(getResources().getString(R.string.new_kanghubang_message));
	}
}
