/*
 * Lazily creates one shared instance whose only job is to compute the height a drawable needs so
 * it keeps its aspect ratio at a given width. For example, a width of 300 on a 600x400 drawable
 * gives a rate of 0.5 and a height of 200, with the result truncated.
 */
package com.gu.appapplication.htmlcontent;

import android.graphics.drawable.Drawable;
import android.util.Log;

public class DrawableCul {
   
	private static DrawableCul drawableCul = null;
	private DrawableCul(){}
	
	public static DrawableCul getInstance(){
		if(drawableCul == null){
			drawableCul = new DrawableCul();
		}
		return drawableCul;
	}
	
	public int getHeight(int width,Drawable d){
		
		//计算缩放比 
		Log.e("suc", "drawable width="+d.getIntrinsicWidth()+",height="+d.getIntrinsicHeight());
		float rate = (float)width / (float)d.getIntrinsicWidth();
		Log.e("suc", "rate="+rate);
		int height =  (int) (d.getIntrinsicHeight() * rate);
		
		return height;
	}
 
}
