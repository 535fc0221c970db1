/*
 * Callback interface whose single method receives an int id.
 */
package com.gu.appapplication.view;

public interface ScrollFinish {
	void onFinish(int id);
}
