/*
 * Tests picking a single picture in PicChooseAndNoClipActivity, with Gallery putting picture files
 * and MediaStore rows in place before the screen opens. open() builds the activity and waits for
 * the grid to fill, tick() clicks a cell's checkbox and drains the main looper, and confirm()
 * clicks the OK view and waits for the activity to finish. The tests then read the result code and
 * the "clippath" extra. Grid position 0 is the camera cell, so the first picture is at position 1.
 */
package com.gu.imagescan;

import static com.gu.Ui.await;
import static com.gu.Ui.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.GridView;

import com.gu.AppTestRunner;
import com.gu.appapplication.data.DataManager;

/**
 * Picking one picture from the gallery (PicChooseAndNoClipActivity), as the certification and patient-record
 * screens start it for a result.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PickPictureTest {
	/**
	 * Set by open() or directly by the SD-card test, and read by tick(), confirm() and the result
	 * checks.
	 */
	private PicChooseAndNoClipActivity activity;
	private GridView grid;

	@Test
	public void aTickedPictureIsCopiedAndItsPathReturned() throws Exception {
		// mount() must come before add(), which writes under external storage and inserts through
		// the provider that mount() registers.
		Gallery.mount();
		String photo = Gallery.add("DCIM/Camera", "IMG_1.jpg", "image/jpeg", 1);
		open();
		// The adapter's items are file paths, so a picture's item equals the path add() returned.
		assertEquals(photo, grid.getAdapter().getItem(1));
		tick(1);
		confirm();

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		File copy = new File(shadowOf(activity).getResultIntent().getStringExtra("clippath"));
		// The result is a copy placed in DataManager's picture folder, not the picked file itself.
		assertEquals(new File(DataManager.getInstance().getPicPath()), copy.getParentFile());
		assertTrue(copy.getName().endsWith(".jpg"));
		// Height 6 is the height Gallery draws, so the copy decodes as the same picture.
		assertEquals(6, BitmapFactory.decodeFile(copy.getPath()).getHeight());
	}

	@Test
	public void theCameraFolderComesFirstAndOnlyJpegAndPngAreListed() throws Exception {
		Gallery.mount();
		// None of these folders' pictures may be listed, because the count below leaves room only
		// for the Camera folder.
		for (String folder : new String[] { "Pictures/Screenshots", "Download", "WeiXin", "tencent/QQ" }) {
			Gallery.add(folder, "a.png", "image/png", 1);
		}
		// Modified times 2, 3 and 4: the GIF sits between the two listed pictures and must be
		// skipped, while 2 before 4 shows oldest first.
		String older = Gallery.add("DCIM/Camera", "IMG_2.png", "image/png", 2);
		Gallery.add("DCIM/Camera", "IMG_3.gif", "image/gif", 3);
		String newer = Gallery.add("DCIM/Camera", "IMG_1.jpg", "image/jpeg", 4);
		open();
		// the camera cell, then the Camera folder's pictures, oldest first
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals(older, grid.getAdapter().getItem(1));
		assertEquals(newer, grid.getAdapter().getItem(2));
	}

	@Test
	public void withNoPictureTickedOrOneThatCannotBeDecodedNoPathIsReturned() throws Exception {
		Gallery.mount();
		// Position 1 is therefore a cell whose file holds no picture.
		Gallery.broken("DCIM/Camera", "IMG_1.jpg");
		open();
		View ok = activity.findViewById(R.id.pic_modify_tv_resouceproject);
		// OK cannot be clicked until something is ticked.
		assertFalse(ok.isClickable());
		tick(1);
		tick(1); // untick
		assertFalse(ok.isClickable());
		// The OK background level follows the tick: 0 with nothing ticked, 1 with one picture
		// ticked.
		assertEquals(0, ok.getBackground().getLevel());
		tick(1);
		assertTrue(ok.isClickable());
		assertEquals(1, ok.getBackground().getLevel());
		confirm();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// The result is still RESULT_OK, but with no path, and no copy is left in the picture
		// folder.
		assertNull(shadowOf(activity).getResultIntent().getStringExtra("clippath"));
		assertEquals(0, new File(DataManager.getInstance().getPicPath()).list().length);
	}

	@Test
	public void withoutAnSdCardNothingIsScanned() {
		// Without Gallery.mount() the storage is not mounted, so the screen shows a toast and an
		// empty grid.
		activity = Robolectric.buildActivity(PicChooseAndNoClipActivity.class, intent()).setup().get();
		assertEquals("SD卡无法访问", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((GridView) activity.findViewById(R.id.child_grid)).getAdapter().getCount());
	}

	private static Intent intent() {
		return new Intent(RuntimeEnvironment.getApplication(), PicChooseAndNoClipActivity.class);
	}

	private void open() throws InterruptedException {
		activity = Robolectric.buildActivity(PicChooseAndNoClipActivity.class, intent()).setup().get();
		grid = (GridView) activity.findViewById(R.id.child_grid);
		// Both checks are needed: the adapter must hold at least one picture beyond the camera
		// cell, and the grid must have laid out that cell for getChildAt(1) to work.
		await(() -> grid.getAdapter().getCount() > 1 && grid.getChildCount() > 1);
	}

	private void tick(int position) {
		grid.getChildAt(position).findViewById(R.id.child_checkbox).performClick();
		// Runs the work posted to the main looper so that the tick's effect on the OK view is
		// visible.
		idle();
	}

	private void confirm() throws InterruptedException {
		activity.findViewById(R.id.pic_modify_tv_resouceproject).performClick();
		// Finishing is the sign that the result has been set and can be read.
		await(activity::isFinishing);
	}
}
