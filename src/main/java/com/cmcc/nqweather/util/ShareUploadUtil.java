/*
 * Uploads a local image file to a remote service and hands back the returned image URL through a
 * listener. Returned URLs are cached per local path, so a repeat call for the same path on this
 * instance answers from the cache with no request. Otherwise uploadFile shows a progress dialog
 * and sends a multipart request built from UploadRequestBody. The callback parses the JSON with
 * UploadSharePicParser into an UploadResponseBody. Only code "2000" with non-null data stores and
 * reports the URL; every other outcome shows a toast and never calls the listener.
 */
package com.cmcc.nqweather.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.cmcc.nqweather.R;
import com.cmcc.nqweather.parser.BasicParser;
import com.obvalin.mobileframe.common.HttpRequest;
import com.obvalin.mobileframe.model.RequestBody;
import com.obvalin.mobileframe.model.ResponseBody;
import com.obvalin.mobileframe.util.AQueryUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ShareUploadUtil {
	/**
	 * Maps a local file path to the image URL the server returned for it; it lives only as long as
	 * this instance.
	 */
	private Map<String, String> mBackMap;
	
	private ProgressDialog mProgress;
	private Context mContext;
	public ShareUploadUtil(Context context) {
		mContext = context;
		mBackMap = new HashMap<String, String>();
	}
	
	public interface ResponseListener {
		public void onSuccess(String shortUrl);
	}
	
	public void uploadFile(final String localfileName, final ResponseListener listener) {
		// TextUtils.isEmpty covers both a missing key (null) and an empty stored URL, so either
		// case triggers a fresh upload.
		String url = mBackMap.get(localfileName);
		if(!TextUtils.isEmpty(url)) {
			if(listener != null) {
	            listener.onSuccess(url);
			}
		} else {
			// The dialog is kept in a field so the asynchronous callback can dismiss it.
			mProgress = ProgressDialog.show(mContext, null, "上传中...");
			HttpRequest requet = new HttpRequest();
			AQueryUtil androidQuery = new AQueryUtil(mContext);
		    UploadRequestBody body = new UploadRequestBody();
		    Map<String, String> filemapParams = new HashMap<String, String>();
		    // Pairs the form field name "file" with the local path that excuteMutiply is given.
		    filemapParams.put("file", localfileName);
		    requet.excuteMutiply("http://203.0.113.10:8660/service",
		    		body, filemapParams, androidQuery, new AjaxCallback<JSONObject>() {
		    	@Override
		    	public void callback(String url,
		    			JSONObject object, AjaxStatus status) {
		    		// The dialog may already be gone, for example if it was cancelled, so dismiss
		    		// only while it is still showing.
		    		if(mProgress != null && mProgress.isShowing()) {
		    			mProgress.dismiss();
		    		}
		    		if(object != null) {
						UploadSharePicParser paser = new UploadSharePicParser(object);
						// Putting the constant first keeps a null respCode from throwing; any code
						// other than "2000" takes the error branch.
						if("2000".equals(paser.getResponse().mHeader.respCode)) {
							if(paser.getResponse().mBody != null) {
								if(((UploadResponseBody) paser.getResponse().mBody).data != null) {
									UploadResponseBody.Code code = ((UploadResponseBody) paser.getResponse().mBody).data;
									// Caching before notifying means a second uploadFile call with
									// the same path returns this URL without a request.
									mBackMap.put(localfileName, code.imageurl);
									if(listener != null) {
						            listener.onSuccess(code.imageurl);
									}
								} else {
									Toast.makeText(mContext, R.string.connectionError, Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(mContext, R.string.connectionError, Toast.LENGTH_SHORT).show();
							}
						} else {
							// The server's own description is preferred, and the generic
							// connection error string is the fallback.
							if(!TextUtils.isEmpty(paser.getResponse().mHeader.respDesc)) {
								Toast.makeText(mContext, paser.getResponse().mHeader.respDesc, Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(mContext, R.string.connectionError, Toast.LENGTH_SHORT).show();
							}
						}
		    		} else {
						Toast.makeText(mContext, R.string.connectionError, Toast.LENGTH_SHORT).show();
		    		}
		    	}
		    });
		}
	}
	
	public class UploadSharePicParser extends
			BasicParser<UploadResponseBody> {
		public UploadSharePicParser(JSONObject jsonObj) {
			super(jsonObj);
		}

		@Override
		public UploadResponseBody parseData(String data) {
			UploadResponseBody result = null;
			JSONObject object;
			if(!TextUtils.isEmpty(data)) {
				try {
					object = new JSONObject(data);
					if (object.has("data") && !object.isNull("data")) {
						Gson gson = new Gson();
						result = new UploadResponseBody();
						UploadResponseBody.Code obj = gson.fromJson(object.getString("data"),
								new TypeToken<UploadResponseBody.Code>() {
								}.getType());
						result.data = obj;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return result;
		}
	}
	
	public static final class UploadResponseBody extends ResponseBody {
		public String resultcode;
		public String errormsg;
		public Code data;

		public static final class Code {
			public String imageurl;
		}
	}
	
	public static final class UploadRequestBody extends RequestBody {
		public Parameter parameter = new Parameter();

		/**
		 * Fixes the service method path, interface version and test flag that every upload request
		 * carries; Parameter declares no fields.
		 */
		public UploadRequestBody() {
			this.servReqInfo = new ServReqInfo();
			this.servReqInfo.method = "/user/uploadShareImage";
			this.servReqInfo.intVer = "v1.0";
			this.servReqInfo.testFlag = "true";

		}

		public class Parameter {

		}
	}
}
