/*
 * Base for menu pages: list, adapter and chooseList are public so HtmlResultActivity can read a
 * page's items and move its choices to the parent when confirming.
 */
package com.gu.doctorclient.htmlcontent;

import android.support.v4.app.Fragment;
import android.widget.BaseAdapter;

import com.gu.appapplication.jsonbean.HtmlMenuJsonBean;

import java.util.List;

public class MenuFragment extends Fragment {
	
	public List<HtmlMenuJsonBean> list;
	public BaseAdapter adapter;
	
	/** 已选择项目*/
	public List<ChooseData>  chooseList;
	
	public void notifyChanged(){
		if(adapter!=null) adapter.notifyDataSetChanged();
	}
	
	

	/** 返回 选择的结果 标签id*/
	public List<ChooseData> getChooseList(){
		return chooseList;
	}
}
