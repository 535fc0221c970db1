/*
 * A clickable span for an embedded voice clip. The constructor turns the URL into a file path in
 * the voice directory and reads any duration. A click plays the file if it exists. When a duration
 * is known, a PlayVoiceTask runs playFinishVoice after that time, rounded to whole seconds.
 */
package com.gu.appapplication.htmlcontent;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Toast;

import com.gu.appapplication.data.DataManager;
import com.gu.appapplication.voice.player.MusicPlayerManager;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class VoiceClickableSpan extends ClickableSpan implements View.OnClickListener{
	
	private Context context;
	private String filepath,filename;
	private String duration;
    
    public VoiceClickableSpan(Context context,String url) {
        this.context = context;
        filename = url.substring(url.lastIndexOf("/")+1, url.lastIndexOf("@type"));
	    filepath = DataManager.getInstance().getVoicePath()+File.separator+filename;
    	if(url.indexOf("@duration=") !=-1){
    		// Takes everything after "@duration=", so it must come last and be numeric for
    		// Long.valueOf in onClick, e.g. "...@duration=2600" gives "2600".
    		duration = url.substring(url.indexOf("@duration=") + "@duration=".length());
    	}else{
    		duration = null;
    	}
    }

	@Override
	public void onClick(View widget) {

		File f = new File(filepath);
		if(f.exists()){
			
			Toast.makeText(context, "开始播放", Toast.LENGTH_SHORT).show();

			MusicPlayerManager.getInstance().play(filepath);
			
			if(duration != null){
				
				// Rounds milliseconds to whole seconds, e.g. 2600 becomes 3000 and 2400 becomes
				// 2000.
				int dur = Math.round(Long.valueOf(duration)/1000.0f)*1000;
				
				// Each click makes its own Timer, which the task cancels in its finally block
				// after it runs.
				Timer timer = new Timer();
				PlayVoiceTask task = new PlayVoiceTask();
				task.timer = timer;
				timer.schedule(task, dur);
			}
			
		}else{
			Toast.makeText(context, "文件下载失败或者已经被删除", Toast.LENGTH_SHORT).show();
		}
		
	}
	
	
	@Override
	public void updateDrawState(TextPaint ds) {

		super.updateDrawState(ds);
		
		// The parent sets the link styling; only the underline is turned off here.
		ds.setUnderlineText(false); 
		
	}
	
	class PlayVoiceTask extends TimerTask{

		Timer timer;

		@Override
		public void run() {
			try {
				final MusicPlayerManager player = MusicPlayerManager.getInstance();
				player.playFinishVoice(context);
			} finally {
				if(timer != null){
					timer.cancel();
				}
			}
		}
		
		@Override
		public boolean cancel(){
			return super.cancel();
		}
		
	}


	
}
