/*
 * Binds forum posts to RecyclerView rows: each row shows a title and summary rendered from HTML, a
 * formatted reply count and the author's avatar, with an optional footer after the last post. The
 * list belongs to the caller and is read directly, so callers change it and then call a notify
 * method. Row clicks go to the listener given to the constructor, with the post id stored as the
 * row's tag. Avatars come from the ImageLoader memory cache or, on a miss, from
 * ListViewDownLoadDoctorPicTask, which receives the RecyclerView.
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
import com.gu.appapplication.controller.StringUtil;
import com.gu.doctorclient.R;
import com.gu.doctorclient.tab.addresslist.task.ListViewDownLoadDoctorPicTask;

import java.util.List;

public class IndexPostAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private static final int NORMAL_ITEM = 0;
	private static final int FOOTER_ITEM = 2;

	private List<PostItem> mDataList;
	private boolean hasFooter;
	private LayoutInflater mLayoutInflater;

	private View.OnClickListener onClickListener;
	private ImageLoader loader = ImageLoader.getInstance();

	private RecyclerView rv;

	/**
	 * Inner (non-static) so each new row can attach the adapter's onClickListener.
	 */
	public class NormalItemHolder extends RecyclerView.ViewHolder {
		LayoutRipple content_rl; // 自定义库LayoutRipple，实现点击时候的蒙板
		ImageView user_iv;
		TextView title_tv;
		TextView content_tv;
		TextView relpy_num_tv;

		public NormalItemHolder(View itemView) {
			super(itemView);
			content_rl = (LayoutRipple) itemView.findViewById(R.id.content_rl);
			content_rl.setOnClickListener(onClickListener);
			user_iv = (ImageView) itemView.findViewById(R.id.user_iv);
			title_tv = (TextView) itemView.findViewById(R.id.title_tv);
			content_tv = (TextView) itemView.findViewById(R.id.content_tv);
			relpy_num_tv = (TextView) itemView.findViewById(R.id.relpy_num_tv);
		}
	}

	public class FooterHolder extends RecyclerView.ViewHolder {
		public FooterHolder(View itemView) {
			super(itemView);
		}
	}

	public IndexPostAdapter(Context mContext, boolean hasFooter,
			List<PostItem> mDataList, View.OnClickListener onClickListener,
			RecyclerView mRv) {
		super();
		this.mDataList = mDataList;
		this.mLayoutInflater = LayoutInflater.from(mContext);
		this.rv = mRv;
		this.hasFooter = hasFooter;
		this.onClickListener = onClickListener;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup,
			int viewType) {
		// Any view type other than FOOTER_ITEM gets a normal post row.
		return viewType != FOOTER_ITEM ? new NormalItemHolder(
				mLayoutInflater.inflate(R.layout.list_card_normal_item,
						viewGroup, false))
				: new FooterHolder(mLayoutInflater.inflate(
						R.layout.recyclerview_footer_layout, viewGroup, false));
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
		if (getItemViewType(i) == FOOTER_ITEM) { // 当是footer时返回
			return;
		}
		PostItem entity = mDataList.get(i);
		if (null != entity) {
			NormalItemHolder holder = (NormalItemHolder) viewHolder;
			holder.title_tv.setText(Html.fromHtml(entity.getTitle())); // 设置标题
			holder.content_tv.setText(Html.fromHtml(entity.getContents()));  // 设置概述
			holder.relpy_num_tv.setText(getReplyStr(entity.getReplycount())); // 设置回复条数
			// Resetting to the default picture first keeps a recycled row from showing the
			// previous author's avatar while the new one loads.
			holder.user_iv.setImageResource(R.drawable.doctor); // 设置默认头像

			long icon_id = entity.getUserid();
			holder.user_iv.setTag(String.valueOf(entity.getUserid().longValue()));
			// The path is built from the user id modulo 1000 and the full id, e.g. user 12345
			// gives .../345/12345/avatar.jpg; the memory cache is looked up by this URL.
			String icon_url = "http://pic.avatars.example/u/"
					+ icon_id % 1000
					+ "/"
					+ icon_id + "/avatar.jpg";
			loadImage(icon_url, holder.user_iv,	String.valueOf(entity.getUserid().longValue()));
			// The Long id stored here is what the activities' onClick reads back to open the
			// detail screen.
			holder.content_rl.setTag(entity.getId());// 设置 封装 id
		}
	}

	private String getReplyStr(int replynum) {
		String replyStr = null;
		// Counts above 100 are shown in thousands: 250 becomes 0.25 before two-decimal formatting
		// plus "K"; 100 or less shows the plain number, e.g. 42 gives "42回复".
		if (replynum > 100) {
			double relpynum = replynum * 1.0 / 1000;
			replyStr = String
					.valueOf(StringUtil.get2DecimalFormatString(relpynum))
					+ "K";
		} else {
			replyStr = String.valueOf(String.valueOf(replynum)) + "回复";
		}
		return replyStr;
	}

	private void loadImage(String url, ImageView iv, String keytag) {
		Bitmap bm = loader.getBitmapFromMemCache(url);
		if (bm != null) {
			iv.setImageBitmap(bm);
		} else {
			// On a cache miss the task gets the URL, the user-id string also set as the
			// ImageView's tag, and the RecyclerView.
			new ListViewDownLoadDoctorPicTask(url, keytag, rv).execute();
		}
	}

	@Override
	public int getItemCount() {
		if (null != mDataList) {
			return hasFooter ? mDataList.size() + 1 : mDataList.size();
		} else {
			return hasFooter ? 1 : 0;
		}
	}

	@Override
	public int getItemViewType(int position) {
		// Any position at or past the end of the list is the footer; with hasFooter false,
		// getItemCount never reaches such a position.
		return position >= mDataList.size() ? FOOTER_ITEM : NORMAL_ITEM;
	}

	@Override
	public long getItemId(int position) {
		return mDataList.get(position).getId();
	}

	/**
	 * Only changes the flag; the adapter must be notified for the footer row to appear or
	 * disappear.
	 */
	public void setFooter(boolean hasFooter) {
		this.hasFooter = hasFooter;
	}
}
