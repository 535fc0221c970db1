/*
 * Lets the user set a consultation's price on an arc control and its duration on a slider, then
 * submit both through ChangeRdSettingInfoTask. The duration from the Intent sets the arc's maximum
 * and the animation step size. The old price is then animated onto the arc. Preset buttons (zero,
 * half, full, last) start a Timer task that moves the arc step by step toward a target. Progress
 * reaches the UI through the Handler, and while an animation runs setClickable(false) blocks every
 * control and the back key. The delegate callbacks close the screen with a result.
 */
package com.gu.doctorclient.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gc.materialdesign.views.Slider;
import com.gu.appapplication.controller.DialogController;
import com.gu.appapplication.controller.VibrateController;
import com.gu.doctorclient.R;
import com.gu.doctorclient.settings.task.ChangeRdSettingInfoTask;
import com.triggertrap.seekarc.SeekArc;

import java.util.Timer;

public class RdSettingConfigActivityNew extends Activity implements View.OnClickListener,
		ChangeRdSettingInfoTask.ChangeRdSettingInfoTaskDelegator {
	private LinearLayout confirm_btn;

	private TextView seekArcProgress;
	private TextView cost_tv;

	private TextView set_cost_zero_tv;
	private TextView set_cost_full_tv;
	private TextView set_cost_half_tv;
	private TextView set_cost_last_tv;

	private String times;
	private String id;
	private int index = 0;

	private ImageView arrow_back;

	private static final int HANDLER_UPDATE = 1;
	private static final int HANDLER_FIN = 2;

	private Dialog dialog;

	private String servicetime;
	private int cost = 0;

	/**
	 * Bounds on changedur, the number of progress units moved per animation tick.
	 */
	private static final int MAX_DUR = 5;
	private static final int MIN_DUR = 2;

	/**
	 * Upper limit for the arc maximum, however long the duration is.
	 */
	private static final int MAX_PROGRESS = 1500;
	private int maxprogress = 500;

	/**
	 * The duration is multiplied by RATE to size the arc. The same value serves as the timer
	 * period in milliseconds.
	 */
	private static final int RATE = 3;
	private static final int SLEEPDUR = RATE;
	private int changedur = 2;

	/**
	 * Starts true and only setClickable changes it, so back does nothing while an animation is
	 * running.
	 */
	private boolean canFin = true;
	
	private TextView title_sec;
	private Slider slider;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cost_rd_settings_layout_new);
		id = getIntent().getStringExtra("id");
		times = getIntent().getStringExtra("times");
		index = getIntent().getIntExtra("index", 0);
		Log.i("tag", "id=" + id + ",times=" + times);
		arrow_back = (ImageView) findViewById(R.id.arrow_back);
		arrow_back.setOnClickListener(this);
		set_cost_last_tv = (TextView) findViewById(R.id.set_cost_last_tv);
		set_cost_zero_tv = (TextView) findViewById(R.id.set_cost_zero_tv);
		set_cost_full_tv = (TextView) findViewById(R.id.set_cost_full_tv);
		set_cost_half_tv = (TextView) findViewById(R.id.set_cost_half_tv);
		set_cost_last_tv.setOnClickListener(this);
		set_cost_full_tv.setOnClickListener(this);
		set_cost_half_tv.setOnClickListener(this);
		set_cost_zero_tv.setOnClickListener(this);

		confirm_btn = (LinearLayout) findViewById(R.id.confirm_btn);
		confirm_btn.setOnClickListener(this);

		cost_tv = (TextView) findViewById(R.id.cost_tv);
		// initSeekArcValue has to run before initProgress, because initProgress compares the old
		// cost with the maxprogress computed there.
		seekArc = (SeekArc) findViewById(R.id.seekArc);
		seekArcProgress = (TextView) findViewById(R.id.seekArcProgress);
		initSeekArcValue();
		initProgress();
		initTimeView();
	}
	
	private void initTimeView(){
		title_sec = (TextView) findViewById(R.id.title_sec);
		slider = (Slider) findViewById(R.id.slider);
		slider.setOnValueChangedListener(new Slider.OnValueChangedListener() {
			
			@Override
			public void onValueChanged(int value) {
				title_sec.setText(value+"");
			}
		});
		slider.setValue(Integer.valueOf(times));
		title_sec.setText(times);
	}

	private void initSeekArcValue() {
		seekArc.setOnSeekArcChangeListener(new SeekArc.OnSeekArcChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekArc seekArc) {
			}

			@Override
			public void onStartTrackingTouch(SeekArc seekArc) {

			}

			@Override
			public void onProgressChanged(SeekArc seekArc, int progress,
					boolean fromUser) {
				seekArcProgress.setText(String.valueOf(progress));
				cost_tv.setText(String.valueOf(progress));
			}
		});
		// Example: times "30" gives tmp 90, changedur 2 (the minimum) and maximum 500. "200" gives
		// tmp 600, changedur 2 and maximum 600-100+1000=1500. "1000" gives changedur 6, capped at
		// 5, and maximum 4000, capped at 1500.
		servicetime = getIntent().getStringExtra("times");
		try {
			Integer servicetimeInt = Integer.valueOf(servicetime);
			int tmp = servicetimeInt * RATE;
			int tmpdur = tmp / 500 > MIN_DUR ? tmp / 500 : MIN_DUR;
			tmpdur = tmpdur > MAX_DUR ? MAX_DUR : tmpdur;
			changedur = tmpdur;
			// Round tmp down to a multiple of 500 and add 1000. Below 500 the maximum stays at
			// 500.
			int newMaxprogress = tmp / 500 > 0 ? tmp - tmp % 500 + 1000 : 500;
			maxprogress = newMaxprogress > MAX_PROGRESS ? MAX_PROGRESS
					: newMaxprogress;
			seekArc.setMax(maxprogress);
			Log.i("tag", "servicetime=" + servicetime + ",progress max=" + maxprogress + ",CHANGEDUR=" + changedur);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initProgress() {
		// The cost is truncated to an int, e.g. "120.5" becomes 120. A cost of 0 gets no
		// animation.
		String cost_str = getIntent().getStringExtra("cost");
		if (cost_str != null) {
			Float costFloat = Float.valueOf(cost_str);
			cost = costFloat == null ? 0 : costFloat.intValue();
			if (cost != 0) {
				setClickable(false);
				Timer timer = new Timer();
				// A high cost counts up from 0. A low cost first jumps to the maximum and counts
				// down, so the animation covers the longer distance either way.
				if (cost > maxprogress / 2) {
					timer.schedule(new AddTask(0, cost, handler), 0, SLEEPDUR);
				} else {
					seekArc.setProgress(maxprogress);
					timer.schedule(new SubTask(maxprogress, cost, handler), 0, SLEEPDUR);
				}
			}
		}
	}

	/**
	 * Each animation task gets this handler. HANDLER_UPDATE moves the arc to arg1. HANDLER_FIN
	 * sets the final value, unlocks the controls and vibrates.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == HANDLER_UPDATE) {
				if (seekArc != null) {
					seekArc.setProgress(msg.arg1);
				}
			} else if (msg.what == HANDLER_FIN) {
				setClickable(true);
				if (seekArc != null) {
					seekArc.setProgress(msg.arg1);
				}
				VibrateController.getInstance(getApplicationContext()).playVibrate();
				Log.i("tag", "FINISH!");
			}
		};
	};

	@Override
	public void onBackPressed() {
		// Ignored while an animation runs, because setClickable(false) clears canFin.
		if(canFin) {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private SeekArc seekArc;

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.confirm_btn) {
			// The price sent is the arc label text, which the progress listener keeps equal to the
			// arc value. The dialog is created once and reused on later taps.
			new ChangeRdSettingInfoTask(getApplicationContext(), id, String.valueOf(slider.getValue()), seekArcProgress.getText().toString(), this).execute();
			if(dialog == null){
				dialog = DialogController.createLoadingDialogHorizontal(this,
						"设置中", null);
			}
			dialog.show();
		} else if (v.getId() == R.id.set_cost_zero_tv) {
			if (seekArc.getProgress() != 0) {
				setClickable(false);
				Timer timer = new Timer();
				timer.schedule(new SubTask(seekArc.getProgress(), 0, handler), 0, SLEEPDUR);
			}
		} else if (v.getId() == R.id.set_cost_half_tv) {
			// maxprogress >> 1 equals maxprogress / 2, e.g. 1500 gives 750. The direction depends
			// on which side of the middle the arc currently sits.
			if (seekArc.getProgress() != maxprogress / 2) {
				setClickable(false);
				Timer timer = new Timer();
				if (seekArc.getProgress() < maxprogress / 2) {
					timer.schedule(new AddTask(seekArc.getProgress(),
							maxprogress >> 1, handler), 0, SLEEPDUR);
				} else {
					timer.schedule(new SubTask(seekArc.getProgress(),
							maxprogress >> 1, handler), 0, SLEEPDUR);
				}
			}
		} else if (v.getId() == R.id.set_cost_full_tv) {
			if (seekArc.getProgress() != maxprogress) {
				setClickable(false);
				Timer timer = new Timer();
				if (seekArc.getProgress() < maxprogress) {
					timer.schedule(new AddTask(seekArc.getProgress(),
							maxprogress, handler), 0, SLEEPDUR);
				} else {
					timer.schedule(new SubTask(seekArc.getProgress(),
							maxprogress, handler), 0, SLEEPDUR);
				}
			}
		} else if (v.getId() == R.id.set_cost_last_tv) {
			// "Last" returns the arc to the cost passed in by the caller, counting up or down as
			// needed.
			if (seekArc.getProgress() != cost) {
				setClickable(false);
				Timer timer = new Timer();
				if (seekArc.getProgress() < cost) {
					timer.schedule(
							new AddTask(seekArc.getProgress(), cost, handler),
							0, SLEEPDUR);
				} else {
					timer.schedule(
							new SubTask(seekArc.getProgress(), cost, handler),
							0, SLEEPDUR);
				}
			}
		} else if (v.getId() == R.id.arrow_back) {
			setResult(RESULT_CANCELED);
			finish();
		}

	}

	/**
	 * Locks or unlocks every input together, including the arc itself, so the user cannot change
	 * it while an animation is moving it.
	 */
	private void setClickable(boolean clickable) {
		canFin = clickable;
		arrow_back.setClickable(clickable);
		set_cost_half_tv.setClickable(clickable);
		set_cost_full_tv.setClickable(clickable);
		set_cost_last_tv.setClickable(clickable);
		set_cost_zero_tv.setClickable(clickable);
		confirm_btn.setClickable(clickable);
		confirm_btn.setEnabled(clickable);
		seekArc.setEnabled(clickable);
	}

	class AddTask extends ProgressTask {

		public AddTask(int cur, int max, Handler handler) {
			this(cur, max, ProgressTask.TaskType.ADD, handler);
		}

		public AddTask(int cur, int max, ProgressTask.TaskType type,
				Handler handler) {
			super(cur, max, type, handler);
		}

		@Override
		public void doCal() {
			// Each call moves the value up by changedur units, so a larger duration makes the
			// animation step faster.
			cur += changedur;
		}
	}

	class SubTask extends ProgressTask {

		public SubTask(int cur, int max, Handler handler) {
			this(cur, max, ProgressTask.TaskType.SUB, handler);
		}

		public SubTask(int cur, int max, ProgressTask.TaskType type,
				Handler handler) {
			super(cur, max, type, handler);
		}

		@Override
		public void doCal() {
			cur -= changedur;
		}
	}

	@Override
	public void onChangeRdSettingInfoSuc() {
		System.out.println("提交成功,获取服务端数据");
		dialog.dismiss();
		Intent intent = new Intent();
		intent.putExtra("cost",  seekArcProgress.getText().toString());
		intent.putExtra("times",  String.valueOf(slider.getValue()));
		intent.putExtra("index",  index);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onChangeRdSettingInfoFai(String errorstr) {
		if (dialog != null) {
			dialog.dismiss();
		}
		Toast.makeText(getApplicationContext(), errorstr, Toast.LENGTH_SHORT).show();
		setResult(RESULT_CANCELED);
		finish();
	}
}
