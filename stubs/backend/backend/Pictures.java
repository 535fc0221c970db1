// Part of the backend stand-in (see Backend): the record pictures the service stores, served by GET at their URLs
// (e.g. http://pic.example/records/1001/x.png). seed.json lists the stored ones ("pictures": url and file).
package backend;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class Pictures {
	static void register(final Backend backend) throws Exception {
		if (backend.data.has("pictures")) {
			for (JsonElement e : backend.data.getAsJsonArray("pictures")) {
				JsonObject picture = e.getAsJsonObject();
				keep(backend, picture.get("url").getAsString(),
						Files.readAllBytes(Paths.get("stubs/backend", picture.get("file").getAsString())));
			}
		}
	}

	/** Stores a picture under its URL's path and answers GET there; a path holding no picture answers 404. */
	static void keep(final Backend backend, String url, byte[] bytes) {
		final String path = URI.create(url).getPath();
		backend.pictures.put(path, bytes);
		backend.route(path, request -> "GET".equals(request.method) ? backend.pictures.get(request.path) : null);
	}
}
