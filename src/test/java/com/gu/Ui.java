package com.gu;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gu.appapplication.data.DataManager;

/** What a test does on the screen: wait for background work, pull a list, read rows, tap a dialog button. */
public class Ui {
	/** A 6x4 PNG. */
	public static final byte[] PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAYAAAAECAIAAAAiZtkUAAAAEUlEQVR4nGM4ISeHhhjIFQIArqkYYZdivB4AAAAASUVORK5CYII=");

	/**
	 * Runs the main looper until the condition holds (requests and AsyncTasks run on other threads). The condition is
	 * read only while no AsyncTask runs: many tasks fill a shown list in the background and tell it on the main thread.
	 */
	public static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		for (int i = 0; i < 500; i++) {
			boolean settled = tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty();
			shadowOf(Looper.getMainLooper()).idle();
			if (settled && condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	public static void await(BooleanSupplier done) throws InterruptedException {
		waitUntil("the screen", done);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the given time pass on the main thread (delayed posts run). */
	public static void idle(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** A finger put down and lifted at x, halfway down the view. */
	public static void touch(View v, float x) {
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, v.getHeight() / 2f, 0));
		}
	}

	/** Starts the activity the intent names, as the system does. */
	@SuppressWarnings("unchecked")
	public static Activity start(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	public static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	/** A finger dragged over the view by dy pixels (positive: down). */
	public static void drag(View view, float dy) {
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < actions.length; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(0, i * 50, actions[i], x, y + dy * Math.min(i, 2) / 2, 0));
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The row at the position, scrolled into view. */
	public static View row(RecyclerView list, int position) {
		list.scrollToPosition(position);
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	/** The text of the view with the id in each row of the list (its loading footer left out). */
	public static List<String> rows(ListView list, int id) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getCount() - list.getFooterViewsCount(); i++) {
			texts.add(text(list.getAdapter().getView(i, null, list), id));
		}
		return texts;
	}

	public static String text(View root, int id) {
		return ((TextView) (id == 0 ? root : root.findViewById(id))).getText().toString();
	}

	/** Taps the button showing the text in the dialog shown last. */
	public static void tapInDialog(String text) {
		ArrayList<View> found = new ArrayList<View>();
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		found.removeIf(v -> !v.isClickable());
		found.get(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A picture as the picture picker leaves it on the card; its path is the picker's "clippath". */
	public static String pickedPicture() throws Exception {
		File f = new File(DataManager.getInstance().getPicPath(), System.nanoTime() + ".jpg");
		Files.write(f.toPath(), PNG);
		return f.getPath();
	}
}
