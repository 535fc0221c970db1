/*
 * Wraps one MediaRecorder in a process-wide singleton that records AMR voice clips and turns them
 * into chat audio messages. A recording goes prepare(), which sets the mic source and AMR format
 * and picks a timestamped file under the voice directory, then start(), then stop(), which
 * releases the recorder and builds a fresh one for the next prepare(). path keeps the latest file
 * name for getFileSize and deleteVoiceFile, and release() drops the singleton so getInstance
 * builds a new one.
 */
package com.gu.appapplication.voice.recorder;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.Log;

import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.messages.AVIMAudioMessage;
import com.gu.appapplication.data.DataManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class RecorderManager {
	private AVIMTypedMessage entity;
	public AVIMTypedMessage getEntity() {
		return entity;
	}
	public void setEntity(AVIMTypedMessage entity) {
		this.entity = entity;
	}
	private static RecorderManager manager=null;
	private String clientType="";
	private AVIMAudioMessage amsg;
	private Context context;
	private String path;
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	//获取录音文件大小
	public long getFileSize(){
		File f=new File(path);
		// Reports 0 when the file is not on disk, for example when prepare() picked a name but
		// nothing was recorded.
		return f.exists()?f.length():0;
	}
	
	/**
	 * Only the Context from the first call is kept; later ones are ignored until release() clears
	 * the instance.
	 */
	public static RecorderManager getInstance(Context context){
		if (manager==null) {
			manager=new RecorderManager(context);
		}
		return manager;
	}
	private MediaRecorder recorder;
	private RecorderManager (Context context) {
		clientType=DataManager.getInstance().getClientType(context);
		this.context=context;
		File f=new File(DataManager.getInstance().getVoicePath());
		if (!f.exists()) {
			f.mkdirs();
		}
		recorder=new MediaRecorder();
	}
	private void configAudio(){
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		System.out.println("配置结束<---------------------->configAudio()");
	}
	
	public boolean prepare() {
		boolean isPrepared=false;				
		if (recorder!=null) {
			
			try {
				configAudio();
				// A millisecond time of 1234567890123 gives the file 1234567890123.amr in the
				// voice directory.
				path=DataManager.getInstance().getVoicePath()+File.separator+String.valueOf(System.currentTimeMillis())+".amr";
				recorder.setOutputFile(path);
				recorder.prepare();
				isPrepared=true;
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("prepare()", "捕获未得权限异常！");
			}
			
		}
		return isPrepared;
	}
	/**
	 * Also returns true when there is no recorder; only an IllegalStateException from start gives
	 * false.
	 */
	public boolean start() {
		if (recorder!=null) {
			try {
				recorder.start();
			} catch (IllegalStateException e) {
				Log.e("start()", "start时异常！");
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}
	public void deleteVoiceFile(){
		
		File f=new File(path);
		if (f.exists()) {
			
			f.delete();
		}
	}
	//这里的stop，仅仅是停止当前正录制文件，不同于release,在release之后需要从来
	public void stop(){
		if (recorder!=null) {
			try {
				// stop can throw when little or no audio was captured; catching it lets the
				// release and replacement below still run.
				recorder.stop();
			} catch (RuntimeException e) {
				Log.e("stop()", "stop时异常！");
				e.printStackTrace();
			}
			recorder.release();
			// A released MediaRecorder cannot be reused, so a new one is needed for the next
			// prepare().
			createRecorder();
		}
	}
	public void createRecorder(){
		recorder=new MediaRecorder();
	}
	public void release() {
		if (recorder!=null) {
			recorder.release();
			recorder=null;
		}
		manager=null;
	}
	public void reset() {
		if (recorder!=null) {
			recorder.reset();
		}
	}
	public AVIMAudioMessage createMsg(String filepath,String duration){
		try {
			amsg=new AVIMAudioMessage(filepath);
			//将duration传入到msg的text中，
			File f=new File(filepath);
			// The file name and duration are joined by "↑", so duration "5" for 1234567890123.amr
			// gives "1234567890123.amr↑5"; readers split on that character.
			amsg.setText(f.getName()+"↑"+duration);
			return amsg;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// On a read failure null is returned and getMsg() still gives the previous message.
		return null;
		
	}
	public AVIMAudioMessage getMsg(){
		return amsg;
	}
}
