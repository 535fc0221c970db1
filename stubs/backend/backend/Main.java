// Part of the backend stand-in (see Backend): what the main screen and the message tab fetch. The app versions
// ("appVersions": platform -> minVersion, lastestVersion); the patients' scan requests to a doctor
// ("scanRequests": doctor, patient, displayName, status 0 new / 1 accepted), where accepting one makes the patient
// the doctor's contact (a row of "contacts", the collection the contact list reads) and the service's scan channel
// (IM client 66666666) tells the doctor so with a 扫码消息 (AVIMAddUserMessage); and each doctor's QR code
// picture, made from the doctor's id and kept.
package backend;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.gu.appapplication.data.AVIMAddUserMessage;

class Main {
	/** The IM client id the service's scan messages come from. */
	private static final String SCAN_CHANNEL = "66666666";

	static void register(final Backend backend) {
		// GET /doctor/version/<platform>
		backend.route("/doctor/version/", request -> {
			JsonElement versions = backend.data.getAsJsonObject("appVersions")
					.get(request.path.substring(request.path.lastIndexOf('/') + 1));
			return versions == null ? null : versions.toString();
		});

		backend.route("/my/patient", request -> {
			if (request.account == null) {
				return Backend.status(false, "未登录");
			}
			JsonArray list = new JsonArray();
			for (JsonElement e : backend.data.getAsJsonArray("scanRequests")) {
				JsonObject scan = e.getAsJsonObject();
				if (scan.get("doctor").equals(request.account.get("uid"))) {
					JsonObject item = new JsonObject();
					item.add("objectId", scan.get("patient"));
					item.add("displayName", scan.get("displayName"));
					item.add("status", scan.get("status"));
					list.add(item);
				}
			}
			return list.toString();
		});
		// GET /my/patient/process/<patient>/true: the doctor accepts that patient's request (one made since the start too)
		backend.route("/my/patient/process/", request -> {
			JsonObject scan = null;
			for (JsonElement e : backend.data.getAsJsonArray("scanRequests")) {
				if (request.path.startsWith("/my/patient/process/" + e.getAsJsonObject().get("patient").getAsString() + "/")
						&& request.account != null && e.getAsJsonObject().get("doctor").equals(request.account.get("uid"))) {
					scan = e.getAsJsonObject();
				}
			}
			if (scan == null) {
				return Backend.status(false, "没有该请求");
			}
			if (!request.path.endsWith("/true")) {
				return Backend.status(false, "不支持的操作");
			}
			if (scan.get("status").getAsInt() == 0) {
				scan.addProperty("status", 1);
				addContact(backend, request.account, scan);
			}
			return Backend.status(true, "已接受");
		});

		final Map<String, byte[]> made = new HashMap<String, byte[]>();
		backend.route("/my/qrCode", request -> {
			if (request.account == null) {
				return null;
			}
			return made.computeIfAbsent(request.account.get("uid").getAsString(), Main::qrCode);
		});
	}

	/** A PNG of the QR code that holds the doctor's id, 4 px a module. */
	private static byte[] qrCode(String uid) {
		try {
			BitMatrix code = new QRCodeWriter().encode(uid, BarcodeFormat.QR_CODE, 0, 0);
			BufferedImage image = new BufferedImage(code.getWidth() * 4, code.getHeight() * 4, BufferedImage.TYPE_BYTE_GRAY);
			for (int x = 0; x < image.getWidth(); x++) {
				for (int y = 0; y < image.getHeight(); y++) {
					image.setRGB(x, y, code.get(x / 4, y / 4) ? 0xff000000 : 0xffffffff);
				}
			}
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(image, "png", png);
			return png.toByteArray();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The patient becomes one of the doctor's contacts; the contact list's version moves on if it was read. */
	private static void addContact(Backend backend, JsonObject doctor, JsonObject scan) {
		if (!backend.data.has("contacts")) {
			backend.data.add("contacts", new JsonArray());
		}
		JsonObject contact = new JsonObject();
		contact.add("doctor", doctor.get("uid"));
		contact.addProperty("id", scan.get("patient").getAsString());
		contact.add("displayName", scan.get("displayName"));
		contact.add("nickname", scan.get("displayName"));
		contact.addProperty("status", "4");
		contact.addProperty("times", 0);
		contact.addProperty("version", 1);
		contact.addProperty("serviceEnds", java.time.LocalDate.now().toString()); // no service bought yet
		contact.addProperty("unlimitedServiceTime", false);
		backend.data.getAsJsonArray("contacts").add(contact);
		if (doctor.has("contactsVersion")) {
			doctor.addProperty("contactsVersion", doctor.get("contactsVersion").getAsInt() + 1);
		}
		final AVIMAddUserMessage message = new AVIMAddUserMessage();
		message.setText(scan.get("displayName").getAsString() + "扫码添加了您");
		Map<String, Object> attrs = new HashMap<String, Object>();
		attrs.put("userid", scan.get("patient").getAsString());
		message.setAttrs(attrs);
		AVIMClient.getInstance(SCAN_CHANNEL).createConversation(Arrays.asList(SCAN_CHANNEL, doctor.get("uid").getAsString()),
				new HashMap<String, Object>(), new AVIMConversationCreatedCallback() {
					public void done(AVIMConversation conversation, AVException e) {
						conversation.sendMessage(message, new AVIMConversationCallback() {
							public void done(AVException e) {
							}
						});
					}
				});
	}
}
