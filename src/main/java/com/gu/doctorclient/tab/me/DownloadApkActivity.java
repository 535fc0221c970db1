/*
 * Shows the progress of an APK download started in onCreate through DownloadApkTask, which is
 * given the progress bar and percentage text to update. While the download runs, isloading blocks
 * both the back key and the back arrow. The task's callbacks clear it, record the downloaded
 * version (or an empty one on failure), and relabel the action button for installing or going
 * back. Pressing that button clears the application's task reference before installing or leaving.
 */
package com.gu.doctorclient.tab.me;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.gu.appapplication.AppApplication;
import com.gu.appapplication.data.DataManager;
import com.gu.appapplication.data.DownloadApkTask;
import com.gu.doctorclient.R;

public class DownloadApkActivity extends Activity implements DownloadApkTask.DownloadApkTaskDelegator,View.OnClickListener
{
	private static final String TAG="DownloadApkActivity.class";
	
	private TextView show_tv;
	private TextView btn_tv;
	private ImageView arrow_back;
	private TextView tv;
	private ProgressBar pb;
	private boolean isloading=false;
	private DownloadApkTask task;
	private String downloadVersion;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.downloading_apk_layout);
		
		pb=(ProgressBar) findViewById(R.id.apk_download_pb);
		tv=(TextView) findViewById(R.id.apk_download_tv);
		show_tv=(TextView) findViewById(R.id.show_tv);
		btn_tv=(TextView) findViewById(R.id.btn_tv);
		
		arrow_back=(ImageView) findViewById(R.id.arrow_back);
		arrow_back.setOnClickListener(this);
		btn_tv.setOnClickListener(this);
		
		// The button stays inert until a callback sets its label, and onClick tells the outcome
		// apart by comparing that label text.
		btn_tv.setClickable(false);
		
		// Read before the download starts, so the version saved on success is the one current when
		// this download began.
		downloadVersion=DataManager.getInstance().getLastestVersion(getApplicationContext());
		
		isloading=true;
		task=new DownloadApkTask(getApplicationContext(),pb,tv,this);
		task.execute();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy()
	{  
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed()
	{
		if(isloading)
		{
			toast("正在下载，请稍后！");
		}
		else
		{
			super.onBackPressed();
		}
	}
	
	private void toast(String content)
	{
		Toast.makeText(getApplicationContext(), content, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onDownloadApkSuc()
	{
		isloading=false;
		
		DataManager.getInstance().saveApkDownloadVersion(getApplicationContext(), downloadVersion);
		pb.setProgress(100);
		tv.setText("100%");
		btn_tv.setClickable(true);
		btn_tv.getBackground().setLevel(1);
		btn_tv.setText("安装");
		show_tv.setText("下载完成，是否安装？");
	}

	@Override
	public void onDownloadApkFai()
	{
		isloading=false;
		
		// Stores an empty version after a failure, overwriting any earlier value.
		DataManager.getInstance().saveApkDownloadVersion(getApplicationContext(), "");
		
		btn_tv.setClickable(true);
		btn_tv.getBackground().setLevel(1);
		btn_tv.setText("返回");
		show_tv.setText("下载失败");
	}

	@Override
	public void onClick(View v)
	{
		if(v.getId()==R.id.btn_tv)
		{
			// Matches the label set by onDownloadApkFai; the next branch matches the one set by
			// onDownloadApkSuc.
			if(btn_tv.getText().toString().equals("返回"))
			{
				((AppApplication) getApplication()).setTask(null);
				finish();
			}
			else if(btn_tv.getText().toString().equals("安装"))
			{
				((AppApplication) getApplication()).setTask(null);
				DataManager.getInstance().setupAPK(getApplicationContext());
				finish();
			}
		}
		else if(v.getId()==R.id.arrow_back)
		{
			if(isloading)
			{
				toast("正在下载，请稍后！");
			}
			else
			{
				((AppApplication) getApplication()).setTask(null);
				finish();
			}
		}
	}
}
