/*
 * A timer task that moves a counter toward a target and reports each step through a Handler. While
 * cur is below max (ADD) or above it (SUB), each run calls doCal, which a subclass uses to change
 * cur, and then sends what=1 with cur. Once the target is reached, it sends what=2 with max and
 * cancels itself.
 */
package com.gu.doctorclient.settings;

import android.os.Handler;
import android.os.Message;

import java.util.TimerTask;

public abstract class ProgressTask extends TimerTask { 
	private int max; 
	public int cur;
	private Handler handler; 
	private TaskType type;
	
	public enum TaskType {
		ADD, SUB
	}
	
	public ProgressTask(int cur, int max, TaskType type, Handler handler) { 
		this.max = max; 
		this.cur = cur; 
		this.handler = handler; 
		this.type = type;
	} 
	@Override 
	public void run() { 
		if ((type.equals(TaskType.ADD) && cur<max) || (type.equals(TaskType.SUB) && cur>max)) {
			doCal();
			Message msg = handler.obtainMessage(); 
			msg.what = 1; 
			msg.arg1 = cur; 
			handler.sendMessage(msg);

		} else {
			// 当任务进行完毕的时候
			
			Message msg = handler.obtainMessage(); 
			msg.what = 2; 
			msg.arg1 = max; 
			handler.sendMessage(msg); 
			handler = null; 
			this.cancel(); 
		}
		
	} 
	
	public abstract void doCal();
}
