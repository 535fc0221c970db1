/*
 * Runs a tagged-content screen: a right-side SlidingMenu holds a stack of menu page fragments
 * tagged "0", "1", ..., and a result list fragment tagged "list" fills the main area. onCreate
 * first shows the result list with no tag ids and then puts the root page "0" in the menu. A page
 * pushes a child through addFragment. The child returns through confirmComeBack, which merges its
 * choices into the parent, or through cancelComeBack or onBackPressed, which drop them. curIndex
 * and stack must change together. Confirming on the root page turns the root's choices into an id
 * string and reloads the results.
 */
package com.gu.doctorclient.htmlcontent;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gu.appapplication.jsonbean.HtmlMenuJsonBean;
import com.gu.doctorclient.R;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * 此Activity包含了树按钮 fragment_Frame与之联动.这个Activity实现了递归加载下级按钮的Menu.
 */
@SuppressLint("NewApi")
public class HtmlResultActivity extends FragmentActivity implements
		View.OnClickListener {

	/**
	 * Right-hand sliding panel. Its layout holds R.id.menu_frame, where all menu pages are added
	 * or replaced.
	 */
	private SlidingMenu menu;

	private TextView menu_toggle_tv;
	private ImageView arrow_back;

	/**
	 * Tag number of the topmost menu page. It is -1 until loadMenuFromServer adds page "0", and
	 * rises by one for each child page pushed.
	 */
	private int curIndex = -1;

	private String tagId;
	private String tagName;
	private String catalogUrl;
	/**
	 * Passed to the result list through getPersonId, which forwards it when an item is opened.
	 */
	private String personid;

	/**
	 * One entry per pushed child page: the position of the item clicked in its parent page.
	 * Example: click item 2 on the root, then item 5 on page 1, and the stack is [2, 5] with
	 * curIndex 2.
	 */
	private List<Integer> stack;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.html_content_result_frame);
		personid = getIntent().getStringExtra("personid");
		tagId = getIntent().getStringExtra("tagId");
		tagName = getIntent().getStringExtra("tagName");
		catalogUrl = getIntent().getStringExtra("catalogUrl");
		stack = new ArrayList<Integer>();

		menu_toggle_tv = (TextView) findViewById(R.id.menu_toggle_tv);
		menu_toggle_tv.setOnClickListener(this);
		arrow_back = (ImageView) findViewById(R.id.arrow_back);
		arrow_back.setOnClickListener(this);

		// configure the SlidingMenu
		menu = new SlidingMenu(this);
		menu.setMode(SlidingMenu.RIGHT);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setShadowDrawable(R.drawable.shadow);
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		menu.setFadeDegree(0.35f);
		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		menu.setMenu(R.layout.html_menu_frame);

		// The results are shown before the menu, so the list appears even if the menu request is
		// slow.
		searchFromServer(null);
		loadMenuFromServer();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 清空所有MenuFragment
	 */
	private void clear() {

		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		Log.e("remove", "curIndex =" + curIndex);

		// Removes pages curIndex down to 1 and the "list" fragment in one transaction. The loop
		// stops before tag "0".
		for (int i = curIndex; i > 0; i--) {
			Fragment f = getSupportFragmentManager().findFragmentByTag(
					String.valueOf(i));
			if (f != null) {
				Log.e("remove", "remove one!");
				ft.remove(f);
			}
		}

		// The popped positions no longer match any page, so the stack is emptied too.
		stack.clear();
		Fragment rf = getSupportFragmentManager()
				.findFragmentByTag("list");
		if (rf != null) {
			Log.e("remove", "remove one!");
			ft.remove(rf);

		}
		ft.commit();
	}

	/**
	 * Index没发生一次+1
	 * 
	 * @param clickindex
	 * @param data
	 */
	public void addFragment(int clickindex, HtmlMenuJsonBean data) {

		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right);
		// Raise curIndex before building the page so its tag and its "index" argument match the
		// new top. Example: curIndex 0 gives a new page tagged "1".
		curIndex++;
		// Records which parent item opened this page, so confirmComeBack knows which parent row
		// gets the child's summary.
		stack.add(Integer.valueOf(clickindex));
		Log.e("add", "add tag=" + String.valueOf(curIndex));
		ft.add(R.id.menu_frame, IntermediatePageFragment.getInstance(
				data.getId(), data.getName(), catalogUrl, curIndex),
				String.valueOf(curIndex));
		ft.commit();

	}

	/**
	 * 当标签为-1为查询操作,为其余时从stack取出标签展开下级MenuFragment 同时把子Menufragment的已选acount
	 * 拷贝到父Menufragment.
	 */
	public void confirmComeBack() {

		// lastf is the page whose confirm button was pressed. Its tag equals curIndex.
		MenuFragment lastf = (MenuFragment) getSupportFragmentManager()
				.findFragmentByTag(String.valueOf(curIndex));
		int clickindex = -1;
		if (lastf != null && curIndex > 0) {
			curIndex--;
			if (!stack.isEmpty()) {
				clickindex = stack.remove(stack.size() - 1);

			}
			MenuFragment cruf = (MenuFragment) getSupportFragmentManager()
					.findFragmentByTag(String.valueOf(curIndex));
			if (clickindex != -1) {
				// A child page's ChooseData carry the parent item's name as parentName, because
				// addFragment passed data.getName() as that page's parentName. Matching on it
				// replaces earlier choices made under the same item, so confirming twice does not
				// duplicate them.
				String name = cruf.list.get(clickindex).getName();
				int i;
				for (i = 0; i < cruf.chooseList.size(); i++) {
					ChooseData data = cruf.chooseList.get(i);
					if (data.getParentName().equals(name)) {
						cruf.chooseList.remove(data);
						// Steps back because remove shifts the later items down one place. Without
						// it, the element after each removed one would be skipped.
						i--;
						Log.e("tag", "覆盖一个数据,data=" + data.getParentName());
					}
				}
				String str = "";
				for (i = 0; i < lastf.chooseList.size(); i++) {
					// Builds the row summary from the child's choice names. Example: "A" and "B"
					// give "A .B .".
					str += (lastf.chooseList.get(i).getName() + " .");
				}
				Log.e("tag", "返回的结果=" + str);
				cruf.list.get(clickindex).setChooseName(str);
				cruf.notifyChanged();
				// Appended after the old entries for this item are removed. The parent now holds
				// everything chosen beneath it.
				cruf.chooseList.addAll(lastf.chooseList);
				getSupportFragmentManager()
						.beginTransaction()
						.setCustomAnimations(R.anim.slide_in_right,
								R.anim.slide_out_right).remove(lastf).commit();

			}
		} else if (lastf != null && curIndex <= 0) {
			if (menu.isMenuShowing())
				menu.showContent();
			MenuFragment first = (MenuFragment) getSupportFragmentManager()
					.findFragmentByTag("0");
			// The root page's chooseList holds the merged choices of every confirmed branch.
			String result = makeSearchTagIds(first.chooseList);
			Log.e("tag", "查询字符串=" + result);
			// An empty string means nothing was chosen, so the current results stay.
			if (result != null && !result.equals(""))
				searchFromServer(result);
			// Swaps in a fresh root page with an empty chooseList, so the next browse starts with
			// no selection.
			getSupportFragmentManager()
					.beginTransaction()
					.replace(
							R.id.menu_frame,
							IntermediatePageFragment.getInstance(tagId,
									tagName, catalogUrl, curIndex), "0")
					.commit();
		}

	}

	/**
	 * 选择结果从ChooseData集合中制作树标签Id字符串
	 * 
	 * @param list
	 * @return
	 */
	private String makeSearchTagIds(List<ChooseData> list) {
		// Joins the ids, each followed by a comma. Example: ids 3 and 7 give "3,7,". An empty list
		// gives "".
		String str = "";
		for (int i = 0; i < list.size(); i++) {
			str += (list.get(i).getId() + ",");
		}
		return str;
	}

	/**
	 * 返回之上一级MenuFragment 当标签大于0向下兼容,否则返回Content View
	 */
	public void cancelComeBack() {
		MenuFragment lastf = (MenuFragment) getSupportFragmentManager()
				.findFragmentByTag(String.valueOf(curIndex));
		if (lastf != null) {
			if (curIndex > 0) {

				// Drops the child page and its stack entry without merging anything, so the parent
				// keeps its earlier choices.
				curIndex--;
				if (!stack.isEmpty()) {
					stack.remove(stack.size() - 1);

				}

				getSupportFragmentManager()
						.beginTransaction()
						.setCustomAnimations(R.anim.slide_in_right,
								R.anim.slide_out_right).remove(lastf).commit();

			} else if (menu.isMenuShowing()) {
				// 返回
				menu.showContent();
				// On the root page, cancel closes the panel and resets page "0" to an empty
				// selection.
				getSupportFragmentManager()
						.beginTransaction()
						.replace(
								R.id.menu_frame,
								IntermediatePageFragment.getInstance(tagId,
										tagName, catalogUrl, curIndex),
								String.valueOf(curIndex)).commit();

			}

		}
	}

	/**
	 * 菜单显示时逐级返回上一级MenuFragment,否则按默认方式返回
	 */
	@Override
	public void onBackPressed() {
		Fragment f = getSupportFragmentManager().findFragmentByTag(
				String.valueOf(curIndex));
		// While the panel is open, back goes one level up like cancelComeBack. While it is closed,
		// it leaves the activity.
		if (menu.isMenuShowing() && f != null) {
			if (curIndex > 0) {

				curIndex--;
				if (!stack.isEmpty()) {
					stack.remove(stack.size() - 1);
					Log.e("remove", "remove one!");

				}

				getSupportFragmentManager()
						.beginTransaction()
						.setCustomAnimations(R.anim.slide_in_right,
								R.anim.slide_out_right).remove(f).commit();
			} else {
				if (menu.isMenuShowing())
					menu.showContent();
				getSupportFragmentManager()
						.beginTransaction()
						.replace(
								R.id.menu_frame,
								IntermediatePageFragment.getInstance(tagId,
										tagName, catalogUrl, curIndex),
								String.valueOf(curIndex)).commit();
			}
		} else if (!menu.isMenuShowing() && f != null) {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.menu_toggle_tv) {// toggle click
			if (menu.isMenuShowing()) {
				menu.showContent();
			} else {
				menu.showMenu();
			}
		} else if (v.getId() == R.id.arrow_back) {// back action 
			// Menu and result fragments are removed before finish.
			clear();
			finish();
		}
	}

	/**
	 * 从服务器获取Menu信息
	 */
	private void loadMenuFromServer() {

		// Only the first call creates the root page. Later calls leave the existing stack alone.
		if (curIndex < 0) {
			curIndex++;
			getSupportFragmentManager()
					.beginTransaction()
					.replace(
							R.id.menu_frame,
							IntermediatePageFragment.getInstance(tagId,
									tagName, catalogUrl, curIndex),
							String.valueOf(curIndex)).commit();
		}

	}

	/**
	 * 搜索结果页面
	 */
	public void searchFromServer(String tagIds) {

		// Each call replaces the result fragment with a new one, which starts again at page 1. A
		// null tagIds gives it no tag-id argument.
		getSupportFragmentManager()
				.beginTransaction()
				.replace(
						R.id.result_framlayout,
						HtmlResultListFragment.getInstance(tagId, tagName,
								tagIds), "list").commit();
	}

	public String getPersonId() {
		return personid;
	}
}
