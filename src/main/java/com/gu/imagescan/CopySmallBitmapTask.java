/*
 * Makes a reduced copy of one image file in the background. The file is decoded with the preview
 * decoder and written to a new timestamped .jpg in the picture directory. The new path, or null,
 * then goes to CopySmallBitmapDelegator on the UI thread.
 */
package com.gu.imagescan;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.gu.appapplication.controller.BitmapUtils;
import com.gu.appapplication.controller.FileController;
import com.gu.appapplication.data.DataManager;

import java.io.File;
import java.io.IOException;

public class CopySmallBitmapTask extends AsyncTask<Void, Void, String>{

	private CopySmallBitmapDelegator delegator;
	private String originalPicPath;
	
	public interface CopySmallBitmapDelegator{
		public void onCopySmallBitmapFin(String path);
	}
	public CopySmallBitmapTask(String originalPicPath,CopySmallBitmapDelegator delegator){
		this.originalPicPath = originalPicPath;
		this.delegator = delegator;
	}
	
	@Override
	protected String doInBackground(Void... params) {
		return getSmallPicPath(originalPicPath);
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		delegator.onCopySmallBitmapFin(result);
	}

	/**
	 * Returns null when decoding fails, when the file can't be created or when
	 * FileController.write reports failure. The bitmap is recycled after a successful write and
	 * when file creation throws.
	 */
	private String getSmallPicPath(String originalPicPath) {
		Bitmap b=BitmapUtils.decodePreviewBitmapFromFile(originalPicPath);
		String path=null;
		if(b!=null&&!b.isRecycled()){
			path = DataManager.getInstance().getPicPath()+File.separator
					+System.currentTimeMillis()+".jpg";
			File f = new File(path);
			if(!f.exists()){
				try {
					f.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
					if(b!=null && !b.isRecycled()){
						b.recycle();
					}
					return null;
				}
			}
			if(FileController.write(f , b)){
				b.recycle();
			}else{
				path=null;
			}
		}
		return path;
	}

}
