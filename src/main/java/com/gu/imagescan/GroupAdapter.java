/*
 * List adapter for image folders. Each row shows the folder's first image, its name and its image
 * count, and the row whose position equals mCurrentIndex gets a check mark. Thumbnails come from
 * ImageLoader.loadGridImage, which either returns a bitmap at once or calls back later. The
 * callback finds its target view by tag in the ListView, so a reused row now showing another
 * folder is not overwritten. mCurrentIndex is read only in getView, so a change appears once rows
 * are redrawn.
 */
package com.gu.imagescan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gu.appapplication.controller.ImageLoader;

import java.util.List;

public class GroupAdapter extends BaseAdapter
{
	/**
	 * Suffix appended to an image path to build the view tag that the load callback searches for
	 * with findViewWithTag.
	 */
	private static final String TAGTAIL = "_in_grid";
	private List<ImageBean> list;
	protected LayoutInflater mInflater;
	private int mCurrentIndex;
	private ListView mListView;
	/**
	 * Shared by all rows: each row's measure callback overwrites it with the latest reported width
	 * and height.
	 */
	private Point mPoint = new Point(0, 0);

	public GroupAdapter(Context context, List<ImageBean> list, ListView listview)
	{
		this.list = list;
		this.mListView = listview;
		mInflater = LayoutInflater.from(context);
	}

	public int getmCurrentIndex()
	{
		return mCurrentIndex;
	}

	public void setmCurrentIndex(int mCurrentIndex)
	{
		this.mCurrentIndex = mCurrentIndex;
	}

	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		PicViewHolder viewHolder = null;
		ImageBean mImageBean = list.get(position);
		final String path = mImageBean.getTopImagePath();
		// New rows inflate the layout and keep their child views in a PicViewHolder stored as the
		// row tag; reused rows read that holder back.
		if (convertView == null)
		{
			viewHolder = new PicViewHolder();
			convertView = mInflater.inflate(R.layout.menu_listview_item_imagescan, parent, false);
			viewHolder.mImageView = (MyImageView) convertView.findViewById(R.id.group_image_imagescan);
			viewHolder.mTextViewTitle = (TextView) convertView.findViewById(R.id.group_title_imagescan);
			viewHolder.mTextViewCounts = (TextView) convertView.findViewById(R.id.group_count_imagescan);
			viewHolder.mCheckmark = (ImageView) convertView.findViewById(R.id.current_show_mark_imagescan);
			viewHolder.mImageView.setOnMeasureListener(new MyImageView.OnMeasureListener()
			{
				@Override
				public void onMeasureSize(int width, int height)
				{
					mPoint.set(width, height);
				}
				
			});
			convertView.setTag(viewHolder);
		} 
		else
		{
			viewHolder = (PicViewHolder) convertView.getTag();
			// A reused row shows the placeholder first so the previous folder's image doesn't
			// linger while the new one loads.
			viewHolder.mImageView.setImageResource(R.drawable.friends_sends_pictures_no);
		}

		/** 如果是当前图片文件夹 打上对钩 */
		if (position == mCurrentIndex)
		{
			viewHolder.mCheckmark.setVisibility(View.VISIBLE);
		} 
		else
		{
			viewHolder.mCheckmark.setVisibility(View.GONE);
		}

		/** 设置图片描述 */
		viewHolder.mTextViewTitle.setText(mImageBean.getFolderName());
		viewHolder.mTextViewCounts.setText(Integer.toString((mImageBean.getImageCounts())) + "张");
		/** 当前图片文件夹的首张图片路径 */
		viewHolder.mImageView.setTag(path + TAGTAIL);
		// The tag is set before loading so that a later callback can match this view. If the row
		// is reused for another path first, its tag changes and the lookup for the old path finds
		// nothing.
		Bitmap bitmap = ImageLoader.getInstance().loadGridImage(path, new ImageLoader.NativeImageCallBack()
		{

			@Override
			public void onImageLoader(Bitmap bitmap, String path)
			{
				ImageView mImageView = (ImageView) mListView.findViewWithTag(path + TAGTAIL);
				// A null view means the row has scrolled away or now shows another folder, so the
				// bitmap is not applied.
				if (bitmap != null && mImageView != null)
				{
					mImageView.setImageBitmap(bitmap);
				}
			}
		});
		// A null immediate result means the image is still loading, so the placeholder stays until
		// the callback sets the real image.
		if (bitmap != null)
		{
			viewHolder.mImageView.setImageBitmap(bitmap);
		} 
		else
		{
			viewHolder.mImageView.setImageResource(R.drawable.friends_sends_pictures_no);
		}
		return convertView;
	}

	/**
	 * Keeps a row's child views so that reused rows skip findViewById.
	 */
	public static class PicViewHolder
	{
		public MyImageView mImageView;
		public TextView mTextViewTitle;
		public TextView mTextViewCounts;
		public ImageView mCheckmark;
	}

}
