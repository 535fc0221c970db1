// Part of the backend stand-in (see Backend): what the chat screens fetch besides the IM service, the users'
// avatars (seeded, or the picture a doctor sends at sign-up or with the profile). The files sent in chat messages are
// served by Backend's /avfile/ route.
package backend;

import java.util.Base64;

import com.google.gson.JsonElement;

class Chat {
	static void register(final Backend backend) {
		// GET /u/<id % 1000>/<id>/avatar.jpg on any picture host: the picture the service holds for that user
		// (seed.json "avatars": id -> base64 bytes), 404 when it holds none.
		backend.route("/u/", request -> {
			String[] path = request.path.split("/"); // "", "u", id % 1000, id, "avatar.jpg"
			JsonElement picture = path.length == 5 && path[4].equals("avatar.jpg")
					? backend.data.getAsJsonObject("avatars").get(path[3]) : null;
			return picture == null ? null : Base64.getDecoder().decode(picture.getAsString());
		});
	}

	/** Keeps the picture as the user's avatar, where the route above reads it. */
	static void keepAvatar(Backend backend, String uid, byte[] picture) {
		backend.data.getAsJsonObject("avatars").addProperty(uid, Base64.getEncoder().encodeToString(picture));
	}
}
