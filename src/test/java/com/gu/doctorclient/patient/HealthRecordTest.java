/*
 * Checks a patient's health file and the editors for its record fields, driven through the
 * com.gu.Screens helpers against backend patients 2001 to 2004, plus 2999, which the service
 * refuses. Before each test the setup logs in, sets tasks to run inline and loads contacts. Every
 * field list uses the ListView R.id.lv, so the private helpers find a row by its title, open the
 * editor that row leads to, and read back the shown content. Saved edits are checked on a list
 * screen started anew, so the test reads data loaded again rather than the editor's own state.
 */
package com.gu.doctorclient.patient;

import static com.gu.Screens.*;
import static com.gu.Ui.await;
import static com.gu.Ui.idle;
import static com.gu.Ui.text;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.*;

import com.gu.AppTestRunner;
import com.gu.Session;
import com.gu.appapplication.AppApplication;
import com.gu.appapplication.controller.HttpController;
import com.gu.doctorclient.R;
import com.gu.doctorclient.patient.information.*;
import com.gu.doctorclient.tab.addresslist.PersonDetailActivity;
import com.gu.doctorclient.tab.addresslist.PersonalTagManagerNewActivity;
import com.gu.doctorclient.tab.addresslist.remarkinfo.RemarkInfoActivity;
import com.gu.imagescan.GridViewPreviewActivity;
import com.gu.imagescan.PicChooseAndNoClipActivity;

/**
 * A patient's health file (opened from the contact's detail with "personid") and its records' fields.
 */
@RunWith(AppTestRunner.class)
public class HealthRecordTest {
	private AppApplication app;

	@Before
	public void loggedIn() throws Exception {
		app = Session.doctorLoggedIn();
		tasksInline();
		contactsLoaded();
	}

	@Test
	public void theFileOpensFromTheContactsDetail() {
		// The detail screen takes the patient under "id", while the file screens in the other
		// tests take "personid".
		click(start(PersonDetailActivity.class, "id", "2001"), R.id.health_ll);
		PatientInfoActivity file = next(PatientInfoActivity.class);
		assertEquals(asList("张三", "ZY2001", "老张"), asList(text(file, R.id.user_name_tv), text(file, R.id.num_tv), text(file, R.id.remark_tv)));
		// The age is derived, so only its form is checked: digits followed by the age suffix.
		assertTrue(text(file, R.id.age_tv).matches("\\d+岁"));
		assertTrue(texts(file.findViewById(R.id.his_tag)).contains("高血压"));
		assertTrue(texts(file.findViewById(R.id.first_diagnosis_content)).contains("过敏史：青霉素"));
		assertTrue(texts(file.findViewById(R.id.first_diagnosis_content)).contains("症状：头晕,")); // the ticked options
		assertTrue(texts(file.findViewById(R.id.define_diagnosis_content)).contains("血压平稳"));
	}

	@Test
	public void theGreenChannelIsOpened() {
		PatientInfoActivity file = start(PatientInfoActivity.class, "personid", "2003");
		assertEquals("已关闭", text(file, R.id.switch_state_tv));
		// The switch reacts to a raw touch rather than a click, and tap() then idles past its
		// delay.
		tap(file.findViewById(R.id.switcher));
		assertEquals("绿色通道已打开,与该用户聊天将免费!", ShadowToast.getTextOfLatestToast());
		// Opening the file again shows that the new state was stored, not only switched on screen.
		assertEquals("已打开", text(start(PatientInfoActivity.class, "personid", "2003"), R.id.switch_state_tv));
	}

	@Test
	public void theRemarkAndTagsChangedFromTheFileShowInIt() {
		PatientInfoActivity file = start(PatientInfoActivity.class, "personid", "2002");
		click(file, R.id.modify_remark);
		RemarkInfoActivity remark = next(RemarkInfoActivity.class);
		type(remark, R.id.remark_name_ed, "李老师");
		click(remark, R.id.save_tv);
		// After back() returns to the file, the file must show the new remark without being
		// reopened.
		back(remark, file);
		assertEquals("李老师", text(file, R.id.remark_tv));
		click(file, R.id.modify_group);
		PersonalTagManagerNewActivity tags = next(PersonalTagManagerNewActivity.class);
		// Tags are picked by their text inside all_tag_group, so the test does not depend on tag
		// order.
		click(find(tags.findViewById(R.id.all_tag_group), TextView.class, "高血压"));
		click(tags, R.id.save_tv);
		back(tags, file);
		assertTrue(texts(file.findViewById(R.id.his_tag)).contains("高血压"));
	}

	@Test
	public void basicInfoTakesAPresetFieldAndKeepsItsDefaults() { // a field of a preset title
		PatientInfoActivity file = start(PatientInfoActivity.class, "personid", "2004"); // the service gives the defaults
		click(file, R.id.patient_info_ll);
		BasicDiagnosisActivity basic = next(BasicDiagnosisActivity.class);
		ListView fields = basic.findViewById(R.id.lv);
		// A default that the service gives without a value shows the not-filled placeholder.
		assertEquals("未填写", shownIn(basic, "住院号")); // an unset default
		longClickRow(fields, rowOf(fields, "姓名"));
		// For a default field, the dialog action with id edit is refused with a message in a
		// dialog.
		clickInDialog(R.id.edit);
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("默认字段不能删除"));
		clickRow(fields, fields.getCount() - 1); // the footer: other information
		// The first option of the other-information chooser opens a text editor for that field.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 门诊号
		TextFieldActivity text = next(TextFieldActivity.class);
		type(text, R.id.ed, "MZ2004");
		click(text, R.id.save_tv);
		back(text, basic);
		// Reloading confirms the new field was saved.
		assertEquals("MZ2004", shownIn(reloaded(basic), "门诊号"));
		// The same action removes a field that is not a default, so after a reload its title is
		// gone from the list.
		longClickRow(fields, rowOf(fields, "门诊号"));
		clickInDialog(R.id.edit);
		assertFalse(texts(reloaded(basic).findViewById(R.id.lv)).contains("门诊号"));
		// Backing out of the list returns to the file, which still shows the patient's name.
		basic.onBackPressed();
		back(basic, file);
		assertEquals("赵六", text(file, R.id.user_name_tv));
	}

	@Test
	public void theFirstDiagnosisTakesANamedFieldAndReturnsWhatIsFilledIn() { // a field named by the doctor
		PatientInfoActivity file = start(PatientInfoActivity.class, "personid", "2001");
		click(file, R.id.modify_first_diagnosis);
		FirstDiagnosisActivity first = next(FirstDiagnosisActivity.class);
		// add() taps the footer row, then the kind in the dialog. btn_txt makes a text field.
		add(first, R.id.btn_txt);
		TextFieldActivity text = next(TextFieldActivity.class);
		// Saving without a field name is refused with a toast.
		click(text, R.id.save_tv);
		assertEquals("字段名不能为空", ShadowToast.getTextOfLatestToast());
		type(text, R.id.ed, "家族史");
		click(text, R.id.save_tv);
		back(text, first);
		assertEquals("未填写", shownIn(reloaded(first), "家族史"));
		first.onBackPressed();
		back(first, file);
		assertTrue(texts(file.findViewById(R.id.first_diagnosis_content)).contains("症状：头晕,")); // the checked options
		// A field that holds no value adds no line to the file's summary.
		assertFalse(texts(file.findViewById(R.id.first_diagnosis_content)).contains("家族史：")); // nothing filled in
	}

	@Test
	public void aTextFieldIsEdited() {
		TextFieldActivity text = field(first(), "主诉", TextFieldActivity.class);
		type(text, R.id.ed, "头痛一周");
		click(text, R.id.save_tv);
		assertEquals("头痛一周", shownIn(first(), "主诉"));
	}

	@Test
	public void aDateIsPicked() {
		TimeFieldActivity time = field(first(), "首诊日期", TimeFieldActivity.class);
		click(time, R.id.time_tv);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months start at 0, so month index 2 is saved as month 03.
		picker.updateDate(2024, 2, 15);
		click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
		click(time, R.id.save_tv);
		assertEquals("2024-03-15", shownIn(first(), "首诊日期"));
	}

	@Test
	public void theSexIsChosen() {
		// The sex editor is opened from the basic-information list, and item 1 of its chooser is
		// saved.
		SexFieldActivity sex = field(start(BasicDiagnosisActivity.class, "personid", "2001"), "性别", SexFieldActivity.class);
		click(sex, R.id.content_tv);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		click(sex, R.id.save_tv);
		assertEquals("女", shownIn(start(BasicDiagnosisActivity.class, "personid", "2001"), "性别"));
	}

	@Test
	public void aPictureIsUploadedShownAndSaved() throws Exception {
		PicFieldActivity pictures = field(first(), "检查图片", PicFieldActivity.class);
		GridView grid = pictures.findViewById(R.id.gv);
		// With no pictures yet, cell 0 is the add cell, which starts the picture chooser.
		grid.performItemClick(null, 0, 0); // the "+" cell
		Intent choose = started();
		assertEquals(PicChooseAndNoClipActivity.class.getName(), choose.getComponent().getClassName());
		File photo = new File(app.getCacheDir(), "xray.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// An 8 by 8 PNG written to the cache stands as the chosen file, and its path is
			// returned as the clippath extra.
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// receiveResult delivers the chooser's result to the editor, which then uploads the file.
		shadowOf(pictures).receiveResult(choose, Activity.RESULT_OK, new Intent().putExtra("clippath", photo.getPath()));
		idle();
		// Once the upload is done, cell 0 is the picture itself, and tapping it opens the preview.
		grid.performItemClick(null, 0, 0);
		Intent preview = started();
		assertEquals(GridViewPreviewActivity.class.getName(), preview.getComponent().getClassName());
		// Downloading the preview URL must return exactly the bytes that were written.
		assertArrayEquals(Files.readAllBytes(photo.toPath()), HttpController.download(preview.getStringExtra("url")));
		click(pictures, R.id.save_tv);
		assertEquals("共1张", shownIn(first(), "检查图片"));
	}

	@Test
	public void aMultiSelectFieldIsMadeAndTicked() {
		FirstDiagnosisActivity first = first();
		add(first, R.id.btn_choose);
		MultiselectFieldActivity made = next(MultiselectFieldActivity.class);
		// Saving before a title is given is refused with a toast.
		click(made, R.id.save_tv);
		assertEquals("备选项标题不能为空", ShadowToast.getTextOfLatestToast());
		type(made, R.id.title_ed, "既往史");
		for (String option : new String[] { "糖尿病", "哮喘" }) {
			click(made, R.id.add_item_ll);
			View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
			// The dialog's only EditText is found with no text filter, and its confirm button is
			// found by its label.
			find(dialog, EditText.class, null).setText(option);
			click(find(dialog, TextView.class, "确定"));
		}
		click(made, R.id.save_tv);
		back(made, first);
		MultiselectFieldActivity tick = field(first, "既往史", MultiselectFieldActivity.class);
		// The click goes to the option label's parent row.
		click((View) find(tick.findViewById(R.id.content_ll), TextView.class, "哮喘").getParent());
		click(tick, R.id.save_tv);
		assertEquals("哮喘,", shownIn(first(), "既往史")); // the ticked options
	}

	@Test
	public void aDiagnosisIsPickedByItsCode() throws Exception {
		FieldDiagnosisActivity diagnosis = field(first(), "诊断", FieldDiagnosisActivity.class);
		LinearLayout rows = diagnosis.findViewById(R.id.sv_content_ll);
		// The first row holds the diagnosis already stored.
		assertEquals("I10", text(rows.getChildAt(0), R.id.code_tv));
		TextView stored = rows.getChildAt(0).findViewById(R.id.a_ed); // dark, as the other fields, not like a hint
		assertEquals(asList("原发性高血压", app.getColor(R.color.gray_900)), asList(stored.getText().toString(), stored.getCurrentTextColor()));
		click(diagnosis, R.id.add_item_ll);
		AutoCompleteTextView code = rows.getChildAt(1).findViewById(R.id.a_ed);
		assertEquals(app.getColor(R.color.gray_500), code.getCurrentHintTextColor()); // the empty row's hint shows on white
		code.setText("J18");
		await(() -> code.getAdapter().getCount() > 0); // suggestions are looked up on a thread
		code.showDropDown(); // as the view does then, its window being shown (which Robolectric does not report)
		idle(100);
		// Picking the first suggestion fills both the code and the name of the new row.
		shadowOf(app).getLatestListPopupWindow().performItemClick(0);
		assertEquals(asList("J18.9", "肺炎"), asList(text(rows.getChildAt(1), R.id.code_tv), text(rows.getChildAt(1), R.id.result_ed)));
		click(diagnosis, R.id.save_tv);
		// The field shows each diagnosis name followed by a comma, in row order.
		assertEquals("原发性高血压,肺炎,", shownIn(first(), "诊断"));
	}

	@Test
	public void aGeneralRecordIsAddedEditedAndDeleted() {
		PatientInfoActivity file = start(PatientInfoActivity.class, "personid", "2001");
		LinearLayout timeline = file.findViewById(R.id.define_diagnosis_content);
		click(file, R.id.add_define_diagnosis_tv);
		DefineDiagnosisActivity add = next(DefineDiagnosisActivity.class);
		type(add, R.id.ed, "复查正常");
		click(add, R.id.save_tv);
		back(add, file);
		View added = (View) find(timeline, TextView.class, "复查正常").getParent();
		// A new record is stamped with the current day in yyyy-MM-dd form.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(added, R.id.time_tv));
		click(added.findViewById(R.id.edit));
		DefineDiagnosisActivity edit = next(DefineDiagnosisActivity.class);
		type(edit, R.id.ed, "复查血压正常");
		click(edit, R.id.save_tv);
		back(edit, file);
		// Editing replaces the record's text rather than adding a second entry.
		assertEquals(asList(false, true), asList(texts(timeline).contains("复查正常"), texts(timeline).contains("复查血压正常")));
		click(((View) find(timeline, TextView.class, "复查血压正常").getParent()).findViewById(R.id.edit));
		DefineDiagnosisActivity delete = next(DefineDiagnosisActivity.class);
		// The bottom button of the record editor deletes the record.
		click(delete, R.id.bottom);
		back(delete, file);
		// The removal shows only after a delay, so the clock is advanced before the check.
		idle(600);
		assertFalse(texts(timeline).contains("复查血压正常"));
		// A freshly opened file confirms the record was removed from the stored data as well.
		assertFalse(texts(start(PatientInfoActivity.class, "personid", "2001").findViewById(R.id.define_diagnosis_content))
				.contains("复查血压正常"));
	}

	@Test
	public void aFileTheServiceRefusesLeavesItsScreensAsTheyWere() {
		PatientInfoActivity file = start(PatientInfoActivity.class, "personid", "2999"); // not the doctor's patient
		// A refused file shows an error toast and leaves the name on the unknown placeholder.
		assertEquals(asList("服务端错误", "未知"), asList(ShadowToast.getTextOfLatestToast(), text(file, R.id.user_name_tv)));
		click(file, R.id.patient_info_ll);
		// Opening basic information from that file is refused with a toast, since its data never
		// loaded.
		assertEquals("初始化数据失败，请退出该页面重试", ShadowToast.getTextOfLatestToast());
		BasicDiagnosisActivity basic = start(BasicDiagnosisActivity.class, "personid", "2999");
		assertEquals("服务端问题", ShadowToast.getTextOfLatestToast());
		basic.onBackPressed();
		// Backing out of a list that failed to load leaves the result cancelled.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(basic).getResultCode());
	}

	/**
	 * Each call opens patient 2001's first diagnosis anew, so values are read again after saving.
	 */
	private static FirstDiagnosisActivity first() {
		return start(FirstDiagnosisActivity.class, "personid", "2001");
	}

	/** The same field list, loaded again. */
	private static Activity reloaded(Activity list) {
		// The list's own class and intent are reused, so the same personid is loaded again.
		return start(list.getClass(), list.getIntent());
	}

	/** Adds a field of the kind chosen in the first diagnosis' "add" dialog. */
	private static void add(FirstDiagnosisActivity first, int kind) {
		ListView fields = first.findViewById(R.id.lv);
		// The last row of the field list is the add footer.
		clickRow(fields, fields.getCount() - 1);
		clickInDialog(kind);
	}

	/** Opens the field's editor from a record's field list. */
	private static <T extends Activity> T field(Activity list, String title, Class<T> editor) {
		ListView fields = list.findViewById(R.id.lv);
		clickRow(fields, rowOf(fields, title));
		return next(editor);
	}

	/** What a field list shows as the field's content. */
	private static String shownIn(Activity list, String title) {
		ListView fields = list.findViewById(R.id.lv);
		// The row is found by its title, then its content view is read.
		return text(row(fields, rowOf(fields, title)), R.id.content);
	}

	/** A tap on the switch; its effects show 600 ms later. */
	private static void tap(View view) {
		// An ACTION_UP event at time 0 and position 0,0 is enough for the switch's touch handler.
		// Idling 700 ms gets past its 600 ms delay.
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		idle(700);
	}
}
