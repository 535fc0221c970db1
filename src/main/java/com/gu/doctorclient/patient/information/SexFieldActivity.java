/*
 * Lets the user pick one of two fixed values for an existing field passed in the "data" extra,
 * sends the choice to the server through UpdateFieldTask, and returns the updated bean to the
 * caller. onCreate reads the bean and fills in the title and the current value. Tapping content_tv
 * opens a list dialog that writes the chosen value into content_tv. Save shows a loading dialog
 * and starts the task, whose callbacks dismiss it and then either finish with a result or show an
 * error toast.
 */
package com.gu.doctorclient.patient.information;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gu.appapplication.controller.DialogController;
import com.gu.appapplication.jsonbean.FieldJsonBean;
import com.gu.doctorclient.R;
import com.gu.doctorclient.patient.information.task.UpdateFieldTask;

public class SexFieldActivity extends Activity implements View.OnClickListener,
		UpdateFieldTask.UpdateFieldTaskDelegator {
	// 标题
	private TextView title_tv;
	// 清空编辑框
	private ImageView clear_iv;
	// 保存
	private TextView save_tv;
	// 返回
	private ImageView arrow_back;
	/**
	 * Field being edited, read from the "data" extra; when it is null there is nothing to update,
	 * so save only cancels.
	 */
	private FieldJsonBean data;

	/**
	 * Choices shown in the picker dialog; the dialog's item index is used directly as an index
	 * into this array, so the order here is the order the user sees.
	 */
	private String[] array = new String[] { "男", "女" };
	private TextView content_tv;
	/**
	 * Created on the first save and reused on later saves; both task callbacks dismiss it.
	 */
	private Dialog loadingDia;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.array_field_layout);
		title_tv = (TextView) findViewById(R.id.title_tv);
		clear_iv = (ImageView) findViewById(R.id.clear_iv);// 清空内容
		clear_iv.setOnClickListener(this);
		save_tv = (TextView) findViewById(R.id.save_tv);
		save_tv.setOnClickListener(this);
		arrow_back = (ImageView) findViewById(R.id.arrow_back);
		arrow_back.setOnClickListener(this);

		// 获取数据
		data = (FieldJsonBean) getIntent().getSerializableExtra("data");

		content_tv = (TextView) findViewById(R.id.content_tv);
		content_tv.setOnClickListener(this);

		// A null bean title shows as an empty string inside the heading; with no bean at all, the
		// title and content keep what the layout supplies.
		if (data != null) {
			// 已有
			title_tv.setText("编辑" + (data.getTitle() == null ? "" : data.getTitle()) + "信息");
			content_tv.setText(data.getContent());
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.content_tv) {
			// The dialog title falls back to the bare prefix when data or its title is null.
			new AlertDialog.Builder(this)
					.setTitle("选择" + (data == null || data.getTitle() == null ? "" : data.getTitle()))
					.setItems(
							array,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// which is 0 or 1 here, matching the two array entries.
									content_tv.setText(array[which]);
								}
							}).setNegativeButton("取消", null).show();
		} else if (v.getId() == R.id.save_tv) {
			if (data == null) {// 如果是新建
				setResult(Activity.RESULT_CANCELED);
				finish();
			} else {// 非新建，修改，直接跳过添加任务
				// 提交到服务器去更新
				if (loadingDia == null)
					loadingDia = DialogController.createLoadingDialogHorizontal(
							this, "保存中,请稍候...", null);
				loadingDia.show();
				// An empty content_tv is sent as null rather than "", so clearing and then saving
				// asks the server to blank the value; the title is passed unchanged.
				new UpdateFieldTask(getApplicationContext(),
						String.valueOf(data.getId()), data.getTitle(),
						content_tv.getText().length() == 0 ? null : content_tv
								.getText().toString(), null, this).execute();
			}

		} else if (v.getId() == R.id.arrow_back) {
			setResult(Activity.RESULT_CANCELED);
			finish();
		} else if (v.getId() == R.id.clear_iv) {
			// Only clears the display; nothing reaches the server until save.
			content_tv.setText(null);
		}

	}

	@Override
	public void onUpdateFieldSuc(FieldJsonBean bean) {
		// Both branches finish; a null bean is treated as a server failure and returns
		// RESULT_CANCELED.
		loadingDia.dismiss();
		if (bean != null) {
			// This local Intent shadows the data field; the caller reads the updated bean from its
			// "data" extra.
			Intent data = new Intent();
			data.putExtra("data", bean);
			setResult(RESULT_OK, data);
			Log.e("tag", "bean != null--------------------");
		} else {// 失败,设置null回调
			setResult(Activity.RESULT_CANCELED);
			Toast.makeText(getApplicationContext(), "服务端错误,新建失败", Toast.LENGTH_SHORT)
					.show();
		}
		finish();
	}

	@Override
	public void onUpdateFieldFai(String errorstr) {
		// Unlike success, failure keeps the activity open so the user can save again.
		loadingDia.dismiss();
		Toast.makeText(getApplicationContext(), errorstr, Toast.LENGTH_SHORT)
				.show();
	}

}
