/*
 * Shows one patient's first-diagnosis fields in a list, lets the doctor add, edit or delete them,
 * and hands the changed fields back to the caller when the screen is left. onCreate reads the
 * patient id, wires the adapter to a shared list and starts GetFieldListTask; that task's success
 * callback refreshes the adapter. Tapping the footer opens a type dialog whose buttons start an
 * editor for a new field, and tapping a row opens the editor for that row's type; both editors
 * come back through onActivityResult. Adding, editing and deleting set the changed flag, which
 * finishWork reads to decide between returning an update list and cancelling.
 */
package com.gu.doctorclient.patient.information;

import android.app.Activity;
import android.app.Dialog;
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
import com.gu.appapplication.jsonbean.FieldJsonBean;
import com.gu.doctorclient.R;
import com.gu.doctorclient.patient.information.task.DeleteFieldTask;
import com.gu.doctorclient.patient.information.task.GetFieldListTask;
import com.gu.doctorclient.patient.information.task.TypeTool;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import me.drakeet.materialdialog.MaterialDialog;

public class FirstDiagnosisActivity extends Activity implements View.OnClickListener,
		GetFieldListTask.GetFieldListDelegator, DeleteFieldTask.DeleteFieldDelegator,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	/**
	 * Request codes that let onActivityResult tell a new field, which is appended to the list,
	 * from an edited one, which is matched by id.
	 */
	private static final int REQUEST_ADD = 1;
	private static final int REQUEST_EDIT_CONTENT = 2;

	private ImageView arrow_back;
	/**
	 * Field rows shown by the adapter. The same instance goes to the adapter and to
	 * GetFieldListTask, so it is cleared and filled in place rather than replaced.
	 */
	private List<FieldJsonBean> list;
	private Dialog typeDialog; // 添加数据类型选择dialog
	private Dialog longClickDialog;
	private FirstDiagnosisListAdapter adapter;
	private String personid;
	/**
	 * Set by add, edit and delete. While it is false, leaving returns RESULT_CANCELED with no
	 * field list.
	 */
	private boolean changed;
	private MaterialDialog mMaterialDialog;
	private ListView lv;

	private MaterialDialog btnDialog;
	/**
	 * Row position saved on long click. The delete button and DeleteFieldSuc both read it later to
	 * pick the field.
	 */
	private int longClickIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.first_diagnosis_activity_layout);

		changed = false;

		arrow_back = (ImageView) findViewById(R.id.arrow_back);
		arrow_back.setOnClickListener(this);

		// 获得该患者的id
		personid = getIntent().getStringExtra("personid");

		list = new ArrayList<FieldJsonBean>();

		lv = (ListView) findViewById(R.id.lv);

		// 添加footerview
		View footView = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.first_diagnosis_list_footer_layout, lv, false);

		adapter = new FirstDiagnosisListAdapter(getApplicationContext(), list,
				lv);

		// Added before setAdapter, as ListView requires on older Android versions. The footer then
		// sits at position list.size(), which the click handlers treat as the add entry.
		lv.addFooterView(footView);

		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
		lv.setOnItemLongClickListener(this);

		// The rows appear only once GetFieldListSuc refreshes the adapter; until then the list
		// shows just the footer.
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
		// Empties and drops the field list when the screen is destroyed; DeleteFieldSuc checks for
		// the null this leaves.
		if(list != null){
			list.clear();
			list = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_ADD && resultCode == RESULT_OK
				&& data != null) {
			// The editor returns the new field serialized under "data". It is appended, so it
			// shows as the last row.
			FieldJsonBean temp = (FieldJsonBean) data
					.getSerializableExtra("data");
			list.add(temp);

			adapter.notifyDataSetChanged();
			lv.smoothScrollToPosition(100); // 平滑滚动到底部

			Toast.makeText(getApplicationContext(), "添加成功！", Toast.LENGTH_LONG)
					.show();

			setChanged(true);

		} else if (requestCode == REQUEST_EDIT_CONTENT
				&& resultCode == RESULT_OK && data != null) {
			Log.e("tag", "-----onActivityResult###########-----");
			FieldJsonBean temp = (FieldJsonBean) data
					.getSerializableExtra("data");

			// 编辑了则更新list数据
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getId().equals(temp.getId())) { // 匹配id
					list.get(i).setContent(temp.getContent());
					adapter.notifyDataSetChanged();

					setChanged(true);

					break;
				}
			}
		}
	}

	private void setChanged(boolean changed) {
		this.changed = changed;

	}

	// 点击事件监听器：typeDialog中的类型按钮、长按dialog中的删除按钮和返回按钮
	@Override
	public void onClick(View v) {
		// Each type button closes the dialog and opens an editor with the patient id, a title, the
		// FIRST record type and the field type. Text, time and image all go to TextFieldActivity,
		// options go to MultiselectFieldActivity, and all use REQUEST_ADD.
		if (v.getId() == R.id.btn_txt) { // 文字
			typeDialog.dismiss();
			Intent intent = new Intent(getApplicationContext(),
					TextFieldActivity.class);
			intent.putExtra("personid", personid);
			intent.putExtra("title", "编辑文字信息");
			intent.putExtra("acographyType",
					TypeTool.acographyTypeToString(TypeTool.AcographyType.TEXT));
			intent.putExtra("recordType",
					TypeTool.recordTypeString(TypeTool.RecordType.FIRST));
			startActivityForResult(intent, REQUEST_ADD);

		} else if (v.getId() == R.id.btn_time) { // 时间
			typeDialog.dismiss();
			Intent intent = new Intent(getApplicationContext(),
					TextFieldActivity.class);
			intent.putExtra("personid", personid);
			intent.putExtra("title", "编辑时间信息");
			intent.putExtra("acographyType",
					TypeTool.acographyTypeToString(TypeTool.AcographyType.TIME));
			intent.putExtra("recordType",
					TypeTool.recordTypeString(TypeTool.RecordType.FIRST));
			startActivityForResult(intent, REQUEST_ADD);

		} else if (v.getId() == R.id.btn_pic) { // 图片
			typeDialog.dismiss();
			Intent intent = new Intent(getApplicationContext(),
					TextFieldActivity.class);
			intent.putExtra("personid", personid);
			intent.putExtra("title", "编辑图片信息");
			intent.putExtra("recordType",
					TypeTool.recordTypeString(TypeTool.RecordType.FIRST));
			intent.putExtra("acographyType",
					TypeTool.acographyTypeToString(TypeTool.AcographyType.IMG));
			startActivityForResult(intent, REQUEST_ADD);
		} else if (v.getId() == R.id.btn_choose) { // 备选项
			typeDialog.dismiss();
			Intent intent = new Intent(getApplicationContext(),
					MultiselectFieldActivity.class);
			intent.putExtra("personid", personid);
			intent.putExtra("title", "编辑备选项信息");
			intent.putExtra("recordType",
					TypeTool.recordTypeString(TypeTool.RecordType.FIRST));
			intent.putExtra("acographyType",
					TypeTool.acographyTypeToString(TypeTool.AcographyType.MEMO));
			startActivityForResult(intent, REQUEST_ADD);

		}else if (v.getId() == R.id.edit) {
			// Delete button of the long-click dialog: a field flagged as deletable is removed
			// through DeleteFieldTask, any other field only gets a message.
			longClickDialog.dismiss();
			if (list.get(longClickIndex).getIsDelete()) {
				DeleteFieldTask task = new DeleteFieldTask(
						getApplicationContext(),
						String.valueOf(list.get(longClickIndex).getId()), this);
				task.execute();
			} else {
				showDialog("默认字段不能删除");
			}
		} else if (v.getId() == R.id.arrow_back) {
			finishWork();
		}
	}

	@Override
	public void onBackPressed() {
		finishWork();
	}

	private void finishWork() {
		// When something changed, collects the non-empty fields into updatelist, reducing option
		// fields to their selected items; the screen finishes in either case.
		if (changed) {

			List<FieldJsonBean> updatelist = new ArrayList<FieldJsonBean>();
			for (int i = 0; i < list.size(); i++) {
				// Non-option fields are kept unchanged whenever their content is non-null and
				// non-empty.
				if (list.get(i).getContent() != null
						&& list.get(i).getContent().length() != 0
						&& !list.get(i).getAcographyType().equals("MEMO")) {
					updatelist.add(list.get(i));
				} else if (list.get(i).getContent() != null
						&& list.get(i).getContent().length() != 0
						&& list.get(i).getAcographyType().equals("MEMO")
						&& list.get(i).getContent().contains("&true")) {
					// Option content holds items split by "↑", each marked "&true" when selected.
					// For example, "A&true↑B&false↑C&true" becomes "A,C,". The row's own content
					// is overwritten with this summary, and the field is left out when the result
					// is "" or ",".
					String strs[] = list.get(i).getContent().split("↑");
					String result = "";
					for (int j = 0; j < strs.length; j++) {
						if (strs[j].contains("&true")) {
							result += strs[j].replace("&true", ",");
						}
					}
					if (result != null && !result.equals("")
							&& !result.equals(",")) {
						list.get(i).setContent(result);
						updatelist.add(list.get(i));
					}
				}
			}
			Intent data = new Intent();
			// Sent to the caller as a Serializable ArrayList under "updatelist".
			data.putExtra("updatelist", (Serializable) updatelist);

			setResult(RESULT_OK, data);
			Log.e("tag", "传递updatelist!!!!");
		} else {
			setResult(RESULT_CANCELED);
			Log.e("tag", "取消传递updatelist!!!!");

		}

		finish();

	}

	/**
	 * 更新view
	 */
	private void updateView() {
		// Clears the rows and asks GetFieldListTask for this patient's FIRST record fields,
		// handing it the same list the adapter draws.
		if (list != null) {
			list.clear();
		}

		GetFieldListTask task = new GetFieldListTask(getApplicationContext(),
				personid, TypeTool.recordTypeString(TypeTool.RecordType.FIRST),
				list, this);
		task.execute();
	}

	/**
	 * 初始化dialog，为长按list中元素准备的
	 */
	private void initDialog() {

		// Builds the one message dialog that showDialog reuses; its only button closes it.
		mMaterialDialog = new MaterialDialog(this)
				.setPositiveButton("知道了",
						new View.OnClickListener() {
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
	public void GetFieldListSuc() {
		// The task was given the adapter's own list, so a refresh is all that is needed to show
		// the loaded rows.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}

	}

	@Override
	public void GetFieldListFai(String errorstr) {
		Toast.makeText(getApplicationContext(), errorstr, Toast.LENGTH_SHORT)
				.show();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		
		// Position list.size() is the footer, which has no field and so gets no delete menu.
		if(position != list.size()){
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
		
		
		
		// The footer opens the field-type dialog, which is built once and reused. A field row
		// opens the editor for its type, passing the row itself under "data" with
		// REQUEST_EDIT_CONTENT.
		if(position == list.size()){
			if (typeDialog == null) {
				typeDialog = DialogController.createTypeDialog(this, this, null);
			}
			typeDialog.show();
		}else{
			Intent intent = null;
			if (list.get(position).getAcographyType().equals("IMG")) {
				intent = new Intent(getApplicationContext(), PicFieldActivity.class);
				intent.putExtra("personid", personid);
				intent.putExtra("title", "编辑图片信息");
				intent.putExtra("recordType", TypeTool.recordTypeString(TypeTool.RecordType.FIRST));
				intent.putExtra("acographyType", "IMG");
				intent.putExtra("data", list.get(position));
			}else if (list.get(position).getAcographyType().equals("TEXT")) { 
				// A text field titled "诊断" gets its own editor, which receives only the row.
				if(list.get(position).getTitle().equals("诊断")){
					intent = new Intent(getApplicationContext(), FieldDiagnosisActivity.class);
					intent.putExtra("data", list.get(position));
				}else{
					intent = new Intent(getApplicationContext(), TextFieldActivity.class);
					intent.putExtra("personid", personid);
					intent.putExtra("title", "编辑文字信息");
					intent.putExtra("recordType",TypeTool.recordTypeString(TypeTool.RecordType.FIRST));
					intent.putExtra("acographyType", "TEXT");
					intent.putExtra("data", list.get(position));
				}
			}else if (list.get(position).getAcographyType().equals("TIME")) { 
				intent = new Intent(getApplicationContext(), TimeFieldActivity.class);
				intent.putExtra("personid", personid);
				// A null title falls back to a default heading.
				String title = list.get(position).getTitle() == null ? "编辑时间":list.get(position).getTitle() ;
				intent.putExtra("title", title);
				intent.putExtra("recordType", TypeTool.recordTypeString(TypeTool.RecordType.FIRST));
				intent.putExtra("acographyType", "TIME");
				intent.putExtra("data", list.get(position));
			}else if( list.get(position).getAcographyType().equals("MEMO")){
				intent = new Intent(getApplicationContext(), MultiselectFieldActivity.class);
				intent.putExtra("personid", personid);
				intent.putExtra("title", "编辑备选项信息");
				intent.putExtra("recordType", TypeTool.recordTypeString(TypeTool.RecordType.FIRST));
				intent.putExtra("acographyType", "MEMO");
				intent.putExtra("data", list.get(position));
			}
			startActivityForResult(intent,REQUEST_EDIT_CONTENT);

		}
		
	}

	@Override
	public void DeleteFieldSuc() {
		

		if (list != null) {
			// Removes the row at the position saved when the long click happened.
			list.remove(longClickIndex);
		}

		adapter.notifyDataSetChanged();
		Toast.makeText(getApplicationContext(), "删除成功！", Toast.LENGTH_LONG).show();

		setChanged(true);
		
	}

	@Override
	public void DeleteFieldFai(String errorstr) {
		Toast.makeText(getApplicationContext(), errorstr, Toast.LENGTH_SHORT).show();
		
	}
	
	
}
