/*
 * Vibrates the device once in a short fixed pattern. It goes through a lazily created shared
 * instance that keeps the Vibrator obtained from the first Context passed to getInstance.
 */
package com.gu.appapplication.controller;

import android.content.Context;
import android.os.Vibrator;

public class VibrateController {	
	private static VibrateController controller = null;
	private Vibrator mVibrator;
	long [] vPattern;
	private VibrateController(Context context){
		mVibrator =(Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
		// Vibrator patterns alternate off and on durations starting with off, so {200, 200} waits
		// 200 ms and then vibrates for 200 ms; the repeat index -1 plays the pattern once.
		vPattern = new long[2];
		vPattern[0] = 200;
		vPattern[1] = 200;
	}
	
	public static VibrateController getInstance(Context context){
		if(controller == null)
			controller = new VibrateController(context);
		return controller;
	}
	
	public void playVibrate(){
		mVibrator.vibrate(vPattern,-1);
	}

}
