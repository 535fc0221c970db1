package com.gu.appapplication.controller;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;

/**
 * Decodes picture files scaled down for a grid cell or a full-screen preview.
 */
public class BitmapUtils {
	private static final int GRID_SIZE = 200;
	private static final int PREVIEW_SIZE = 480;

	public static Bitmap decodeGridBitmapFromFile(String path) {
		return decode(path, GRID_SIZE);
	}

	public static Bitmap decodePreviewBitmapFromFile(String path) {
		return decode(path, PREVIEW_SIZE);
	}

	/**
	 * Sets the largest power-of-two sample size that keeps the short side at least reqSize;
	 * outWidth/outHeight must already hold the picture's size.
	 */
	public static int getSampleSize(Options options, int reqSize) {
		int minlength = Math.min(options.outWidth, options.outHeight);
		int sampleSize = 1;
		while (minlength / (sampleSize * 2) >= reqSize) {
			sampleSize *= 2;
		}
		options.inSampleSize = sampleSize;
		return sampleSize;
	}

	private static Bitmap decode(String path, int reqSize) {
		Options options = new Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		getSampleSize(options, reqSize);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
