// A small in-process stand-in for the LeanCloud SDK, written from the app's callers.
package com.avos.avoscloud.im.v2;

// Each kind of message gives its own type code by overriding getMessageType().
public class AVIMTypedMessage extends AVIMMessage {
	public int getMessageType() {
		return 0;
	}

	public String getContent() {
		return "_lctype=" + getMessageType();
	}
}
