/*
 * Binds a person's posted topics to RecyclerView cards showing reply count, creation time, title,
 * HTML-rendered body and author avatar. The caller's list is shared by reference and only read
 * here. Each card's clickable area carries the topic id as its tag for the caller's click
 * listener. Avatars are read from the ImageLoader memory cache by URL, or else fetched by a
 * download task that is given the RecyclerView.
 */
package com.gu.doctorclient.forum;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gc.materialdesign.views.LayoutRipple;
import com.gu.appapplication.controller.ImageLoader;
import com.gu.appapplication.jsonbean.PostTopicJsonBean;
import com.gu.doctorclient.R;
import com.gu.doctorclient.tab.addresslist.task.ListViewDownLoadDoctorPicTask;

import java.util.List;

public class MyTopicForumAdapter extends
		RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private static final String STR = " 回复";
	private List<PostTopicJsonBean> list;
	private LayoutInflater inflater;
	private ImageLoader loader;
	private View.OnClickListener l;
	private RecyclerView rv;

	public MyTopicForumAdapter(Context context, List<PostTopicJsonBean> list,
			View.OnClickListener l, RecyclerView rv) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		this.l = l;
		this.loader = ImageLoader.getInstance();
		this.rv = rv;
	}


	class NoramlItem extends RecyclerView.ViewHolder {
		public ImageView user_iv;
		public TextView  relpy_num_tv;
		public TextView  top_tv;
		public TextView  title_tv;
		public TextView  content_tv;
		public LayoutRipple  content_rl;
		

		public NoramlItem(View itemView) {
			super(itemView);
			// The listener is attached once per holder; rows differ only by the tag set in
			// onBindViewHolder.
			this.content_rl = (LayoutRipple) itemView.findViewById(R.id.content_rl);
			content_rl.setOnClickListener(l);
			this.user_iv=(ImageView)itemView.findViewById(R.id.user_iv);
			this.relpy_num_tv=(TextView)itemView.findViewById(R.id.relpy_num_tv);
			this.top_tv=(TextView)itemView.findViewById(R.id.top_tv);
			this.title_tv=(TextView)itemView.findViewById(R.id.title_tv);
			this.content_tv=(TextView)itemView.findViewById(R.id.content_tv);
		}
	}

	@Override
	public int getItemCount() {
		return list == null ? 0 : list.size();
	}

	

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		return new NoramlItem(inflater.inflate(
				R.layout.list_my_topic_forum_card_item, parent, false));
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		NoramlItem item=(NoramlItem)viewHolder;
		PostTopicJsonBean bean=list.get(position);
		// Rows without a bean or an id return before any view is touched.
		if(bean==null||bean.getId()==null){
			return;
		}
		item.content_rl.setTag(bean.getId());
		item.relpy_num_tv.setText(bean.getReplycount()+STR);
		item.top_tv.setText(bean.getCreateTime()+" 发布的帖子");
		item.title_tv.setText(bean.getTitle());
		// The body is HTML, rendered with Html.fromHtml so markup shows as styled text rather than
		// raw tags.
		item.content_tv.setText(Html.fromHtml(bean.getContents()));
		// The default drawable is set first, so a recycled holder does not keep another user's
		// avatar while loading, and it stays when userid is null.
		item.user_iv.setImageResource(R.drawable.doctor);
		if(bean.getUserid()!=null){
			long number = bean.getUserid();
			item.user_iv.setTag(Long.valueOf(number));
			// Same bucketing as the reply list: userid 2048 yields the segment 48.
			loadImage(
					"http://pic.forum-avatars.example/u/" + number % 1000 + "/"
							+ number + "/avatar.jpg", item.user_iv,
					String.valueOf(bean.getUserid()));
		}
	}

	private void loadImage(String url, ImageView iv, String keytag) {
		Bitmap bitmap = loader.getBitmapFromMemCache(url);
		if (bitmap != null) {
			iv.setImageBitmap(bitmap);
		} else {
			new ListViewDownLoadDoctorPicTask(url, keytag, rv).execute();
		}
	}
	
	/**
	 * Drops all three references; afterwards getItemCount returns 0.
	 */
	public void clearAdapter(){
		rv=null;
		list=null;
		l=null;
	}
}
