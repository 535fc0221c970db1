/*
 * Parses an HTML string in the background with an HtmlImageTaskGetter at the given width and the
 * supplied tag handler, which may download images. On the main thread it then puts the result into
 * the EditText and calls the optional delegator.
 */
package com.gu.appapplication.htmlcontent;

import android.content.Context;
import android.os.AsyncTask;
import android.text.Html;
import android.text.Spanned;
import android.widget.EditText;

public class SpannedTask extends AsyncTask<Void, Void, Spanned> {

	private Context context;
	private String source;
	private int width ;
	private EditText ed;
	
	private Html.TagHandler tagHandler;
	private SpannedDelegator delegator;
	
	public SpannedTask(Context context,String source,Html.TagHandler tagHandler,EditText ed,int width ,SpannedDelegator delegator) {
		this.context = context;
		this.ed = ed;
		this.source = source;
		this.width = width;
		this.tagHandler = tagHandler;
		this.delegator = delegator;
	}
	
	@Override
	protected Spanned doInBackground(Void... params) {
		HtmlImageTaskGetter getter = new HtmlImageTaskGetter(context, width );
		return Html.fromHtml(source, getter, tagHandler);
	}
	
	@Override
	protected void onPostExecute(Spanned ss){
		super.onPostExecute(ss);
		ed.setText(ss);
		if(delegator != null){
			delegator.onSetFinish();
		}
		// The delegator is dropped after being called, so the task keeps no reference to it and
		// never calls it twice.
		delegator = null;
	}
	
	public interface SpannedDelegator{
		public void onSetFinish();
	}

}
