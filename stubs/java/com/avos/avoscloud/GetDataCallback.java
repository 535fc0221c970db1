// A small in-process stand-in for the LeanCloud SDK, written from the app's callers.
package com.avos.avoscloud;

public abstract class GetDataCallback {
	public abstract void done(byte[] data, AVException e);
}
