/*
 * Lets the user pick up to three contacts from the address list and returns their ids in the
 * "persons" extra with RESULT_OK. Rows are sorted by the first pinyin letter of the display name,
 * and a letter side bar jumps between them. Contacts come from DataManager's user queue; when that
 * queue is empty, GetAddressListTask fetches them and the reply is parsed into the same list. An
 * optional "personid" preselects one contact and scrolls to it. choosenum tracks the checked count
 * and drives the confirm button's text and background level.
 */
package com.gu.doctorclient.htmlcontent;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.LevelListDrawable;
import android.os.Bundle;
import android.util.Log;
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

import com.gu.appapplication.controller.AnimationController;
import com.gu.appapplication.controller.DialogController;
import com.gu.appapplication.controller.JSONController;
import com.gu.appapplication.data.DataManager;
import com.gu.appapplication.jsonbean.AddressListItemJsonBean;
import com.gu.appapplication.pinyin.CharacterParser;
import com.gu.appapplication.pinyin.PinyinComparator;
import com.gu.appapplication.pinyin.SortModel;
import com.gu.appapplication.view.SizeChangeFramlayout;
import com.gu.appapplication.view.SizeChangeListener;
import com.gu.doctorclient.R;
import com.gu.doctorclient.tab.addresslist.SideBar;
import com.gu.doctorclient.tab.addresslist.SortEditPersonsAdapter;
import com.gu.doctorclient.tab.addresslist.task.GetAddressListTask;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ChooseSendPersonsActivity extends Activity implements View.OnClickListener,
		SizeChangeListener ,GetAddressListTask.GetAddressListTaskDelegator{
	
	/**
	 * The side bar is shown only when there are more than this many rows, so 6 rows hide it and 7
	 * show it.
	 */
	private static final int MINSIDERBARSHOWNUM = 6;
	private List<AddressListItemJsonBean> mSourceBeanlist;
	private CharacterParser characterParser;
	private LinkedList<SortModel> mSortedDateList;
	private PinyinComparator pinyinComparator;
	private ListView sortListView;
	private SideBar sideBar;
	
	private ImageView arrow_back;//返回
	private TextView confirm_edit_persons; //确定，保存指定联系人
	private SortEditPersonsAdapter adapter;
	private TextView dialog; //字母弹出框
	private RelativeLayout top;
	private Dialog loadingDia;
	private String personid; //联系人id
	private SizeChangeFramlayout fl;
	/**
	 * Makes onHeightChange ignore its first call.
	 */
	private boolean firsttime = true;
	
	/**
	 * onClick refuses a new check once this many rows are checked.
	 */
	private final int MAXNUM =3;//最多选择的联系人
	private int choosenum = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kanghubang_html_edit_send_choose_persons_layout);
		
		if(savedInstanceState == null){
			// The id comes from the intent on first launch and from saved state after recreation.
			personid = getIntent().getStringExtra("personid");
		}else{
			personid = savedInstanceState.getString("personid");
		}
		// The count starts at 1 when a non-empty preselected id is given. refreshData recounts it
		// from the rows that filledDataList marks checked.
		choosenum+= ((personid==null || personid.equals("")) ? 0 : 1 );
		
		initKeyboard();
		initViews();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("personid", personid);
		super.onSaveInstanceState(outState);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		personid= null;
		if(mSortedDateList!=null)
			mSortedDateList.clear();
	}
	
	private void initKeyboard(){
		// The window resizes when the keyboard opens, and the resulting height change is what
		// onHeightChange reacts to; the keyboard starts hidden.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	/**
	 * 初始化控件
	 */
	private void initViews(){
		top = (RelativeLayout)findViewById(R.id.top);
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		confirm_edit_persons = (TextView)findViewById(R.id.confirm_edit_persons);
		confirm_edit_persons.setOnClickListener(this);
		if(choosenum!=0){
			confirm_edit_persons.setText("发送("+choosenum+")");
		}else {
			confirm_edit_persons.setText("发送");
		}
		
		if(personid!=null && !personid.equals("")){
			// Level 1 marks at least one contact as chosen and level 0 none; refreshData sets it
			// again after recounting.
			LevelListDrawable dr = (LevelListDrawable)confirm_edit_persons.getBackground();
			dr.setLevel(1);
		}else {
			LevelListDrawable dr = (LevelListDrawable)confirm_edit_persons.getBackground();
			dr.setLevel(0);
		}
		fl = (SizeChangeFramlayout)findViewById(R.id.fl);
		fl.setSizeChangeListener(this);
		
		arrow_back = (ImageView)findViewById(R.id.arrow_back);
		arrow_back.setOnClickListener(this);
		
		sideBar = (SideBar)findViewById(R.id.sidrbar);
		dialog = (TextView)findViewById(R.id.dialog);
		sideBar.setTextView(dialog); //复用原先"通讯录"中的布局.
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				int position = 0;
				// "顶" jumps to the first row and "底" to the last; other letters ask the adapter
				// for their section, and -1 leaves the selection unchanged.
				if(s.equals("顶")){
					position = 0;
				}else if(s.equals("底")){
					position = adapter.getCount()-1;
				}else {
					position = adapter.getPositionForSection(s.charAt(0));
				}
				if(position!=-1)
					sortListView.setSelection(position);
			}
		});
		sortListView = (ListView)findViewById(R.id.address_listview);
		mSortedDateList = new LinkedList<SortModel>();
		adapter = new SortEditPersonsAdapter(getApplicationContext(), mSortedDateList, sortListView, this);
		sortListView.setAdapter(adapter);
		setEmptyListViewShowContent();
		
		/*获取联系人列表*/
		mSourceBeanlist = DataManager.getInstance().getUserQueue();
		if(mSourceBeanlist!=null && !mSourceBeanlist.isEmpty()){
			refreshData(mSourceBeanlist);
		}else if(mSourceBeanlist!=null && mSourceBeanlist.isEmpty()){
			if(loadingDia == null)
				loadingDia = DialogController.createLoadingDialogHorizontal(this,"加载中",null);
			loadingDia.show();
			// The reply arrives in onGetAddressListSuccess or onGetAddressListFail, and both of
			// them dismiss loadingDia.
			new GetAddressListTask(getApplicationContext(),this).execute();
		}
	}
	
	/**刷新联系人列表*/
	private void refreshData(List<AddressListItemJsonBean> beanlist){
		if(mSortedDateList!=null)
			mSortedDateList.clear();
		// filledDataList recounts choosenum from scratch, so the button is updated only after it
		// returns.
		filledDataList(mSortedDateList,beanlist);
		confirm_edit_persons.setText(choosenum!=0 ? "发送("+choosenum+")" : "发送");
		((LevelListDrawable)confirm_edit_persons.getBackground()).setLevel(choosenum!=0 ? 1 : 0);
		// Sorting comes before getFirstPosition, so the scroll target is an index into the sorted
		// order.
		Collections.sort(mSortedDateList, pinyinComparator);
		adapter.updateListView(mSortedDateList);
		adjustSiderBar(mSortedDateList);
		sortListView.smoothScrollToPosition(getFirstPosition());
	}
	/**定位到哪个联系人*/
	private int getFirstPosition(){
		// When personid is null or matches no row, the list scrolls to row 0.
		int position = 0;
		if(mSortedDateList!=null)
			for(int i=0;i<mSortedDateList.size();i++){
				if(mSortedDateList.get(i).getBean().getId().equals(personid)){
					position = i;
					break;
				}
			}
		return position;
	}
	/**判断sideBar的显隐*/
	private void adjustSiderBar(List<SortModel> list){
		if(list!=null){
			if(list.size()<=MINSIDERBARSHOWNUM)
				sideBar.setVisibility(View.INVISIBLE);
			else 
				sideBar.setVisibility(View.VISIBLE);
		}
	}
	/*数据格式化*/
	private void filledDataList(List<SortModel> datalist,List<AddressListItemJsonBean> beanlist){
		if(datalist!=null && beanlist!=null){
			SortModel sortModel = null;
			// The count is rebuilt from the rows whose id equals personid.
			choosenum = 0;
			for(int i=0;i<beanlist.size();i++){
				sortModel = new SortModel();
				//初始化默认选中状态。
				if(personid!=null && personid.equals(beanlist.get(i).getId())){
					sortModel.setChecked(true);
					choosenum++;
				}
				else 
					sortModel.setChecked(false);
				
				sortModel.setBean(beanlist.get(i));
				//汉字转换成拼音  
                String pinyin = characterParser.getSelling(beanlist.get(i).getDisplayName());  
                // Only the first pinyin letter is used. An empty name and anything outside A-Z
                // are grouped under "其他".
                String sortString = pinyin.length() > 0 ? pinyin.substring(0, 1).toUpperCase() : "";  
                
               //正则表达式，判断首字母是否是英文字母  
                if(sortString.matches("[A-Z]")){  
                    sortModel.setSortLetters(sortString.toUpperCase());  
                }else{  
                    sortModel.setSortLetters("其他");  
                }  
                
                datalist.add(sortModel);
			}
		}
	}
	@Override
	public void onClick(View v) {
		/*显示checkbox的点击事件*/
		if(v.getId() == R.id.person_add_cb){
			CheckBox cb = (CheckBox)v;
			// The checkbox tag is read as the row's index into mSortedDateList.
			int pos = (Integer)cb.getTag();
			System.out.println("checkbox position="+pos);
			
			// Unchecking is always allowed, but checking works only below MAXNUM. With three rows
			// checked, a fourth tap shows a toast, forces that row unchecked and refreshes the
			// list, so the checkbox the user just toggled redraws as unchecked.
			if(mSortedDateList.get(pos).isChecked()){
				mSortedDateList.get(pos).setChecked(false);
				choosenum--;
				Log.e("tag", "-- choosenum="+choosenum);
				if(choosenum==0){
					LevelListDrawable dr = (LevelListDrawable)confirm_edit_persons.getBackground();
					dr.setLevel(0);
					confirm_edit_persons.setText("发送(0)");
				}else {
					confirm_edit_persons.setText("发送("+choosenum+")");
					AnimationController.addScaleAnimation(confirm_edit_persons);
				}
			}else{
				Log.e("tag", "++ choosenum="+choosenum);
				if(choosenum < MAXNUM){
					choosenum++;
					LevelListDrawable dr = (LevelListDrawable)confirm_edit_persons.getBackground();
					dr.setLevel(1);
					confirm_edit_persons.setText("发送("+choosenum+")");
					AnimationController.addScaleAnimation(confirm_edit_persons);
					mSortedDateList.get(pos).setChecked(true);
				}else{
					Toast.makeText(getApplicationContext(), "最多只能选中3个用户!", 0).show();
					mSortedDateList.get(pos).setChecked(false);
					adapter.notifyDataSetChanged();
					return;
				}
			}
			adapter.notifyDataSetChanged();
		}
		/*点击确认按钮*/
		else if(v.getId() == R.id.confirm_edit_persons){
			// mSortedDateList is created in initViews, so an empty list means no contacts were
			// loaded.
			if(mSortedDateList!=null && mSortedDateList.isEmpty()){
				Toast.makeText(getApplicationContext(), "请还没有联系人", 1).show();
			}else {
				if(choosenum == 0){
					Toast.makeText(getApplicationContext(), "请先选择联系人", 1).show();
				}else {
					// Every checked id is followed by a comma, including the last, so two picks
					// give "12,34,".
					StringBuffer sb = new StringBuffer("");
					for(int i=0;i<mSortedDateList.size();i++){
						if(mSortedDateList.get(i).isChecked()){
							sb.append(mSortedDateList.get(i).getBean().getId()+",");
						}
					}
					System.out.println("结果 idstr="+sb.toString());
					Intent data = new Intent();
					data.putExtra("persons", sb.toString());
					setResult(RESULT_OK,data);
					finish();
				}
			}
		}else if(v.getId() == R.id.arrow_back){
			// Going back returns RESULT_CANCELED with no data.
			setResult(RESULT_CANCELED);
			finish();
		}
	}
	@Override
	public void onHeightChange(int size) {
		/*把第一次进来时的改变去掉*/
		if(firsttime){
			firsttime = false;
		}else {
			// Values of -200 or less restore the side bar by row count, values of 200 or more hide
			// it, and anything in between is ignored.
			if (size <= -200) { //隐藏键盘
				System.out.println("键盘关闭!");
				adjustSiderBar(mSortedDateList);
			}else if(size >= 200){ //弹出键盘
				System.out.println("键盘弹出!");
				sideBar.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	@Override
	public void onGetAddressListSuccess(String result) {
		// The dialog exists, because the task is started only after it is created and shown.
		loadingDia.dismiss();
		if(mSourceBeanlist!=null){
			// The source list is cleared and refilled in place by parseAddressList; if parsing
			// fails, the rows on screen are not refreshed.
			mSourceBeanlist.clear();
		}
		boolean flag = JSONController.parseAddressList(result,mSourceBeanlist);
		if(flag){
			Log.e("tag", "解析数据成功！");
			refreshData(mSourceBeanlist);
		}
	}

	@Override
	public void onGetAddressListFail() {
		loadingDia.dismiss();
		Toast.makeText(getApplicationContext(), "网络错误", 1).show();
	}
	private void setEmptyListViewShowContent(){
		LinearLayout ll = (LinearLayout)LayoutInflater.from(getApplicationContext()).
				inflate(R.layout.no_addresslist_result_layout, top, false);
		// The empty view starts GONE; once set as the ListView's empty view, its visibility
		// follows whether the adapter has rows.
		ll.setVisibility(View.GONE);
		((ViewGroup)sortListView.getParent()).addView(ll);
		sortListView.setEmptyView(ll);
	}
}
