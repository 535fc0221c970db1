/*
 * Holds one piece of split HTML: its kind, the raw fragment, an optional media URL, and a Spanned
 * rendering of the fragment. It is Serializable with a fixed serialVersionUID.
 */
package com.gu.appapplication.htmlcontent.test;

import android.text.Html;
import android.text.Spanned;

import java.io.Serializable;

public class HtmlDecollatorItem implements Serializable{
	private static final long serialVersionUID = 1L;

	public enum DecollatorItemType{
		TXT,VOI,PIC,SCH
	}
	
	private DecollatorItemType type;
	
	private String htmltext;
	
	private String mediaurl;
	
	private Spanned spannedstr;

	/**
	 * Leaves every field null; the Spanned text is built only by the other constructor or set
	 * directly.
	 */
	public HtmlDecollatorItem() {
		super();
	}
	

	public HtmlDecollatorItem(DecollatorItemType type, String s,String mediaurl) {
		super();
		this.type = type;
		this.htmltext=s;
		this.mediaurl=mediaurl;
		// Rendered once here, so a later setHtmltext does not refresh spannedstr.
		this.spannedstr=Html.fromHtml(s);
	}


	public DecollatorItemType getType() {
		return type;
	}
	public void print(){
		System.out.println("-----------------");
		System.out.println("htmltext="+htmltext);
		System.out.println("mediaurl="+mediaurl);
	}
	public void setType(DecollatorItemType type) {
		this.type = type;
	}

	public String getHtmltext() {
		return htmltext;
	}

	public void setHtmltext(String htmltext) {
		this.htmltext = htmltext;
	}

	public String getMediaurl() {
		return mediaurl;
	}

	public void setMediaurl(String mediaurl) {
		this.mediaurl = mediaurl;
	}
	public Spanned getSpannedstr() {
		return spannedstr;
	}
	public void setSpannedstr(Spanned spannedstr) {
		this.spannedstr = spannedstr;
	}
	
	
}
