// Part of the backend stand-in (see Backend): accounts, log in and out, and the account's own data; signing up and
// resetting a password with a code sent by SMS. The service "sends" an SMS by keeping the code and printing it; the
// code is good for one sign-up or reset of that number.
package backend;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class Accounts {
	/** The last code sent to each number, until it is used. */
	private static final Map<String, String> codes = new HashMap<String, String>();
	/** Numbers whose code passed the reset check, until the new password is set. */
	private static final Set<String> resetting = new HashSet<String>();

	/** The code the service last sent by SMS to the number, or null: what the phone receives. */
	public static synchronized String smsCode(String tel) {
		return codes.get(tel);
	}

	private static synchronized boolean useCode(String tel, String code) {
		return code != null && code.equals(codes.get(tel)) && codes.remove(tel) != null;
	}

	static void register(final Backend backend) {
		// status true: the number is free
		backend.route("/check", request -> backend.findAccount("account", request.param("account")) == null
				? Backend.status(true, "该手机号可以注册") : Backend.status(false, "该手机号已注册"));
		backend.route("/sendsmsverifycode/", request -> {
			String tel = request.path.substring(request.path.lastIndexOf('/') + 1);
			String code = String.valueOf(100000 + new Random().nextInt(900000));
			synchronized (Accounts.class) {
				codes.put(tel, code);
			}
			System.out.println("SMS to " + tel + ": " + code);
			return Backend.status(true, "验证码已发送");
		});
		backend.route("/signup", request -> {
			String tel = request.param("account");
			if (backend.findAccount("account", tel) != null) {
				return Backend.status(false, "该手机号已注册");
			}
			if (!useCode(tel, request.param("verifyCode"))) {
				return Backend.status(false, "验证码错误");
			}
			long uid = 0;
			for (JsonElement held : backend.data.getAsJsonArray("accounts")) {
				uid = Math.max(uid, held.getAsJsonObject().get("uid").getAsLong());
			}
			JsonObject account = new JsonObject();
			account.addProperty("uid", uid + 1);
			account.addProperty("account", tel);
			account.addProperty("password", request.param("password"));
			account.addProperty("nickname", request.param("nickName"));
			account.addProperty("status", 0);
			account.addProperty("domain", request.param("domain"));
			backend.data.getAsJsonArray("accounts").add(account);
			if (request.files.get("userBig") != null) { // the avatar is optional
				Chat.keepAvatar(backend, account.get("uid").getAsString(), request.files.get("userBig"));
			}
			backend.logIn(request, account);
			return Backend.status(true, "注册成功");
		});
		backend.route("/resetpasswordcheck", request -> {
			String tel = request.param("account");
			if (backend.findAccount("account", tel) == null) {
				return Backend.status(false, "该手机号尚未注册");
			}
			if (!useCode(tel, request.param("verifyCode"))) {
				return Backend.status(false, "验证码错误");
			}
			synchronized (Accounts.class) {
				resetting.add(tel);
			}
			return Backend.status(true, "验证成功");
		});
		backend.route("/resetpassword", request -> {
			JsonObject account = backend.findAccount("account", request.param("account"));
			synchronized (Accounts.class) {
				if (account == null || !resetting.contains(request.param("account"))) {
					return Backend.status(false, "请先验证手机号");
				}
				if (!request.param("password").equals(request.param("repassword"))) {
					return Backend.status(false, "两次输入的密码不一致");
				}
				resetting.remove(request.param("account"));
			}
			account.addProperty("password", request.param("password"));
			return Backend.status(true, "密码重置成功");
		});
		backend.route("/logon", request -> {
			JsonObject account = backend.findAccount("account", request.param("account"));
			if (account == null || !account.get("password").getAsString().equals(request.param("password"))) {
				return Backend.status(false, "用户名或密码错误");
			}
			account.addProperty("domain", request.param("domain"));
			backend.logIn(request, account);
			return Backend.status(true, "登录成功");
		});
		// a session already ended (e.g. by a log-in on another phone) is logged out too
		backend.route("/logout", request -> {
			if (request.account != null) {
				request.account.remove("token");
			}
			return Backend.status(true, "已退出");
		});
		backend.route("/my/nickname", request -> request.account == null ? Backend.status(false, "未登录")
				: Backend.status(true, request.account.get("nickname").getAsString()));
		backend.route("/my/role", request -> request.account == null ? null
				: request.account.get("status").getAsString());
	}
}
