/*
 * Shows the members of one contact group, taken from the application object, as a letter-indexed
 * list. onCreate fills the header with the group name and member count, then initViews wires the
 * side letter bar, the item click that opens a detail screen, the adapter and the empty-list view
 * before calling refreshData. refreshData rebuilds mSortedDateList from the source beans: it
 * converts each display name to pinyin, tags the entry with its upper-case first letter or 其他,
 * sorts with PinyinComparator and hands the list to the adapter. The side bar is hidden for small
 * groups.
 */
package com.gu.doctorclient.tab.addresslist;

import android.app.Activity;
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
import android.widget.TextView;

import com.gu.appapplication.AppApplication;
import com.gu.appapplication.jsonbean.AddressListItemJsonBean;
import com.gu.appapplication.pinyin.CharacterParser;
import com.gu.appapplication.pinyin.PinyinComparator;
import com.gu.appapplication.pinyin.SortModel;
import com.gu.doctorclient.R;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class AddressListActivity extends Activity implements View.OnClickListener {

	private TextView tagname;
	private TextView tagnum;
	/**
	 * Read from AppApplication in onCreate and dereferenced at once, so it must be set before this
	 * activity starts.
	 */
	private GroupItem groupData;
	private AppApplication application;
	private RelativeLayout top;

	private ImageView arrow_back;

	private ListView sortListView;
	private SideBar sideBar;
	private TextView dialog;
	private SortActAdapter adapter;
	private CharacterParser characterParser;
	/**
	 * The same list object backs the adapter and is read by the item click, so list positions map
	 * directly to indexes here.
	 */
	private LinkedList<SortModel> mSortedDateList;
	private PinyinComparator pinyinComparator;
	private List<AddressListItemJsonBean> mSourceBeanlist;
	/**
	 * Six members or fewer hide the side bar: with 6 it is invisible, with 7 it is visible.
	 */
	private static final int MINSIDERBARSHOWNUM=6;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addresslist_activity_layout);
		top = (RelativeLayout) findViewById(R.id.top);

		application = (AppApplication) getApplication();
		groupData = (GroupItem) application.getOneGroupData();
		
		arrow_back = (ImageView) findViewById(R.id.arrow_back);
		arrow_back.setOnClickListener(this);
		tagname = (TextView) findViewById(R.id.tag_name_top_tv);
		tagnum = (TextView) findViewById(R.id.tag_num_top_tv);
		tagname.setText(groupData.getTagName());
		// Shows 共N人, "N people in total", counted from the raw group list.
		tagnum.setText("共" + groupData.getList().size() + "人");
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// initViews always creates this list during onCreate, so it is non-null here.
		mSortedDateList.clear();
		mSortedDateList = null;
		mSourceBeanlist = null;
		groupData = null;
	}

	@SuppressWarnings("unchecked")
	private void initViews() {
		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();

		pinyinComparator = new PinyinComparator();

		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);

		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = -1;
				// 顶 and 底 jump to the first and last rows. Any other entry uses the adapter's
				// position for its first character. A result of -1 leaves the selection unchanged.
				if(s.equals("顶")){
					position=0;
				}else if(s.equals("底")){
					position=adapter.getCount()-1;
				}else{
					position = adapter.getPositionForSection(s.charAt(0));
				}
				if (position != -1) {
					sortListView.setSelection(position);
				}

			}
		});

		sortListView = (ListView) findViewById(R.id.address_listview);
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent personDetailIntent = new Intent(
						getApplicationContext(),
						PersonDetailActivity.class);
				personDetailIntent.putExtra("id", 
						mSortedDateList.get(position - 0).getBean().getId());
				startActivity(personDetailIntent);
			}
		});

		// 赋值
		mSortedDateList = new LinkedList();
		
		mSourceBeanlist = groupData.getList();

		adapter = new SortActAdapter(getApplicationContext(),
				mSortedDateList, sortListView);
		sortListView.setAdapter(adapter);

		// 有ListView时用这个，设置无好友时显示的内容
		setEmptyListViewShowContent();

		// 刷新数据
		refreshData(mSourceBeanlist);
	}

	/**
	 * Clears and refills the list in place, sorts it and sizes the side bar before the adapter
	 * redraws. A null beanlist leaves the list empty, so the empty view shows.
	 */
	private void refreshData(List<AddressListItemJsonBean> beanlist) {
		if (mSortedDateList != null) {
			mSortedDateList.clear();
		}
		filledDataList(mSortedDateList, beanlist);
		// 根据a-z进行排序源数据
		Collections.sort(mSortedDateList, pinyinComparator);

		adjustSiderBar(mSortedDateList);

		adapter.updateListView(mSortedDateList);
	}

	private void setEmptyListViewShowContent() {
		// The view is inflated against top only for layout parameters. It is then added beside the
		// ListView and registered as its empty view, which appears when the adapter has no rows.
		LinearLayout ll = (LinearLayout) LayoutInflater.from(
				getApplicationContext()).inflate(
				R.layout.no_friend_use_in_add_tag_layout, top, false);
		ll.setVisibility(View.GONE);
		((ViewGroup) sortListView.getParent()).addView(ll);
		sortListView.setEmptyView(ll);
	}

	/**
	 * 当好友的数量不超过MINSIDERBARSHOWNUM时右侧的滑块不显示，否则显示
	 */
	private void adjustSiderBar(List<SortModel> list) {
		if (list != null) {
			if (list.size() <= MINSIDERBARSHOWNUM) {
				sideBar.setVisibility(View.INVISIBLE);
			} else {
				sideBar.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 填充数据
	 */
	private void filledDataList(List<SortModel> datalist,
			List<AddressListItemJsonBean> beanlist) {
		if (datalist != null && beanlist != null) {
			for (int i = 0; i < beanlist.size(); i++) {
				SortModel sortModel = new SortModel();
				sortModel.setBean(beanlist.get(i));
				// 汉字转换成拼音
				String pinyin = characterParser.getSelling(beanlist.get(i)
						.getDisplayName());
				// An entry whose pinyin starts with l gets the key L. Empty pinyin gives an empty
				// key, which fails the [A-Z] test and becomes 其他, as do digits and symbols.
				String sortString = pinyin.length() > 0 ? pinyin.substring(0, 1).toUpperCase(Locale.getDefault()) : "";

				// 正则表达式，判断首字母是否是英文字母
				if (sortString.matches("[A-Z]")) {
					sortModel.setSortLetters(sortString.toUpperCase());
				} else {
					sortModel.setSortLetters("其他");
				}
				datalist.add(sortModel);
			}
		}

	}

	@Override
	public void onClick(View v) {
		// Only the back arrow registers this listener; it closes the screen.
		switch (v.getId()) {
		case R.id.arrow_back:
			this.finish();
			break;
		default:
			break;
		}

	}

}
