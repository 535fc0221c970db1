package com.gu.chatproject.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import com.gu.chatproject.activity.ChatActivity;

/**
 * The chat input. It sees the back key before the input method does and keeps the chat screen's
 * keyboard and panel state in step with it: back with the keyboard up closes the keyboard, back
 * with the face or tool panel up closes the panel instead of leaving the screen.
 */
public class MyEditText extends EditText {

	private ChatActivity act;

	public MyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAct(ChatActivity act) {
		this.act = act;
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			if (act.keyboardIsOpen()) {
				act.closeKeyboard();
			} else if (act.fillingViewVisable()) {
				act.setGone();
				act.setFaceDrawableLevel(0);
				return true;
			}
		}
		return super.onKeyPreIme(keyCode, event);
	}
}
