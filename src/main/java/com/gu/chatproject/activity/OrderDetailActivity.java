/*
 * Shows one chat order passed in the launching Intent: a serialized ChatOrderJsonBean under
 * "bean", plus an optional detail image named by "fileurl" and "filename". onCreate fills the
 * order fields from the bean, signs the amount and picks the other party's avatar and name by
 * client type, and hands the detail image to ImageLoader, which also writes it to a local file.
 * Tapping the image or its row opens SimplePreviewActivity on that local file only once it exists
 * on disk.
 */
package com.gu.chatproject.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gu.appapplication.controller.ImageLoader;
import com.gu.appapplication.controller.TimeConvertUtil;
import com.gu.appapplication.data.DataManager;
import com.gu.appapplication.jsonbean.ChatOrderJsonBean;
import com.gu.chatproject.R;
import com.gu.chatproject.task.DownLoadPicTask;
import com.gu.imagescan.SimplePreviewActivity;

import java.io.File;

public class OrderDetailActivity extends Activity implements View.OnClickListener {

	private ChatOrderJsonBean bean;
	private ImageView show_more_iv;
	private ImageView arrow_back;
	private TextView order_time_tv;
	private TextView order_amount_tv;
	private ImageView order_iv;
	private TextView order_no_pic_tv;
	private ImageView user_icon_iv;
	private TextView user_name_tv;
	private TextView order_no_tv;
	private TextView order_tile_tv;
	private TextView order_content_tv;
    private LinearLayout order_ll;
    //fileurl和filename是详情图片的访问链接和需要存储到本地的详情名称
    private String filename="";
    private String fileurl="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detail_layout);
		show_more_iv=(ImageView)findViewById(R.id.show_more_iv);
		arrow_back=(ImageView)findViewById(R.id.arrow_back);
		arrow_back.setOnClickListener(this);
		// The launching Intent must carry the bean, since every later order field is read from it.
		bean=(ChatOrderJsonBean) getIntent().getSerializableExtra("bean");
		  DataManager.getInstance().getCookieId(
					getApplicationContext());
		//获取图片名称和url
		fileurl=getIntent().getStringExtra("fileurl");
		filename=getIntent().getStringExtra("filename");
		Log.e("", "fileurl="+fileurl+",filename="+filename);
		order_time_tv=(TextView)findViewById(R.id.order_time_tv);
		order_time_tv.setText(TimeConvertUtil.getOrderShowStr(bean.getOrdertime()));
		order_amount_tv=(TextView)findViewById(R.id.order_amount_tv);
		order_iv=(ImageView)findViewById(R.id.order_iv);
		//直接给order_iv添加点击事件
		order_iv.setOnClickListener(this);
		//给订单单独添加的点击事件,linearlayout
		order_ll=(LinearLayout)findViewById(R.id.order_ll);
		order_ll.setOnClickListener(this);
		order_no_pic_tv=(TextView)findViewById(R.id.order_no_pic_tv);
		//判断是否有图片需要展示
		if (fileurl!=null) {
			//需要将文件获取到本地后再去加载
			loadOrderImage(fileurl,filename);
			
		}
		else {
			//不可点击，隐藏ImageView并显示无图提示
			order_ll.setClickable(false);
			show_more_iv.setVisibility(View.INVISIBLE);
			order_iv.setVisibility(View.GONE);
			order_no_pic_tv.setVisibility(View.VISIBLE);
		}
		user_icon_iv=(ImageView)findViewById(R.id.user_icon_iv);
		user_name_tv=(TextView)findViewById(R.id.user_name_tv);
		order_no_tv=(TextView)findViewById(R.id.order_no_tv);
		order_tile_tv=(TextView)findViewById(R.id.order_tile_tv);
		order_content_tv=(TextView)findViewById(R.id.order_content_tv);
		order_tile_tv.setText(bean.getOrdertitle());
		order_content_tv.setText(bean.getOrdercontent());
		order_no_tv.setText(bean.getOrderno());
		// Client type "P" shows the doctor as the other party with a minus sign, so amount 50
		// reads "-50"; any other type shows the patient with "+50".
		if (DataManager.getInstance().getClientType(getApplicationContext()).equals("P")) {
			order_amount_tv.setText("-"+bean.getOrderAmount());
			if (bean.getDoctor()!=null) {
				//根据id加载用户头像
				long id=Long.valueOf(bean.getDoctor());
				loadImage("http://pic.example/u/"+id%1000+"/"+id+"/avatar.jpg", user_icon_iv);
				
			}
			//设置昵称
			user_name_tv.setText(bean.getDoctorDisplayName());
		}
		else {
			//根据对方id，以及用户类型，加载用户头像，并设置昵称
			order_amount_tv.setText("+"+bean.getOrderAmount());
			if (bean.getPatient()!=null) {
				long id=Long.valueOf(bean.getPatient());
				loadImage("http://pic.example/u/"+id%1000+"/"+id+"/avatar.jpg", user_icon_iv);
				
			}
			user_name_tv.setText(bean.getPatientDisplayName());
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
		//将order_iv的bitmap置为空，让它马上回收；
		 order_iv.setImageBitmap(null);
		super.onDestroy();
	}
	/**
	 * A memory-cache hit is shown at once; otherwise DownLoadPicTask fetches the image into the
	 * same view.
	 */
	private void loadImage(String url,ImageView iv) {
		Bitmap bm=ImageLoader.getInstance().getBitmapFromMemCache(url);
		if (bm!=null) {
			iv.setImageBitmap(bm);
		}
		else {
			DownLoadPicTask task=new DownLoadPicTask(url, iv);
			task.execute();
		}
	}
	private void loadOrderImage(String fileurl,String filename) {
		// ImageLoader can hand back a bitmap directly, through this callback, or both; a non-null
		// one from either path goes into order_iv, and a null from the callback is ignored.
		Bitmap bm=ImageLoader.getInstance().loadOrderImageAndWriteFile(fileurl, filename, new ImageLoader.ServerImageCallBack() {

			@Override
			public void onImageLoader(Bitmap bitmap, String url) {
				if (bitmap!=null) {

					Log.e("onImageLoader","---loadOrderImage--装载图片");
					order_iv.setImageBitmap(bitmap);

				}
			}
		});
        if (bm!=null) {
        	 order_iv.setImageBitmap(bm);
		}

	}
	@Override
	public void onClick(View v) {
		// The image and its row lead to the same preview, and the row was made non-clickable when
		// there is no image. The preview only opens once the local file exists, so a tap before
		// the file has been written does nothing.
		if (v.getId()==R.id.arrow_back) {
			finish();
		}
		else if (v.getId()==R.id.order_iv) {
			Log.e("click", "imageview clicked!");
			if (filename!=null) {
				//点击事件直接从本地去取
				String filepath=DataManager.getInstance().getPicPath()+File.separator+filename;
				File f=new File(filepath);
				if (f.exists()) {
					Intent intent=new Intent(getApplicationContext(),SimplePreviewActivity.class);
					intent.putExtra("from", "fromlocal");
					intent.putExtra("bitmapkey", filepath);
					startActivity(intent);
				}
			}
		}
		else if (v.getId()==R.id.order_ll) {
			Log.e("click", "linearlayout clicked!");
			if (filename!=null) {
				//点击事件直接从本地去取
				String filepath=DataManager.getInstance().getPicPath()+File.separator+filename;
				File f=new File(filepath);
				if (f.exists()) {
					Intent intent=new Intent(getApplicationContext(),SimplePreviewActivity.class);
					intent.putExtra("from", "fromlocal");
					intent.putExtra("bitmapkey", filepath);
					startActivity(intent);
				}
			}
		}
		
	}

}
