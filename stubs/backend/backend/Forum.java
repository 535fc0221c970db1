// Part of the backend stand-in (see Backend): the forum (posts, replies, pictures) and the health-education
// templates (categories with tags, save, send), with the files their pages and templates show.
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

class Forum {
	/** Rows per page of every paged list; the app reads a full page as "more may follow". */
	static final int PAGE = 10;

	static void register(final Backend b) {
		JsonArray posts = b.data.getAsJsonArray("posts");
		JsonArray replies = b.data.getAsJsonArray("replies");
		JsonArray templates = b.data.getAsJsonArray("templates");
		JsonObject files = b.data.getAsJsonObject("files");

		// /bbs/topic/list/false/0 lists every post, /bbs/topic/list/true/{word} those whose title or text holds it.
		b.route("/bbs/topic/list/", r -> {
			String[] arg = tail(r, "/bbs/topic/list/");
			boolean search = arg[0].equals("true") && arg.length > 1;
			return page(r, latest(posts, p -> !search || text(p, "title").contains(arg[1])
					|| text(p, "contents").contains(arg[1])), p -> summary(p, replies));
		});
		b.route("/bbs/topic/", r -> {
			JsonObject post = find(posts, "id", tail(r, "/bbs/topic/")[0]);
			if (post == null) {
				return Backend.status(false, "帖子不存在");
			}
			JsonObject detail = detail(b, post, replies);
			List<JsonObject> all = repliesOf(b, post, replies);
			JsonArray first = new JsonArray();
			all.stream().limit(PAGE).forEach(first::add);
			detail.add("replyList", first);
			return detail.toString();
		});
		b.route("/bbs/topic/page/", r -> {
			JsonObject post = find(posts, "id", tail(r, "/bbs/topic/page/")[0]);
			return post == null ? Backend.status(false, "帖子不存在") : page(r, repliesOf(b, post, replies), x -> x);
		});
		b.route("/bbs/reply/add/", r -> {
			JsonObject post = find(posts, "id", tail(r, "/bbs/reply/add/")[0]);
			String content = r.param("content");
			if (r.account == null) {
				return Backend.status(false, "未登录");
			} else if (post == null) {
				return Backend.status(false, "帖子不存在");
			} else if (content == null || content.trim().isEmpty()) {
				return Backend.status(false, "回复内容不能为空");
			}
			JsonObject reply = new JsonObject();
			reply.add("topic", post.get("id"));
			reply.add("userid", r.account.get("uid"));
			reply.addProperty("content", content);
			reply.addProperty("replyTime", now());
			replies.add(reply);
			return Backend.status(true, "回复成功");
		});
		b.route("/bbs/addTopic", r -> {
			String title = r.param("title"), contents = r.param("contents");
			if (r.account == null) {
				return Backend.status(false, "未登录");
			} else if (title == null || title.trim().isEmpty() || contents == null || contents.trim().isEmpty()) {
				return Backend.status(false, "标题和内容不能为空");
			}
			JsonObject post = new JsonObject();
			post.addProperty("id", nextId(posts));
			post.add("userid", r.account.get("uid"));
			post.addProperty("title", title);
			post.addProperty("contents", contents);
			post.addProperty("createTime", now());
			posts.add(post);
			return Backend.status(true, "发帖成功");
		});
		// A picture for a post: kept, and answered with the URL that serves it.
		b.route("/bbs/upload", r -> {
			byte[] file = r.files.get("file");
			if (r.account == null || file == null) {
				return Backend.status(false, r.account == null ? "未登录" : "没有文件");
			}
			String path = "/bbs/pic/" + UUID.randomUUID().toString().replace("-", "") + ".jpg";
			files.addProperty(path, Base64.getEncoder().encodeToString(file));
			return Backend.status(true, "http://pic.example" + path);
		});
		b.route("/my/bbs/count/", r -> {
			String person = tail(r, "/my/bbs/count/")[0];
			JsonObject count = new JsonObject();
			count.addProperty("topicNum", select(posts, p -> text(p, "userid").equals(person)).size());
			count.addProperty("replyNum", select(replies, p -> text(p, "userid").equals(person)).size());
			return count.toString();
		});
		b.route("/bbs/my/topic/", r -> {
			String person = tail(r, "/bbs/my/topic/")[0];
			return page(r, latest(posts, p -> text(p, "userid").equals(person)), p -> {
				JsonObject row = summary(p, replies);
				row.add("createTime", p.get("createTime"));
				return row;
			});
		});
		// The posts a person replied to, latest first, each with that person's latest reply on it.
		b.route("/bbs/my/reply/", r -> {
			String person = tail(r, "/bbs/my/reply/")[0];
			List<JsonObject> rows = new ArrayList<JsonObject>();
			List<String> seen = new ArrayList<String>();
			for (JsonObject reply : latest(replies, x -> text(x, "userid").equals(person))) {
				if (!seen.contains(text(reply, "topic"))) {
					seen.add(text(reply, "topic"));
					JsonObject row = detail(b, find(posts, "id", text(reply, "topic")), replies);
					int floor = select(replies, x -> text(x, "topic").equals(text(reply, "topic"))).indexOf(reply) + 1;
					row.add("lastReply", asReply(b, reply, floor));
					row.add("replyList", new JsonArray());
					rows.add(row);
				}
			}
			return page(r, rows, x -> x);
		});
		Backend.Route file = r -> files.has(r.path) ? Base64.getDecoder().decode(files.get(r.path).getAsString()) : null;
		b.route("/bbs/pic/", file);
		b.route("/apps/kanghubang/", file);

		// Templates: modelType false lists the doctor's own, true the recommended ones; a catalogId, chosen tag
		// ids ("3,7,") and a search word narrow the list.
		Backend.Route list = r -> {
			boolean recommended = "true".equals(r.param("modelType"));
			String uid = r.account == null ? "" : text(r.account, "uid");
			String catalog = r.param("catalogId"), word = r.param("search");
			List<String> tags = r.param("tagIds") == null ? new ArrayList<String>() : Arrays.asList(r.param("tagIds").split(","));
			List<JsonObject> found = latest(templates, t -> (recommended ? t.get("modelType").getAsBoolean()
					: text(t, "doctor").equals(uid)) && (catalog == null || catalog.equals(text(t, "catalog")))
					&& (word == null || text(t, "title").contains(word))
					&& tags.stream().allMatch(id -> id.isEmpty() || t.has("tags") && t.getAsJsonArray("tags").contains(new JsonPrimitive(id))));
			found.sort((x, y) -> text(y, "updated").compareTo(text(x, "updated")));
			return page(r, found, t -> {
				JsonObject row = template(b, t);
				row.remove("text");
				return row;
			});
		};
		b.route("/kanghubang/doctorPushModel/list", list);
		b.route("/service/doctorPushModel/list", list);
		b.route("/kanghubang/doctorPushModel/edit/", r -> {
			JsonObject t = find(templates, "id", tail(r, "/kanghubang/doctorPushModel/edit/")[0]);
			return t == null ? null : template(b, t).toString();
		});
		// Saves a template (a new one, with a new id, when no id comes), keeping its new media under the URLs its
		// text names; with sendstr it also sends it to those contacts, and answers modelType true: done.
		b.route("/kanghubang/doctorPushModel/save", r -> {
			if (r.account == null) {
				return Backend.status(false, "未登录");
			}
			String uid = text(r.account, "uid");
			JsonObject t = r.param("id") == null ? null : find(templates, "id", r.param("id"));
			if (r.param("id") != null && (t == null || !text(t, "doctor").equals(uid))) {
				return Backend.status(false, t == null ? "模板不存在" : "只能修改自己的模板");
			}
			if (t == null) {
				t = new JsonObject();
				t.addProperty("id", String.valueOf(nextId(templates)));
				t.add("doctor", r.account.get("uid"));
				t.addProperty("modelType", false);
				templates.add(t);
			}
			t.addProperty("title", r.param("title"));
			t.addProperty("text", r.param("text"));
			t.addProperty("updated", now());
			for (String name : r.files.keySet()) {
				files.addProperty("/apps/kanghubang/" + Long.parseLong(uid) % 1000 + "/" + uid + "/" + name,
						Base64.getEncoder().encodeToString(r.files.get(name)));
			}
			JsonObject reply = template(b, t);
			if (r.param("sendstr") != null) {
				JsonObject push = new JsonObject();
				push.add("model", t.get("id"));
				push.add("from", r.account.get("uid"));
				push.addProperty("to", r.param("sendstr"));
				if (!b.data.has("templateSends")) {
					b.data.add("templateSends", new JsonArray());
				}
				b.data.getAsJsonArray("templateSends").add(push);
				reply.addProperty("modelType", true);
			}
			return reply.toString();
		});
		// The category tree: M/{id}/null and L/{id}/{catalogUrl} list the children of a node; a node marked
		// "tags" shows its children as tags, several of which may be chosen when it is "multi".
		Backend.Route catalog = r -> {
			String[] arg = tail(r, "/service/doctorModelCatalog/"); // M or L, the node id, its catalogUrl
			JsonArray nodes = b.data.getAsJsonArray("catalogs");
			JsonObject parent = find(nodes, "id", arg[1]);
			JsonObject reply = new JsonObject();
			reply.addProperty("hospital", parent != null && parent.has("tags"));
			reply.addProperty("subject", parent != null && "multi".equals(text(parent, "tags")));
			JsonArray items = new JsonArray();
			for (JsonObject node : select(nodes, n -> text(n, "parent").equals(arg[1]))) {
				JsonObject item = new JsonObject();
				item.add("id", node.get("id"));
				item.add("name", node.get("name"));
				item.addProperty("parentName", parent == null ? "" : text(parent, "name"));
				item.addProperty("chooseName", "");
				item.addProperty("leafNode", select(nodes, n -> text(n, "parent").equals(text(node, "id"))).isEmpty());
				item.add("multiChoose", reply.get("subject"));
				item.addProperty("catalogUrl", node.has("catalogUrl") ? text(node, "catalogUrl") : arg.length > 2 ? arg[2] : "null");
				items.add(item);
			}
			reply.add("list", items);
			return reply.toString();
		};
		b.route("/service/doctorModelCatalog/M/", catalog);
		b.route("/service/doctorModelCatalog/L/", catalog);
	}

	/** The path segments after the route's prefix. */
	private static String[] tail(Backend.Request r, String prefix) {
		return (r.path.substring(prefix.length()) + "/").split("/", -1);
	}

	private static String text(JsonObject o, String field) {
		return o.has(field) ? o.get(field).getAsString() : "";
	}

	private static JsonObject find(JsonArray items, String field, String value) {
		List<JsonObject> found = select(items, o -> text(o, field).equals(value));
		return found.isEmpty() ? null : found.get(0);
	}

	/** The matching items, in the order they were added. */
	private static List<JsonObject> select(JsonArray items, Predicate<JsonObject> test) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonElement e : items) {
			if (test.test(e.getAsJsonObject())) {
				found.add(e.getAsJsonObject());
			}
		}
		return found;
	}

	/** The matching items, latest added first. */
	private static List<JsonObject> latest(JsonArray items, Predicate<JsonObject> test) {
		List<JsonObject> found = select(items, test);
		Collections.reverse(found);
		return found;
	}

	/** The request's page (pageIndex from 1) of the rows, as a JSON array. */
	private static String page(Backend.Request r, List<JsonObject> rows, Function<JsonObject, JsonObject> shape) {
		int index = r.param("pageIndex") == null ? 1 : Integer.parseInt(r.param("pageIndex"));
		JsonArray out = new JsonArray();
		rows.stream().skip((long) (index - 1) * PAGE).limit(PAGE).map(shape).forEach(out::add);
		return out.toString();
	}

	private static JsonObject summary(JsonObject post, JsonArray replies) {
		JsonObject row = new JsonObject();
		for (String field : new String[] { "id", "userid", "title", "contents" }) {
			row.add(field, post.get(field));
		}
		row.addProperty("replycount", select(replies, x -> text(x, "topic").equals(text(post, "id"))).size());
		return row;
	}

	private static JsonObject detail(Backend b, JsonObject post, JsonArray replies) {
		JsonObject row = summary(post, replies);
		JsonObject author = b.findAccount("uid", text(post, "userid"));
		row.addProperty("nickname", author == null ? "" : text(author, "nickname"));
		row.addProperty("isZq", expert(author));
		row.add("createTime", post.get("createTime"));
		List<JsonObject> all = repliesOf(b, post, replies);
		if (!all.isEmpty()) {
			row.add("lastReply", all.get(all.size() - 1));
		}
		return row;
	}

	/** A post's replies, oldest (floor 1) first. */
	private static List<JsonObject> repliesOf(Backend b, JsonObject post, JsonArray replies) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject reply : select(replies, x -> text(x, "topic").equals(text(post, "id")))) {
			out.add(asReply(b, reply, out.size() + 1));
		}
		return out;
	}

	private static JsonObject asReply(Backend b, JsonObject reply, int floor) {
		JsonObject author = b.findAccount("uid", text(reply, "userid"));
		JsonObject out = new JsonObject();
		out.add("userid", reply.get("userid"));
		out.addProperty("nickname", author == null ? "" : text(author, "nickname"));
		out.add("content", reply.get("content"));
		out.add("replyTime", reply.get("replyTime"));
		out.addProperty("floor", floor);
		out.addProperty("isExpert", expert(author));
		return out;
	}

	/** Certified doctors (account status 3, review passed) show as experts. */
	private static int expert(JsonObject account) {
		return account != null && text(account, "status").equals("3") ? 1 : 0;
	}

	private static JsonObject template(Backend b, JsonObject t) {
		JsonObject out = new JsonObject();
		for (String field : new String[] { "id", "title", "text", "doctor", "updated", "modelType" }) {
			out.add(field, t.get(field));
		}
		JsonObject author = b.findAccount("uid", text(t, "doctor"));
		out.addProperty("doctorName", author == null ? "" : text(author, "nickname"));
		return out;
	}

	private static long nextId(JsonArray items) {
		long max = 0;
		for (JsonElement e : items) {
			max = Math.max(max, e.getAsJsonObject().get("id").getAsLong());
		}
		return max + 1;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}
}
