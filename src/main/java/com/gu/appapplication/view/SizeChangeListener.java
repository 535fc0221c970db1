/*
 * Receives the signed height difference, old minus new, from size-watching views.
 */
package com.gu.appapplication.view;

public interface SizeChangeListener {
    void onHeightChange(int h);

}
