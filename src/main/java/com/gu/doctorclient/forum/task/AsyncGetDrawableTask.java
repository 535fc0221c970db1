/*
 * Downloads an image in the background and decodes the bytes into a bitmap. The bitmap is put in
 * the shared ImageLoader memory cache under its URL and wrapped as a drawable with 40-by-40
 * bounds. On the UI thread, a non-null result makes the task look up the TextView tagged "tv"
 * inside the RecyclerView and ask it to lay out again. The drawable itself is not handed to any
 * view here, so what gets redrawn depends on the cache entry added in the background.
 */
package com.gu.doctorclient.forum.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.widget.TextView;

import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.controller.ImageLoader;

public class AsyncGetDrawableTask extends AsyncTask<Void, Void, Drawable>{

	private String url;
	private RecyclerView rv;
	private Context context;
	
	
	public AsyncGetDrawableTask(Context context,String url,RecyclerView rv)
	{
		this.url=url;
		this.rv=rv;
		this.context=context;
	}
	
	@Override
	protected Drawable doInBackground(Void... params) {
		Drawable ret=null;
		Log.i("tag","url="+url);
		// A null download ends the task with a null drawable, which onPostExecute logs as a failed
		// download.
		byte[] result=HttpController.download(url);
		if(result!=null)
		{
			Bitmap bitmap=BitmapFactory.decodeByteArray(result,0,result.length);
 			// decodeByteArray returns null when the bytes are not a decodable image, so nothing is
 			// cached and the result stays null.
 			if(bitmap!=null)
			{
 				//加到内存缓存
   				ImageLoader.getInstance().addBitmapToMemoryCache(url,bitmap);
				ret=new BitmapDrawable(context.getResources(),bitmap);
				ret.setBounds(0, 0, 40, 40);
 			}
		}
		return ret;
	}
   
	@Override
	protected void onPostExecute(Drawable result) {
		super.onPostExecute(result);
	
		if(result!=null)
		{	
			// findViewWithTag searches the RecyclerView and its descendants and returns the first
			// view whose tag equals "tv", or null if none does.
			TextView tv=(TextView)rv.findViewWithTag("tv");
			if(tv!=null)
			{
				Log.i("tag","-----下载成功！------find textview tag!-----------");
				tv.requestLayout();
			}
			else{
				Log.i("tag","-----下载成功！------DON'T find textview tag!-----------");
			}
		}
		else{
			Log.i("tag","-----下载失败！-----------");
		}
	}
}
