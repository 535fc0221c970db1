/*
 * Shows a patient's basic-record fields in a list and lets the doctor add, edit or delete them,
 * then hands a summary back to the caller on exit. onCreate attaches a footer row and starts
 * GetFieldListTask, which fills the same list the adapter displays. The task's success callback
 * then builds rInfo from the 姓名, 出生日期 and 住院号 fields. Tapping a row opens an editor chosen by the
 * field's acographyType, the footer opens a menu of new titles, and the results come back through
 * onActivityResult. A long press records longClickIndex, which both the delete button and
 * DeleteFieldSuc use.
 */
package com.gu.doctorclient.patient.information;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.gu.appapplication.controller.DialogController;
import com.gu.appapplication.controller.StringUtil;
import com.gu.appapplication.jsonbean.FieldJsonBean;
import com.gu.doctorclient.R;
import com.gu.doctorclient.patient.information.task.DeleteFieldTask;
import com.gu.doctorclient.patient.information.task.GetFieldListTask;
import com.gu.doctorclient.patient.information.task.TypeTool;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.materialdialog.MaterialDialog;

public class BasicDiagnosisActivity extends Activity implements
		View.OnClickListener, GetFieldListTask.GetFieldListDelegator,
		DeleteFieldTask.DeleteFieldDelegator, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {

	/**
	 * Request codes that let onActivityResult tell a newly added field, which is appended, from an
	 * edited one, which is merged by id.
	 */
	private static final int REQUEST_ADD = 1;
	private static final int REQUEST_EDIT_CONTENT = 2;

	/**
	 * A single list instance shared with the adapter and filled in place by GetFieldListTask, so
	 * it is cleared and changed rather than replaced while the screen lives.
	 */
	private List<FieldJsonBean> list;
	/**
	 * Stays null until the field list loads successfully; finishWork uses null to choose
	 * RESULT_CANCELED over returning data.
	 */
	private BasicInfo rInfo;
	private FirstDiagnosisListAdapter adapter;

	private ImageView arrow_back;
	private ListView lv;
	private String personid;
	private Dialog longClickDialog;  //长按字段弹出对话框
	private Dialog loadingDia;

	private MaterialDialog mMaterialDialog;
	/**
	 * Row position of the last long press, read later by the delete button and by DeleteFieldSuc,
	 * so it must not change while a delete is running.
	 */
	private int longClickIndex;

	private MaterialDialog btnDialog;

	/**
	 * Titles offered when the footer row is tapped; the chosen entry becomes both the screen title
	 * and the field title of a new text field.
	 */
	private String[] info = { "门诊号", "档案号", "职业", "身份证号", "现住址",
			"联系人", "联系人电话", "联系人住址" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.basic_diagnosis_activity_layout);
		arrow_back = (ImageView) findViewById(R.id.arrow_back);
		arrow_back.setOnClickListener(this);

		Intent intent = getIntent();
		personid = intent.getStringExtra("personid");
		list = new ArrayList<FieldJsonBean>();
		lv = (ListView) findViewById(R.id.lv);
		// The footer sits after all data rows, so its position equals list.size(); the click
		// handlers use that to tell it apart from a field.
		View footView = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.basic_diagnosis_list_footer_layout, lv, false);
		adapter = new FirstDiagnosisListAdapter(getApplicationContext(), list,
				lv);
		lv.addFooterView(footView);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
		lv.setOnItemLongClickListener(this);
		// Called after the adapter is set so the task's success callback has an adapter to
		// refresh.
		updateView();

		initDialog();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Nulling the list lets GetFieldListSuc ignore a load that finishes after the screen is
		// gone.
		if (list != null) {
			list.clear();
			list = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_ADD && resultCode == Activity.RESULT_OK) {
			if (data != null) {
				FieldJsonBean fjb = (FieldJsonBean) data
						.getSerializableExtra("data");
				// New fields go to the end of the list, just above the footer.
				list.add(fjb);
				adapter.notifyDataSetChanged();
				lv.smoothScrollToPosition(100);
				Toast.makeText(getApplicationContext(), "添加成功！",
						Toast.LENGTH_LONG).show();
			}
		} else if (requestCode == REQUEST_EDIT_CONTENT
				&& resultCode == Activity.RESULT_OK) {
			if (data != null) {
				Log.e("tag", "-----onActivityResult###########-----");
				FieldJsonBean fjb = (FieldJsonBean) data
						.getSerializableExtra("data");
				// Only the content is copied from the returned bean, into the first entry with the
				// same id; if no id matches, nothing changes.
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).getId().equals(fjb.getId())) {
						list.get(i).setContent(fjb.getContent());
						adapter.notifyDataSetChanged();
						return;
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edit:
			longClickDialog.dismiss();
			// Fields whose getIsDelete is false only produce a message; others are removed on the
			// server first, and the local row is dropped only in DeleteFieldSuc.
			if (list.get(longClickIndex).getIsDelete()) {
				new DeleteFieldTask(getApplicationContext(), String
						.valueOf(list.get(longClickIndex).getId()), this)
						.execute();
			} else {
				showDialog("默认字段不能删除");
			}

			break;
		case R.id.arrow_back:
			finishWork();
			break;
		default:
			break;
		}

	}

	/**
	 * 初始化dialog
	 */
	private void initDialog() {
		// The dialog is built once and reused; showDialog just swaps its message.
		mMaterialDialog = new MaterialDialog(this)
				.setPositiveButton("知道了", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mMaterialDialog.dismiss();
					}
				}).setCanceledOnTouchOutside(true);
	}

	private void showDialog(String message) {
		mMaterialDialog.setMessage(message);
		mMaterialDialog.show();
	}

	@Override
	public void onBackPressed() {
		finishWork();
	}

	/**
	 * 关闭页面
	 */
	private void finishWork() {
		// A non-null rInfo means the first load succeeded. Name, age and 住院号 are re-read from the
		// current list so edits made here reach the caller; unlike GetFieldListSuc, empty content
		// is passed on as is rather than turned into null.
		if (rInfo != null) {
			Intent edata = new Intent();
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getTitle().equals("姓名")) {
					rInfo.setName(list.get(i).getContent());
					Log.e("tag", "姓名：" + rInfo.getName());
				} else if (list.get(i).getTitle().equals("出生日期")) {
					// The stored 出生日期 content goes through StringUtil.getAge, so the caller
					// receives an age rather than the raw date.
					rInfo.setAge(StringUtil.getAge(list.get(i).getContent()));
					Log.e(
							"tag",
							"出生日期："
									+ StringUtil.getAge(list.get(i).getContent()));
				} else if (list.get(i).getTitle().equals("住院号")) {
					rInfo.setPatientNumber(list.get(i).getContent());
					Log.e("tag", "住院号：" + list.get(i).getContent());
				}
			}
			edata.putExtra("rInfo", rInfo);
			setResult(RESULT_OK, edata);
			finish();
		} else {
			setResult(RESULT_CANCELED);
			finish();
		}

	}

	/**
	 * 更新
	 */
	private void updateView() {
		// Emptied in place, not replaced, because the adapter and the task hold this same
		// instance.
		if (list != null) {
			list.clear();
		}
		new GetFieldListTask(getApplicationContext(), personid,
				TypeTool.recordTypeString(TypeTool.RecordType.BASIC), list,
				this).execute();
	}

	@Override
	public void GetFieldListSuc() {
		// The list is null after onDestroy, so a late callback does nothing.
		if (list == null) {
			return;
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		String name = null;
		String age = null;
		String patientNumber = null;
		// If a title occurs more than once, the last one wins; missing or empty values stay null
		// in BasicInfo.
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getTitle().equals("姓名")) {
				name = list.get(i).getContent();
				if (name == null || name.length() == 0) {
					name = null;
				}
				Log.e("tag", "初始化name=" + name);
			} else if (list.get(i).getTitle().equals("出生日期")) {
				age = list.get(i).getContent();
				if (age == null || age.length() == 0) {
					age = null;
				} else {
					age = StringUtil.getAge(age);
				}
				Log.e("tag", "初始化 出生日期=" + age);
			} else if (list.get(i).getTitle().equals("住院号")) {
				patientNumber = list.get(i).getContent();
				if (patientNumber == null || patientNumber.length() == 0) {
					patientNumber = null;
				}
				Log.e("tag", "初始化 住院号=" + patientNumber);
			}
		}
		rInfo = new BasicInfo(name, age, patientNumber);

	}

	@Override
	public void GetFieldListFai(String errorstr) {
		Toast.makeText(getApplicationContext(), errorstr, Toast.LENGTH_SHORT)
				.show();
		// Clearing rInfo makes a later back press return RESULT_CANCELED.
		rInfo = null;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// A long press on the footer row is consumed but opens nothing; the dialog is created once
		// on first use and then reused.
		if (position != list.size()) {
			if (longClickDialog == null) {
				longClickDialog = DialogController.createLongClickFieldDialog(
						this, this, null);
			}
			longClickDialog.show();
			longClickIndex = position;
		}
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Footer tap: pick a title from info and open TextFieldActivity to create a new text
		// field.
		if (position == list.size()) {
			new AlertDialog.Builder(this).setTitle("添加其他信息")
					.setItems(info, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(
									getApplicationContext(),
									TextFieldActivity.class);
							intent.putExtra("personid", personid);
							intent.putExtra("title", info[which]);
							intent.putExtra("fieldTitle", info[which]);
							intent.putExtra("recordType", TypeTool
									.recordTypeString(TypeTool.RecordType.BASIC));
							intent.putExtra("acographyType", Constant.TEXT);
							startActivityForResult(intent, REQUEST_ADD);

						}
					}).setNegativeButton("取消", null).show();
		} else {
			Intent intent = null;
			// Data row: the editor is chosen by acographyType, and each one gets the bean under
			// "data" so its result can be matched by id in onActivityResult.
			if (list.get(position).getAcographyType().equals(Constant.IMG)) {
				intent = new Intent(getApplicationContext(),
						PicFieldActivity.class);
				intent.putExtra("personid", personid);
				intent.putExtra("title", "编辑图片信息");
				intent.putExtra("recordType",
						TypeTool.recordTypeString(TypeTool.RecordType.BASIC));
				intent.putExtra("acographyType", Constant.IMG);
				intent.putExtra("data", list.get(position));
			} else if (list.get(position).getAcographyType().equals(Constant.TEXT)) {
				// A text field titled 性别 goes to SexFieldActivity, which receives only the bean,
				// without personid or record type.
				if (list.get(position).getTitle().equals("性别")) {
					intent = new Intent(getApplicationContext(),
							SexFieldActivity.class);
					intent.putExtra("data", list.get(position));
				} else {
					intent = new Intent(getApplicationContext(),
							TextFieldActivity.class);
					intent.putExtra("personid", personid);
					intent.putExtra("title", "编辑文字信息");
					intent.putExtra("recordType",
							TypeTool.recordTypeString(TypeTool.RecordType.BASIC));
					intent.putExtra("acographyType", Constant.TEXT);
					intent.putExtra("data", list.get(position));
				}
			} else if (list.get(position).getAcographyType().equals(Constant.TIME)) {
				intent = new Intent(getApplicationContext(),
						TimeFieldActivity.class);
				intent.putExtra("personid", personid);
				intent.putExtra("title", "编辑时间信息");
				intent.putExtra("recordType",
						TypeTool.recordTypeString(TypeTool.RecordType.BASIC));
				intent.putExtra("acographyType", Constant.TIME);
				intent.putExtra("data", list.get(position));
			} else if (list.get(position).getAcographyType().equals(Constant.MEMO)) {

				intent = new Intent(getApplicationContext(),
						MultiselectFieldActivity.class);
				intent.putExtra("personid", personid);
				intent.putExtra("title", "编辑备选项信息");
				intent.putExtra("recordType",
						TypeTool.recordTypeString(TypeTool.RecordType.BASIC));
				intent.putExtra("acographyType", Constant.MEMO);
				intent.putExtra("data", list.get(position));
			}
			startActivityForResult(intent, REQUEST_EDIT_CONTENT);
		}

	}

	/**
	 * 字段删除成功
	 */
	@Override
	public void DeleteFieldSuc() {
		if (list != null) {
			// Data rows come before the footer, so their positions equal list indexes; this
			// removes the field whose delete was requested.
			list.remove(longClickIndex);
		}
		adapter.notifyDataSetChanged();
		Toast.makeText(getApplicationContext(), "删除成功！", Toast.LENGTH_LONG)
				.show();
	}

	/**
	 * 字段删除失败
	 */
	@Override
	public void DeleteFieldFai(String errorstr) {
		Toast.makeText(getApplicationContext(), errorstr, Toast.LENGTH_SHORT)
				.show();
	}

}
