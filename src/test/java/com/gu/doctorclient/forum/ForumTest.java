/*
 * Exercises the forum screens under Robolectric against the forum service. Each test opens a
 * screen with the intent its caller would give, waits for the network-loaded list, then checks
 * rows, toasts and result codes. logIn runs first and keeps the context and cookie, which tests
 * pass to HttpController to post topics directly or to read back what a screen sent. open() builds
 * a screen and stores its RecyclerView in list, the field that waitUntil conditions poll. Titles
 * carry System.nanoTime() so posts left by other tests or earlier runs cannot match.
 */
package com.gu.doctorclient.forum;

import static com.gu.Ui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.json.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import android.app.*;
import android.content.*;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.*;

import com.gu.*;
import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.data.DataManager;
import com.gu.doctorclient.R;
import com.gu.doctorclient.htmlcontent.utils.v4.FragmentPagerItemAdapter;

/**
 * The forum, its screens started with the intents their callers give: the home list from the main screen's menu, a
 * post from a list row ("id"), search and writing from the home list, a person's posts from a post's author ("personid").
 */
@RunWith(AppTestRunner.class)
public class ForumTest {
	/**
	 * The first page of the home list as the service returns it, latest first; used to read back
	 * the newest post after writing one.
	 */
	private static final String LIST = "http://app.forum.example/bbs/topic/list/false/0?pageIndex=1";
	private Context app;
	/**
	 * Sent with the direct HttpController calls so they act as the same logged-in doctor as the
	 * screens.
	 */
	private String cookie;
	/**
	 * Set by open() and read inside the waitUntil lambdas, so open() must run before any condition
	 * that uses it.
	 */
	private RecyclerView list;

	@Before
	public void logIn() throws Exception {
		app = Session.doctorLoggedIn();
		cookie = DataManager.getInstance().getCookieStr(app);
	}

	/**
	 * setup() takes the screen through resume, which starts its first load. listId selects the
	 * list because the screens use different view ids.
	 */
	private <T extends Activity> T open(Class<T> screen, Intent intent, int listId) {
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		list = (RecyclerView) activity.findViewById(listId);
		return activity;
	}

	@Test
	public void homeListPagesUpAndRefreshesDown() throws Exception {
		// The nanoTime suffix makes the title unique, and newer differs from it only by a trailing
		// "+".
		String mine = "帖子 " + System.nanoTime(), newer = mine + "+";
		// Posted before the screen opens so it is the first row of the first page.
		HttpController.postForum("http://app.forum.example/bbs/addTopic", mine, "正文", cookie);
		ForumIndexActivity screen = open(ForumIndexActivity.class, new Intent(), R.id.base_swipe_list);
		// A page holds 10 posts.
		waitUntil("the first page", () -> list.getAdapter().getItemCount() == 10);
		assertEquals(mine, text(row(list, 0), R.id.title_tv)); // latest first
		// Brings the tenth row into view so the drag below happens at the list's end.
		row(list, 9);
		drag(screen.findViewById(R.id.refresh), -300); // pulled up at the end
		// Checked as more than 10 because the size of the second page depends on how many posts
		// the forum holds.
		waitUntil("the next page", () -> list.getAdapter().getItemCount() > 10);
		int rows = list.getAdapter().getItemCount();
		// The second-to-last row is the next-oldest post after the forum's first one.
		assertEquals("12回复", text(row(list, rows - 2), R.id.relpy_num_tv));
		assertEquals("欢迎来到医生论坛", text(row(list, rows - 1), R.id.title_tv)); // the first post ever
		// Posted while the screen still shows the old first page, so only a refresh can bring it
		// in.
		HttpController.postForum("http://app.forum.example/bbs/addTopic", newer, "正文", cookie);
		row(list, 0);
		drag(screen.findViewById(R.id.refresh), 300); // pulled down at the top
		// The count returns to 10 rather than 11: the refresh reloads page one instead of adding
		// rows to the top.
		waitUntil("the new first page", () -> list.getAdapter().getItemCount() == 10 && text(row(list, 0), R.id.title_tv).equals(newer));
	}

	@Test
	public void aPostShowsItsRepliesPageByPage() throws Exception {
		// Post "2" has 12 replies, so the first page shows 10 and the second page 2.
		ForumDetailActivity screen = open(ForumDetailActivity.class, new Intent().putExtra("id", "2"), R.id.recyclerview);
		waitUntil("the post", () -> list.getAdapter().getItemCount() == 2 + 10 + 1); // author, body, 10 replies, footer
		assertEquals("12 回复", text(row(list, 0), R.id.relpy_num_tv));
		assertEquals("第12条：勤换药，注意无菌操作。", text(row(list, 1), R.id.last_reply_content_tv)); // shown from 5 replies
		assertEquals("1 楼", text(row(list, 2), R.id.reply_floor_num_tv));
		row(list, 12);
		drag(screen.findViewById(R.id.refresh), -300);
		// The second page adds two replies: 13 rows grow to 15. Replies 11 and 12 land on rows 12
		// and 13, and the footer moves to row 14.
		waitUntil("the second page", () -> list.getAdapter().getItemCount() == 15);
		assertEquals("12 楼", text(row(list, 13), R.id.reply_floor_num_tv));
		row(list, 14);
		drag(screen.findViewById(R.id.refresh), -300);
		// A third pull finds no more replies and says so in a toast instead of adding rows.
		waitUntil("the end", () -> "没有更多回复了".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aReplyShowsInThePostAndItsCount() throws Exception {
		// Post "3" starts with two replies, so the rows are author, body, two replies and the
		// footer.
		ForumDetailActivity screen = open(ForumDetailActivity.class, new Intent().putExtra("id", "3"), R.id.recyclerview);
		waitUntil("the post", () -> list.getAdapter().getItemCount() == 2 + 2 + 1);
		String mine = "超过三天不退烧请复诊 " + System.nanoTime();
		reply(screen, mine);
		// Sending reloads the post to six rows. The new reply is row 4, after the two old ones on
		// rows 2 and 3, so its floor is 3.
		waitUntil("the post reloaded", () -> list.getAdapter().getItemCount() == 6);
		assertEquals(mine, text(row(list, 4), R.id.reply_content_tv));
		assertEquals("3 楼", text(row(list, 4), R.id.reply_floor_num_tv));
		assertEquals("3 回复", text(row(list, 0), R.id.relpy_num_tv));
		screen.findViewById(R.id.arrow_back).performClick(); // the list adds the count to the post's row
		// The result carries how many replies were added during this visit (one here) for the home
		// list to add to the post's row.
		assertEquals(1, shadowOf(screen).getResultIntent().getIntExtra("replyNum", 0));
	}

	@Test
	public void emptyRepliesAreRefused() throws Exception {
		ForumDetailActivity screen = open(ForumDetailActivity.class, new Intent().putExtra("id", "3"), R.id.recyclerview);
		// Opening the dialog must come before getLatestDialog, which returns the dialog most
		// recently shown.
		screen.findViewById(R.id.show_write_dialog_tv).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.reply_ed)).setText("x");
		((EditText) dialog.findViewById(R.id.reply_ed)).setText("");
		// Typing then clearing exercises the text watcher both ways, and it leaves the send button
		// unclickable.
		assertFalse(dialog.findViewById(R.id.reply_btn).isClickable()); // nothing to send
		reply(screen, "   "); // blank: the service refuses it
		waitUntil("the refusal", () -> "回复内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
		screen.findViewById(R.id.arrow_back).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode()); // no reply to count
	}

	/**
	 * Opens the reply dialog, types the text and sends it. The latest dialog is read right after
	 * the click so it is this one.
	 */
	private static void reply(ForumDetailActivity screen, String text) {
		screen.findViewById(R.id.show_write_dialog_tv).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.reply_ed)).setText(text);
		dialog.findViewById(R.id.reply_btn).performClick();
	}

	@Test
	public void searchFindsPostsHoldingTheWord() throws Exception {
		ForumSearchActivity screen = open(ForumSearchActivity.class, new Intent(), R.id.base_swipe_list);
		screen.findViewById(R.id.start_search_iv).performClick();
		// An empty search box is refused by a toast without any request.
		waitUntil("the refusal", () -> "请输入搜索内容".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) screen.findViewById(R.id.search_ed)).setText("糖尿病");
		screen.findViewById(R.id.start_search_iv).performClick();
		// Two seeded posts hold the word, listed in the order the service returns them.
		waitUntil("the results", () -> list.getAdapter().getItemCount() == 2);
		assertEquals("糖尿病足的护理", text(row(list, 0), R.id.title_tv));
		assertEquals("糖尿病患者的饮食管理", text(row(list, 1), R.id.title_tv));
		String words = "搜索 " + System.nanoTime(); // two words
		// Posted directly to the service, and the search finds it by its full two-word title.
		HttpController.postForum("http://app.forum.example/bbs/addTopic", words, "正文", cookie);
		((EditText) screen.findViewById(R.id.search_ed)).setText(words);
		screen.findViewById(R.id.start_search_iv).performClick();
		waitUntil("the post", () -> list.getAdapter().getItemCount() == 1 && text(row(list, 0), R.id.title_tv).equals(words));
		((EditText) screen.findViewById(R.id.search_ed)).setText("没有这个词");
		screen.findViewById(R.id.start_search_iv).performClick();
		// With no match the list is replaced by the empty-result layout.
		waitUntil("no result", () -> screen.findViewById(R.id.no_search_forum_data_layout).getVisibility() == View.VISIBLE);
	}

	@Test
	public void aPostWithAPictureGoesToTheTopOfTheForum() throws Exception {
		WritePostActivity screen = Robolectric.buildActivity(WritePostActivity.class, new Intent()).setup().get();
		String title = "图片 " + System.nanoTime();
		((EditText) screen.findViewById(R.id.topic_ed)).setText(title);
		EditText content = (EditText) screen.findViewById(R.id.content_ed);
		content.setText("请看片子");
		// With the cursor at the end, the picture goes after the text; that is why the body below
		// starts with the text and then the image.
		content.setSelection(content.length());
		screen.findViewById(R.id.forum_add_pic_iv).performClick();
		// The picker is not run. The test hands the screen a result holding a picture path as if
		// it had been chosen.
		IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult(); // PicChooseAndNoClipActivity
		shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("clippath", pickedPicture()));
		// The picture is uploaded first, and only then does an ImageSpan appear in the content.
		waitUntil("the uploaded picture", () -> content.getText().getSpans(0, content.length(), ImageSpan.class).length == 1);
		screen.findViewById(R.id.post_tv).performClick();
		// A successful post closes the screen.
		waitUntil("the post", screen::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode()); // the home list reloads
		JSONObject newest = new JSONArray(HttpController.getStringContent(app, LIST, cookie)).getJSONObject(0);
		assertEquals(title, newest.getString("title"));
		String body = newest.getString("contents");
		// The body is the text, a <br>, then an img tag whose src is on the picture host.
		assertTrue(body, body.startsWith("请看片子<br><img src=\"http://pic.example/bbs/pic/"));
		// The regex keeps only the src of the img tag; the file downloaded from it is compared
		// byte for byte with PNG.
		assertArrayEquals(PNG, HttpController.download(body.replaceAll(".*<img src=\"([^\"]+)\".*", "$1")));
	}

	@Test
	public void aPostNeedsATitleAndContent() throws Exception {
		WritePostActivity screen = Robolectric.buildActivity(WritePostActivity.class, new Intent()).setup().get();
		// Checked locally and synchronously, so the toast can be read right after the click. The
		// title is checked before the content.
		screen.findViewById(R.id.post_tv).performClick();
		assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) screen.findViewById(R.id.topic_ed)).setText("标题");
		screen.findViewById(R.id.post_tv).performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) screen.findViewById(R.id.content_ed)).setText("  "); // the service refuses it; the draft stays
		screen.findViewById(R.id.post_tv).performClick();
		// Blank content passes the local checks but the service refuses it, so the toast comes
		// later and must be awaited.
		waitUntil("the refusal", () -> "标题和内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(screen.isFinishing());
		assertEquals("标题", text(screen, R.id.topic_ed));
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
	}

	@Test
	public void aPersonsTopicsRepliesAndCounts() throws Exception {
		// Person "1002" is someone else, so the bar shows "Ta的帖子" and the pages hold that person's
		// topics and replies.
		MyForumActivity screen = Robolectric.buildActivity(MyForumActivity.class,
				new Intent().putExtra("personid", "1002").setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).setup().get();
		View top = screen.getWindow().getDecorView();
		assertEquals("Ta的帖子", text(top, R.id.top_bar_title_tv));
		// Both counts come from the service, so the test waits on the first of them.
		waitUntil("the counts", () -> text(top, R.id.num_hui_tv).equals("回帖数：3"));
		assertEquals("发帖数：4", text(top, R.id.num_tie_tv));
		// Page 0 holds the person's topics and page 1 their replies, each in its own RecyclerView.
		FragmentPagerItemAdapter pages = (FragmentPagerItemAdapter) ((ViewPager) screen.findViewById(R.id.viewpager)).getAdapter();
		RecyclerView topics = (RecyclerView) pages.getPage(0).getView().findViewById(R.id.refreshview);
		RecyclerView replies = (RecyclerView) pages.getPage(1).getView().findViewById(R.id.refreshview);
		waitUntil("the topics", () -> topics.getAdapter().getItemCount() == 4);
		assertEquals("门诊排班调整", text(row(topics, 0), R.id.title_tv));
		waitUntil("the replies", () -> replies.getAdapter().getItemCount() == 3);
		assertEquals("可能是肝功能问题，建议复查。", text(row(replies, 0), R.id.reply_content_tv));
		assertEquals("张三", text(row(replies, 0), R.id.topic_user_nickname_tv));
		String title = "我的 " + System.nanoTime(); // and my own posts, as the forum shows them
		// The body contains a <br> so the row's rendering of markup can be checked.
		HttpController.postForum("http://app.forum.example/bbs/addTopic", title, "第一行<br>第二行", cookie);
		MyForumActivity mine = Robolectric.buildActivity(MyForumActivity.class,
				new Intent().putExtra("personid", DataManager.getInstance().getCookieId(app))).setup().get();
		RecyclerView myTopics = (RecyclerView) ((FragmentPagerItemAdapter) ((ViewPager) mine.findViewById(R.id.viewpager))
				.getAdapter()).getPage(0).getView().findViewById(R.id.refreshview);
		waitUntil("my topics", () -> myTopics.getAdapter().getItemCount() > 0);
		// Title and content are joined by a space, and the <br> shows as a newline in the content
		// view.
		assertEquals(title + " 第一行\n第二行", text(row(myTopics, 0), R.id.title_tv) + " " + text(row(myTopics, 0), R.id.content_tv));
	}

	@Test
	public void aPictureInAPostShowsOnceDownloaded() throws Exception {
		ForumDetailActivity screen = open(ForumDetailActivity.class, new Intent().putExtra("id", "5"), R.id.recyclerview);
		// Post "5" has no replies, so only its author and body rows appear.
		waitUntil("the post", () -> list.getAdapter().getItemCount() == 2);
		ImageView avatar = (ImageView) row(list, 0).findViewById(R.id.user_iv); // the author's, served
		waitUntil("the avatar", () -> avatar.getDrawable() instanceof BitmapDrawable);
		// Touching at half the avatar's right edge lands on the avatar, which opens its author's
		// posts.
		touch(row(list, 0), avatar.getRight() / 2f); // on it: the author's posts
		idle();
		// The author's id is passed on as "personid".
		assertEquals("1001", shadowOf(screen).getNextStartedActivity().getStringExtra("personid"));
		TextView body = (TextView) row(list, 1).findViewById(R.id.content_tv); // a RichText
		// The condition waits until the single ImageSpan's drawable is a bitmap 6 pixels wide,
		// which tells the served picture apart from whatever the span held before the download.
		waitUntil("the picture", () -> {
			ImageSpan[] images = ((Spanned) body.getText()).getSpans(0, body.length(), ImageSpan.class);
			return images.length == 1 && images[0].getDrawable() instanceof BitmapDrawable
					&& ((BitmapDrawable) images[0].getDrawable()).getBitmap().getWidth() == 6; // the served 6x4 picture
		});
	}
}
