// A small in-process stand-in for the LeanCloud SDK, written from the app's callers.
package com.avos.avoscloud.im.v2.messages;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Map;

import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.ProgressCallback;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;

// A message carrying a local file, read whole when the message is made and uploaded when it is sent.
public class AVIMFileMessage extends AVIMTypedMessage {
	final byte[] data;
	private final AVFile file;
	private String text;
	private Map<String, Object> attrs;
	private ProgressCallback progressCallback;

	public AVIMFileMessage(String localPath) throws FileNotFoundException, IOException {
		RandomAccessFile in = new RandomAccessFile(localPath, "r");
		try {
			data = new byte[(int) in.length()];
			in.readFully(data);
		} finally {
			in.close();
		}
		file = new AVFile(new File(localPath).getName(), data);
	}

	public int getMessageType() {
		return -6;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public Map<String, Object> getAttrs() {
		return attrs;
	}

	public void setAttrs(Map<String, Object> attrs) {
		this.attrs = attrs;
	}

	public AVFile getAVFile() {
		return file;
	}

	public String getFileUrl() {
		return file.getUrl();
	}

	public int getSize() {
		return file.getSize();
	}

	// Receives the upload progress, 0..100, while the message is sent.
	public void setProgressCallback(ProgressCallback progressCallback) {
		this.progressCallback = progressCallback;
	}

	// Called by AVIMConversation.sendMessage.
	public void upload() {
		file.upload(progressCallback);
	}

	public String getContent() {
		return super.getContent() + ", _lctext=" + text + ", _lcattrs=" + attrs + ", url=" + getFileUrl();
	}
}
