/*
 * Drives the outline note editor in Robolectric: a logged-in doctor taps a note row, saves it
 * under a unique name from the row's context menu, then opens a fresh editor and finds that name
 * among the saved notes to preview its content. Three helpers carry the waits. opened() starts the
 * editor, row() polls the list until a row with the given text is drawn, and menuItem() polls for
 * the menu fragment before tapping. The steps must stay in this order because each menu item acts
 * on the row tapped just before it.
 */
package com.gu.doctorclient.kanghubang;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.gu.AppTestRunner;
import com.gu.Session;
import com.gu.doctorclient.R;
import com.gu.doctorclient.kanghubang.edit.ContentEditActivity;
import com.gu.Ui;

/** The outline note editor keeps named snippets in kanghubang_note_table (nothing in the app starts it). */
@RunWith(AppTestRunner.class)
public class ContentEditTest {
	@Test
	public void aNoteIsSavedByNameAndReadBackInTheSavedList() throws Exception {
		Session.doctorLoggedIn();
		// System.nanoTime() keeps the name distinct from notes saved before, so the later search
		// cannot stop on an older note with the same prefix.
		String name = "作息" + System.nanoTime();
		FragmentActivity editor = opened();
		row(editor, "早睡").performClick();
		menuItem(editor, 5); // 存储该条记录
		Dialog naming = ShadowDialog.getLatestDialog();
		// Confirming while the name is still empty must be refused with a toast before the real
		// name is typed.
		naming.findViewById(R.id.set_note_name_confirm_tv).performClick();
		assertEquals("记录名不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) naming.findViewById(R.id.editname_ed)).setText(name);
		naming.findViewById(R.id.set_note_name_confirm_tv).performClick();
		assertEquals("保存记录成功", ShadowToast.getTextOfLatestToast());

		FragmentActivity reopened = opened(); // reads the saved notes from the table
		row(reopened, "早睡").performClick();
		menuItem(reopened, 7); // 从"我的备份"中选择
		Dialog savedDialog = ShadowAlertDialog.getLatestAlertDialog();
		GridView saved = savedDialog.findViewById(R.id.saved_section_gv);
		// The grid creates its child views asynchronously. Scanning before every adapter item has
		// a child would make getChildAt return null past the drawn children.
		Ui.await(() -> saved.getChildCount() == saved.getAdapter().getCount());
		int group = 0;
		// The loop has no bound, so it relies on the name having been saved above.
		while (!Ui.text(saved.getChildAt(group), R.id.savename_tv).equals(name)) {
			group++;
		}
		saved.performItemClick(saved.getChildAt(group), group, 0);
		assertEquals(name, Ui.text(savedDialog.getWindow().getDecorView(), R.id.choose_saved_name_tv));
		savedDialog.findViewById(R.id.look_saveddata_tv).performClick();
		View look = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// The preview text is compared exactly, including the tab and newline padding around the
		// row text.
		assertEquals("\t\t早睡\n\n\n", Ui.text(look, R.id.look_content_tv));
	}

	private static FragmentActivity opened() throws Exception {
		return (FragmentActivity) Ui.start(new Intent(RuntimeEnvironment.getApplication(), ContentEditActivity.class));
	}

	/** The note row showing the text, once the list shows it. */
	private static View row(FragmentActivity editor, String text) throws Exception {
		ListView lv = editor.findViewById(R.id.lv);
		// A one-element array lets the lambda record the match, since a lambda can only capture
		// effectively final locals.
		View[] found = new View[1];
		Ui.await(() -> {
			for (int i = 0; i < lv.getChildCount(); i++) {
				View content = lv.getChildAt(i).findViewById(R.id.content_ll);
				// Rows without content_ll are skipped. If several rows match, the last one in list
				// order is kept.
				if (content != null && Ui.text(content, R.id.content_tv).equals(text)) {
					found[0] = content;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** Taps an item of the note's context menu once it is shown. */
	private static void menuItem(FragmentActivity editor, int position) throws Exception {
		// Polls until the fragment tagged EDITMENUTAG has been added, because the menu appears
		// only after the row click is processed.
		Ui.await(() -> editor.getSupportFragmentManager().findFragmentByTag("EDITMENUTAG") != null);
		DialogFragment menu = (DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("EDITMENUTAG");
		// Entries are found by their view tag, which must equal the boxed position passed in, and
		// not by their index among the children.
		menu.getDialog().getWindow().getDecorView().findViewWithTag(position).performClick();
		Ui.idle();
	}
}
