package com.gu.appapplication.htmlcontent.test;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * A text part of the template editor. It reports every cursor move to its listener, so the editor
 * knows where a picture or a voice clip is to be inserted.
 */
public class MyEd extends EditText {

	public interface NotifyDelegator {
		void onSelectionChanged(int pos);
	}

	private NotifyDelegator listener;

	public MyEd(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setListener(NotifyDelegator listener) {
		this.listener = listener;
	}

	@Override
	protected void onSelectionChanged(int selStart, int selEnd) {
		super.onSelectionChanged(selStart, selEnd);
		if (listener != null) {
			listener.onSelectionChanged(selStart);
		}
	}
}
