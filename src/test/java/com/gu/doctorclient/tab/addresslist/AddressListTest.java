/*
 * Drives the contacts tab's secondary screens (tag list, tag editing, contact detail, remarks,
 * service windows, their articles and web pages) under Robolectric, with a logged-in doctor and
 * the backend data reachable through Backend.start(). Each test opens a screen with the Screens
 * helpers (start, next, started, click, back), acts on its views by id, and checks what is drawn,
 * started or stored. Some tests change the backend's JSON before opening a screen so the app has
 * new data to fetch. The private helpers menu, tick, titles, pull and push carry out long-press
 * menus, check-box picks, reading article titles, pull-to-refresh and the arrival of a push.
 */
package com.gu.doctorclient.tab.addresslist;

import static com.gu.Screens.*;
import static com.gu.Ui.idle;
import static com.gu.Ui.text;
import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.*;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.google.gson.JsonObject;
import com.gu.AppTestRunner;
import com.gu.Session;
import com.gu.appapplication.AppApplication;
import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.data.AVIMKanghuBangMessage;
import com.gu.appapplication.data.AddresslistDataUpdater;
import com.gu.appapplication.data.DataManager;
import com.gu.appapplication.data.message.process.KanghuBangMessageRcvProcess;
import com.gu.appapplication.jsonbean.AddressListItemJsonBean;
import com.gu.appapplication.pinyin.SortModel;
import com.gu.chatproject.activity.ChatActivity;
import com.gu.doctorclient.R;
import com.gu.doctorclient.tab.addresslist.remarkinfo.RemarkInfoActivity;

import backend.Backend;

/**
 * The contacts tab's screens. Its list (AddressListFragment, top layer) starts the tag list and the service windows
 * plainly, a contact's detail with "id" and the remark screen with "personid"; the tests start them so.
 */
@RunWith(AppTestRunner.class)
public class AddressListTest {
	/**
	 * Start of an article's page address: article 9007's page is this prefix followed by "9007",
	 * which anArticleOpensInTheWebView checks against the web view's last loaded address.
	 */
	private static final String ARTICLE = "http://app.clinicapp.example/kanghubang/article/";
	/**
	 * Set afresh by loggedIn before each test; push hands it to the message processor, and the
	 * detail test reads its broadcast intents.
	 */
	private AppApplication app;

	@Before
	public void loggedIn() throws Exception {
		app = Session.doctorLoggedIn();
		tasksInline();
		contactsLoaded();
	}

	@Test
	public void tagsAreListedWithTheirMembers() {
		ListView tags = start(TagListActivity.class).findViewById(R.id.tag_group_lv);
		// rowOf finds the row by its text; this tag's count cell must read 2.
		assertEquals("2", text(row(tags, rowOf(tags, "门诊患者")), R.id.tag_person_num_tv));
		clickRow(tags, rowOf(tags, "门诊患者"));
		// next returns the screen that the row click started, already set up.
		AddressListActivity members = next(AddressListActivity.class);
		assertEquals("共2人", text(members, R.id.tag_num_top_tv));
		ListView people = members.findViewById(R.id.address_listview);
		// With a remark, the name cell shows the display name and the remark joined by two spaces;
		// without one, just the name.
		assertEquals(asList("王五", "张三  老张"), asList(text(row(people, 0), R.id.user_name_tv), text(row(people, 1), R.id.user_name_tv)));
		View shown = people.getChildAt(1); // as laid out: the name has the row but for the picture and the "new" mark
		// A layout check: the name must take more than half the row's width.
		assertTrue(shown.findViewById(R.id.user_name_tv).getWidth() > shown.getWidth() / 2);
	}

	@Test
	public void aTagIsCreatedWithTheContactsChosen() {
		TagListActivity tags = start(TagListActivity.class);
		click(tags, R.id.add_tag);
		TagNewChoosePersonActivity choose = next(TagNewChoosePersonActivity.class);
		click(choose, R.id.confirm_add_person);
		// With no tag name typed, confirming only shows this toast, so the name is checked before
		// any contact is picked.
		assertEquals("请输入先输入标签名称", ShadowToast.getTextOfLatestToast());
		type(choose, R.id.add_tag_ed, "新患者");
		// Contacts 2001 and 2003 are ticked, so the new tag's count must read 2.
		tick(choose.findViewById(R.id.address_listview), "2001", "2003");
		click(choose, R.id.confirm_add_person);
		back(choose, tags);
		ListView list = tags.findViewById(R.id.tag_group_lv);
		assertEquals("2", text(row(list, rowOf(list, "新患者")), R.id.tag_person_num_tv));
	}

	@Test
	public void aTagsMembersAreChanged() {
		TagListActivity tags = start(TagListActivity.class);
		menu(tags, "待随访", R.id.add_delete_person);
		TagEditPersonsActivity edit = next(TagEditPersonsActivity.class);
		// Confirming with nothing changed only shows a toast and stays on the screen.
		click(edit, R.id.confirm_edit_persons);
		assertEquals("您没有修改过数据，无需存储!", ShadowToast.getTextOfLatestToast());
		tick(edit.findViewById(R.id.address_listview), "2001", "2002", "2004"); // 2001 out, the others in
		click(edit, R.id.confirm_edit_persons);
		// back returns from the edit screen to the tag list, which must show the saved change.
		back(edit, tags);
		ListView list = tags.findViewById(R.id.tag_group_lv);
		clickRow(list, rowOf(list, "待随访"));
		ListView people = next(AddressListActivity.class).findViewById(R.id.address_listview);
		assertEquals(2, people.getAdapter().getCount());
		// startsWith, because a name can carry a remark after it.
		assertTrue(text(row(people, 0), R.id.user_name_tv).startsWith("李四"));
		assertTrue(text(row(people, 1), R.id.user_name_tv).startsWith("赵六"));
	}

	@Test
	public void aReloadThatFailsLeavesTheShownTagsToEdit() {
		TagListActivity tags = start(TagListActivity.class);
		menu(tags, "待随访", R.id.add_delete_person);
		// started captures the intent the menu item sent, with the tag id and member ids that the
		// reload must not change.
		Intent edit = started();
		tags.onGetTagGroupSuccess("<html>请先登录网络</html>"); // a reload answered by a Wi-Fi login page
		// The non-JSON reply is reported with a toast rather than by clearing the list.
		assertEquals("解析失败", ShadowToast.getTextOfLatestToast());
		menu(tags, "待随访", R.id.add_delete_person);
		Intent again = started();
		// Equal extras before and after show that the failed reload kept the tag list already
		// shown.
		assertEquals(edit.getStringExtra("tagid"), again.getStringExtra("tagid"));
		assertEquals(edit.getStringArrayListExtra("ids"), again.getStringArrayListExtra("ids"));
	}

	@Test
	public void aTagIsRenamedThenDeleted() { // the tag list closes after each
		TagListActivity tags = start(TagListActivity.class);
		menu(tags, "旧标签", R.id.edit);
		((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.add_tag_ed)).setText("改名标签");
		// Confirming the rename dialog closes the tag list, so the list is opened again to see the
		// new name.
		clickInDialog(R.id.confirm_tv);
		assertTrue(tags.isFinishing());
		tags = start(TagListActivity.class);
		assertFalse(texts(tags.findViewById(R.id.tag_group_lv)).contains("旧标签"));
		// Delete acts straight from the menu item; no dialog is confirmed before the list closes.
		menu(tags, "改名标签", R.id.delete);
		assertTrue(tags.isFinishing());
		assertFalse(texts(start(TagListActivity.class).findViewById(R.id.tag_group_lv)).contains("改名标签"));
	}

	@Test
	public void theDetailShowsTheServiceLeftAndOpensTheChat() {
		PersonDetailActivity free = start(PersonDetailActivity.class, "id", "2002");
		// Contact 2002 has no paid service: the free mark is shown and the countdown is hidden.
		assertEquals(asList(View.VISIBLE, View.GONE), asList(free.findViewById(R.id.free_tv).getVisibility(),
				free.findViewById(R.id.timer_rl).getVisibility()));
		PersonDetailActivity paid = start(PersonDetailActivity.class, "id", "2001");
		assertEquals(asList("张三", "协和医院", "心内科"), asList(text(paid, R.id.name_tv), text(paid, R.id.hospital_tv), text(paid, R.id.keshi_tv)));
		// The time left is shown as a whole number of days.
		assertTrue(text(paid, R.id.resttime_content_tv).matches("\\d+天"));
		click(paid, R.id.sendmsg_tv);
		Intent chat = started();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// toname carries the contact's id and tonickname the contact's name.
		assertEquals(asList("2001", "张三"), asList(chat.getStringExtra("toname"), chat.getStringExtra("tonickname")));
		// The chat's conversation must hold both the doctor and the contact.
		assertTrue(AVIMClient.getInstance(Session.DOCTOR).getConversation(chat.getStringExtra("conversationId")).getMembers()
				.containsAll(asList("1001", "2001")));
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals("AUTO_SCROLL_TO_MSG_TAG_DOCTOR", sent.get(sent.size() - 1).getAction()); // the main screen shows the chats
	}

	@Test
	public void aRemarkAndTagsAreSavedAndReadBack() {
		RemarkInfoActivity remark = start(RemarkInfoActivity.class, "personid", "2004");
		// The save button cannot be pressed until something is typed.
		assertFalse(remark.findViewById(R.id.save_tv).isClickable());
		type(remark, R.id.remark_name_ed, "小赵");
		type(remark, R.id.tell_ed, "13911112222");
		type(remark, R.id.detail_ed, "糖尿病随访");
		// For a contact with no tags yet, the empty-tags text opens the tag manager.
		click(remark, R.id.tag_empty_tv);
		PersonalTagManagerNewActivity tags = next(PersonalTagManagerNewActivity.class);
		// Tapping a tag in the full list attaches it to the contact.
		click(find(tags.findViewById(R.id.all_tag_group), TextView.class, "高血压"));
		find(tags.findViewById(R.id.friend_tag_group), EditText.class, null).setText("复诊"); // typed, not yet a tag
		click(tags, R.id.save_tv);
		// The toast shows the tag manager's save went through before the remark is saved.
		assertEquals("更新成功", ShadowToast.getTextOfLatestToast());
		back(tags, remark);
		click(remark, R.id.save_tv);
		// Saving returns the remark name to the caller as "groupname".
		assertEquals("小赵", shadowOf(remark).getResultIntent().getStringExtra("groupname"));
		// Opening again with the same intent reads everything back from storage, not from the
		// views.
		RemarkInfoActivity again = start(RemarkInfoActivity.class, remark.getIntent());
		assertEquals(asList("小赵", "13911112222", "糖尿病随访"), asList(text(again, R.id.remark_name_ed), text(again, R.id.tell_ed),
				text(again, R.id.detail_ed)));
		assertTrue(texts(again.findViewById(R.id.his_tag)).containsAll(asList("高血压", "复诊")));
		AddressListItemJsonBean zhao = DataManager.getInstance().getUserQueueData("2004"); // the contact list follows
		// The in-memory contact takes the new remark name and keeps its institution.
		assertEquals(asList("小赵", "社区医院"), asList(zhao.getRemarkName(), zhao.getLastFirstInstitutionName()));
		// The application's flag records that a remark name changed.
		assertTrue(app.isRemarkNameChanged());
	}

	@Test
	public void theDoctorsServiceWindowsAreListedAndOpen() {
		ListView windows = start(PublicServiceListActivity.class).findViewById(R.id.lv);
		assertEquals(asList("康复中心"), texts(windows)); // not the patients' window
		clickRow(windows, 0);
		Intent channel = started();
		assertEquals(KanghuBangServiceActivity.class.getName(), channel.getComponent().getClassName());
		// The channel id and name travel as extras to the channel screen.
		assertEquals(asList("5001", "康复中心"), asList(channel.getStringExtra("channelId"), channel.getStringExtra("channelName")));
	}

	@Test
	public void articlesComeByPagesAndAPushArrivesWhileTheChannelIsOpen() throws Exception {
		KanghuBangServiceActivity channel = start(KanghuBangServiceActivity.class, "channelId", "5001", "channelName", "康复中心");
		assertEquals("康复中心", text(channel, R.id.channel_name_tv));
		ListView list = channel.findViewById(R.id.lv);
		// The first page shows the five latest articles, from 3 to 7, oldest first; titles skips
		// the list's header views.
		assertEquals(asList("第3期", "第4期", "第5期", "第6期", "第7期"), titles(list));
		pull(list);
		// A pull fetches the two older articles and reports their number.
		assertEquals("获取2条记录", text(channel, R.id.notify_history_msg_num_tv));
		assertEquals(asList("第1期", "第2期", "第3期"), titles(list).subList(0, 3));
		pull(list);
		// A second pull finds nothing older and says so.
		assertEquals("没有历史记录了", text(channel, R.id.notify_history_msg_num_tv));
		// deepCopy so the new eighth article does not change the seventh one it is made from.
		JsonObject article = Backend.start().data.getAsJsonArray("pushes").get(6).deepCopy().getAsJsonObject();
		article.addProperty("id", "9008");
		article.addProperty("content_title", "第8期");
		Backend.start().data.getAsJsonArray("pushes").add(article);
		push("5002");
		// A push for channel 5002 leaves channel 5001's list at seven.
		assertEquals(7, titles(list).size()); // another channel's push
		push("5001");
		// The push for this channel adds the new article after the seventh.
		assertEquals(asList("第7期", "第8期"), titles(list).subList(6, 8));
	}

	@Test
	public void theChannelsMenusOpenTheirPages() {
		LinearLayout menus = start(KanghuBangServiceActivity.class, "channelId", "5001").findViewById(R.id.bottom);
		assertEquals(asList("康复指南", "更多"), texts(menus));
		// The first menu opens its page directly; started gives the intent with the page address.
		click(menus.getChildAt(0));
		assertEquals("http://app.clinicapp.example/kanghubang/page/guide", started().getStringExtra("url"));
		click(menus.getChildAt(1));
		// The second menu keeps its popup as the view's tag, so the test can reach its items.
		PopupWindow more = (PopupWindow) menus.getChildAt(1).getTag();
		ListView items = more.getContentView().findViewById(R.id.menu_listView1);
		assertEquals(asList("关于我们", "联系我们"), texts(items));
		clickRow(items, 1);
		Intent page = started();
		assertEquals(KanghuBangWebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://app.clinicapp.example/kanghubang/page/contact", page.getStringExtra("url"));
		// The address in the intent must serve the page whose item was picked.
		assertTrue(new String(HttpController.download(page.getStringExtra("url")), UTF_8).contains("<h1>联系我们</h1>"));
		// Picking an item also closes the popup.
		assertFalse(more.isShowing());
	}

	@Test
	public void anArticleOpensInTheWebView() {
		ListView list = start(KanghuBangServiceActivity.class, "channelId", "5001").findViewById(R.id.lv);
		// The click goes to the row's item layout, which opens the article.
		click(row(list, rowOf(list, "第7期")).findViewById(R.id.item_layout));
		KanghuBangWebViewActivity page = next(KanghuBangWebViewActivity.class);
		// The web view is the first child of the page's container.
		WebView web = (WebView) ((FrameLayout) page.findViewById(R.id.container_fl)).getChildAt(0);
		assertEquals(ARTICLE + "9007", shadowOf(web).getLastLoadedUrl());
		assertTrue(new String(HttpController.download(ARTICLE + "9007"), UTF_8).matches("(?s).*第7期.*本期要点7.*"));
		// a link loads in the same view, unless it carries the doctor mark: that opens the doctor's detail
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, ARTICLE + "9006");
		// An article link is loaded in the same view.
		assertEquals(ARTICLE + "9006", shadowOf(web).getLastLoadedUrl());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://app.clinicapp.example/doctor/abcde");
		// The doctor's detail is started with the doctor's id, and the web page closes.
		assertEquals("237", started().getStringExtra("id"));
		assertTrue(page.isFinishing());
	}

	@Test
	public void aContactChangedOnTheServiceIsStoredAgainWhenItsDetailIsSeen() throws Exception {
		JsonObject wang = Backend.start().data.getAsJsonArray("contacts").get(2).getAsJsonObject(); // 2003
		wang.addProperty("times", 5);
		// Bumping the contact's version is what makes the app store the contact again; a change
		// with the same version would not be taken.
		wang.addProperty("version", wang.get("version").getAsInt() + 1);
		PersonDetailActivity detail = start(PersonDetailActivity.class, "id", "2003");
		click(detail, R.id.arrow_back);
		// RESULT_OK tells the contact list to reload.
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode()); // the contact list is shown again
		// Reloading from the database shows the change was stored, not just held in memory.
		new AddresslistDataUpdater(app).loadUserQueueFromDataBase(Session.DOCTOR);
		AddressListItemJsonBean stored = DataManager.getInstance().getUserQueueData("2003");
		// The fields left unchanged on the service are stored along with the new count.
		assertEquals(asList(5, "中心医院", "呼吸科", "4"), asList(stored.getTimes(), stored.getLastFirstInstitutionName(),
				stored.getLastSecondInstitutionName(), stored.getStatus()));
		detail = start(PersonDetailActivity.class, "id", "2003");
		click(detail, R.id.arrow_back);
		// The version has not moved since, so the detail has nothing to store and returns
		// RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(detail).getResultCode()); // nothing new the second time
	}

	/** Long-presses the tag and picks the menu item. */
	private static void menu(TagListActivity tags, String tag, int item) {
		ListView list = tags.findViewById(R.id.tag_group_lv);
		// A long press opens the tag's menu as a dialog, and clickInDialog picks the item by its
		// view id.
		longClickRow(list, rowOf(list, tag));
		clickInDialog(item);
	}

	/** Taps the check boxes of the contacts in a list of contacts to choose from. */
	private static void tick(ListView list, String... ids) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each adapter item is a SortModel wrapping a contact bean, matched by id; a tap
			// toggles the box, so ticking a member takes it out.
			if (asList(ids).contains(((SortModel) list.getAdapter().getItem(i)).getBean().getId())) {
				click(row(list, i).findViewById(R.id.person_add_cb));
			}
		}
	}

	/**
	 * Reads the article titles from the first row after the header views, so index 0 is the first
	 * article.
	 */
	private static List<String> titles(ListView list) {
		List<String> titles = new java.util.ArrayList<String>();
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			titles.add(text(row(list, i), R.id.content_title_tv));
		}
		return titles;
	}

	/** Scrolls the list to its top, pulls it down and lets go. */
	private static void pull(ListView list) {
		// Scrolls up by one screen at a time until the first row is visible, at most 20 times so a
		// list that never reaches the top cannot loop forever.
		for (int i = 0; i < 20 && list.getFirstVisiblePosition() > 0; i++) {
			list.scrollListBy(-list.getHeight());
		}
		// A press at y 0, a move to y 2000 and a release there: one long downward drag that starts
		// the reload.
		for (int[] event : new int[][] { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, 2000 }, { MotionEvent.ACTION_UP, 2000 } }) {
			list.dispatchTouchEvent(MotionEvent.obtain(0, 0, event[0], 0, event[1], 0));
		}
		// idle runs the queued work so the loaded page is drawn before the caller checks it.
		idle();
	}

	/**
	 * A push of the service window's, delivered as the app's push receiver (ServiceReceiver, top layer) delivers it:
	 * a kanghubang message handed to KanghuBangMessageRcvProcess with the application's message delegate.
	 */
	private void push(String channel) {
		AVIMKanghuBangMessage msg = new AVIMKanghuBangMessage();
		msg.setText("康复周刊");
		Map<String, Object> attrs = new HashMap<String, Object>();
		// The channel id before the separator decides which open channel takes the push: a push to
		// 5002 leaves channel 5001's list as it was.
		attrs.put("toNickName", channel + "↓▲服务窗");
		// Addressed to the logged-in doctor by id and nickname.
		attrs.put("myNickName", Session.DOCTOR + "↓▲" + Session.DOCTOR_NICKNAME);
		msg.setAttrs(attrs);
		msg.setTimestamp(System.currentTimeMillis());
		new KanghuBangMessageRcvProcess(app, msg).process(app.getMessageDelegate());
		// Lets the list redraw with the pushed article before the caller counts rows.
		idle();
	}
}
