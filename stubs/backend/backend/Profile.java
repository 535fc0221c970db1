// Part of the backend stand-in (see Backend): the doctor's certification. The lists to choose from are seed.json's
// "provinces", "districts" (of a province), "hospitals" (of a district) and "subjects" (departments of a
// hospital); a submitted profile goes into the doctor's row of "profiles", its three photos are kept as pictures
// (served at their URLs), the head photo as the doctor's avatar too, and the account waits for review (status 1,
// what /my/role answers).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class Profile {
	private static final String[] PHOTOS = { "expert_work", "expert_certificate", "userBig" };

	static void register(final Backend backend) {
		backend.route("/my/profile", request -> {
			if (request.account == null) {
				return null;
			}
			return "POST".equals(request.method) ? submit(backend, request) : list(backend, "provinces", null, null);
		});
		backend.route("/local/list/", request -> request.account == null ? null
				: list(backend, "districts", "province", last(request.path)));
		for (JsonElement province : backend.data.getAsJsonArray("provinces")) {
			// /hospital/list/<province>/<district>
			backend.route("/hospital/list/" + province.getAsJsonObject().get("id").getAsString() + "/",
					request -> request.account == null ? null : list(backend, "hospitals", "district", last(request.path)));
		}
		backend.route("/subject/list/", request -> request.account == null ? null
				: list(backend, "subjects", "hospital", last(request.path)));
	}

	private static String last(String path) {
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/** The rows of the collection under that parent (all rows when parent is null), as [{"id","name"}]. */
	private static String list(Backend backend, String collection, String parent, String parentId) {
		JsonArray reply = new JsonArray();
		for (JsonElement e : backend.data.getAsJsonArray(collection)) {
			JsonObject row = e.getAsJsonObject();
			if (parent == null || row.get(parent).getAsString().equals(parentId)) {
				JsonObject item = new JsonObject();
				item.add("id", row.get("id"));
				item.add("name", row.get("name"));
				reply.add(item);
			}
		}
		return reply.toString();
	}

	private static String submit(Backend backend, Backend.Request request) {
		for (String photo : PHOTOS) {
			if (request.files.get(photo) == null) {
				return Backend.status(false, "请上传照片");
			}
		}
		String uid = request.account.get("uid").getAsString();
		JsonObject profile = null;
		for (JsonElement e : backend.data.getAsJsonArray("profiles")) {
			if (e.getAsJsonObject().get("doctor").getAsString().equals(uid)) {
				profile = e.getAsJsonObject();
			}
		}
		if (profile == null) {
			profile = new JsonObject();
			profile.addProperty("doctor", request.account.get("uid").getAsLong());
			profile.addProperty("balance", 0);
			backend.data.getAsJsonArray("profiles").add(profile);
		}
		profile.addProperty("realName", request.param("realName"));
		profile.addProperty("hospital", request.param("hospital"));
		profile.addProperty("subject", request.param("subject"));
		profile.addProperty("jobTitle", request.param("status"));
		profile.addProperty("diseasestext", request.param("diseasestext"));
		for (String photo : PHOTOS) {
			String url = "http://pic.example/profile/" + uid + "/" + photo + ".jpg";
			Pictures.keep(backend, url, request.files.get(photo));
			profile.addProperty(photo, url);
		}
		Chat.keepAvatar(backend, uid, request.files.get("userBig"));
		request.account.addProperty("status", 1);
		return Backend.status(true, "提交成功");
	}
}
