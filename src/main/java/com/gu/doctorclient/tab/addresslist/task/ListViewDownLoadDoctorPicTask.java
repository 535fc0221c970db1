/*
 * Downloads one image on a background thread, decodes it through the shared ImageLoader and stores
 * the bitmap in that loader's memory cache under its URL. Back on the UI thread, it looks up
 * whichever ImageView inside the given container carries the matching tag and sets the bitmap on
 * it. The lookup happens at delivery time, so if no view carries the tag any longer, the bitmap is
 * only cached.
 */
package com.gu.doctorclient.tab.addresslist.task;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.controller.ImageLoader;

public class ListViewDownLoadDoctorPicTask extends AsyncTask<Void, Void, Bitmap>
{
	private String url;
	private String keytag;
	private ViewGroup lv;
	
	public ListViewDownLoadDoctorPicTask(String url,String keytag,ViewGroup lv)
	{
		this.url=url;
		this.keytag=keytag;
		this.lv=lv;
	}
	
	
	@Override
	protected Bitmap doInBackground(Void... params)
	{
		Bitmap bm=null;
		byte[] data=HttpController.download(url);
		if(data!=null)
		{
			ImageLoader il=ImageLoader.getInstance();
			
			bm=il.decodeHtmlBitmap(data);
			if(bm!=null)
			{
			Log.e("tag", "-------------bitmap大小="+bm.getRowBytes()*bm.getHeight()/1024+"kb");
			il.addBitmapToMemoryCache(url, bm);
			}
		}
		return bm;
	}

	@Override
	protected void onPostExecute(Bitmap result)
	{
		super.onPostExecute(null);
		if(result!=null)
		{
			ImageView iv=(ImageView) lv.findViewWithTag(keytag);
			if(iv!=null)
			{
				iv.setImageBitmap(result);
			}
			lv=null;
		}
	}
	
}
