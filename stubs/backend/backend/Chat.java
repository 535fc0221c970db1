// Part of the backend stand-in (see Backend): what the chat screens fetch besides the IM service, the users'
// avatars. The files sent in chat messages are served by Backend's /avfile/ route.
package backend;

import java.util.Base64;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class Chat {
	static void register(final Backend backend) {
		// GET /u/<id % 1000>/<id>/avatar.jpg on any picture host: the picture the service holds for that user
		// (seed.json "avatars": id -> base64 bytes), 404 when it holds none. One route per known user.
		final JsonObject avatars = backend.data.getAsJsonObject("avatars");
		for (JsonElement account : backend.data.getAsJsonArray("accounts")) {
			avatar(backend, avatars, account.getAsJsonObject().get("uid").getAsLong());
		}
		for (Map.Entry<String, JsonElement> held : avatars.entrySet()) {
			avatar(backend, avatars, Long.parseLong(held.getKey()));
		}
	}

	private static void avatar(Backend backend, final JsonObject avatars, final long id) {
		backend.route("/u/" + id % 1000 + "/" + id + "/avatar.jpg", request -> {
			JsonElement picture = avatars.get(String.valueOf(id));
			return picture == null ? null : Base64.getDecoder().decode(picture.getAsString());
		});
	}
}
