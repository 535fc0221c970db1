package com.gu.doctorclient.tab.message;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gu.appapplication.controller.ImageLoader;
import com.gu.appapplication.controller.StringUtil;
import com.gu.appapplication.controller.TimeConvertUtil;
import com.gu.appapplication.data.MessageTabListItemData;
import com.gu.doctorclient.R;
import com.gu.doctorclient.tab.addresslist.task.ListViewDownLoadDoctorPicTask;

import java.util.List;

public class MessageTabListAdapter extends BaseAdapter{
	private static final String ZERO = "0";
	private List<MessageTabListItemData> list;
	private Context context;
	private LayoutInflater inflate;
	private ImageLoader loader;
	private ListView lv;
	public MessageTabListAdapter(Context context,List<MessageTabListItemData> list){
			this.list=list;
			this.context=context;
			inflate=LayoutInflater.from(context);
			loader=ImageLoader.getInstance();
	}
	public void setListView(ListView lv){
		this.lv=lv;
	}
	@Override
	public int getCount() {
		return list.isEmpty()?0:list.size();
	}

	@Override
	public MessageTabListItemData getItem(int position) {
		return list.isEmpty()?null:list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	ViewTag viewtag;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(null==convertView){
			convertView= inflate.inflate(R.layout.fragment_message_tab_listview_item, parent, false);
			viewtag=new ViewTag();
			viewtag.userhead_iv=(ImageView) convertView.findViewById(R.id.user_img_iv);
			viewtag.username_tv=(TextView) convertView.findViewById(R.id.user_name_msgtab_tv);
			viewtag.content_tv=(TextView) convertView.findViewById(R.id.user_chat_content_tv);
			viewtag.time_tv=(TextView) convertView.findViewById(R.id.date_msg_tab_tv);
			viewtag.newmsgnum_tv=(TextView) convertView.findViewById(R.id.msg_unread_num_tv);
			convertView.setTag(viewtag);
		}
		viewtag=(ViewTag) convertView.getTag();
		viewtag.username_tv.setText(list.get(position).getNickName());
		if(null!=list.get(position).getContent()&&!list.get(position).getContent().equals("")){
			viewtag.content_tv.setVisibility(View.VISIBLE);
			viewtag.content_tv.setText(StringUtil.makeFaceText(context,list.get(position).getContent()));
		}else{
			viewtag.content_tv.setVisibility(View.GONE);
		}
		
		if (null!=list.get(position).getShowdate()){
			viewtag.time_tv.setVisibility(View.VISIBLE);
			//设置时间显示
			viewtag.time_tv.setText(TimeConvertUtil.getShowTimeStr(list.get(position).getShowdate(), false));
		}else{
			viewtag.time_tv.setVisibility(View.INVISIBLE);
		}
		
		if(null!=list.get(position).getMsgnewnum() && !list.get(position).getMsgnewnum().equals(ZERO)){
			viewtag.newmsgnum_tv.setVisibility(View.VISIBLE);
			viewtag.newmsgnum_tv.setText(list.get(position).getMsgnewnum());
		}else{
			viewtag.newmsgnum_tv.setVisibility(View.INVISIBLE);
		}
		if(list.get(position).getType()==2){
			viewtag.userhead_iv.setImageResource(R.drawable.msg_order_userheader);
		}else if(list.get(position).getType()==1){
			viewtag.userhead_iv.setImageResource(R.drawable.msg_scan_userheader);
		}else{
			if(list.get(position).getName().equals("88888888")){
				viewtag.userhead_iv.setImageResource(R.drawable.msg_order_userheader_new);
			}else if(list.get(position).getName().equals("66666666")){
				viewtag.userhead_iv.setImageResource(R.drawable.msg_scan_userheader);
			}else{
				viewtag.userhead_iv.setImageResource(R.drawable.doctor);
				long id=Long.valueOf(list.get(position).getName());
				viewtag.userhead_iv.setTag(list.get(position).getName());
				loadImage("http://pic.clinic-app.example/u/" +id%1000+"/"+id+"/avatar.jpg",viewtag.userhead_iv,list.get(position).getName());
				
			}
		}

		return convertView;
	}
	//调用异步网络加载doctor头像
	private void loadImage(String picurl,ImageView iv,String keytag){
		Bitmap bm=loader.getBitmapFromMemCache(picurl);
		if(bm!=null)
			iv.setImageBitmap(bm);
		else
			new ListViewDownLoadDoctorPicTask(picurl, keytag, lv).execute();
	}
	class ViewTag{
		private ImageView userhead_iv;
		private TextView username_tv;
		private TextView content_tv;
		private TextView time_tv;
		private TextView newmsgnum_tv;
	}
}
