/*
 * Creates or edits a custom diagnosis record made of a date, a title text and a grid of uploaded
 * image URLs. Whether an intent "data" bean is present decides the mode: with one, the fields are
 * prefilled and the bottom delete view is shown. A picked image comes back through
 * onActivityResult and is uploaded by UploadImageTask; on success its local bitmap is cached under
 * the returned URL and the URL is appended to list. Save runs AddFieldTask or UpdateFieldTask with
 * the list joined into one string, and delete runs DeleteFieldTask. Each task callback dismisses
 * the shared loading dialog, sets the activity result and finishes.
 */
package com.gu.doctorclient.patient.information;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gu.appapplication.controller.DialogController;
import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.controller.ImageLoader;
import com.gu.appapplication.jsonbean.FieldJsonBean;
import com.gu.appapplication.view.MyGridView;
import com.gu.doctorclient.R;
import com.gu.doctorclient.patient.information.task.AddFieldTask;
import com.gu.doctorclient.patient.information.task.DeleteFieldTask;
import com.gu.doctorclient.patient.information.task.UpdateFieldTask;
import com.gu.doctorclient.patient.information.task.UploadImageTask;
import com.gu.imagescan.GridViewPreviewActivity;
import com.gu.imagescan.PicChooseAndNoClipActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 自定义病例
 */
public class DefineDiagnosisActivity extends Activity
		implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		UploadImageTask.UploadImageTaskDelegator, UpdateFieldTask.UpdateFieldTaskDelegator,
		AddFieldTask.AddFieldTaskDelegator, DeleteFieldTask.DeleteFieldDelegator {

	private SimpleDateFormat df;
	private RelativeLayout time_rl;
	private TextView time_tv, save_tv, bottom;
	private EditText ed;
	private ImageView arrow_back;
	private FieldJsonBean data;
	private MyGridView gv;
	private List<String> list;
	private GridCanAddAdapter adapter;
	/**
	 * Request code passed to startActivityForResult for the image picker and matched again in
	 * onActivityResult.
	 */
	private static int REQUEST_CHOOSE_PIC = 3;
	/**
	 * Local path of the image being uploaded, kept because onUploadImageSuc reads it later to
	 * decode and cache the bitmap.
	 */
	private String bmpath;
	// 长按
	private Dialog longClickDialog, uploadDia, loadingDia;
	/**
	 * -1 means no image is selected; onItemLongClick sets it and the R.id.edit branch of onClick
	 * consumes it.
	 */
	private int longClickIndex = -1;

	private String recordType, acographyType;
	/**
	 * Seeds the date picker and is updated by listener. In edit mode it still starts at the
	 * current date, although time_tv shows the saved time.
	 */
	private Calendar cal;
	private String personid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.define_diagnosis_layout);
		data = (FieldJsonBean) getIntent().getSerializableExtra("data");
		personid = getIntent().getStringExtra("personid");
		recordType = getIntent().getStringExtra("recordType");
		acographyType = getIntent().getStringExtra("acographyType");
		bottom = (TextView) findViewById(R.id.bottom);
		bottom.setOnClickListener(this);
		ed = (EditText) findViewById(R.id.ed);
		time_tv = (TextView) findViewById(R.id.time_tv);
		save_tv = (TextView) findViewById(R.id.save_tv);
		save_tv.setOnClickListener(this);
		arrow_back = (ImageView) findViewById(R.id.arrow_back);
		arrow_back.setOnClickListener(this);
		gv = (MyGridView) findViewById(R.id.gv);
		df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		cal = Calendar.getInstance(Locale.getDefault());
		list = new ArrayList<String>();
		// New mode means no "data" extra was passed; time_tv then defaults to today formatted as
		// yyyy-MM-dd.
		if (isNew()) {
			time_tv.setText(df.format(cal.getTime()));
		} else {
			bottom.setVisibility(View.VISIBLE);
			time_tv.setText(data.getTime());
			ed.setText(data.getTitle());
			initList();
		}
		// The adapter gets this same list instance, so changing list and then calling
		// notifyDataSetChanged refreshes the grid.
		adapter = new GridCanAddAdapter(getApplicationContext(), list, gv);
		gv.setAdapter(adapter);
		gv.setOnItemClickListener(this);
		gv.setOnItemLongClickListener(this);
		time_rl = (RelativeLayout) findViewById(R.id.time_rl);
		time_rl.setOnClickListener(this);
	}

	// 编辑已有记录时对list的初始化
	private void initList() {
		if (data != null && data.getContent() != null && list != null) {
			list.clear();
			String[] strs = data.getContent().split(",");
			for (int i = 0; i < strs.length; i++) {
				if (strs[i].startsWith("http:")) {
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
		if (list != null) {
			list.clear();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CHOOSE_PIC) {
			if (resultCode == RESULT_OK && data != null) {
				uploadPic(data);
			}
		}
	}

	/** 点击图片上传 */
	private void uploadPic(Intent data) {
		// A null "clippath" extra means the picker returned no image, and then nothing is
		// uploaded.
		bmpath = data.getStringExtra("clippath");
		Log.e("tag", "获取缩略图地址！！！bmpath=" + bmpath);
		if (bmpath != null) {
			// 防止重复点击
			if (uploadDia == null)
				uploadDia = DialogController.createLoadingDialogHorizontalNotCancel(this, "图片上传中，请耐心等待", null);
			uploadDia.show();
			new UploadImageTask(getApplicationContext(), bmpath, this).execute();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.time_rl) {
			// Calendar.MONTH is zero-based, which matches what DatePickerDialog expects, so the
			// value is passed unchanged.
			MyDatePickerDialog mypicker = new MyDatePickerDialog(this, listener, cal.get(Calendar.YEAR),
					cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
			mypicker.show();
		} else if (v.getId() == R.id.arrow_back) {
			finish();
		} else if (v.getId() == R.id.save_tv) {
			if (loadingDia == null)
				loadingDia = DialogController.createLoadingDialogHorizontal(this, "请稍后...", null);
			loadingDia.show();
			if (isNew()) {
				new AddFieldTask(getApplicationContext(), personid, ed.getText().toString(), makeListStr(),
						time_tv.getText().toString(), acographyType, recordType, this).execute();
			} else {
				// Here an empty title is sent as null, while AddFieldTask always receives the raw
				// text.
				new UpdateFieldTask(getApplicationContext(), String.valueOf(data.getId()),
						ed.getText().length() == 0 ? null : ed.getText().toString(), makeListStr(),
						time_tv.getText().toString(), this).execute();
			}
		} else if (v.getId() == R.id.bottom) {
			if (loadingDia == null)
				loadingDia = DialogController.createLoadingDialogHorizontal(this, "请稍后...", null);
			loadingDia.show();
			new DeleteFieldTask(getApplicationContext(), String.valueOf(data.getId()), this).execute();
		} else if (v.getId() == R.id.edit) {
			// The dialog was created with this activity as its click listener, so R.id.edit comes
			// from it. The removal is local only and reaches the server at the next save through
			// makeListStr.
			longClickDialog.dismiss();
			if (longClickIndex != -1) {
				list.remove(longClickIndex);
				adapter.notifyDataSetChanged();
			}
		}
	}

	private boolean isNew() {
		return data == null;
	}

	/** 获取图片地址字符串 */
	private String makeListStr() {
		// Every URL is followed by a comma, so ["u1","u2"] gives "u1,u2,". An empty list gives "",
		// which is turned into null; a null list also returns null.
		String str = null;
		if (list == null) {
			return str;
		} else {
			str = "";
			for (int i = 0; i < list.size(); i++) {
				str = str + list.get(i) + ",";
			}
			if (str.equals("") || str.equals(",")) {
				str = null;
			}
			return str;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 点击到最后返回(+)按钮
		if (position == list.size()) {
			// 跳转选择图片
			Intent intent = new Intent(getApplicationContext(), PicChooseAndNoClipActivity.class);
			startActivityForResult(intent, REQUEST_CHOOSE_PIC);
		} else {
			// 打开查看大图
			Intent intent = new Intent(getApplicationContext(), GridViewPreviewActivity.class);
			intent.putExtra("url", list.get(position));
			startActivity(intent);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		boolean handled = false;
		// A long press on the add cell returns false, so the event is not consumed and no delete
		// dialog opens.
		if (position != list.size()) {
			if (longClickDialog == null)
				longClickDialog = DialogController.createLongClickFieldDialog(this, this, null);
			longClickDialog.show();
			longClickIndex = position;
			handled = true;
		}
		return handled;
	}

	/** 加载bitmap */
	private Bitmap decodeBitmap(String bmpath) {
		File f = new File(bmpath);
		// A missing file returns null, and onUploadImageSuc then skips adding the URL.
		if (!f.exists())
			return null;
		else
			return ImageLoader.getInstance().decodeHeaderBitmap(bmpath);
	}

	@Override
	public void onUploadImageSuc(String resultstr) {
		uploadDia.dismiss();
		// The server response string is checked first; HttpController.getMessage then gives the
		// stored image URL.
		if (!HttpController.checkStatus(resultstr)) {
			Toast.makeText(getApplicationContext(), "上传失败", Toast.LENGTH_LONG).show();
		} else {
			// 上传服务器成功,加载本地缓存成功才能adapter更新（防止url地址有，但对应内存缓存位置没值的情况出现）
			String url = HttpController.getMessage(resultstr);
			// If the local decode fails, the upload still succeeded on the server, but the grid is
			// left unchanged and no toast is shown.
			Bitmap tmp = decodeBitmap(bmpath);
			if (tmp != null) {
				Log.e("tag", "上传存储url=" + url);
				// 把bitmap存到memorycache
				ImageLoader.getInstance().addBitmapToMemoryCache(url, tmp);
				list.add(url);
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onUploadImageFai() {
		uploadDia.dismiss();
	}

	@Override
	public void onUpdateFieldSuc(FieldJsonBean bean) {
		loadingDia.dismiss();
		// A null bean is treated as a server error: the result is RESULT_CANCELED and a toast is
		// shown. The screen finishes in both cases.
		if (bean != null) {
			Intent data = new Intent();
			data.putExtra("data", bean);
			setResult(RESULT_OK, data);
			Log.e("tag", "bean != null--------------------");
		} else {
			setResult(RESULT_CANCELED);
			Toast.makeText(getApplicationContext(), "服务端错误,新建失败", Toast.LENGTH_SHORT).show();
		}
		finish();
	}

	@Override
	public void onUpdateFieldFai(String errorstr) {
		loadingDia.dismiss();
		Toast.makeText(getApplicationContext(), errorstr, Toast.LENGTH_SHORT).show();
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public void onAddFieldSuc(FieldJsonBean bean) {
		loadingDia.dismiss();
		// Same handling as for an update: a non-null bean is returned to the caller under "data"
		// with RESULT_OK.
		if (bean != null) {
			Intent data = new Intent();
			data.putExtra("data", bean);
			setResult(RESULT_OK, data);
			Log.e("tag", "bean != null--------------------");
		} else {
			setResult(RESULT_CANCELED);
			Toast.makeText(getApplicationContext(), "服务端错误,新建失败", Toast.LENGTH_SHORT).show();
		}
		finish();
	}

	/**
	 * Any failure cancels the result, shows the task's error text and closes the screen, so
	 * unsaved edits are discarded.
	 */
	@Override
	public void onAddFieldFai(String errorstr) {
		loadingDia.dismiss();
		setResult(RESULT_CANCELED);
		Toast.makeText(getApplicationContext(), errorstr, Toast.LENGTH_SHORT).show();
		finish();
	}

	/**
	 * Stores the picked date in cal and shows it again as yyyy-MM-dd. For example, month 0 with
	 * day 5 is shown as January 5 of that year.
	 */
	private DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
			cal.set(Calendar.YEAR, year);
			cal.set(Calendar.MONTH, month);
			cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			time_tv.setText(df.format(cal.getTime()));
		}
	};

	@Override
	public void DeleteFieldSuc() {
		loadingDia.dismiss();
		Intent d = new Intent();
		// Returns the deleted record's id as a string under "delete_define_dia_id" with RESULT_OK.
		// data.getId() requires data to be non-null, which holds only in edit mode.
		d.putExtra("delete_define_dia_id", String.valueOf(data.getId()));
		setResult(RESULT_OK, d);
		Toast.makeText(getApplicationContext(), "删除成功！", Toast.LENGTH_SHORT).show();
		finish();
	}

	@Override
	public void DeleteFieldFai(String errorstr) {
		// On failure the result is RESULT_CANCELED and the screen still finishes after showing the
		// error text.
		loadingDia.dismiss();
		setResult(RESULT_CANCELED);
		Toast.makeText(getApplicationContext(), errorstr, Toast.LENGTH_SHORT).show();
		finish();
	}
}
