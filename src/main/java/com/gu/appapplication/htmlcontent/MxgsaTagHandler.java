/*
 * Handles custom tags while Html.fromHtml builds text, by recording the output length when a tag
 * opens and again when it closes. For mxgsa, it places a zero-length ImageClickableSpan at the
 * closing position. For img, it takes the last ImageSpan between the two positions, renders it
 * back to HTML to read its quoted source, and covers the final character with a VoiceClickableSpan
 * when the source marks a voice clip.
 */
package com.gu.appapplication.htmlcontent;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;

import java.util.HashMap;

import org.xml.sax.XMLReader;

public class MxgsaTagHandler implements Html.TagHandler {
	/**
	 * The start and end positions are shared by both tag kinds and are overwritten by each opening
	 * or closing tag.
	 */
	private int sIndex = 0;
	private int eIndex = 0;
	final HashMap<String, String> attributes = new HashMap<String, String>();
	private final Context mContext;
	
    public MxgsaTagHandler(Context context) {
    	mContext = context;
    }
    
    @Override
    public void handleTag(final boolean opening, final String tag,
            final Editable output, final XMLReader xmlReader) {
    	
    	if(tag.toLowerCase().equals("mxgsa")){
    		if (opening) { 
    			sIndex = output.length(); 
    			Log.e("tag", "start mxgsa output="+output+",start index="+sIndex);
    		} else {
    			eIndex = output.length();
    			Log.e("tag", "end mxgsa output="+output+",end index="+eIndex);
    			CharSequence charSequence = output.subSequence(sIndex, eIndex);
    			Log.e("suc", "mxgsa="+Html.toHtml((Spanned)charSequence));
    			
    			output.setSpan(new ImageClickableSpan(mContext,""), eIndex, eIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    		}
    	}else if(tag.toLowerCase().equals("img")){

    		
    		if (opening) { 
    			sIndex = output.length(); 
    		} else {
    			
    			eIndex = output.length();
    			ImageSpan[] isps = output.getSpans(sIndex, eIndex, ImageSpan.class);
    			// Converting just the span's slice back to HTML gives a short string whose quoted
    			// attribute holds the image source.
    			Editable ea = (Editable) output.subSequence(output.getSpanStart(isps[isps.length-1]), output.getSpanEnd(isps[isps.length-1]));
    			String src = getSrcUrl(Html.toHtml(ea));
    			Log.e("suc", "src="+src);
    			if(src.indexOf("@type=1") != -1){
    				output.setSpan(new VoiceClickableSpan(mContext,src), eIndex-1, eIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    			}
    		}
    		
    	}
        
    }
    
    /**
     * Returns the text between the first and last double quote, e.g. src="a/b.png" gives a/b.png,
     * or null when there are fewer than two quotes.
     */
    public String getSrcUrl(String htmlstr){
    	int start = htmlstr.indexOf("\"");
    	int end = htmlstr.lastIndexOf("\"");
    	if(end <= start){
    		return null;
    	}else{
    		return htmlstr.substring(start+1, end);
    	}
    }
    
}
