/*
 * Part of the stand-in server (stubs/server), which stands in for the app's back end.
 * User methods of the start and home screen: /user/saveUmengMsg (the push registration of a city)
 * and /user/querySsoLog (the single-device check). The account methods (login, register...) belong
 * in this domain too; they record users and logins in state.accounts().
 */
package stubserver;

import java.util.Map;
import java.util.Objects;

public final class UserMethods implements Methods.Domain {

	@Override
	public void register(Methods methods) {
		methods.service("/user/saveUmengMsg", UserMethods::savePushRegistration);
		methods.service("/user/querySsoLog", UserMethods::querySsoLog);
	}

	/**
	 * Keeps the device's push registration (region id, user, province, city, county, device token)
	 * in records("pushRegistrations"), one per device token. The caller (CityListActivity) compares
	 * respCode with "2000".
	 */
	static Reply savePushRegistration(Call call, State state) {
		String regionId = call.paramNonBlank("regonid");
		if (regionId == null) {
			return Reply.fail(Reply.BAD_PARAM, "缺少地区编号");
		}
		String token = call.param("device_token", "");
		Map<String, Object> row = Json.obj("regonid", regionId, "userid", call.param("userid", ""),
				"province", call.param("province", ""), "city", call.param("city", ""),
				"county", call.param("county", ""), "device_token", token,
				"time", state.now().format(State.DATE_TIME));
		synchronized (state.records("pushRegistrations")) {
			state.records("pushRegistrations").removeIf(r -> token.equals(r.get("device_token")));
			state.records("pushRegistrations").add(row);
		}
		return Reply.ok(Json.obj("data", Json.obj()));
	}

	/**
	 * "1" when userName's last login (state.accounts()) was from another machineCode, which makes the
	 * app log out; "0" otherwise (also when the user is logged in nowhere).
	 */
	static Reply querySsoLog(Call call, State state) {
		String userName = call.paramNonBlank("userName");
		if (userName == null) {
			return Reply.fail(Reply.USER_FAIL, "缺少用户名");
		}
		String machine = state.accounts().lastLoginMachine(userName);
		if (machine != null && !Objects.equals(machine, call.param("machineCode"))) {
			return Reply.fail(Reply.USER_ELSEWHERE, "你的账号已在其他设备登录");
		}
		return Reply.of(Reply.USER_OK, "正常", null);
	}
}
