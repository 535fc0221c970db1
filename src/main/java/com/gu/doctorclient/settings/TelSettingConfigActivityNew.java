/*
 * Lets the user change a consultation's duration with a Slider and its price with a SeekArc, whose
 * range is derived from the duration received in the Intent. The preset buttons (zero, half, full,
 * original) animate the arc by scheduling an AddTask or SubTask on a Timer; each step moves the
 * value by changedur. The tasks are given handler, whose HANDLER_UPDATE and HANDLER_FIN messages
 * set the arc's progress from arg1 on the UI thread. While an animation runs, setClickable(false)
 * locks the buttons, the arc and back navigation, and HANDLER_FIN unlocks them. Confirm submits
 * the slider value and the arc label through ChangeTelSettingInfoTask and returns them with
 * RESULT_OK on success.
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
import com.gu.doctorclient.settings.task.ChangeTelSettingInfoTask;
import com.triggertrap.seekarc.SeekArc;

import java.util.Timer;

public class TelSettingConfigActivityNew extends Activity implements
		View.OnClickListener, ChangeTelSettingInfoTask.ChangeTelSettingInfoTaskDelegator {
	/**
	 * Bounds that changedur is clamped to.
	 */
	private static final int MAX_DUR = 5;// 动画步长上下限
	private static final int MIN_DUR = 2;// 动画步长上下限
	private static final int MAX_PROGRESS = 1500;
	private SeekArc seekArc;
	private LinearLayout confirm_btn;
	private TextView seekArcProgress, set_cost_full_tv, set_cost_half_tv,
			set_cost_zero_tv, set_cost_last_tv, title_sec;
	private Slider slider;
	private Dialog d;
	private ImageView arrow_back;
	private TextView cost_tv;
	private String servicetime;
	private String servicetype;
	private String id;
	private String times;
	private int cost = 0;
	/**
	 * Factor from minutes to the raw price ceiling, e.g. 30 minutes gives 90.
	 */
	private static final int RATE = 3;
	private static final int SLEEPDUR = 3;// 进度刷新间隔
	private static final int HANDLER_UPDATE = 1;
	private static final int HANDLER_FIN = 2;
	/**
	 * Default arc maximum of 500, kept when the duration cannot be parsed.
	 */
	private int maxprogress = MAX_PROGRESS / 3;
	private int changedur = MIN_DUR;
	/**
	 * Cleared during an animation so that onBackPressed does nothing until HANDLER_FIN arrives.
	 */
	private boolean canFin = true;
	private int index = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cost_tel_settings_layout_new);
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
		seekArc = (SeekArc) findViewById(R.id.seekArc);
		seekArcProgress = (TextView) findViewById(R.id.seekArcProgress);
		initSeekArcValue();
		initProgress();
		initTimeView();
	}

	private void initTimeView() {
		title_sec = (TextView) findViewById(R.id.title_sec);
		slider = (Slider) findViewById(R.id.slider);
		slider.setOnValueChangedListener(new Slider.OnValueChangedListener() {

			@Override
			public void onValueChanged(int value) {
				title_sec.setText(value + "");
			}
		});
		// The slider starts at the duration passed in, and the listener mirrors every later value
		// into title_sec.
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
				// The label and cost_tv track the arc, and confirm submits the label's text as the
				// price.
				seekArcProgress.setText(String.valueOf(progress));
				cost_tv.setText(String.valueOf(progress));
			}
		});
		servicetime = getIntent().getStringExtra("times");
		try {
			Integer servicetimeValue = Integer.valueOf(servicetime);
			// Example with times 200: max is 600 and tmpdur is 600/500=1, raised to 2. Since
			// 600/500>0, max becomes 600-100+1000=1500. With times 30, max is 90 and becomes 500.
			// Any raw value of 500 or more ends at 1500 or above and is capped, so the arc maximum
			// is only ever 500 or 1500. The step size grows with the duration, e.g. 700 minutes
			// gives 2100/500=4, and it is capped at 5.
			int max = servicetimeValue * RATE;
			int tmpdur = max / (MAX_PROGRESS / 3);
			tmpdur = tmpdur > MIN_DUR ? tmpdur : MIN_DUR;
			tmpdur = tmpdur > MAX_DUR ? MAX_DUR : tmpdur;
			changedur = tmpdur;
			max = max / (MAX_PROGRESS / 3) > 0 ? (max - (max % (MAX_PROGRESS / 3)) + 2
					* MAX_PROGRESS / 3) : MAX_PROGRESS / 3;

			max = max > MAX_PROGRESS ? MAX_PROGRESS : max;
			maxprogress = max;
			seekArc.setMax(maxprogress);
			Log.i("tag", "servicetime=" + servicetime + ",progress max="
					+ maxprogress + ",CHANGEDUR=" + changedur);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void initProgress() {
		String cost_str = getIntent().getStringExtra("cost");
		if (cost_str != null) {
			// The price is truncated to whole units, e.g. "12.8" becomes 12; a price of 0 starts
			// no animation.
			Float costFloat = Float.valueOf(cost_str);
			cost = costFloat == null ? 0 : costFloat.intValue();
			if (cost != 0) {
				setClickable(false);
				Timer timer = new Timer();
				// Above half the range the arc sweeps up from 0, otherwise it is set to full and
				// sweeps down, so the original price is always reached by a visible animation.
				if (cost > maxprogress / 2) {
					timer.schedule(new AddTask(0, cost, handler), 0, SLEEPDUR);
				} else {
					seekArc.setProgress(maxprogress);
					timer.schedule(new SubTask(maxprogress, cost, handler), 0,
							SLEEPDUR);
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		if (canFin) {
			this.setResult(Activity.RESULT_CANCELED);
			finish();
		}

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// The task starts before the dialog is created and shown; d is created once and reused for
		// later confirms.
		if (v.getId() == R.id.confirm_btn) {
			new ChangeTelSettingInfoTask(getApplicationContext(), id,
					String.valueOf(slider.getValue()), seekArcProgress
							.getText().toString(), this).execute();
			if (d == null) {
				d = DialogController.createLoadingDialogHorizontal(this, "设置中",
						null);
			}
			d.show();
		} else if (v.getId() == R.id.set_cost_zero_tv) {
			if (seekArc.getProgress() != 0) {
				setClickable(false);
				Timer timer = new Timer();
				timer.schedule(
						new SubTask(seekArc.getProgress(), 0, handler), 0,
						SLEEPDUR);
			}
		} else if (v.getId() == R.id.set_cost_half_tv) {
			// maxprogress >> 1 below equals maxprogress / 2, e.g. 750 for a maximum of 1500.
			if (seekArc.getProgress() != (maxprogress / 2)) {
				setClickable(false);
				Timer timer = new Timer();
				if (seekArc.getProgress() < maxprogress / 2)
					timer.schedule(new AddTask(seekArc.getProgress(),
							maxprogress >> 1, handler), 0, SLEEPDUR);
				else
					timer.schedule(new SubTask(seekArc.getProgress(),
							maxprogress >> 1, handler), 0, SLEEPDUR);
			}

		} else if (v.getId() == R.id.set_cost_full_tv) {
			if (seekArc.getProgress() != maxprogress) {

				setClickable(false);
				Timer timer = new Timer();
				if (seekArc.getProgress() < maxprogress)
					timer.schedule(
							new AddTask(seekArc.getProgress(), maxprogress,
									handler), 0, SLEEPDUR);
				else
					timer.schedule(
							new SubTask(seekArc.getProgress(), maxprogress,
									handler), 0, SLEEPDUR);
			}

		} else if (v.getId() == R.id.set_cost_last_tv) {
			// "Last" animates back to the original price read in initProgress.
			if (seekArc.getProgress() != cost) {
				setClickable(false);
				Timer timer = new Timer();
				if (seekArc.getProgress() < cost)
					timer.schedule(
							new AddTask(seekArc.getProgress(), cost, handler),
							0, SLEEPDUR);
				else
					timer.schedule(
							new SubTask(seekArc.getProgress(), cost, handler),
							0, SLEEPDUR);

			}
		} else if (v.getId() == R.id.arrow_back) {
			this.setResult(Activity.RESULT_CANCELED);
			finish();
		}
	}

	/**
	 * One switch for every control an animation must not race with, including canFin for the back
	 * key.
	 */
	private void setClickable(boolean status) {
		canFin = status;
		arrow_back.setClickable(status);
		set_cost_half_tv.setClickable(status);
		set_cost_full_tv.setClickable(status);
		set_cost_last_tv.setClickable(status);
		set_cost_zero_tv.setClickable(status);
		confirm_btn.setClickable(status);
		confirm_btn.setEnabled(status);
		seekArc.setEnabled(status);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == HANDLER_UPDATE) {
				if (seekArc != null) {
					seekArc.setProgress(msg.arg1);
				}
			} else if (msg.what == HANDLER_FIN) {
				// Unlocks the controls, sets the final value and vibrates to signal the end of the
				// animation.
				setClickable(true);
				if (seekArc != null) {
					seekArc.setProgress(msg.arg1);
				}
				VibrateController.getInstance(getApplicationContext())
						.playVibrate();
				Log.i("tag", "FINISH!");
			}
		};
	};

	/**
	 * Each doCal adds changedur to cur; ProgressTask is given the target and the handler.
	 */
	class AddTask extends ProgressTask {

		public AddTask(int cur, int max, Handler handler) {
			this(cur, max, TaskType.ADD, handler);
		}

		public AddTask(int cur, int max, TaskType type, Handler handler) {
			super(cur, max, type, handler);
		}

		@Override
		public void doCal() {
			cur += changedur;

		}
	}

	/**
	 * Each doCal subtracts changedur from cur.
	 */
	class SubTask extends ProgressTask {

		public SubTask(int cur, int max, Handler handler) {
			this(cur, max, TaskType.SUB, handler);
		}

		public SubTask(int cur, int max, TaskType type, Handler handler) {
			super(cur, max, type, handler);
		}

		@Override
		public void doCal() {
			cur -= changedur;

		}
	}

	@Override
	public void onChangeTelSettingInfoSuc() {
		System.out.println("提交成功,获取服务端数据");
		// Returns the submitted price and duration with index, so the caller can update the
		// matching entry.
		d.dismiss();
		Intent it = new Intent();
		it.putExtra("cost", seekArcProgress.getText().toString());
		it.putExtra("times", String.valueOf(slider.getValue()));
		it.putExtra("index", index);
		this.setResult(Activity.RESULT_OK, it);
		finish();
	}

	@Override
	public void onChangeTelSettingInfoFai(String errorstr) {
		// Unlike success, failure only shows a network message and keeps the screen open so the
		// user can retry.
		if (d != null)
			d.dismiss();
		Toast.makeText(getApplicationContext(), "请检查网络连接",
				Toast.LENGTH_SHORT).show();
	}
}
