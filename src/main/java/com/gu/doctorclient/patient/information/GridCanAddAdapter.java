/*
 * Supplies a grid with one image cell per URL in the given list, plus a trailing add-button cell.
 * Cells are inflated once and reused through a ViewTag holder. Image cells first show a gray
 * placeholder, then hand their URL to the shared ImageLoader together with the grid view.
 */
package com.gu.doctorclient.patient.information;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.gu.appapplication.controller.ImageLoader;
import com.gu.doctorclient.R;
import com.gu.doctorclient.patient.information.task.GridViewDownLoadDoctorPicTask;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class GridCanAddAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<String> list;
	private ImageLoader loader;
	private GridView gv;

	public GridCanAddAdapter(Context context,List<String> list,GridView gv){
		this.list = list;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.loader = ImageLoader.getInstance();
		this.gv = gv;
	}
	
	// One extra cell for the "add" button
	@Override
	public int getCount() {
		// A null list still yields the add cell alone. A list of 3 gives 4 cells: positions 0 to 2
		// for images and 3 for the add button.
		return list == null ? 1 : list.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	private ViewTag tag;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = inflater.inflate(R.layout.patient_first_diagnosis_pic_gv_item, parent,false);
			tag = new ViewTag();
			tag.grid_pic_iv = (RoundedImageView)convertView.findViewById(R.id.grid_pic_iv);
			convertView.setTag(tag);
		}
		tag = (ViewTag)convertView.getTag();
		// The add cell clears the view's tag, so a recycled cell that held an image no longer
		// carries that image's key.
		if(list == null || position == list.size()){
			tag.grid_pic_iv.setTag(null);
			tag.grid_pic_iv.setImageResource(R.drawable.gv_add_btn_bg);
			tag.grid_pic_iv.setBorderColor(context.getResources().getColor(R.color.border));
			tag.grid_pic_iv.setBorderWidth(R.dimen.gv_item_border_width);
		}else{
			tag.grid_pic_iv.setBorderWidth(R.dimen.gv_item_border_no_width);
			tag.grid_pic_iv.setImageResource(R.drawable.gray_bg);
			// The key is the URL plus the position, so URL "u" at position 2 gives "u2". The same
			// key goes on the view's tag and to the loader.
			tag.grid_pic_iv.setTag(list.get(position) + String.valueOf(position));
			loader.loadImgTask(list.get(position),list.get(position) + String.valueOf(position), gv);
		}
		return convertView;
	}
	
	@SuppressWarnings("unused")
	private void loadImage(String url,RoundedImageView iv,String keytag){
		Bitmap bm = loader.getBitmapFromMemCache(url);
		if(bm != null){
			iv.setImageBitmap(bm);
			Log.e("tag", "--------------从缓存中找到");
		}else{
			GridViewDownLoadDoctorPicTask task = 
				new GridViewDownLoadDoctorPicTask(url,keytag,gv);
			task.execute();
		}
	}
	
	class ViewTag{
		private RoundedImageView grid_pic_iv;
	}
}
