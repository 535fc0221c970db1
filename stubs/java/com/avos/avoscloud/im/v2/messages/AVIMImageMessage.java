// A small in-process stand-in for the LeanCloud SDK, written from the app's callers.
package com.avos.avoscloud.im.v2.messages;

import java.io.FileNotFoundException;
import java.io.IOException;

public class AVIMImageMessage extends AVIMFileMessage {
	public AVIMImageMessage(String localPath) throws FileNotFoundException, IOException {
		super(localPath);
	}

	public int getMessageType() {
		return -2;
	}
}
