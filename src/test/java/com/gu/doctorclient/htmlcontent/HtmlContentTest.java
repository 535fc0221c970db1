/*
 * Exercises the health-education template screens under Robolectric against the template service.
 * logIn keeps the context and cookie, and the tests use them to read back through HttpController
 * what a screen saved. contacts() fills the singleton DataManager's user queue, so forgetContacts
 * empties it after each test. Lists and menus are fragments found by tag through page(), which
 * returns null until a fragment exists so waitUntil conditions can keep polling. template() opens
 * a template's edit screen and waits until its content holds the expected number of parts.
 */
package com.gu.doctorclient.htmlcontent;

import static com.gu.Ui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.*;

import org.json.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.*;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.*;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.*;
import android.widget.*;

import com.google.gson.JsonArray;
import com.gu.*;
import com.gu.appapplication.controller.*;
import com.gu.appapplication.data.DataManager;
import com.gu.doctorclient.R;
import com.gu.doctorclient.htmlcontent.utils.v4.FragmentPagerItemAdapter;

import backend.Backend;

/**
 * Health-education templates, their screens started with the intents their callers give: the lists from the main
 * screen's menu (action DOCTOR_START_CONTENTMENUACTIVITY), categories and results from the lists, a template from a
 * list row ("id", "personid"), the contacts to send to from the template ("personid").
 */
@RunWith(AppTestRunner.class)
public class HtmlContentTest {
	/**
	 * Base of the template service: /edit/{id} returns a template's text and /list returns the
	 * private list.
	 */
	private static final String SERVICE = "http://app.example/kanghubang/doctorPushModel";
	private Context app;
	private String cookie;

	@Before
	public void logIn() throws Exception {
		app = Session.doctorLoggedIn();
		cookie = DataManager.getInstance().getCookieStr(app);
	}

	@After
	public void forgetContacts() {
		// The queue lives on the singleton, so contacts left by one test would still be there in
		// the next.
		DataManager.getInstance().getUserQueue().clear();
	}

	@Test
	public void privateAndRecommendedListsAndSearchingMine() throws Exception {
		// Started with the same action the main screen's menu uses.
		HtmlIndexListActivity screen = Robolectric.buildActivity(HtmlIndexListActivity.class,
				new Intent("DOCTOR_START_CONTENTMENUACTIVITY")).setup().get();
		FragmentPagerItemAdapter pages = (FragmentPagerItemAdapter) ((ViewPager) screen.findViewById(R.id.viewpager)).getAdapter();
		View mine = pages.getPage(0).getView();
		// Page 0 holds the private templates and page 1 the recommended ones.
		ListView mineList = (ListView) mine.findViewById(R.id.lv), recommended = (ListView) pages.getPage(1).getView().findViewById(R.id.lv);
		// The recommended list must match exactly and in this order.
		waitUntil("the recommended", () -> rows(recommended, R.id.title_tv).equals(Arrays.asList("老年糖尿病饮食", "儿童糖尿病运动建议", "高血压饮食", "老年糖尿病运动")));
		waitUntil("mine", () -> rows(mineList, R.id.title_tv).contains("高血压日常监测"));
		// The private list is checked by membership only: it holds its own templates and none of
		// the recommended ones.
		assertTrue(rows(mineList, R.id.title_tv).contains("糖尿病饮食指导") && !rows(mineList, R.id.title_tv).contains("高血压饮食"));
		// An empty word is refused by a toast at once, without a request.
		search(mine, "");
		assertEquals("您还没有输入内容", ShadowToast.getTextOfLatestToast());
		search(mine, "无此内容");
		// A word with no match shows the hint layout.
		waitUntil("the empty hint", () -> mine.findViewById(R.id.hint_ll).getVisibility() == View.VISIBLE);
		search(mine, "高血压");
		// After a search, the title names the word it searched for.
		assertEquals("私有模板（\"高血压\"相关）", text(mine, R.id.title_tv));
		waitUntil("the found", () -> rows(mineList, R.id.title_tv).equals(Arrays.asList("高血压日常监测")));
		// The hint is hidden again once results are found.
		assertEquals(View.GONE, mine.findViewById(R.id.hint_ll).getVisibility());
	}

	/**
	 * Fills the search box and taps the button inside the given fragment's view.
	 */
	private static void search(View list, String word) {
		((EditText) list.findViewById(R.id.search_ed)).setText(word);
		list.findViewById(R.id.search_btn).performClick();
	}

	@Test
	public void categoriesOpenTheirSubjects() throws Exception {
		// Opened without a person; the extra is present but holds null.
		HtmlCategoryActivity screen = Robolectric.buildActivity(HtmlCategoryActivity.class,
				new Intent().putExtra("personid", (String) null)).setup().get();
		ListView categories = (ListView) screen.findViewById(R.id.lv);
		// The first category's subjects appear in the fragment tagged "10". The null check lets
		// the condition keep polling until that fragment exists.
		waitUntil("the subjects", () -> page(screen, "10") != null && ((GridView) page(screen, "10").findViewById(R.id.gv)).getCount() == 2);
		// Clicking the second category shows its subjects in a fragment tagged "20".
		categories.performItemClick(null, 1, 1);
		waitUntil("the other subjects", () -> page(screen, "20") != null && ((GridView) page(screen, "20").findViewById(R.id.gv)).getCount() == 1);
		GridView grid = (GridView) page(screen, "20").findViewById(R.id.gv);
		assertEquals("骨科", text(grid.getAdapter().getView(0, null, grid), R.id.title_tv));
		grid.performItemClick(null, 0, 0);
		Intent result = shadowOf(screen).getNextStartedActivity();
		assertEquals(HtmlResultActivity.class.getName(), result.getComponent().getClassName());
		// A subject tile opens the results screen with the tag's id, name and catalogUrl as
		// extras.
		assertEquals(Arrays.asList("21", "骨科", "surgery"), Arrays.asList(result.getStringExtra("tagId"),
				result.getStringExtra("tagName"), result.getStringExtra("catalogUrl")));
	}

	@Test
	public void chosenTagsAndAWordNarrowTheResults() throws Exception {
		// Started with the extras a subject tile gives, as the previous test shows.
		HtmlResultActivity screen = Robolectric.buildActivity(HtmlResultActivity.class, new Intent()
				.putExtra("tagId", "11").putExtra("tagName", "糖尿病").putExtra("catalogUrl", "disease")).setup().get();
		// Tag "11" matches three templates before any narrowing.
		waitUntil("the results", () -> results(screen).equals(Arrays.asList("老年糖尿病饮食", "儿童糖尿病运动建议", "老年糖尿病运动")));
		screen.findViewById(R.id.menu_toggle_tv).performClick();
		// The menu's first level, tagged "0", lists the subjects.
		ListView subjects = (ListView) page(screen, "0").findViewById(R.id.lv);
		waitUntil("the menu", () -> subjects.getCount() == 2);
		subjects.performItemClick(null, 0, 0); // 人群
		// Choosing a subject opens the fragment tagged "1" holding its two tag choices.
		waitUntil("its tags", () -> page(screen, "1") != null && ((ViewGroup) page(screen, "1").findViewById(R.id.tag_choose_group)).getChildCount() == 2);
		((ViewGroup) page(screen, "1").findViewById(R.id.tag_choose_group)).getChildAt(0).performClick(); // 老年
		page(screen, "1").findViewById(R.id.menu_confirm_tv).performClick();
		// After confirming, the subject's row shows the chosen tag.
		assertEquals("老年 .", text(subjects.getAdapter().getView(0, null, subjects), R.id.choose_tag_tv));
		// Confirming the whole menu applies the chosen tag, which narrows the results to two.
		page(screen, "0").findViewById(R.id.menu_confirm_tv).performClick();
		waitUntil("the narrowed results", () -> results(screen).equals(Arrays.asList("老年糖尿病饮食", "老年糖尿病运动")));
		search(page(screen, "list"), "无此内容");
		// A word with no match shows the hint instead of the list.
		waitUntil("the no-results hint", () -> page(screen, "list").findViewById(R.id.hint_tv).getVisibility() == View.VISIBLE);
		search(page(screen, "list"), "运动");
		waitUntil("the word's results", () -> results(screen).equals(Arrays.asList("老年糖尿病运动")));
		View list = page(screen, "list"); // shown, as the user sees it
		assertEquals(Arrays.asList(View.VISIBLE, View.GONE),
				Arrays.asList(list.findViewById(R.id.lv).getVisibility(), list.findViewById(R.id.hint_tv).getVisibility()));
	}

	/**
	 * Returns null while the fragment has not been added yet.
	 */
	private static View page(FragmentActivity screen, String tag) {
		Fragment f = screen.getSupportFragmentManager().findFragmentByTag(tag);
		return f == null ? null : f.getView();
	}

	private static List<String> results(FragmentActivity screen) {
		// Returns null until the "list" fragment exists, and otherwise the titles of its rows in
		// order.
		return page(screen, "list") == null ? null : rows((ListView) page(screen, "list").findViewById(R.id.lv), R.id.title_tv);
	}

	/**
	 * parts is the number of views the template's content must hold before the screen is returned.
	 */
	private HtmlContentEditActivityTest template(String id, String personid, int parts) throws InterruptedException {
		HtmlContentEditActivityTest screen = Robolectric.buildActivity(HtmlContentEditActivityTest.class,
				new Intent().putExtra("id", id).putExtra("personid", personid)).setup().get();
		waitUntil("the template", () -> ((ViewGroup) screen.findViewById(R.id.content_ll)).getChildCount() == parts);
		return screen;
	}

	@Test
	public void aTemplateIsShownEditedSavedAndSavedAsNew() throws Exception {
		HtmlContentEditActivityTest screen = template("1", null, 5); // text, picture, text, voice, text
		ViewGroup content = (ViewGroup) screen.findViewById(R.id.content_ll);
		assertEquals("控制主食，多吃蔬菜。", text(content.getChildAt(0), 0));
		waitUntil("its picture", () -> ((ImageView) content.getChildAt(1)).getDrawable() instanceof BitmapDrawable);
		assertEquals(R.id.voice_iv, content.getChildAt(3).getId());
		// Downloaded here only to learn its size. The screen's own copy in the voice path is
		// complete once it reaches that length.
		byte[] voice = HttpController.download("http://pic.example/apps/kanghubang/1/1001/tip.amr");
		waitUntil("its voice", () -> new File(DataManager.getInstance().getVoicePath(), "tip.amr").length() == voice.length);

		ViewGroup menu = (ViewGroup) screen.findViewById(R.id.menu2);
		// The last item of menu2 switches the screen into editing.
		menu.getChildAt(menu.getChildCount() - 1).performClick(); // edit
		((EditText) content.getChildAt(4)).setText("每月复查一次血糖。");
		EditText first = (EditText) content.getChildAt(0);
		first.setSelection(first.length()); // the cursor at the end of the first paragraph
		// The picture is inserted after the paragraph holding the cursor, so it becomes part 1 and
		// the old picture moves down.
		screen.findViewById(R.id.insert_pic_floating_btn).performClick();
		IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
		String picture = pickedPicture();
		shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("clippath", picture));
		assertEquals(R.id.image_iv, content.getChildAt(1).getId());
		screen.findViewById(R.id.save_note_iv).performClick();
		// Saving asks for confirmation in a dialog.
		tapInDialog("保存");
		waitUntil("the save", () -> "保存成功！".equals(ShadowToast.getTextOfLatestToast()));
		// The saved template is read back from the service with the same cookie.
		String saved = new JSONObject(HttpController.getStringContent(app, SERVICE + "/edit/1", cookie)).getString("text");
		String url = "http://pic.example/apps/kanghubang/1/1001/" + new File(picture).getName();
		// In the saved text, the new picture's URL must come before the old diet.png, and the
		// voice part must keep its type and duration.
		assertTrue(saved, saved.indexOf(url) > 0 && saved.indexOf(url) < saved.indexOf("diet.png") && saved.contains("tip.amr@type=1@duration=2000"));
		// Html.fromHtml strips the markup, so the edited paragraph is found as plain text.
		assertTrue(saved, Html.fromHtml(saved).toString().contains("每月复查一次血糖。"));
		assertArrayEquals(PNG, HttpController.download(url)); // the new picture is served where the text says

		// The toast count is taken first because the test waits on a new toast appearing, not on
		// its text.
		int toasts = ShadowToast.shownToastCount();
		screen.findViewById(R.id.new_note_iv).performClick();
		tapInDialog("保存");
		waitUntil("the save as new", () -> ShadowToast.shownToastCount() > toasts);
		// The newest entry on the first page of the private list is taken to be the copy; its id
		// must differ from the original's.
		JSONObject copy = new JSONArray(HttpController.searchHtmlInIndexPage(SERVICE + "/list?pageIndex=1", false, null, cookie)).getJSONObject(0);
		assertNotEquals("1", copy.getString("id"));
		// The copy's text must equal the text saved over template "1".
		assertEquals(saved, new JSONObject(HttpController.getStringContent(app, SERVICE + "/edit/" + copy.getString("id"), cookie)).getString("text"));
	}

	@Test
	public void aTemplateIsSentToAtMostThreeContacts() throws Exception {
		// Four contacts, one more than the chooser allows.
		contacts("[{'id':'2001','displayName':'张三'},{'id':'2002','displayName':'李四'},{'id':'2003','displayName':'王五'},{'id':'2004','displayName':'赵六'}]");
		// Opened from 张三's chat, so 张三 starts out chosen and the chooser reads "发送(1)".
		HtmlContentEditActivityTest screen = template("2", "2001", 1); // opened from the chat with 张三
		screen.findViewById(R.id.choose_person_iv).performClick();
		IntentForResult choose = shadowOf(screen).getNextStartedActivityForResult();
		ChooseSendPersonsActivity chooser = Robolectric.buildActivity(ChooseSendPersonsActivity.class, choose.intent).setup().get();
		assertEquals("发送(1)", text(chooser.getWindow().getDecorView(), R.id.confirm_edit_persons));
		tick(chooser, "李四");
		tick(chooser, "王五");
		tick(chooser, "赵六");
		// With 张三, 李四 and 王五 chosen, ticking 赵六 would make four and is refused.
		assertEquals("最多只能选中3个用户!", ShadowToast.getTextOfLatestToast());
		chooser.findViewById(R.id.confirm_edit_persons).performClick();
		Intent picked = shadowOf(chooser).getResultIntent();
		// The newly ticked ids come first and the preselected one last, each followed by a comma.
		assertEquals("2002,2003,2001,", picked.getStringExtra("persons"));
		// Handing the chooser's result back to the template screen is what triggers the send.
		shadowOf(screen).receiveResult(choose.intent, Activity.RESULT_OK, picked);
		waitUntil("the sending", screen::isFinishing);
		assertEquals("操作成功！", ShadowToast.getTextOfLatestToast());
		JsonArray pushes = Backend.start().data.getAsJsonArray("templateSends");
		// The backend's last recorded send must name this template and the three chosen ids.
		assertEquals("{\"model\":\"2\",\"from\":1001,\"to\":\"2002,2003,2001,\"}", pushes.get(pushes.size() - 1).toString());
	}

	@Test
	public void aFailedSaveAndAnEmptyChoiceAreTold() throws Exception {
		HtmlContentEditActivityTest screen = template("3", null, 1);
		DataManager.getInstance().saveCookieStr(app, "_bkmy_m_l_u_=expired$1001$2"); // the session ended meanwhile
		screen.findViewById(R.id.save_note_iv).performClick();
		tapInDialog("保存");
		// The refused save is reported by a toast, and the screen stays open.
		waitUntil("the refusal", () -> "服务器错误，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(screen.isFinishing());
		contacts("[{'id':'2001','displayName':'张三'}]");
		// With no "personid" extra nobody is chosen, so confirming is refused.
		ChooseSendPersonsActivity chooser = Robolectric.buildActivity(ChooseSendPersonsActivity.class, new Intent()).setup().get();
		chooser.findViewById(R.id.confirm_edit_persons).performClick();
		assertEquals("请先选择联系人", ShadowToast.getTextOfLatestToast());
		assertFalse(chooser.isFinishing());
	}

	/** The contacts the main screen's address list holds once loaded. */
	private static void contacts(String json) {
		// The single quotes in the test strings become double quotes, making valid JSON, which is
		// parsed into the shared user queue.
		JSONController.parseAddressList(json.replace('\'', '"'), DataManager.getInstance().getUserQueue());
	}

	/**
	 * Finds the contact's row by name and clicks its checkbox in a view freshly built by the
	 * adapter.
	 */
	private static void tick(ChooseSendPersonsActivity chooser, String name) {
		ListView list = (ListView) chooser.findViewById(R.id.address_listview);
		// indexOf returns -1 if no row shows this name.
		int row = rows(list, R.id.user_name_tv).indexOf(name);
		list.getAdapter().getView(row, null, list).findViewById(R.id.person_add_cb).performClick();
	}
}
