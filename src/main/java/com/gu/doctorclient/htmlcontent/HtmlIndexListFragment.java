/*
 * Shows one paged list of template entries, with an optional keyword search, and opens the editor
 * when a row is tapped. The title argument chooses the mode: the first title shows the search bar
 * and passes modelType false to the loader, and any other title hides the reset button and passes
 * true. The paging list view calls onLoadMoreItems, which runs GetHtmlContentByPagerTask with the
 * current page, search word and shared list. The task then reports back through
 * onGetHtmlContentByPagerSuc or onGetHtmlContentByPagerFai. Search and refresh both clear the
 * list, set curPage back to 1 and restart paging, and they differ only in whether searchWord is
 * kept.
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
import com.gu.doctorclient.htmlcontent.task.GetHtmlContentByPagerTask;
import com.galvovik.listview.PagingListView;

import java.util.ArrayList;
import java.util.List;

public class HtmlIndexListFragment extends Fragment implements GetHtmlContentByPagerTask.GetHtmlContentByPagerDelegator, AdapterView.OnItemClickListener, PagingListView.Pagingable,View.OnClickListener,View.OnFocusChangeListener {
	/**
	 * A page is treated as full when it returns at least this many rows. A full page means more
	 * may follow.
	 */
	private static final int ONEPAGEDATANUM = 10;
	private PagingListView lv;
	/**
	 * The same list instance backs the adapter and is handed to every load task, so it must be
	 * cleared in place and never replaced.
	 */
	private List<HtmlContentMenuJsonBean> list;
	private HtmlIndexFragmentListAdapter adapter;
	private TextView title_tv;
	private LinearLayout hint_ll;
	private InputMethodManager inputMethodManager;
	private String title;
	private LinearLayout search_view;
	private TextView search_reload_btn;
	private ImageView search_btn;
	private EditText search_ed;
	private LinearLayout search_ll;
	/**
	 * This is the next page to request. It only advances after a full page, and search and refresh
	 * set it back to 1.
	 */
	private int curPage =1;
	private boolean modelType;
	/**
	 * When null, the loader is given no filter; this is the state after refresh.
	 */
	private String searchWord;

	public static HtmlIndexListFragment getInstance(String tilte){
		HtmlIndexListFragment fragment = new HtmlIndexListFragment();
		Bundle args = new Bundle();
		args.putString("title", tilte);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.html_index_list_fragment_layout, container, false);
		lv = (PagingListView) view.findViewById(R.id.lv);
		title_tv = (TextView) view.findViewById(R.id.title_tv);
		hint_ll = (LinearLayout) view.findViewById(R.id.hint_ll);
		search_view = (LinearLayout) view.findViewById(R.id.search_view);
		search_reload_btn = (TextView) view.findViewById(R.id.search_reload_btn);
		search_btn = (ImageView) view.findViewById(R.id.search_btn);
		search_ed = (EditText) view.findViewById(R.id.search_ed);
		search_ll = (LinearLayout) view.findViewById(R.id.search_ll);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
		
		title = getArguments().getString("title");
		if(title != null && title.equals("私有模板")){
			search_view.setVisibility(View.VISIBLE);
			modelType = false;
			setTitle(title+"（全部）");
		}else{
			search_reload_btn.setVisibility(View.INVISIBLE);
			setTitle(title);
			modelType =true;
		}
		
		
		search_ed.setOnFocusChangeListener(this);
		search_btn.setOnClickListener(this);
		search_reload_btn.setOnClickListener(this);
		
		list = new ArrayList<HtmlContentMenuJsonBean>();
		adapter = new HtmlIndexFragmentListAdapter(getActivity().getApplicationContext(), list);
		lv.setOnItemClickListener(this);
		lv.setAdapter(adapter);
		// Paging starts enabled, so the list's first load request fetches page 1 without an
		// explicit call here.
		lv.setHasMoreItems(true);
		lv.setPagingableListener(this);
		inputMethodManager =(InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE); 
		
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}
	
	@Override
	public void onDetach() {
		
		super.onDetach();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e("tag", "HtmlIndexListFragment      onDestroy!");
		// The list is cleared in place because the adapter and any running task still hold
		// references to it.
		if(list != null)
			list.clear();
	}
	
	@Override
	public void onGetHtmlContentByPagerSuc(int addnum) {
		// addnum is the number of rows the last load added. For example, 10 rows means a full
		// page, so curPage goes from 1 to 2 and paging stays on. 7 rows means paging stops at the
		// current page.
		if(addnum!=0){
			hint_ll.setVisibility(View.GONE);
			lv.setVisibility(View.VISIBLE);
			if (addnum >=ONEPAGEDATANUM) {//有更多数据
				lv.onFinishLoading(true, list);
				curPage++;
			} else {//已全部加载完
				lv.onFinishLoading(false, list);
			}
		}else{
			// When nothing new arrived, the empty hint replaces the list only if the list holds no
			// rows at all. Rows already loaded stay visible, and paging stops in both cases.
			if(list != null && list.isEmpty()){
				hint_ll.setVisibility(View.VISIBLE);
				lv.setVisibility(View.GONE);
				lv.onFinishLoading(false, list);
			}else if(list != null){//已加载的数据依然不为空
				hint_ll.setVisibility(View.GONE);
				lv.setVisibility(View.VISIBLE);
				lv.onFinishLoading(false, list);
			}
		}
	}

	@Override
	public void onGetHtmlContentByPagerFai() {
		// On failure, paging is switched off and the hint is shown. The user has to search or
		// refresh to load again.
		hint_ll.setVisibility(View.VISIBLE);
		lv.setHasMoreItems(false);
		lv.setVisibility(View.GONE);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		((HtmlIndexListActivity)getActivity()).setNeedUpdate(true);
		Intent intent = new Intent(getActivity().getApplicationContext(),HtmlContentEditActivityTest.class);
		intent.putExtra("id", String.valueOf(list.get(position).getId()));
		intent.putExtra("personid", getArguments().getString("personid"));
		startActivity(intent);
	}

	@Override
	public void onLoadMoreItems() {
		// modelType, searchWord and curPage are read at call time, so they must already be updated
		// before paging restarts.
		new GetHtmlContentByPagerTask(getActivity().getApplicationContext(), modelType, searchWord, String.valueOf(curPage),list, this).execute();
	}

	@Override
	public void onClick(View v) {
		if(v.getId()== R.id.search_btn){
			closeKeyboard();
			String word = search_ed.getText().toString();
			// A blank field only shows a toast, and the current results stay as they are.
			if(word !=null && !word.equals("")){
				searchWord = word;
				setTitle(title+"（\""+searchWord+"\"相关）");
				// Focus moves to the search bar container, which clears the edit text's focus and,
				// through onFocusChange, resets the bar background.
				search_ll.requestFocus();
				hint_ll.setVisibility(View.GONE);
				lv.setVisibility(View.VISIBLE);
				curPage = 1;
				lv.setHasMoreItems(false);
				search_reload_btn.setVisibility(View.VISIBLE);
				list.clear();
				adapter.notifyDataSetChanged();
				// The list is emptied, and this call passes it back with a true flag to restart
				// paging. The next load then requests page 1 with the new word.
				lv.onFinishLoading(true, list);
			}else{
				Toast.makeText(getActivity().getApplicationContext(), "您还没有输入内容", Toast.LENGTH_SHORT).show();
			}
		}else if(v.getId() == R.id.search_reload_btn){
			refresh();
		}
	}
	
	/**
	 * 隐藏键盘
	 */
	private void closeKeyboard(){
		inputMethodManager.hideSoftInputFromWindow(search_ed.getWindowToken(), 0);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if(hasFocus){
			// The search bar background is a level-based drawable. Level 1 is used while the field
			// has focus and level 0 otherwise.
			search_ll.getBackground().setLevel(1);
		}else{
			search_ll.getBackground().setLevel(0);
		}
	}
	/**
	 * 刷新数据
	 */
	public void refresh(){
		// Clears the search word and field, then restarts paging from page 1 in the same way as a
		// search. The host activity calls this from onResume after an edit.
		if(list != null){
			hint_ll.setVisibility(View.GONE);
			lv.setVisibility(View.VISIBLE);
			setTitle(title+"（全部）");
			curPage = 1;
			searchWord = null;
			search_ed.setText(null);
			lv.setHasMoreItems(false);
			list.clear();
			adapter.notifyDataSetChanged();
			lv.onFinishLoading(true, list);
			
			Log.e("tag", "refresh!!!-----------------");
		}
	}
	/**
	 * 设置标题
	 * @param mtitle
	 */
	private void setTitle(String mtitle){
		title_tv.setText(mtitle);
	}
}
