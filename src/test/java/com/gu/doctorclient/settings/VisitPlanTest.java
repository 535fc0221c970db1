/*
 * Tests the weekly visiting plan table, its plan editor and the editor's address list, all for a
 * logged-in doctor. Cells are found by their integer tag under R.id.sv. choose taps cells to
 * select them, and the edit or delete control then acts on the selection; edit starts the editor
 * for result. The editor is started through editor, which waits for address rows, or through
 * addressless, which waits for the no-address panel. Results go back to the table with
 * receiveResult, and table() is called again to check what the service stored.
 */
package com.gu.doctorclient.settings;

import com.gu.Ui;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.gu.AppTestRunner;
import com.gu.Session;
import com.gu.appapplication.data.DataManager;
import com.gu.appapplication.jsonbean.DoctorVisitPlanItemJsonBean;
import com.gu.doctorclient.R;

/**
 * The weekly visiting plan (3 rows x 7 days, cell = row * 7 + day), opened from the Me screen with the
 * doctor's id, its editor and the custom addresses. The stand-in service holds plans in cells 1 and 9 and the
 * addresses 地址0 and 地址1.
 */
@RunWith(AppTestRunner.class)
public class VisitPlanTest {
	@Before
	public void logIn() throws Exception {
		// Each test starts with the doctor logged in; one test then switches to a new account.
		Session.doctorLoggedIn();
	}

	@Test
	public void plansAreShownAndTwoAreDeleted() throws Exception {
		Activity table = table();
		// By cell = row * 7 + day, cell 1 is row 0 day 1 and cell 9 is row 1 day 2.
		assertEquals("普通 地址0|专家 地址0", cells(table, 1, 9));
		View cell = table.findViewById(R.id.sv).findViewWithTag(1), cost = cell.findViewById(R.id.text_label);
		// A plan cell's cost label is visible and has the same width and height as the cell.
		assertEquals(cell.getWidth() + "x" + cell.getHeight() + " " + View.VISIBLE, // its band is drawn in the cell's corner
				cost.getWidth() + "x" + cost.getHeight() + " " + cost.getVisibility());
		assertEquals("人民医院门诊楼3层", Ui.text(table, R.id.doc_address_value_tv));
		View delete = table.findViewById(R.id.delete_tv);
		// Selecting both plan cells makes the delete control visible.
		choose(table, 1, 9);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		// Delete waits on the service and then hides the control, so its visibility marks the end
		// of the round trip.
		Ui.await(() -> delete.getVisibility() == View.INVISIBLE);
		assertEquals("|", cells(table, 1, 9));
		// A freshly started table is also empty, so the deletion reached the service.
		assertEquals("|", cells(table(), 1, 9));
	}

	@Test
	public void aPlanIsSavedForTwoChosenCells() throws Exception {
		Activity table = table();
		// Cells 5 and 12 are day 5 of rows 0 and 1.
		choose(table, 5, 12);
		table.findViewById(R.id.edit_tv).performClick();
		IntentForResult started = shadowOf(table).getNextStartedActivityForResult();
		Activity editor = editor(started.intent);
		editor.findViewById(R.id.save_tv).performClick();
		// Saving before a type is chosen only shows a toast; the editor stays open.
		assertEquals("您还没有选择\"出诊类型\"", ShadowToast.getTextOfLatestToast());
		expertAt80(editor);
		((LinearLayout) editor.findViewById(R.id.address_list_ll)).getChildAt(1).performClick();
		// Lets the dialogs' choices reach the type and cost labels before they are read.
		Ui.idle();
		assertEquals("专家门诊 ￥80", Ui.text(editor, R.id.type_value) + " " + Ui.text(editor, R.id.cost_value));
		editor.findViewById(R.id.save_tv).performClick();
		Ui.await(editor::isFinishing);
		// The editor's result is handed back so that the table redraws both cells from it.
		shadowOf(table).receiveResult(started.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		assertEquals("专家 地址1|专家 地址1", cells(table, 5, 12));
		Activity reloaded = table();
		assertEquals("专家 地址1|专家 地址1", cells(reloaded, 5, 12));
		choose(reloaded, 5); // one cell alone opens the editor with its plan
		reloaded.findViewById(R.id.edit_tv).performClick();
		Activity again = editor(shadowOf(reloaded).getNextStartedActivityForResult().intent);
		assertEquals("专家门诊 ￥80", Ui.text(again, R.id.type_value) + " " + Ui.text(again, R.id.cost_value));
		// The saved plan brings back its address, the second row.
		assertEquals(1, chosenAddress(again));
	}

	@Test
	public void anAddressIsAddedAndDeleted() throws Exception {
		Activity table = table();
		// Cell 20 is row 2 day 6, the last cell of the table.
		choose(table, 20);
		table.findViewById(R.id.edit_tv).performClick();
		Intent intent = shadowOf(table).getNextStartedActivityForResult().intent;
		Activity editor = editor(intent);
		editor.findViewById(R.id.add_address_tv).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.confirm_tv).performClick();
		// An empty name is refused with a toast and the dialog stays open for the next try.
		assertEquals("地址不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) dialog.findViewById(R.id.editname_ed)).setText("城东诊所");
		dialog.findViewById(R.id.confirm_tv).performClick();
		// The added address becomes the third row and is marked chosen.
		Ui.await(() -> addresses(editor).getChildCount() == 3);
		assertEquals("地址2 城东诊所", address(editor, 2));
		assertEquals(2, chosenAddress(editor));

		// Starting the editor again with the same intent shows the list as the service stored it.
		Activity reloaded = editor(intent);
		assertEquals("地址2 城东诊所", address(reloaded, 2));
		// A long click on the row opens the dialog that holds the delete control.
		addresses(reloaded).getChildAt(2).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.delete_tv).performClick();
		Ui.await(() -> addresses(reloaded).getChildCount() == 2);
		Activity afterDelete = editor(intent);
		assertEquals(2, addresses(afterDelete).getChildCount());
		// The earlier second row is unchanged; only the added address was removed.
		assertEquals("地址1 社区卫生服务中心2楼", address(afterDelete, 1));
	}

	@Test
	public void withNoAddressesTheEditorShowsAndKeepsThePlan() throws Exception {
		// A freshly created account is logged in, replacing the doctor from setup.
		Session.loggedIn(Session.newAccount(3)); // a doctor with no addresses
		Activity table = table();
		choose(table, 3);
		table.findViewById(R.id.edit_tv).performClick();
		Activity editor = addressless(shadowOf(table).getNextStartedActivityForResult().intent);
		expertAt80(editor);
		// Lets the chosen type and cost settle before save is tapped.
		Ui.idle();
		editor.findViewById(R.id.save_tv).performClick();
		Ui.await(editor::isFinishing);

		Activity reloaded = table();
		choose(reloaded, 3);
		reloaded.findViewById(R.id.edit_tv).performClick();
		Activity again = addressless(shadowOf(reloaded).getNextStartedActivityForResult().intent);
		assertEquals("专家门诊 ￥80", Ui.text(again, R.id.type_value) + " " + Ui.text(again, R.id.cost_value));
		// Saving the reopened editor finishes it with the stored plans in its result.
		again.findViewById(R.id.save_tv).performClick();
		Ui.await(again::isFinishing);
		@SuppressWarnings("unchecked")
		List<DoctorVisitPlanItemJsonBean> stored = (List<DoctorVisitPlanItemJsonBean>) shadowOf(again).getResultIntent()
				.getSerializableExtra("list"); // the plans as the service holds them
		// The cost comes back from the service as the string "80".
		assertEquals("80", stored.get(0).getDoctorWorkExpenses());
	}

	/** The table as the Me screen opens it, once its plans are in. */
	private static Activity table() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DoctorVisitingPlanChooseActivity.class);
		// The table is given the logged-in doctor's cookie id as "doctorid".
		intent.putExtra("doctorid", DataManager.getInstance().getCookieId(RuntimeEnvironment.getApplication()));
		Activity table = Ui.start(intent);
		// The table shows a loading dialog while its plans load; its dismissal means the cells are
		// filled.
		Ui.await(() -> !ShadowDialog.getLatestDialog().isShowing()); // "请稍后..."
		return table;
	}

	private static void choose(Activity table, int... cells) {
		for (int c : cells) {
			table.findViewById(R.id.sv).findViewWithTag(c).performClick();
		}
	}

	/** Each cell's type and address title, "" for a cell with no plan, joined by "|". */
	private static String cells(Activity table, int... cells) {
		String[] shown = new String[cells.length];
		for (int i = 0; i < cells.length; i++) {
			View cell = table.findViewById(R.id.sv).findViewWithTag(cells[i]);
			// A cell has a plan exactly when its type label is visible.
			boolean plan = cell.findViewById(R.id.item_type_tv).getVisibility() == View.VISIBLE;
			shown[i] = plan ? Ui.text(cell, R.id.item_type_tv) + " " + Ui.text(cell, R.id.item_address_tv) : "";
		}
		return String.join("|", shown);
	}

	private static Activity editor(Intent intent) throws Exception {
		Activity editor = Ui.start(intent);
		// Address rows appear only after the editor's asynchronous load.
		Ui.await(() -> addresses(editor).getChildCount() > 0);
		return editor;
	}

	/** Picks 专家门诊 and a cost of 80 in the editor's two dialogs. */
	private static void expertAt80(Activity editor) {
		editor.findViewById(R.id.setting_type_ll).performClick();
		// Item 1 of the type dialog is the expert clinic.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		editor.findViewById(R.id.setting_cost_ll).performClick();
		AlertDialog cost = ShadowAlertDialog.getLatestAlertDialog();
		((SeekBar) cost.findViewById(R.id.seekbar_height)).setProgress(80);
		cost.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** The editor once it has found the doctor has no addresses. */
	private static Activity addressless(Intent intent) throws Exception {
		Activity editor = Ui.start(intent);
		// An account with no addresses shows the no-address panel instead of rows, so editor()
		// would never stop waiting.
		Ui.await(() -> editor.findViewById(R.id.no_address_add_ll).getVisibility() == View.VISIBLE);
		return editor;
	}

	private static LinearLayout addresses(Activity editor) {
		return editor.findViewById(R.id.address_list_ll);
	}

	private static String address(Activity editor, int i) {
		View row = addresses(editor).getChildAt(i);
		return Ui.text(row, R.id.address_name) + " " + Ui.text(row, R.id.address_value);
	}

	/** The index of the address row marked chosen. */
	private static int chosenAddress(Activity editor) {
		for (int i = 0; i < addresses(editor).getChildCount(); i++) {
			ImageView mark = addresses(editor).getChildAt(i).findViewById(R.id.choose_iv);
			// A chosen row's mark has drawable level 1; -1 is returned when no row is marked.
			if (mark.getDrawable().getLevel() == 1) {
				return i;
			}
		}
		return -1;
	}
}
