/*
 * Holds one preview image's path with two flags: whether it is selected for sending and whether it
 * should go as the original. The flag getters and setters are synchronized on the instance.
 */
package com.gu.imagescan;

/**
 * 图片的状态。是否被选中了，是否为原图
 * 
 */
public class PictureState {

	boolean isChecked;

	boolean isOriginalPic;

	String path;
	
	
	public PictureState(boolean isChecked, boolean isOriginalPic, String path) {
		this.isChecked = isChecked;
		this.isOriginalPic = isOriginalPic;
		this.path = path;
	}

	public synchronized boolean isChecked() {
		return isChecked;
	}

	public synchronized void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public synchronized boolean isOriginalPic() {
		return isOriginalPic;
	}

	public synchronized void setOriginalPic(boolean isOriginalPic) {
		this.isOriginalPic = isOriginalPic;
	}
	
}
