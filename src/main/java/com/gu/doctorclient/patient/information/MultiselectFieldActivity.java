/*
 * Lets the user assemble a list of option names for a new field, or tick and untick the options of
 * an existing one, then saves the result to the server. The activity runs in new mode when no
 * "data" extra is passed and in edit mode otherwise, and each mode inflates its own row layout
 * into content_ll. Rows are always inserted before content_ll's last child, the add-item row.
 * getContentStr walks the rows back into the name&flag↑ string that initItemByContent parses.
 * AddFieldTask or UpdateFieldTask performs the save and calls back into this activity, which
 * returns the saved bean to its caller.
 */
package com.gu.doctorclient.patient.information;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.LevelListDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gu.appapplication.controller.DialogController;
import com.gu.appapplication.jsonbean.FieldJsonBean;
import com.gu.doctorclient.R;
import com.gu.doctorclient.patient.information.task.AddFieldTask;
import com.gu.doctorclient.patient.information.task.UpdateFieldTask;

import me.drakeet.materialdialog.MaterialDialog;

public class MultiselectFieldActivity extends Activity
			implements View.OnClickListener,AddFieldTask.AddFieldTaskDelegator,UpdateFieldTask.UpdateFieldTaskDelegator {

	private LinearLayout title_ll;
	private TextView title_tv;
	private LinearLayout add_item_ll;
	private LinearLayout content_ll;
	private EditText title_ed;
	private ImageView clear_iv;
	private ImageView arrow_back;
	private TextView save_tv;
	private FieldJsonBean data;
	private String personid;
	private String recordType;
	private String acographyType;
	private String title;
	/**
	 * Created on the first save and reused after that. The callbacks dismiss it, so a save must
	 * have shown it first.
	 */
	private Dialog loadingDia;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.multiselect_field_layout);
		
		personid = getIntent().getStringExtra("personid");
		recordType = getIntent().getStringExtra("recordType");
		acographyType = getIntent().getStringExtra("acographyType");
		data = (FieldJsonBean) getIntent().getSerializableExtra("data");
		title_ll =(LinearLayout)findViewById(R.id.title_ll);
		title_tv =(TextView)findViewById(R.id.title_tv);
		content_ll =(LinearLayout)findViewById(R.id.content_ll);
		clear_iv = (ImageView)findViewById(R.id.clear_iv);
		clear_iv.setOnClickListener(this);
		title_ed = (EditText)findViewById(R.id.title_ed);
		arrow_back = (ImageView)findViewById(R.id.arrow_back);
		save_tv = (TextView)findViewById(R.id.save_tv);
		arrow_back.setOnClickListener(this);
		save_tv.setOnClickListener(this);
		add_item_ll = (LinearLayout)findViewById(R.id.add_item_ll);
		add_item_ll.setOnClickListener(this);
		// In new mode the layout stays as inflated, with the title input visible. Edit mode shows
		// the existing title as a label, hides the title input and builds one row per stored
		// option.
		if(isModeNew()){
			
		}else{
			title_tv.setText(data.getTitle());
			title_ll.setVisibility(View.GONE);
			initItemByContent(data.getContent());
		}
	}
	
	private boolean isModeNew(){
		return data == null;
	}
	
	/**
	 * New-mode row: a plain name with a remove icon, whose click arrives in onClick as remove_iv.
	 */
	private void addItemViewModeInNew(String content){
		int num = content_ll.getChildCount();
		View view = 
				LayoutInflater.from(getApplicationContext())
					.inflate(R.layout.multiselect_field_item, content_ll,false);
		TextView text_content_tv = (TextView)view.findViewById(R.id.text_content_tv);
		text_content_tv.setText(content);
		ImageView remove_iv = (ImageView)view.findViewById(R.id.remove_iv);
		remove_iv.setOnClickListener(this);
		content_ll.addView(view,num - 1);
	}
	
	/**
	 * Edit-mode row: the choose_iv background level holds the checked state, 1 for checked and 0
	 * for unchecked, and a click on choose_ll toggles it.
	 */
	private void addItemViewModeInEdit(String title,boolean isChecked){
		int num = content_ll.getChildCount();
		View view = 
				LayoutInflater.from(getApplicationContext())
					.inflate(R.layout.multiselect_selected_field_item, content_ll,false);
		LinearLayout choose_ll = (LinearLayout)view.findViewById(R.id.choose_ll);
		choose_ll.setOnClickListener(this);
		TextView choose_name_tv = (TextView)view.findViewById(R.id.choose_name_tv);
		choose_name_tv.setText(title);
		ImageView choose_iv = (ImageView)view.findViewById(R.id.choose_iv);
		choose_iv.getBackground().setLevel(isChecked ? 1 : 0);
		
		content_ll.addView(view,num - 1);
	}
	
	// Content format: "name&true↑name&false↑..."
	private void initItemByContent(String content){
		if(data.getContent() == null || data.getContent().length() == 0){
		}else{
			// "a&true↑b&false↑" splits into "a&true" and "b&false". Each entry must contain "&".
			// The name is the text before the last "&", and the entry counts as checked if the
			// text after it is "true".
			String[] strs = data.getContent().split("↑");
			for(int i=0;i<strs.length;i++){
				// lastIndexOf keeps any "&" inside a name: "a&b&true" gives the name "a&b" and the
				// checked state true.
				int sep = strs[i].lastIndexOf("&");
				addItemViewModeInEdit(strs[i].substring(0, sep), "true".equals(strs[i].substring(sep + 1)));
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.save_tv){
			if(isModeNew()){
				// A new field needs a title; an empty one shows a toast and nothing is sent.
				if(title_ed.getText().length() == 0){
					Toast.makeText(getApplicationContext(), "备选项标题不能为空", Toast.LENGTH_LONG).show();
				}else{
					if(loadingDia == null) loadingDia = DialogController.createLoadingDialogHorizontal(this, "保存中,请稍后...", null);
					loadingDia.show();
					// Only new mode sends the title and the record and acography types, and every
					// option starts unchecked here.
					new AddFieldTask(getApplicationContext(),personid,title_ed.getText().toString(),
							getContentStr(true),null,acographyType,recordType,
							this).execute();
				}
			}else{
				if(loadingDia == null) loadingDia = DialogController.createLoadingDialogHorizontal(this, "请稍后...", null);
				loadingDia.show();
				// An update sends the field's id and the rebuilt content string, with null for the
				// other arguments.
				new UpdateFieldTask(getApplicationContext(),String.valueOf(data.getId()),
						null,getContentStr(false),null,this).execute();
			}
		}else if(v.getId() == R.id.arrow_back){
			finish();
		}else if(v.getId() == R.id.add_item_ll){
			showDialog();
		}else if(v.getId() == R.id.remove_iv){
			// The remove icon's parent is the whole new-mode row, so the row and its name leave
			// content_ll together.
			content_ll.removeView((RelativeLayout) v.getParent());
		}else if(v.getId() == R.id.clear_iv){
			title_ed.getText().clear();
		}else if(v.getId() == R.id.choose_ll){
			ImageView choose_iv = (ImageView)v.findViewById(R.id.choose_iv);
			LevelListDrawable d = (LevelListDrawable)choose_iv.getBackground();
			d.setLevel(d.getLevel() == 0 ? 1 : 0);
		}
	}
	
	private boolean isChecked(LevelListDrawable d){
		return d.getLevel() == 1;
	}
	
	/**
	 * Builds the string from the rows that exist right now, so removed rows and toggled states are
	 * reflected. Returns null when no row contributes, so an empty list is sent as null rather
	 * than as an empty string.
	 */
	private String getContentStr(boolean isModeNew){
		String s = null;
		if(isModeNew){
			String result = "";
			for(int i = 0;i<content_ll.getChildCount();i++){
				View view = content_ll.getChildAt(i);
				if(view instanceof RelativeLayout){
					// In new mode every name is written unchecked: rows "a" and "b" give
					// "a&false↑b&false↑".
					result += ((TextView)view.findViewById(R.id.text_content_tv)).getText().toString() + "&false↑";
				}
			}
			s = result.equals("") ? null : result;
		}else{
			String result = "";
			// The last child is the "add item" row
			for(int i = 0;i<content_ll.getChildCount();i++){
				if(i < content_ll.getChildCount() - 1){
					View view = content_ll.getChildAt(i);
					if(view instanceof LinearLayout){
						LevelListDrawable d = 
								(LevelListDrawable)view.findViewById(R.id.choose_iv).getBackground();
						boolean isChecked = isChecked(d);
						// With "a" checked and "b" unchecked this yields "a&true↑b&false↑", the
						// same form that initItemByContent reads back.
						result += ((TextView)view.findViewById(R.id.choose_name_tv)).getText().toString() 
									+ "&" + isChecked + "↑";
					}
				}
			}
			
			s = result.equals("") ? null : result;
		}
		return s;
	}
	
	private void showDialog(){
		final EditText contentView = (EditText)LayoutInflater.from(getApplicationContext())
				.inflate(R.layout.multiselect_field_editttext, content_ll,false);
		
		final MaterialDialog mMaterialDialog = new MaterialDialog(this)
				.setView(contentView)
				.setCanceledOnTouchOutside(true);
		mMaterialDialog.setPositiveButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty name keeps the dialog open and shows a toast. A valid name closes the
				// dialog and adds a row in the current mode's layout, checked when editing.
				if(contentView.getText().toString().length() == 0){
					Toast.makeText(getApplicationContext(), "备选项名不能为空", Toast.LENGTH_LONG).show();
				}else{
					mMaterialDialog.dismiss();
					
					if(isModeNew()){
						addItemViewModeInNew(contentView.getText().toString());
					}else{
						addItemViewModeInEdit(contentView.getText().toString(),true);
					}
					
				}
			}
		}).setNegativeButton("取消",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mMaterialDialog.dismiss();
					}
				});
		mMaterialDialog.show();
		
	}

	@Override
	public void onAddFieldSuc(FieldJsonBean bean) {
		// A non-null bean goes back to the caller under "data" with RESULT_OK, while a null bean
		// gives RESULT_CANCELED and a toast. The activity finishes in both cases.
		loadingDia.dismiss();
		if(bean != null){
			Intent data = new Intent();
			data.putExtra("data", bean);
			setResult(RESULT_OK,data);
			Log.e("tag","bean != null--------------------");
		}else{
			setResult(RESULT_CANCELED);
			Toast.makeText(getApplicationContext(), "服务端错误,新建失败", Toast.LENGTH_SHORT).show();
		}
		finish();
	}

	@Override
	public void onAddFieldFai(String errorstr) {
		// On failure the activity stays open with its rows intact, so the user can save again.
		loadingDia.dismiss();
		Toast.makeText(getApplicationContext(), errorstr, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onUpdateFieldSuc(FieldJsonBean bean) {
		// Update results take the same path as add results.
		onAddFieldSuc(bean);
	}

	@Override
	public void onUpdateFieldFai(String errorstr) {
		onAddFieldFai(errorstr);
	}
}
