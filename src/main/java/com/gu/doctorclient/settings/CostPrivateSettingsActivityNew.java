/*
 * Lets the user choose a cost on a SeekArc dial whose range and animation step depend on the
 * "times" extra, with a title taken from the "servicetype" extra, and submits it with
 * UpdateAskSettingInfoTask as a LONG setting. Shortcut labels animate the dial to zero, half, full
 * or the incoming cost by running AddTask or SubTask on a java.util.Timer, and the tasks report
 * through the handler, which moves the dial on the UI thread. setClickable(false) locks input and
 * back navigation until a HANDLER_FIN message. Success returns the dial value with RESULT_OK;
 * failure shows a toast and stays.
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

import com.gu.appapplication.controller.DialogController;
import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.controller.VibrateController;
import com.gu.doctorclient.R;
import com.gu.doctorclient.settings.task.UpdateAskSettingInfoTask;
import com.triggertrap.seekarc.SeekArc;

import java.util.Timer;

public class CostPrivateSettingsActivityNew extends Activity implements View.OnClickListener,UpdateAskSettingInfoTask.UpdateAskSettingInfoTaskDelegator {
	private ImageView arrow_back;
	private String id;
	/**
	 * Sent unchanged with the submit; the same extra is parsed again in initSeekArcValue to size
	 * the dial.
	 */
	private String times;
	private TextView top_time_tv;
	private TextView
	set_cost_zero_tv,
	set_cost_half_tv,
	set_cost_full_tv,
	set_cost_last_tv;
	private LinearLayout confirm_btn;
	private TextView cost_tv;
	private SeekArc seekArc;
	private TextView seekArcProgress;
	private Dialog d;
	private String servicetime;
	/**
	 * Read from the "servicetype" extra and only used to build the title.
	 */
	private String servicetype;
	private int cost=0;
	/**
	 * Starts at 500; initSeekArcValue changes it to 1500 when the parsed times is large enough.
	 */
	private int maxprogress=500;
	/**
	 * Progress units per timer tick, clamped by initSeekArcValue to the range MIN_DUR to MAX_DUR,
	 * 2 to 5.
	 */
	private int changedur=2;
	private static final int MIN_DUR=2;
	private static final int MAX_DUR=5;
	private static final int MAX_PROGRESS=1500;
	private static final int HANDLER_FIN=2;
	private static final int HANDLER_UPDATE=1;
	private static final int RATE=3;
	/**
	 * Timer period in milliseconds between animation ticks.
	 */
	private static final int SLEEPDUR=3;
	/**
	 * Cleared while an animation runs so onBackPressed is ignored.
	 */
	private boolean canFin=true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cost_private_settings_layout_new);
		this.id=getIntent().getStringExtra("id");
		this.times=getIntent().getStringExtra("times");
		Log.i("tag", "id="+this.id+",times="+this.times);
		this.arrow_back=(ImageView) findViewById(R.id.arrow_back);
		this.arrow_back.setOnClickListener(this);
		this.top_time_tv=(TextView) findViewById(R.id.top_time_tv);
		this.set_cost_last_tv=(TextView) findViewById(R.id.set_cost_last_tv);
		this.set_cost_zero_tv=(TextView) findViewById(R.id.set_cost_zero_tv);
		this.set_cost_full_tv=(TextView) findViewById(R.id.set_cost_full_tv);
		this.set_cost_half_tv=(TextView) findViewById(R.id.set_cost_half_tv);
		this.set_cost_last_tv.setOnClickListener(this);
		this.set_cost_full_tv.setOnClickListener(this);
		this.set_cost_half_tv.setOnClickListener(this);
		this.set_cost_zero_tv.setOnClickListener(this);
		this.confirm_btn=(LinearLayout) findViewById(R.id.confirm_btn);
		this.confirm_btn.setOnClickListener(this);
		this.cost_tv=(TextView) findViewById(R.id.cost_tv);
		this.seekArc=(SeekArc) findViewById(R.id.seekArc);
		this.seekArcProgress=(TextView) findViewById(R.id.seekArcProgress);
		// initSeekArcValue must come before initProgress, because initProgress splits on
		// maxprogress/2 and may jump the dial to maxprogress.
		initTopTime();
		initSeekArcValue();
		initProgress();
		
	}

	
	private void initTopTime(){
		this.servicetype=getIntent().getStringExtra("servicetype");
		// With a null or empty servicetype the title keeps the text from the layout.
		if(this.servicetype!=null&&this.servicetype.length()>0){
			top_time_tv.setText(servicetype+"费用");
		}
	}
	
	private void initSeekArcValue(){
		this.seekArc.setOnSeekArcChangeListener(new SeekArc.OnSeekArcChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekArc seekArc) {
			}
			@Override
			public void onStartTrackingTouch(SeekArc seekArc) {
			}
			@Override
			public void onProgressChanged(SeekArc seekArc, int progress,
					boolean fromUser) {
				// The submitted and returned value is this text, so it must track the dial on
				// every change, including animated ones.
				seekArcProgress.setText(String.valueOf(progress));
				cost_tv.setText(String.valueOf(progress));
			}
		});
		servicetime=getIntent().getStringExtra("times");
		try{
			// A null or non-integer times throws here and is caught; changedur and maxprogress
			// then keep 2 and 500, and setMax is skipped, so the dial keeps whatever maximum it
			// had.
			Integer times_i=Integer.valueOf(servicetime);
			// The step is times*3/500 clamped to 2..5, e.g. 100 gives 0 and becomes 2, 600 gives
			// 3, and 1000 gives 6 and becomes 5.
			int tmpdur=times_i*RATE/500;
			this.changedur=tmpdur>MIN_DUR?tmpdur:MIN_DUR;
			this.changedur=this.changedur>MAX_DUR?MAX_DUR:this.changedur;
			// If times*3 is at least 500 it is rounded down to a multiple of 500 and 1000 is
			// added, e.g. 300 gives 900-400+1000=1500; the result is then at least 1500, so with
			// the cap below the maximum is either 500 or 1500.
			int tmpmax=(times_i*RATE/500)>0?(times_i*RATE-times_i*RATE%500+1000):500;//计算进度条最大值
			this.maxprogress=tmpmax>MAX_PROGRESS?MAX_PROGRESS:tmpmax;
			this.seekArc.setMax(this.maxprogress);
			Log.i("tag", "servicetime="+servicetime+",progress max="+this.maxprogress+",CHANGEDUR="+this.changedur);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void initProgress(){
		String cost_str=getIntent().getStringExtra("cost");
		if(cost_str!=null){
			Float cost_float=Float.valueOf(cost_str);
			// Truncates the incoming cost, e.g. "99.9" becomes 99; a non-numeric value makes
			// Float.valueOf throw, and nothing here catches it.
			this.cost=cost_float==null?0:cost_float.intValue();
			if(this.cost!=0){
				setClickable(false);
				Timer t=new Timer();
				// Above the midpoint the dial climbs from 0; otherwise it is put at the top and
				// counts down, e.g. with maximum 1500 a cost of 600 starts at 1500 and steps down
				// to 600.
				if(this.cost>this.maxprogress/2){
					// Delay 0 and period SLEEPDUR: the first tick is immediate and the rest run on
					// the Timer thread, so only the handler changes views.
					t.schedule(new AddTask(0,this.cost,handler), 0, SLEEPDUR);
				}else{
					this.seekArc.setProgress(this.maxprogress);
					t.schedule(new SubTask(this.maxprogress,this.cost,handler), 0, SLEEPDUR);
				}
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		if(canFin){
			// Result code 0, Activity.RESULT_CANCELED, with no data.
			this.setResult(0);
			CostPrivateSettingsActivityNew.this.finish();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onClick(View view) {
		if(view.getId()==R.id.confirm_btn){//保存按钮事件
			// Sends the displayed dial value as a LONG setting; the loading dialog is created once
			// and reused.
			new UpdateAskSettingInfoTask(getApplicationContext(), times, seekArcProgress.getText().toString(), this.id, HttpController.AskSettingType.LONG, this).execute();
			if(d == null){
				d = DialogController.createLoadingDialogHorizontal(CostPrivateSettingsActivityNew.this, "设置中", null);
			}
			d.show();
		}else if(view.getId()==R.id.set_cost_zero_tv){
			if(seekArc.getProgress()!=0){
				setClickable(false);
				Timer t=new Timer();
				t.schedule(new SubTask(seekArc.getProgress(),0,handler), 0, SLEEPDUR);
			}
		}else if(view.getId()==R.id.set_cost_half_tv){
			// The midpoint depends on the computed maximum, 250 or 750.
			if(seekArc.getProgress()!=this.maxprogress/2){
				setClickable(false);
				Timer t=new Timer();
				if(seekArc.getProgress()<this.maxprogress/2){
					t.schedule(new AddTask(seekArc.getProgress(),this.maxprogress>>1,handler), 0, SLEEPDUR);
				}else{
					t.schedule(new SubTask(seekArc.getProgress(),this.maxprogress>>1,handler), 0, SLEEPDUR);
				}
			}
		}else if(view.getId()==R.id.set_cost_full_tv){
			if(seekArc.getProgress()!=this.maxprogress){
				setClickable(false);
				Timer t=new Timer();
				if(seekArc.getProgress()<this.maxprogress){
					t.schedule(new AddTask(seekArc.getProgress(),this.maxprogress,handler), 0, SLEEPDUR);
				}else{
					t.schedule(new SubTask(seekArc.getProgress(),this.maxprogress,handler), 0, SLEEPDUR);
				}
				
			}
		}else if(view.getId()==R.id.set_cost_last_tv){
			// When no cost extra was given, cost is 0 and this label acts like the zero label.
			if(seekArc.getProgress()!=this.cost){
				setClickable(false);
				Timer t=new Timer();
				if(seekArc.getProgress()<this.cost){
					t.schedule(new AddTask(seekArc.getProgress(),this.cost,handler), 0, SLEEPDUR);
				}else{
					t.schedule(new SubTask(seekArc.getProgress(),this.cost,handler), 0, SLEEPDUR);
				}
			}
		}else if(view.getId()==R.id.arrow_back){
			// Needs no canFin check because setClickable(false) already turns off clicks on the
			// arrow.
			this.setResult(0);
			CostPrivateSettingsActivityNew.this.finish();
		}
	}


	@Override
	public void onUpdateAskSettingInfoSuc() {   //提交成功，获取服务端数据
		System.out.println("提交成功,获取服务端数据");
		if(this.d!=null){
			this.d.dismiss();
		}
		Intent it=new Intent();
		// The caller gets the chosen cost back as a string in the "cost" extra.
		it.putExtra("cost", seekArcProgress.getText().toString());
		this.setResult(Activity.RESULT_OK, it);
		CostPrivateSettingsActivityNew.this.finish();
	}
	@Override
	public void onUpdateAskSettingInfoFai() {
		if(this.d!=null){
			this.d.dismiss();
		}
		// The dialog is dismissed but the screen stays, keeping the chosen value for another
		// attempt.
		Toast.makeText(getApplicationContext(), "请检查网络连接", Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Switches every input and the back-press flag in one place, so an animation cannot be
	 * interrupted by a click, a drag or a back press.
	 */
	private void setClickable(boolean tag){
		this.canFin=tag;
		this.arrow_back.setClickable(tag);
		this.set_cost_half_tv.setClickable(tag);
		this.set_cost_full_tv.setClickable(tag);
		this.set_cost_last_tv.setClickable(tag);
		this.set_cost_zero_tv.setClickable(tag);
		this.confirm_btn.setClickable(tag);
		this.confirm_btn.setEnabled(tag);
		this.seekArc.setEnabled(tag);
	}
	
	/**
	 * doCal adds the changedur current at each tick and leaves the comparison with max to the rest
	 * of the task.
	 */
	class AddTask extends ProgressTask{

		public AddTask(int cur, int max,Handler h){
			// The short constructor always uses TaskType.ADD.
			this(cur, max, TaskType.ADD,h);
		}
		
		public AddTask(int cur, int max, TaskType type,Handler h) {
			super(cur, max, type,h);
		}

		@Override
		public void doCal() {
			this.cur+=changedur;
		}
		
	}
	
	class SubTask extends ProgressTask{

		public SubTask(int cur, int max,Handler h){
			this(cur, max, TaskType.SUB,h);
		}
		
		public SubTask(int cur, int max, TaskType type,Handler h) {
			super(cur, max, type,h);
		}

		@Override
		public void doCal() {
			// Steps down by changedur, so a larger times value also makes downward animations
			// faster.
			this.cur-=changedur;
		}
		
	}
	
	/**
	 * Created as a field during construction, so it uses the main thread's Looper and may update
	 * views.
	 */
	Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==HANDLER_UPDATE){
				if(seekArc!=null){
					// arg1 holds the progress value to show.
					seekArc.setProgress(msg.arg1);
				}
			}else if(msg.what==HANDLER_FIN){
				// Unlocks the inputs, sets the final dial value and vibrates once to mark the end
				// of the animation.
				setClickable(true);
				if(seekArc!=null){
					seekArc.setProgress(msg.arg1);
				}
				VibrateController.getInstance(getApplicationContext()).playVibrate();
				Log.i("tag", "FINISH!");
			}
		};
	};
	
	

}
