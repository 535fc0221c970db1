/*
 * Lets the user choose which contacts belong to one tag and submit the new member list. onCreate
 * reads the tag id and the tag's current member ids from the intent. initViews then builds the
 * list from DataManager's user queue: filledDataList wraps each contact in a SortModel,
 * pre-checked if its id is among those ids and keyed by the first letter of its pinyin, and
 * refreshData sorts the models and hands them to the adapter. Checkbox clicks flip a model's
 * checked flag and set hasChanged. Confirm joins the checked ids into a comma string and runs
 * ChangeTagPersonsTask, whose callbacks close the loading dialog and return RESULT_OK on a reply
 * containing status true.
 */
package com.gu.doctorclient.tab.addresslist;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gu.appapplication.controller.DialogController;
import com.gu.appapplication.data.DataManager;
import com.gu.appapplication.jsonbean.AddressListItemJsonBean;
import com.gu.appapplication.pinyin.CharacterParser;
import com.gu.appapplication.pinyin.PinyinComparator;
import com.gu.appapplication.pinyin.SortModel;
import com.gu.appapplication.view.SizeChangeFramlayout;
import com.gu.appapplication.view.SizeChangeListener;
import com.gu.doctorclient.R;
import com.gu.doctorclient.tab.addresslist.task.ChangeTagPersonsTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

// 标签修改订阅人视图
public class TagEditPersonsActivity extends Activity implements View.OnClickListener, SizeChangeListener, ChangeTagPersonsTask.ChangeTagPersonsTaskDelegator{

	private RelativeLayout top;	
	private ListView sortListView;
	private SideBar sideBar;
	private TextView dialog; 
	private SortEditPersonsAdapter adapter;
	private CharacterParser characterParser;
	private PinyinComparator pinyinComparator;
	private TextView confirm_edit_persons;
	private Dialog loadingDialog;
	private SizeChangeFramlayout fl;

	/**
	 * adjustSiderBar hides the side bar when the list has this many rows or fewer, so 6 contacts
	 * hide it and 7 show it.
	 */
	private static final int MINSIDERBARSHOWNUM = 6;
	private ImageView arrow_back;

	/**
	 * Cleared by the first onHeightChange call, which is then ignored.
	 */
	private boolean firsttime = true;
	/**
	 * Member ids of the tag, as passed by the caller; a contact whose id is in here starts
	 * checked.
	 */
	private ArrayList<String> ids;
	private LinkedList<SortModel> mSortedDateList;
	private List<AddressListItemJsonBean> mSourceBeanlist;//  数据源
	
	// 记录数据是否更改,true代表有更改
	private boolean hasChanged = false;
	
	/**
	 * Sent with the checked ids when the change is submitted.
	 */
	private String tagid;// 标签的id
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tag_edit_persons_layout);
		// With ids null, filledDataList returns before adding anything, so the list stays empty
		// after the toast.
		ids = getIntent().getStringArrayListExtra("ids");
		tagid = getIntent().getStringExtra("tagid");
		if(ids == null){
			Toast.makeText(getApplicationContext(), "传参失败",Toast.LENGTH_LONG).show();
		}
		initKeyboard();
		initViews();
		
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(ids != null){
			ids.clear();
			ids = null;
		}
		if(mSortedDateList != null){
			mSortedDateList.clear();
		}
	}

	/**
	 * 初始化软键盘操作
	 * 
	 */
	private void initKeyboard() {
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

	}
	
	private void initViews(){
		//实例化汉字转拼音类   
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		
		confirm_edit_persons = (TextView)findViewById(R.id.confirm_edit_persons);
		confirm_edit_persons.setOnClickListener(this);
		
		fl = (SizeChangeFramlayout)findViewById(R.id.fl);
		
		fl.setSizeChangeListener(this);
		
		top = (RelativeLayout)findViewById(R.id.top);
		
		arrow_back = (ImageView)findViewById(R.id.arrow_back);
		arrow_back.setOnClickListener(this);

		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);

		//设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				//该字母首次出现的位置
				int position;
				// The side bar's top and bottom entries jump to the first and last row instead of
				// to a letter section.
				if(s.equals("顶")){
					position = 0;
				}else if(s.equals("底")){
					position = adapter.getCount() -1;
				}else{
					position = adapter.getPositionForSection(s.charAt(0));
				}
				// A position of -1 means no row has that letter, so the list is left where it is.
				if(position != -1){
					sortListView.setSelection(position);
				}
			}
		});

		sortListView = (ListView) findViewById(R.id.address_listview);

		// The same list object is given to the adapter and later refilled in place by refreshData,
		// and onClick indexes it with adapter positions.
		mSortedDateList = new LinkedList<SortModel>();
		
		mSourceBeanlist = DataManager.getInstance().getUserQueue();
	
		adapter = new SortEditPersonsAdapter(getApplicationContext(), mSortedDateList, sortListView,this);
		sortListView.setAdapter(adapter);
		setEmptyListViewShowContent();
		
		refreshData(mSourceBeanlist);
	}


	/**
	 * 设置在空空间中显示的内容
	 */
	private void setEmptyListViewShowContent() {
		// Inflated without attaching so top supplies only layout parameters; it is then added
		// beside the list so the ListView can show it while the adapter is empty.
		LinearLayout ll = (LinearLayout)LayoutInflater.from(getApplicationContext()).inflate(R.layout.no_friend_in_edit_tag_layout, top, false);
		ll.setVisibility(View.GONE);
		((ViewGroup)sortListView.getParent()).addView(ll);
		sortListView.setEmptyView(ll);
	}
	
	/**
	 * 填充数据列表
	 * @param beanlist
	 */
	private void refreshData(List<AddressListItemJsonBean> beanlist){
		// filledDataList only appends, so the old models are cleared first to avoid duplicate
		// rows.
		if(mSortedDateList != null){
			mSortedDateList.clear();
		}
		filledDataList(mSortedDateList, beanlist);
		// 对list进行排序,该接口需要实现Comparator接口
		Collections.sort(mSortedDateList, pinyinComparator);
		adapter.updateListView(mSortedDateList);
		adjustSiderBar(mSortedDateList);
	}
	
	
	
	
	/**
	 * 数据较少时隐藏右侧字母索引栏
	 */
	private void adjustSiderBar(List<SortModel> list) {
		if(list != null){
			if(list.size() <= MINSIDERBARSHOWNUM){
				sideBar.setVisibility(View.INVISIBLE);
			}else{
				sideBar.setVisibility(View.VISIBLE);
			}
		}
		
	}


	/**
	 * 为ListView填充数据
	 * 
	 * @param datalist
	 * @param beanlist
	 */
	private void filledDataList(List<SortModel> datalist,List<AddressListItemJsonBean> beanlist) {
		if(datalist != null){
			if(beanlist != null){

				// Without the current member ids no row could be pre-checked, so nothing is
				// listed.
				if(ids == null){
					return;
				}
				for (int i = 0; i < beanlist.size(); i++) {
					SortModel sortModel = new SortModel();
					// A row starts checked when the contact's id appears in ids, compared with
					// equals.
					if(ids.contains(beanlist.get(i).getId())){//是之前标签中已经存在的
						sortModel.setChecked(true);
					}else{
						sortModel.setChecked(false);
					}
					sortModel.setBean(beanlist.get(i));
					// 汉字转换成拼音
					String pinyin = characterParser.getSelling(beanlist.get(i).getDisplayName());
					// Example: pinyin "zhang" gives "Z", which passes the check below; empty
					// pinyin gives "", and a leading digit gives a non-letter, and both are filed
					// under "其他".
					String sortString = pinyin.length() > 0 ? pinyin.substring(0, 1).toUpperCase() : "";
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
		
		return;
	}

	


	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.person_add_cb ){
			CheckBox cb = (CheckBox)v;
			// The checkbox's tag holds its row position, which indexes mSortedDateList.
			int pos=(Integer) cb.getTag();
			System.out.println("checkbox position="+pos);
			if(mSortedDateList.get(pos).isChecked()){//已勾选 撤销勾选
				System.out.println("取消添加");
				mSortedDateList.get(pos).setChecked(false);
			}else{//未勾选 勾选
				System.out.println("添加");
				mSortedDateList.get(pos).setChecked(true);
			}
			adapter.notifyDataSetChanged();
			// Any toggle marks the data changed, even one that is later undone, so confirm will
			// still submit.
			setChanged(true);
			
		}else if(v.getId() == R.id.confirm_edit_persons){
			if(hasChanged()){//数据有更改
				// Example: checked contacts with ids 3 and 7 give "3,7," with a trailing comma.
				StringBuffer sb = new StringBuffer("");
				for (int i = 0; i < mSortedDateList.size(); i++) {
					if(mSortedDateList.get(i).isChecked()){
						sb.append(String.valueOf(mSortedDateList.get(i).getBean().getId())+",");
					}
					
				}
				System.out.println("结果 idstr="+sb.toString());
				if(!sb.equals("")){
					// The task runs before the dialog is shown; both task callbacks dismiss
					// loadingDialog.
					ChangeTagPersonsTask task = new ChangeTagPersonsTask(getApplicationContext(), tagid, sb.toString(), this);
					task.execute();
					loadingDialog = DialogController.createLoadingDialogHorizontal(this, "提交中", top);
					loadingDialog.show();
				}
				
			}else{//数据没有更改
				Toast.makeText(getApplicationContext(), "您没有修改过数据，无需存储!", Toast.LENGTH_SHORT).show();
			}
			
		}else if (v.getId() == R.id.arrow_back){
			finish();
		}
	}

	
	private boolean hasChanged(){
		return hasChanged;
	}
	
	private void setChanged(boolean b){
		hasChanged = b;
	}


	//------------------------------------------网络交互------------------------------------------------------------
	@Override
	public void onChangeTagPersonsSuccess(String result) {
		System.out.println("result="+result);
		loadingDialog.dismiss();
		// Success is found by looking for the text "status":true in the reply; any other reply
		// only closes the dialog and stays on this screen.
		if(result.indexOf("\"status\":true")!=-1){
			setResult(Activity.RESULT_OK);
			finish();
		}
	}



	@Override
	public void onChangeTagPersonsFail() {
		loadingDialog.dismiss();
		Toast.makeText(getApplicationContext(),"标签修改人员失败",Toast.LENGTH_SHORT).show();
	}



	@Override
	public void onHeightChange(int curheight) {//curheight 改变的高度
		if(firsttime){//忽略首次触发的尺寸变化
			firsttime = false;
			return;
		}else{
			// Only height changes of at least 200 in either direction count; smaller ones leave
			// the side bar as it is.
			if(curheight<=-200){//键盘收起
				System.out.println("键盘关闭!");
				sideBar.setVisibility(View.VISIBLE);
				
			}else if(curheight>=200){//键盘弹出
				System.out.println("键盘弹出!");
				sideBar.setVisibility(View.INVISIBLE);
			}
		}
	}


	


}
