/*
 * Sends text or web-page messages through the IWXAPI SDK, to a single chat or to the timeline
 * depending on isFriendsCircle. Each public send method creates an IWXAPI and registers the app
 * id. It then checks that the client is installed and supports the API, showing a toast if not,
 * before building a WXMediaMessage inside a SendMessageToWX.Req. Each request carries a
 * transaction id built from the message type and the current time. The web-page variants also
 * attach a thumbnail from getBitmapBytes, which shrinks the image until its PNG bytes come to less
 * than 32 KB.
 */
package com.cmcc.nqweather.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cmcc.nqweather.core.AppConstants;
import com.cmcc.nqweather.util.ImageUtil;
import com.cmcc.nqweather.util.ToastUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.ByteArrayOutputStream;

public class ShareToWechatUtil {

    /**
     * Starting width and height passed to ImageUtil.zoomImg. getBitmapBytes lowers this by 5 on
     * each retry.
     */
    private static final int THUMB_SIZE = 150;

    /**
     * Plain-text share: the text serves as both the object's content and the message description,
     * and no title or thumbnail is set.
     */
    public static void shareToWechat(Activity activity, String content, boolean isFriendsCircle) {
        IWXAPI wxApi = WXAPIFactory.createWXAPI(activity, AppConstants.WXAPP_ID);
        wxApi.registerApp(AppConstants.WXAPP_ID);

        if (!wxApi.isWXAppInstalled()) {
            ToastUtil.show(activity, "未发现微信客户端", false);
        } else if (!wxApi.isWXAppSupportAPI()) {
            ToastUtil.show(activity, "微信客户端版本太低", false);
        } else {
            WXTextObject textObj = new WXTextObject();
            textObj.text = content;

            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = textObj;
            msg.description = content;

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("text");
            req.message = msg;
            req.scene = isFriendsCircle ? SendMessageToWX.Req.WXSceneTimeline
                    : SendMessageToWX.Req.WXSceneSession;

            wxApi.sendReq(req);
        }
    }

    public static void shareToWechat(Activity context, String title, String content,
                                     String filePath, String backUrl, boolean isFriendsCircle) {
        IWXAPI wxApi = WXAPIFactory.createWXAPI(context, AppConstants.WXAPP_ID);
        wxApi.registerApp(AppConstants.WXAPP_ID);
        if (!wxApi.isWXAppInstalled()) {
            ToastUtil.show(context, "未发现微信客户端", false);
        } else if (!wxApi.isWXAppSupportAPI()) {
            ToastUtil.show(context, "微信客户端版本太低", false);
        } else {
            WXWebpageObject webpage = new WXWebpageObject();
            // The link is always SHARE_URL plus backUrl here, even without an image, unlike the QQ
            // path, which then uses backUrl alone.
            webpage.webpageUrl = AppConstants.SHARE_URL + backUrl;

            WXMediaMessage msg = new WXMediaMessage();
            msg.title = title;
            msg.mediaObject = webpage;
            msg.description = content;

            byte[] data = getBitmapBytes(filePath, THUMB_SIZE);
            msg.thumbData = data;

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("webpage");
            req.message = msg;
            req.scene = isFriendsCircle ? SendMessageToWX.Req.WXSceneTimeline
                    : SendMessageToWX.Req.WXSceneSession;

            wxApi.sendReq(req);
        }
    }

    /**
     * The ternary binds before the concatenation, so "webpage" yields "webpage<millis>" and a null
     * type yields just the millisecond time.
     */
    private static String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type
                + System.currentTimeMillis();
    }

    /**
     * Decodes the file, scales it to size by size and encodes it as PNG. If the bytes reach 32 KB
     * or more, it recycles the bitmap and calls itself with size minus 5, decoding the file again
     * each time. Example: at 150 a 40 KB result retries at 145, then 140, and so on until the
     * result is under 32768 bytes.
     */
    private static byte[] getBitmapBytes(String filePath, int size) {
        Bitmap mBitmap = BitmapFactory.decodeFile(filePath);
        mBitmap = ImageUtil.zoomImg(mBitmap, size, size);

        byte[] data = bmpToByteArray(mBitmap, false);
        if (data.length >= 32 * 1024) {
            if (mBitmap != null && !mBitmap.isRecycled()) {
                mBitmap.recycle();
            }
            data = getBitmapBytes(filePath, size - 5);
        }
        return data;
    }

    /**
     * Encodes as lossless PNG, so the quality of 100 has no effect. When needRecycle is true the
     * bitmap is freed after encoding, and the caller must not use it afterwards.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            // Closing a ByteArrayOutputStream has no effect, and the result array has already been
            // copied out above.
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Same as the web-page shareToWechat, except that the link prefix is SHARE_VIDEO_URL.
     */
    public static void shareVideoToWechat(Activity context, String title, String content,
                                          String filePath, String backUrl, boolean isFriendsCircle) {
        IWXAPI wxApi = WXAPIFactory.createWXAPI(context, AppConstants.WXAPP_ID);
        wxApi.registerApp(AppConstants.WXAPP_ID);
        if (!wxApi.isWXAppInstalled()) {
            ToastUtil.show(context, "未发现微信客户端", false);
        } else if (!wxApi.isWXAppSupportAPI()) {
            ToastUtil.show(context, "微信客户端版本太低", false);
        } else {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = AppConstants.SHARE_VIDEO_URL + backUrl;

            WXMediaMessage msg = new WXMediaMessage();
            msg.title = title;
            msg.mediaObject = webpage;
            msg.description = content;

            byte[] data = getBitmapBytes(filePath, THUMB_SIZE);
            msg.thumbData = data;

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("webpage");
            req.message = msg;
            req.scene = isFriendsCircle ? SendMessageToWX.Req.WXSceneTimeline
                    : SendMessageToWX.Req.WXSceneSession;

            wxApi.sendReq(req);
        }
    }

}
