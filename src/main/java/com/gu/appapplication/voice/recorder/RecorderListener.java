/*
 * Callback interface with one hook for the start of a recording.
 */
package com.gu.appapplication.voice.recorder;

public interface RecorderListener {
	public void onStartRecorder();
}
