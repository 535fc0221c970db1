/*
 * Downloads a file's bytes on a background thread and writes them to dir/saveFilename, creating
 * the directory and the file when absent. doInBackground yields true after a successful write,
 * false when the download, file creation or write fails, and null when the URL is null or empty;
 * onPostExecute does nothing with that result.
 */
package com.gu.chatproject.task;

import android.os.AsyncTask;

import com.gu.appapplication.controller.FileController;
import com.gu.appapplication.controller.HttpController;

import java.io.File;
import java.io.IOException;

public class DownLoadMsgFileTask extends AsyncTask<Void, Void, Boolean> {

	private String url;
	private String saveFilename;
	private String dir;

	public DownLoadMsgFileTask(String url, String saveFilename, String dir) {
		this.url = url;
		this.saveFilename = saveFilename;
		this.dir = dir;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		if (url != null && !url.equals("")) {
			System.out.println("本地不存在该文件，开始重新下载！");
			byte[] result = HttpController.download(url);
			if (result != null) {
				System.out.println("文件下载成功！开始写磁盘");
				// Example: dir "/sdcard/a" and saveFilename "b.amr" give "/sdcard/a/b.amr" with
				// Android's "/" separator.
				String path=dir+File.separator+saveFilename;
				File fdir=new File(dir);
				if(!fdir.exists()){
					fdir.mkdirs();
				}
				File file=new File(path);
				if(!file.exists()){
					try {
						file.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
						return false;
					}
				}
				boolean rs=FileController.writeFile(file, result);
				if(!rs){
					System.out.println("写文件出错");
					return false;
				}else{
					System.out.println("写文件成功");
					return true;
				}
			} else {
				return false;
			}
		} else {
			System.out.println("url=null！");
			return null;
		}
	}
	
	@Override
	protected void onPostExecute(Boolean res) {
		super.onPostExecute(null);
	}

}
