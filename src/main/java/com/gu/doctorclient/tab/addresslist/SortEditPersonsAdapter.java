package com.gu.doctorclient.tab.addresslist;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.gu.appapplication.pinyin.SortModel;

import java.util.List;

/**
 * The checkable contact list of the member editing screens; the same rows as
 * SortChoosePersonAdapter.
 */
public class SortEditPersonsAdapter extends SortChoosePersonAdapter
{
	public SortEditPersonsAdapter(Context mContext, List<SortModel> list, ListView lv,
			View.OnClickListener listener)
	{
		super(mContext, list, lv, listener);
	}
}
