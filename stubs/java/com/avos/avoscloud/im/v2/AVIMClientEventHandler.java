// A small in-process stand-in for the LeanCloud SDK, written from the app's callers.
package com.avos.avoscloud.im.v2;

public abstract class AVIMClientEventHandler {
	public abstract void onConnectionPaused(AVIMClient client);

	public abstract void onConnectionResume(AVIMClient client);
}
