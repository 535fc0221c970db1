/*
 * Shows a doctor's visit plan as a grid of 21 cells found by tags 0 to 20, lets the doctor select
 * cells, and then edits or deletes the plans of the selection. onCreate wires the cells, shows a
 * loading dialog and starts GetDoctorVisitPlanTask with the shared list; its success callback
 * fills cells by each bean's calendar index and rebuilds the address rows. Selection lives in
 * selectArray and selectedNum, which decide whether the edit and delete buttons are visible.
 * Editing opens DoctorVisitingPlanSettingActivity for a result that either replaces the list or
 * triggers a reload. Deleting runs DeleteDoctorVisitPlanTask and then clears the chosen cells and
 * their beans locally.
 */
package com.gu.doctorclient.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.gu.appapplication.controller.AnimationController;
import com.gu.appapplication.controller.DialogController;
import com.gu.appapplication.jsonbean.DoctorVisitPlanItemJsonBean;
import com.gu.appapplication.view.TableLayoutItemView;
import com.gu.doctorclient.R;
import com.gu.doctorclient.settings.task.DeleteDoctorVisitPlanTask;
import com.gu.doctorclient.settings.task.GetDoctorVisitPlanTask;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DoctorVisitingPlanChooseActivity extends Activity implements View.OnClickListener,TableLayoutItemView.ClickCallback,GetDoctorVisitPlanTask.GetDoctorVisitPlanDelegator,DeleteDoctorVisitPlanTask.DeleteDoctorVisitPlanDelegator{
	private ImageView arrow_back;
	private ScrollView sv;
	private TextView edit_tv,delete_tv,ad;
	private  LinearLayout address_detail_ll;
	private Dialog loadingDia;
	/**
	 * Plan beans currently shown. The list is handed to GetDoctorVisitPlanTask, replaced from edit
	 * results, pruned on delete, and read to build the address rows.
	 */
	private List<DoctorVisitPlanItemJsonBean> list;
	/**
	 * Cell views indexed by their tag 0 to 20; the size must match selectArray and the loops over
	 * 21 tags.
	 */
	private TableLayoutItemView[] viewItems;
	private static final int REQUEST_EDIT_PLAN=1;
	private String doctorid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doctor_visit_plan_choose_layout);
		
		ad=(TextView)findViewById(R.id.ad);
		address_detail_ll=(LinearLayout)findViewById(R.id.address_detail_ll);
		list=new ArrayList<DoctorVisitPlanItemJsonBean>();
		viewItems=new TableLayoutItemView[21];
		sv = (ScrollView) findViewById(R.id.sv);
		arrow_back = (ImageView) findViewById(R.id.arrow_back);
		edit_tv=(TextView) findViewById(R.id.edit_tv);
		delete_tv=(TextView) findViewById(R.id.delete_tv);
		edit_tv.setOnClickListener(DoctorVisitingPlanChooseActivity.this);
		delete_tv.setOnClickListener(DoctorVisitingPlanChooseActivity.this);
		arrow_back.setOnClickListener(DoctorVisitingPlanChooseActivity.this);
		// Both need sv, found above; setListener makes each tagged cell clickable and routes its
		// clicks to onClicked.
		setListener();
		initViewItems();
		
		// The dialog is created once and reused by later loads and deletes.
		if (loadingDia == null) {
			loadingDia = DialogController.createLoadingDialogHorizontal(DoctorVisitingPlanChooseActivity.this, "请稍后...", null); 
		}
		loadingDia.show();
		
		// Kept in a field for the reload that onActivityResult starts after a delete on the edit
		// screen.
		doctorid=getIntent().getStringExtra("doctorid");
		
		GetDoctorVisitPlanTask mGetDoctorVisitPlanTask=new GetDoctorVisitPlanTask(getApplicationContext(),doctorid,list,this);
		mGetDoctorVisitPlanTask.execute();
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		clearListener();
	}	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The edit screen returns either a non-empty "list" that replaces the shown plans
		// directly, or no list with "delete" set, in which case the plans are fetched again with
		// GetDoctorVisitPlanTask.
		if(requestCode==REQUEST_EDIT_PLAN && resultCode==Activity.RESULT_OK && data != null){
			List<DoctorVisitPlanItemJsonBean> resultlist=(ArrayList<DoctorVisitPlanItemJsonBean>)data.getSerializableExtra("list");
			
			if(resultlist != null && !resultlist.isEmpty()){
				list.clear();
				list.addAll(resultlist);
				resultlist.clear();
				updateViewByBean(list);
				updateAddressView();
			}else{
				boolean deleteflag=data.getBooleanExtra("delete", false);
				if(deleteflag){
					if (loadingDia == null) {
						loadingDia = DialogController.createLoadingDialogHorizontal(DoctorVisitingPlanChooseActivity.this, "请稍后...", null); 
					}
					loadingDia.show();
					// Cleared before the same list object is given to the task, so beans from
					// before the delete do not remain in it.
					list.clear();
					GetDoctorVisitPlanTask mGetDoctorVisitPlanTask=new GetDoctorVisitPlanTask(getApplicationContext(),doctorid,list,this);
					mGetDoctorVisitPlanTask.execute();
				}
			}
		}
	}

	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.edit_tv) {
			// str lists the selected indices, each followed by a comma. The selection is cleared
			// right after the edit screen is launched, without waiting for its result, and the
			// buttons are hidden.
			String str=getChooseStr();
			startEditPlanAct(str);//进入设置出诊时段页面
			for(int i=0;i<viewItems.length;i++){
				selectArray[i]=0;
				viewItems[i].setNotSelectedStatus();
			}
			selectedNum=0;
			invisableTopbtn();
		} else if (v.getId() == R.id.delete_tv) {
			String str=getChooseStr();
			if (loadingDia == null) {
				loadingDia = DialogController.createLoadingDialogHorizontal(DoctorVisitingPlanChooseActivity.this, "请稍后...", null); 
			}
			loadingDia.show();
			DeleteDoctorVisitPlanTask mDeleteDoctorVisitPlanTask=new DeleteDoctorVisitPlanTask(getApplicationContext(),str,this);
			mDeleteDoctorVisitPlanTask.execute();

		} else if (v.getId() == R.id.arrow_back) {
			finish();
		} 
	}
	private void startEditPlanAct(String str) {
		Intent intent=new Intent(getApplicationContext(),DoctorVisitingPlanSettingActivity.class);
		intent.putExtra("times", str);
		// split drops the trailing empty string, so "4," gives one element, and that cell's
		// existing bean, if any, is sent as "initdata" to prefill the form; "4,9," gives two
		// elements and sends none.
		String[] strs=str.split(",");
		if(strs.length==1){//只设置一个
			DoctorVisitPlanItemJsonBean bean=findBeanByIndex(strs[0]);
			if(bean!=null){
				intent.putExtra("initdata", bean);
			}
		}
		startActivityForResult(intent, REQUEST_EDIT_PLAN);
	}

	/**
	 * Linear search by calendar string; returns the first match or null.
	 */
	private DoctorVisitPlanItemJsonBean findBeanByIndex(String indexstr) {
		for(int i=0;i<list.size();i++){
			if(list.get(i).getDoctorWorkCalendar().equals(indexstr)){
				return list.get(i);
			}
		}
		return null;
	}

	/**
	 * Builds, for example, "2,5," for cells 2 and 5 in ascending order, trailing comma included;
	 * returns null rather than "" when nothing is selected.
	 */
	private String getChooseStr() {
		String str = "";
		for (int i = 0; i < selectArray.length; i++) {
			if (selectArray[i] == 1) {
				str += (i + ",");
			}
		}
		if(str.equals("")){
			str=null;
		}
		return str;
	}

	
	
	
	private void updateViewByBean(List<DoctorVisitPlanItemJsonBean> list) {
		if (viewItems == null) {
			initViewItems();
		}
		// Every cell is reset first, so cells whose plans are gone do not keep old content.
		for (int i = 0; i < viewItems.length; i++) {
			viewItems[i].setNoPlan();
		}
		// Each bean's calendar string is parsed as the cell index, so it must be a decimal from 0
		// to 20; Integer.valueOf throws on other text, and "-1" skips the bean.
		int index = -1;
		for (int i = 0; i < list.size(); i++) {
			index = Integer.valueOf(list.get(i).getDoctorWorkCalendar());
			if (index != -1) {
				viewItems[index].setPlan(list.get(i));
			}
		}

	}

	/**
	 * 通过tag找到view
	 */
	private void initViewItems() {
		for (int i = 0; i < 21; i++) {
			viewItems[i] = (TableLayoutItemView) sv.findViewWithTag(i);
			if (viewItems[i] != null) {
				Log.i("tag", "通过tag" + i + "找到view");
			}
		}
	}

	private void setListener() {
		TableLayoutItemView item;
		for (int i = 0; i < 21; i++) {
			item = (TableLayoutItemView) sv.findViewWithTag(i);
			if (item != null) {
				item.setClickenable(true);
				item.setListener(this);
			}
		}
	}

	private void clearListener() {
		TableLayoutItemView item;
		for (int i = 0; i < 21; i++) {
			item = (TableLayoutItemView) sv.findViewWithTag(i);
			if (item != null) {
				item.clear();
			}
		}
	}

	private int[] selectArray = new int[21];
	private int selectedNum = 0;// 被选中的个数
	@Override
	public void onClicked(int index, boolean selected) {
		selectArray[index] = selected ? 1 : 0;
		if (selectedNum == 0 && selected) {// 第一次选择
			visableAnim();
			selectedNum = selected ? selectedNum + 1 : selectedNum - 1;
			Log.i("tag", "selectedNum=" + selectedNum);
		} else {
			selectedNum = selected ? selectedNum + 1 : selectedNum - 1;
			if (selectedNum == 0) {
				invisableTopbtn();
			}
			Log.i("tag", "selectedNum=" + selectedNum);
		}
	}

	private void invisableTopbtn() {
		edit_tv.setVisibility(View.INVISIBLE);
		delete_tv.setVisibility(View.INVISIBLE);
	}

	private void visableAnim() {
		edit_tv.setVisibility(View.VISIBLE);
		delete_tv.setVisibility(View.VISIBLE);
		AnimationController.addScaleAnimation(edit_tv);
		AnimationController.addScaleAnimation(delete_tv);
	}

	@Override
	public void onGetDoctorVisitPlanSuc(List<DoctorVisitPlanItemJsonBean> list) {
		if (loadingDia != null) {
			loadingDia.dismiss();
		}
		updateViewByBean(list);
		updateAddressView();
	}

	@Override
	public void onGetDoctorVisitPlanFai(String errorstr) {
		if (loadingDia != null) {
			loadingDia.dismiss();
		}
		Toast.makeText(getApplicationContext(), errorstr, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onDeleteDoctorVisitPlanSuc() {
		if (loadingDia != null) {
			loadingDia.dismiss();
		}
		deleteSelectedPlanView();
	}

	@Override
	public void onDeleteDoctorVisitPlanFai(String errorstr) {
		if (loadingDia != null) {
			loadingDia.dismiss();
		}
		Toast.makeText(getApplicationContext(), errorstr, Toast.LENGTH_SHORT).show();
	}
	
	private void deleteSelectedPlanView() {
		List<String> deletelist=new ArrayList<String>();//tv 对应index
		// Runs once DeleteDoctorVisitPlanTask reports success. Selected cells are emptied and
		// deselected, and their indices are collected as strings to compare with
		// getDoctorWorkCalendar.
		for(int i=0;i<viewItems.length;i++){
			if(selectArray[i] == 1){
				deletelist.add(String.valueOf(i));
				//从选择数组删除
				viewItems[i].setNoPlan();
				selectArray[i]=0;
				viewItems[i].setNotSelectedStatus();
			}
		}
		
		//从list里删除
		for(int i=0;i<deletelist.size();i++){
			// Removes at most one bean per deleted index; the break ends the scan right after
			// remove shifts the later elements down.
			for(int j=0;j<list.size();j++){
				if(deletelist.get(i).equals(list.get(j).getDoctorWorkCalendar())){
					list.remove(j);
					break;
				}
			}
		}
		deletelist.clear();
		Log.i("tag", "还剩"+list.size()+"个元素");
		// All selections were cleared above, so the count and the buttons are reset to match.
		selectedNum = 0;
		invisableTopbtn();
		updateAddressView();
	}

	private void updateAddressView() {
		// Rows are rebuilt from scratch on each call. Beans with a null address title are skipped,
		// and beans sharing the same "title:address" text add only one row, so three plans at one
		// address give one row.
		if(!list.isEmpty()){
			address_detail_ll.setVisibility(View.VISIBLE);
			address_detail_ll.removeAllViews();
			LayoutInflater inflater =LayoutInflater.from(getApplicationContext());
			Set<String> set=new HashSet<String>();
			boolean add=false;
			for(int i=0;i<list.size();i++){
				if (list.get(i).getDoctorWorkAddressTitle() != null) {
					String tmp=list.get(i).getDoctorWorkAddressTitle()+":"+list.get(i).getDoctorWorkAddress();
					if (set.add(tmp)) {// add the first element and return true
						add=true;
						View view=inflater.inflate(R.layout.doctor_visit_plan_address_item,address_detail_ll, false);
						TextView doc_address_name_tv=(TextView)view.findViewById(R.id.doc_address_name_tv);
						TextView doc_address_value_tv=(TextView)view.findViewById(R.id.doc_address_value_tv);
						doc_address_name_tv.setText(list.get(i).getDoctorWorkAddressTitle());
						doc_address_value_tv.setText(list.get(i).getDoctorWorkAddress());
						address_detail_ll.addView(view);
					}else{
						Log.i("tag", "有重复数据");
					}
				}
			}
			set.clear();
			// "ad" shows only if at least one row was added. An empty list hides both the rows
			// and "ad".
			if(add){
				ad.setVisibility(View.VISIBLE);
			}else{
				ad.setVisibility(View.GONE);
			}
		}else{
			address_detail_ll.setVisibility(View.GONE);
			ad.setVisibility(View.GONE);
		}
		
	}
}
