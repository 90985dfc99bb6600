/*
 * Part of the stand-in server (stubs/server), which stands in for the app's back end.
 * Sharing and weather care, posted to AppConstants.SERVER_URL (/service):
 *   /user/uploadShareImage  keeps a picture to be shared (part "file"); data.imageurl is its path under /files/,
 *                           which the app appends to AppConstants.SHARE_URL;
 *   the carrier's paid care service (call and SMS a cared-for contact), by the device's uid:
 *   /user/userPhoneInfo     the uid's phone, remaining call minutes and SMS, and role (userFlag 1 subscribed,
 *                           0 a carrier number that may order, 2 no number known: the app uses the phone's own
 *                           dialer and SMS);
 *   /user/sendVcode         starts an order for a carrier number: respDesc is the order id, the code goes to
 *                           that phone (kept in records("careVcodes"));
 *   /user/checkVcode        checks the order's code; a paid service's billing can't be had here, so even a
 *                           right code is answered unpaid (a test subscribes a device through care-users.txt);
 *   /user/startMeeting, /user/closeMeeting   a platform call between the subscriber and a contact, billed
 *                           by the minutes the app reports;
 *   /user/sendSms           a platform SMS (kept in records("careSms")), one of the allowance;
 *   weather/syncHtml5       a lottery chance for a user (the request is signed with md5(userId + salt)).
 * Users start from data/care-users.txt. The /user calls answer "0" on success except userPhoneInfo,
 * sendVcode and checkVcode, whose callers compare "2000", as the app has it.
 */
package stubserver;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public final class CareMethods implements Methods.Domain {

	/** The numbers of the carrier, as the app checks them. */
	static final String CARRIER_PHONE = "^13[4-9]\\d{8}$|^15[012789]\\d{8}$|^18[23478]\\d{8}$|^147\\d{8}$";

	/** The salt of the lottery signature (util.DigestUtil.md5(userId + salt) in the app). */
	static final String LOTTERY_SALT = "htqaddcount";

	private static final Random RANDOM = new Random();

	@Override
	public void register(Methods methods) {
		methods.service("/user/uploadShareImage", CareMethods::uploadShareImage);
		methods.service("/user/userPhoneInfo", CareMethods::phoneInfo);
		methods.service("/user/sendVcode", CareMethods::sendVcode);
		methods.service("/user/checkVcode", CareMethods::checkVcode);
		methods.service("/user/startMeeting", CareMethods::startMeeting);
		methods.service("/user/closeMeeting", CareMethods::closeMeeting);
		methods.service("/user/sendSms", CareMethods::sendSms);
		methods.service("weather/syncHtml5", CareMethods::lottery);
	}

	// ---------------------------------------------------------------- share

	static Reply uploadShareImage(Call call, State state) {
		String path = call.uploads.get("file");
		if (path == null) {
			return Reply.fail(Reply.BAD_PARAM, "没有收到分享的图片");
		}
		state.records("shareImages").add(Json.obj("userId", call.param("userId", ""), "path", path,
				"time", state.now().format(State.DATE_TIME)));
		return Reply.data(Json.obj("imageurl", path));
	}

	// ---------------------------------------------------------------- the care service

	/** A device (uid) of the care service. */
	static final class CareUser {
		String uid;
		String phone;
		/** "1" subscribed, "0" carrier number not subscribed. */
		String flag;
		int minutes;
		int sms;
	}

	/** The care users by uid (data/care-users.txt, then orders), kept until reset. */
	static Map<String, CareUser> users(State state) {
		return state.cached("careUsers", () -> {
			Map<String, CareUser> users = new ConcurrentHashMap<String, CareUser>();
			for (String[] f : state.table("care-users.txt")) {
				// uid | phone | flag | minutes left | SMS left
				if (f.length < 5) {
					continue;
				}
				CareUser u = new CareUser();
				u.uid = f[0];
				u.phone = f[1];
				u.flag = f[2];
				u.minutes = Integer.parseInt(f[3]);
				u.sms = Integer.parseInt(f[4]);
				users.put(u.uid, u);
			}
			return users;
		});
	}

	static Reply phoneInfo(Call call, State state) {
		String uid = call.paramNonBlank("uid");
		if (uid == null) {
			return Reply.fail(Reply.BAD_PARAM, "缺少用户标识");
		}
		CareUser u = users(state).get(uid);
		Map<String, Object> data;
		if (u == null) {
			data = Json.obj("userId", uid, "userPhone", "", "userCall", "0", "userSms", "0", "userFlag", "2");
		} else {
			synchronized (u) {
				data = Json.obj("userId", uid, "userPhone", u.phone, "userCall", String.valueOf(u.minutes),
						"userSms", String.valueOf(u.sms), "userFlag", u.flag);
			}
		}
		return Reply.data(Json.obj("data", data));
	}

	/** Sends an order code to a carrier number; respDesc is the order id. Already subscribed: "2001". */
	static Reply sendVcode(Call call, State state) {
		String uid = call.paramNonBlank("uid");
		String phone = call.paramNonBlank("phone");
		if (uid == null || phone == null || !phone.matches(CARRIER_PHONE)) {
			return Reply.fail(Reply.BAD_PARAM, "请输入正确的11位中国移动手机号");
		}
		CareUser u = users(state).get(uid);
		if (u != null && "1".equals(u.flag)) {
			return Reply.fail(Reply.NO_DATA, "您已订购农情气象");
		}
		String orderId = "NQQX" + state.increment("careOrders", "id");
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		state.records("careVcodes").add(Json.obj("orderId", orderId, "uid", uid, "phone", phone, "code", code,
				"used", false, "time", state.now().format(State.DATE_TIME)));
		return Reply.of(Reply.OK, orderId, Json.obj("data", Json.obj()));
	}

	/**
	 * Confirms an order's code. The service is paid through the carrier's billing, which a stand-in
	 * can't give: a right code is answered unpaid, and nobody is subscribed here (a test subscribes a
	 * device itself through data/care-users.txt).
	 */
	static Reply checkVcode(Call call, State state) {
		String uid = call.paramNonBlank("uid");
		String orderId = call.paramNonBlank("serialNum");
		String code = call.paramNonBlank("vcode");
		if (uid == null || orderId == null || code == null) {
			return Reply.fail(Reply.BAD_PARAM, "请输入验证码");
		}
		synchronized (state.records("careVcodes")) {
			Map<String, Object> order = null;
			for (Map<String, Object> r : state.records("careVcodes")) {
				if (orderId.equals(r.get("orderId")) && uid.equals(r.get("uid"))) {
					order = r;
				}
			}
			if (order == null || Boolean.TRUE.equals(order.get("used")) || !code.equals(order.get("code"))) {
				return Reply.fail(Reply.BAD_PARAM, "验证码错误");
			}
			order.put("used", true);
		}
		return Reply.fail(Reply.NO_DATA, "订购未完成：未确认计费");
	}

	/** A platform call from the subscriber's phone to gophone; respDesc is the meeting id. */
	static Reply startMeeting(Call call, State state) {
		String uid = call.paramNonBlank("uid");
		String gophone = call.paramNonBlank("gophone");
		CareUser u = uid == null ? null : users(state).get(uid);
		if (u == null || !"1".equals(u.flag)) {
			return Reply.fail(Reply.USER_FAIL, "您还不是农情气象用户");
		}
		if (gophone == null || !gophone.matches(CARRIER_PHONE)) {
			return Reply.fail(Reply.USER_FAIL, "对方号码不能使用关怀电话");
		}
		synchronized (u) {
			if (u.minutes <= 0) {
				return Reply.fail(Reply.USER_FAIL, "本月的关怀电话时长已用完");
			}
		}
		String meetingId = "M" + state.increment("careMeetings", "id");
		state.records("careMeetings").add(Json.obj("meetingId", meetingId, "uid", uid, "phone", u.phone,
				"gophone", gophone, "start", state.now().format(State.DATE_TIME), "minutes", null));
		return Reply.of(Reply.USER_OK, meetingId, null);
	}

	/** Ends an open platform call of the uid and takes callTime minutes off the allowance. */
	static Reply closeMeeting(Call call, State state) {
		String uid = call.paramNonBlank("uid");
		String meetingId = call.paramNonBlank("meetingId");
		int minutes;
		try {
			minutes = Integer.parseInt(call.param("callTime", ""));
		} catch (NumberFormatException e) {
			return Reply.fail(Reply.USER_FAIL, "通话时长错误");
		}
		CareUser u = uid == null ? null : users(state).get(uid);
		Map<String, Object> meeting = null;
		synchronized (state.records("careMeetings")) {
			for (Map<String, Object> m : state.records("careMeetings")) {
				if (m.get("meetingId").equals(meetingId) && m.get("uid").equals(uid) && m.get("minutes") == null) {
					meeting = m;
				}
			}
			if (u == null || meeting == null || minutes < 0) {
				return Reply.fail(Reply.USER_FAIL, "没有进行中的通话");
			}
			meeting.put("minutes", minutes);
		}
		synchronized (u) {
			u.minutes = Math.max(0, u.minutes - minutes);
		}
		return Reply.of(Reply.USER_OK, "通话已结束", null);
	}

	/** A platform SMS from a subscriber with SMS left. */
	static Reply sendSms(Call call, State state) {
		String uid = call.paramNonBlank("uid");
		String phone = call.paramNonBlank("phone");
		String content = call.paramNonBlank("smsContent");
		CareUser u = uid == null ? null : users(state).get(uid);
		if (u == null || !"1".equals(u.flag)) {
			return Reply.fail(Reply.USER_FAIL, "您还不是农情气象用户");
		}
		if (phone == null || content == null) {
			return Reply.fail(Reply.USER_FAIL, "缺少号码或短信内容");
		}
		synchronized (u) {
			if (u.sms <= 0) {
				return Reply.fail(Reply.USER_FAIL, "本月的关怀短信已用完");
			}
			u.sms--;
		}
		state.records("careSms").add(Json.obj("uid", uid, "from", u.phone, "phone", phone, "content", content,
				"time", state.now().format(State.DATE_TIME)));
		return Reply.of(Reply.USER_OK, "短信已发送", null);
	}

	/** One lottery chance for userId when md5 is its signature. */
	static Reply lottery(Call call, State state) {
		String userId = call.paramNonBlank("userId");
		String md5 = call.paramNonBlank("md5");
		if (userId == null || md5 == null || !md5.equalsIgnoreCase(md5Hex(userId + LOTTERY_SALT))) {
			return Reply.fail(Reply.BAD_PARAM, "签名错误");
		}
		long times = state.increment("lottery", userId);
		return Reply.data(Json.obj("times", times));
	}

	static String md5Hex(String text) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, d));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
