package com.gu.doctorclient.tab.addresslist;

import static com.gu.Screens.*;
import static com.gu.Ui.await;
import static com.gu.Ui.text;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.gu.AppTestRunner;
import com.gu.Session;
import com.gu.appapplication.AppApplication;
import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.data.DataManager;
import com.gu.doctorclient.R;
import com.gu.doctorclient.forum.ForumIndexActivity;
import com.gu.doctorclient.main.MainActivity;
import com.gu.doctorclient.main.MainScreen;

import backend.Backend;

/**
 * The contact tab (AddressListFragment, page 1 of the main screen) as the doctor turns to it. The service outlives a
 * test, so the contacts and scan requests a test adds have new ids and other tests' contacts are looked past.
 */
@RunWith(AppTestRunner.class)
public class ContactTabTest {
	private AppApplication app;
	private MainActivity main;
	private ListView list;

	@Before
	public void loggedIn() throws Exception {
		DataManager.getInstance().clearData(RuntimeEnvironment.getApplication()); // a new process: nothing in memory
		app = Session.doctorLoggedIn();
		tasksInline();
		main = MainScreen.start(app).get();
		list = main.findViewById(R.id.address_listview);
	}

	@Test
	public void theListIsFetchedStoredAndFetchedAgainOnlyWhenTheServicesFlagMoves() throws Exception {
		JsonObject chen = JsonParser.parseString("{doctor:1001,id:'" + freshId() + "',displayName:'陈一',nickname:'陈一',"
				+ "lastFirstInstitutionName:'协和医院',lastSecondInstitutionName:'骨科',status:'4',times:0,version:1}").getAsJsonObject();
		service("contacts").add(chen);
		showContacts();
		assertEquals(asList("标签", "服务窗", "快速提问"), shown().subList(0, 3));
		assertEquals(asList("C 陈一", "L 李四", "W 王五", "Z 张三", " 赵六"), seeded(shown()));
		long mine = service("contacts").asList().stream().filter(c -> c.getAsJsonObject().get("doctor").getAsString().equals(Session.DOCTOR)).count();
		assertEquals("一共" + mine + "位联系人", footer());

		chen.addProperty("displayName", "丁一"); // renamed on the service, its flag unchanged
		DataManager.getInstance().getUserQueue().clear(); // the app started again: the list comes from the database
		showContacts();
		assertTrue(shown().contains("C 陈一"));

		JsonObject doctor = account();
		doctor.addProperty("contactsVersion", doctor.get("contactsVersion").getAsInt() + 1);
		showContacts();
		assertTrue(shown().contains("D 丁一"));
		assertFalse(shown().contains("C 陈一"));
		assertEquals("一共" + mine + "位联系人", footer());
	}

	@Test
	public void aPatientAcceptedFromAScanIsListedAtOnceAndMarkedNew() throws Exception {
		String patient = freshId();
		service("scanRequests").add(JsonParser.parseString("{doctor:1001,patient:" + patient + ",displayName:'钱八',status:0}"));
		showContacts();
		assertFalse(shown().contains("Q 钱八"));
		assertTrue(HttpController.checkStatus(get("http://app.clinic-app.example/my/patient/process/" + patient + "/true")));
		await(() -> shown().contains("Q 钱八")); // the service's 扫码消息 reached the shown tab
		View row = row(list, shown().indexOf("Q 钱八"));
		assertEquals(View.VISIBLE, row.findViewById(R.id.tag_new_tv).getVisibility());
		assertTrue(DataManager.getInstance().getMessagetablist(app, Session.DOCTOR).stream() // the scan channel's row
				.anyMatch(r -> r.getName().equals("66666666") && r.getContent().equals("钱八扫码添加了您")
						&& r.getMsgnewnum().equals("1")));
		assertTrue(HttpController.checkStatus(get("http://app.medask.example/app/ask/doctor/serviceTimes/" + patient)));
	}

	/** A GET with the doctor's session. */
	private String get(String url) {
		return HttpController.getStringContent(app, url, DataManager.getInstance().getCookieStr(app));
	}

	@Test
	public void theFixedRowsOpenTheTagsTheServiceWindowsAndTheForum() throws Exception {
		showContacts();
		List<String> opened = new ArrayList<String>();
		for (int i = 0; i < 3; i++) {
			clickRow(list, i);
			opened.add(started().getComponent().getClassName());
		}
		assertEquals(asList(TagListActivity.class.getName(), PublicServiceListActivity.class.getName(),
				ForumIndexActivity.class.getName()), opened);
	}

	@Test
	public void aLongPressOnTheCountFooterOpensNoMenu() throws Exception {
		showContacts();
		Dialog before = ShadowDialog.getLatestDialog();
		longClickRow(list, list.getCount() - 1);
		assertSame(before, ShadowDialog.getLatestDialog());
	}

	/** Turns to the contact tab (from the message tab when it is shown). */
	private void showContacts() {
		if (main.getViewPager().getCurrentItem() == 1) {
			MainScreen.tab(main, R.id.bottom_main_tab_message_layout);
		}
		MainScreen.tab(main, R.id.bottom_main_tab_address_layout);
	}

	/** The rows shown: a contact as "<letter header or nothing> <name>", the fixed rows by name. */
	private List<String> shown() {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getCount() - list.getFooterViewsCount(); i++) {
			View row = row(list, i);
			String name = text(row, R.id.user_name_tv);
			rows.add(i < 3 ? name : (row.findViewById(R.id.catalog).getVisibility() == View.VISIBLE
					? text(row, R.id.catalog) : "") + " " + name.split("  ")[0]);
		}
		return rows;
	}

	/** The rows of the seeded contacts and this test's own, other tests' contacts left out. */
	private static List<String> seeded(List<String> rows) {
		rows.removeIf(r -> !r.matches(".*(陈一|李四|王五|张三|赵六)"));
		return rows;
	}

	private String footer() {
		return text(row(list, list.getCount() - 1), R.id.find_doc_lv_tail);
	}

	private static String freshId() {
		return String.valueOf(3000000 + System.nanoTime() % 1000000);
	}

	private static JsonArray service(String collection) throws Exception {
		return Backend.start().data.getAsJsonArray(collection);
	}

	private static JsonObject account() throws Exception {
		for (JsonElement e : service("accounts"))
			if (e.getAsJsonObject().get("uid").getAsString().equals(Session.DOCTOR))
				return e.getAsJsonObject();
		return null;
	}
}
