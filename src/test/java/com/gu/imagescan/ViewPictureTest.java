/*
 * Tests SimplePreviewActivity, which shows one picture full screen according to its "from" extra.
 * With "fromlocal" it reads the file named by "bitmapkey"; with "fromserver" it reads the message
 * set on the application through setTempMSG. The image view appears only once a picture is
 * decoded, so the tests wait for it to exist, and shown() unwraps its drawable into a bitmap so
 * pixels can be compared with Gallery.COLOUR. A file that cannot be decoded leaves the view absent
 * and the back arrow of the placeholder in use.
 */
package com.gu.imagescan;

import static com.gu.Screens.start;
import static com.gu.Ui.await;
import static com.gu.Ui.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.avos.avoscloud.im.v2.messages.AVIMImageMessage;
import com.gu.AppTestRunner;
import com.gu.Session;
import com.gu.appapplication.AppApplication;

/**
 * One chat or certification picture full screen (SimplePreviewActivity), from the phone or from the chat service.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewPictureTest {
	@Test
	public void aPictureOnThePhoneIsShown() throws Exception {
		Gallery.mount();
		Activity screen = start(SimplePreviewActivity.class, "from", "fromlocal", "bitmapkey",
				Gallery.add("baikemychat/pic", "x.png", "image/png", 1));
		await(() -> screen.findViewById(R.id.image) != null);
		// (4, 3) lies inside the 8x6 picture, which is filled entirely with COLOUR.
		assertEquals(Gallery.COLOUR, shown(screen).getPixel(4, 3));
	}

	@Test
	public void aPictureFromTheChatServiceIsShown() throws Exception {
		Gallery.mount();
		String patient = String.valueOf(System.nanoTime());
		// The message wraps a local file, and sending it uploads the file.
		final AVIMImageMessage msg = new AVIMImageMessage(Gallery.add("DCIM/Camera", "p.png", "image/png", 1));
		// The conversation is created by a client named by the new patient id, with the doctor as
		// a member; errors in the callbacks are ignored and the wait on the file URL decides.
		AVIMClient.getInstance(patient).createConversation(Arrays.asList(patient, Session.DOCTOR),
				new HashMap<String, Object>(), new AVIMConversationCreatedCallback() {
					public void done(AVIMConversation conversation, AVException e) {
						conversation.sendMessage(msg, new AVIMConversationCallback() {
							public void done(AVException e) {
							}
						});
					}
				});
		// The file URL is set once the upload is done.
		await(() -> msg.getFileUrl() != null);

		// as the chat screen does for a picture it has not saved
		((AppApplication) RuntimeEnvironment.getApplication()).setTempMSG(msg);
		Activity screen = start(SimplePreviewActivity.class, "from", "fromserver");
		await(() -> screen.findViewById(R.id.image) != null);
		assertEquals(Gallery.COLOUR, shown(screen).getPixel(4, 3));
	}

	@Test
	public void aPictureThatCannotBeDecodedLeavesThePlaceholder() throws Exception {
		Gallery.mount();
		Activity screen = start(SimplePreviewActivity.class, "from", "fromlocal", "bitmapkey",
				Gallery.broken("baikemychat/pic", "x.jpg"));
		// There is no event to wait for when decoding fails, so a fixed pause and a drained looper
		// come before checking that the view is still absent.
		Thread.sleep(200);
		idle();
		assertNull(screen.findViewById(R.id.image));
		// The placeholder's back arrow must still close the screen.
		screen.findViewById(R.id.arrow_back_no_img).performClick();
		assertTrue(screen.isFinishing());
	}

	static Bitmap shown(Activity screen) {
		return ((BitmapDrawable) ((TouchImageView) screen.findViewById(R.id.image)).getDrawable()).getBitmap();
	}
}
