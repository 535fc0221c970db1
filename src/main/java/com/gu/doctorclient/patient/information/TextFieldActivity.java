/*
 * Edits a free-text field, either creating a new one with AddFieldTask or updating an existing one
 * with UpdateFieldTask, and returns the resulting bean to the caller. Whether a "data" bean
 * arrived in the intent decides the mode (isNewAdd). The other extras supply the screen title and
 * the person id, record type and acography type used only for creation. A text watcher hides the
 * clear button while the box is empty. Update callbacks forward to the add callbacks, which
 * dismiss the loading dialog and then either finish with the bean or show the error.
 */
package com.gu.doctorclient.patient.information;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gu.appapplication.controller.DialogController;
import com.gu.appapplication.jsonbean.FieldJsonBean;
import com.gu.doctorclient.R;
import com.gu.doctorclient.patient.information.task.AddFieldTask;
import com.gu.doctorclient.patient.information.task.UpdateFieldTask;

/**
 * 编辑文字字段
 */
public class TextFieldActivity extends Activity implements View.OnClickListener,
		AddFieldTask.AddFieldTaskDelegator, UpdateFieldTask.UpdateFieldTaskDelegator {
	// 标题
	private TextView title_tv;
	// 清空编辑框
	private ImageView clear_iv;
	// 保存
	private TextView save_tv;
	// 返回
	private ImageView arrow_back;
	/**
	 * In creation mode this text becomes either the new field's title or its content, depending on
	 * fieldTitle.
	 */
	private EditText ed;
	private FieldJsonBean data;
	private Dialog loadingDia;

	// 标记
	private String fieldTitle;// 模板的肯定title
	private String title;// 标题

	/**
	 * personid, recordType and acographyType are only passed through to AddFieldTask; update mode
	 * ignores them.
	 */
	private String personid;
	private String recordType;
	private String acographyType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.text_field_layout);

		// 获取数据
		fieldTitle = getIntent().getStringExtra("fieldTitle");
		title = getIntent().getStringExtra("title");
		personid = getIntent().getStringExtra("personid");
		recordType = getIntent().getStringExtra("recordType");
		acographyType = getIntent().getStringExtra("acographyType");

		title_tv = (TextView) findViewById(R.id.title_tv);
		// Replaced by the bean's title later in onCreate when an existing field is edited.
		title_tv.setText(title);

		save_tv = (TextView) findViewById(R.id.save_tv);
		arrow_back = (ImageView) findViewById(R.id.arrow_back);
		clear_iv = (ImageView) findViewById(R.id.clear_iv);// 清空内容
		ed = (EditText) findViewById(R.id.ed);
		ed.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Hides the clear button when the text becomes empty and shows it again at the
				// first character; the prefill by ed.setText in edit mode also fires this, so
				// prefilled content shows the button.
				if (s.length() == 0) {
					clear_iv.setVisibility(View.INVISIBLE);
				} else {
					if (clear_iv.getVisibility() == View.INVISIBLE) {
						clear_iv.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		arrow_back.setOnClickListener(this);
		clear_iv.setOnClickListener(this);
		save_tv.setOnClickListener(this);

		data = (FieldJsonBean) getIntent().getSerializableExtra("data");
		// In edit mode the bean's title replaces the "title" extra on screen and its content
		// prefills the box.
		if (!isNewAdd()) {
			title_tv.setText(data.getTitle());
			ed.setText(data.getContent());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.arrow_back) {
			finish();
		} else if (v.getId() == R.id.save_tv) {
			if (isNewAdd()) {
				// Only creation rejects empty text; in update mode an empty box is allowed and is
				// sent as null.
				if (ed.getText().toString().length() == 0) {
					Toast.makeText(getApplicationContext(), "字段名不能为空",
							Toast.LENGTH_LONG).show();
				} else {
					if (loadingDia == null)
						loadingDia = DialogController
								.createLoadingDialogHorizontal(this, "请稍后...",
										null);
					loadingDia.show();
					// With no fieldTitle, the typed text becomes the new field's title and its
					// content is null; when a fieldTitle is given, that title is used and the
					// typed text becomes the content.
					if (fieldTitle == null) {// 新增field
						new AddFieldTask(getApplicationContext(), personid, ed
								.getText().toString(), null, null,
								acographyType, recordType, this).execute();
					} else {
						new AddFieldTask(getApplicationContext(), personid,
								fieldTitle, ed.getText().toString(), null,
								acographyType, recordType, this).execute();
					}
				}
			} else {
				// 提交到服务器去更新
				if (loadingDia == null)
					loadingDia = DialogController
							.createLoadingDialogHorizontal(this, "请稍后...",
									null);
				loadingDia.show();
				// The title is passed as null, so only the content is sent; empty text becomes
				// null.
				new UpdateFieldTask(getApplicationContext(),
						String.valueOf(data.getId()), null, ed.getText()
								.toString().length() == 0 ? null : ed.getText()
								.toString(), null, this).execute();
			}
		} else if (v.getId() == R.id.clear_iv) {
			ed.getText().clear();
		}

	}

	/**
	 * True when no bean came in; the same test chooses between AddFieldTask and UpdateFieldTask on
	 * save.
	 */
	private boolean isNewAdd() {
		if (data == null)
			return true;
		else
			return false;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onAddFieldSuc(FieldJsonBean bean) {
		// Handles results of both creation and update; any non-null bean is returned under "data",
		// and a null bean is treated as a server error and cancels.
		loadingDia.dismiss();
		if (bean != null) {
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
	public void onAddFieldFai(String errorstr) {
		// Keeps the activity open so the user can change the text and save again.
		loadingDia.dismiss();
		Toast.makeText(getApplicationContext(), errorstr, Toast.LENGTH_SHORT)
				.show();
	}

	@Override
	public void onUpdateFieldSuc(FieldJsonBean bean) {
		// Forwards so that both task types share one result path.
		onAddFieldSuc(bean);
	}

	@Override
	public void onUpdateFieldFai(String errorstr) {
		onAddFieldFai(errorstr);
	}

}
