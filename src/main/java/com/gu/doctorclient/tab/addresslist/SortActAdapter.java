/*
 * Binds each SortModel to a contact row and shows the sort letter only on the first row of its
 * section. The avatar comes from the image memory cache, or a ListViewDownLoadDoctorPicTask is
 * started for it. The SectionIndexer methods use the first char of the sort letters as the
 * section, so a letter bar can jump to a row with getPositionForSection.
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
import com.gu.appapplication.jsonbean.AddressListItemJsonBean;
import com.gu.appapplication.pinyin.SortModel;
import com.gu.doctorclient.R;
import com.gu.doctorclient.tab.addresslist.task.ListViewDownLoadDoctorPicTask;

import java.util.List;
import java.util.Locale;

/**
 * Contacts sorted by letter, every row a contact: the letter heads the first row of its section,
 * then avatar, name (with the remark name), hospital and department. Unlike SortFragmentAdapter
 * it has no fixed rows at the top.
 */
public class SortActAdapter extends BaseAdapter implements SectionIndexer
{
	protected List<SortModel> list;
	private Context mContext;
	private ListView lv;
	private ImageLoader loader = ImageLoader.getInstance();

	public SortActAdapter(Context mContext, List<SortModel> list, ListView lv)
	{
		this.mContext = mContext;
		this.list = list;
		this.lv = lv;
	}

	public void updateListView(List<SortModel> list)
	{
		this.list = list;
		notifyDataSetChanged();
	}

	public int getCount()
	{
		return list.size();
	}

	public Object getItem(int position)
	{
		return list.get(position);
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.fragment_addresslist_listview_item, parent, false);
		}
		SortModel model = list.get(position);
		AddressListItemJsonBean bean = model.getBean();
		TextView letter = (TextView) convertView.findViewById(R.id.catalog);
		// Example: sort letters A, A, B give section 'A' for row 1, whose first position is 0. Row
		// 1 therefore hides its letter, while rows 0 and 2 show theirs.
		if (position == getPositionForSection(getSectionForPosition(position)))
		{
			letter.setVisibility(View.VISIBLE);
			letter.setText(model.getSortLetters());
		} else
		{
			letter.setVisibility(View.GONE);
		}
		((TextView) convertView.findViewById(R.id.user_name_tv)).setText(bean.getDisplayName()
				+ (bean.getRemarkName() == null ? "" : "  " + bean.getRemarkName()));
		setOptionalText((TextView) convertView.findViewById(R.id.hospital_tv),
				bean.getLastFirstInstitutionName());
		setOptionalText((TextView) convertView.findViewById(R.id.keshi_tv),
				bean.getLastSecondInstitutionName());
		ImageView iv = (ImageView) convertView.findViewById(R.id.doc_iv);
		// The default avatar is set first so a recycled row never shows the previous contact's
		// picture while the download runs.
		iv.setImageResource(R.drawable.doctor);
		iv.setTag(bean.getId());
		// The id must be a numeric string for Long.valueOf. The avatar sits in a folder named by
		// id % 1000, so 123456 goes under 456.
		long id = Long.valueOf(bean.getId());
		String url = "http://pic.example/u/" + id % 1000 + "/" + id + "/avatar.jpg";
		Bitmap bm = loader.getBitmapFromMemCache(url);
		if (bm != null)
		{
			iv.setImageBitmap(bm);
		} else
		{
			new ListViewDownLoadDoctorPicTask(url, bean.getId(), lv).execute();
		}
		return convertView;
	}

	private void setOptionalText(TextView tv, String text)
	{
		// A null text hides the view.
		tv.setVisibility(text == null ? View.GONE : View.VISIBLE);
		tv.setText(text);
	}

	public int getSectionForPosition(int position)
	{
		// Unlike getPositionForSection, this does not upper-case the letter, so the two agree only
		// when the sort letters are upper-case.
		return list.get(position).getSortLetters().charAt(0);
	}

	/**
	 * The first position whose sort letter starts with the section's char, or -1.
	 */
	public int getPositionForSection(int section)
	{
		for (int i = 0; i < getCount(); i++)
		{
			if (list.get(i).getSortLetters().toUpperCase(Locale.getDefault()).charAt(0) == section)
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
}
