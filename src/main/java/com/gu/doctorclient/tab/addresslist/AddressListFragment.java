/*
 * Shows the contact list as a pinyin-sorted ListView with three fixed entries on top, a letter
 * side bar and a footer that shows status or a contact count. When the page becomes visible it
 * first runs GetAddressChangeFlagTask. If that result says an update is needed, it keeps the
 * returned timestamp and runs GetAddressListTask, whose success callback parses the JSON into
 * mSourceBeanlist, saves the timestamp, rewrites the database for uid and rebuilds the rows.
 * Otherwise refresh() rebuilds from memory, then from the database, and only then from the
 * network. mSortedDateList holds the header rows at indices 0 to 2, so list positions equal its
 * indices.
 */
package com.gu.doctorclient.tab.addresslist;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.gu.appapplication.AppApplication;
import com.gu.appapplication.controller.AnimationController;
import com.gu.appapplication.controller.DialogController;
import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.controller.JSONController;
import com.gu.appapplication.controller.StringUtil;
import com.gu.appapplication.data.AddresslistDataUpdater;
import com.gu.appapplication.data.DataManager;
import com.gu.appapplication.jsonbean.AddressListItemJsonBean;
import com.gu.appapplication.pinyin.CharacterParser;
import com.gu.appapplication.pinyin.PinyinComparator;
import com.gu.appapplication.pinyin.SortModel;
import com.gu.doctorclient.R;
import com.gu.doctorclient.forum.ForumIndexActivity;
import com.gu.doctorclient.main.MainActivity;
import com.gu.doctorclient.tab.addresslist.remarkinfo.RemarkInfoActivity;
import com.gu.doctorclient.tab.addresslist.task.GetAddressChangeFlagTask;
import com.gu.doctorclient.tab.addresslist.task.GetAddressListTask;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class AddressListFragment extends Fragment implements
		GetAddressListTask.GetAddressListTaskDelegator, View.OnClickListener, AppApplication.AddUserDelegate,
		GetAddressChangeFlagTask.GetAddressChangeFlagDeleagtor {
	
	/**
	 * Letter index beside the list; touching a letter scrolls to that section, and adjustSiderBar
	 * hides it for short lists.
	 */
	private SideBar sideBar;

	/**
	 * Passed to the side bar through setTextView in initViews.
	 */
	private TextView dialog;

	private SortFragmentAdapter adapter;

	private ListView sortListView;

	private CharacterParser characterParser;

	/**
	 * Rows in display order, three header rows first and then contacts; the same instance is
	 * handed to the adapter, so refreshData clears and refills it instead of replacing it.
	 */
	private LinkedList<SortModel> mSortedDateList;

	private PinyinComparator pinyinComparator;

	/**
	 * Unsorted contact beans, replaced with DataManager's user queue each time the page becomes
	 * visible and then filled in place by parsing or by the database load.
	 */
	private List<AddressListItemJsonBean> mSourceBeanlist;


	/**
	 * Number of header rows, subtracted when counting contacts: 10 rows give 7 contacts.
	 */
	private static final int ITEM_EXCEPT_PERSON_COUNT = 3;
	
	/**
	 * Compared against the row count including headers: 6 rows (3 contacts) hide the side bar, 7
	 * rows show it.
	 */
	private static final int MINSIDERBARSHOWNUM = 6;

	private Dialog longclickMenuDialog;

	/**
	 * Index into mSortedDateList saved on long press and read by onClick when the edit entry is
	 * chosen.
	 */
	private int postion_long_click;

	private AppApplication application;

	private Dialog loadingDialog;

	private AddresslistDataUpdater updater;

	private LinearLayout tail_ll;

	private TextView tail_tv;

	private static final String UPDATINGADDRESSLIST = "更新联系人...";

	private static final String GETFAIL = "获取失败";

	private static final String NOADDRESSPERSONS = "您还没有联系人";

	private static final String TAG = "AddressListFragment.class";

	private String uid;

	/**
	 * Stays empty until onGetFlagSuc decides an update is needed; it is saved only after a list
	 * fetch parses successfully.
	 */
	private String timestamp = "";

	private ProgressBar pb;

	private LayoutAnimationController animController;

	public static Fragment getInstance()
	{
		Fragment fragment=new AddressListFragment();

		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cookie id is the key for every database read and write through the updater.
		uid = DataManager.getInstance().getCookieId(getActivity().getApplicationContext());
		System.out.println("通讯录 onCreate!");
		application=(AppApplication)getActivity().getApplication();
		updater = new AddresslistDataUpdater(getActivity().getApplicationContext());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		System.out.println("AddressListFragment.onCreateView()");
		View view=inflater.inflate(R.layout.fragment_addresslist_layout, container,false);
		System.out.println("NEW VIEW");
		initViews(view);
		
		((MainActivity)getActivity()).getViewPager().setObjectForPosition(view, 1);
		return view;
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
        	/***
        	 * 当页面可见的时候才去获取数据
        	 */
        	if(DataManager.getInstance().isTabAddressListShowAnimation())
        	{
        		// The flag is cleared first so the layout animation plays once per time it is set.
        		DataManager.getInstance().setTabAddressListShowAnimation(false);
        		sortListView.startLayoutAnimation();
        	}
    		adapter.setNewId(application.getNewuserid());
    		((AppApplication)getActivity().getApplication()).setAddUserDelegate(this);
    		System.out.println("---load data!");
    		/**
    		 * 立即刷新界面
    		 */
    		mSourceBeanlist = DataManager.getInstance().getUserQueue();
    		// Side bar visibility follows the rows already shown, before any new data arrives.
    		adjustSiderBar(mSortedDateList);
    		pb.setVisibility(View.VISIBLE);
    		tail_tv.setText(UPDATINGADDRESSLIST);
    		/**
    		 * 首先获取时间戳，看是否需要更新
    		 *  1、需要更新，更新完毕自动刷新页面
    		 *  2、不需要更新，刷新数据源、刷新页面
    		 */
    		new GetAddressChangeFlagTask(getActivity().getApplicationContext(),this).execute();
        }else
        {
        	System.out.println("AddressListFragment.setUserVisibleHint() false");
        	// getActivity() can return null here when the fragment is not attached.
        	if (getActivity()!= null) {
				((AppApplication)getActivity().getApplication()).setAddUserDelegate(null);
			}
        }
	}
	
	private void toast(String content) {
		Toast.makeText(getActivity().getApplicationContext(), content, Toast.LENGTH_SHORT)
				.show();
	}
	
	public void onResume() {
		System.out.println("AddressListFragment.onResume()");
		super.onResume();
		// When a remark name was edited, rows are rebuilt from the in-memory beans so the new name
		// is re-sorted, and the flag is reset.
		if (((AppApplication)getActivity().getApplication()).isRemarkNameChanged()) {
			Log.e(TAG, "备注名修该，重新刷新数据");
			refreshData(mSourceBeanlist);
			((AppApplication)getActivity().getApplication()).setRemarkNameChanged(false);
		}
	}
	 
	@Override
	public void onDestroyView() {
		System.out.println("AddressListFragment.onDestroyView()");
		super.onDestroyView();
	}
	
	@Override
	public void onDestroy() {
		System.out.println("AddressListFragment.onDestroy()");
		super.onDestroy();
	}
	
	private void initViews(View view) {
		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();

		pinyinComparator = new PinyinComparator();

		sideBar = (SideBar) view.findViewById(R.id.sidrbar);
		dialog = (TextView) view.findViewById(R.id.dialog);
		sideBar.setTextView(dialog);

		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position;
				// "顶" goes to row 0, "底" to the last adapter row, and other letters to their first
				// section row; -1 means no row has that letter, so nothing scrolls.
				if (s.equals("顶")) {// 点击“顶”，列表选择“标签”
					position = 0;
				}else if (s.equals("底")) {// 点击“底”，列表选择最后一项
					position = adapter.getCount() - 1;
				}else
				{
					position = adapter.getPositionForSection(s.charAt(0));
				}
				if (position != -1) {
					sortListView.setSelection(position);
				}

			}
		});
		sortListView = (ListView) view.findViewById(R.id.address_listview);
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions 0 to 2 match the order built by addDataListHeader.
				if(position == 0)//点击第一项“标签”，跳转到TagListActivity页面
				{
					Intent it = new Intent(getActivity().getApplicationContext(), TagListActivity.class);
					startActivity(it);
					return;
				}else if(position == 1)//点击第二项“服务窗”，跳转到PublicServiceListActivity页面
				{
					Intent it = new Intent(getActivity().getApplicationContext(), PublicServiceListActivity.class);
					startActivity(it);
				}else if (position == 2) {//点击第三项“快速提问”
					Intent it = new Intent(getActivity().getApplicationContext(), ForumIndexActivity.class);
					startActivity(it);
				}
				else {//list的单项点击事件↓
					// The footer's position equals mSortedDateList.size(), so footer taps are
					// skipped here.
					if (position<mSortedDateList.size()) {//当与position相等、大于时，从mSortedDateList获取item出现异常（集合下标）
						Intent intent = new Intent(getActivity().getApplicationContext(),
								PersonDetailActivity.class);
						intent.putExtra("id", mSortedDateList.get(position).getBean().getId());
						// The request code brings control back to onActivityResult, where
						// RESULT_OK triggers a rebuild.
						startActivityForResult(intent, REQUEST_PERSONAL_ACT);
					}
				}
			}
		});
		sortListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Returns true in every case, so the long press is consumed and no item click
				// follows it.
				if (position == 0 || position == 1||position == 2 || position >= mSortedDateList.size()) {//头部三项及尾部项不响应长按
				} else {
					postion_long_click = position;

					// The fragment is passed as the click listener, so the menu's edit entry
					// arrives in onClick.
					longclickMenuDialog = DialogController
							.createLongClickMenuDialog(getActivity(), AddressListFragment.this,
									null);
					longclickMenuDialog.show();
				}
				System.out.println("on long clicke!" + position);
				return true;
			}
		});

		// 生产适配器
		mSortedDateList = new LinkedList<SortModel>();
		adapter = new SortFragmentAdapter(getActivity().getApplicationContext(), mSortedDateList, sortListView);

		// 为sortListView添加尾部项
		tail_ll = (LinearLayout) LayoutInflater.from(
				getActivity().getApplicationContext()).inflate(
				R.layout.fragment_addresslist_listview_tail, null, false);
		tail_tv = (TextView) tail_ll
				.findViewById(R.id.find_doc_lv_tail);
		pb = (ProgressBar)tail_ll.findViewById(R.id.addresslist_tail_progressBar);
		// The footer holds the progress bar and status text that refreshData and
		// onGetAddressListFail update.
		sortListView.addFooterView(tail_ll);
		// 为sortListView添加适配器
		sortListView.setAdapter(adapter);
		
		// The controller is created once and reused whenever the view is recreated.
		if (animController == null) {
			animController = AnimationController.getAnimationController();
		}
		/**
		 * 设置动画
		 */
		sortListView.setLayoutAnimation(animController);
	}

	/***
	 * request result callback
	 */
	private final int REQUEST_PERSONAL_ACT = 3;
	
	/**
	 * Only REQUEST_PERSONAL_ACT with RESULT_OK is handled; other results leave the list as it is.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case REQUEST_PERSONAL_ACT:
            if (resultCode == Activity.RESULT_OK) {
            	refreshData(mSourceBeanlist);
            }
            break;
        }
	}
	
	/***
	 * 		floor 1 : 	"标签"
	 * 		floor 2 : 	"服务窗"
	 * 		floor 3 : 	"快速提问"
	 * 					others...
	 */
	private void refreshData(List<AddressListItemJsonBean> beanlist) {
		// 根据a-z进行排序源数据
		if (mSortedDateList != null) {
			mSortedDateList.clear();
		}
		// Headers are added after sorting, so the comparator never moves them away from the top.
		// With 5 beans this gives 8 rows, the footer reads "一共5位联系人", and the side bar shows
		// because 8 > 6.
		filledDataList(mSortedDateList, beanlist);

		// 根据a-z进行排序
		Collections.sort(mSortedDateList, pinyinComparator);
		//添加头部三项
		addDataListHeader(mSortedDateList);
		
		pb.setVisibility(View.GONE);
		if (datalistIsEmpty(mSortedDateList)) {
			tail_tv.setText(NOADDRESSPERSONS);
		}else
		{
			tail_tv.setText("一共" + (mSortedDateList.size()-ITEM_EXCEPT_PERSON_COUNT) + "位联系人");
		}
		adjustSiderBar(mSortedDateList);
		adapter.updateListView(mSortedDateList);
	}
	
	private void adjustSiderBar(List<SortModel> datalist)
	{
		if (datalist != null) {
			if (datalist.size()<= MINSIDERBARSHOWNUM) {
				sideBar.setVisibility(View.INVISIBLE);
			}else
			{
				sideBar.setVisibility(View.VISIBLE);
			}
		}
	}
	
	private boolean datalistIsEmpty(List<SortModel> datalist)
	{
		// True when only the three header rows remain; a null list also counts as empty.
		return datalist == null || datalist.size()- ITEM_EXCEPT_PERSON_COUNT == 0;
	}
	
	/**
	 * Each addFirst pushes the earlier ones down, so the final order is "标签", "服务窗", then the
	 * quick_forum string, at indices 0, 1 and 2.
	 */
	private void addDataListHeader(LinkedList<SortModel> datalist)
	{
		SortModel sortModel3 = new SortModel();
		AddressListItemJsonBean bean3 = new AddressListItemJsonBean();
		bean3.setDisplayName(getResources().getString(R.string.quick_forum));
		sortModel3.setBean(bean3);
		sortModel3.setSortLetters("顶");
		datalist.addFirst(sortModel3);
		
		SortModel sortModel2 = new SortModel();
		AddressListItemJsonBean bean2 = new AddressListItemJsonBean();
		bean2.setDisplayName("服务窗");
		sortModel2.setBean(bean2);
		sortModel2.setSortLetters("顶");
		datalist.addFirst(sortModel2);
		
		SortModel sortModel1 = new SortModel();
		AddressListItemJsonBean bean1 = new AddressListItemJsonBean();
		bean1.setDisplayName("标签");//采用bean1的姓名字段存储大类标签
		sortModel1.setBean(bean1);
		sortModel1.setSortLetters("顶");
		datalist.addFirst(sortModel1); 
	}

	/**
	 * Makes one SortModel per bean, keyed by the upper-cased first pinyin letter: "zhang" gives
	 * "Z". An empty pinyin or a non A to Z letter gives "其他". Nothing is added when either list is
	 * null.
	 */
	private void filledDataList(List<SortModel> datalist, List<AddressListItemJsonBean> beanlist) {
		if (datalist != null && beanlist != null) {
			for (int i = 0; i < beanlist.size(); i++) {
				SortModel sortModel = new SortModel();
				sortModel.setBean(beanlist.get(i));
				// 汉字转换成拼音
				String pinyin = characterParser.getSelling(beanlist.get(i).getDisplayName());
				String letters = pinyin.length() > 0 ? pinyin.substring(0, 1).toUpperCase() : "";

				// 正则表达式，判断首字母是否是英文字母
				if (letters.matches("[A-Z]")) {
					sortModel.setSortLetters(letters.toUpperCase());
				} else {
					sortModel.setSortLetters("其他");
				}
				datalist.add(sortModel);
			}
		}else
		{
			System.out.println("----EMPTY!");
		}
	}
	
	@Override
	public void onGetAddressListSuccess(String result) {
		// The callback can arrive after the fragment has detached; in that case it does nothing.
		if (getActivity() == null) {
			return;
		}
		if (mSourceBeanlist != null) {
		mSourceBeanlist.clear();
		}
			boolean flag = JSONController.parseAddressList(result, mSourceBeanlist);
			if (flag) {
				// The timestamp is stored only when one was captured in onGetFlagSuc.
				if (!timestamp.equals("") && !timestamp.equals("")) {
					Log.e(TAG, "存储 timestamp=" + timestamp);
					DataManager.getInstance().saveTimestamp(getActivity().getApplicationContext(), timestamp);
				}else
				{
					Log.e(TAG, "不存储 timestamp");
				}
				// The database for uid is rewritten before the rows are rebuilt from the same
				// beans.
				updater.clearAndUpdateDataBase(uid,mSourceBeanlist);
				refreshData(mSourceBeanlist);
			} else {
				System.out.println("---flag=false!!!!");
				// A parse failure is reported the same way as a network failure.
				onGetAddressListFail();
			}
	}

	@Override
	public void onGetAddressListFail() {
		if (getActivity() == null) {
			return;
		}
		toast(GETFAIL);
		pb.setVisibility(View.GONE);
		tail_tv.setText(GETFAIL);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edit:
			longclickMenuDialog.dismiss();
			Intent intent = new Intent(getActivity().getApplicationContext(),
					RemarkInfoActivity.class);
			intent.putExtra("personid", mSortedDateList.get(postion_long_click).getBean().getId());
			startActivity(intent);
			break;
		default:
			break;
		}

	}
	
	@Override
	public void notifyAddUser() {
		adapter.setNewId(application.getNewuserid());
		new GetAddressListTask(getActivity().getApplicationContext(),AddressListFragment.this).execute();
	}

	@Override
	public void onGetFlagSuc(String result) {
		System.out.println("get flag result="+result);
		if (getActivity() == null) {
			return;
		}
		if(StringUtil.needUpdate(getActivity().getApplicationContext(), result))//---true代表需要更新，否则，不需要
		{
			// The message taken from the flag result is kept as the timestamp and saved only if
			// the following list fetch parses.
			timestamp = HttpController.getMessage(result);
			Log.e(TAG, "timestamp=" + timestamp);
			new GetAddressListTask(getActivity().getApplicationContext(),AddressListFragment.this).execute();
		}else
		{
			refresh();
		}
	}

	@Override
	public void onGetFlagFai() {
		if (getActivity() == null) {
			return;
		}
		refresh();
	}
	
	private void refresh()
	{
		/**
		 * 两种方式刷新界面
		 * 	1、内存视图有数据，直接用之刷新
		 * 	2、数据库获取数据后,刷新界面
		 *	------以上两种都不行，重新获取数据
		 */
		if (mSourceBeanlist != null&&!mSourceBeanlist.isEmpty()) {
			System.out.println("---load data from memory!");
			/**
			 * 内存有数据，立即刷新界面
			 */
			refreshData(mSourceBeanlist);
		}else {
			if (updater.databaseValide(uid)) {//判断当前uid对应数据库是否可用
				System.out.println("---database valide!");
				// Fills mSourceBeanlist in place from the database before the rows are rebuilt.
				updater.loadDataFromDatabase(uid,mSourceBeanlist);
				refreshData(mSourceBeanlist);
			}else {
				System.out.println("---load from net servier!");
				new GetAddressListTask(getActivity().getApplicationContext(),AddressListFragment.this).execute();
			}
		}
	}
}
