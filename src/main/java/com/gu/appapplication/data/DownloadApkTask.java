/*
 * Downloads the client APK on a background thread and writes it to DataManager's APK path. The
 * client type picks the patient or doctor package. doInBackground streams the body and publishes a
 * percentage every 100 KB, and onProgressUpdate shows that value in the progress bar and text
 * view. onPostExecute then sets the public flags and calls the delegator once.
 */
package com.gu.appapplication.data;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gu.appapplication.controller.FileController;
import com.gu.appapplication.controller.HttpController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;

public class DownloadApkTask extends AsyncTask<Void, Integer, Boolean>
{
	private static final String TAG =  "DownloadApkTask.class";	
	/**
	 * 102,400 bytes between progress updates, so a 1,024,000-byte file triggers about ten UI
	 * refreshes.
	 */
	private static final int UPDATEBLOCKSIZE = 1024*100;

	private DownloadApkTaskDelegator delegator;
	private ProgressBar pb;
	private TextView tv;
	private Context context;
	
	/**
	 * Both flags are written only in onPostExecute, on the UI thread.
	 */
	public boolean downloadFinish = false;
	public boolean downloadSuc = false;
	
	public DownloadApkTask(Context context,ProgressBar pb, TextView tv,DownloadApkTaskDelegator delegator)
	{
		this.pb = pb;
		this.tv = tv;
		this.context = context;
		this.delegator = delegator;
	}

	@Override
	protected Boolean doInBackground(Void... arg0)
	{
		String urlpath;
		String filename;
		// Client type "P" selects the patient package; any other value falls through to the doctor
		// package.
		if(DataManager.getInstance().getClientType(context).equals("P"))
		{
			 urlpath = "https://downloads.example/apps/PatientClient.apk";
			 filename = DataManager.getInstance().getApkPath() +File.separator+"PatientClient"+".apk";
		}
		else
		{
			 urlpath = "https://downloads.example/apps/DoctorClient.apk";
			 filename = DataManager.getInstance().getApkPath() +File.separator+"DoctorClient"+".apk";
		}
		
		
		Log.e(TAG, "download url="+urlpath);
		HttpEntity entity = HttpController.getHttpEntity(urlpath);
		
		if(entity==null)
			return false;
		
		InputStream is = null;
		try
		{
			is = entity.getContent();
		} catch (IllegalStateException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
			return false;
		}
		
		File f = new File(filename);
		// An earlier copy is deleted and recreated empty before any bytes are written.
		if(f.exists())
			f.delete();
		
		FileOutputStream os = null;
		try
		{
			f.createNewFile();
			os = new FileOutputStream(filename);
			int byteCount = 0;
			byte[] buffer = new byte[128];
			// A negative length means the size is unknown; progress is then never published,
			// though the download still runs to the end.
			long totalSize = entity.getContentLength();
			Log.e(TAG, "网络文件大小="+totalSize/1024+"KB");
			int downloadsize = 0;
			int blocksize = 0;
			while (true)
			{
				byteCount = is.read(buffer);
				// End of stream: both streams are flushed and closed here, since otherwise only
				// the IOException path closes them.
				if (byteCount == -1)
				{
					os.flush();
					os.close();
					is.close();
					return true;
				}
				else
				{
					os.write(buffer, 0, byteCount);
					downloadsize += byteCount;
					blocksize+= byteCount;
					// report progress once per block
					if(blocksize >=UPDATEBLOCKSIZE)	
					{
						if (totalSize > 0)
							publishProgress((int) (((double) downloadsize / (double) totalSize)*100));
						blocksize = 0;
					}
				}
			}
		} catch (IOException e)
		{
			e.printStackTrace();
			FileController.close(os);
			FileController.close(is);
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean result)
	{
		super.onPostExecute(result);
		Log.e(TAG, "DownloadApkTask 结束！");
		if(result)
		{	
			Log.e(TAG, "DownloadApkTask 成功！");
			downloadSuc = true;
			downloadFinish = true;
			
			if(delegator!=null)
			{
				delegator.onDownloadApkSuc();
				// Cleared after the callback so it fires at most once per task.
				delegator = null;
			}
			
		}
		else
		{
			Log.e(TAG, "DownloadApkTask 失败！");
			downloadFinish = true;
			downloadSuc = false;
			if(delegator!=null)
			{
				delegator.onDownloadApkFai();
				delegator = null;
			}
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values)
	{
		super.onProgressUpdate(values);
		// Values are whole percentages computed in doInBackground.
		pb.setProgress(values[0]);
		tv.setText(String.valueOf(values[0])+"%");
	}
	
	/**
	 * Swaps the widgets that receive later progress updates; updates already shown are not
	 * replayed.
	 */
	public void setView(ProgressBar pb, TextView tv)
	{
		this.pb =pb;
		this.tv =tv;
	}
	
	public void setDelegator(DownloadApkTaskDelegator d) 
	{
		delegator =d;
	}
	
	public interface DownloadApkTaskDelegator
	{
		void onDownloadApkSuc();
		void onDownloadApkFai();
	}

}
