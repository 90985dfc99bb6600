/*
 * Prepares an upload request carrying an address, user identity, file type, name and id, and reads
 * the image id the server assigns from the reply's data object. The endpoint defaults to
 * /upload/picture, but setApi can point the same body at another method.
 */
package com.cmcc.nqweather.parser;

import com.cmcc.nqweather.http.RequestBody;
import com.cmcc.nqweather.http.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片上传
 */
public class MeituUploadParser extends BasicParser<ResponseBody> {

	public MeituUploadParser(JSONObject jsonObj) {
		super(jsonObj);
	}

	@Override
	public MeituResponse parseData(String bodyData) {
		JSONObject obj;
		MeituResponse meituResponse = null;
		try {
			// optJSONObject gives null rather than throwing when data is missing, so a well-formed
			// reply without data still yields a response whose imgId is 0; only malformed JSON
			// returns null.
			obj = new JSONObject(bodyData).optJSONObject("data");
			meituResponse = new MeituResponse();
			if (obj != null) {
				meituResponse.imgId = obj.optInt("imgId");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return meituResponse;
	}

	public static final class MeituResponse extends ResponseBody {
		public int imgId;
	}

	public static final class MyRequestBody extends RequestBody {

		public Parameter parameter = new Parameter();

		public class Parameter {
			public String address;
			public String userId;
			public String username;
			public String filetype;
			public String name;
			public String id;
		}

		public MyRequestBody() {
			super();
			servReqInfo = new ServReqInfo();
			servReqInfo.method = "/upload/picture";
			servReqInfo.intVer = "v1.0";
			servReqInfo.testFlag = "false";
		}

		public void setApi(String api) {
			servReqInfo.method = api;
		}

		public MyRequestBody setParameter(String address, String uid,
				String nickname, String type, String name, String id) {
			parameter.address = address;
			parameter.userId = uid;
			parameter.username = nickname;
			parameter.filetype = type;
			parameter.name = name;
			parameter.id = id;
			return this;
		}
	}

}
