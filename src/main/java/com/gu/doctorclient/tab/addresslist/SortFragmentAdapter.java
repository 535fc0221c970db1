/*
 * Adapts a contact list sorted by letter for a ListView and implements SectionIndexer by each
 * entry's first sort letter. Positions 0 to 2 are fixed entry rows with their own icons, no letter
 * header and no new badge. Later rows show the display name with an optional remark, the
 * institution names, and a round avatar from the cache or a download task. A letter header appears
 * on the first row of each letter, and a new badge appears on the contact whose id was passed to
 * setNewId.
 */
package com.gu.doctorclient.tab.addresslist;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.gu.appapplication.controller.ImageLoader;
import com.gu.appapplication.pinyin.SortModel;
import com.gu.doctorclient.R;
import com.gu.doctorclient.tab.addresslist.task.ListViewDownLoadDoctorPicTask;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;
import java.util.Locale;

public class SortFragmentAdapter extends BaseAdapter implements SectionIndexer
{
	private List<SortModel> list = null;
	private Context mContext;
	/**
	 * Contact id that gets the new badge; null means no row shows it.
	 */
	private String newid;

	private ListView lv;
	private ImageLoader loader;

	public SortFragmentAdapter(Context mContext, List<SortModel> list, ListView lv)
	{
		this.mContext = mContext;
		this.list = list;
		this.lv = lv;
		loader = ImageLoader.getInstance();
	}

	/**
	 * 当ListView数据发生变化时,调用此方法来更新ListView
	 * 
	 * @param list
	 */
	public void updateListView(List<SortModel> list)
	{
		// Keeps the given list by reference and redraws.
		this.list = list;
		notifyDataSetChanged();
	}

	public int getCount()
	{
		return this.list.size();
	}

	public Object getItem(int position)
	{
		return list.get(position);
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder = null;
		final SortModel mContent = list.get(position);
		if (convertView == null)
		{
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.fragment_addresslist_listview_item, parent, false);
			viewHolder.username_tv = (TextView) convertView.findViewById(R.id.user_name_tv);
			viewHolder.hospital_tv = (TextView) convertView.findViewById(R.id.hospital_tv);
			viewHolder.keshi_tv = (TextView) convertView.findViewById(R.id.keshi_tv);
			viewHolder.user_img_iv = (RoundedImageView) convertView.findViewById(R.id.doc_iv);
			viewHolder.tvLetter = (TextView) convertView.findViewById(R.id.catalog);
			viewHolder.tag_new_tv = (TextView) convertView.findViewById(R.id.tag_new_tv);
			convertView.setTag(viewHolder);
		} else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The header shows only when this row is the first with its letter. Example: with letters
		// A, A, B at positions 3, 4 and 5 and no earlier A, rows 3 and 5 show a header and row 4
		// hides it.
		int section = getSectionForPosition(position);
		if (position == getPositionForSection(section) && position != 0 && position != 1
				&& position != 2)
		{
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			viewHolder.tvLetter.setText(mContent.getSortLetters());
		} else
		{
			viewHolder.tvLetter.setVisibility(View.GONE);
		}

		// A non-null remark name follows the display name after two spaces.
		viewHolder.username_tv.setText(list.get(position).getBean().getDisplayName()
				+ (list.get(position).getBean().getRemarkName() == null ? "" : ("  ")
						+ list.get(position).getBean().getRemarkName()));

		// Each institution line is hidden when its name is null, so recycled rows do not keep old
		// text.
		if (list.get(position).getBean().getLastFirstInstitutionName() != null)
		{
			viewHolder.hospital_tv.setVisibility(View.VISIBLE);
			viewHolder.hospital_tv.setText(list.get(position).getBean()
					.getLastFirstInstitutionName());
		} else
		{
			viewHolder.hospital_tv.setVisibility(View.GONE);
		}

		if (list.get(position).getBean().getLastSecondInstitutionName() != null)
		{
			viewHolder.keshi_tv.setVisibility(View.VISIBLE);
			viewHolder.keshi_tv.setText(list.get(position).getBean()
					.getLastSecondInstitutionName());
		} else
		{
			viewHolder.keshi_tv.setVisibility(View.GONE);
		}

		// Rows 0–2 hide tag_new_tv; contact rows show it only for the id set through
		// setNewId.
		if (position != 0 && position != 1 && position != 2)
		{
			if (isNewScanUser(list.get(position).getBean().getId()))
			{
				viewHolder.tag_new_tv.setVisibility(View.VISIBLE);
			} else
			{
				viewHolder.tag_new_tv.setVisibility(View.INVISIBLE);
			}
		} else
		{
			viewHolder.tag_new_tv.setVisibility(View.INVISIBLE);
		}

		if (position == 0)
		{
			// Clears any contact id tag a recycled view carried before the fixed icon is set.
			viewHolder.user_img_iv.setTag(null);
			viewHolder.user_img_iv.setOval(false);
			viewHolder.user_img_iv.setBorderWidth(R.dimen.gv_item_border_no_width);
			viewHolder.user_img_iv.setImageResource(R.drawable.tag);
		} else if (position == 1)
		{
			viewHolder.user_img_iv.setTag(null);
			viewHolder.user_img_iv.setOval(false);
			viewHolder.user_img_iv.setBorderWidth(R.dimen.gv_item_border_no_width);
			viewHolder.user_img_iv.setImageResource(R.drawable.public_services);
		} else if (position == 2)
		{
			viewHolder.user_img_iv.setTag(null);
			viewHolder.user_img_iv.setOval(false);
			viewHolder.user_img_iv.setBorderWidth(R.dimen.gv_item_border_no_width);
			viewHolder.user_img_iv.setImageResource(R.drawable.forum_in_addresslist);
		} else
		{
			if (list.get(position).getBean().getId() != null)
			{
				// Contact avatars are oval with a border, unlike the three square fixed icons.
				viewHolder.user_img_iv.setOval(true);
				viewHolder.user_img_iv.setBorderWidth(R.dimen.gv_item_border_width_2dp);
				viewHolder.user_img_iv.setImageResource(R.drawable.doctor);
				long id = Long.valueOf(list.get(position).getBean().getId());
				// The view is tagged with the contact id, the same key given to the download task.
				viewHolder.user_img_iv.setTag(list.get(position).getBean().getId());
				loadImage("http://pic.example/u/" + id % 1000 + "/" + id + "/avatar.jpg",
						viewHolder.user_img_iv, list.get(position).getBean().getId());
			}
		}

		return convertView;

	}

	final static class ViewHolder
	{
		TextView username_tv;
		TextView hospital_tv;
		TextView keshi_tv;
		RoundedImageView user_img_iv;
		TextView tvLetter;
		TextView tag_new_tv;
	}

	public int getSectionForPosition(int position)
	{
		// The section is the character code of the first sort letter; for example, "B" gives 66.
		return list.get(position).getSortLetters().charAt(0);
	}

	public int getPositionForSection(int section)
	{
		// Linear scan that returns the first index whose uppercased first letter equals the
		// section, or -1 if no index matches.
		for (int i = 0; i < getCount(); i++)
		{
			String sortStr = list.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase(Locale.getDefault()).charAt(0);
			if (firstChar == section)
			{
				return i;
			}
		}
		return -1;
	}

	public Object[] getSections()
	{
		return null;
	}

	private void loadImage(String url, ImageView iv, String keytag)
	{
		Bitmap bm = loader.getBitmapFromMemCache(url);
		if (bm != null)
		{
			iv.setImageBitmap(bm);
		} else
		{
			new ListViewDownLoadDoctorPicTask(url, keytag, lv).execute();
		}
	}

	private boolean isNewScanUser(String id)
	{
		// Matches only when setNewId was given a non-null id equal to this one.
		return newid != null && newid.equals(id);
	}

	public void setNewId(String newid)
	{
		this.newid = newid;
	}
}
