/*
 * Second step of the doctor profile form: it collects three pictures and submits them with the
 * text fields from the previous step. Each camera icon opens PicChooseAndNoClipActivity with its
 * own request code, and onActivityResult stores the returned path and shows a decoded thumbnail.
 * Tapping a thumbnail opens SimplePreviewActivity on that path. Submit needs all three paths and
 * then runs SubmitCompleteInfoTask behind a loading dialog; the task reports back through
 * onSubmitCompleteInfoSuc or onSubmitCompleteInfoFai. Text fields and paths go through the
 * saved-instance bundle, and the bitmaps are rebuilt from the paths after recreation.
 */
package com.gu.doctorclient.completeinfo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gu.appapplication.controller.DialogController;
import com.gu.appapplication.controller.ImageLoader;
import com.gu.doctorclient.R;
import com.gu.doctorclient.completeinfo.task.SubmitCompleteInfoTask;
import com.gu.doctorclient.firstloading.CheckInfoResultActivity;
import com.gu.imagescan.PicChooseAndNoClipActivity;
import com.gu.imagescan.SimplePreviewActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CompleteDocInfoSecondActivity extends Activity implements View.OnClickListener, SubmitCompleteInfoTask.SubmitCompleteInfoTaskDelegator{
	
	/**
	 * The request codes 1, 2 and 3 are the same numbers passed as bmIndex to changeImageView,
	 * which picks the bitmap slot by them.
	 */
	private static final int REQUEST_PIC_1 = 1;//工牌
	private static final int REQUEST_PIC_2 = 2;//证书
	private static final int REQUEST_PIC_3 = 3;//头像
	
	private RelativeLayout top;
	private ImageView gongpai_iv;//工牌
	private ImageView zhengshu_iv;//证书
	private ImageView touxiang_iv;//头像
	
	private ImageView take_camera_iv;//拍摄工牌
	private ImageView take_zhengshu_camera_iv;//拍摄证书
	private ImageView take_touxiang_camera_iv;//拍摄头像
	
	private String name;
	private String hospitalId;
	private String keshiId;
	private String goodat;//专长
	private String jobposition;//职位
	private String picPath1;//工牌本地地址
	private String picPath2;//证书本地地址
	private String picPath3;//头像本地地址	
	
	private TextView complete_submit_tv;//提交按钮
	
	/**
	 * Bitmaps owned by this activity. Each is recycled before it is replaced and again in
	 * onDestroy.
	 */
	private Bitmap gongpaiBitmap;
	private Bitmap zhengshuBitmap;
	private Bitmap touxiangBitmap;
	/**
	 * Holds picPath1, picPath2 and picPath3 in that order for the submit task.
	 */
	private List<String> filelist;//图片地址list
	private Dialog loadingDia;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.complete_doctor_info_layout_2);
		
		top = (RelativeLayout) findViewById(R.id.top);
		complete_submit_tv = (TextView) findViewById(R.id.complete_submit_tv);
		complete_submit_tv.setOnClickListener(this);
		
		gongpai_iv = (ImageView) findViewById(R.id.gongpai_iv);
		zhengshu_iv = (ImageView) findViewById(R.id.zhengshu_iv);
		touxiang_iv = (ImageView) findViewById(R.id.touxiang_iv);
		
		gongpai_iv.setOnClickListener(this);
		zhengshu_iv.setOnClickListener(this);
		touxiang_iv.setOnClickListener(this);
		
		take_camera_iv = (ImageView) findViewById(R.id.take_camera_iv);
		take_camera_iv.setOnClickListener(this);
		take_zhengshu_camera_iv = (ImageView) findViewById(R.id.take_zhengshu_camera_iv);
		take_zhengshu_camera_iv.setOnClickListener(this);
		take_touxiang_camera_iv = (ImageView) findViewById(R.id.take_touxiang_camera_iv);
		take_touxiang_camera_iv.setOnClickListener(this);
		
		// On recreation these fields are left null here. onRestoreInstanceState, which runs after
		// onCreate, fills them from the bundle once the views found above exist.
		if(savedInstanceState == null){
			name = this.getIntent().getStringExtra("name");
			hospitalId = this.getIntent().getStringExtra("hospitalId");
			keshiId = this.getIntent().getStringExtra("keshiId");
			goodat = this.getIntent().getStringExtra("goodat");
			jobposition = this.getIntent().getStringExtra("jobposition");
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState){
		super.onRestoreInstanceState(savedInstanceState);
		name = savedInstanceState.getString("name");
		hospitalId = savedInstanceState.getString("hospitalId");
		keshiId = savedInstanceState.getString("keshiId");
		goodat = savedInstanceState.getString("goodat");
		jobposition = savedInstanceState.getString("jobposition");

		picPath1 = savedInstanceState.getString("picPath1");
		picPath2 = savedInstanceState.getString("picPath2");
		picPath3 = savedInstanceState.getString("picPath3");
		// Only paths survive in the bundle, not bitmaps, so the thumbnails are decoded again from
		// the files. A null or empty path leaves its view as it is.
		changeImageView(picPath1, 1, gongpai_iv);
		changeImageView(picPath2, 2, zhengshu_iv);
		changeImageView(picPath3, 3, touxiang_iv);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("name", name);
		outState.putString("hospitalId", hospitalId);
		outState.putString("keshiId", keshiId);
		outState.putString("goodat", goodat);
		outState.putString("jobposition", jobposition);
		
		outState.putString("picPath1", picPath1);
		outState.putString("picPath2", picPath2);
		outState.putString("picPath3", picPath3);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(filelist != null){
			filelist.clear();
			filelist = null;
		}
		
		// Detaches each bitmap from its ImageView before recycling, so the view is not left
		// holding a recycled bitmap.
		clearHistoryBitmap(gongpaiBitmap, gongpai_iv);
		clearHistoryBitmap(zhengshuBitmap, zhengshu_iv);
		clearHistoryBitmap(touxiangBitmap, touxiang_iv);
		
		gongpaiBitmap = null;
		zhengshuBitmap = null;
		touxiangBitmap = null;
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.take_camera_iv){
			Intent intent = new Intent(getApplicationContext(), PicChooseAndNoClipActivity.class);
			startActivityForResult(intent, REQUEST_PIC_1);
		}else if(v.getId() == R.id.take_zhengshu_camera_iv){
			Intent intent = new Intent(getApplicationContext(), PicChooseAndNoClipActivity.class);
			startActivityForResult(intent, REQUEST_PIC_2);
		}else if(v.getId() == R.id.take_touxiang_camera_iv){
			Intent intent = new Intent(getApplicationContext(), PicChooseAndNoClipActivity.class);
			startActivityForResult(intent, REQUEST_PIC_3);
		}else if(v.getId() == R.id.gongpai_iv){
			// Preview opens only once a picture has been chosen. The local file path is passed as
			// "bitmapkey" with "from" set to "fromlocal".
			if(picPath1 != null && !picPath1.equals("")){
				Intent intent = new Intent(getApplicationContext(), SimplePreviewActivity.class);
				intent.putExtra("from", "fromlocal");
				intent.putExtra("bitmapkey", picPath1);
				startActivity(intent);
			}
		}else if(v.getId() == R.id.zhengshu_iv){
			if(picPath2 != null && !picPath2.equals("")){
				Intent intent = new Intent(getApplicationContext(), SimplePreviewActivity.class);
				intent.putExtra("from", "fromlocal");
				intent.putExtra("bitmapkey", picPath2);
				startActivity(intent);
			}
		}else if(v.getId() == R.id.touxiang_iv){
			if(picPath3 != null && !picPath3.equals("")){
				Intent intent = new Intent(getApplicationContext(), SimplePreviewActivity.class);
				intent.putExtra("from", "fromlocal");
				intent.putExtra("bitmapkey", picPath3);
				startActivity(intent);
			}
		}else if(v.getId() == R.id.complete_submit_tv){
			// Checks the slots in order 1, 2, 3 and shows a toast only for the first missing path.
			// Submission happens only when all three are non-null.
			if(picPath1 == null){
				Toast.makeText(getApplicationContext(), "您没有提交工牌照片", Toast.LENGTH_SHORT).show();
			} else if(picPath2 == null){
				Toast.makeText(getApplicationContext(), "您没有提交资格证书照片", Toast.LENGTH_SHORT).show();
			} else if(picPath3 == null){
				Toast.makeText(getApplicationContext(), "您没有提交头像照片", Toast.LENGTH_SHORT).show();
			} else if(picPath1 != null && picPath2 != null && picPath3 != null){
				// The list is reused across taps and cleared first, so pressing submit again after
				// a failure still sends exactly three paths.
				if(filelist == null){
					filelist = new ArrayList<String>();
				}
				filelist.clear();
				
				filelist.add(picPath1);
				filelist.add(picPath2);
				filelist.add(picPath3);
				
				// The dialog is kept in a field because both task callbacks dismiss it.
				loadingDia = DialogController.createLoadingDialogHorizontal(this, "资料提交中", top);
				loadingDia.show();
				new SubmitCompleteInfoTask(getApplicationContext(), name, hospitalId, keshiId, jobposition, goodat, filelist, this).execute();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result is taken only when the picker returned RESULT_OK and external storage is
		// mounted. Otherwise the previous path and thumbnail stay unchanged.
		if(resultCode == RESULT_OK && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			if(requestCode == REQUEST_PIC_1){
				picPath1 = data.getStringExtra("clippath");
				changeImageView(picPath1, 1, gongpai_iv);
			}else if(requestCode == REQUEST_PIC_2){
				picPath2 = data.getStringExtra("clippath");
				changeImageView(picPath2, 2, zhengshu_iv);
			}else if(requestCode == REQUEST_PIC_3){
				picPath3 = data.getStringExtra("clippath");
				changeImageView(picPath3, 3, touxiang_iv);
			}
		}
	}
	
	/**
	 * 更新ImageView的Bitmap图片
	 * @param picPath
	 * @param bmIndex
	 * @param iv
	 */
	private void changeImageView(String picPath, int bmIndex, ImageView iv){
		// The old bitmap is recycled only after the new file decodes. A null or empty path, a
		// missing file or a null decode leaves the current thumbnail in place.
		if(picPath != null && !picPath.equals("")){
			Bitmap tmp = decodeBitmap(picPath);
			if(tmp != null){
				// Any bmIndex other than 1 or 2 goes to the third slot.
				if(bmIndex == 1){
					clearHistoryBitmap(gongpaiBitmap, iv);
					gongpaiBitmap = tmp;
					iv.setVisibility(View.VISIBLE);
					iv.setImageBitmap(gongpaiBitmap);
				}else if(bmIndex == 2){
					clearHistoryBitmap(zhengshuBitmap, iv);
					zhengshuBitmap = tmp;
					iv.setVisibility(View.VISIBLE);
					iv.setImageBitmap(zhengshuBitmap);
				}else{
					clearHistoryBitmap(touxiangBitmap, iv);
					touxiangBitmap = tmp;
					iv.setVisibility(View.VISIBLE);
					iv.setImageBitmap(touxiangBitmap);
				}
			}
		}
	}
	
	/**
	 * 回收上一张图片
	 * @param b
	 * @param iv
	 */
	private void clearHistoryBitmap(Bitmap b, ImageView iv){
		// Skips null or already recycled bitmaps, so calling this twice on the same bitmap, as
		// onDestroy may after a replacement, does nothing the second time.
		if(b != null && !b.isRecycled()){
			if(iv != null){
				iv.setImageBitmap(null);
			}
			b.recycle();
			Log.e("回收", "回收上一张图片!");
		}
	}
	
	/**
	 * Returns null when no file exists at the path. Otherwise it returns whatever ImageLoader's
	 * decodeHeaderBitmap gives, which changeImageView checks for null.
	 */
	private Bitmap decodeBitmap(String bmpath){
		File f = new File(bmpath);
		if(f.exists()){
			Bitmap bm = ImageLoader.getInstance().decodeHeaderBitmap(bmpath);
			return bm;
		}else{
			return null;
		}
	}

	//资料提交结果
	@Override
	public void onSubmitCompleteInfoSuc(String resultstr) {
		// On success it opens CheckInfoResultActivity with "result" set to "1". The CLEAR_TASK and
		// NEW_TASK flags empty the current back stack, so Back cannot return to this form or
		// earlier steps.
		System.out.println("onSubmitCompleteInfoSuc resultstr=" + resultstr);
		loadingDia.dismiss();
		Intent intent = new Intent(getApplicationContext(), CheckInfoResultActivity.class);
		intent.putExtra("result", "1");
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		this.finish();
	}

	@Override
	public void onSubmitCompleteInfoFai() {
		// On failure the paths and thumbnails are kept, so the user can press submit again without
		// choosing the pictures again.
		Toast.makeText(getApplicationContext(), "提交失败", Toast.LENGTH_SHORT).show();
		loadingDia.dismiss();
	}

}
