/*
 * Shows the paged results for the chosen tags plus an optional search word. Each page is loaded by
 * GetHtmlResultListTask, which writes into the shared list and reports back through
 * onGetHtmlResultListSuc or onGetHtmlResultListFai. Paging starts when PagingListView calls
 * onLoadMoreItems. curPage moves forward only when a full page arrives. Clicking a row opens the
 * item with its id and the hosting activity's person id.
 */
package com.gu.doctorclient.htmlcontent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gu.appapplication.jsonbean.HtmlContentMenuJsonBean;
import com.gu.doctorclient.R;
import com.galvovik.listview.PagingListView;

import java.util.ArrayList;
import java.util.List;

public class HtmlResultListFragment extends Fragment implements GetHtmlResultListTask.GetHtmlResultListDelegator,
		AdapterView.OnItemClickListener, PagingListView.Pagingable, View.OnClickListener, View.OnFocusChangeListener {
	/**
	 * Page size. A response of this many rows or more is taken to mean more pages may follow.
	 */
	private static final int ONEPAGEDATANUM = 10;
	private PagingListView lv;
	private HtmlResultListAdapter adapter;
	private TextView hint_tv;
	private List<HtmlContentMenuJsonBean> list;

	private TextView title_tv;
	private TextView search_reload_btn;

	private EditText search_ed;
	private ImageView search_btn;
	private LinearLayout search_ll;
	private InputMethodManager inputMethodManager;

	/**
	 * Next page number to request. It starts at 1 and is reset to 1 by a new search.
	 */
	private int curPage = 1;
	/**
	 * Null until the user searches, so the first loads send no search word.
	 */
	private String searchWord;

	/**
	 * tagIds comes from the activity's makeSearchTagIds, or is null for the unfiltered list.
	 */
	public static HtmlResultListFragment getInstance(String tagId, String tagName, String tagIds) {
		HtmlResultListFragment fragment = new HtmlResultListFragment();
		Bundle b = new Bundle();
		b.putString("tagName", tagName);
		b.putString("tagId", tagId);
		b.putString("tagIds", tagIds);
		fragment.setArguments(b);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.html_tag_content_list, container, false);
		lv = (PagingListView) view.findViewById(R.id.lv);
		hint_tv = (TextView) view.findViewById(R.id.hint_tv);
		title_tv = (TextView) view.findViewById(R.id.title_tv);

		search_btn = (ImageView) view.findViewById(R.id.search_btn);
		search_btn.setOnClickListener(this);

		search_reload_btn = (TextView) view.findViewById(R.id.search_reload_btn);
		search_reload_btn.setOnClickListener(this);
		search_ed = (EditText) view.findViewById(R.id.search_ed);

		search_ll = (LinearLayout) view.findViewById(R.id.search_ll);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The same list instance goes to the adapter and to every GetHtmlResultListTask, so task
		// results are what the adapter shows.
		list = new ArrayList<HtmlContentMenuJsonBean>();
		adapter = new HtmlResultListAdapter(getActivity().getApplicationContext(), list);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
		// Marks the list as having more items so paging can begin.
		lv.setHasMoreItems(true);
		lv.setPagingableListener(this);

		title_tv.setText("分类:" + getArguments().getString("tagName"));

		search_ed.setOnFocusChangeListener(this);
		search_btn.setOnClickListener(this);
		inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	@Override
	public void onAttach(Context contex) {

		super.onAttach(contex);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		list.clear();
		Log.e("tag", "result list onDestroy");
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onGetHtmlResultListSuc(int addnum) {
		if (addnum != 0) {// 有数据返回
			hint_tv.setVisibility(View.GONE);
			lv.setVisibility(View.VISIBLE);
			// Example: 10 rows advance curPage from 1 to 2 and keep paging on. 4 rows end paging
			// and leave curPage as it is.
			if (addnum >= ONEPAGEDATANUM) {
				lv.onFinishLoading(true, list);
				curPage++;
			} else
				lv.onFinishLoading(false, list);
		} else {// 没有数据返回
			// No new rows and nothing loaded before means an empty result, so the "no results"
			// hint replaces the list.
			if (list != null && list.isEmpty()) {
				hint_tv.setText("没有您要找的结果");
				hint_tv.setVisibility(View.VISIBLE);
				lv.setVisibility(View.GONE);
				lv.onFinishLoading(false, list);
			} else if (list != null) {// 此时是否还有后续的分页并没有关系，它仍然隐藏了
				hint_tv.setVisibility(View.GONE);
				lv.setVisibility(View.VISIBLE);
				lv.onFinishLoading(false, list);
			}
		}

	}

	@Override
	public void onGetHtmlResultListFai(String errorstr) {
		// Stops further page requests and hides the list behind a network error hint.
		lv.setHasMoreItems(false);
		lv.setVisibility(View.GONE);
		hint_tv.setText("网络错误");
		hint_tv.setVisibility(View.VISIBLE);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		Intent intent = new Intent(getActivity().getApplicationContext(), HtmlContentEditActivityTest.class);
		intent.putExtra("id", String.valueOf(list.get(position).getId()));
		// Casts the host to HtmlResultActivity, so this fragment must only be placed in that
		// activity.
		String personid = ((HtmlResultActivity) getActivity()).getPersonId();
		if (personid != null)
			intent.putExtra("personid", personid);
		startActivity(intent);
	}

	@Override
	public void onLoadMoreItems() {
		// Requests page curPage with the fixed tag arguments and the current searchWord. Results
		// are appended to list.
		new GetHtmlResultListTask(getArguments().getString("tagId"), getArguments().getString("tagIds"), searchWord,
				String.valueOf(curPage), true, getActivity().getApplicationContext(), list, this).execute();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.search_btn) {
			closeKeyboard();
			String word = search_ed.getText().toString();
			// An empty word keeps the previous search and shows a prompt instead.
			if (word != null && !word.equals("")) {
				searchWord = word;
				curPage = 1;
				search_ll.requestFocus();
				hint_tv.setVisibility(View.GONE);
				lv.setVisibility(View.VISIBLE);
				lv.setHasMoreItems(false);
				// Previous rows are dropped and the list is handed back with more-items set to
				// true, so loading restarts at page 1 with the new word.
				list.clear();
				adapter.notifyDataSetChanged();
				lv.onFinishLoading(true, list);
			} else {
				Toast.makeText(getActivity().getApplicationContext(), "请输入搜索内容", 1).show();
			}
		} else if (v.getId() == R.id.search_reload_btn) {
			((HtmlResultActivity) getActivity()).searchFromServer(null);
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			// Switches the search bar's background drawable to level 1 while the box has focus and
			// back to 0 when it loses focus.
			search_ll.getBackground().setLevel(1);
		} else {
			search_ll.getBackground().setLevel(0);
		}
	}

	private void closeKeyboard() {
		inputMethodManager.hideSoftInputFromWindow(search_ed.getWindowToken(), 0);
	}
}
