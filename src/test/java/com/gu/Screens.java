package com.gu;

import static com.gu.Ui.idle;
import static com.gu.Ui.text;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.controller.JSONController;
import com.gu.appapplication.data.AddresslistDataUpdater;
import com.gu.appapplication.data.DataManager;

/**
 * Driving screens as the user does. AsyncTasks run at once on the thread that starts them (their replies come from
 * the in-process backend), so after a click and idle() the screen's request and its callback have run.
 */
public class Screens {
	public static void tasksInline() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** Starts the screen with an intent holding the extras (name, value, ...), as the app starts it. */
	public static <T extends Activity> T start(Class<T> screen, String... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return start(screen, intent);
	}

	public static <T extends Activity> T start(Class<T> screen, Intent intent) {
		T activity = Robolectric.buildActivity(screen, intent).setup().windowFocusChanged(true).get();
		idle();
		return activity;
	}

	/** Starts the screen last started by the app, with the intent it was given. */
	public static <T extends Activity> T next(Class<T> screen) {
		Intent intent = started();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return start(screen, intent);
	}

	/** The intent of the screen last started; older ones are dropped. */
	public static Intent started() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
		return intent;
	}

	/** Hands the result of a finished screen to the screen that started it for a result. */
	public static void back(Activity child, Activity parent) {
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		idle();
	}

	public static void click(View view) {
		view.performClick();
		idle();
	}

	public static void click(Activity activity, int id) {
		click(activity.findViewById(id));
	}

	public static void clickInDialog(int id) {
		click(ShadowDialog.getLatestDialog().findViewById(id));
	}

	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** The texts shown under root, a list's rows included. */
	public static List<String> texts(View root) {
		List<String> texts = new ArrayList<String>();
		if (root instanceof TextView) {
			texts.add(((TextView) root).getText().toString());
		} else if (root instanceof ListView) {
			for (int i = 0; i < ((ListView) root).getAdapter().getCount(); i++) {
				texts.addAll(texts(row((ListView) root, i)));
			}
		} else if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) root).getChildAt(i)));
			}
		}
		return texts;
	}

	/** A list's row as the list shows it. */
	public static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** The position of the first row that shows the text. */
	public static int rowOf(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (texts(row(list, i)).contains(text)) {
				return i;
			}
		}
		throw new AssertionError("no row shows " + text);
	}

	public static void clickRow(ListView list, int position) {
		shadowOf(list).performItemClick(position);
		idle();
	}

	public static void longClickRow(ListView list, int position) {
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, position), position, position);
		idle();
	}

	/** The first view under root of the class, or showing the text. */
	public static <T extends View> T find(View root, Class<T> type, String text) {
		if (type.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) {
			return type.cast(root);
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			T found = find(((ViewGroup) root).getChildAt(i), type, text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** What the contact list tab (AddressListFragment, top layer) does with the list it loads: keeps it in memory and in the database. */
	public static void contactsLoaded() {
		Context app = RuntimeEnvironment.getApplication();
		DataManager.getInstance().getUserQueue().clear();
		JSONController.parseAddressList(HttpController.getAdressList(app, "http://app.clinicapp.example/my/firends/special",
				DataManager.getInstance().getCookieStr(app)), DataManager.getInstance().getUserQueue());
		new AddresslistDataUpdater(app).clearAndUpdateDataBase(Session.DOCTOR, DataManager.getInstance().getUserQueue());
	}
}
