/*
 * Tests the chat's multi-picture path: ticking pictures in PicShowActivity, going through
 * PreviewActivity and sending, which starts the chat with the copied paths. Before each test the
 * client type is saved as "D", the storage is mounted and the picture folder path is noted,
 * because every sent file must be a copy in that folder. open() starts PicShowActivity with chat
 * extras and a new conversation id each time, then waits for the grid. startedBy() waits for the
 * next activity start, since sending starts the chat only after the copies are made.
 */
package com.gu.imagescan;

import static com.gu.Ui.await;
import static com.gu.Ui.idle;
import static com.gu.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.gu.AppTestRunner;
import com.gu.appapplication.data.DataManager;

/**
 * Sending pictures in a chat: picking several in PicShowActivity (as the chat's photo button opens it), previewing
 * them in PreviewActivity and sending, which hands the copied files to the chat screen.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SendPicturesTest {
	private PicShowActivity activity;
	private GridView grid;
	/**
	 * Read once in start() and used to build the expected paths as dir + "/" + name.
	 */
	private String dir;

	@Before
	public void start() throws Exception {
		DataManager.getInstance().saveClientType(RuntimeEnvironment.getApplication(), "D"); // the doctor's app
		Gallery.mount();
		dir = DataManager.getInstance().getPicPath();
	}

	@Test
	public void picturesPickedPreviewedAndSentGoToTheChat() throws Exception {
		String a = Gallery.add("DCIM/Camera", "a.png", "image/png", 1);
		String b = Gallery.add("DCIM/Camera", "b.jpg", "image/jpeg", 2);
		open();
		// Positions 1 and 2 hold a and b, listed oldest first by their modified times 1 and 2.
		tick(1);
		tick(2);
		assertEquals("预览(2)", text(activity, R.id.textView));
		activity.findViewById(R.id.textView).performClick();
		Intent toPreview = shadowOf(activity).getNextStartedActivity();
		// The preview gets the ticked paths in grid order.
		assertEquals(Arrays.asList(a, b), toPreview.getStringArrayListExtra("filenamelist"));

		PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, toPreview).setup().get();
		// Each page's ImageView is tagged with its path, so findViewWithTag finds the page for a.
		ImageView page = (ImageView) preview.findViewById(R.id.pic_vp).findViewWithTag(a);
		await(() -> page.getDrawable() != null);
		// Width 8 is the width of the picture Gallery writes.
		assertEquals(8, page.getDrawable().getIntrinsicWidth());
		CheckBox choose = (CheckBox) preview.findViewById(R.id.choose_pic_rd_btn);
		// Chooses the first picture; the checkbox then follows whichever page is current.
		choose.performClick();
		((ViewPager) preview.findViewById(R.id.pic_vp)).setCurrentItem(1);
		idle();
		assertFalse(choose.isChecked()); // the second picture is not chosen yet
		choose.performClick();
		// Both pages chosen, so the send text counts 2.
		assertEquals("发送(2张)", text(preview, R.id.pic_send_tv_resouceproject));
		preview.findViewById(R.id.pic_send_tv_resouceproject).performClick();

		Intent chat = startedBy(preview);
		assertEquals("DOCTOR_CHAT_ACTION", chat.getAction());
		// The flags must be exactly these two and no others.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, chat.getFlags());
		assertTrue(chat.getBooleanExtra("SEND_PIC_LIST", false));
		// Comma-joined with a trailing comma, and each copy keeps its source file name inside dir.
		assertEquals(dir + "/a.png," + dir + "/b.jpg,", chat.getStringExtra("sendpiclist"));
		assertEquals(6, BitmapFactory.decodeFile(dir + "/a.png").getHeight());
		assertEquals(6, BitmapFactory.decodeFile(dir + "/b.jpg").getHeight());
	}

	@Test
	public void sendingFromTheGridSendsSmallCopiesOfWhatIsStillTicked() throws Exception {
		Gallery.add("DCIM/Camera", "a.png", "image/png", 1);
		Gallery.add("DCIM/Camera", "b.png", "image/png", 2);
		open();
		tick(1);
		// The second tick unticks, so with nothing ticked the send view cannot be clicked.
		tick(1);
		assertFalse(activity.findViewById(R.id.pic_send_tv_resouceproject).isClickable());
		tick(1);
		tick(2);
		// b is ticked and then unticked, so only a remains.
		tick(2);
		assertEquals("发送(1张)", text(activity, R.id.pic_send_tv_resouceproject));
		activity.findViewById(R.id.pic_send_tv_resouceproject).performClick();

		// A limit of -1 keeps the trailing empty string, so one path gives two elements.
		String[] sent = startedBy(activity).getStringExtra("sendpiclist").split(",", -1);
		assertEquals(Arrays.asList(sent[0], ""), Arrays.asList(sent)); // one path and a comma
		File copy = new File(sent[0]);
		assertEquals(new File(dir), copy.getParentFile());
		// A PNG source still comes back as a .jpg copy with the source width of 8.
		assertTrue(copy.getName().endsWith(".jpg"));
		assertEquals(8, BitmapFactory.decodeFile(copy.getPath()).getWidth());
	}

	@Test
	public void aPictureThatCannotBeCopiedIsNotSent() throws Exception {
		Gallery.add("DCIM/Camera", "a.png", "image/png", 1);
		Gallery.broken("DCIM/Camera", "b.jpg");
		open();
		// Tapping the cell at grid position 2 (b) gives preview position 1, because the camera
		// cell is not counted.
		grid.performItemClick(grid.getChildAt(2), 2, 2); // a picture tapped: the folder from that picture on
		Intent toPreview = shadowOf(activity).getNextStartedActivity();
		assertEquals(1, toPreview.getIntExtra("position", -1));
		PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, toPreview).setup().get();
		// Chooses the undecodable picture before sending it.
		preview.findViewById(R.id.choose_pic_rd_btn).performClick();
		preview.findViewById(R.id.pic_send_tv_resouceproject).performClick();
		// Waits for the copy work to finish, so that a missing start means none was made rather
		// than not yet made.
		Gallery.afterTasks();
		assertNull(shadowOf(preview).getNextStartedActivity());
		assertFalse(preview.isFinishing());
	}

	private void open() throws InterruptedException {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PicShowActivity.class);
		intent.putExtra("toNickName", "张三");
		intent.putExtra("name", "2001");
		// nanoTime gives each open() a conversation id of its own.
		intent.putExtra("conversationId", "c-" + System.nanoTime());
		activity = Robolectric.buildActivity(PicShowActivity.class, intent).setup().get();
		grid = (GridView) activity.findViewById(R.id.child_grid);
		await(() -> grid.getAdapter().getCount() > 1 && grid.getChildCount() > 1);
	}

	private void tick(int position) {
		grid.getChildAt(position).findViewById(R.id.child_checkbox).performClick();
		idle();
	}

	private static Intent startedBy(Activity screen) throws InterruptedException {
		// peek leaves the intent in place while waiting, and get then takes it.
		await(() -> shadowOf(screen).peekNextStartedActivity() != null);
		return shadowOf(screen).getNextStartedActivity();
	}
}
