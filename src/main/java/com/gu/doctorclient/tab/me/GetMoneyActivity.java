/*
 * Shows a withdrawal form with one amount field. Tapping the submit text shows a loading dialog
 * and starts a WithDrawTask; its callbacks either open GetMoneyResultActivity with the typed
 * amount or show a failure toast. The scroll view reports height changes to onHeightChange.
 * Depending on the change, that method either moves focus back to the header or posts a message
 * that the handler turns into a scroll to the bottom.
 */
package com.gu.doctorclient.tab.me;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.gu.appapplication.controller.DialogController;
import com.gu.appapplication.view.MyScollView;
import com.gu.appapplication.view.SizeChangeListener;
import com.gu.doctorclient.R;
import com.gu.doctorclient.tab.me.task.WithDrawTask;

/*
 * 提现界面
 * 
 * @see Activity
 * */
public class GetMoneyActivity extends Activity implements View.OnClickListener,
		WithDrawTask.WithDrawTaskDelegator, SizeChangeListener {

	private ImageView arrow_back;
	private TextView get_money_tv;
	private EditText get_money_ed;
	private LinearLayout get_money_ed_layout;
	private MyScollView sv;
	private RelativeLayout top;
	/**
	 * Created on each submit; both task callbacks dismiss it, so it is always set before they run.
	 */
	private Dialog loadingDia;// 提示框

	/**
	 * The first height report is ignored.
	 */
	private boolean firsttime = true;// 第一次进入软键盘开闭提示

	/**
	 * The message code the handler recognises as a request to scroll to the bottom.
	 */
	private static final int SCROLLTOBOTTOM = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before setContentView so the window's soft-input mode is set before the layout is
		// attached.
		initKeyboard();
		setContentView(R.layout.getmoney_layout);

		sv = (MyScollView) findViewById(R.id.getmoney_sv);// 注意setContentView后再findviewbyid
		sv.setSizeChangeListener(this);

		get_money_ed_layout = (LinearLayout) findViewById(R.id.get_money_ed_layout);

		arrow_back = (ImageView) findViewById(R.id.arrow_back);
		arrow_back.setOnClickListener(this);

		top = (RelativeLayout) findViewById(R.id.top);
		// Taking focus on the header keeps the EditText unfocused on entry, so its background
		// stays at level 0.
		top.requestFocus();

		get_money_ed = (EditText) findViewById(R.id.get_money_ed);
		get_money_ed.setOnFocusChangeListener(new EdFocusChangedlistener());

		get_money_tv = (TextView) findViewById(R.id.get_money_tv);
		get_money_tv.setOnClickListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	@Override
	public void onClick(View v) {
		// The back arrow just closes the form; the submit text starts the withdrawal request.
		if (v.getId() == R.id.arrow_back) {
			finish();
		} else if (v.getId() == R.id.get_money_tv) {
			// 这里应该判断金额合法性，不填，输入过大等。没做
			// 弹出提示框
			loadingDia = DialogController
					.createLoadingDialogHorizontal(this, "请稍后", top);
			loadingDia.show();
			// 开始向服务器申请提现
			new WithDrawTask(getApplicationContext(), get_money_ed.getText()
					.toString(), this).execute();
		}

	}

	@Override
	public void onWithDrawSuc() {
		// The amount is passed on exactly as typed, so the result screen shows the same text.
		// Finishing means Back from the result screen does not return to this form.
		loadingDia.dismiss();
		Intent it = new Intent(getApplicationContext(),
				GetMoneyResultActivity.class);
		it.putExtra("money", get_money_ed.getText().toString());
		startActivity(it);
		finish();
	}

	@Override
	public void onWithDrawFai() {
		// On failure the form stays open with the entered amount, so the user can submit again.
		loadingDia.dismiss();
		Toast.makeText(getApplicationContext(), "提现失败", Toast.LENGTH_SHORT)
				.show();
	}

	class EdFocusChangedlistener implements View.OnFocusChangeListener {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				// The background drawable's level switches between 1 while focused and 0
				// otherwise.
				get_money_ed_layout.getBackground().setLevel(1);// 选中的状态
			} else {
				get_money_ed_layout.getBackground().setLevel(0);// 默认的状态
			}
		}

	}

	@Override
	public void onHeightChange(int size) {
		// The first call only clears the flag. After that, a change of -200 or less moves focus to
		// the header, 200 or more posts a scroll request, and anything in between does nothing.
		if (firsttime) {
			firsttime = false;
		} else if ((size <= -200)) {// 数值的判断可能需要调整
			System.out.println("键盘关闭，显示注册按钮");

			top.requestFocus();

		} else if (size >= 200) {
			// The scroll is posted as a message rather than done here, so it runs after the
			// current callback returns.
			handler.sendEmptyMessage(SCROLLTOBOTTOM);
		}
	}

	/**
	 * 修改键盘的属性
	 */
	private void initKeyboard() {
		// ADJUST_RESIZE makes the window resize when the keyboard opens, which is what produces
		// the scroll view's height callbacks. STATE_HIDDEN keeps the keyboard closed on entry.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

	}

	/**
	 * 软键盘弹出后最好将输入框自动拖到最底部
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Messages with any other code are ignored.
			switch (msg.what) {
			case SCROLLTOBOTTOM:
				sv.fullScroll(ScrollView.FOCUS_DOWN);
				break;
			default:
				break;
			}
		}
	};

}
