/*
 * Part of the stand-in server (stubs/server), which stands in for the app's back end.
 * The account methods (/user/...): register by phone or e-mail with a verification code, log in with
 * password and captcha, log in with QQ/WeChat (otherLogin), recover the password, the profile, the
 * head image, the phone and e-mail bindings, and the beta-gate report /app/release.
 *
 * Users live in state.accounts(); a user map holds the fields of the app's model.UserInfo (userId,
 * userName, userPass = md5 of the password, nickName, gender, birthday, location, signature, phone,
 * isPhone, isEmail, qqNum, isQQ, weiboAccount, isWeibo, headImage, pleaseCode, otherid, token).
 * The login name (userName) is the e-mail when the user has one, else the phone number; a user logs
 * in with either. Codes the server "sends" are kept in records("validCodes") (object, code, userId,
 * expires in epoch ms; VALID_MS after sending), login captchas in records("captchas") (userId, code);
 * tests read them there.
 *
 * Success is respCode "0" ("2000" for otherLogin and uploadHeadImage, as their callers compare);
 * a refusal is "2" with the respDesc the screens show. The replies of logintwo, registertwo,
 * findPwd, getBaseinfo, modifyBaseinfo and uploadHeadImage are sent as {"json": 3DES(envelope)},
 * which the app decodes with util.TripleDESUtil.
 */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

public final class AccountMethods implements Methods.Domain {

	/** How long a sent verification code stays valid. */
	public static final long VALID_MS = 10 * 60 * 1000L;

	/** China Mobile numbers, as the app checks them. */
	private static final Pattern PHONE = Pattern.compile("^13[4-9]\\d{8}$|^15[012789]\\d{8}$|^18[23478]\\d{8}$|^147\\d{8}$");
	private static final Pattern EMAIL = Pattern.compile("^[a-z0-9A-Z_.-]+@([a-z0-9A-Z_-]+\\.)+[a-zA-Z]{2,}$");

	private static final Random RANDOM = new Random();

	@Override
	public void register(Methods methods) {
		methods.service("/user/jcaptcha", AccountMethods::captcha);
		methods.service("/user/logintwo", AccountMethods::login);
		methods.service("/user/otherLogin", AccountMethods::otherLogin);
		methods.service("/user/sendValidCode", AccountMethods::sendValidCode);
		methods.service("/user/bindAccountTemp", AccountMethods::bindAccountTemp);
		methods.service("/user/registertwo", AccountMethods::register);
		methods.service("/user/bindAccount", AccountMethods::bindAccount);
		methods.service("/user/findPwd", AccountMethods::findPassword);
		methods.service("/user/findPwdTips", AccountMethods::findPasswordCheck);
		methods.service("/user/modifyPwdTwo", AccountMethods::resetPassword);
		methods.service("/user/modifyPwd", AccountMethods::changePassword);
		methods.service("/user/getBaseinfo", AccountMethods::baseInfo);
		methods.service("/user/modifyBaseinfo", AccountMethods::modifyBaseInfo);
		methods.service("/user/uploadHeadImage", AccountMethods::uploadHead);
		methods.service("/user/modifyEmailSave", AccountMethods::modifyEmail);
		methods.service("/app/release", AccountMethods::release);
	}

	// ---------------------------------------------------------------- login

	/** A 4-digit login captcha for the account named userId, shown by the app as text. */
	static Reply captcha(Call call, State state) {
		String name = call.paramNonBlank("userId");
		if (name == null) {
			return Reply.fail(Reply.USER_FAIL, "请输入用户名");
		}
		String code = digits(4);
		List<Map<String, Object>> captchas = state.records("captchas");
		synchronized (captchas) {
			captchas.removeIf(c -> name.equals(c.get("userId")));
			captchas.add(Json.obj("userId", name, "code", code));
		}
		return Reply.of(Reply.USER_OK, "成功", Json.obj("data", Json.obj("code", code)));
	}

	/**
	 * userName (phone or e-mail), password, code (the captcha; the older screens send none), machineCode.
	 * Refused: unknown account, captcha not requested or wrong, wrong password.
	 */
	static Reply login(Call call, State state) throws Exception {
		String name = call.paramNonBlank("userName");
		String password = call.param("password");
		if (name == null || password == null || password.isEmpty()) {
			return sealed(Reply.USER_FAIL, "请输入用户名和密码", null);
		}
		Map<String, Object> user = findUser(state, name);
		if (user == null) {
			return sealed(Reply.USER_FAIL, "用户不存在", null);
		}
		String code = call.param("code");
		if (code != null) {
			String issued = null;
			synchronized (state.records("captchas")) {
				for (Map<String, Object> c : state.records("captchas")) {
					if (name.equals(c.get("userId"))) {
						issued = (String) c.get("code");
					}
				}
			}
			if (issued == null) {
				return sealed(Reply.USER_FAIL, "请先获取验证码", null);
			}
			if (!issued.equalsIgnoreCase(code.trim())) {
				return sealed(Reply.USER_FAIL, "验证码错误", null);
			}
		}
		synchronized (state.accounts()) {
			if (!md5(password).equals(user.get("userPass"))) {
				return sealed(Reply.USER_FAIL, "密码错误", null);
			}
			state.accounts().recordLogin(Call.text(user.get("userName")), call.param("machineCode"));
			return sealed(Reply.USER_OK, "登录成功", Json.obj("data", Json.obj("data", copy(user))));
		}
	}

	/**
	 * Login through QQ or WeChat: openId and token from the sign-in SDK, type ("qq", or "wx": WeChat's
	 * sign-in gives the app only a token, which it sends as openId too), nickname, photourl.
	 * The first login makes the user; later ones find it by type and openId.
	 */
	static Reply otherLogin(Call call, State state) {
		String openId = call.paramNonBlank("openId");
		String token = call.paramNonBlank("token");
		if (openId == null || token == null) {
			return Reply.fail(Reply.USER_FAIL, "第三方登录授权失败");
		}
		String type = call.param("type", "qq");
		String otherId = type + ":" + openId;
		synchronized (state.accounts()) {
			Map<String, Object> user = null;
			for (Map<String, Object> u : state.accounts().all()) {
				if (otherId.equals(u.get("otherid"))) {
					user = u;
				}
			}
			if (user == null) {
				user = newUser(state, otherId);
				user.put("otherid", otherId);
				if ("qq".equals(type)) {
					user.put("isQQ", "1");
				}
				state.accounts().put(user);
			}
			String nick = call.paramNonBlank("nickname");
			if (nick != null && user.get("nickName") == null) {
				user.put("nickName", nick);
			}
			String photo = call.paramNonBlank("photourl");
			if (photo != null) {
				user.put("headurl", photo);
			}
			user.put("token", token);
			return Reply.of(Reply.OK, "登录成功", Json.obj("data", Json.obj("user", copy(user))));
		}
	}

	// ---------------------------------------------------------------- codes, register, bind

	/**
	 * Sends a code to receivObject (receiveType "0" phone, "1" e-mail, "2" QQ number, "3" Weibo
	 * account). Without userid it is a registration (phone or e-mail): the account must be free, and
	 * respDesc carries the id of the pending registration. With userid the user must exist and the
	 * object must not belong to someone else.
	 */
	static Reply sendValidCode(Call call, State state) {
		String object = call.paramNonBlank("receivObject");
		String type = call.param("receiveType", "0");
		if (object == null) {
			return Reply.fail(Reply.USER_FAIL, "请输入" + KIND[kind(type)]);
		}
		String refusal = checkFormat(type, object);
		if (refusal != null) {
			return Reply.fail(Reply.USER_FAIL, refusal);
		}
		String userId = call.paramNonBlank("userid");
		synchronized (state.accounts()) {
			Map<String, Object> owner = ownerOf(state, type, object);
			if (userId == null) {
				if (kind(type) > 1) {
					return Reply.fail(Reply.USER_FAIL, "请先登录");
				}
				if (owner != null) {
					return Reply.fail(Reply.USER_FAIL, "该" + KIND[kind(type)] + "已注册");
				}
				String pendingId = "t" + state.increment("accounts", "pending");
				issueCode(state, object, pendingId);
				return Reply.of(Reply.USER_OK, pendingId, null);
			}
			if (!state.accounts().exists(userId)) {
				return Reply.fail(Reply.USER_FAIL, "用户不存在");
			}
			if (owner != null && !userId.equals(owner.get("userId"))) {
				return Reply.fail(Reply.USER_FAIL, "该" + KIND[kind(type)] + "已被其他账号绑定");
			}
		}
		issueCode(state, object, userId);
		return Reply.of(Reply.USER_OK, "验证码发送成功", null);
	}

	/** Checks the registration code (userId = the pending id, bindObject, validCode); returns a token. */
	static Reply bindAccountTemp(Call call, State state) {
		String object = call.paramNonBlank("bindObject");
		String pendingId = call.paramNonBlank("userId");
		String refusal = checkCode(state, object, pendingId, call.param("validCode"));
		if (refusal != null) {
			return Reply.fail(Reply.USER_FAIL, refusal);
		}
		String token = newToken(state, "register", pendingId, object);
		return Reply.of(Reply.USER_OK, "验证成功", Json.obj("data", Json.obj("token", token)));
	}

	/**
	 * Creates the account: userId (the pending id), userName (the phone or e-mail the code was sent
	 * to), password (8 to 16 characters), receiveType, inputPleaseCode (another user's invitation code,
	 * optional), token from bindAccountTemp. respDesc is the new user's id, data.pleaseCode its own
	 * invitation code.
	 */
	static Reply register(Call call, State state) throws Exception {
		String pendingId = call.paramNonBlank("userId");
		String name = call.paramNonBlank("userName");
		String password = call.param("password", "");
		if (name == null || !takeToken(state, "register", pendingId, name, call.param("token"))) {
			return sealed(Reply.USER_FAIL, "验证信息已失效，请重新获取验证码", null);
		}
		if (password.length() < 8 || password.length() > 16) {
			return sealed(Reply.USER_FAIL, "密码必须由8-16位字符组成", null);
		}
		String invitation = call.paramNonBlank("inputPleaseCode");
		synchronized (state.accounts()) {
			if (findUser(state, name) != null) {
				return sealed(Reply.USER_FAIL, name.contains("@") ? "该邮箱已注册" : "该手机号已注册", null);
			}
			Map<String, Object> inviter = null;
			if (invitation != null) {
				for (Map<String, Object> u : state.accounts().all()) {
					if (invitation.equalsIgnoreCase(Call.text(u.get("pleaseCode")))) {
						inviter = u;
					}
				}
				if (inviter == null) {
					return sealed(Reply.USER_FAIL, "邀请码不存在", null);
				}
			}
			Map<String, Object> user = newUser(state, name);
			user.put("userPass", md5(password));
			if (name.contains("@")) {
				user.put("isEmail", "1");
			} else {
				user.put("phone", name);
				user.put("isPhone", "1");
			}
			if (inviter != null) {
				user.put("invitedBy", inviter.get("userId"));
			}
			state.accounts().put(user);
			return sealed(Reply.USER_OK, Call.text(user.get("userId")),
					Json.obj("data", Json.obj("pleaseCode", user.get("pleaseCode"))));
		}
	}

	/**
	 * Binds (or verifies) bindObject for userId with the code sent to it, by bindType: "1" sets the
	 * e-mail (it becomes the login name), "0" the phone, "2" the QQ number, "3" the Weibo account.
	 * data.pleaseCode is the user's invitation code.
	 */
	static Reply bindAccount(Call call, State state) {
		String userId = call.paramNonBlank("userId");
		String object = call.paramNonBlank("bindObject");
		String type = call.param("bindType", "0");
		String refusal = checkCode(state, object, userId, call.param("validCode"));
		if (refusal != null) {
			return Reply.fail(Reply.USER_FAIL, refusal);
		}
		synchronized (state.accounts()) {
			Map<String, Object> user = state.accounts().byId(userId);
			if (user == null) {
				return Reply.fail(Reply.USER_FAIL, "用户不存在");
			}
			Map<String, Object> owner = ownerOf(state, type, object);
			if (owner != null && owner != user) {
				return Reply.fail(Reply.USER_FAIL, "该" + KIND[kind(type)] + "已被其他账号绑定");
			}
			switch (kind(type)) {
			case 1:
				user = setEmail(state, user, object);
				break;
			case 2:
				user.put("qqNum", object);
				user.put("isQQ", "1");
				break;
			case 3:
				user.put("weiboAccount", object);
				user.put("isWeibo", "1");
				break;
			default:
				user.put("phone", object);
				user.put("isPhone", "1");
				break;
			}
			return Reply.of(Reply.USER_OK, "绑定成功", Json.obj("data", Json.obj("pleaseCode", user.get("pleaseCode"))));
		}
	}

	/** Changes the e-mail of userId to receivObject with the code sent to it. */
	static Reply modifyEmail(Call call, State state) {
		String userId = call.paramNonBlank("userId");
		String email = call.paramNonBlank("receivObject");
		String refusal = checkCode(state, email, userId, call.param("validCode"));
		if (refusal != null) {
			return Reply.fail(Reply.USER_FAIL, refusal);
		}
		synchronized (state.accounts()) {
			Map<String, Object> user = state.accounts().byId(userId);
			if (user == null) {
				return Reply.fail(Reply.USER_FAIL, "用户不存在");
			}
			Map<String, Object> owner = findUser(state, email);
			if (owner != null && owner != user) {
				return Reply.fail(Reply.USER_FAIL, "该邮箱已被其他账号绑定");
			}
			user = setEmail(state, user, email);
			return Reply.of(Reply.USER_OK, "修改成功", Json.obj("data", Json.obj("pleaseCode", user.get("pleaseCode"))));
		}
	}

	// ---------------------------------------------------------------- password

	/**
	 * Step 1 of a forgotten password: findObject (phone or e-mail) must belong to a user; a code is
	 * sent to it. data.data holds userId and userPass (the stored md5), which step 3 sends back.
	 */
	static Reply findPassword(Call call, State state) throws Exception {
		String object = call.paramNonBlank("findObject");
		if (object == null) {
			return sealed(Reply.USER_FAIL, "请输入邮箱或移动手机号", null);
		}
		Map<String, Object> user;
		synchronized (state.accounts()) {
			user = findUser(state, object);
			if (user == null) {
				return sealed(Reply.USER_FAIL, "该账号未注册", null);
			}
			user = copy(user);
		}
		issueCode(state, object, Call.text(user.get("userId")));
		return sealed(Reply.USER_OK, "验证码发送成功", Json.obj("data",
				Json.obj("data", Json.obj("userId", user.get("userId"), "userPass", user.get("userPass")))));
	}

	/** Step 2: the code sent to findObject; returns a token for step 3. */
	static Reply findPasswordCheck(Call call, State state) {
		String object = call.paramNonBlank("findObject");
		Map<String, Object> user;
		synchronized (state.accounts()) {
			user = object == null ? null : findUser(state, object);
		}
		if (user == null) {
			return Reply.fail(Reply.USER_FAIL, "该账号未注册");
		}
		String userId = Call.text(user.get("userId"));
		String refusal = checkCode(state, object, userId, call.param("validCode"));
		if (refusal != null) {
			return Reply.fail(Reply.USER_FAIL, refusal);
		}
		String token = newToken(state, "password", userId, object);
		return Reply.of(Reply.USER_OK, "验证成功", Json.obj("data", Json.obj("token", token)));
	}

	/** Step 3: userId, oldPassword (the userPass of step 1), newPassword, username, token of step 2. */
	static Reply resetPassword(Call call, State state) throws Exception {
		String userId = call.paramNonBlank("userId");
		String name = call.paramNonBlank("username");
		if (!takeToken(state, "password", userId, name, call.param("token"))) {
			return Reply.fail(Reply.USER_FAIL, "验证信息已失效，请重新获取验证码");
		}
		String newPassword = call.param("newPassword", "");
		if (newPassword.length() < 8 || newPassword.length() > 16) {
			return Reply.fail(Reply.USER_FAIL, "密码必须由8-16位字符组成");
		}
		synchronized (state.accounts()) {
			Map<String, Object> user = state.accounts().byId(userId);
			if (user == null || !String.valueOf(user.get("userPass")).equals(call.param("oldPassword"))) {
				return Reply.fail(Reply.USER_FAIL, "密码已被修改，请重新找回");
			}
			user.put("userPass", md5(newPassword));
		}
		return Reply.of(Reply.USER_OK, "修改成功", null);
	}

	/** The logged-in user's change: userId, oldPassword, newPassword (8 to 16 characters). */
	static Reply changePassword(Call call, State state) throws Exception {
		String newPassword = call.param("newPassword", "");
		synchronized (state.accounts()) {
			Map<String, Object> user = state.accounts().byId(call.paramNonBlank("userId"));
			if (user == null) {
				return Reply.fail(Reply.USER_FAIL, "用户不存在");
			}
			if (!md5(call.param("oldPassword", "")).equals(user.get("userPass"))) {
				return Reply.fail(Reply.USER_FAIL, "旧密码错误");
			}
			if (newPassword.length() < 8 || newPassword.length() > 16) {
				return Reply.fail(Reply.USER_FAIL, "密码必须由8-16位字符组成");
			}
			user.put("userPass", md5(newPassword));
		}
		return Reply.of(Reply.USER_OK, "修改成功", null);
	}

	// ---------------------------------------------------------------- profile

	/** The user's profile (data.data). */
	static Reply baseInfo(Call call, State state) throws Exception {
		synchronized (state.accounts()) {
			Map<String, Object> user = state.accounts().byId(call.paramNonBlank("userId"));
			if (user == null) {
				return sealed(Reply.USER_FAIL, "用户不存在", null);
			}
			return sealed(Reply.USER_OK, "成功", Json.obj("data", Json.obj("data", copy(user))));
		}
	}

	/**
	 * nickName (2 to 15 characters when given), gender, birthday, location, signature (at most 140);
	 * a field sent as null stays as it was.
	 */
	static Reply modifyBaseInfo(Call call, State state) throws Exception {
		String nick = call.param("nickName");
		if (nick != null && (nick.trim().length() < 2 || nick.trim().length() > 15)) {
			return sealed(Reply.USER_FAIL, "昵称须为2-15个字", null);
		}
		String signature = call.param("signature");
		if (signature != null && signature.length() > 140) {
			return sealed(Reply.USER_FAIL, "个性签名不能超过140个字", null);
		}
		synchronized (state.accounts()) {
			Map<String, Object> user = state.accounts().byId(call.paramNonBlank("userId"));
			if (user == null) {
				return sealed(Reply.USER_FAIL, "用户不存在", null);
			}
			for (String key : new String[] { "nickName", "gender", "birthday", "location", "signature" }) {
				String value = call.param(key);
				if (value != null) {
					user.put(key, key.equals("nickName") ? value.trim() : value);
				}
			}
			return sealed(Reply.USER_OK, "修改成功", Json.obj("data", Json.obj("data", copy(user))));
		}
	}

	/** userId and the image in the form field "file"; the head image becomes its /files/ address. */
	static Reply uploadHead(Call call, State state) throws Exception {
		String path = call.uploads.get("file");
		synchronized (state.accounts()) {
			Map<String, Object> user = state.accounts().byId(call.paramNonBlank("userId"));
			if (user == null) {
				return sealed(Reply.USER_FAIL, "用户不存在", null);
			}
			if (path == null) {
				return sealed(Reply.USER_FAIL, "请选择头像图片", null);
			}
			user.put("headImage", call.fileUrl(path));
			return sealed(Reply.OK, "上传成功", Json.obj("data", Json.obj("data", copy(user))));
		}
	}

	/** The beta-gate report after a login: username, phone, channel, imei (kept in records("releases")). */
	static Reply release(Call call, State state) {
		state.records("releases").add(Json.obj("username", call.param("username"), "phone", call.param("phone"),
				"channel", call.param("channel"), "imei", call.param("imei"),
				"time", state.now().format(State.DATE_TIME)));
		return Reply.data(Json.obj("release", "1"));
	}

	// ---------------------------------------------------------------- helpers

	/** What receiveType/bindType names: 0 phone, 1 e-mail, 2 QQ, 3 Weibo. */
	private static final String[] KIND = { "手机号", "邮箱", "QQ号", "新浪微博账号" };

	private static int kind(String type) {
		return "1".equals(type) ? 1 : "2".equals(type) ? 2 : "3".equals(type) ? 3 : 0;
	}

	/** null when object has the form of its type, else the refusal. */
	private static String checkFormat(String type, String object) {
		switch (kind(type)) {
		case 1:
			return EMAIL.matcher(object).matches() ? null : "请输入正确的邮箱";
		case 2:
			return object.matches("[1-9]\\d{4,10}") ? null : "请输入正确的QQ号";
		case 3:
			return null;
		default:
			return PHONE.matcher(object).matches() ? null : "请输入正确的11位中国移动手机号";
		}
	}

	/** The user that has object as its account of this type (call under state.accounts()). */
	private static Map<String, Object> ownerOf(State state, String type, String object) {
		int k = kind(type);
		if (k < 2) {
			return findUser(state, object);
		}
		String field = k == 2 ? "qqNum" : "weiboAccount";
		for (Map<String, Object> u : state.accounts().all()) {
			if (object.equals(u.get(field))) {
				return u;
			}
		}
		return null;
	}

	/** The user whose login name, phone or e-mail is name, or null (call under state.accounts()). */
	static Map<String, Object> findUser(State state, String name) {
		if (name == null) {
			return null;
		}
		Map<String, Object> user = state.accounts().byName(name);
		if (user != null) {
			return user;
		}
		for (Map<String, Object> u : state.accounts().all()) {
			if (name.equals(u.get("phone"))) {
				return u;
			}
		}
		return null;
	}

	private static Map<String, Object> newUser(State state, String userName) {
		String id = String.valueOf(100000 + state.increment("accounts", "userId"));
		Map<String, Object> user = Accounts.user("userId", id, "userName", userName, "isPhone", "0", "isEmail",
				"0", "isQQ", "0", "isWeibo", "0");
		user.put("pleaseCode", "YQ" + id);
		return user;
	}

	/**
	 * The e-mail becomes the login name (call under state.accounts()). The user is stored again as a
	 * new map, so that Accounts forgets the old name.
	 */
	private static Map<String, Object> setEmail(State state, Map<String, Object> user, String email) {
		Map<String, Object> changed = Json.obj();
		changed.putAll(user);
		changed.put("userName", email);
		changed.put("isEmail", "1");
		state.accounts().put(changed);
		return changed;
	}

	/** Keeps a new 6-digit code for object (sent for userId, or a pending registration id). */
	private static void issueCode(State state, String object, String userId) {
		List<Map<String, Object>> codes = state.records("validCodes");
		synchronized (codes) {
			codes.removeIf(c -> object.equals(c.get("object")));
			codes.add(Json.obj("object", object, "code", digits(6), "userId", userId, "expires",
					System.currentTimeMillis() + VALID_MS));
		}
	}

	/** null when code is the valid code sent to object for userId (it is then used up), else the refusal. */
	private static String checkCode(State state, String object, String userId, String code) {
		if (code == null || code.trim().isEmpty()) {
			return "请输入验证码";
		}
		List<Map<String, Object>> codes = state.records("validCodes");
		synchronized (codes) {
			Map<String, Object> sent = null;
			for (Map<String, Object> c : codes) {
				if (object != null && object.equals(c.get("object")) && userId != null && userId.equals(c.get("userId"))) {
					sent = c;
				}
			}
			if (sent == null) {
				return "请先获取验证码";
			}
			if (((Number) sent.get("expires")).longValue() < System.currentTimeMillis()) {
				codes.remove(sent);
				return "验证码已过期，请重新获取";
			}
			if (!sent.get("code").equals(code.trim())) {
				return "验证码错误";
			}
			codes.remove(sent);
			return null;
		}
	}

	private static String newToken(State state, String purpose, String userId, String object) {
		String token = Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE) + Long.toHexString(System.nanoTime());
		state.records("tokens").add(Json.obj("purpose", purpose, "userId", userId, "object", object, "token", token));
		return token;
	}

	/** Uses up the token given for (purpose, userId, object); false when there is none. */
	private static boolean takeToken(State state, String purpose, String userId, String object, String token) {
		List<Map<String, Object>> tokens = state.records("tokens");
		synchronized (tokens) {
			for (Map<String, Object> t : new ArrayList<Map<String, Object>>(tokens)) {
				if (purpose.equals(t.get("purpose")) && t.get("token").equals(token) && t.get("userId").equals(userId)
						&& t.get("object").equals(object)) {
					tokens.remove(t);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The user as a reply carries it. The head image goes out as headImage and as imagePath too: the
	 * app's UserInfoStoreHelper stores imagePath as the head image.
	 */
	private static Map<String, Object> copy(Map<String, Object> user) {
		Map<String, Object> m = Json.obj();
		m.putAll(user);
		m.remove("invitedBy");
		if (m.get("headImage") != null) {
			m.put("imagePath", m.get("headImage"));
		}
		return m;
	}

	private static String digits(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(RANDOM.nextInt(10));
		}
		return sb.toString();
	}

	public static String md5(String text) throws Exception {
		byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
		StringBuilder sb = new StringBuilder();
		for (byte b : d) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}

	/** A reply sent as {"json": 3DES text of the whole envelope}. */
	static Reply sealed(String code, String desc, Map<String, Object> body) throws Exception {
		Map<String, Object> envelope = Json.obj("mobileRespHeader", Json.obj("respCode", code, "respDesc", desc));
		if (body != null) {
			envelope.put("mobileRespBody", body);
		}
		return Reply.raw(Json.obj("json", encode(Json.write(envelope))));
	}

	/** util.TripleDESUtil.encode: DESede/ECB/PKCS5Padding with the app's key, Base64 text (SecText decodes it). */
	static String encode(String plain) throws Exception {
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DESede")
				.generateSecret(new DESedeKeySpec("weather-3des-key-0123456".getBytes(StandardCharsets.US_ASCII))));
		return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
	}
}
