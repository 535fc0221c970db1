/*
 * Shows a one-level picker list and returns the tapped entry to the activity that started it. The
 * caller passes a screen title, a numeric type (1 to 4) and a JSON string. onCreate parses that
 * string with the JSONController method chosen by type and copies each parsed bean's name and id
 * into datalist. ListAdapter draws datalist in order. onItemClick sends back the name and id at
 * the tapped position with RESULT_OK and finishes.
 */
package com.gu.doctorclient.completeinfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gu.appapplication.controller.JSONController;
import com.gu.appapplication.jsonbean.CompleteInfoDistrictJsonBean;
import com.gu.appapplication.jsonbean.CompleteInfoHostpitalJsonBean;
import com.gu.appapplication.jsonbean.CompleteInfoKeshiJsonBean;
import com.gu.appapplication.jsonbean.CompleteInfoProvinceJsonBean;
import com.gu.doctorclient.R;

import java.util.ArrayList;
import java.util.List;

public class CompleteDocInfoListActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener{

	private TextView top_title;
	private ImageView arrow_back;//返回按钮
	
	private ListView lv;
	private ListAdapter adapter;
	private String resultstr;
	private int type;
	/**
	 * Single list shared by the adapter and onItemClick, so a position in the ListView indexes
	 * this list directly.
	 */
	private List<DataItem> datalist;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.complete_doctor_content_list_layout);
		datalist = new ArrayList<DataItem>();
		
		arrow_back = (ImageView) findViewById(R.id.arrow_back);
        arrow_back.setOnClickListener(this);
        top_title = (TextView) findViewById(R.id.top_title);
        lv = (ListView) findViewById(R.id.listview);
        
        String title = this.getIntent().getStringExtra("title");
        top_title.setText(title);
        
        // A missing "type" extra gives -1, which hits the default branch and leaves the list
        // empty.
        type = this.getIntent().getIntExtra("type", -1);
        resultstr = this.getIntent().getStringExtra("resultstr");
        // Fills datalist in place before the adapter is built. The adapter keeps this same list
        // object rather than a copy, so it shows exactly what was added here.
        initListDataList(type);
        adapter = new ListAdapter(datalist);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The adapter still points at the same list object, so after clear() its getCount reports
		// 0. Its null check covers a list that was never set.
		if(datalist != null){
			datalist.clear();
			datalist = null;
		}
		resultstr = null;
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.arrow_back){
			this.finish();
		}
	}
	
	/**
	 * Each case parses resultstr into a temporary bean list and copies only name and id into
	 * datalist. Each temporary list is cleared afterwards, since only the DataItem copies are
	 * kept.
	 */
	private void initListDataList(int type){
		switch (type) {
		case 1:
			ArrayList<CompleteInfoProvinceJsonBean> list = new ArrayList<CompleteInfoProvinceJsonBean>();
			JSONController.parseCompleteProvince(resultstr, list);
			for(int i = 0; i < list.size(); i++ ){
				datalist.add(new DataItem(list.get(i).getName(), list.get(i).getId()));
			}
			list.clear();
			break;
		case 2:
			ArrayList<CompleteInfoDistrictJsonBean> list1 = new ArrayList<CompleteInfoDistrictJsonBean>();
			JSONController.parseCompleteDistrictList(resultstr, list1);
			for(int i = 0; i < list1.size(); i++ ){
				datalist.add(new DataItem(list1.get(i).getName(), list1.get(i).getId()));
			}
			list1.clear();
			break;
		case 3:
			ArrayList<CompleteInfoHostpitalJsonBean> list2 = new ArrayList<CompleteInfoHostpitalJsonBean>();
			JSONController.parseCompleteHospitalList(resultstr, list2);
			for(int i = 0; i < list2.size(); i++ ){
				datalist.add(new DataItem(list2.get(i).getName(), list2.get(i).getId()));
			}
			list2.clear();
			break;
		case 4:
			//科室
			ArrayList<CompleteInfoKeshiJsonBean> list3 = new ArrayList<CompleteInfoKeshiJsonBean>();
			JSONController.parseCompleteKeshi(resultstr, list3);
			// For type 4 an empty parse result still yields one selectable entry, with id "0", so
			// the list is never empty for that type.
			if(list3.isEmpty()){
				datalist.add(new DataItem("未分类", "0"));
			}else{
				for(int i = 0; i < list3.size(); i++ ){
					datalist.add(new DataItem(list3.get(i).getName(), list3.get(i).getId()));
				}
			}
			list3.clear();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Reads from datalist by position because getItem returns null and getItemId returns 0, so
		// the adapter carries no item data. The caller receives the extras "name" and "id" in
		// onActivityResult.
		Intent data = new Intent();
		data.putExtra("name", datalist.get(position).getName());
		data.putExtra("id", datalist.get(position).getId());
		setResult(RESULT_OK, data);
		this.finish();
	}
	
	/**
	 * Adapter over the DataItem list that shows only each item's name. A ViewTag caches the
	 * TextView so recycled rows skip findViewById.
	 */
	class ListAdapter extends BaseAdapter {

		private List<DataItem> list;
		private ViewTag tag;
		private LayoutInflater inflater;

		public ListAdapter(List<DataItem> list) {
			this.list = list;
			inflater = LayoutInflater.from(getApplicationContext());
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
			// Inflates a row only when the ListView has no recycled view to reuse. The new row
			// gets a ViewTag holding its TextView.
			if (convertView == null) {
				convertView = (LinearLayout) inflater.inflate(
						R.layout.completeinfo_list_item, parent, false);
				TextView tv = (TextView) convertView
						.findViewById(R.id.displayname_tv);
				tag = new ViewTag(tv);
				convertView.setTag(tag);
			}
			// The background is set on every call because a recycled row keeps its old colour. By
			// parity, positions 0 and 2 get item_color_c2 and positions 1 and 3 get item_color_c3.
			if(position % 2 == 0){
				convertView.setBackgroundColor(getResources().getColor(R.color.item_color_c2));
			}else{
				convertView.setBackgroundColor(getResources().getColor(R.color.item_color_c3));
			}
			// The tag field is scratch space, overwritten from the row on every call, so it never
			// carries state between rows.
			tag = (ViewTag) convertView.getTag();
			tag.getTv().setText(list.get(position).getName());
			return convertView;
		}

		class ViewTag {

			private TextView tv;

			public TextView getTv() {
				return tv;
			}

			public void setTv(TextView tv) {
				this.tv = tv;
			}

			public ViewTag(TextView tv) {
				this.tv = tv;
			}
		}
	}
}
