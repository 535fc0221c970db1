/*
 * Base for handlers of one received message; subclasses read the stored context and message in
 * process.
 */
package com.gu.appapplication.data.message.process;

import android.content.Context;

import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.gu.appapplication.AppApplication;

public abstract class MessageRcvProcess {
	
	protected AVIMTypedMessage msg;
	protected Context context;
	
	public MessageRcvProcess(Context context, AVIMTypedMessage msg) {
		this.msg = msg;
		this.context = context;
	}
	
	/**
	 * The delegate may be null; the subclasses then post notifications instead of calling it.
	 */
	public abstract void process(final AppApplication.MessageDelegate delegate);
}
