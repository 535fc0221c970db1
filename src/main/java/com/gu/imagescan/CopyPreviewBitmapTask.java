/*
 * Saves an already decoded bitmap to a new timestamped .jpg in the picture directory on a
 * background thread. The path, or null on failure, goes to CopyPreviewBitmapDelegator on the UI
 * thread.
 */
package com.gu.imagescan;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.gu.appapplication.controller.FileController;
import com.gu.appapplication.data.DataManager;

import java.io.File;
import java.io.IOException;

public class CopyPreviewBitmapTask extends AsyncTask<Void,Void,String>{

	private Bitmap b;
	private CopyPreviewBitmapDelegator delegator;
	
	public interface CopyPreviewBitmapDelegator{
		public void onCopyPreviewBitmapFin(String path);
	}
	public CopyPreviewBitmapTask(Bitmap b,CopyPreviewBitmapDelegator delegator){
		this.b = b;
		this.delegator = delegator;
	}
	
	@Override
	protected String doInBackground(Void... params) {
		return copyAndGetPicPath();
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		delegator.onCopyPreviewBitmapFin(result);
		// References are dropped after the callback so the finished task no longer holds the
		// bitmap or the listener.
		delegator=null;
		b=null;
	}
	
	
	private String copyAndGetPicPath(){
		String path=null;
		// A null or recycled bitmap yields null without touching the file system; this task never
		// recycles the bitmap, so it stays with the caller.
		if(b!=null&&!b.isRecycled()){
			path = DataManager.getInstance().getPicPath()+File.separator
					+System.currentTimeMillis()+".jpg";
			File f = new File(path);
			if(!f.exists()){
				try {
					f.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}
			}
			if(!FileController.write(f , b)){
				path=null;
			}
		}
		return path;
	}

}
