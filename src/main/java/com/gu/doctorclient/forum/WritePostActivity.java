/*
 * Provides the screen for writing a new forum topic: a title with a remaining-character counter
 * and a body into which uploaded pictures are inserted inline. On open it loads the user's avatar,
 * nickname and topic/reply counts through separate async tasks whose delegate callbacks update the
 * header. Picking a picture runs PicChooseAndNoClipActivity, then UploadImageTask, then
 * onUploadImageSuc, which places an ImageSpan over an HTML img tag in the body. Posting converts
 * the body text to HTML and sends it with ForumPostTask, and success returns RESULT_OK to the
 * caller. bmpath carries the chosen file path from the pick result to the upload callback.
 */
package com.gu.doctorclient.forum;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gc.materialdesign.views.LayoutRipple;
import com.google.gson.Gson;
import com.gu.appapplication.controller.DialogController;
import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.controller.ImageLoader;
import com.gu.appapplication.data.DataManager;
import com.gu.appapplication.jsonbean.ForumReplyCountJsonBean;
import com.gu.doctorclient.R;
import com.gu.doctorclient.forum.task.ForumPostTask;
import com.gu.doctorclient.forum.task.GetForumReplyCountTask;
import com.gu.doctorclient.forum.task.UploadImageTask;
import com.gu.doctorclient.login.task.GetNickNameTask;
import com.gu.doctorclient.tab.addresslist.task.DownLoadPicTask;
import com.gu.imagescan.PicChooseAndNoClipActivity;

import java.io.File;

public class WritePostActivity extends Activity implements View.OnClickListener,UploadImageTask.UploadImageTaskDelegator,ForumPostTask.ForumPostTaskDelegator,GetNickNameTask.GetNickNameTaskDelegator,GetForumReplyCountTask.GetForumReplyCountDelegator{
    
    // =============================================
    // Private static constants
    // =============================================
    private static final int REQUEST_CHOOSE_PIC = 1;
    private static final int REQUEST_CLICK_PERSON = 2;
    
    /**
     * Fragments of the HTML img tag that addPicSpan assembles as src, width and height; the span's
     * text is this tag, so the posted body contains it.
     */
    private static final String imgHeader = "<img src=\"";
    private static final String imgHeight = "height=\"";
    private static final String imgWidth = "width=\"";
    private static final String quotationMarkTail = "\"";
    private static final String imgTail = "\">";
    private static final String brTag = "<br>";
    private static final String CHARACTER = "字";
    /**
     * Only used to compute the title counter; the counter shows 0 once the title passes this
     * length.
     */
    private static final int TITLEMAXNUM = 40;
    
    // =============================================
    // Private member variables
    // =============================================
    private TextView nickname_tv;
    private ImageView user_iv;
    
    private EditText topic_ed;
    private TextView title_num_tv;
    private TextView send_num_tv;
    private TextView reply_num_tv;
    
    private LayoutRipple top_card_lr;
    
    private EditText content_ed;
    private ImageView forum_add_pic_iv;
    
    private ImageView arrow_back;
    private TextView post_tv;
    private Dialog uploadDia;
    
    /**
     * Set by uploadPic and read again in onUploadImageSuc, which decodes the same file once the
     * upload has returned a URL.
     */
    private String bmpath;
    InputMethodManager inputMethodManager;
    
    private Dialog postDia;

    // =============================================
    // Activity lifecycle
    // =============================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.write_post_activity_layout);
        
        send_num_tv = (TextView)findViewById(R.id.send_num_tv);
        reply_num_tv = (TextView)findViewById(R.id.reply_num_tv);
        inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        
        user_iv = (ImageView)findViewById(R.id.user_iv);
        nickname_tv = (TextView)findViewById(R.id.nickname_tv);
        // The cookie id must parse as a long, or Long.valueOf throws here.
        long personId = Long.valueOf(DataManager.getInstance().getCookieId(getApplicationContext()));
        // The avatar path has two segments: personId modulo 1000, then the full id. For example,
        // 123456 gives 456 and then 123456.
        loadImage("http://pic.avatars.example/u/"+personId%1000+"/"+personId+"/avatar.jpg",user_iv);
        loadNickName(nickname_tv);
        new GetForumReplyCountTask(getApplicationContext(), String.valueOf(personId), this).execute();
        
        top_card_lr = (LayoutRipple)findViewById(R.id.top_card_lr);
        top_card_lr.setOnClickListener(this);
        
        topic_ed = (EditText)findViewById(R.id.topic_ed);
        title_num_tv = (TextView)findViewById(R.id.title_num_tv);
        topic_ed.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Shows the remaining count, floored at 0. For example, a 12-character title shows
				// 28 and a 45-character one shows 0. It only displays; it does not cut the input.
				title_num_tv.setText(((TITLEMAXNUM-s.length())>0?(TITLEMAXNUM-s.length()):0)+CHARACTER);
			}
		});
        
        content_ed = (EditText)findViewById(R.id.content_ed);
		// Returning false from onCreateActionMode cancels the text-selection action mode, so the
		// body never shows the copy/cut/paste bar.
		content_ed.setCustomSelectionActionModeCallback(new ActionMode.Callback() {

			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				return false;
			}

			@Override
			public void onDestroyActionMode(ActionMode mode) {
				
			}

			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				return false;
			}

			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				return false;
			}
		});
        
        forum_add_pic_iv = (ImageView)findViewById(R.id.forum_add_pic_iv);
        forum_add_pic_iv.setOnClickListener(this);
        
        arrow_back = (ImageView)findViewById(R.id.arrow_back);
        arrow_back.setOnClickListener(this);
        
        post_tv = (TextView)findViewById(R.id.post_tv);
        post_tv.setOnClickListener(this);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // =============================================
    // Interface methods
    // =============================================
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.arrow_back){	
			selfFinish();
		}else if(v.getId()==R.id.forum_add_pic_iv){	
			hideKeyboard();
			Intent intent = new Intent(getApplicationContext(),PicChooseAndNoClipActivity.class);
			startActivityForResult(intent, REQUEST_CHOOSE_PIC);
		}else if(v.getId()==R.id.post_tv){	
			hideKeyboard();
			if(canPost()){
				String str = getHtmlStr();
				Log.i("tag", "str="+str);
				// The loading dialog is built the first time and reused for later attempts,
				// because a failed post leaves this screen open.
				if(postDia==null){
					postDia = DialogController.createLoadingDialogHorizontal(this, "请稍后...", null);
				}
				postDia.show();
				// The title is sent as plain text, while the body goes through getHtmlStr.
				new ForumPostTask(getApplicationContext(), topic_ed.getText().toString(), str,this).execute();
			}
		}else if(v.getId()==R.id.top_card_lr){//个人帖子列表
			Intent intent = new Intent(getApplicationContext(),MyForumActivity.class);
			intent.putExtra("personid", DataManager.getInstance().getCookieId(getApplicationContext()));
			this.startActivityForResult(intent, REQUEST_CLICK_PERSON);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==REQUEST_CHOOSE_PIC && resultCode==Activity.RESULT_OK && data!=null){
			uploadPic(data);
		}else if(requestCode==REQUEST_CLICK_PERSON){
			String personId = DataManager.getInstance().getCookieId(getApplicationContext());
			if(personId!=null && !personId.equals("")){
				new GetForumReplyCountTask(getApplicationContext(), personId, this).execute();
			}
		}
	}
	
	/**
	 * Checks the title first, so an empty title and empty body show only the title message.
	 */
	private boolean canPost(){
		if(topic_ed.getText().length()==0){
			Toast.makeText(getApplicationContext(), "标题不能为空", Toast.LENGTH_SHORT).show();
			return false;
		}else if(content_ed.getText().length()==0){
			Toast.makeText(getApplicationContext(), "内容不能为空", Toast.LENGTH_SHORT).show();
			return false;
		}else{
			return true;
		}
	}
	
	private void uploadPic(Intent data){
		
		// The picker returns the file path under "clippath"; with no path, no upload starts.
		bmpath = data.getStringExtra("clippath");
		Log.e("tag", "获取缩略图地址！！！bmpath="+bmpath);
		if(bmpath!=null){
			if(uploadDia==null)
				uploadDia = DialogController.createLoadingDialogHorizontalNotCancel(this, "图片上传中，请耐心等待", null);
			uploadDia.show();
			new UploadImageTask(getApplicationContext(), bmpath, this).execute();
		}
	}
	
	@Override
	public void onBackPressed() {
		selfFinish();
	}
	
	private void selfFinish(){
		finish();
	}
	
	@Override
	public void onUploadImageSuc(String resultstr) {
		uploadDia.dismiss();
		if(!HttpController.checkStatus(resultstr)){
			Toast.makeText(getApplicationContext(), "上传失败", Toast.LENGTH_LONG).show();
		}else{
			// The server message is taken to be the image URL. The decoded local file is stored in
			// the memory cache under that URL, so later lookups by URL can find it without
			// downloading.
			String url = HttpController.getMessage(resultstr);
			Log.e("tag", "update url="+url);
			
			//decode bitmap，让图片在imagespan中显示
			Bitmap tmp = decodeBitmap(bmpath);
			// If the local file is gone or cannot be decoded, the upload still counts as done but
			// no picture is inserted.
			if(tmp!=null){
				//add pic to cache
				ImageLoader.getInstance().addBitmapToMemoryCache(url, tmp);
				addPicSpan(url,tmp);
			}
			
		}
	}
	
	/**
	 * The body's image spans have the img tag as their underlying text, so toString already holds
	 * the HTML; only line breaks need converting. For example, "a\nb" becomes "a<br>b".
	 */
	private String getHtmlStr(){
		String content = content_ed.getText().toString();
		String replaceHead = content.replaceAll("\n", brTag);
		return replaceHead;
	}
	
	private void addPicSpan(String url,Bitmap bitmap){
		Log.i("tag", "--------add pic span--------");
		BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
		// The drawable spans the editor's full width, with its height scaled to keep the picture's
		// aspect ratio. The same width and height go into the tag.
		int height = getPicHeight(bitmap);
		drawable.setBounds(0, 0, content_ed.getWidth(), height);
		ImageSpan span = new ImageSpan(drawable);
		String imgStr = imgHeader+url+quotationMarkTail
				+" "+imgWidth
				+content_ed.getWidth()+quotationMarkTail
				+" "+imgHeight
				+height
				+imgTail;
		Log.i("tag", "-----make img span str="+imgStr+"------");
		SpannableString spannableString = new SpannableString(imgStr);
		// The span covers the whole tag string, so the editor draws the picture in place of the
		// markup.
		spannableString.setSpan(span, 0, spannableString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		//insert image span and line breaks
		content_ed.getText().insert(content_ed.getSelectionStart(), "\n");
		content_ed.getText().insert(content_ed.getSelectionStart(), spannableString);
		content_ed.getText().insert(content_ed.getSelectionStart(), "\n");
	}

	@Override
	public void onUploadImageFai() {
		uploadDia.dismiss();
	}
	
	private Bitmap decodeBitmap(String bmpath){
        File file = new File(bmpath);
        if(!file.exists()){
            return null;
        }else{
            Bitmap bitmap = ImageLoader.getInstance().decodeHtmlBitmap(bmpath);
            return bitmap;
        }
        
    }
	
	private int getPicHeight(Bitmap bitmap){
		Log.i("tag", "原始比例："+(bitmap.getWidth()*1.0f/bitmap.getHeight()));
		// Scales the height by editor width divided by bitmap width. For example, a 500x300 bitmap
		// in a 1000-pixel-wide editor gives a scale of 2.0 and a height of 600.
		float scale = content_ed.getWidth()*1.0f/bitmap.getWidth();//获得宽的比例
		float height = bitmap.getHeight()*scale;
		return (int)height;
	}
	
	@Override
	public void onForumPostSuc() {
		if(postDia!=null)
			postDia.dismiss();
		// Tells the caller that a topic was posted.
		setResult(Activity.RESULT_OK);
		finish();
	}

	@Override
	public void onForumPostFail(String errorstr) {
		if(postDia!=null)
			postDia.dismiss();
		Toast.makeText(getApplicationContext(), errorstr, Toast.LENGTH_LONG).show();
		// On failure the screen stays open with the draft, so the post can be sent again.
	}
	
	private void hideKeyboard(){
		inputMethodManager.hideSoftInputFromWindow(topic_ed.getWindowToken(), 0);  
	}
	
	/**
	 * Shows the memory-cached bitmap at once. Otherwise, DownLoadPicTask fetches the picture into
	 * the view.
	 */
	private void loadImage(String url,ImageView iv) {  
    	//先查内存缓存，有的话直接显示，没有就启动下载任务
        Bitmap bm = ImageLoader.getInstance().getBitmapFromMemCache(url); 
        if(bm!=null){
        	Log.e("tag", "从缓存取到图片！");
        	iv.setImageBitmap(bm);
        }else{
           DownLoadPicTask task = new DownLoadPicTask(url,iv);
           task.execute();
        }  
    }  
	
	private void loadNickName(TextView tv){
		String nickName = DataManager.getInstance().getNickName(getApplicationContext());
		// A stored non-empty nickname is shown directly. Otherwise, a placeholder shows until
		// onGetNickNameSuc or onGetNickNameFai replaces it.
		if(nickName!=null && !nickName.equals("")){
			tv.setText(nickName);
		}else{
			new GetNickNameTask(getApplicationContext(), this).execute();
			tv.setText("获取中");
		}
	}

	@Override
	public void onGetNickNameSuc(String nickName) {
		if(nickName!=null){
			nickname_tv.setText(nickName);
		}else{
			nickname_tv.setText("");	
		}
	}

	@Override
	public void onGetNickNameFai() {
		nickname_tv.setText("");	
	}
	
	@Override
	public void onGetForumReplyCountSuc(String result) {
		Gson gson = new Gson();
		// The null check covers results that Gson parses to null, such as an empty string.
		// Malformed JSON is not caught here.
		ForumReplyCountJsonBean bean = gson.fromJson(result, ForumReplyCountJsonBean.class);
		if(bean!=null){
			send_num_tv.setText("发帖"+bean.getTopicNum());
			reply_num_tv.setText("回帖"+bean.getReplyNum());
		}
		
	}

	@Override
	public void onGetForumReplyCountFai(String errorStr) {
		Log.i("tag", "onGetForumReplyCountFai str="+errorStr);
	}

}
