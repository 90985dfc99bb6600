/*
 * Part of the stand-in server (stubs/server), which stands in for the app's back end.
 * Feedback and the online service of the app's SuggestionActivity:
 *   /app/sendProposal  userId, tel, content, version and up to three pictures (form fields file1..3):
 *                      a record in records("feedback") (userId, q = the reply, "" until answered, and
 *                      a = the user's text, as the app reads them; title, status,
 *                      imagePath = the pictures' /files/ addresses, comma-separated, replyTime in ms,
 *                      tel, version), which /app/getReply lists;
 *   /online/queryHt5   userId: data.ht5.VALUE (0 when the online service is on, data/online.txt "ht5")
 *                      and, while it is on, data.token {token, status 0} for that user's customer page
 *                      (pages/customer.html?token=...); the tokens are kept in records("onlineTokens").
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class FeedbackMethods implements Methods.Domain {

	@Override
	public void register(Methods methods) {
		methods.service("/app/sendProposal", FeedbackMethods::sendProposal);
		methods.service("/online/queryHt5", FeedbackMethods::onlineService);
	}

	static Reply sendProposal(Call call, State state) {
		String content = call.paramNonBlank("content");
		String tel = call.paramNonBlank("tel");
		if (content == null) {
			return Reply.fail(Reply.BAD_PARAM, "请输入您的意见或建议");
		}
		if (tel == null) {
			return Reply.fail(Reply.BAD_PARAM, "请输入您的联系方式");
		}
		List<String> pictures = new ArrayList<String>();
		for (String field : new String[] { "file1", "file2", "file3" }) {
			String path = call.uploads.get(field);
			if (path != null) {
				pictures.add(call.fileUrl(path));
			}
		}
		long now = state.now().atZone(state.zone()).toInstant().toEpochMilli();
		Map<String, Object> record = Json.obj("userId", call.param("userId", ""), "q", "", "a", content, "title",
				"意见反馈", "status", "0", "imagePath", String.join(",", pictures), "replyTime", String.valueOf(now),
				"tel", tel, "version", call.param("version", ""));
		state.records("feedback").add(record);
		return Reply.data(Json.obj("pictures", pictures.size()));
	}

	static Reply onlineService(Call call, State state) {
		String userId = call.paramNonBlank("userId");
		if (userId == null || !state.accounts().exists(userId)) {
			return Reply.fail(Reply.NO_DATA, "用户不存在");
		}
		int value = "0".equals(state.properties("online.txt").get("ht5")) ? 0 : 1;
		Map<String, Object> data = Json.obj("ht5", Json.obj("VALUE", value));
		if (value == 0) {
			String token = Long.toHexString(Double.doubleToLongBits(Math.random())) + state.increment("online", "tokens");
			state.records("onlineTokens").add(Json.obj("userId", userId, "token", token));
			data.put("token", Json.obj("token", token, "status", 0));
		}
		return Reply.data(data);
	}
}
