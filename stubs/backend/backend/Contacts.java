// Part of the backend stand-in (see Backend): the doctor's contacts with their remarks and remaining service time,
// the doctor's tags and their members, and the service windows with their menus and pushed articles; an article's and
// a menu entry's page is plain HTML made from its title and abstract.
package backend;

import java.util.Arrays;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

class Contacts {
	/** Pushed articles per page of a channel's history. */
	static final int PAGE = 5;
	private static final String[] SHOWN = { "id", "displayName", "remarkName", "nickname", "lastFirstInstitutionName",
			"lastSecondInstitutionName", "status", "times" };

	static void register(final Backend backend) {
		final JsonArray contacts = backend.data.getAsJsonArray("contacts");
		final JsonArray tags = backend.data.getAsJsonArray("tags");
		backend.route("/my/refreshFlag", request -> request.account == null ? Backend.status(false, "未登录")
				: Backend.status(true, listFlag(request.account)));
		backend.route("/my/firends/special", request -> {
			JsonArray list = new JsonArray();
			for (JsonObject contact : mine(contacts, request)) {
				list.add(shown(contact, request.account));
			}
			return list.toString();
		});
		backend.route("/my/firend/", request -> {
			JsonObject contact = contact(contacts, request, tail(request, 0));
			return contact == null ? Backend.status(false, "没有该联系人") : shown(contact, request.account).toString();
		});
		// list/SPECIAL: the tags with their members; list/<person>/SPECIAL: all tags and the person's
		backend.route("/app/ask/my/label/list/", request -> {
			String[] rest = request.path.substring("/app/ask/my/label/list/".length()).split("/");
			JsonArray all = new JsonArray();
			for (JsonObject tag : mine(tags, request)) {
				JsonObject item = label(tag, rest.length == 1 ? "labelid" : "id");
				if (rest.length == 1) {
					JsonArray members = new JsonArray();
					for (JsonElement id : tag.getAsJsonArray("members")) {
						JsonObject contact = contact(contacts, request, id.getAsString());
						if (contact != null) {
							members.add(shown(contact, request.account));
						}
					}
					item.add("friendForm", members);
				}
				all.add(item);
			}
			if (rest.length == 1) {
				return all.toString();
			}
			JsonObject reply = new JsonObject();
			reply.add("list", all);
			reply.add("personlabel", labels(tags, request, rest[0]));
			return reply.toString();
		});
		backend.route("/app/ask/my/label/save/SPECIAL", request -> {
			String name = request.param("labelName");
			if (request.account == null || name == null || name.trim().isEmpty()) {
				return Backend.status(false, "标签名不能为空");
			}
			JsonObject tag = newTag(request, name, tags);
			tag.add("members", ids(request.param("personsid")));
			tags.add(tag);
			return Backend.status(true, "添加成功");
		});
		// update/<tag>: labelName renames it, personsid ("3,7,") replaces its members
		backend.route("/app/ask/my/label/update/", request -> {
			JsonObject tag = tag(tags, request, tail(request, 0));
			if (tag == null) {
				return Backend.status(false, "没有该标签");
			}
			if (request.param("labelName") != null) {
				tag.addProperty("labelName", request.param("labelName"));
			}
			if (request.param("personsid") != null) {
				tag.add("members", ids(request.param("personsid")));
			}
			return Backend.status(true, "修改成功");
		});
		backend.route("/app/ask/my/label/remove/", request -> {
			JsonObject tag = tag(tags, request, tail(request, 0));
			return tag != null && tags.remove(tag) ? Backend.status(true, "删除成功") : Backend.status(false, "没有该标签");
		});
		// the person's tags become the names in labels ("a↑b↑"); a name the doctor has no tag of makes a new tag
		backend.route("/app/ask/my/label/update_new/person/SPECIAL/", request -> {
			String person = tail(request, 0);
			if (contact(contacts, request, person) == null) {
				return Backend.status(false, "没有该联系人");
			}
			List<String> names = Arrays.asList(request.param("labels").split("↑"));
			for (String name : names) {
				if (!name.isEmpty() && mine(tags, request).stream()
						.noneMatch(tag -> tag.get("labelName").getAsString().equals(name))) {
					tags.add(newTag(request, name, tags));
				}
			}
			for (JsonObject tag : mine(tags, request)) {
				JsonArray members = tag.getAsJsonArray("members");
				members.remove(new JsonPrimitive(person));
				if (names.contains(tag.get("labelName").getAsString())) {
					members.add(person);
				}
			}
			return Backend.status(true, "修改成功");
		});
		backend.route("/app/ask/my/label/remark/", request -> {
			JsonObject contact = contact(contacts, request, tail(request, 1));
			if (contact == null) {
				return Backend.status(false, "没有该联系人");
			}
			JsonObject remark = new JsonObject(), reply = new JsonObject();
			for (String field : new String[] { "remarkName", "phone", "remark" }) {
				remark.add(field, contact.get(field));
			}
			reply.add("list", remark);
			reply.add("personlabel", labels(tags, request, contact.get("id").getAsString()));
			return reply.toString();
		});
		// a changed remark name is a change of the contact list: both flags move on
		backend.route("/app/ask/my/remark/save", request -> {
			JsonObject contact = contact(contacts, request, request.param("personId"));
			if (contact == null) {
				return Backend.status(false, "没有该联系人");
			}
			for (String field : new String[] { "remarkName", "phone", "remark" }) {
				if (request.param(field) != null) {
					contact.addProperty(field, request.param(field));
				}
			}
			if (request.param("remarkName") != null) {
				request.account.addProperty("contactsVersion", Integer.parseInt(listFlag(request.account).substring(0, 4)) + 1);
				contact.addProperty("version", contact.get("version").getAsInt() + 1);
			}
			return Backend.status(true, listFlag(request.account));
		});
		// remaining service in ms until the contact's service ends; "0" while the green channel is open
		backend.route("/app/ask/doctor/serviceTimes/", request -> {
			JsonObject contact = contact(contacts, request, tail(request, 0));
			if (contact == null) {
				return Backend.status(false, "没有该联系人");
			}
			long left = java.time.LocalDate.parse(contact.get("serviceEnds").getAsString())
					.atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli() - System.currentTimeMillis();
			return Backend.status(true, contact.get("unlimitedServiceTime").getAsBoolean() ? "0"
					: String.valueOf(left));
		});
		// list/S/<D or P>: the windows offered to doctors or patients
		backend.route("/kanghubang/appServiceWindow/list/S/", request -> {
			JsonArray list = new JsonArray();
			for (JsonElement window : backend.data.getAsJsonArray("serviceWindows")) {
				if (window.getAsJsonObject().get("audience").getAsString().contains(tail(request, 0))) {
					JsonObject item = new JsonObject();
					item.add("id", window.getAsJsonObject().get("id"));
					item.add("name", window.getAsJsonObject().get("name"));
					list.add(item);
				}
			}
			return list.toString();
		});
		backend.route("/kanghubang/appServiceWindow/edit/", request -> {
			for (JsonElement window : backend.data.getAsJsonArray("serviceWindows")) {
				if (window.getAsJsonObject().get("id").getAsString().equals(tail(request, 0))) {
					return window.getAsJsonObject().get("menus").toString();
				}
			}
			return Backend.status(false, "没有该服务窗");
		});
		backend.route("/kanghubang/article/", request -> {
			for (JsonElement e : backend.data.getAsJsonArray("pushes")) {
				JsonObject push = e.getAsJsonObject();
				if (push.get("id").getAsString().equals(tail(request, 0))) {
					return page(push.get("top_title").getAsString() + " " + push.get("content_title").getAsString(),
							push.get("abstract_text").getAsString());
				}
			}
			return null;
		});
		backend.route("/kanghubang/page/", request -> {
			for (JsonElement window : backend.data.getAsJsonArray("serviceWindows")) {
				JsonObject menu = menu(window.getAsJsonObject().getAsJsonArray("menus"), request.path);
				if (menu != null) {
					return page(menu.get("content").getAsString(), window.getAsJsonObject().get("name").getAsString());
				}
			}
			return null;
		});
		// pushLog/<channel>/<id or 0>/<older>: older = true gives the page before the id, false the articles
		// after it (the newest page for 0); oldest first
		backend.route("/kanghubang/pushLog/", request -> {
			String[] rest = request.path.substring("/kanghubang/pushLog/".length()).split("/");
			JsonArray channel = new JsonArray();
			for (JsonElement push : backend.data.getAsJsonArray("pushes")) {
				if (push.getAsJsonObject().get("channelId").getAsString().equals(rest[0])) {
					channel.add(push);
				}
			}
			int at = channel.size();
			for (int i = 0; i < channel.size(); i++) {
				if (channel.get(i).getAsJsonObject().get("id").getAsString().equals(rest[1])) {
					at = i;
				}
			}
			boolean lastPage = rest[2].equals("true") || rest[1].equals("0");
			int from = lastPage ? Math.max(0, at - PAGE) : at + 1, to = lastPage ? at : channel.size();
			JsonArray page = new JsonArray();
			for (int i = from; i < to; i++) {
				page.add(channel.get(i));
			}
			return page.toString();
		});
	}

	/** A menu entry of a window, at any depth, whose page is at the URL path, or null. */
	private static JsonObject menu(JsonArray menus, String path) {
		for (JsonElement e : menus) {
			JsonObject menu = e.getAsJsonObject();
			JsonObject found = menu.get("url").getAsString().endsWith(path) ? menu
					: menu.has("list") ? menu(menu.getAsJsonArray("list"), path) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static String page(String title, String text) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
				+ "</h1><p>" + text + "</p></body></html>";
	}

	/** The list's flag: the first 4 chars change whenever the contact list does. */
	private static String listFlag(JsonObject account) {
		if (!account.has("contactsVersion")) {
			account.addProperty("contactsVersion", 1);
		}
		return String.format("%04d0000", account.get("contactsVersion").getAsInt());
	}

	private static JsonObject shown(JsonObject contact, JsonObject account) {
		JsonObject shown = new JsonObject();
		for (String field : SHOWN) {
			shown.add(field, contact.get(field));
		}
		// chars 4-8 change whenever this contact does
		shown.addProperty("refreshFlag", listFlag(account).substring(0, 4)
				+ String.format("%04d", contact.get("version").getAsInt()));
		return shown;
	}

	/** The doctor's tags the person is in, as {id, labelName}. */
	static JsonArray labels(JsonArray tags, Backend.Request request, String person) {
		JsonArray labels = new JsonArray();
		for (JsonObject tag : mine(tags, request)) {
			if (tag.getAsJsonArray("members").contains(new JsonPrimitive(person))) {
				labels.add(label(tag, "id"));
			}
		}
		return labels;
	}

	private static JsonObject label(JsonObject tag, String idName) {
		JsonObject label = new JsonObject();
		label.addProperty(idName, tag.get("id").getAsLong());
		label.add("labelName", tag.get("labelName"));
		return label;
	}

	/** The entries of a collection that belong to the doctor logged in. */
	static List<JsonObject> mine(JsonArray all, Backend.Request request) {
		List<JsonObject> mine = new java.util.ArrayList<JsonObject>();
		for (JsonElement e : all) {
			if (request.account != null && e.getAsJsonObject().get("doctor").getAsString()
					.equals(request.account.get("uid").getAsString())) {
				mine.add(e.getAsJsonObject());
			}
		}
		return mine;
	}

	static JsonObject contact(JsonArray contacts, Backend.Request request, String id) {
		return mine(contacts, request).stream().filter(c -> c.get("id").getAsString().equals(id)).findFirst()
				.orElse(null);
	}

	private static JsonObject tag(JsonArray tags, Backend.Request request, String id) {
		return mine(tags, request).stream().filter(t -> t.get("id").getAsString().equals(id)).findFirst()
				.orElse(null);
	}

	private static JsonObject newTag(Backend.Request request, String name, JsonArray tags) {
		JsonObject tag = new JsonObject();
		tag.addProperty("doctor", request.account.get("uid").getAsLong());
		tag.addProperty("id", nextId(tags));
		tag.addProperty("labelName", name);
		tag.add("members", new JsonArray());
		return tag;
	}

	static long nextId(JsonArray all) {
		long max = 0;
		for (JsonElement e : all) {
			max = Math.max(max, e.getAsJsonObject().get("id").getAsLong());
		}
		return max + 1;
	}

	/** "12,34," as ids. */
	private static JsonArray ids(String list) {
		JsonArray ids = new JsonArray();
		for (String id : list == null ? new String[0] : list.split(",")) {
			if (!id.trim().isEmpty()) {
				ids.add(id.trim());
			}
		}
		return ids;
	}

	/** The path segment n places from the end. */
	static String tail(Backend.Request request, int n) {
		String[] parts = request.path.split("/");
		return parts[parts.length - 1 - n];
	}
}
