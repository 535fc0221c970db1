/*
 * One level of the tag menu. It loads the children of parentId with GetHtmlMenuTask. Plain
 * children appear as a list, and a click pushes a deeper page through
 * HtmlResultActivity.addFragment. Hospital-type children appear as selectable tags, single or
 * multiple by data.isSubject(). Confirm turns the checked tags into ChooseData in chooseList
 * before HtmlResultActivity.confirmComeBack merges them upward. Cancel calls cancelComeBack.
 */
package com.gu.doctorclient.htmlcontent;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gu.appapplication.data.TagData;
import com.gu.appapplication.jsonbean.HtmlMenuDataBean;
import com.gu.appapplication.view.TagGroup;
import com.gu.doctorclient.R;

import java.util.ArrayList;
import java.util.List;

public class IntermediatePageFragment extends MenuFragment implements AdapterView.OnItemClickListener,
		View.OnClickListener, GetHtmlMenuTask.GetHtmlMenuDelegator, TagGroup.OnTagClickListener {

	private static final String TAG = IntermediatePageFragment.class.toString();
	/**
	 * This page's tag number in the activity. It is only used in log lines here.
	 */
	private int index;

	private HtmlResultActivity act;

	private TagGroup tag_choose_group;
	/**
	 * Holds one TagData per menu item in the same order as list, so index i in both refers to the
	 * same item.
	 */
	private List<TagData> taglist;
	private TextView menu_confirm_tv, menu_cancel_tv, menu_top_tv;
	private LinearLayout tag_ll;
	private ListView lv;

	private HtmlMenuDataBean data;

	private View loading_view, content_view;

	/**
	 * index must equal the fragment's tag so the activity can find this page again.
	 */
	public static IntermediatePageFragment getInstance(String parentId, String parentName, String catalogUrl, int index) {

		Bundle bundle = new Bundle();
		bundle.putInt("index", index);
		bundle.putString("parentId", parentId);
		bundle.putString("parentName", parentName);
		bundle.putString("catalogUrl", catalogUrl);
		IntermediatePageFragment sf = new IntermediatePageFragment();
		sf.setArguments(bundle);
		return sf;
	}

	@Override
	public void onAttach(Activity act) {
		super.onAttach(act);
		// The cast requires hosting by HtmlResultActivity, which owns the page stack.
		this.act = (HtmlResultActivity) act;

	}

	@Override
	public void onDetach() {
		super.onDetach();
		act = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.html_menu_inter_page_layout, container, false);
		content_view = view.findViewById(R.id.content_view);
		loading_view = view.findViewById(R.id.loading_view);
		lv = (ListView) view.findViewById(R.id.lv);
		tag_choose_group = (TagGroup) view.findViewById(R.id.tag_choose_group);
		tag_ll = (LinearLayout) view.findViewById(R.id.tag_ll);
		menu_confirm_tv = (TextView) view.findViewById(R.id.menu_confirm_tv);
		menu_cancel_tv = (TextView) view.findViewById(R.id.menu_cancel_tv);
		menu_top_tv = (TextView) view.findViewById(R.id.menu_top_tv);

		menu_top_tv.setText(getArguments().getString("parentName"));
		menu_top_tv.setTextColor(getResources().getColor(R.color.green_btn_normal));

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Created here and not in the constructor, so every new page, including a reset root,
		// starts with no choices.
		chooseList = new ArrayList<ChooseData>();
		// 从服务器请求菜单列表
		new GetHtmlMenuTask(getArguments().getString("parentId"), getArguments().getString("catalogUrl"), getActivity()
				.getApplicationContext(), this).execute();
		menu_confirm_tv.setOnClickListener(this);
		menu_cancel_tv.setOnClickListener(this);
		index = getArguments().getInt("index");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (list != null)
			list.clear();
		if (chooseList != null)
			chooseList.clear();
		if (taglist != null)
			taglist.clear();
		Log.e(TAG, index + " onDestroy!");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		Log.e("tag", "CLICKED i=" + index + " !");
		// position is kept on the activity's stack, so the child's later confirm knows which row
		// of this page to update.
		act.addFragment(position, list.get(position));

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.menu_confirm_tv) {

			// Only hospital-type pages add their own tags. List pages pass on whatever children
			// merged into chooseList.
			if (data != null && data.isHospital()) {
				for (int i = 0; i < taglist.size(); i++) {
					if (taglist.get(i).isIschecked()) {
						// Uses the same index i in list and taglist, which depends on initTagList
						// keeping their order. The page's parentName is stored so the parent can
						// replace older choices for the same item.
						chooseList.add(new ChooseData(list.get(i).getId(), list.get(i).getName(), getArguments()
								.getString("parentName")));
					}
				}
			}

			act.confirmComeBack();
		} else if (v.getId() == R.id.menu_cancel_tv) {

			act.cancelComeBack();
		}
	}

	/**
	 * 根据菜单列表生成未选中的标签数据
	 */
	private void initTagList() {
		if (taglist == null)
			taglist = new ArrayList<TagData>();
		else
			taglist.clear();

		for (int i = 0; i < list.size(); i++) {
			taglist.add(new TagData(list.get(i).getName(), false));
		}
	}

	@Override
	public void onGetHtmlMenuSuc(HtmlMenuDataBean data) {
		// The response can arrive after the fragment is detached. Touching views or the activity
		// then is skipped.
		if (getActivity() == null) {
			return;
		}

		this.data = data;
		// The response list becomes the shared MenuFragment.list that the activity reads on
		// confirm.
		list = data.getList();
		if (list == null) {
			loading_view.setVisibility(View.GONE);
		} else {
			if (!data.isHospital()) {
				adapter = new HtmlMenuInterPageAdapter(getActivity().getApplicationContext(), list);
				lv.setAdapter(adapter);
				lv.setOnItemClickListener(this);
				tag_ll.setVisibility(View.GONE);
			} else {

				// Appends a multi-select or single-select marker to the header, according to
				// isSubject.
				menu_top_tv.append(data.isSubject() ? "（多选）" : "（单选）");
				lv.setVisibility(View.GONE);

				tag_ll.setVisibility(View.VISIBLE);
				tag_ll.setOnClickListener(this);
				// Builds all tags unchecked, one per item.
				initTagList();
				tag_choose_group.setTags(taglist);
				tag_choose_group.setOnTagClickListener(this);

			}
			loading_view.setVisibility(View.GONE);
			content_view.setVisibility(View.VISIBLE);

			for (int i = 0; i < list.size(); i++)
				list.get(i).setParentName(getArguments().getString("parentName"));

		}

	}

	@Override
	public void onGetHtmlMenuFai() {
		loading_view.setVisibility(View.GONE);
	}

	// 医院结构标签点击事件监听器
	@Override
	public void onTagClick(String tag, boolean isAdd) {

		// 如果是单选 则清除其他所有标签
		if (!data.isSubject()) {
			for (int i = 0; i < taglist.size(); i++) {
				if (!taglist.get(i).getTagName().equals(tag))
					taglist.get(i).setIschecked(false);
			}
		}
		tagClickDo(tag, isAdd);

	}

	private void tagClickDo(String tagName, boolean isAdd) {
		for (int i = 0; i < taglist.size(); i++) {

			if (taglist.get(i).getTagName().equals(tagName)) {

				taglist.get(i).setIschecked(isAdd);
				// The whole tag list is pushed to the TagGroup again so its display follows the
				// updated checks.
				tag_choose_group.setTags(taglist);

				break;
			}

		}

	}
}
