// Part of the backend stand-in (see Backend): accounts, log in and out, and the account's own data.
package backend;

import com.google.gson.JsonObject;

class Accounts {
	static void register(final Backend backend) {
		backend.route("/logon", request -> {
			JsonObject account = backend.findAccount("account", request.param("account"));
			if (account == null || !account.get("password").getAsString().equals(request.param("password"))) {
				return Backend.status(false, "用户名或密码错误");
			}
			account.addProperty("domain", request.param("domain"));
			backend.logIn(request, account);
			return Backend.status(true, "登录成功");
		});
		backend.route("/logout", request -> {
			if (request.account == null) {
				return Backend.status(false, "未登录");
			}
			request.account.remove("token");
			return Backend.status(true, "已退出");
		});
		backend.route("/my/nickname", request -> request.account == null ? Backend.status(false, "未登录")
				: Backend.status(true, request.account.get("nickname").getAsString()));
		backend.route("/my/role", request -> request.account == null ? null
				: request.account.get("status").getAsString());
	}
}
