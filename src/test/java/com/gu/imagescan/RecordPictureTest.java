/*
 * Tests GridViewPreviewActivity opened with a "url" extra, as the record screen opens it.
 * ImageLoader is a singleton whose memory cache lasts across tests, so the first test clears its
 * URL to force a fetch and the second puts a bitmap in the cache to show that no fetch is needed.
 */
package com.gu.imagescan;

import static com.gu.Screens.start;
import static com.gu.Ui.await;
import static com.gu.imagescan.ViewPictureTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;

import android.app.Activity;
import android.graphics.Bitmap;

import com.gu.AppTestRunner;
import com.gu.appapplication.controller.ImageLoader;

import backend.Backend;

/**
 * A health-record picture full screen by its URL (GridViewPreviewActivity, as the patient's record opens it),
 * fetched from the backend.
 */
@RunWith(AppTestRunner.class)
public class RecordPictureTest {
	private static final String RECORD_PICTURE = "http://pic.example/records/1001/x.png";

	@Test
	public void aRecordPictureIsFetchedByItsUrl() throws Exception {
		Backend.start();
		// Removes any bitmap cached by an earlier run so that the picture has to be fetched.
		ImageLoader.getInstance().clearItem(RECORD_PICTURE);
		Activity screen = start(GridViewPreviewActivity.class, "url", RECORD_PICTURE);
		await(() -> ((TouchImageView) screen.findViewById(R.id.image)).getDrawable() != null);
		// Width 8 is the width of the picture as fetched.
		assertEquals(8, shown(screen).getWidth());
		// kept for the record's grid, which reloads on return
		assertEquals(shown(screen), ImageLoader.getInstance().getBitmapFromMemCache(RECORD_PICTURE));
	}

	@Test
	public void aRecordPictureInMemoryIsShownAndAnUnknownOneShowsNothing() throws Exception {
		Backend.start();
		String added = "http://pic.example/records/1001/just-added.png";
		Bitmap kept = Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888);
		ImageLoader.getInstance().addBitmapToMemoryCache(added, kept);
		assertEquals(kept, shown(start(GridViewPreviewActivity.class, "url", added)));

		Activity unknown = start(GridViewPreviewActivity.class, "url", "http://pic.example/records/1001/none.png");
		// Waits for queued AsyncTasks so that a late load cannot set a drawable after the null
		// check.
		Gallery.afterTasks();
		assertNull(((TouchImageView) unknown.findViewById(R.id.image)).getDrawable());
	}
}
