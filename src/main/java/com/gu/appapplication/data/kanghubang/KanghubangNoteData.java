/*
 * Plain holder of one saved note row. Every value has a getter and a setter, and none is checked
 * or derived, so any value, null included, is stored as given.
 */
package com.gu.appapplication.data.kanghubang;

/**
 * One saved note row of the Kanghubang editor.
 */
public class KanghubangNoteData {
	private String id;
	private String uid;
	/**
	 * Kept as text, unlike the int type of Item and ViewItem, so comparing them needs a
	 * conversion.
	 */
	private String type;
	private String text;
	/**
	 * Stored as a plain string; nothing here parses or checks its format.
	 */
	private String createtime;
	private String filename;
	private String url;
	private String author;
	private String savename;
	/**
	 * The three ints are primitives, so when they are never set they read 0, the same as a stored
	 * 0.
	 */
	private int position;
	private int level;
	private int iscomplete;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getSavename() {
		return savename;
	}

	public void setSavename(String savename) {
		this.savename = savename;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getIscomplete() {
		return iscomplete;
	}

	public void setIscomplete(int iscomplete) {
		this.iscomplete = iscomplete;
	}
}
