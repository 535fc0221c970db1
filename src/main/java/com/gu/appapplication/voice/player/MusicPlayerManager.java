/*
 * Plays short sound clips through one shared SoundPool. Every play method only starts an
 * asynchronous load, and onLoadComplete then unloads the previously loaded sample and plays the
 * new one once at full volume. Only a clip loaded through play(filepath) has its stream id kept,
 * so stop() halts that clip and not the bundled sounds.
 */
package com.gu.appapplication.voice.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.gu.appapplication.R;

public class MusicPlayerManager implements SoundPool.OnLoadCompleteListener{
	static MusicPlayerManager manager=null;
	private MusicPlayerManager(){
		// The pool field initialiser runs before this constructor body, so the listener can be
		// registered here.
		player.setOnLoadCompleteListener(this);
	}
	public static MusicPlayerManager getInstance(){
		if (manager==null) {
			manager=new MusicPlayerManager();
		}
		return manager;
	}
	SoundPool player=new SoundPool(3,AudioManager.STREAM_MUSIC, 0);
	
	int mSoundId=-1;
	private int mStreamId=0;
	private int mLastSampleId=-1;
	public void play(String filepath){
		mSoundId=player.load(filepath, 0);
	}
	public void playFinishVoice(Context context){
		player.load(context, R.raw.finish, 0);
	}
	public void playSendMsgVoice(Context context){
		player.load(context, R.raw.sd_msg, 0);
	}
	public void playRcvMsgVoice(Context context){
		player.load(context, R.raw.rcv_msg, 0);
	}
	 public void playScanSucVoice(Context context){
		 player.load(context, R.raw.scan_suc, 0);
	 }
	 public void playPullVoice(Context context){
		 player.load(context, R.raw.ka, 0);
	 }
	public void release(){
		player.release();
		player=null;
		manager=null;
	}
	public void stop(){
		player.stop(mStreamId);
	}
	@Override
	public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
		if (mLastSampleId!=-1) {
			soundPool.unload(mLastSampleId);
		}
		mLastSampleId=sampleId;
		int streamId=player.play(sampleId, 1, 1, 0, 0, 1);
		// If a bundled sound finishes loading later, mStreamId stays on the stream of the last
		// file clip.
		if (sampleId==mSoundId) {
			mStreamId=streamId;
		}
	}
}
