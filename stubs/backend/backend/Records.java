// Part of the backend stand-in (see Backend): patients' health files, made of fields (BASIC, FIRST and GENER
// records), the pictures uploaded for them, and the green channel (free chat) of the doctor's contact. A file that
// has no BASIC fields is given the four default ones (姓名 from the contact's name, the others empty).
package backend;

import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class Records {
	static void register(final Backend backend) {
		final JsonArray fields = backend.data.getAsJsonArray("fields");
		final JsonArray contacts = backend.data.getAsJsonArray("contacts");
		final Map<String, byte[]> images = new HashMap<String, byte[]>();
		// list/<person>: the file, its header read from the BASIC fields; list/<person>/<record type>: the fields
		backend.route("/acography/list/", request -> {
			String[] rest = request.path.substring("/acography/list/".length()).split("/");
			JsonObject contact = Contacts.contact(contacts, request, rest[0]);
			if (contact == null) {
				return rest.length == 1 ? Backend.status(false, "没有该患者") : "{status:\"false\"}";
			}
			if (fieldsOf(fields, rest[0], "BASIC").size() == 0) {
				for (String title : new String[] { "姓名", "性别", "出生日期", "住院号" }) {
					JsonObject field = newField(fields, rest[0], "BASIC", title.equals("出生日期") ? "TIME" : "TEXT", false);
					field.addProperty("title", title);
					field.addProperty("content", title.equals("姓名") ? contact.get("displayName").getAsString() : null);
				}
			}
			if (rest.length == 2) {
				return fieldsOf(fields, rest[0], rest[1]).toString();
			}
			JsonObject file = new JsonObject();
			for (JsonElement e : fieldsOf(fields, rest[0], "BASIC")) {
				String title = e.getAsJsonObject().get("title").getAsString();
				String key = title.equals("姓名") ? "name" : title.equals("出生日期") ? "age" : title.equals("住院号") ? "patientNumber" : null;
				JsonElement content = e.getAsJsonObject().get("content");
				if (key != null && content.isJsonPrimitive() && !content.getAsString().isEmpty()) { // an unset one is left out
					file.add(key, content);
				}
			}
			file.add("unlimitedServiceTime", contact.get("unlimitedServiceTime"));
			file.add("groupName", contact.get("remarkName"));
			JsonArray tagNames = new JsonArray();
			for (JsonElement label : Contacts.labels(backend.data.getAsJsonArray("tags"), request, rest[0])) {
				tagNames.add(label.getAsJsonObject().get("labelName"));
			}
			file.add("tagNames", tagNames);
			file.add("firstDiagnosisList", fieldsOf(fields, rest[0], "FIRST"));
			file.add("diagnosisList", fieldsOf(fields, rest[0], "GENER"));
			long id = Long.parseLong(rest[0]);
			file.addProperty("url", "http://pic.avatars.example/u/" + id % 1000 + "/" + id + "/avatar.jpg");
			return file.toString();
		});
		// with an id: that field's title and time when sent, its content as sent (none clears it); else a new field
		backend.route("/acography/add", request -> {
			JsonObject field;
			if (request.param("id") != null) {
				field = byId(fields, request.param("id"), contacts, request);
				if (field == null) {
					return Backend.status(false, "没有该字段");
				}
			} else {
				if (Contacts.contact(contacts, request, request.param("patient")) == null) {
					return Backend.status(false, "没有该患者");
				}
				field = newField(fields, request.param("patient"), request.param("recordType"),
						request.param("acographyType"), true);
			}
			for (String name : new String[] { "title", "time" }) {
				if (request.param(name) != null) {
					field.addProperty(name, request.param(name));
				}
			}
			field.addProperty("content", request.param("content"));
			return field.toString();
		});
		backend.route("/acography/remove/", request -> {
			JsonObject field = byId(fields, Contacts.tail(request, 0), contacts, request);
			if (field == null || !field.get("isDelete").getAsBoolean()) {
				return Backend.status(false, field == null ? "没有该字段" : "默认字段不能删除");
			}
			fields.remove(field);
			return Backend.status(true, "删除成功");
		});
		backend.route("/acography/uploadimg", request -> {
			byte[] file = request.files.get("file");
			if (request.account == null || file == null) {
				return Backend.status(false, "上传失败");
			}
			String name = images.size() + 1 + ".jpg";
			images.put(name, file);
			return Backend.status(true, "http://app.health-portal.example/acography/img/" + name);
		});
		backend.route("/acography/img/", request -> images.get(Contacts.tail(request, 0)));
		backend.route("/my/update/unlimitedServiceTime/", request -> {
			JsonObject contact = Contacts.contact(contacts, request, Contacts.tail(request, 1));
			if (contact == null) {
				return Backend.status(false, "没有该患者");
			}
			contact.addProperty("unlimitedServiceTime", Boolean.parseBoolean(Contacts.tail(request, 0)));
			return Backend.status(true, "修改成功");
		});
	}

	/** A new field of the patient's file, added to the fields with the next id. */
	private static JsonObject newField(JsonArray fields, String patient, String recordType, String acographyType,
			boolean isDelete) {
		JsonObject field = new JsonObject();
		field.addProperty("id", Contacts.nextId(fields));
		field.addProperty("patient", patient);
		field.addProperty("recordType", recordType);
		field.addProperty("acographyType", acographyType);
		field.addProperty("isDelete", isDelete);
		fields.add(field);
		return field;
	}

	private static JsonArray fieldsOf(JsonArray fields, String patient, String recordType) {
		JsonArray of = new JsonArray();
		for (JsonElement e : fields) {
			JsonObject field = e.getAsJsonObject();
			if (field.get("patient").getAsString().equals(patient)
					&& field.get("recordType").getAsString().equals(recordType)) {
				of.add(field);
			}
		}
		return of;
	}

	/** The field, if it is in the file of one of the doctor's contacts. */
	private static JsonObject byId(JsonArray fields, String id, JsonArray contacts, Backend.Request request) {
		for (JsonElement e : fields) {
			if (e.getAsJsonObject().get("id").getAsString().equals(id)
					&& Contacts.contact(contacts, request, e.getAsJsonObject().get("patient").getAsString()) != null) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}
}
