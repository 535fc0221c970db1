/*
 * Inserts an HTML fragment into an EditText at a given position without parsing on the main
 * thread. onPreExecute copies the current text, so doInBackground reads that copy and not the live
 * Editable. If an ImageSpan covers the position, the whole text is turned into HTML, the fragment
 * is spliced in, and everything is parsed again. onPostExecute then replaces the full content.
 * Otherwise only the fragment is parsed and inserted.
 */
package com.gu.appapplication.htmlcontent;

import android.content.Context;
import android.os.AsyncTask;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;
import android.widget.EditText;

public class SpannedInsertTask extends AsyncTask<Void, Void, Boolean>{

	private Context context;
	private String source;
	private int width ;
	private EditText ed;
	private int selection;
	private Html.TagHandler tagHandler;
	private Spanned resultss;
	private Spanned snapshot;
	
	public SpannedInsertTask(Context context,String source,Html.TagHandler tagHandler,EditText ed,int width ,int selection) {
		this.context = context;
		this.ed = ed;
		this.source = source;
		this.width = width;
		this.tagHandler = tagHandler;
		
		this.selection = selection;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		snapshot = new SpannableStringBuilder(ed.getText());
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		HtmlImageTaskGetter getter = new HtmlImageTaskGetter(context, width );
		boolean replace = false;
		ImageSpan[] sps = snapshot.getSpans(selection, selection+1, ImageSpan.class);
		if(sps.length > 0){
			
			//需要知道找到ImageSpan在的生成出来的HTML的位置用于插播,
			//先把内容找出来，再找size
			
			Spanned s1 = (Spanned) snapshot.subSequence(0, selection);
			// The splice point is estimated as the length of the HTML for the text before the
			// selection.
			int cstart = Html.toHtml(s1).length();
			
			int insertpos = cstart;
			Spanned spanned1 = snapshot;
			String html1 = Html.toHtml(spanned1);
			StringBuilder sball = new StringBuilder(html1);
			Log.e("tag", "--1--insert source="+source);
			Log.e("tag", "--2--insert before="+sball.toString());
			// The point is moved back 5 characters and clamped at zero: a cstart of 40 inserts at
			// 35, and a cstart of 3 inserts at 0.
			sball.insert((cstart-5>=0? cstart-5 : 0), source);
			Log.e("tag", "--3--insert after="+sball.toString());
			
			resultss = Html.fromHtml(sball.toString(), getter, tagHandler);
			
			replace = true; 
		}else{
			resultss = Html.fromHtml(source, getter, tagHandler);
			replace = false; 
		}
		return replace;
	}
	
	@Override
	protected void onPostExecute(Boolean isreplace){
		super.onPostExecute(isreplace);
		if(isreplace ){
			// Spans are removed before the text is cleared, so nothing from the old content
			// survives the setText below.
			ed.getText().clearSpans();
			ed.getText().clear();
			ed.setText(resultss);
		}else{
			ed.getText().insert(selection, resultss);
		}
		
		
	}

}
