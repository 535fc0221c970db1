// A small in-process stand-in for the LeanCloud SDK, written from the app's callers.
package com.avos.avoscloud.im.v2.messages;

import java.io.FileNotFoundException;
import java.io.IOException;

public class AVIMAudioMessage extends AVIMFileMessage {
	public AVIMAudioMessage(String localPath) throws FileNotFoundException, IOException {
		super(localPath);
	}

	public int getMessageType() {
		return -3;
	}

	// Bytes of an AMR-NB frame after its header byte, by frame type.
	private static final int[] FRAME = {12, 13, 15, 17, 19, 20, 26, 31, 5, 6, 5, 5, 0, 0, 0, 0};

	// Seconds of the recorded AMR-NB audio: 20 ms a frame after the "#!AMR\n" header.
	public double getDuration() {
		int frames = 0;
		for (int i = 6; i < data.length; i += FRAME[(data[i] >> 3) & 15] + 1) {
			frames++;
		}
		return frames * 0.02;
	}
}
