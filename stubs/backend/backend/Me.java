// Part of the backend stand-in (see Backend): a doctor's own page. The introduction, balance, auto-accept flag and
// follow-up card are one row of "profiles" per doctor; orders and finance records are rows of "orders" and
// "financeRecords", newest first. Every row carries the uid of its doctor ("doctor"), which replies leave out.
// Also the app's installation packages ("downloads": URL path and file), sent with their length.
package backend;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class Me {
	private static final String NOT_LOGGED_IN = Backend.status(false, "未登录");
	/** Finance records per page of my/finance/balance/detail. */
	private static final int PAGE = 5;

	static void register(final Backend backend) {
		backend.route("/my/profile/resume/", request -> {
			JsonObject doctor = backend.findAccount("uid", request.path.substring("/my/profile/resume/".length()));
			JsonObject profile = doctor == null ? null : profile(backend, doctor);
			if (request.account == null || profile == null) {
				return Backend.status(false, "没有该医生的介绍");
			}
			JsonObject reply = new JsonObject();
			reply.add("nickname", doctor.get("nickname"));
			for (String field : new String[] { "resume", "diseasestext", "team" }) {
				reply.add(field, profile.get(field));
			}
			return reply.toString();
		});
		// the app leaves an emptied field out: it is saved empty
		backend.route("/my/profile/update/resume", request -> {
			JsonObject profile = profile(backend, request.account);
			if (profile == null) {
				return NOT_LOGGED_IN;
			}
			for (String field : new String[] { "resume", "diseasestext" }) {
				profile.addProperty(field, request.param(field) == null ? "" : request.param(field));
			}
			return Backend.status(true, "保存成功");
		});
		backend.route("/app/ask/expert/orders", request -> request.account == null ? NOT_LOGGED_IN
				: rows(backend, "orders", request.account, 0, Integer.MAX_VALUE).toString());

		backend.route("/my/finance/balance", request -> {
			JsonObject profile = profile(backend, request.account);
			return profile == null ? Backend.status(false, "没有账户")
					: Backend.status(true, profile.get("balance").getAsBigDecimal().stripTrailingZeros().toPlainString());
		});
		backend.route("/my/finance/balance/withdraw", request -> {
			JsonObject profile = profile(backend, request.account);
			if (profile == null) {
				return Backend.status(false, "没有账户");
			}
			BigDecimal amount, balance = profile.get("balance").getAsBigDecimal();
			try {
				amount = new BigDecimal(request.param("withdrawValue"));
			} catch (RuntimeException e) {
				return Backend.status(false, "金额有误");
			}
			if (amount.signum() <= 0 || amount.compareTo(balance) > 0) {
				return Backend.status(false, "余额不足");
			}
			profile.addProperty("balance", balance.subtract(amount));
			Date now = new Date();
			JsonObject record = new JsonObject();
			record.add("doctor", request.account.get("uid"));
			record.addProperty("income", false);
			record.addProperty("orderno", new SimpleDateFormat("yyyyMMddHHmmss").format(now) + "-DRAW-"
					+ backend.data.getAsJsonArray("financeRecords").size());
			record.addProperty("summary", "提现");
			record.addProperty("created", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(now));
			record.addProperty("amount", amount);
			JsonArray records = new JsonArray();
			records.add(record);
			records.addAll(backend.data.getAsJsonArray("financeRecords"));
			backend.data.add("financeRecords", records);
			return Backend.status(true, "提现申请已提交");
		});
		// pageIndex from 1; a page past the last is an empty array
		backend.route("/my/finance/balance/detail", request -> {
			if (request.account == null) {
				return NOT_LOGGED_IN;
			}
			int page = Integer.parseInt(request.param("pageIndex"));
			return rows(backend, "financeRecords", request.account, (page - 1) * PAGE, PAGE).toString();
		});

		backend.route("/my/followcard", request -> {
			JsonObject profile = profile(backend, request.account);
			if (profile == null) {
				return NOT_LOGGED_IN;
			}
			JsonObject reply = new JsonObject();
			reply.add("list", profile.get("autoAccept"));
			reply.add("personlabel", profile.get("followcard"));
			return reply.toString();
		});
		backend.route("/my/autoAccept/", request -> {
			JsonObject profile = profile(backend, request.account);
			if (profile == null) {
				return NOT_LOGGED_IN;
			}
			profile.addProperty("autoAccept", request.path.endsWith("/true"));
			return Backend.status(true, "设置成功");
		});

		for (JsonElement e : backend.data.getAsJsonArray("downloads")) {
			final File file = new File(e.getAsJsonObject().get("file").getAsString());
			backend.route(e.getAsJsonObject().get("path").getAsString(), request -> Files.readAllBytes(file.toPath()));
		}
	}

	private static JsonObject profile(Backend backend, JsonObject doctor) {
		for (JsonElement e : backend.data.getAsJsonArray("profiles")) {
			if (doctor != null && mine(e.getAsJsonObject(), doctor)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** Copies of the doctor's rows of a collection, from the given one on. */
	private static JsonArray rows(Backend backend, String collection, JsonObject doctor, int from, int count) {
		JsonArray rows = new JsonArray();
		int index = 0;
		for (JsonElement e : backend.data.getAsJsonArray(collection)) {
			if (mine(e.getAsJsonObject(), doctor) && index++ >= from && rows.size() < count) {
				JsonObject copy = e.getAsJsonObject().deepCopy();
				copy.remove("doctor");
				rows.add(copy);
			}
		}
		return rows;
	}

	private static boolean mine(JsonObject row, JsonObject doctor) {
		return row.get("doctor").getAsString().equals(doctor.get("uid").getAsString());
	}
}
