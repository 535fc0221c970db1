package com.gu.imagescan;

import android.content.Context;
import android.widget.GridView;

import java.util.List;

/**
 * Single-choice picture grid of PicChooseAndClipActivity: the grid of ChooseNoclipChildAdapter, where
 * a tap on a cell's checkbox counts as a tap on the cell, so the activity's item listener chooses.
 */
public class ChooseChildAdapter extends ChooseNoclipChildAdapter {

	public ChooseChildAdapter(Context context, List<String> list, final GridView mGridView) {
		super(context, list, mGridView, new PictureNoclipCheckDelegate() {
			@Override
			public void onCheckChanged(ChildAdapter.LIST_OP_TYPE type, int position) {
				mGridView.performItemClick(null, position, position);
			}
		});
	}
}
