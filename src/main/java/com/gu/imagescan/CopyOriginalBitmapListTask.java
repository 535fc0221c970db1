/*
 * Background task that decodes the image of each checked PictureState with the preview decoder.
 * Each result is written to a file of the same name in the app's picture directory, and that
 * entry's path is then changed to the new file. The boolean outcome is delivered on the UI thread
 * through CopyOriginalListDelegator. Entries are changed in place, so the caller sees the updated
 * paths in the very objects it passed in.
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

public class CopyOriginalBitmapListTask extends AsyncTask<Void,Void,Boolean>{
	
	public interface CopyOriginalListDelegator{
		public void onOriginalListFin(boolean suc);
	}
	private CopyOriginalListDelegator delegator;
	private List<PictureState> list;
	public CopyOriginalBitmapListTask(List<PictureState> list,CopyOriginalListDelegator delegator){
		this.list = list;
		this.delegator = delegator;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		return copyFileAndChangPath(list);
	}

	@Override
	protected void onPostExecute(Boolean suc) {
		super.onPostExecute(suc);
		delegator.onOriginalListFin(suc);
	}

	/**
	 * Stops at the first failed copy and returns false; entries handled before that keep their new
	 * paths and later ones keep their old paths. An empty list, or a list with none checked,
	 * returns true.
	 */
	private boolean copyFileAndChangPath(List<PictureState> statelist) {
		String dir = DataManager.getInstance().getPicPath();
		File fdir = new File(dir);
		if(!fdir.exists()){
			fdir.mkdirs();
		}
		for(int i=0;i<statelist.size();i++){
			if(statelist.get(i).isChecked()){
				File f = new File(statelist.get(i).path);
				String filename = f.getName();
				String newpath = dir+File.separator+filename;
				if(!copyPic(newpath, statelist.get(i).path)){
					return false;
				}
				statelist.get(i).path = newpath;
				System.out.println("复制文件的新地址newpath="+statelist.get(i).path);
			}
		}
		return true;
	}
	/**
	 * Returns true only when decoding yields a bitmap and FileController.write reports success; a
	 * null decode returns false. Once decoded, the bitmap is recycled on every path.
	 */
	private boolean copyPic(final String newpath,final String sourcepath) {
		boolean success = false;
		Bitmap bitmap=BitmapUtils.decodePreviewBitmapFromFile(sourcepath);
		if(bitmap!=null){
			Log.e("tag","步骤2，相片宽度="+bitmap.getWidth());
			Log.e("tag", "图片大小="+BitmapCompat.getAllocationByteCount(bitmap)/1024+"kb");
		}
		if(bitmap!=null&&!bitmap.isRecycled()){
			File f = new File(newpath);
			// An existing file at newpath is not recreated; it goes straight to
			// FileController.write.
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
