/*
 * Uploads a user's share image to the app server and reports the returned image URL through a
 * listener, caching one URL per local path in the instance so that repeating a path skips the
 * network. uploadFile shows a progress dialog and sends a multipart request built from
 * UploadRequestBody, with the file under the "file" field. Its callback dismisses the dialog and
 * parses the JSON with UploadSharePicParser into an UploadResponseBody. It then either caches and
 * reports the URL or shows a toast. The listener hears only of success; every failure ends in a
 * toast alone.
 */
package com.cmcc.nqweather.share;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.cmcc.nqweather.R;
import com.cmcc.nqweather.core.AppConstants;
import com.cmcc.nqweather.http.HttpRequest;
import com.cmcc.nqweather.http.RequestBody;
import com.cmcc.nqweather.http.ResponseBody;
import com.cmcc.nqweather.parser.BasicParser;
import com.cmcc.nqweather.util.AQueryUtil;
import com.cmcc.nqweather.util.LogUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * <分享图片的上传功能>
 */
public class ShareUploadUtil {

    protected static final String TAG = "ShareUploadUtil";
    /**
     * Maps a local image path to the URL the server returned for it; entries are added only on a
     * successful upload and are never removed.
     */
    private Map<String, String> mBackMap = null;
    private Context mContext = null;
    /**
     * Holds the dialog of the latest upload; each uncached call replaces it.
     */
    private ProgressDialog mProgress = null;

    public ShareUploadUtil(Context context) {
        mContext = context;
        mBackMap = new HashMap<String, String>();
    }

    /**
     * 上传分享图片，已上传过的路径直接返回缓存的地址
     */
    public void uploadFile(final String userId, final String path, final ResponseListener listener) {
        // On a cache hit the listener is called at once, with no dialog and no request.
        String backUrl = mBackMap.get(path);
        if (!TextUtils.isEmpty(backUrl)) {
            if (listener != null) {
                listener.onSuccess(backUrl);
            }
            return;
        }

        mProgress = ProgressDialog.show(mContext, null, "上传中...");
        final HttpRequest request = new HttpRequest();
        final AQueryUtil aQuery = new AQueryUtil(mContext);
        // Sixty seconds, given in milliseconds (60 * 1000).
        aQuery.setTimeout(60 * 1000L);
        UploadRequestBody upload = new UploadRequestBody();
        upload.setParameter(userId);
        Map<String, String> paths = new HashMap<String, String>();
        // "file" is the multipart field name under which the file at path is sent.
        paths.put("file", path);
        request.excuteMutiply(AppConstants.SERVER_URL, upload, paths, aQuery,
                new AjaxCallback<JSONObject>() {
                    @Override
                    public void callback(String url, JSONObject json, AjaxStatus status) {
                        // The dialog is closed first so that it goes away on every outcome,
                        // including a null response.
                        if (mProgress != null && mProgress.isShowing()) {
                            mProgress.dismiss();
                        }
                        LogUtil.e("uploadFile()::callback()-->response", json == null ? "null"
                                : json.toString());
                        if (json != null) {
                            UploadSharePicParser paser = new UploadSharePicParser(json);
                            // Only respCode "2000" counts as success; a success with a missing
                            // body or data is still treated as a connection error.
                            if ("2000".equals(paser.getResponse().mHeader.respCode)) {
                                if (paser.getResponse().mBody != null) {
                                    if (paser.getResponse().mBody.data != null) {
                                        UploadResponseBody.Code item = paser.getResponse().mBody.data;
                                        // The URL is cached before the listener runs, so a
                                        // listener that calls uploadFile again with the same path
                                        // gets the cached URL.
                                        mBackMap.put(path, item.imageurl);
                                        if (listener != null) {
                                            listener.onSuccess(item.imageurl);
                                        }
                                    } else {
                                        Toast.makeText(mContext, R.string.connectionError,
                                                Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(mContext, R.string.connectionError, Toast.LENGTH_SHORT)
                                            .show();
                                }
                            } else {
                                // 添加Toast 首先判断错误描述是否存在，如果存在则显示，如果不存在就提示网络连接错误
                                if (!TextUtils.isEmpty(paser.getResponse().mHeader.respDesc)) {
                                    Toast.makeText(mContext, paser.getResponse().mHeader.respDesc,
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(mContext, R.string.connectionError, Toast.LENGTH_SHORT)
                                            .show();
                                }
                            }
                        } else {
                            // A null json means no parsable response arrived; the status message
                            // is logged for diagnosis.
                            LogUtil.d(TAG,
                                    "uploadFile()::callback()-->error=" + status.getMessage());
                            // 连接对象错误时，进行的处理
                            Toast.makeText(mContext, R.string.connectionError, Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                });
    }

    /**
     * <返回接口>
     */
    public static interface ResponseListener {
        /**
         * Receives the remote URL of the uploaded image, either cached or fresh.
         */
        void onSuccess(String backUrl);
    }

    /**
     * <上传请求> <上传请求类>
     */
    public static final class UploadRequestBody extends RequestBody {

        /**
         * Carries the user id that setParameter sets before the request is sent.
         */
        public Parameter parameter = new Parameter();

        public UploadRequestBody() {
            super();
            // Every upload request uses the same method path, interface version and test flag.
            servReqInfo = new ServReqInfo();
            servReqInfo.method = "/user/uploadShareImage";
            servReqInfo.intVer = "v1.0";
            servReqInfo.testFlag = "false";
        }

        public UploadRequestBody setParameter(String userId) {
            parameter.userId = userId;
            // Returns this so that calls can be chained.
            return this;
        }

        /**
         * 上传请求参数
         */
        public class Parameter {
            /**
             * 登录用户id
             */
            public String userId;
        }
    }

    /**
     * <上传请求解析> <上传请求解析类>
     */
    public class UploadSharePicParser extends BasicParser<UploadResponseBody> {

        public UploadSharePicParser(JSONObject jsonObj) {
            super(jsonObj);
        }

        @Override
        public UploadResponseBody parseData(String data) {
            // The result stays null for empty data, a missing or null "data" key, or any parse
            // exception, which is only printed.
            UploadResponseBody result = null;
            if (!TextUtils.isEmpty(data)) {
                try {
                    // 解析json
                    JSONObject object = new JSONObject(data);

                    if (object.has("data") && !object.isNull("data")) {
                        Gson gson = new Gson();
                        result = new UploadResponseBody();
                        // The "data" object is turned back into a string and mapped by Gson onto
                        // Code, so only its imageurl field is kept; resultcode and errormsg are
                        // left unset here.
                        result.data = gson.fromJson(object.getString("data"),
                                new TypeToken<UploadResponseBody.Code>() {
                                }.getType());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return result;
        }

    }

    /**
     * <上传接口返回数据>
     */
    public static final class UploadResponseBody extends ResponseBody {

        /**
         * 返回码
         */
        public String resultcode;
        /**
         * 返回错误描述
         */
        public String errormsg;
        /**
         * 具体数据
         */
        public Code data;

        /**
         * <具体数据> <图片数据>
         */
        public static final class Code {
            /**
             * 图片返回地址
             */
            public String imageurl;
        }
    }
}
