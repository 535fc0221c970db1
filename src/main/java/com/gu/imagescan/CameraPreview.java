/*
 * Takes a photo with the system camera, previews it and hands the saved file path to the chat
 * screen. On first creation it reads the conversation extras, builds attrs and launches the camera
 * with a timestamped output path. On recreation the same fields come back from the saved bundle,
 * so the camera result can still be matched to its file. onActivityResult inflates the layout,
 * decodes a preview, rewrites the photo as a new JPEG and registers it in the media store. Sending
 * routes the path to the patient or doctor chat action depending on the client type.
 */
package com.gu.imagescan;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gu.appapplication.controller.AnimationController;
import com.gu.appapplication.controller.BitmapUtils;
import com.gu.appapplication.controller.FileController;
import com.gu.appapplication.data.DataManager;
import com.gu.appapplication.data.message.process.PicMessageSendProcess;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class CameraPreview extends Activity implements View.OnClickListener{
	ImageView arrow_back;
	CheckBox checkbox;
	/**
	 * Mirrors the checkbox; the listener also switches the send label to match.
	 */
	boolean mIsChecked=false;
	TextView sendtv;
	Dialog dialog;

	TouchImageView iv;
	private Bitmap previewBitmap;// 必须持有，不可复用变量名，要及时回收
	private static String TAG = "CameraPreview.class";

	/**
	 * Starts as the camera output path and is replaced by the copied JPEG path once the copy
	 * succeeds. Whatever it holds at send time is what gets sent.
	 */
	private String takePhotoPath = "";
	private static final int REQUEST_CODE_TAKE_PHOTO = 1;

	RelativeLayout topLayout;

	String cid = "";
	String name;
	String toNickName;
	String myNickName;
	/**
	 * Each value joins an id or name with a nickname using a fixed separator.
	 */
	private Map<String, Object> attrs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e(TAG, "onCreate");
		// myId is read fresh on every creation rather than saved, so both branches rebuild attrs
		// from the current stored value.
		String myId = DataManager.getInstance().getCookieId(getApplicationContext());
		if (savedInstanceState == null) {
			Log.e(TAG, "savedInstanceState ==null");
			Intent it = getIntent();
			cid = it.getStringExtra("conversationId");
			name = it.getStringExtra("name");
			toNickName = it.getStringExtra("toNickName");
			myNickName = DataManager.getInstance().getNickName(getApplicationContext());
			attrs = new HashMap<String, Object>();
			attrs.put("toNickName", name+"↓▲"+toNickName);
			attrs.put("myNickName", myId+"↓▲"+myNickName);
			// A missing nickname only shows a toast; the camera is still launched.
			if (toNickName == null || toNickName.equals("")) {
				Toast.makeText(getApplicationContext(), "传递昵称为空", Toast.LENGTH_LONG).show();
			}
			System.out.println("name=" + name + ",cid=" + cid);
			// The camera is launched only when there is no saved state, so recreating the activity
			// while the camera is open does not start a second capture.
			takePhoto();
		} else {
			Log.e(TAG, "savedInstanceState !=null");
			cid = savedInstanceState.getString("cid");
			name = savedInstanceState.getString("name");
			toNickName = savedInstanceState.getString("toNickName");
			myNickName = savedInstanceState.getString("myNickName");
			// Restoring this path lets onActivityResult find the photo even if the activity was
			// destroyed while the camera app was in front.
			takePhotoPath = savedInstanceState.getString("takePhotoPath");
			attrs = new HashMap<String, Object>();
			attrs.put("toNickName", name+"↓▲"+toNickName);
			attrs.put("myNickName", myId+"↓▲"+myNickName);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.e(TAG, "onSaveInstanceState");
		outState.putString("cid", cid);
		outState.putString("name", name);
		outState.putString("toNickName", toNickName);
		outState.putString("myNickName", myNickName);
		outState.putString("takePhotoPath", takePhotoPath);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	PicMessageSendProcess process;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The bitmap is detached from the view before recycling so the ImageView never draws a
		// recycled bitmap.
		if (previewBitmap != null && (!previewBitmap.isRecycled())) {
			Log.e(TAG, "回收一张bitmap!");
			if (iv != null) {
				iv.setImageBitmap(null);
			}
			previewBitmap.recycle();
			previewBitmap = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// With RESULT_OK and another request code nothing happens. Only RESULT_CANCELED finishes
		// the activity, so any other result code leaves it open with no layout.
		if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_TAKE_PHOTO) {

			// If storage is not mounted the method returns before any layout is set.
			boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
			if (!sdCardExist) {
				Toast.makeText(getApplicationContext(), "请检查您的sd卡", Toast.LENGTH_LONG).show();
				return;
			}

			if (data != null) {
				Log.e(TAG, "data不为空，清理bundle");
				if (data.getExtras() != null) {
					// The image is read from takePhotoPath, never from the returned extras.
					data.getExtras().clear();
				}
			} else {
				Log.e(TAG, "data为空!");
			}
			// The layout is inflated before decoding so that iv exists when the bitmap is set.
			setLayoutById();
			File f = new File(takePhotoPath);
			if (f.exists()) {
				previewBitmap = BitmapUtils.decodePreviewBitmapFromFile(takePhotoPath);
				if (previewBitmap == null || previewBitmap.isRecycled()) {
					Toast.makeText(getApplicationContext(), "解析照片错误", Toast.LENGTH_LONG).show();
				} else {
					// If the copy fails, the camera's original path is kept. copyPicReturnPath may
					// recycle the bitmap on failure, which is why it is checked before display.
					String copiedPath = copyPicReturnPath(previewBitmap, takePhotoPath);
					if (copiedPath != null) {
						takePhotoPath = copiedPath;
					}
					if (!previewBitmap.isRecycled()) {
						iv.setImageBitmap(previewBitmap);
					}
					// The media store entry uses whichever path is current: the copy if it
					// succeeded, otherwise the camera output.
					insertContentResolver(takePhotoPath);
				}
			}else{
				Toast.makeText(getApplicationContext(), "拍照出错", Toast.LENGTH_LONG).show();
			}
		} else {
			if(resultCode == RESULT_CANCELED){
			Toast.makeText(getApplicationContext(), "拍照被取消", Toast.LENGTH_LONG).show();
			finish();
			}
		}
	}
	/**
	 * Writes b to a new file named after the current millisecond, time t giving <picPath>/<t>.jpg,
	 * via FileController.write and returns that path. It returns null if b is null or recycled,
	 * the file cannot be created, or the write fails. On a create failure it also recycles b, so
	 * callers must recheck the bitmap.
	 */
	private String copyPicReturnPath(Bitmap b,String originalPicPath){
		if(b==null||b.isRecycled()){
			return null;
		}
		String newpath = DataManager.getInstance().getPicPath() + File.separator+System.currentTimeMillis()+".jpg";// 图片输出路径
		File f = new File(newpath);
		if(!f.exists()){
			try {
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				if (b != null && (!b.isRecycled())) {
					b.recycle();
				}
				return null;
			}
		}if (FileController.write(f, b)) {
			return newpath;
		}
		return null;
	}

	private void takePhoto() {
		// The camera app writes to this path through EXTRA_OUTPUT; the file exists only after a
		// successful capture.
		takePhotoPath = DataManager.getInstance().getPicPath() + File.separator+System.currentTimeMillis()+".png";// 图片输出路径
		File mOutputFile = new File(takePhotoPath);
		Uri uri = Uri.fromFile(mOutputFile);
		Intent newIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		newIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(newIntent, REQUEST_CODE_TAKE_PHOTO);
		Log.e("tag", "-----------------执行");
	}

	private void setLayoutById() {
		setContentView(R.layout.camera_preview_layout);
		topLayout = (RelativeLayout) findViewById(R.id.camera_preview_top);
		iv = (TouchImageView) findViewById(R.id.imageView1);
		arrow_back=(ImageView) findViewById(R.id.arrow_back);
		arrow_back.setOnClickListener(this);
		
		sendtv = (TextView) findViewById(R.id.pic_send_tv_resouceproject);
		sendtv.setOnClickListener(this);
		checkbox= (CheckBox) findViewById(R.id.yuandu_rd_btn);
		checkbox.setOnCheckedChangeListener(new CheckChangeListener());
	}

	/**
	 * Switches the send label between its normal and original-image text and animates it on every
	 * change.
	 */
	class CheckChangeListener implements CompoundButton.OnCheckedChangeListener{

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			mIsChecked=isChecked;
			if(isChecked){
				sendtv.setText("发送原图");
			}else{
				sendtv.setText("发送");
			}
			AnimationController.addAnimation(sendtv);
		}
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * Registers the file under external images with the full path as both TITLE and DATA. The type
	 * is image/jpeg and the date taken is the time of the call. Nothing happens if the file is
	 * missing.
	 */
	private void insertContentResolver(String takePhotoPath) {
		File f = new File(takePhotoPath);
		if (f.exists()) {
			String displayName = f.getName();
			ContentValues values = new ContentValues(7);
			values.put(MediaStore.Images.Media.TITLE, takePhotoPath);
			values.put(MediaStore.Images.Media.DISPLAY_NAME, displayName);
			values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			values.put(MediaStore.Images.Media.DATA, takePhotoPath);
			ContentResolver cr = this.getContentResolver();
			cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			values.clear();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.pic_send_tv_resouceproject) {
			// The single path is sent as a one-item, comma-terminated list.
			String liststr=takePhotoPath+",";
			Log.e(TAG, "发送文件路径："+liststr);
			if(liststr==null||liststr.equals("")){
				finish();
			}else{
				Intent intent;
				// Client type "P" routes to the patient chat action and any other type to the
				// doctor chat action. CLEAR_TOP with SINGLE_TOP reuses an existing chat instance
				// on the back stack and removes the activities above it, this one included.
				if(DataManager.getInstance().getClientType(getApplicationContext()).equals("P")){//自己是病人
					 intent=new Intent("PATIENT_CHAT_ACTION");
				}else{
					 intent=new Intent("DOCTOR_CHAT_ACTION");
				}
				intent.putExtra("SEND_PIC_LIST", true);
				intent.putExtra("sendpiclist", liststr);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
		}else if(v.getId() == R.id.arrow_back){
			finish();
		}
	}
}
