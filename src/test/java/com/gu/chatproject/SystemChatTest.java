/*
 * Checks SystemChatActivity and OrderDetailActivity on an order message that arrived while the
 * doctor was away. The setup reuses ChatActivityTest's helpers: it opens an IM client for the
 * order sender and finds or creates its conversation as the message tab does. Inside
 * whileDoctorOffline it sends one image message whose attributes carry the order fields, so the
 * message exists only in history, then opens the chat with the usual extras. Both tests read the
 * last row that history produced.
 */
package com.gu.chatproject;

import static com.gu.Ui.idle;
import static com.gu.Ui.text;
import static com.gu.chatproject.ChatActivityTest.lastRow;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.view.View;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.messages.AVIMImageMessage;
import com.gu.AppTestRunner;
import com.gu.Session;
import com.gu.appapplication.AppApplication;
import com.gu.chatproject.activity.OrderDetailActivity;
import com.gu.chatproject.activity.SystemChatActivity;

/**
 * The order-system chat (conversation row 88888888, nickname 系统订单): the service's order messages and their detail.
 */
@RunWith(AppTestRunner.class)
public class SystemChatTest {
	private static final String ORDERS = "88888888";
	private AppApplication app;
	private String orderNo;
	private SystemChatActivity chat;

	@Before
	public void anOrderCameWhileTheDoctorWasAway() throws Exception {
		app = Session.doctorLoggedIn();
		AVIMClient.getInstance(ORDERS).open(ChatActivityTest.NO_REPLY);
		final String cid = ChatActivityTest.conversationAsTheMessageTabFindsIt(app, ORDERS);
		// A new order number each run tells this order apart from orders left by earlier tests.
		orderNo = "NO" + System.nanoTime();
		File picture = ChatActivityTest.write(new File(app.getCacheDir(), orderNo + ".png"), new byte[] { 1, 2 });
		final AVIMImageMessage order = new AVIMImageMessage(picture.getPath());
		order.setText(picture.getName());
		Map<String, Object> attrs = ChatActivityTest.names(Session.DOCTOR + "↓▲王医生", ORDERS + "↓▲系统订单");
		// The imagetype value marks the image as an order; the fields that follow are what the row
		// and the detail screen display.
		attrs.put("imagetype", "订单");
		attrs.put("orderAmount", "300");
		attrs.put("orderServiceType", "私人医生");
		attrs.put("ordertitle", "私人医生一个月");
		attrs.put("ordertime", "2024-05-01 10:30:00");
		attrs.put("orderno", orderNo);
		attrs.put("orderBuyerNickName", "张三");
		attrs.put("orderBuyerId", "2001");
		order.setAttrs(attrs);
		ChatActivityTest.whileDoctorOffline(app,
				() -> AVIMClient.getInstance(ORDERS).getConversation(cid).sendMessage(order, ChatActivityTest.IGNORE));
		Intent intent = new Intent(app, SystemChatActivity.class).putExtra("toname", ORDERS)
				.putExtra("tonickname", "系统订单").putExtra("conversationId", cid);
		chat = Robolectric.buildActivity(SystemChatActivity.class, intent).setup().get();
		idle();
	}

	@Test
	public void theOrderChatShowsTheServicesOrders() {
		assertEquals("系统订单", text(chat.getWindow().getDecorView(), R.id.toNickName_tv));
		View row = lastRow(chat);
		// The action line joins the buyer's nickname with the service type.
		assertEquals("张三购买了私人医生", text(row, R.id.order_action_tv));
		assertEquals("私人医生", text(row, R.id.orderservicetype_tv));
		// On the row, the amount gets a currency suffix.
		assertEquals("300元", text(row, R.id.orderamount_tv));
	}

	@Test
	public void anOrderRowOpensItsDetail() {
		lastRow(chat).findViewById(R.id.order_view_ll).performClick();
		// Tapping the row starts OrderDetailActivity, which is then built from that same intent,
		// so it reads the extras the chat put in.
		Intent detail = shadowOf(chat).getNextStartedActivity();
		assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
		View screen = Robolectric.buildActivity(OrderDetailActivity.class, detail).setup().get().getWindow().getDecorView();
		// The detail screen shows the amount with a leading plus sign.
		assertEquals("+300", text(screen, R.id.order_amount_tv));
		assertEquals("私人医生一个月", text(screen, R.id.order_tile_tv));
		assertEquals(orderNo, text(screen, R.id.order_no_tv));
		assertEquals("张三", text(screen, R.id.user_name_tv));
		// The time is shown after a label, without seconds.
		assertEquals("订单时间：2024-05-01 10:30", text(screen, R.id.order_time_tv));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.order_no_pic_tv).getVisibility()); // the order has no picture
	}
}
