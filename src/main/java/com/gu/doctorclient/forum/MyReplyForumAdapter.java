/*
 * Binds reply records to RecyclerView cards, each showing the last reply's content and time plus
 * the topic author's nickname and avatar. The list is shared by reference with the owning
 * fragment, which fills it and calls notifyDataSetChanged; this adapter only reads it. Each card's
 * clickable area carries the topic id as its tag, so the single click listener passed in can tell
 * which topic was tapped. Avatars come from the ImageLoader memory cache by URL when present;
 * otherwise a download task is given the URL, the user id as key and the RecyclerView.
 */
package com.gu.doctorclient.forum;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gc.materialdesign.views.LayoutRipple;
import com.gu.appapplication.controller.ImageLoader;
import com.gu.appapplication.jsonbean.PostDetailJsonItem;
import com.gu.doctorclient.R;
import com.gu.doctorclient.tab.addresslist.task.ListViewDownLoadDoctorPicTask;

import java.util.List;

public class MyReplyForumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private List<PostDetailJsonItem> list;
	private LayoutInflater inflater;
	private ImageLoader loader;
	private RecyclerView rv;
	private View.OnClickListener l;

	public MyReplyForumAdapter(Context context, List<PostDetailJsonItem> list,
			RecyclerView rv,View.OnClickListener l) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		loader = ImageLoader.getInstance();
		this.rv=rv;
		this.l=l;
	}

	/**
	 * Leaves every field null; getItemCount then reports 0.
	 */
	public MyReplyForumAdapter() {
		super();
	}

	/**
	 * The click listener is attached once, when the holder is created, so rows differ only by the
	 * tag set during binding.
	 */
	class NormalItem extends RecyclerView.ViewHolder {
		public TextView reply_content_tv;
		public TextView reply_time_tv;
		public TextView topic_user_nickname_tv;
		public ImageView topic_user_iv;
		private LayoutRipple content_lr;

		public NormalItem(View itemView) {
			super(itemView);
			content_lr=(LayoutRipple)itemView.findViewById(R.id.content_lr);
			content_lr.setOnClickListener(l);
			this.reply_content_tv = (TextView) itemView
					.findViewById(R.id.reply_content_tv);
			this.reply_time_tv = (TextView) itemView
					.findViewById(R.id.reply_time_tv);
			this.topic_user_nickname_tv = (TextView) itemView
					.findViewById(R.id.topic_user_nickname_tv);
			this.topic_user_iv = (ImageView) itemView
					.findViewById(R.id.topic_user_iv);
		}

	}

	@Override
	public int getItemCount() {
		// Also returns 0 after clearAdapter has nulled the list.
		return list == null ? 0 : list.size();
	}

	

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		return new NormalItem(inflater.inflate(
				R.layout.list_my_reply_forum_card_item, parent, false));
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder,
			int position) {
		PostDetailJsonItem bean = list.get(position);
		NormalItem item = (NormalItem) viewHolder;
		// Rows without a bean or an id return before any view is touched.
		if(bean==null||bean.getId()==null){
			return;
		}
		
		//设置那个跳转到贴子详情的ID值 给 content_lr
		item.content_lr.setTag(bean.getId());
		
		// Null or empty content shows a grey placeholder, real content dark text; both branches
		// set the colour because holders are recycled between rows.
		if(bean.getLastReply().getContent()==null||bean.getLastReply().getContent().length()==0){
			item.reply_content_tv.setText("无内容");
			item.reply_content_tv.setTextColor(0xff9E9D9E);
		}else{
			item.reply_content_tv.setText(bean.getLastReply().getContent());
			item.reply_content_tv.setTextColor(0xff212121);
		}
		item.reply_time_tv.setText(bean.getLastReply().getReplyTime());
		item.topic_user_nickname_tv.setText(bean.getNickname());
		// The avatar path is bucketed by userid % 1000: userid 123456 gives the segment 456, then
		// 123456, then the file name. The image view is tagged with the same id.
		if (bean.getUserid() != null) {
			long number = bean.getUserid();
			item.topic_user_iv.setTag(Long.valueOf(number));
			loadImage(
					"http://pic.forum-avatars.example/u/" + number % 1000 + "/"
							+ number + "/avatar.jpg", item.topic_user_iv,
					String.valueOf(bean.getUserid()));
		}
	}

	private void loadImage(String url, ImageView iv, String keytag) {
		// The memory cache is keyed by the full URL.
		Bitmap bitmap = loader.getBitmapFromMemCache(url);
		if (bitmap != null) {
			iv.setImageBitmap(bitmap);
		} else {
			new ListViewDownLoadDoctorPicTask(url, keytag, rv).execute();
		}
	}
	
	
	/**
	 * Drops the RecyclerView, listener and list references; the fragment calls this from
	 * onDestroy, after which getItemCount returns 0.
	 */
	public void clearAdapter(){
		rv=null;
		l=null;
		list=null;
	}
	
}
