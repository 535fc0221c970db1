/*
 * Shows one rounded image per URL string in the list. getView inflates a cell or reuses one, tags
 * its image view with the URL plus the position, clears the old picture, and asks the shared
 * ImageLoader to load the image with that key and the GridView. clear empties and drops the list,
 * after which getCount reports zero.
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

public class GridAdapter extends BaseAdapter{
	
	ViewTag tag;
    private List<String> list;
    private LayoutInflater inflater;
    private ImageLoader loader;
    private GridView gv;

	public GridAdapter(Context context,List<String> list,GridView gv){
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		this.loader = ImageLoader.getInstance();
		this.gv = gv;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.patient_first_diagnosis_pic_gv_item, parent, false);
		    tag = new ViewTag();
		    tag.grid_pic_iv = (RoundedImageView) convertView.findViewById(R.id.grid_pic_iv);
		    convertView.setTag(tag);
		}
		
		tag = (ViewTag) convertView.getTag();
		// The key is the URL plus the position, so "a.jpg" at position 2 gives "a.jpg2". Clearing
		// the drawable first keeps a reused cell from showing its previous image.
		tag.grid_pic_iv.setTag(list.get(position) + String.valueOf(position));
		tag.grid_pic_iv.setImageDrawable(null);
		loader.loadImgTask(list.get(position), list.get(position) + String.valueOf(position), gv);
		
		return convertView;
	}

	 class ViewTag{
		 private RoundedImageView grid_pic_iv;
	 }
	 
		/**
		 * 为GridView中的图片项添加图片 imageviewTag=url+position
		 * 
		 * @param url
		 * @param iv
		 * @param keytag
		 */
		private void loadImage(String url,RoundedImageView iv,String keytag) {
			// Looks in the memory cache by URL. On a miss it starts GridViewDownLoadDoctorPicTask
			// with the URL, the key and the grid.
			Bitmap bm = loader.getBitmapFromMemCache(url);
			if(bm != null){
				iv.setImageBitmap(bm);
				Log.e("tag", "--------------从缓存中找到");
			}else{
				GridViewDownLoadDoctorPicTask task = new GridViewDownLoadDoctorPicTask(url,keytag, gv);
				 task.execute();
			}
			
		}
		
		public void clear(){
			if(list !=null){
				list.clear();
				list = null;
			}
		}

}
