package com.gu.appapplication.controller;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.graphics.Bitmap;

/**
 * File helpers shared by the chat and picture screens.
 */
public class FileController {

	public static boolean containsFile(String path) {
		return new File(path).exists();
	}

	/**
	 * Writes the bytes over the file; false if it can't be written.
	 */
	public static boolean writeFile(File file, byte[] data) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(data);
			out.flush();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			close(out);
		}
	}

	/**
	 * Saves the bitmap as PNG when the file name ends in .png, else as JPEG.
	 */
	public static boolean write(File file, Bitmap bitmap) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			Bitmap.CompressFormat format = file.getName().toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG
					: Bitmap.CompressFormat.JPEG;
			return bitmap.compress(format, 90, out);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			close(out);
		}
	}

	/**
	 * Size in KB.
	 */
	public static long getFileSize(String path) {
		return new File(path).length() / 1024;
	}

	/**
	 * Closes the stream if there is one; a failure to close is only printed.
	 */
	public static void close(Closeable out) {
		if (out != null) {
			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
