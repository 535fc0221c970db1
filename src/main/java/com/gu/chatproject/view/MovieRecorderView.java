package com.gu.chatproject.view;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.gu.appapplication.controller.DialogController;
import com.gu.appapplication.data.DataManager;
import com.gu.chatproject.R;

import java.io.File;

/**
 * Camera preview and progress bar of the video screen (layout movie_recorder_layout, inflated by
 * VideoRecorderActivity from its ViewStub). record() writes an mp4 into the video folder and
 * counts whole seconds; at MAX_TIME it stops by itself and calls the listener. The activity calls
 * record() from a timer thread, so recording calls are synchronized and view work runs on the main
 * thread's handler. When the camera or the recorder cannot be started, DialogController's camera
 * alert is shown; its button sends the broadcast that closes the activity.
 */
public class MovieRecorderView extends LinearLayout implements SurfaceHolder.Callback {

	private static final int MAX_TIME = 10;
	private static final String CAMERA_ERRO = "您拒绝了使用摄像头或录音的权限或者有其他app正在占用摄像头，请检查后重试！";

	private SurfaceHolder mSurfaceHolder;
	private ProgressBar mProgressBar;
	private Camera mCamera;
	private int mCameraId = 0;
	private MediaRecorder mMediaRecorder;
	private File mRecordFile;
	private int mTimeCount;
	private OnRecordFinishListener mOnRecordFinishListener;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	private Runnable mTick = new Runnable() {
		@Override
		public void run() {
			mTimeCount++;
			mProgressBar.setProgress(mTimeCount);
			if (mTimeCount >= MAX_TIME) {
				stop();
				mOnRecordFinishListener.onRecordFinish();
			} else {
				mHandler.postDelayed(this, 1000);
			}
		}
	};

	public MovieRecorderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mProgressBar = (ProgressBar) findViewById(R.id.record_pb);
		mProgressBar.setMax(MAX_TIME);
		mSurfaceHolder = ((SurfaceView) findViewById(R.id.record_surface)).getHolder();
		mSurfaceHolder.addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		openCamera();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		stop();
		freeCamera();
	}

	private void openCamera() {
		try {
			mCamera = Camera.open(mCameraId);
			mCamera.setDisplayOrientation(90);
			mCamera.setPreviewDisplay(mSurfaceHolder);
			mCamera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
			freeCamera();
			showCameraErro();
		}
	}

	private void freeCamera() {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	private void showCameraErro() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				DialogController.displayCameraPermissionErro(getContext(), CAMERA_ERRO);
			}
		});
	}

	/**
	 * Starts a new clip named after the current time. The count starts at 0 and grows once a second.
	 */
	public synchronized void record(OnRecordFinishListener listener) {
		mOnRecordFinishListener = listener;
		mTimeCount = 0;
		mRecordFile = new File(DataManager.getInstance().getVideoPath(), System.currentTimeMillis() + ".mp4");
		try {
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(mCameraId, info);
			mCamera.unlock();
			mMediaRecorder = new MediaRecorder();
			mMediaRecorder.setCamera(mCamera);
			mMediaRecorder.setPreviewDisplay(mSurfaceHolder.getSurface());
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mMediaRecorder.setVideoSize(320, 240);
			mMediaRecorder.setVideoEncodingBitRate(1024 * 1024);
			mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			// The preview is turned by 90 degrees, so the clip is too; a front camera faces the other way.
			mMediaRecorder.setOrientationHint(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? 270 : 90);
			mMediaRecorder.setOutputFile(mRecordFile.getAbsolutePath());
			mMediaRecorder.prepare();
			mMediaRecorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			releaseRecorder();
			showCameraErro();
			return;
		}
		mHandler.postDelayed(mTick, 1000);
	}

	/**
	 * Ends the clip, if one is being recorded; the file stays. Calling it again does nothing.
	 */
	public synchronized void stop() {
		mHandler.removeCallbacks(mTick);
		if (mMediaRecorder != null) {
			try {
				mMediaRecorder.stop();
			} catch (RuntimeException e) {
				// A clip stopped right after its start holds no data.
				e.printStackTrace();
			}
			releaseRecorder();
		}
	}

	private void releaseRecorder() {
		if (mMediaRecorder != null) {
			mMediaRecorder.release();
			mMediaRecorder = null;
		}
	}

	public File getmRecordFile() {
		return mRecordFile;
	}

	/**
	 * Drops pending ticks, so no listener call comes after the activity has gone.
	 */
	public void clearHandler() {
		mHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Switches to the next camera, where the device has more than one.
	 */
	public void changeCameraDirection() {
		int n = Camera.getNumberOfCameras();
		if (n > 1) {
			freeCamera();
			mCameraId = (mCameraId + 1) % n;
			openCamera();
		}
	}

	public void clearProgress() {
		mProgressBar.setProgress(0);
	}

	/**
	 * Whole seconds recorded by the current or last clip.
	 */
	public int getTimeCount() {
		return mTimeCount;
	}

	/**
	 * Told that the finger left the shoot button before the first second was counted: the clip is
	 * ended and deleted.
	 */
	public void notifyAction(boolean actionUp) {
		if (actionUp) {
			stop();
			if (mRecordFile != null) {
				mRecordFile.delete();
			}
		}
	}

	public interface OnRecordFinishListener {
		public void onRecordFinish();
	}
}
