/*
 * Shows one patient's health file and lets the doctor edit it in place. onCreate binds the views
 * and calls refresh, which starts GetHealthInfoTask; its result arrives in onGetHealthInfoSuc,
 * which fills the header, the tags, the first-diagnosis section and a list of other diagnosis rows
 * ordered by time. Clicks open editing screens through startActivityForResult, and
 * onActivityResult applies each returned value straight to the views instead of reloading. The
 * slide switch sends its new value through UpdateFreeChatflagTask and is put back on failure. A
 * failed load sets neterror, which blocks most navigation, and comeBackRefreshAdapter links a
 * tapped picture grid to the result of its preview screen.
 */
package com.gu.doctorclient.patient.information;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.gu.appapplication.controller.AnimationController;
import com.gu.appapplication.controller.DialogController;
import com.gu.appapplication.controller.ImageLoader;
import com.gu.appapplication.controller.StringUtil;
import com.gu.appapplication.controller.VibrateController;
import com.gu.appapplication.data.TagData;
import com.gu.appapplication.jsonbean.FieldJsonBean;
import com.gu.appapplication.jsonbean.HealthFileJsonBean;
import com.gu.appapplication.view.MyGridView;
import com.gu.appapplication.view.TagGroup;
import com.gu.appapplication.voice.player.MusicPlayerManager;
import com.gu.doctorclient.R;
import com.gu.doctorclient.patient.information.task.GetHealthInfoTask;
import com.gu.doctorclient.patient.information.task.TypeTool;
import com.gu.doctorclient.patient.information.task.UpdateFreeChatflagTask;
import com.gu.doctorclient.tab.addresslist.PersonalTagManagerNewActivity;
import com.gu.doctorclient.tab.addresslist.remarkinfo.RemarkInfoActivity;
import com.gu.imagescan.DownLoadBitmapTask;
import com.gu.imagescan.GridViewPreviewActivity;
import com.leaking.slideswitch.SlideSwitch;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 病人信息界面
 */
public class PatientInfoActivity extends Activity implements  View.OnClickListener,
    GetHealthInfoTask.GetHealthInfoDelegator, SlideSwitch.SlideListener,UpdateFreeChatflagTask.UpdateFreeChatDelegator {
	
    /**
     * TextView控件,病人绿色通道开关的状态
     */
    private TextView switch_state_tv;
    
    /**
     * 开关控件
     */
    private SlideSwitch switcher;
	
	/**
	 * 返回键图片
	 */
	private ImageView arrow_back;
	
	/**
	 * 标签请求
	 */
	private static final int REMARK_TAG_REQUEST = 1;
	
	/**
	 * 增加一般诊断请求
	 */
	private static final int ADD_GENER_DIAGNOSISI_REQUEST = 2;
	
	/**
	 * 更新首次诊断请求
	 */
	private static final int UPDATE_FIRST_DIAGNOSISI_REQUEST = 3;
	
	/**
	 * 编辑一般诊断请求
	 */
	private static final int EDIT_GENER_DIAGNOSISI_REQUEST = 4;
	
	/**
	 * 修改基本信息请求
	 */
	private static final int EDIT_BASIC_DIAGNOSISI_REQUEST = 5;
	
	/**
	 * 图片查看请求
	 */
	private static final int REQUEST_PIC_ITEM_CLK = 6;
	
	/**
	 * 病人的用户名
	 */
	private TextView user_name_tv;
	
	/**
	 * 病人的年龄
	 */
	private TextView age_tv;
	
	/**
	 * 患者编号
	 */
	private TextView num_tv;
	
	/**
	 * 病人的分组
	 */
	private TextView remark_tv;
	
	/**
	 * 病人的头像
	 */
	private RoundedImageView user_iv;
	
	/**
	 * 基本信息按钮
	 */
	private LinearLayout patient_info_ll;
	
	/**
	 * 添加组别按钮
	 */
	private ImageView modify_remark;
	
	/**
	 * 编辑首次诊断按钮
	 */
	private ImageView modify_first_diagnosis;
	
	/**
	 * 首次诊断栏的第一个子布局
	 */
	private LinearLayout first_diagnosis_out;
	
	/**
	 * 没有首次诊断记录布局
	 */
	private LinearLayout first_no_diagnosis_out;
	
	/**
	 * 首次诊断内容动态扩充布局
	 */
	private LinearLayout first_diagnosis_content;
	
	/**
	 * 定制诊断栏的第一个子布局
	 */
	private RelativeLayout define_diagnosis_out;
	
	/**
	 * 定制诊断内容动态扩充布局
	 */
	private LinearLayout define_diagnosis_content;
	
	/**
	 * 没有定制诊断时的布局
	 */
	private LinearLayout define_no_diagnosis_out;
	
	/**
	 * 添加一般诊断按钮(bottom布局内有)
	 */
	private TextView bottom;
	
	/**
	 * 顶层ScrollView
	 */
	private ScrollView sv;
	
	/**
	 * 标签组
	 */
	private TagGroup his_tag;
	
	/**
	 * 消息源
	 */
	private List<TagData> tagdata;
	
	/**
	 * 没有组别
	 */
	private TextView tag_empty_tv;
	
	/**
	 * 添加首次诊断文本
	 */
	private TextView add_first_diagnosis_tv;
	
	/**
	 * 添加一般诊断文本
	 */
	private TextView add_define_diagnosis_tv;
	
	/**
	 * handler
	 */
	private Handler handler;
	
	/**
	 * 病人id
	 */
	private String personId;
	
	/**
	 * 加载等待条
	 */
	private Dialog loadingDia;
	
	/**
	 * 网络异常
	 */
	private boolean neterror = false;
	
	/**
	 * Binds every view and registers this activity as their click listener before refresh starts
	 * the load, so all views exist by the time the delegator callbacks run.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.patient_info_activity_layout);
        
        // Created first because the delayed scroll below and the delayed scrolls and removals in
        // onActivityResult all post through this handler.
        handler = new Handler();
        switch_state_tv = (TextView)findViewById(R.id.switch_state_tv);
        switcher  = (SlideSwitch)findViewById(R.id.switcher);
        arrow_back = (ImageView)findViewById(R.id.arrow_back);
        arrow_back.setOnClickListener(this);
        user_iv = (RoundedImageView)findViewById(R.id.user_iv);
        remark_tv = (TextView)findViewById(R.id.remark_tv);
        patient_info_ll = (LinearLayout)findViewById(R.id.patient_info_ll);
        patient_info_ll.setOnClickListener(this);
        user_name_tv = (TextView)findViewById(R.id.user_name_tv);
        age_tv = (TextView)findViewById(R.id.age_tv);
        num_tv = (TextView)findViewById(R.id.num_tv);
        add_first_diagnosis_tv= (TextView)findViewById(R.id.add_first_diagnosis_tv);
        add_first_diagnosis_tv.setOnClickListener(this);
        add_define_diagnosis_tv= (TextView) findViewById(R.id.add_define_diagnosis_tv);
        add_define_diagnosis_tv.setOnClickListener(this);
        bottom = (TextView)findViewById(R.id.bottom);
        bottom.setOnClickListener(this);
        
        tag_empty_tv = (TextView)findViewById(R.id.tag_empty_tv);
        modify_remark = (ImageView)findViewById(R.id.modify_remark);
        modify_remark.setOnClickListener(this);
        modify_group = (ImageView)findViewById(R.id.modify_group);
        modify_group.setOnClickListener(this);
        modify_first_diagnosis = (ImageView)findViewById(R.id.modify_first_diagnosis);
        modify_first_diagnosis.setOnClickListener(this);
       
        // The patient id from the "personid" extra. It is passed to both tasks and to every child
        // screen, and it is null when the extra is absent.
        personId = getIntent().getStringExtra("personid");
        first_diagnosis_out = (LinearLayout)findViewById(R.id.first_diagnosis_out);
        first_no_diagnosis_out = (LinearLayout)findViewById(R.id.first_no_diagnosis_out);
        first_diagnosis_content= (LinearLayout)findViewById(R.id.first_diagnosis_content);
        define_diagnosis_out = (RelativeLayout)findViewById(R.id.define_diagnosis_out);
        define_diagnosis_content= (LinearLayout)findViewById(R.id.define_diagnosis_content);
        define_no_diagnosis_out = (LinearLayout)findViewById(R.id.define_no_diagnosis_out);
        
        sv = (ScrollView)findViewById(R.id.sv);
        // Posting with a 100 ms delay runs the scroll after the content has been laid out, so the
        // screen opens at the top.
        handler.postDelayed(new Runnable(){

			@Override
			public void run() {
				sv.scrollTo(0, 0);
			}
        	
        }, 100);
        
        his_tag = (TagGroup)findViewById(R.id.his_tag);
        
       
        // One list is reused for every setTags call; each writer clears it before refilling it.
        tagdata = new ArrayList<TagData>();
        
        
        refresh();
	}

	/**
	 * 刷新界面
	 */
	private void refresh() {
		// The dialog is created once and reused. Because refresh runs from onCreate, this "加载中..."
		// dialog is the one that updateSwitcher later shows as well.
		if(loadingDia == null){
        	loadingDia = DialogController.createLoadingDialogHorizontal(this, "加载中...", null);
        }
        loadingDia.show(); 
        // Runs asynchronously and reports back to this activity through onGetHealthInfoSuc or
        // onGetHealthInfoFai, both of which dismiss the dialog.
        new GetHealthInfoTask(getApplicationContext() , personId, this).execute();
	}

	/**
	 * 初始化刷新内容
	 * @param jsonbean
	 */
	private void updateView(HealthFileJsonBean jsonbean) {
		// A null or zero-length name shows "未设置".
		user_name_tv.setText(jsonbean.getName()==null || jsonbean.getName().length()==0 ? "未设置" : jsonbean.getName());
		
		// StringUtil.getAge turns the raw age value into years; with no age the view is hidden.
		if(jsonbean.getAge() != null){
			Log.e("tag", ""+StringUtil.getAge(jsonbean.getAge())+"岁");
		    age_tv.setText(""+StringUtil.getAge(jsonbean.getAge())+"岁");
		} else {
			age_tv.setVisibility(View.GONE);
		}
		 
		if(jsonbean.getPatientNumber() != null) {
	    	num_tv.setVisibility(View.VISIBLE);
	    	num_tv.setText(jsonbean.getPatientNumber());
	    } else {
	    	num_tv.setVisibility(View.GONE);
	    }
	    
	    // A null flag counts as off here, and Boolean.TRUE.equals below treats null the same way,
	    // so the switch, label, border and name colors all agree for null, false and true.
	    switcher.setSlideListener(this);
	    switcher.setStateNoCallListener(jsonbean.getUnlimitedServiceTime()==null ? false : jsonbean.getUnlimitedServiceTime());
	    switch_state_tv.setText(Boolean.TRUE.equals(jsonbean.getUnlimitedServiceTime())? "已打开":"已关闭");
	    switch_state_tv.setTextColor(Boolean.TRUE.equals(jsonbean.getUnlimitedServiceTime())? 
	    		getResources().getColor(R.color.round_border_light_blue) : getResources().getColor(R.color.gray_700));
	    
	    user_iv.setBorderColor( Boolean.TRUE.equals(jsonbean.getUnlimitedServiceTime()) ? 
	    		getResources().getColor(R.color.round_border_light_blue)
	    		: getResources().getColor(R.color.round_border_silvery));
	    user_name_tv.setTextColor(Boolean.TRUE.equals(jsonbean.getUnlimitedServiceTime())? 
	    		getResources().getColor(R.color.round_border_light_blue) : getResources().getColor(R.color.gray_700));
	    remark_tv.setText(jsonbean.getGroupName()==null || jsonbean.getGroupName().length()==0 ? "无" : jsonbean.getGroupName());
	    
	    // Each name becomes a TagData built with true, and the group is put in look mode; a null
	    // or empty list shows the "no tags" text instead.
	    if(jsonbean.getTagNames()!=null && !jsonbean.getTagNames().isEmpty()) {
	    	his_tag.setVisibility(View.VISIBLE);
		    tag_empty_tv.setVisibility(View.GONE);
		    
	    	tagdata.clear();
		    for(int i=0; i<jsonbean.getTagNames().size(); i++) {
		    	tagdata.add(new TagData(jsonbean.getTagNames().get(i), true));
		    }
		    
		    his_tag.setTags(tagdata);
		    his_tag.setLookmode(true);
		    
	    } else {
	    	his_tag.setVisibility(View.GONE);
		    tag_empty_tv.setVisibility(View.VISIBLE);
	    }
	    
	    Log.e("tag", "首诊时间："+jsonbean.getFirstDiagnosisDate());

	    // Both sections are rebuilt from scratch: each helper first clears its old rows and their
	    // grid adapters.
	    updateFirstView(jsonbean.getFirstDiagnosisList());
	    updateNotFirstView(jsonbean.getDiagnosisList());
	}

	/**
	 * 更新首次诊断视图
	 * @param sourcelist
	 */
	private void updateFirstDiagnosisView(List<FieldJsonBean> sourcelist) {
		first_no_diagnosis_out.setVisibility(View.GONE);
		first_diagnosis_out.setVisibility(View.VISIBLE);
		
		for(int i=0; i<sourcelist.size(); i++) {
			View view;
			view = LayoutInflater.from(getApplicationContext())
					.inflate(R.layout.patient_first_diagnosis_layout_pic_item, first_diagnosis_content, false);
			TextView title_tv = (TextView)view.findViewById(R.id.title_tv);
			first_diagnosis_content.addView(view);
			
			// "IMG" rows show a picture grid built from the content. "MEMO" rows append the
			// ticked options, each followed by a comma, to the title ("A&true↑B&false↑" shows
			// "A,"). Any other type shows the title with empty text for null content.
			if(sourcelist.get(i).getAcographyType().equals("IMG")) {
				title_tv.setText(sourcelist.get(i).getTitle()+":");
				MyGridView gv = (MyGridView)view.findViewById(R.id.gv);
				gv.setVisibility(View.VISIBLE);
				final List<String> list = new ArrayList<String>();
				// Only the "http:" parts of the comma-separated content become grid items; other
				// parts are dropped.
				initAddressList(sourcelist.get(i).getContent(), list);
				
				final GridAdapter adapter  = new GridAdapter(getApplicationContext(), list, gv);
				gv.setAdapter(adapter);
				gv.setOnItemClickListener(new AdapterView.OnItemClickListener(){

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent(getApplicationContext(), GridViewPreviewActivity.class);
						intent.putExtra("url", list.get(position));
						startActivityForResult(intent, REQUEST_PIC_ITEM_CLK);
						// This is recorded when an image is tapped, so that onActivityResult for
						// REQUEST_PIC_ITEM_CLK refreshes this grid's adapter. The result can only
						// arrive later on the main thread, so setting it after the start call
						// still comes first.
						comeBackRefreshAdapter = adapter;
					}
					
				});
				
			} else if(sourcelist.get(i).getAcographyType().equals("MEMO")){
				// The first regex removes each unticked option together with its trailing arrow.
				// The second then turns every remaining "&true" marker, with its optional arrow,
				// into a comma.
				title_tv.setText(sourcelist.get(i).getTitle()+"："+(sourcelist.get(i).getContent()==null ? "" : sourcelist.get(i).getContent().replaceAll("[^↑]*&false↑?", "").replaceAll("&true↑?", ",")));
			} else {
				title_tv.setText(sourcelist.get(i).getTitle()+"："+(sourcelist.get(i).getContent()==null ? "" : sourcelist.get(i).getContent()));
			}
			
		}
	}

	private void initAddressList(String content, List<String> list){
		
		if(content != null && list != null) {
			String[] strs = content.split(",");
			for(int i=0; i<strs.length; i++) {
				if(strs[i].startsWith("http:")){//确定是图片地址
					list.add(strs[i]);
				}
			}
		}
		
	}
	
	/**
	 * 定制诊断下是否存在数据
	 */
	private void ifDefineDiagnosisEmptyDismissView() {
		// Called after a row is removed. When the last row is gone it hides the section and its
		// bottom add button and shows the empty layout, which is the inverse of the block at the
		// top of addTimeLineView.
		if(define_diagnosis_content.getChildCount() == 0) {
			bottom.setVisibility(View.GONE);
			define_diagnosis_out.setVisibility(View.GONE);
			define_no_diagnosis_out.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 隐藏首诊视图
	 */
	private void dismissFirstDiagnosisView() {
	    // The first section has no bottom button, so only its two layouts are swapped.
	    first_diagnosis_out.setVisibility(View.GONE);
	    first_no_diagnosis_out.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 隐藏一般诊断视图
	 */
	private void dismissNotFirstDiagnosisView() {
		// Same swap as ifDefineDiagnosisEmptyDismissView, but done unconditionally when the loaded
		// list is empty.
		bottom.setVisibility(View.GONE);
		define_diagnosis_out.setVisibility(View.GONE);
		define_no_diagnosis_out.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 动态构造放入扩展布局
	 * @param data
	 */
	private int addTimeLineView(FieldJsonBean data) {
		
		// The first row added reveals the section and the add button and hides the empty layout.
		if(define_diagnosis_out.getVisibility() != View.VISIBLE) {
			define_diagnosis_out.setVisibility(View.VISIBLE);
			bottom.setVisibility(View.VISIBLE);
			define_no_diagnosis_out.setVisibility(View.GONE);
		}
		
		View view =LayoutInflater.from(getApplicationContext())
				.inflate(R.layout.patient_define_diagnosis_layout_pic_item, 
						  define_diagnosis_content, false);
		ImageView edit = (ImageView)view.findViewById(R.id.edit);
		edit.setOnClickListener(this);
		edit.setTag(data);
		
		TextView time_tv = (TextView)view.findViewById(R.id.time_tv);
		time_tv.setText(data.getTime());
		TextView content_tv = (TextView)view.findViewById(R.id.content_tv);
		
		// A null title hides the content line, so the row shows only the time and the pictures.
		if(data.getTitle()==null) {
		    content_tv.setVisibility(View.GONE);
		} else {
			content_tv.setText(data.getTitle());
		}
		
		//第一步：先根据时间顺序查找插入的位置
		int i = getPositionByTimeOrder(data);
		
		//找到位置则插入到该位置，否则添加到末尾
		if(i >= 0) {
		    define_diagnosis_content.addView(view, i);
		} else {
			define_diagnosis_content.addView(view);
		}
		
		MyGridView gv = (MyGridView)view.findViewById(R.id.gv);
		final List<String> list = new ArrayList<String>();
		// initDownloadList clears the list and then keeps the "http:" entries of the content.
		initDownloadList(data, list);
		final GridAdapter adapter =new GridAdapter(getApplicationContext(), list, gv);
		
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Recorded before the preview starts so that onActivityResult can refresh this
				// grid when the preview returns.
				comeBackRefreshAdapter = adapter;
				Intent intent = new Intent(getApplicationContext(), GridViewPreviewActivity.class);
				intent.putExtra("url", list.get(position));
				startActivityForResult(intent, REQUEST_PIC_ITEM_CLK);
			}
			
		});
		
		gv.setAdapter(adapter);
		return i;
	}

	/**
	 * 通过时间顺序查询适合插入的位置
	 * @param data
	 * @return
	 */
	private int getPositionByTimeOrder(FieldJsonBean data) {
		int i = 0;
		for(i=0; i<define_diagnosis_content.getChildCount(); i++) {
			String time = ((TextView)define_diagnosis_content.getChildAt(i)
					.findViewById(R.id.time_tv)).getText().toString();
			if(data.getTime().compareTo(time) >= 0) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 把data中的content中的图片url链接提取出来
	 * @param data
	 * @param list
	 */
	private void initDownloadList(FieldJsonBean data, List<String> list) {
		// Clears first, so a reused list holds only this bean's URLs. With null data, content or
		// list the list is left untouched.
		if(data != null && data.getContent() != null && list != null) {
			list.clear();
			
			String[] strs = data.getContent().split(",");
			for(int i=0; i<strs.length; i++) {
				if(strs[i].startsWith("http:")){//确定是图片地址
					list.add(strs[i]);
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Empties the shared tag list and drops the stored adapter, so that list and the picture
		// grid are no longer referenced from here.
		if(tagdata != null){
			tagdata.clear();
		}
		comeBackRefreshAdapter = null;
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	/**
	 * 添加组别按钮
	 */
	private ImageView modify_group;

	/**
	 * Dispatches by view id. Every branch except back, edit and modify_first_diagnosis checks
	 * neterror first and shows toastNetError instead of opening a screen. Both the remark and
	 * group buttons use REMARK_TAG_REQUEST, so one result branch handles both.
	 */
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.modify_remark) {
			if(neterror) {
				toastNetError();
			}else {
				Intent intent = new Intent(getApplicationContext(), RemarkInfoActivity.class);
				intent.putExtra("personid", personId);
				startActivityForResult(intent, REMARK_TAG_REQUEST);
			}
		} else if(v.getId() == R.id.arrow_back) {
			finish();
        } else if(v.getId() == R.id.modify_group) {
        	if(neterror) {
				toastNetError();
			}else {
				Intent intent = new Intent(getApplicationContext(), PersonalTagManagerNewActivity.class);
				intent.putExtra("personid", personId);
				startActivityForResult(intent, REMARK_TAG_REQUEST);
        	}
        } else if(v.getId() == R.id.bottom) {
        	if(neterror) {
				toastNetError();
			}else {
	        	Intent intent = new Intent(getApplicationContext(), DefineDiagnosisActivity.class);
	            intent.putExtra("personid", personId);
	            // Both "add" entry points send the same extras and the same request code, so both
	            // are handled by the ADD branch in onActivityResult.
	            intent.putExtra("recordType", TypeTool.recordTypeString(TypeTool.RecordType.GENER));
	            intent.putExtra("acographyType", "IMG");
	            startActivityForResult(intent, ADD_GENER_DIAGNOSISI_REQUEST); 
        	}
        } else if(v.getId() == R.id.add_define_diagnosis_tv) {
        	if(neterror) {
				toastNetError();
			}else {
	        	Intent intent = new Intent(getApplicationContext(), DefineDiagnosisActivity.class);
	            intent.putExtra("personid", personId);
	            intent.putExtra("recordType", TypeTool.recordTypeString(TypeTool.RecordType.GENER));
	            intent.putExtra("acographyType", "IMG");
	            startActivityForResult(intent, ADD_GENER_DIAGNOSISI_REQUEST); 
        	}
        } else if(v.getId() == R.id.edit) {
        	// The bean comes from the tag set in addTimeLineView and is sent as the "data" extra;
        	// the editor's answer comes back under EDIT_GENER_DIAGNOSISI_REQUEST.
        	FieldJsonBean data = (FieldJsonBean)v.getTag();
        	Intent intent = new Intent(getApplicationContext(), DefineDiagnosisActivity.class);
        	intent.putExtra("data", data);
            intent.putExtra("personid", personId);
            intent.putExtra("recordType", TypeTool.recordTypeString(TypeTool.RecordType.GENER));
            intent.putExtra("acographyType", "IMG");
            startActivityForResult(intent, EDIT_GENER_DIAGNOSISI_REQUEST); 
        } else if(v.getId() == R.id.add_first_diagnosis_tv) {
        	if(neterror) {
				toastNetError();
			}else {
	        	Intent intent = new Intent(getApplicationContext(), FirstDiagnosisActivity.class);
	            intent.putExtra("personid", personId);
	            startActivityForResult(intent, UPDATE_FIRST_DIAGNOSISI_REQUEST); 
        	}
        } else if(v.getId() == R.id.modify_first_diagnosis) {
        	Intent intent = new Intent(getApplicationContext(), FirstDiagnosisActivity.class);
            intent.putExtra("personid", personId);
            startActivityForResult(intent, UPDATE_FIRST_DIAGNOSISI_REQUEST); 
        } else if(v.getId() == R.id.patient_info_ll){
        	if(neterror) {
				toastNetError();
			}else {
        		Intent intent = new Intent(getApplicationContext(), BasicDiagnosisActivity.class);
        		intent.putExtra("personid", personId);
        		startActivityForResult(intent, EDIT_BASIC_DIAGNOSISI_REQUEST);
			}
        }
	}

	/**
	 * Activity请求回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each branch applies the returned values to the views directly, without calling refresh
		// again.
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == REMARK_TAG_REQUEST && resultCode == RESULT_OK) {//刷新成功
			if(data.getStringExtra("newtagstr") != null) {
				// Tags come back joined with "↑", so "a↑b" gives two tags. An empty string splits
				// into one empty element, and that case is treated as having no tags.
				String[] tags = data.getStringExtra("newtagstr").split("↑");
				
				if(tags.length == 1 && tags[0].equals("")) {//empty
					his_tag.setVisibility(View.GONE);
					tag_empty_tv.setVisibility(View.VISIBLE);
					// No tags remain, so the tag list below is emptied.
					tags = new String[0];
				} else {
					his_tag.setVisibility(View.VISIBLE);
					tag_empty_tv.setVisibility(View.GONE);
				}
				
				tagdata.clear();
				for(int i=0; i<tags.length; i++) {
					tagdata.add(new TagData(tags[i], true));
				}
				
			    his_tag.setTags(tagdata);
			}
			
			if(data.getStringExtra("groupname")!= null) {
				// A lone "↑" means the patient has no group, shown as "无".
				if(data.getStringExtra("groupname").equals("↑")) {
					remark_tv.setText("无");
				} else {
					remark_tv.setText(data.getStringExtra("groupname"));
				}
			}
			
		} else if(requestCode == ADD_GENER_DIAGNOSISI_REQUEST && resultCode == RESULT_OK) {
			if(data.getSerializableExtra("data") != null) {
				FieldJsonBean bean = (FieldJsonBean)data.getSerializableExtra("data");
				// The return value is the row's index, or -1 when the row was appended. After 500
				// ms, once the new row has been laid out, the view scrolls to the section top plus
				// the row's top within the content container, or to the section top alone for -1.
				final int scrollPosition = addTimeLineView(bean);
				
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						sv.smoothScrollTo(0, scrollPosition==-1 ? define_diagnosis_out.getTop() : define_diagnosis_out.getTop() +
							define_diagnosis_content.getChildAt(scrollPosition).getTop());
					}
				}, 500);
			}
			
		} else if(requestCode == EDIT_GENER_DIAGNOSISI_REQUEST && resultCode == RESULT_OK
				&& data.getStringExtra("delete_define_dia_id") != null) {
			// This delete branch is tested before the modify branch, so a result carrying a delete
			// id takes this path even if it also carries "data".
			String deleteid = data.getStringExtra("delete_define_dia_id");
			final View view  = findViewByDeleteId(deleteid);
			
			// The row is looked up now and removed after 500 ms. Its grid adapter is cleared after
			// removal, and then the empty-section check runs.
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if(view != null){
						define_diagnosis_content.removeView(view);
						//清除view中GridView的数据
						clearGridViewData(view);
						ifDefineDiagnosisEmptyDismissView();
					}
				}
			}, 500);
			
			
		} else if(requestCode == EDIT_GENER_DIAGNOSISI_REQUEST && resultCode == RESULT_OK 
				&& data.getSerializableExtra("data") != null) {
			FieldJsonBean modifydata = (FieldJsonBean)data.getSerializableExtra("data");
			// The old row is found by the edited bean's id and removed, and the bean is then
			// inserted again by time, so a changed time moves the row. If no row matches, the bean
			// is simply added.
			String deleteid = String.valueOf(modifydata.getId());
			Log.e("tag", "deleteid ="+deleteid);
			
			View view = findViewByDeleteId(deleteid);
			if(view != null){
				define_diagnosis_content.removeView(view);
			}
			
			final int scrollPosition = addTimeLineView(modifydata);
			
			handler.postDelayed(new Runnable()  {

				@Override
				public void run() {
					// For an appended row (-1), this scrolls to the section's bottom instead of
					// its top, because the row is at the end.
					sv.smoothScrollTo(0, scrollPosition == -1 ? define_diagnosis_out.getBottom() : 
							define_diagnosis_out.getTop() +
							define_diagnosis_content.getChildAt(scrollPosition).getTop());
					
				}
				
			}, 500);
			
		} else if(requestCode == UPDATE_FIRST_DIAGNOSISI_REQUEST && resultCode == RESULT_OK
				&& data.getSerializableExtra("updatelist") != null) {
			// updateFirstView rebuilds the first section from this list. It copies what it needs
			// into view text and new URL lists, so clearing the returned list afterwards does not
			// change the rows shown.
			List<FieldJsonBean> list = (List<FieldJsonBean>)data.getSerializableExtra("updatelist");
			if(list != null) {
				updateFirstView(list);
				list.clear();
			}
			
		} else if(requestCode == EDIT_BASIC_DIAGNOSISI_REQUEST && resultCode == RESULT_OK 
				&& data.getSerializableExtra("rInfo") != null){
			// The age string is parsed with Integer.valueOf and shown only when greater than zero;
			// a null name shows "未设置".
			BasicInfo info = (BasicInfo)data.getSerializableExtra("rInfo");
			user_name_tv.setText(info.getName()==null ? "未设置" : info.getName());
			
			if(info.getAge() != null && Integer.valueOf(info.getAge())>0){
				age_tv.setVisibility(View.VISIBLE);
				age_tv.setText(info.getAge()+"岁");
			} else {
			    age_tv.setVisibility(View.GONE);
			}
			
			if(info.getPatientNumber()!=null) {
				num_tv.setVisibility(View.VISIBLE);
				num_tv.setText(info.getPatientNumber());
			} else {
				num_tv.setVisibility(View.GONE);
			}
		
		} else if(requestCode == REQUEST_PIC_ITEM_CLK && comeBackRefreshAdapter != null) {//点击图片后回退重新加载
			Log.i("tag", "------------reload Adapter!!------------");
			comeBackRefreshAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * The adapter of the grid whose picture was last tapped. It is set in the grid click
	 * listeners, read when REQUEST_PIC_ITEM_CLK returns, and set to null in onDestroy.
	 */
	private GridAdapter comeBackRefreshAdapter;

	/**
	 * 更新首诊栏
	 * @param list
	 */
	private void updateFirstView(List<FieldJsonBean> list) {
		// The old rows' adapters are cleared before the rows are removed, because the row views
		// are still needed to reach their grids. Used both for the first load and for the result
		// from the first-diagnosis screen.
		clearFirstGridViewList();//清除GridView的消息源
		
		first_diagnosis_content.removeAllViews();
		if(list != null && !list.isEmpty()) {
			updateFirstDiagnosisView(list);
		} else {
			dismissFirstDiagnosisView();
		}
	}

	/**
	 * 跟新一般诊断栏（delegate）
	 * @param list
	 */
	private void updateNotFirstView(List<FieldJsonBean> list) {
		// Each entry goes through addTimeLineView, which places it by time, so the rows end up
		// newest first whatever the order of the list.
		clearNotFirstGridViewList();//清除GridView的消息源
		
		define_diagnosis_content.removeAllViews();
		if(list != null && !list.isEmpty()) {
			for(int i=0; i<list.size(); i++) {
				addTimeLineView(list.get(i));
			}
		} else {
			dismissNotFirstDiagnosisView();
		}
	}
	
	/**
	 * 清理首诊下GridView的数据
	 */
	private void clearFirstGridViewList() {
		// In this section only "IMG" rows get an adapter, so the other rows return null and are
		// skipped.
		for(int i=0; i<first_diagnosis_content.getChildCount(); i++) {
			MyGridView gv = (MyGridView)first_diagnosis_content.getChildAt(i).findViewById(R.id.gv);
			GridAdapter adapter = (GridAdapter)gv.getAdapter();
			
			if(adapter != null){
				adapter.clear();
			}
		}
	}
	
	/**
	 * 清理一般诊断下GridView的数据
	 */
	private void clearNotFirstGridViewList() {
		// Every row here got an adapter in addTimeLineView; the null check still covers any row
		// without one.
		for(int i=0; i<define_diagnosis_content.getChildCount(); i++) {
			MyGridView gv = (MyGridView)define_diagnosis_content.getChildAt(i).findViewById(R.id.gv);
			GridAdapter adapter = (GridAdapter)gv.getAdapter();
			
			if(adapter != null){
				adapter.clear();
			}
		}
	}
	
	/**
	 * 通过id查找view
	 * @param id
	 * @return
	 */
	private View findViewByDeleteId(String id) {
		// Matches by comparing String.valueOf of the stored bean's id with the given id. It
		// returns the first matching row, or logs and returns null.
		for(int i=0; i<define_diagnosis_content.getChildCount(); i++) {
			FieldJsonBean bean = (FieldJsonBean) define_diagnosis_content.getChildAt(i).findViewById(R.id.edit).getTag();
			if(id.equals(String.valueOf(bean.getId()))) {
				return define_diagnosis_content.getChildAt(i);
			}
		}
		Log.e("tag", "没找到删除view !");
		return null;
	}
	
	/**
	 * 清除view中GridView的数据
	 * @param view
	 */
	private void clearGridViewData(View view){
		// Only called for rows of the diagnosis list, and each of those got an adapter in
		// addTimeLineView, so no null check is made.
		MyGridView gv = (MyGridView)view.findViewById(R.id.gv);
		GridAdapter adapter = (GridAdapter)gv.getAdapter();
		adapter.clear();
	}

	/**
	 * A null bean shows a parse-error toast but leaves neterror false. Otherwise the avatar comes
	 * from the memory cache, or, on a cache miss, DownLoadBitmapTask loads it into user_iv.
	 */
	@Override
	public void onGetHealthInfoSuc(HealthFileJsonBean bean){
		loadingDia.dismiss();
		
		if(bean != null) {
			updateView(bean);
			if(bean.getUrl() != null) {
				Bitmap bm = ImageLoader.getInstance().getBitmapFromMemCache(bean.getUrl());
				if(bm == null) {
					new DownLoadBitmapTask(bean.getUrl(), user_iv).execute();
				} else {
					user_iv.setImageBitmap(bm);
				}
			} 
		} else {
			Toast.makeText(getApplicationContext(), "解析错误", Toast.LENGTH_SHORT).show();
		}
		
	}
	
	/**
	 * 网络失败吐丝
	 */
	private void toastNetError() {
		Toast.makeText(getApplicationContext(),
				"初始化数据失败，请退出该页面重试", 
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onGetHealthInfoFai(String errorstr) {
		loadingDia.dismiss();
		Toast.makeText(getApplicationContext(), errorstr, Toast.LENGTH_SHORT).show();
		
		user_name_tv.setText("未知");
		neterror = true;
	}

	/**
	 * open and close are the SlideSwitch callbacks; both ignore the position and pass the new
	 * state on.
	 */
	@Override
	public void open(int position) {
		updateSwitcher(true);
	}

	@Override
	public void close(int position) {
		updateSwitcher(false);
	}

	/**
	 * 更新开关状态
	 * @param open
	 */
	private void updateSwitcher(boolean open) {
		if(loadingDia == null){
        	loadingDia = DialogController.createLoadingDialogHorizontal(this, "请稍后...", null);
        }
		loadingDia.show(); 
		new UpdateFreeChatflagTask(getApplicationContext(), personId, open, this).execute();
	    switch_state_tv.setText(open ? "已打开":"已关闭");
	    switch_state_tv.setTextColor(open ? getResources().getColor(R.color.round_border_light_blue) : 
	    	getResources().getColor(R.color.gray_700));
	}

	/**
	 * Reads the switch's current state to choose the message. When it is on, a sound plays, a 500
	 * ms scale animation runs on the avatar, and 600 ms later, after the animation ends, the phone
	 * vibrates, a toast shows and the border and name turn blue.
	 */
	@Override
	public void onUpdateFreeChatflagSuc() {
		loadingDia.dismiss();
		if(switcher.getState()) {
			playVoice();
			AnimationController.addScaleAnimation(user_iv, 500);
			handler.postDelayed(new Runnable(){

				@Override
				public void run() {
					VibrateController.getInstance(getApplicationContext()).playVibrate();
				    Toast.makeText(getApplicationContext(), "绿色通道已打开,与该用户聊天将免费!", Toast.LENGTH_LONG).show();
					
				    user_iv.setBorderColor(getResources().getColor(R.color.round_border_light_blue));
				    user_name_tv.setTextColor(getResources().getColor(R.color.round_border_light_blue));
				}
				
			}, 600);
		} else {
			Toast.makeText(getApplicationContext(), "绿色通道已经关闭!", Toast.LENGTH_LONG).show();
			user_iv.setBorderColor(getResources().getColor(R.color.round_border_silvery));
			user_name_tv.setTextColor(getResources().getColor(R.color.gray_700));
		}
	}

	@Override
	public void onUpdateFreeChatflagFai(String errostr) {
		loadingDia.dismiss();
		Toast.makeText(getApplicationContext(), errostr, Toast.LENGTH_SHORT).show();
		
		//恢复到切换前的状态
		boolean open = !switcher.getState();
		switcher.setStateNoCallListener(open);
		switch_state_tv.setText(open ? "已打开":"已关闭");
	    switch_state_tv.setTextColor(open ? getResources().getColor(R.color.round_border_light_blue) : 
	    	getResources().getColor(R.color.gray_700));
	    user_iv.setBorderColor(open ? getResources().getColor(R.color.round_border_light_blue) : 
	    	getResources().getColor(R.color.round_border_silvery));
	}
	
	/**
	 * Plays the sound through MusicPlayerManager's shared instance using the application context.
	 */
	private void playVoice() {
        MusicPlayerManager.getInstance().playScanSucVoice(getApplicationContext());
    }
}
