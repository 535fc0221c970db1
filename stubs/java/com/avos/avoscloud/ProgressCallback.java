// A small in-process stand-in for the LeanCloud SDK, written from the app's callers.
package com.avos.avoscloud;

public abstract class ProgressCallback {
	public abstract void done(Integer percent);
}
