/*
 * Shows a video recording screen and records while the user holds the shoot button, then returns
 * the clip's path to the caller. After each resume, a 50 ms timer queues MSG_INIT, which inflates
 * the recorder view from its stub and only then attaches the touch listener. Pressing the button
 * starts a 400 ms timer that begins recording. Releasing it either sends the clip, discards it or
 * cancels, depending on the recorder's time count and whether the finger slid above the button.
 * Timer threads never touch views; they post message codes to the handler. finishActivity is the
 * shared exit path, used on back, pause, camera-error broadcasts and finished recordings, and it
 * sets RESULT_OK only for a file larger than 1 KB.
 */
package com.gu.chatproject.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gu.appapplication.controller.DialogController;
import com.gu.appapplication.data.DataManager;
import com.gu.chatproject.R;
import com.gu.chatproject.view.MovieRecorderView;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class VideoRecorderActivity extends Activity implements View.OnClickListener{

	/**
	 * Minimum size in bytes a recorded file must exceed before its path is returned as a result.
	 */
	private static final int _1KB = 1024;
	private static final String STATUS_2 = "松手取消发送";
	private static final String STATUS_1 = "抬手发送/上滑取消";
	/**
	 * Message codes posted to handler so that work started on timer threads is applied to views on
	 * the main thread.
	 */
	private static final int MSG_GONE_TOAST = 18;
	private static final int MSG_CHANGE_TOAST_STATUS_2 = 17;
	private static final int MSG_CHANGE_TOAST_STATUS_1 = 16;
	private static final int MSG_CHANGE_TOP_VISABLE = 7;
	private static final int MSG_CHANGE_TV_TEXT_SEND = 5;
	private static final int MSG_CHANGE_TV_TEXT_PRESS = 6;
	private static final int MSG_CHANGE_TOP_GONE = 8;
	private static final int MSG_SHOW_TOAST = 9;


	private MovieRecorderView mRecorderView;	// 录制视频的CustomView
	private static final int MSG_INIT = 3;
	private static final int LOADING_DELAY_MSEC = 300; // 加载显示动画的延时

	private static final int MSG_FIN = 1;
	private static final int MSG_START_ANIM = 2;
	private static final int MSG_STOP_ANIM = 4;

	private TextView arrow_back;
	private RelativeLayout top;
	private ImageView camera_change_iv;
	/**
	 * Set true by the record-finish listener or by a release with a time count above 1 while still
	 * on the button; finishActivity reads it to decide whether to return a video.
	 */
	private boolean mRecordSuc;		// 判断是否录制成功
	private ImageView anim_iv;
	private AnimationDrawable ad;
	private RelativeLayout shoot_rl;
	private TextView shoot_tv;
	private ViewStub stub;
	private ProgressBar pb;
	private TextView cancel_send_tv;
	private OpenCameraErroReceiver receiver;
	/**
	 * Holds the timer from the latest press so ACTION_UP can cancel it if the finger lifts before
	 * recording has started.
	 */
	private Timer mTimer;
	/**
	 * Created during construction with no looper argument, so it is bound to the main thread's
	 * looper and each case below runs on the UI thread.
	 */
	private Handler handler =new Handler(){
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==MSG_INIT){
				initView();
			}
			else if (msg.what == MSG_FIN) {
				finishActivity();
			} else if (msg.what == MSG_START_ANIM) {
				if(ad!=null){
					ad.start();
				}
			} else if (msg.what == MSG_STOP_ANIM) {
				if(ad!=null){
					ad.stop();
					// Rewinds to the first frame so the stopped animation shows its starting
					// image.
					ad.selectDrawable(0);
				}
			} else if(msg.what==MSG_CHANGE_TV_TEXT_PRESS){
				shoot_tv.setText(getResources().getString(R.string.press_and_record));
			}
			else if(msg.what==MSG_CHANGE_TV_TEXT_SEND){
				shoot_tv.setText(getResources().getString(R.string.let_go_and_send));
			}
			else if(msg.what==MSG_CHANGE_TOP_VISABLE){
				top.setVisibility(View.VISIBLE);
			}
			else if(msg.what==MSG_CHANGE_TOP_GONE){
				top.setVisibility(View.GONE);
			}
			else if(msg.what==MSG_SHOW_TOAST){
				cancel_send_tv.setVisibility(View.VISIBLE);
				cancel_send_tv.setText(STATUS_1);
			}
			else if(msg.what==MSG_CHANGE_TOAST_STATUS_1){
				cancel_send_tv.setText(STATUS_1);
			}
			else if(msg.what==MSG_CHANGE_TOAST_STATUS_2){
				cancel_send_tv.setText(STATUS_2);
			}
			else if(msg.what==MSG_GONE_TOAST){
				cancel_send_tv.setVisibility(View.GONE);
			}
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_record_layout);
		top = (RelativeLayout) findViewById(R.id.top);
		camera_change_iv = (ImageView) findViewById(R.id.camera_change_iv);
		camera_change_iv.setOnClickListener(this);
		arrow_back = (TextView) findViewById(R.id.arrow_back);
		arrow_back.setOnClickListener(this);
		// Paired with unregisterReceiver in onDestroy; both use the same receiver field.
		registCameraErroReceiver();
		mRecordSuc = false;
		cancel_send_tv = (TextView) findViewById(R.id.cancel_send_tv);
		anim_iv = (ImageView) findViewById(R.id.anim_iv);
		// The cast requires the image view's drawable to be an AnimationDrawable; the queued stop
		// message then resets it to frame 0.
		ad=(AnimationDrawable) anim_iv.getDrawable();
		handler.sendEmptyMessage(MSG_STOP_ANIM);
		pb=(ProgressBar) findViewById(R.id.pb);
		stub=(ViewStub) findViewById(R.id.stub);
		shoot_rl = (RelativeLayout) findViewById(R.id.shoot_rl);
		shoot_rl.setOnClickListener(this);
		shoot_tv = (TextView) findViewById(R.id.shoot_tv);
	}

	private void registCameraErroReceiver() {
		// Client type "P" selects the patient action; any other value selects the doctor action.
		String client_type = DataManager.getInstance().getClientType(getApplicationContext());
		IntentFilter filter;
		if(client_type.equals("P")){  // 病人端
			filter = new IntentFilter("CAMERA_ERRO_CAST_PATIENT_CLIENT");
		}
		else{  // 医生端
			filter = new IntentFilter("CAMERA_ERRO_CAST_DOCTOR_CLIENT");
		}
		receiver = new OpenCameraErroReceiver();
		registerReceiver(receiver, filter);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume queues initView again, but the stub is inflated only on the first pass
		// because mRecorderView is kept.
		startLoadingViewTask();
	}

	/**
	 * 延时显示录制视频的CustomView
	 */
	private void startLoadingViewTask() {
		final Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(MSG_INIT);
				// One-shot task, so cancelling here ends the timer's thread after the message is
				// posted.
				timer.cancel();
			}
		};
		timer.schedule(task, 50);
	}

	private void initView() {
		Log.e("tag", "----------initView----------");
		pb.setVisibility(View.GONE);
		if(mRecorderView==null){
			mRecorderView = (MovieRecorderView) stub.inflate();
		}
		// Attached only after mRecorderView exists, so touch handling never reaches record on a
		// null view.
		shoot_rl.setOnTouchListener(new ShootBtnTouchListener());
	}

	@Override
	public void onPause() {
		super.onPause();
		// Leaving the foreground goes through the same exit path, so a recording already marked
		// successful is still returned.
		finishActivity();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	/**
	 * 处理finish()的问题
	 */
	private void finishActivity() {
		// Example: a 500-byte file fails the size check, so an error dialog is shown, the file is
		// deleted, mRecordSuc is cleared and the method returns without finishing. A later call
		// then skips this block and finishes.
		if (mRecordSuc) {
			Log.i("tag", "in finishActivity,mRecordSuc = true");
			mRecorderView.stop();
			// 获取视频路径
			Intent intent = new Intent();
			Log.d("TAG", mRecorderView.getmRecordFile().getAbsolutePath());
			File f = new File(mRecorderView.getmRecordFile().getAbsolutePath());
			if (f.exists() && f.length() > _1KB) {
				intent.putExtra("videopath", mRecorderView.getmRecordFile().getAbsolutePath());
				this.setResult(RESULT_OK, intent);
			} else {
				mRecordSuc = false;
				DialogController.displayPermissionErro(this, "您拒绝了使用录音的权限或者有其他app正在占用录音设备，请检查后重试！");
				if (mRecorderView.getmRecordFile() != null) {
					mRecorderView.getmRecordFile().delete();
				}
				return;
			}
		}
		if(ad!=null){
			ad.stop();
		}
		if (mRecorderView != null) {
			mRecorderView.clearHandler();
		}
		this.finish();
	}

	public void onClick(View v) {
		if(v.getId()==R.id.arrow_back){
			finishActivity();
		}
		else if(v.getId()==R.id.camera_change_iv){
			if (mRecorderView != null) {
				// Switching cameras clears the success flag, so a later finishActivity does not
				// return a clip.
				mRecordSuc = false;
				mRecorderView.changeCameraDirection();
			}
		}
	}

	class OpenCameraErroReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reacts only when the broadcast action matches the current client type, so a
			// doctor-side error does not close a patient screen, and the reverse.
			if(("CAMERA_ERRO_CAST_DOCTOR_CLIENT".equals(intent.getAction()) &&
					DataManager.getInstance().getClientType(context).equals("D")) ||
					("CAMERA_ERRO_CAST_PATIENT_CLIENT".equals(intent.getAction()) &&
					DataManager.getInstance().getClientType(context).equals("P"))){
				finishActivity();
			}
		}
	}

	class ShootBtnTouchListener implements View.OnTouchListener{
		/**
		 * True while the finger is above the button's top edge, meaning the user is sliding up to
		 * cancel.
		 */
		boolean out = false;
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:{
				out = false;	// 初始化out为false；
				// Recording starts only if the press lasts 400 ms; a shorter tap is cancelled in
				// ACTION_UP.
				final Timer timer = new Timer();
				mTimer = timer;
				mTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						timer.cancel();
						handler.sendEmptyMessage(MSG_CHANGE_TV_TEXT_SEND);
						handler.sendEmptyMessage(MSG_START_ANIM);
						handler.sendEmptyMessage(MSG_CHANGE_TOP_GONE);
						handler.sendEmptyMessage(MSG_SHOW_TOAST);
						// Tells ACTION_UP that recording has begun and that the time-count
						// branches apply.
						timerStart = true;
						Log.e("tag", "到时！启动录制任务！");
						mRecorderView.record(new MovieRecorderView.OnRecordFinishListener() {
							@Override
							public void onRecordFinish() {
								mRecordSuc = true;
								handler.sendEmptyMessage(MSG_GONE_TOAST);
								handler.sendEmptyMessage(MSG_CHANGE_TOP_VISABLE);
								handler.sendEmptyMessage(MSG_CHANGE_TV_TEXT_PRESS);
								handler.sendEmptyMessage(MSG_STOP_ANIM);
								handler.sendEmptyMessage(MSG_FIN);
							}
						});
					}
				}, 400);
				Log.e("tag", "400ms后启动录制任务！");
				break;
			}
			case MotionEvent.ACTION_UP:{
				handler.sendEmptyMessage(MSG_GONE_TOAST);
				handler.sendEmptyMessage(MSG_CHANGE_TOP_VISABLE);
				// Released within 400 ms: the pending start is cancelled and nothing was recorded.
				if(!timerStart){
					if(mTimer!=null){
						Log.e("tag", "按下时间过短，cancel启动录制任务！");
						mTimer.cancel();
					}
					timerStart = false;
					return false;
				}
				handler.sendEmptyMessage(MSG_CHANGE_TV_TEXT_PRESS);
				handler.sendEmptyMessage(MSG_STOP_ANIM);
				timerStart = false;
				mRecorderView.clearProgress();
				// Time count above 1 with the finger on the button means send. For example, a
				// count of 3 and out false sets mRecordSuc and finishes through MSG_FIN.
				if (mRecorderView.getTimeCount() > 1&& !out) {
					mRecordSuc = true;
					Log.e("tag", "-----------ACTION_UP STOP!");
					handler.sendEmptyMessage(MSG_FIN);
				}
				// 按下时间小于10秒并且是划出button了
				else if (mRecorderView.getTimeCount() > 1&& mRecorderView.getTimeCount() < 10&& out) {
					Toast.makeText(getApplicationContext(), "取消发送", Toast.LENGTH_SHORT).show();
					if (mRecorderView.getmRecordFile() != null) {
						mRecorderView.getmRecordFile().delete();
					}
					mRecordSuc = false;
					mRecorderView.stop();
				}
				// 录制时间过短
				else if (mRecorderView.getTimeCount() == 1) { 
					if (mRecorderView.getmRecordFile() != null) {
						mRecorderView.getmRecordFile().delete();
					}
					mRecordSuc = false;
					mRecorderView.stop();
					if (!out) {
						Toast.makeText(VideoRecorderActivity.this, "视频录制时间太短", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getApplicationContext(), "取消发送", Toast.LENGTH_SHORT).show();
					}
				} else if (mRecorderView.getTimeCount() == 0) {
					mRecordSuc = false;
					mRecorderView.notifyAction(true);	// 这个时候还没开录制
					Log.e("tag", "in action,up过快！");
				}
				// Reports the gesture as a click, since onTouch returns false.
				v.performClick();
				break;
			}
			case MotionEvent.ACTION_MOVE:{
				// Y is relative to the button, so a negative value means above its top edge; the
				// hint is hidden or shown only when the state changes.
				if (event.getY() < 0) {
					if(!out){
						handler.sendEmptyMessage(MSG_GONE_TOAST);
					}
					out=true;
				} else {
					if(out){
						handler.sendEmptyMessage(MSG_SHOW_TOAST);
					}
					out = false;
				}
				break;
			}
			default:
				break;
			}
			return false;
		}
	}
	/**
	 * Written on the timer thread and read on the UI thread in ACTION_UP; reset there after each
	 * release.
	 */
	private boolean timerStart =false;
}
