/*
 * Shows one image full screen, taken either from a file path passed in the intent or from a new
 * photo shot by the system camera, and on confirm hands the decoded bitmap to
 * CopyPreviewBitmapTask. The copied file's path then goes back to the caller as "clippath". With
 * clicktype "camera", takePhoto starts the capture intent, its result arrives in onActivityResult
 * and onTakePhotoFinished, and picShow decodes the written file. With "pic", picShow runs at once.
 * The four path strings are saved in the instance state so a recreated activity can show the image
 * again or finish a pending capture.
 */
package com.gu.imagescan;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gu.appapplication.controller.BitmapUtils;
import com.gu.appapplication.controller.DialogController;
import com.gu.appapplication.data.DataManager;
import com.gu.appapplication.data.message.process.PicMessageSendProcess;

import java.io.File;

public class NoClipPreview extends Activity implements View.OnClickListener,CopyPreviewBitmapTask.CopyPreviewBitmapDelegator{
	private String clicktype;
	private String filepath;
	private ImageView photoIv;
	TextView confirmtv;
	TouchImageView iv;
	ImageView arrow_back;
	Dialog d;
	CheckBox checkbox;
	RelativeLayout rl;
	PicMessageSendProcess process;
	boolean mIsChecked=false;
	/**
	 * Decoded preview bitmap owned by this activity; each exit path recycles it and sets it to
	 * null before finish().
	 */
	private Bitmap clipBitmap;
	private Dialog loadingDialoag;//image scan copy bitmap时需要一个loading dialog
	private static String TAG = "NoClipPreview.class";
	private static final int REQUEST_CODE_TAKE_PHOTO = 1;
	/**
	 * takePhotoPath is where the camera app is told to write; finishPath is the path currently
	 * shown and stays empty until picShow has run.
	 */
	private String takePhotoPath = "";
	private String finishPath = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e(TAG, "onCreate");
		// Only a fresh start reads the intent, so a recreated activity does not launch the camera
		// a second time.
		if(savedInstanceState==null){
			Log.e(TAG, "savedInstanceState ==null");
			Intent it=getIntent();
			clicktype=it.getStringExtra("clicktype");
			if(clicktype.equals("camera")){
				Log.e("tag","到达预览页，开始启动拍照页"); 
				takePhoto();
			}else if(clicktype.equals("pic")){
				filepath=it.getStringExtra("filepath");
				picShow(filepath);
			}
		}else{
			//activity被回收后，先提取照片路径参数
			filepath = savedInstanceState.getString("filepath");
			clicktype = savedInstanceState.getString("clicktype");
			takePhotoPath = savedInstanceState.getString("takePhotoPath");
			finishPath = savedInstanceState.getString("finishPath");
			// If nothing was shown before recreation, no layout is set here; a camera result
			// delivered afterwards goes through onActivityResult and decodes the restored
			// takePhotoPath.
			if(finishPath!=null&&finishPath.length()>0){
				picShow(finishPath);
			}
			Log.e(TAG, "savedInstanceState !=null,被回收后重载！");
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.e(TAG, "onSaveInstanceState");
		outState.putString("clicktype", clicktype);
		outState.putString("filepath", filepath);
		outState.putString("takePhotoPath", takePhotoPath);
		outState.putString("finishPath", finishPath);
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == REQUEST_CODE_TAKE_PHOTO){
			//调用相机后的返回
			onTakePhotoFinished(resultCode, data);
		}
	}
	
	/**
	 * setLayoutById must run first because the content view is only set there; imageView1 is the
	 * same view held in iv.
	 */
	private void picShow(String path) {
		setLayoutById();
		clipBitmap = BitmapUtils.decodePreviewBitmapFromFile(path);
		finishPath = path;
		photoIv = (ImageView) findViewById(R.id.imageView1);
		photoIv.setImageBitmap(clipBitmap);
	}
	
	@SuppressWarnings("deprecation")
	private void takePhoto(){
		// Names the file by the current time in milliseconds under the app's picture directory, so
		// every capture gets a new file.
		takePhotoPath = DataManager.getInstance().getPicPath() + File.separator + System.currentTimeMillis() + ".png";
		File mOutputFile = new File(takePhotoPath);
		Uri uri = Uri.fromFile(mOutputFile);
		Intent newIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT makes the camera app write the full image to this file, and that file is
		// what picShow later decodes.
		newIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		
		startActivityForResult(newIntent, REQUEST_CODE_TAKE_PHOTO);
		Log.e("tag","到达预览页，启动函数结束"); 
	}
	
	private void onTakePhotoFinished(int resultCode, Intent data){
		// No result is set on these paths, so the caller receives Activity's default
		// RESULT_CANCELED.
		if(resultCode==Activity.RESULT_CANCELED){
			Toast.makeText(this, "take photo canceled", Toast.LENGTH_SHORT).show();
			finish();
		}else if(resultCode!=Activity.RESULT_OK){
			Toast.makeText(this, "take photo failed", Toast.LENGTH_SHORT).show();
			finish();
		}else{
			Log.e("tag", "返回!------");
			if(data!=null){
				Log.e(TAG, "拍照data!=null");
				//用extras提取拍完的照片，并手动回收
				Bundle extras = data.getExtras();
				if(extras!=null){
					// Any bitmap returned under "data" is recycled at once, because the displayed
					// image is decoded from takePhotoPath instead.
					Bitmap bmp = (Bitmap) extras.get("data");
					if(bmp!=null&&(!bmp.isRecycled())){
						bmp.recycle();
						Log.e(TAG, "回收一张拍照图片！");
					}else{
						Log.e(TAG, "未回收拍照图片！");
					}
					extras.clear();
				}else{
					Log.e(TAG, "未回收拍照图片！");
				}
			}else{
				Log.e(TAG, "拍照data=null");
			}
			picShow(takePhotoPath);
		}
	}
	
	private void setLayoutById(){
		setContentView(R.layout.camera_choose_preview_layout);
		rl = (RelativeLayout) findViewById(R.id.camera_preview_top);
		iv = (TouchImageView) findViewById(R.id.imageView1);
		arrow_back = (ImageView) findViewById(R.id.arrow_back);
		arrow_back.setOnClickListener(this);
		confirmtv = (TextView) findViewById(R.id.pic_confirm_tv_resouceproject);
		confirmtv.setOnClickListener(this);
	}
	
	@Override
	public void onBackPressed() {
		//手动回收clipBitmap
		if(clipBitmap!=null&&!clipBitmap.isRecycled()){
			photoIv.setImageBitmap(null);
			clipBitmap.recycle();
			clipBitmap = null;
			Log.e(TAG, "回收剪切图片!");
		}
		finish();
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.pic_confirm_tv_resouceproject){
			//保存剪切图片
			if(loadingDialoag==null){
				loadingDialoag = DialogController.createLoadingDialogHorizontalNotCancel(this, "请稍后...", null);
			}
			loadingDialoag.show();
			// The task gets this same bitmap and reports back through onCopyPreviewBitmapFin,
			// which is why the bitmap is not recycled here.
			new CopyPreviewBitmapTask(this.clipBitmap, this).execute();
		}else if(v.getId()==R.id.arrow_back){
			//手动回收clipBitmap
			if(clipBitmap!=null&&!clipBitmap.isRecycled()){
				photoIv.setImageBitmap(null);
				clipBitmap.recycle();
				clipBitmap = null;
				Log.e(TAG, "回收剪切图片!");
			}
			finish();
		}
	}

	@Override
	public void onCopyPreviewBitmapFin(String copyPath) {
		if(loadingDialoag!=null){
			loadingDialoag.dismiss();
			loadingDialoag = null;
		}
		//手动回收clipBitmap
		if(clipBitmap!=null&&!clipBitmap.isRecycled()){
			Log.e(TAG, "回收剪切图片!");
			photoIv.setImageBitmap(null);
			clipBitmap.recycle();
			clipBitmap = null;
		}
		//复制成功，回传复制路径至上层
		Intent data = new Intent();
		data.putExtra("clippath", copyPath);
		setResult(Activity.RESULT_OK, data);
		finish();
	}
}
