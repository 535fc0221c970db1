/*
 * Edits the date held by an existing field bean and saves it through UpdateFieldTask. The current
 * value from the "data" extra is shown in time_tv. Tapping it opens MyDatePickerDialog seeded from
 * cal, and the listener stores the chosen date in cal and writes it into time_tv in yyyy-MM-dd
 * form. Save sends time_tv's text, or null when it is empty. The callbacks dismiss the loading
 * dialog, then either finish with the updated bean or show an error toast.
 */
package com.gu.doctorclient.patient.information;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gu.appapplication.controller.DialogController;
import com.gu.appapplication.jsonbean.FieldJsonBean;
import com.gu.doctorclient.R;
import com.gu.doctorclient.patient.information.task.UpdateFieldTask;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class TimeFieldActivity extends Activity implements View.OnClickListener,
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
	 * Field being edited; save uses its id to address the update.
	 */
	private FieldJsonBean data;
	// 时间
	private SimpleDateFormat df;
	// 日历
	private Calendar cal;
	// 日期
	private TextView time_tv;
	// 加载框
	private Dialog loadingDia;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.time_field_layout);

		String title = getIntent().getStringExtra("title");

		title_tv = (TextView) findViewById(R.id.title_tv);
		// Falls back to a default heading when the caller passes no "title" extra.
		title_tv.setText(title == null ? "编辑时间" : title);
		clear_iv = (ImageView) findViewById(R.id.clear_iv);// 清空内容
		clear_iv.setOnClickListener(this);
		save_tv = (TextView) findViewById(R.id.save_tv);
		save_tv.setOnClickListener(this);
		arrow_back = (ImageView) findViewById(R.id.arrow_back);
		arrow_back.setOnClickListener(this);

		data = (FieldJsonBean) getIntent().getSerializableExtra("data");

		// Every date the picker writes uses this pattern: a four-digit year, then a two-digit
		// month and day, joined by hyphens.
		df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		// Starts at the current date and keeps the last picked date, so reopening the picker
		// starts from the previous choice, not from the content loaded from the bean.
		cal = Calendar.getInstance(Locale.getDefault());

		time_tv = (TextView) findViewById(R.id.time_tv);
		time_tv.setOnClickListener(this);

		// The bean's content is shown unchanged and is never parsed into cal.
		if (data != null) {
			// 已有
			time_tv.setText(data.getContent());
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
		// Calendar.MONTH is zero-based, the same as what DatePickerDialog expects and returns, so
		// no adjustment is needed.
		if (v.getId() == R.id.time_tv) {
			// 选择时间
			MyDatePickerDialog dialog = new MyDatePickerDialog(this, listener,
					cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
					cal.get(Calendar.DAY_OF_MONTH));
			dialog.show();
		} else if (v.getId() == R.id.save_tv) {
			// 提交到服务器去更新
			if (loadingDia == null)
				loadingDia = DialogController.createLoadingDialogHorizontal(
						this, "保存中,请稍候...", null);
			loadingDia.show();
			// The title is passed as null, so only the content is sent.
			new UpdateFieldTask(getApplicationContext(),
					String.valueOf(data.getId()), null, getSaveTimeString(),
					null, this).execute();
		} else if (v.getId() == R.id.arrow_back) {
			finish();
		} else if (v.getId() == R.id.clear_iv) {
			// Clearing leaves cal as it was; saving afterwards sends null.
			time_tv.setText(null);
		}

	}

	/**
	 * Returns null for empty text so the server gets no value rather than an empty string; any
	 * other text, including loaded content not in yyyy-MM-dd form, is sent unchanged.
	 */
	private String getSaveTimeString() {
		// 保存的时候用于包装content以便保存到服务器 只规定一个空文本就是空的东西，其他不管
		return time_tv.getText().toString().equals("") ? null : time_tv
				.getText().toString();
	}

	@Override
	public void onUpdateFieldSuc(FieldJsonBean bean) {
		// Both branches finish; a null bean is treated as a server failure, shows a toast and
		// returns RESULT_CANCELED.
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
	public void onUpdateFieldFai(String errorstr) {
		// Failure keeps the activity open so the user can retry.
		loadingDia.dismiss();
		Toast.makeText(getApplicationContext(), errorstr, Toast.LENGTH_SHORT)
				.show();
	}

	// 时间选择器的回调
	private DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year,
				int monthOfYear, int dayOfMonth) {
			// monthOfYear is zero-based like Calendar.MONTH and is stored directly; for example,
			// the third month arrives as 2 and df prints it as 03.
			cal.set(Calendar.YEAR, year);
			cal.set(Calendar.MONTH, monthOfYear);
			cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			time_tv.setText(df.format(cal.getTime()));
		}
	};

}
