/*
 * Backs a GridView of image paths in which position 0 is always a camera tile and every other cell
 * shows a thumbnail with a checkbox. Thumbnails come from ImageLoader. A bitmap returned at once
 * is set directly; otherwise the async callback finds the cell by its path-based tag, so a reused
 * cell that now shows another path is left alone. A cell is drawn ticked only when its position
 * equals checkedposition. Checkbox clicks are reported to the delegate as ADD or REMOVE with the
 * position, and the adapter does not change checkedposition itself.
 */
package com.gu.imagescan;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.gu.appapplication.controller.ImageLoader;

import java.util.List;

/**
 * 
 * 该类用来适配 GridView 的 Item 其中展示的是所获取的相册图片
 */
public class ChooseNoclipChildAdapter extends BaseAdapter {

	private List<String> list;

	private GridView mGridView;

	protected LayoutInflater mInflater;
	private PictureNoclipCheckDelegate delegator;
	/**
	 * Appended to the path to form each thumbnail's tag; the load callback searches for the same
	 * string.
	 */
	private static final String TAGTAIL = "_in_grid";
	/**
	 * 初始化 根据传入上下文，得到将由该Adapter展示的只有图片地址的List，以及最终展示的GridView
	 * 
	 * @param context
	 *            上下文
	 * @param list
	 *            将由该Adapter展示的只有图片地址的List
	 * @param mGridView
	 *            最终展示的GridView
	 * @param delegator
	 *            选中状态变化的回调
	 */
	public ChooseNoclipChildAdapter(Context context, List<String> list, GridView mGridView,
			PictureNoclipCheckDelegate delegator) {
		this.list = list;
		this.mGridView = mGridView;
		mInflater = LayoutInflater.from(context);
		this.delegator = delegator;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		final String path = list.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.grid_child_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.mImageView = (MyImageView) convertView.findViewById(R.id.child_image);
			viewHolder.mCheckBox = (CheckBox) convertView.findViewById(R.id.child_checkbox);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			// A reused cell starts from the placeholder background; the thumbnail branch later
			// overrides it.
			viewHolder.mImageView.setBackgroundResource(R.drawable.friends_sends_pictures_no);
		}

		if (position == 0) {
			// Clearing the tag stops a late load callback from finding this reused view and
			// drawing a thumbnail over the camera tile.
			viewHolder.mImageView.setTag(null);
			viewHolder.mImageView.setImageResource(R.drawable.photo_camera);
			viewHolder.mCheckBox.setVisibility(View.GONE);//相机的checkbox
		} else {
			viewHolder.mImageView.setTag(path+TAGTAIL);// 用于图片错位
			viewHolder.mCheckBox.setVisibility(View.VISIBLE);
			// The tick is rebuilt from checkedposition on every bind, so a reused view never keeps
			// a stale state.
			viewHolder.mCheckBox.setChecked(position==checkedposition?true:false);
			// A new listener is attached on each bind and captures this cell's position. isChecked
			// already reflects the click, so ticking reports ADD and unticking reports REMOVE.
			viewHolder.mCheckBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CheckBox cb = (CheckBox) v;
					if (cb.isChecked()) {// 增加
						Log.e("aaa", "isChecked!");
						delegator.onCheckChanged(ChildAdapter.LIST_OP_TYPE.ADD, position);
					} else {// 减少
						Log.e("aaa", "NOT isChecked!");
						delegator.onCheckChanged(ChildAdapter.LIST_OP_TYPE.REMOVE, position);
					}
				}
			});
			// A non-null, unrecycled return value is shown immediately; the callback handles a
			// result that arrives later.
			Bitmap bitmap = ImageLoader.getInstance().loadGridImage(path,
					new ImageLoader.NativeImageCallBack() {

						@Override
						public void onImageLoader(Bitmap bitmap, String path) {
							// findViewWithTag returns null once the cell has been rebound to
							// another path, so a late result for the old path is dropped.
							ImageView mImageView = (ImageView) mGridView.findViewWithTag(path+TAGTAIL);
							if (bitmap != null && mImageView != null) {
								System.out.println("...set bitmap!!!!!");
								if (!bitmap.isRecycled()) {
									mImageView.setImageBitmap(bitmap);
								} else {
									System.out.println("... in onImageLoader set recycled bitmap!!!!!");
									mImageView.setImageBitmap(null);
								}
								mImageView.setBackgroundResource(R.color.black);
							}
						}
					});
			if (bitmap != null && !bitmap.isRecycled()) {
				System.out.println("...out onImageLoader set no recycled bitmap!!!!!");
				viewHolder.mImageView.setImageBitmap(bitmap);
				viewHolder.mImageView.setBackgroundResource(R.color.black);
			} else {
				System.out.println("...out onImageLoader set recycled bitmap!!!!!");
				viewHolder.mImageView.setImageBitmap(null);
				viewHolder.mImageView.setBackgroundResource(R.color.black);
			}
		}
		return convertView;
	}

	/**
	 * -1 means no cell is ticked. Position 0 never shows a tick because its checkbox is hidden.
	 */
	private int checkedposition=-1;
	public int getCheckedposition() {
		return checkedposition;
	}

	public void setCheckedposition(int checkedposition) {
		this.checkedposition = checkedposition;
	}

	public static class ViewHolder {
		public MyImageView mImageView;
		public CheckBox mCheckBox;
	}

	/**
	 * Receives each checkbox click with the cell position; the owner decides how checkedposition
	 * changes.
	 */
	public interface PictureNoclipCheckDelegate{
		public void onCheckChanged(ChildAdapter.LIST_OP_TYPE type, int position);
	}
}
