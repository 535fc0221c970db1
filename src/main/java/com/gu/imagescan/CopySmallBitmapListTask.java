/*
 * Background task that replaces each path in a string list with a re-encoded copy. Each source is
 * decoded with the preview decoder and written to a new time-named .jpg in the picture directory,
 * and its list slot is overwritten with the new path. The boolean result reaches CopyListDelegator
 * on the UI thread, and the caller's list is changed in place.
 */
package com.gu.imagescan;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.graphics.BitmapCompat;
import android.util.Log;

import com.gu.appapplication.controller.BitmapUtils;
import com.gu.appapplication.controller.FileController;
import com.gu.appapplication.data.DataManager;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class CopySmallBitmapListTask extends AsyncTask<Void, Void, Boolean>{

	private CopyListDelegator delegator;
	private List<String> list;
	
	public interface CopyListDelegator{
		public void onCopyListFin(boolean result);
	}
	public CopySmallBitmapListTask(List<String> list,CopyListDelegator delegator){
		this.list = list;
		this.delegator = delegator;
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		return copyFileAndChangPathList(list);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		delegator.onCopyListFin(result);
	}

	private boolean copyFileAndChangPathList(List<String> pathlist) {
		// Unlike the PictureState variant, a null or empty list counts as failure.
		if(pathlist==null||pathlist.isEmpty()){
			return false;
		}
		String dir = DataManager.getInstance().getPicPath();
		File fdir = new File(dir);
		if(!fdir.exists()){
			fdir.mkdirs();
		}
		// Stops at the first failed copy; earlier slots already hold new paths and later ones
		// still hold their source paths.
		for(int i=0;i<pathlist.size();i++){
			// Names come from the current time rather than the source file name, so the source's
			// own name and extension are not kept.
			String filename = System.currentTimeMillis()+".jpg";
			String newpath = dir+File.separator+filename;
			if(!copySmallPic(newpath, pathlist.get(i))){
				return false;
			}
			pathlist.set(i,newpath);
			System.out.println("复制文件的新地址newpath="+pathlist.get(i));
		}
		return true;
	}
	
	/**
	 * Returns true only if decoding and writing both succeed; after decoding, the bitmap is
	 * recycled on every path.
	 */
	private boolean copySmallPic(final String newpath,final String sourcepath) {
		boolean success = false;
		Bitmap bitmap=BitmapUtils.decodePreviewBitmapFromFile(sourcepath);
		if(bitmap!=null){
			Log.e("tag","步骤2，相片宽度="+bitmap.getWidth());
			Log.e("tag", "图片大小="+BitmapCompat.getAllocationByteCount(bitmap)/1024+"kb");
		}
		if(bitmap!=null&&!bitmap.isRecycled()){
			File f = new File(newpath);
			if(!f.exists()){
				try {
					f.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
					if(bitmap!=null && !bitmap.isRecycled()){
						bitmap.recycle();
					}
					return false;
				}
			}
			if(FileController.write(f , bitmap)){
				bitmap.recycle();
				success = true;
			}else{
				bitmap.recycle();
			}
		}
		return success;
	}

}
