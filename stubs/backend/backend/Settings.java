// Part of the backend stand-in (see Backend): the doctor's service settings (chat, phone and video consultations,
// follow-up interval) and visiting plans with their custom addresses. Every row of these collections carries the
// uid of the doctor it belongs to ("doctor"), which replies leave out.
package backend;

import java.math.BigDecimal;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class Settings {
	private static final String NOT_LOGGED_IN = Backend.status(false, "未登录");

	static void register(final Backend backend) {
		for (final String type : new String[] { "O", "L", "F" }) {
			backend.route("/app/ask/expert/config/list/" + type, request -> request.account == null ? NOT_LOGGED_IN
					: rows(backend, "askConfigs", request.account, "serviceType", type));
			backend.route("/app/ask/expert/config/" + type, request -> {
				JsonObject row = row(backend, "askConfigs", request.account, "id", request.param("id"));
				if (row == null || !row.get("serviceType").getAsString().equals(type)) {
					return Backend.status(false, "没有该服务");
				}
				row.addProperty("times", Integer.valueOf(request.param("times")));
				row.addProperty("amount", new BigDecimal(request.param("amount")));
				return Backend.status(true, "修改成功");
			});
		}
		// flag: "id&true,id&false," for the services of one type. The follow-up interval (F) is a single choice.
		backend.route("/app/ask/expert/config/show", request -> {
			if (request.account == null) {
				return NOT_LOGGED_IN;
			}
			String type = request.param("serviceType");
			for (String pair : request.param("flag").split(",")) {
				String[] idShow = pair.split("&");
				boolean show = Boolean.parseBoolean(idShow[1]);
				for (JsonElement e : backend.data.getAsJsonArray("askConfigs")) {
					JsonObject row = e.getAsJsonObject();
					if (!mine(row, request.account) || !row.get("serviceType").getAsString().equals(type)) {
						continue;
					}
					if (row.get("id").getAsString().equals(idShow[0])) {
						row.addProperty("isShow", show);
					} else if (show && type.equals("F")) {
						row.addProperty("isShow", false);
					}
				}
			}
			return Backend.status(true, "设置成功");
		});
		consultation(backend, "/app/tc/expert/config", "telConfigs", "dianhuazixun", "amount");
		consultation(backend, "/app/rd/expert/config", "rdConfigs", "shipinzixun", "rd_amount");
		for (final String app : new String[] { "dianhuazixun", "shipinzixun" }) {
			backend.route("/app/setting/apps/" + app + "/", request -> {
				if (request.account == null) {
					return NOT_LOGGED_IN;
				}
				String action = request.path.substring(request.path.lastIndexOf('/') + 1);
				if (!action.equals("install") && !action.equals("uninstall")) {
					return Backend.status(false, "未知操作");
				}
				appRow(backend, request.account, app).addProperty("installed", action.equals("install"));
				return Backend.status(true, "设置成功");
			});
		}

		backend.route("/expert/outoftime/list/", request -> {
			JsonObject doctor = backend.findAccount("uid", request.path.substring(request.path.lastIndexOf('/') + 1));
			return doctor == null ? Backend.status(false, "没有该医生") : rows(backend, "visitPlans", doctor, null, null);
		});
		// times: the table cells, "2,5,"; each gets this plan in place of the one it had
		backend.route("/expert/outoftime/add", request -> {
			if (request.account == null) {
				return NOT_LOGGED_IN;
			}
			JsonObject address = row(backend, "visitAddresses", request.account, "id",
					String.valueOf(request.param("doctorWorkAddressId")));
			for (String cell : request.param("times").split(",")) {
				removePlan(backend, request.account, cell);
				JsonObject plan = new JsonObject();
				plan.add("doctor", request.account.get("uid"));
				plan.addProperty("doctorWorkCalendar", cell);
				plan.addProperty("doctorWorkType", request.param("doctorWorkType"));
				plan.addProperty("doctorWorkExpenses", request.param("doctorWorkExpenses"));
				if (address != null) {
					plan.add("doctorWorkAddress", address.get("address"));
					plan.add("doctorWorkAddressTitle", address.get("title"));
				}
				backend.data.getAsJsonArray("visitPlans").add(plan);
			}
			return rows(backend, "visitPlans", request.account, null, null);
		});
		backend.route("/expert/outoftime/remove/", request -> {
			if (request.account == null) {
				return NOT_LOGGED_IN;
			}
			for (String cell : request.path.substring(request.path.lastIndexOf('/') + 1).split(",")) {
				removePlan(backend, request.account, cell);
			}
			return Backend.status(true, "删除成功");
		});

		backend.route("/expert/outoftime/address/list", request -> request.account == null ? NOT_LOGGED_IN
				: rows(backend, "visitAddresses", request.account, null, null));
		// with an id: that address changes; without: a new one
		backend.route("/expert/outoftime/address/add", request -> {
			if (request.account == null) {
				return NOT_LOGGED_IN;
			}
			JsonArray all = backend.data.getAsJsonArray("visitAddresses");
			JsonObject address;
			if (request.param("id") != null) {
				address = row(backend, "visitAddresses", request.account, "id", request.param("id"));
				if (address == null) {
					return Backend.status(false, "没有该地址");
				}
			} else {
				long id = 1;
				for (JsonElement e : all) {
					id = Math.max(id, e.getAsJsonObject().get("id").getAsLong() + 1);
				}
				address = new JsonObject();
				address.add("doctor", request.account.get("uid"));
				address.addProperty("id", id);
				all.add(address);
			}
			address.addProperty("title", request.param("title"));
			address.addProperty("address", request.param("address"));
			return reply(address);
		});
		backend.route("/expert/outoftime/address/remove/", request -> {
			JsonObject address = row(backend, "visitAddresses", request.account, "id",
					request.path.substring(request.path.lastIndexOf('/') + 1));
			if (address == null) {
				return Backend.status(false, "没有该地址");
			}
			backend.data.getAsJsonArray("visitAddresses").remove(address);
			return Backend.status(true, "删除成功");
		});
	}

	/** GET: {"list":<app installed>,"personlabel":[entries]}; POST id, times, <amount>: changes one entry. */
	private static void consultation(Backend backend, String path, String collection, String app, String amount) {
		backend.route(path, request -> {
			if (request.account == null) {
				return NOT_LOGGED_IN;
			}
			if (request.method.equals("GET")) {
				JsonObject reply = new JsonObject();
				reply.add("list", appRow(backend, request.account, app).get("installed"));
				reply.add("personlabel", rows(backend, collection, request.account, null, null));
				return reply.toString();
			}
			JsonObject row = row(backend, collection, request.account, "id", request.param("id"));
			if (row == null) {
				return Backend.status(false, "没有该服务");
			}
			row.addProperty("times", Integer.valueOf(request.param("times")));
			row.addProperty(amount, new BigDecimal(request.param(amount)));
			return Backend.status(true, "修改成功");
		});
	}

	/** The doctor's rows of a collection (those whose field has the value, when one is given), as a reply. */
	private static JsonArray rows(Backend backend, String collection, JsonObject doctor, String field, String value) {
		JsonArray reply = new JsonArray();
		for (JsonElement e : backend.data.getAsJsonArray(collection)) {
			JsonObject row = e.getAsJsonObject();
			if (mine(row, doctor) && (field == null || row.get(field).getAsString().equals(value))) {
				reply.add(replyRow(row));
			}
		}
		return reply;
	}

	private static boolean mine(JsonObject row, JsonObject doctor) {
		return row.get("doctor").equals(doctor.get("uid"));
	}

	private static JsonElement replyRow(JsonObject row) {
		JsonObject copy = row.deepCopy();
		copy.remove("doctor");
		return copy;
	}

	private static String reply(JsonObject row) {
		return replyRow(row).toString();
	}

	/** The doctor's row whose field has the value, or null. */
	private static JsonObject row(Backend backend, String collection, JsonObject doctor, String field, String value) {
		if (doctor == null) {
			return null;
		}
		for (JsonElement e : backend.data.getAsJsonArray(collection)) {
			JsonObject row = e.getAsJsonObject();
			if (mine(row, doctor) && row.get(field).getAsString().equals(value)) {
				return row;
			}
		}
		return null;
	}

	private static JsonObject appRow(Backend backend, JsonObject doctor, String app) {
		JsonObject row = row(backend, "apps", doctor, "name", app);
		if (row == null) {
			row = new JsonObject();
			row.add("doctor", doctor.get("uid"));
			row.addProperty("name", app);
			row.addProperty("installed", false);
			backend.data.getAsJsonArray("apps").add(row);
		}
		return row;
	}

	private static void removePlan(Backend backend, JsonObject doctor, String cell) {
		JsonObject plan = row(backend, "visitPlans", doctor, "doctorWorkCalendar", cell);
		if (plan != null) {
			backend.data.getAsJsonArray("visitPlans").remove(plan);
		}
	}
}
