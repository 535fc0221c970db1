/*
 * Runs a capture-or-pick-then-crop flow. The "clicktype" extra decides the first step: "camera"
 * launches the camera, which writes to a timestamped file under the picture directory, and "pic"
 * sends the given file straight to the system crop action. A successful camera result leads on to
 * the crop step. A successful crop inflates the preview layout and shows the image decoded from
 * clipPath. Confirm returns clipPath to the caller with RESULT_OK, while back and the arrow
 * recycle the preview and finish; the paths are saved across recreation so pending results still
 * find their files.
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
import com.gu.appapplication.data.DataManager;
import com.gu.appapplication.data.message.process.PicMessageSendProcess;

import java.io.File;

/**
 * The activity has no content view until a crop succeeds; before that it only forwards to the
 * camera and crop activities and waits for their results.
 */
public class ClipPreview extends Activity implements View.OnClickListener{
	

	Dialog d;
	TouchImageView iv;
	RelativeLayout rl;
	TextView confirmtv;
	ImageView arrow_back;
	CheckBox checkbox;
	boolean mIsChecked = false;// 是否选择
	PicMessageSendProcess process;
	/**
	 * Assigned only after a successful crop; the click handlers use it to detach the bitmap from
	 * the view before recycling it.
	 */
	private ImageView photoIv;
	private Bitmap b1;
	
	private static String TAG = "CameraChoosePreview.class";
	private static final int REQUEST_CODE_TAKE_PHOTO = 1;
	private static final int REQUEST_CODE_CLIP_PHOTO = 2;
	private String filepath;
	private String clicktype;
	/**
	 * Camera output target, kept so the crop step can read the captured file once the camera
	 * returns; it is saved in onSaveInstanceState because the activity may be recreated while the
	 * camera runs.
	 */
	private String takePhotoPath="";
	/**
	 * Crop output target, read both to show the preview and to hand the result back to the caller.
	 */
	private String clipPath="";
	/**
	 * Decoded preview of clipPath; the back key, the arrow and the confirm button each recycle it
	 * before finishing.
	 */
	private Bitmap clipBitmap;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e(TAG, "onCreate");
		// Only a fresh start launches the camera or the crop; after recreation the saved paths are
		// restored and the activity just waits for onActivityResult rather than launching a second
		// time.
		if(savedInstanceState==null){
			Log.e(TAG, "savedInstanceState ==null");
			Intent intent=getIntent();
			clicktype = intent.getStringExtra("clicktype");
			// A clicktype other than "camera" or "pic" launches nothing and leaves the activity
			// blank.
			if(clicktype.equals("camera")){
				takePhoto();
			}else if(clicktype.equals("pic")){
				filepath = intent.getStringExtra("filepath");
				clipPhoto(filepath);
			}
		}else{
			filepath = savedInstanceState.getString("filepath");
			clicktype = savedInstanceState.getString("clicktype");
			takePhotoPath = savedInstanceState.getString("takePhotoPath");
			clipPath = savedInstanceState.getString("clipPath");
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
		outState.putString("clipPath", clipPath);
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
		// Request codes route the results: a camera result leads on to cropping, and a crop result
		// leads to the preview.
		if (requestCode == REQUEST_CODE_TAKE_PHOTO) {
			onTakePhotoFinished(resultCode, data);
		} else if(requestCode == REQUEST_CODE_CLIP_PHOTO){
			onClipPhotoFinished(resultCode, data);
		}	
	}
	

	private void clipPhoto(String filepath) {
		// Uses the system crop action with a 1:1 aspect ratio and a 150x150 output, writing to a
		// new timestamped .png under the picture directory instead of returning image data in the
		// intent.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(Uri.fromFile(new File(filepath)), "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		clipPath = DataManager.getInstance().getPicPath()+File.separator
				+System.currentTimeMillis()+".png";
		intent.putExtra("output",Uri.fromFile(new File(clipPath)));
		startActivityForResult(intent, REQUEST_CODE_CLIP_PHOTO);
	}
	private void takePhoto(){
		// The capture is written to the file named by EXTRA_OUTPUT, so the full image is on disk
		// at takePhotoPath when the result arrives.
		takePhotoPath = DataManager.getInstance().getPicPath()+File.separator
				+System.currentTimeMillis()+".png";
		File mOutputFile = new File(takePhotoPath); 
		Uri uri = Uri.fromFile(mOutputFile);  
		Intent newIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
		newIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);  
		startActivityForResult(newIntent, REQUEST_CODE_TAKE_PHOTO);
	}
	private void onTakePhotoFinished(int resultCode, Intent data) {
		// A cancel and any other non-OK code both finish without setting a result.
		if (resultCode == Activity.RESULT_CANCELED) {
			Toast.makeText(this, "take photo canceled", Toast.LENGTH_SHORT).show();;
			finish();
		} else if (resultCode != Activity.RESULT_OK) {
			Toast.makeText(this, "take photo failed", Toast.LENGTH_SHORT).show();;
			finish();
		}  else {
			// If the camera also returned a bitmap in the "data" extra, it is recycled and the
			// extras are cleared, because only the file at takePhotoPath is used afterwards.
			if(data!=null && data.getExtras()!=null){
				Log.e(TAG,"拍照data!=null");
				Bundle bundle = data.getExtras();
				Bitmap bmp = (Bitmap)bundle.get("data");
				if(bmp!=null && !bmp.isRecycled()){
					bmp.recycle();
					Log.e(TAG, "回收一张拍照图片！");
				}else{
					Log.e(TAG, "未回收拍照图片！");
				}
				bundle.clear();
			}else{
				Log.e(TAG,"拍照data=null");
			}
			// Cropping starts whether or not data was present, relying on the file written through
			// EXTRA_OUTPUT.
			clipPhoto(takePhotoPath);
		} 
	}

	private void onClipPhotoFinished(int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_CANCELED) {
			Toast.makeText(this, "clip photo canceled", Toast.LENGTH_SHORT).show();;
			finish();
		} else if (resultCode != Activity.RESULT_OK) {
			Toast.makeText(this, "take photo failed", Toast.LENGTH_SHORT).show();;
			finish();
		}  else {
			// The layout is set only here, after a successful crop, so the view lookups below
			// depend on this call coming first.
			setLayoutById();
			clipBitmap = BitmapUtils.decodePreviewBitmapFromFile(clipPath);
			// photoIv and iv both refer to the same imageView1 view.
			photoIv = (ImageView)findViewById(R.id.imageView1);
			photoIv.setImageBitmap(clipBitmap);
		} 
	}

	private void setLayoutById() {
		setContentView(R.layout.camera_choose_preview_layout);
        rl = (RelativeLayout)findViewById(R.id.camera_preview_top);
        iv = (TouchImageView) findViewById(R.id.imageView1);
        arrow_back = (ImageView) findViewById(R.id.arrow_back);
        arrow_back.setOnClickListener(this);
        confirmtv = (TextView) findViewById(R.id.pic_confirm_tv_resouceproject);
        confirmtv.setOnClickListener(this);
	}


	@Override
	public void onBackPressed() {
		// Recycling before finish releases the decoded preview's memory at once rather than
		// waiting for the activity to be collected.
		if(clipBitmap!=null && !clipBitmap.isRecycled()){
			clipBitmap.recycle();
			clipBitmap=null;
			Log.e(TAG, "回收剪切图片!");
		}
		finish();
	}

	
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.pic_confirm_tv_resouceproject){
			if(clipBitmap!=null && !clipBitmap.isRecycled()){
				Log.e(TAG, "回收剪切图片!");
				// The view is cleared before recycling so it never tries to draw a recycled
				// bitmap.
				photoIv.setImageBitmap(null);
				clipBitmap.recycle();
				clipBitmap=null;
			}
			Intent data = new Intent();
			// The caller reads the cropped file path from the "clippath" extra.
			data.putExtra("clippath", clipPath);
			setResult(Activity.RESULT_OK,data);
			finish();
		}else if(v.getId()==R.id.arrow_back){
			if(clipBitmap!=null && !clipBitmap.isRecycled()){
				photoIv.setImageBitmap(null);
				clipBitmap.recycle();
				clipBitmap=null;
				Log.e(TAG, "回收剪切图片!");
			}
			finish();
		}
	}

}
