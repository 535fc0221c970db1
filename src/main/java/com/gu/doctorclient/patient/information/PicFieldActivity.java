/*
 * Edits a field whose content is a comma-separated list of image URLs. The images show in a
 * GridCanAddAdapter grid that shares this activity's list instance, so changing the list and
 * calling notifyDataSetChanged redraws the grid. Tapping the add cell opens a picture chooser; the
 * returned file is uploaded, and on success the server's URL is added and the local bitmap is
 * cached under it. A long press opens a dialog whose edit button removes the pressed image. Save
 * joins the URLs and sends them with UpdateFieldTask, and the saved bean goes back to the caller.
 */
package com.gu.doctorclient.patient.information;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gu.appapplication.controller.DialogController;
import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.controller.ImageLoader;
import com.gu.appapplication.jsonbean.FieldJsonBean;
import com.gu.appapplication.view.MyGridView;
import com.gu.doctorclient.R;
import com.gu.doctorclient.patient.information.task.UpdateFieldTask;
import com.gu.doctorclient.patient.information.task.UploadImageTask;
import com.gu.imagescan.GridViewPreviewActivity;
import com.gu.imagescan.PicChooseAndNoClipActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PicFieldActivity extends Activity implements
					AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener,View.OnClickListener,
					UploadImageTask.UploadImageTaskDelegator,UpdateFieldTask.UpdateFieldTaskDelegator{
	private static int REQUEST_CHOOSE_PIC = 0x003;
	
	private MyGridView gv;
	private GridCanAddAdapter adapter;
	private List<String> list;
	private FieldJsonBean data;
	private ImageView arrow_back;
	private TextView save_tv;
	private String title;
	private String personid;
	private String recordType;
	private String acographyType;
	private Dialog uploadDia;
	private Dialog saveDia;
	private String bmpath;
	private Dialog longClickDialog;
	/**
	 * Position of the last long-pressed image, -1 until one is pressed.
	 */
	private int longClickIndex = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pic_field_layout);
		data = (FieldJsonBean)getIntent().getSerializableExtra("data");
		title = getIntent().getStringExtra("title");
		personid = getIntent().getStringExtra("personid");
		recordType = getIntent().getStringExtra("recordType");
		acographyType = getIntent().getStringExtra("acographyType");
		gv = (MyGridView)findViewById(R.id.gv);
		gv.setOnItemClickListener(this);
		gv.setOnItemLongClickListener(this);
		list = new ArrayList<String>();
		initList();
		adapter = new GridCanAddAdapter(getApplicationContext(), list,gv);
		gv.setAdapter(adapter);
		save_tv = (TextView)findViewById(R.id.save_tv);
		save_tv.setOnClickListener(this);
		arrow_back = (ImageView)findViewById(R.id.arrow_back);
		arrow_back.setOnClickListener(this);
	}
	
	// Content is a comma-separated list of image URLs
	private void initList(){
		// Only parts starting with "http:" are kept, so empty parts such as the one after a
		// trailing comma are dropped: "http:a,http:b," gives two entries.
		if(data != null && data.getContent() != null && list != null){
			list.clear();
			String[] strs = data.getContent().split(",");
			for(int i=0;i<strs.length;i++){
				if(strs[i].startsWith("http:")) list.add(strs[i]);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CHOOSE_PIC && resultCode == RESULT_OK && data != null) {
			uploadPic(data);
		}
	}

	private void uploadPic(Intent data) {
		// The chooser returns the file path under "clippath"; without one, nothing is uploaded.
		bmpath = data.getStringExtra("clippath");
		Log.e("tag","获取缩略图地址！！！bmpath="+bmpath);
		if(bmpath != null){
			if(uploadDia == null) uploadDia = DialogController.createLoadingDialogHorizontalNotCancel(this, "图片上传中，请耐心等待", null);
			uploadDia.show();
			UploadImageTask task = new UploadImageTask(getApplicationContext(), bmpath, this);
			task.execute();
		}
	}
	
	/**
	 * Returns null when the file is gone, and the upload result then adds nothing.
	 */
	private Bitmap decodeBitmap(String bmpath){
		File f = new File(bmpath);
		if (!f.exists()) { 
			return null;
		} else {
		    return ImageLoader.getInstance().decodeHeaderBitmap(bmpath);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The list is the adapter's own instance, so clearing it empties the grid's data too.
		if(list != null) list.clear();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position equal to the list size is the adapter's trailing add cell; any other
		// position previews that image's URL.
		if(position == list.size()){
			Intent intent = new Intent(getApplicationContext(),PicChooseAndNoClipActivity.class);
			startActivityForResult(intent, REQUEST_CHOOSE_PIC);
		}else{
			Intent intent = new Intent(getApplicationContext(),GridViewPreviewActivity.class);
			intent.putExtra("url", list.get(position));
			startActivity(intent);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		boolean result = false;
		// The add cell is not consumed, so only images open the dialog. The dialog's edit button
		// is handled in onClick, using the index stored here.
		if(position != list.size()){
			if(longClickDialog == null) longClickDialog = 
					DialogController.createLongClickFieldDialog(this, this, null);
			longClickDialog.show();
			longClickIndex = position;
			result = true;
		}
		return result;
	}

	@Override
	public void onUploadImageSuc(String resultstr) {
		uploadDia.dismiss();
		if(!HttpController.checkStatus(resultstr)){
			Toast.makeText(getApplicationContext(), "上传失败", Toast.LENGTH_LONG).show();
		}else{
			String url = HttpController.getMessage(resultstr);
			// The server returns the remote URL. The bitmap decoded from the local file is put in
			// the loader's memory cache under that URL before the grid is refreshed. If the file
			// cannot be decoded, the URL is not added.
			Bitmap tmp = decodeBitmap(bmpath);
			if(tmp != null){
				ImageLoader.getInstance().addBitmapToMemoryCache(url,tmp);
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
	public void onClick(View v) {
		if(v.getId() == R.id.arrow_back){
			finish();
		}else if(v.getId() == R.id.save_tv){
			if(saveDia == null) saveDia = DialogController.createLoadingDialogHorizontal(this, "保存中，请稍后...", null);
			saveDia.show();
			new UpdateFieldTask(getApplicationContext(),String.valueOf(data.getId()), 
					null,makeListStr(),null,this).execute();
		}else if(v.getId() == R.id.edit){
			longClickDialog.dismiss();
			// Removes the entry chosen by the last long press and refreshes the grid.
			if(longClickIndex != -1){
				list.remove(longClickIndex);
				adapter.notifyDataSetChanged();
			}
		}
		
	}

	/**
	 * Each URL is followed by a comma, so "a" and "b" give "a,b,", and an empty list gives null.
	 */
	private String makeListStr(){
		String str = null;
		if(list != null){
			str = "";
			for(int i=0;i<list.size();i++){
				str += list.get(i) + ",";
			}
			str = str.equals("") || str.equals(",") ? null : str;
		}
		return str;
	}
	@Override
	public void onUpdateFieldSuc(FieldJsonBean bean) {
		saveDia.dismiss();
		// A non-null bean goes back under "data" with RESULT_OK, and a null one gives
		// RESULT_CANCELED with a toast; the activity finishes either way. A failure only dismisses
		// the dialog and shows a toast, leaving the images for another save.
		if(bean != null){
			Intent data = new Intent();
			data.putExtra("data", bean);
			setResult(RESULT_OK,data);
		}else{
			setResult(RESULT_CANCELED);
			Toast.makeText(getApplicationContext(), "服务端错误,新建失败", Toast.LENGTH_SHORT).show();
		}
		finish();
	}

	@Override
	public void onUpdateFieldFai(String errorstr) {
		saveDia.dismiss();
		Toast.makeText(getApplicationContext(), errorstr, Toast.LENGTH_SHORT).show();
	}
}
