/*
 * Splits an HTML string into an ordered list of HtmlDecollatorItem pieces: text runs become TXT
 * items, and each tag starting with <img src= becomes a PIC item, or a VOI item when the tag
 * contains @type, carrying the quoted URL from getMediaUrl. Callers pass their own list, which
 * decollate appends to recursively, one tag per call.
 */
package com.gu.appapplication.htmlcontent.test;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class HtmlDecollator {
	private static HtmlDecollator decollator=null;
	
	private HtmlDecollator(){
		
	}
	public static HtmlDecollator getInstance(){
		if(decollator==null){
			decollator=new HtmlDecollator();
		}
		return decollator;
	}
	
	/**
	 * Returns false on null input or on an unclosed tag, and keeps any items already added. The
	 * test string gives TXT 12, PIC, TXT 3456, PIC, PIC, TXT 789, and two adjacent tags add no
	 * text between them.
	 */
	public boolean decollate(String htmlstr,List<HtmlDecollatorItem> l){
		if(htmlstr==null||l==null){
			return false;
		}
		int startpos=htmlstr.indexOf("<img src=");
		if(startpos==-1){
			l.add(new HtmlDecollatorItem(HtmlDecollatorItem.DecollatorItemType.TXT,htmlstr,null));
		}else{
			if(startpos!=0){
				String txtstr1=htmlstr.substring(0, startpos);
				l.add(new HtmlDecollatorItem(HtmlDecollatorItem.DecollatorItemType.TXT,txtstr1,null));
			}
			String s0=htmlstr.substring(startpos, htmlstr.length());
			int endpos=s0.indexOf(">");
			if(endpos==-1){
				return false;
			}
			String imgstr=s0.substring(0,endpos+1);
			if(imgstr.indexOf("@type")==-1){
				l.add(new HtmlDecollatorItem(HtmlDecollatorItem.DecollatorItemType.PIC,imgstr,getMediaUrl(imgstr)));
			}else{
				l.add(new HtmlDecollatorItem(HtmlDecollatorItem.DecollatorItemType.VOI,imgstr,getMediaUrl(imgstr)));
			}
			String s1=s0.substring(endpos+1);
			if(s1!=null){
				// An empty remainder still recurses and adds one empty TXT item.
				decollate(s1, l);
			}
		}
		return true;
	}
	
	public String getMediaUrl(String htmlstr){
		int start=htmlstr.indexOf("\"");
		int end=htmlstr.lastIndexOf("\"");
		Log.d("tag", "getMediaUrl原始数据="+htmlstr+",start="+start+",end="+end);
		// Fewer than two double quotes gives null.
		if(end<=start)
			return null;
		String mediastr=htmlstr.substring(start+1,end);
		return mediastr;
	}
	
	public void test(){
		List<HtmlDecollatorItem> list=new ArrayList<HtmlDecollatorItem>();
		String str="12<img src=\"dfadfsdf\" />3456<img src=\"dfadfsdf\" /><img src=\"dfadfsdf\" />789";
		boolean result=decollate(str,list);
		if(result){
			for(int i=0;i<list.size();i++){
				HtmlDecollatorItem item=list.get(i);
				item.print();
			}
		}else{
			Log.e("tag", "解析错误");
		}
		list.clear();
	}
	
	public void print(List<HtmlDecollatorItem> list){
		for(int i=0;i<list.size();i++){
			HtmlDecollatorItem item=list.get(i);
			item.print();
		}
	}
}
