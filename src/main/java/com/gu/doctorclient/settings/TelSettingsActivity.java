/*
 * Shows the telephone settings: one on/off switch plus one row per entry with its minutes and
 * cost, and lets the user edit a row or flip the switch. onCreate either restores the raw JSON
 * saved in the bundle or starts GetTelSettingInfoTask. The result string goes through loadData,
 * which parses it, stores the server's switch state and builds the rows with updateView. Tapping a
 * row opens TelSettingConfigActivityNew for a result, and onActivityResult patches that row in
 * place. When the user leaves with the switch changed after a good load, ChangeConfigStatusTask
 * submits the new state, and its callbacks finish the activity.
 */
package com.gu.doctorclient.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gu.appapplication.controller.DialogController;
import com.gu.appapplication.controller.JSONController;
import com.gu.appapplication.jsonbean.TelInfoJsonBean;
import com.gu.appapplication.jsonbean.TelInfoListJsonBean;
import com.gu.doctorclient.R;
import com.gu.doctorclient.settings.task.ChangeConfigStatusTask;
import com.gu.doctorclient.settings.task.GetTelSettingInfoTask;
import com.leaking.slideswitch.SlideSwitch;

import java.util.ArrayList;
import java.util.List;

public class TelSettingsActivity extends Activity implements View.OnClickListener,GetTelSettingInfoTask.GetTelSettingInfoTaskDelegator,SlideSwitch.SlideListener,ChangeConfigStatusTask.ChangeConfigStatusDelegator{

	private TextView switch_status_tv,status_tv,time_tv,cost_tv;
	private LinearLayout content_ll,error_ll,cost_modify_layout;
	/**
	 * Index of the row last tapped, later overwritten by the index the edit screen returns.
	 */
	private int clickindex=0;
	private SlideSwitch switcher;
	private ImageView back;
	private Dialog loadingDialog,changeStatusDia;
	/**
	 * Raw JSON of the last fetch, saved in the bundle so a recreated activity can rebuild without
	 * a network call; empty means nothing to restore.
	 */
	private String resultstr="";
	/**
	 * Switch state reported by the server; leaving compares the switch against it to decide
	 * whether a change must be submitted.
	 */
	private boolean serverstatus=false;
	/**
	 * Starts true and only turns false once a fetch or restored result yields at least one entry;
	 * while true, leaving never submits a state change.
	 */
	private boolean getfail=true;
	/**
	 * Parallel lists indexed by row position: element i of each belongs to the i-th entry built in
	 * updateView.
	 */
	private List<TextView> costtvlist,statuslist,timetvlist;
	private List<TelInfoJsonBean> telinfolist;
	private List<LinearLayout> ll_list;
	private List<String> coststrlist,idlist,timestrlist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.doctor_tel_settings_layout);

		switch_status_tv=(TextView)findViewById(R.id.switch_status_tv);

		switcher=(SlideSwitch)findViewById(R.id.switcher);
		switcher.setSlideListener(this);
		switcher.setVisibility(View.INVISIBLE);

		error_ll=(LinearLayout)findViewById(R.id.error_ll);
		error_ll.setVisibility(View.GONE);

		content_ll=(LinearLayout)findViewById(R.id.content_ll);
		loadingDialog=DialogController.createLoadingDialogHorizontal(this,"电话配置获取中。。。",null);
		// Dismissed on both paths below, either right away for restored data or in the fetch
		// callbacks.
		loadingDialog.show();
		
		back=(ImageView)findViewById(R.id.arrow_back);
		back.setOnClickListener(this);

		String savedresult=savedInstanceState==null?null:savedInstanceState.getString("resultstr");
		// A non-empty saved string means data was fetched before recreation, so it is rendered
		// directly and the fetch is skipped.
		if(savedresult!=null&&!savedresult.equals("")){
			resultstr=savedresult;
			loadingDialog.dismiss();
			loadData(resultstr);
		}else{
			getTelSettingsFromServer();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("resultstr",resultstr);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Applied only once rows exist; the returned index picks the row, e.g. index 1 with cost
		// 50 and times 20 sets the second row to ￥50 and 20分钟.
		if(resultCode==Activity.RESULT_OK&&coststrlist!=null){

			String cost=data.getStringExtra("cost");
			String time=data.getStringExtra("times");
			clickindex=data.getIntExtra("index", 0);

			coststrlist.set(clickindex,cost);
			timestrlist.set(clickindex,time);
			costtvlist.get(clickindex).setText("￥"+cost);

			timetvlist.get(clickindex).setText(time+"分钟");
			// The saved JSON no longer matches the edited row, so it is cleared and a recreated
			// activity fetches fresh data instead.
			resultstr="";

			System.out.println("返回suc,从database获取数据");
		}else{
			System.out.println("返回false");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(costtvlist!=null){
			costtvlist.clear();
			costtvlist=null;
		}

		if(coststrlist!=null){
			coststrlist.clear();
			coststrlist=null;
		}

		if(timetvlist!=null){
			timetvlist.clear();
			timetvlist=null;
		}

		if(timestrlist!=null){
			timestrlist.clear();
			timestrlist=null;
		}

		if(ll_list!=null){
			ll_list.clear();
			ll_list=null;
		}

		if(telinfolist!=null){
			telinfolist.clear();
			telinfolist=null;
		}

		if(statuslist!=null){
			statuslist.clear();
			statuslist=null;
		}

		if(idlist!=null){
			idlist.clear();
			idlist=null;
		}


	}

	@Override
	public void onClick(View v) {

		if(v.getId()==R.id.arrow_back){
			// Leaving after a successful load with the switch moved away from the server state
			// submits the change first; the activity then finishes in the task callbacks rather
			// than here.
			if(switcher.getState()!=serverstatus&&!getfail){
				new ChangeConfigStatusTask(getApplicationContext(),
						"dianhuazixun",getStatusStr(),this).execute();
				changeStatusDia=DialogController.createLoadingDialogHorizontal(this,"更新提交中。。。",content_ll);
				changeStatusDia.show();
			}else{
				this.finish();
			}
		}else if(v.getId()==R.id.cost_modify_layout){

			// The tag set in updateView is the row index, which selects the entry handed to the
			// edit screen.
			clickindex=(Integer)v.getTag();
			startTelSettingConfigActivity();
		}

	}

	private String getStatusStr(){
		// Maps the switch to the status segment the task sends: on gives install, off gives
		// uninstall.
		return switcher.getState()?"install":"uninstall";
	}

	private void startTelSettingConfigActivity(){

		Intent intent=new Intent(getApplicationContext(),TelSettingConfigActivityNew.class);
		intent.putExtra("index", clickindex);
		// The id, minutes and cost come from the same index of the parallel lists.
		intent.putExtra("id", idlist.get(clickindex));
		intent.putExtra("times", timestrlist.get(clickindex));
		intent.putExtra("cost", coststrlist.get(clickindex));
		startActivityForResult(intent,0);
	}

	/**-------------------数据处理start-----------------------------------*/

	private void getTelSettingsFromServer(){
		GetTelSettingInfoTask task_tel=new GetTelSettingInfoTask(getApplicationContext(),this);
		task_tel.execute();
	}

	@Override
	public void onGetTelSettingInfoSuc(String resultstr) {
		// Cleared before loadData, which sets it back to true if the result holds no entries.
		getfail=false;
		loadingDialog.dismiss();
		this.resultstr=resultstr;
		loadData(resultstr);
	}

	@Override
	public void onGetTelSettingInfoFai(String errorstr) {
		getfail=true;
		loadingDialog.dismiss();
		Toast.makeText(getApplicationContext(), errorstr, Toast.LENGTH_LONG).show();
		switcher.setVisibility(View.INVISIBLE);
		error_ll.setVisibility(View.VISIBLE);
		switch_status_tv.setVisibility(View.INVISIBLE);
	}

	private void loadData(String resultstr){
		// An empty string leaves the screen as it is.
		if(!resultstr.equals("")){
			if(telinfolist==null){
				telinfolist=new ArrayList<TelInfoJsonBean>();
			}else{
				telinfolist.clear();
			}

			TelInfoListJsonBean bean=JSONController.parseTelSetting(resultstr);

			// A null parse leaves the list just emptied, so the check below falls into the error
			// branch.
			if(bean!=null){
				telinfolist=bean.getPersonlabel();
				serverstatus=bean.isList();
			}
			// No entries hides the switch and its label and shows the error layout instead of
			// rows.
			if(telinfolist==null||telinfolist.isEmpty()){
				switcher.setVisibility(View.INVISIBLE);
				error_ll.setVisibility(View.VISIBLE);
				switch_status_tv.setVisibility(View.INVISIBLE);
				getfail=true;
			}else{
				updateView(telinfolist);
				getfail=false;
				switcher.setVisibility(View.VISIBLE);
				
				if(switcher.getState()!=serverstatus){
					switcher.setState(serverstatus);
				}
				
				error_ll.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Rebuilds every parallel list from scratch, then inflates one item view per entry and adds it
	 * to content_ll; inflate gets false so each view is attached only by the explicit addView.
	 */
	public void updateView(List<TelInfoJsonBean> list){

		if(list==null||list.isEmpty()){
			return;
		}

		//实例化控件
		if(costtvlist==null){
			costtvlist=new ArrayList<TextView>();
		}else{
			costtvlist.clear();
		}

		if(timetvlist==null){
			timetvlist=new ArrayList<TextView>();
		}else{
			timetvlist.clear();
		}

		if(timestrlist==null){
			timestrlist=new ArrayList<String>();
		}else{
			timestrlist.clear();
		}

		if(coststrlist==null){
			coststrlist=new ArrayList<String>();
		}else{
			coststrlist.clear();
		}

		if(statuslist==null){
			statuslist=new ArrayList<TextView>();
		}else{
			statuslist.clear();
		}

		if(idlist==null){
			idlist=new ArrayList<String>();
		}else{
			idlist.clear();
		}

		if(ll_list==null){
			ll_list=new ArrayList<LinearLayout>();
		}else{
			ll_list.clear();
		}

		LayoutInflater inflater=LayoutInflater.from(getApplicationContext());
		// Element i of each list and tag i on the cost layout tie every row to entry i.
		for(int i=0;i<list.size();i++){
			View view=inflater.inflate(R.layout.doctor_tel_settings_layout_item,content_ll,false);

			status_tv=(TextView)view.findViewById(R.id.switch_title_tv);
			// Rows start in the open layout, status label hidden and cost layout shown;
			// onSwitherStatusChanged swaps them.
			status_tv.setVisibility(View.INVISIBLE);
			statuslist.add(status_tv);

			time_tv=(TextView)view.findViewById(R.id.time_tv);
			time_tv.setText(list.get(i).getTimes()+"分钟");
			timetvlist.add(time_tv);
			timestrlist.add(String.valueOf(list.get(i).getTimes()));
			idlist.add(String.valueOf(list.get(i).getId()));

			cost_modify_layout=(LinearLayout)view.findViewById(R.id.cost_modify_layout);
			cost_modify_layout.setVisibility(View.VISIBLE);
			cost_modify_layout.setTag(i);
			cost_modify_layout.setOnClickListener(this);
			ll_list.add(cost_modify_layout);

			cost_tv=(TextView)view.findViewById(R.id.cost_tv);
			cost_tv.setText("￥"+list.get(i).getAmount());
			costtvlist.add(cost_tv);
			coststrlist.add(String.valueOf(list.get(i).getAmount()));

			content_ll.addView(view);
		}
	}

	/**
	 * Open hides each row's status label and shows its cost layout, closed does the reverse; it
	 * loops over telinfolist's size, so statuslist and ll_list must hold at least that many views.
	 */
	private void onSwitherStatusChanged(boolean open){
		if(open){
			switch_status_tv.setText("已开启");
			for(int i=0;i<telinfolist.size();i++){
				statuslist.get(i).setVisibility(View.INVISIBLE);
				ll_list.get(i).setVisibility(View.VISIBLE);
			}
		}else{
			switch_status_tv.setText("已关闭");
			for(int i=0;i<telinfolist.size();i++){
				statuslist.get(i).setVisibility(View.VISIBLE);
				ll_list.get(i).setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Same rule as the back arrow: submit a changed state first, otherwise leave at once.
		if(switcher.getState()!=serverstatus&&!getfail){
			new ChangeConfigStatusTask(getApplicationContext(),"dianhuazixun",getStatusStr(),
					this).execute();
			changeStatusDia=DialogController.createLoadingDialogHorizontal(this,"更新提交中。。。",content_ll);
			changeStatusDia.show();
		}else{
			super.onBackPressed();
		}
	}

	//-----------------------状态切换----------------------------------------------------

	@Override
	public void open(int position) {
		// The position argument is not used; only the new on or off state matters.
		onSwitherStatusChanged(true);
	}

	@Override
	public void close(int position) {
		onSwitherStatusChanged(false);
	}

	@Override
	public void onChangeConfigStatusSuc() {
		// Both outcomes finish the activity; a failure only adds a short toast with the error
		// text.
		changeStatusDia.dismiss();
		this.finish();
	}

	@Override
	public void onChangeConfigStatusFai(String errorstr) {
		changeStatusDia.dismiss();
		Toast.makeText(getApplicationContext(), errorstr, Toast.LENGTH_SHORT).show();
		this.finish();
	}


}
