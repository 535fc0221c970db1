/*
 * Supplies the drawables that Html.fromHtml needs for image tags. A source containing "@type=1" is
 * a voice clip: its file is downloaded into the voice directory if it is absent, and a fixed voice
 * icon is returned in its place. Any other source is looked up first in the ImageLoader memory
 * cache, then as a file in the picture directory, and finally downloaded there and decoded.
 * Downloads run synchronously inside getDrawable, and both SpannedTask and SpannedInsertTask call
 * it from doInBackground.
 */
package com.gu.appapplication.htmlcontent;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.Log;

import com.gu.appapplication.R;
import com.gu.appapplication.controller.FileController;
import com.gu.appapplication.controller.ImageLoader;
import com.gu.appapplication.data.DataManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class HtmlImageTaskGetter implements Html.ImageGetter {
	
	private final static String TAG = HtmlImageTaskGetter.class.toString();
	private Context context;
	private ImageLoader imageloader;
	private int width ;
	
	public HtmlImageTaskGetter(Context context,int width) {
		this.width = width;
		this.context = context;
		imageloader = ImageLoader.getInstance();
	}
	
	@Override
	public Drawable getDrawable(String source) {
		Log.e("tag", "getDrawable source="+source);
        Drawable drawable;
        
        if(isVoiceUrl(source)){
        	if(!hasFile(source)){
            	Log.e("tag", "磁盘没有该文件！下载！");
            	// Cuts everything from the last "@type" onward so the request goes to the bare
            	// file URL, e.g. ".../a.amr@type=1" becomes ".../a.amr". The saved name then
            	// matches the one hasFile looks for.
            	String url = source.substring(0, source.lastIndexOf("@type"));
            	download(url,true);
            }else{
            	Log.e("tag", "磁盘有该文件！直接加载");
            }
        	
        	drawable = context.getResources().getDrawable(R.drawable.html_voice_normal);
        	// Only the width is stretched; the icon keeps its intrinsic height.
        	drawable.setBounds(0, 0, width, drawable.getIntrinsicHeight());
        	return drawable;
        }
        
        Bitmap bm = imageloader.getBitmapFromMemCache(source);
        if(bm == null){
        	// The file name is the last path segment; with no "/" at all, lastIndexOf gives -1, so
        	// start is 0 and the whole source is used.
        	int start = source.lastIndexOf("/")+1;
        	String filename = source.substring(start, source.length());
        	
        	Log.e(TAG, "缓存没有该图片,从磁盘找文件"+filename);
        	String path = DataManager.getInstance().getPicPath()+File.separator+filename;
        	File f = new File(path);
        	if(f.exists()){
        		bm = imageloader.decodeHtmlBitmap(path);
        		Log.e("tag", "缓存没有，但从磁盘上找到！");
        	}else{
        		Log.e("tag", "磁盘上么有，开始下载!");
        		// download saves under the same last-segment name in the picture directory, so it
        		// writes exactly the path decoded below.
        		boolean result = download(source,false );
        		if(result){
        			Log.e("tag", "下载成功!");
        			bm = imageloader.decodeHtmlBitmap(path);
        		}
        	}
        	
        	// Only bitmaps that decoded are cached, so a failed fetch is tried again on the next
        	// call for the same source.
        	if(bm!=null){
        		imageloader.addBitmapToMemoryCache(source, bm);
        	}
        	
        }else{
        	Log.e(TAG, "缓存有该图片！直接加载！");
        }
        
        drawable = new BitmapDrawable(context.getResources(), bm);
        // The height is scaled so the image fills the target width without distortion.
        int height = DrawableCul.getInstance().getHeight(width, drawable);
		// 调整大小
        drawable.setBounds(0, 0, width, height);
        return drawable;
        
	}
	
	private boolean isVoiceUrl(String source){
		
		if(source.indexOf("@type=1") == -1){
			return false;
		}else{
			return true;
		}
		
	}
	
	private boolean hasFile(String fileurl){
		
		// Takes the text between the last "/" and the last "@type", the same name download uses
		// for voice files.
		String filename = fileurl.substring(fileurl.lastIndexOf("/")+1, fileurl.lastIndexOf("@type"));
		String filepath = DataManager.getInstance().getVoicePath()+File.separator+filename;
		
		boolean has = false;
		File f = new File(filepath);
		if(f.exists()){
			has = true;
			Log.e(TAG, "语音文件存在");
		}
		return has;
	}
	
	/**
	 * Returns true only after the whole stream has been copied and the output closed; every other
	 * path returns false.
	 */
	private boolean download(String urlstr,boolean isVoice){
		URL url = null;
		try {
			url = new URL(urlstr);
		} catch (MalformedURLException e3) {
			e3.printStackTrace();
			return false;
		}
		
		int bytesum = 0;  
	    int byteread = 0;  
	      
	    String filename = urlstr.substring(urlstr.lastIndexOf("/")+1, urlstr.length());
	     
	    String filepath = "";
	    if(isVoice){
	    	filepath = DataManager.getInstance().getVoicePath()+File.separator+filename;
	    }else{
	    	filepath = DataManager.getInstance().getPicPath()+File.separator+filename;
	    }
	    
	    Log.e("tag", "下载文件名="+filename+",下载存储路径="+filepath);
	    InputStream inStream = null;
	    FileOutputStream fs = null;
	    File f = null;
	    boolean done = false;
	    try {
	    	
	        URLConnection conn = url.openConnection();  
	        inStream = conn.getInputStream();  
	        f = new File(filepath);
	        if(!f.exists()){
	        	f.createNewFile();
	        }
	        fs = new FileOutputStream(filepath);  
	        // Copies in 128-byte chunks (1024/8).
	        byte[] buffer = new byte[1024/8];  
	        while ((byteread = inStream.read(buffer)) != -1) {  
	          bytesum += byteread;  
	          fs.write(buffer, 0, byteread);  
	        }  
	        fs.close();  
	        done = true;
	        
	        return true;
	        
	    } catch (FileNotFoundException e) {  
	      e.printStackTrace();  
	    } catch (IOException e) {  
	        e.printStackTrace();  
	        return false;
	    } finally {
	        FileController.close(fs);
	        FileController.close(inStream);
	        // done stays false on any exception, so a partly written file is deleted and later
	        // existence checks do not treat it as a finished download.
	        if(!done && f != null && f.exists()){
	        	f.delete();
	        }
	    }
	    // Reached after a FileNotFoundException, which is caught without returning.
	    return false;
		
	}
    
}
