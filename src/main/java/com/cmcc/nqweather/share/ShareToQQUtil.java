/*
 * Shares a title, summary, link and local image through the QQShare object kept in
 * Globals.sQQShare, creating it from QQAuth on first use. Both public methods run the same steps.
 * First they make sure the shared QQShare exists and load the image, either the given file shrunk
 * with ImageUtil.zoomImg or the launcher icon. They then write that image to a uniquely named file
 * under a shareTemp folder, fill a Bundle of share parameters and start the share on a new thread.
 * The two differ only in the link prefix used when an image is given, SHARE_URL or
 * SHARE_VIDEO_URL. Cancel and error callbacks are logged, and success shows a toast.
 */
package com.cmcc.nqweather.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;

import com.cmcc.nqweather.R;
import com.cmcc.nqweather.core.AppConstants;
import com.cmcc.nqweather.core.Globals;
import com.cmcc.nqweather.util.ImageUtil;
import com.cmcc.nqweather.util.LogUtil;
import com.cmcc.nqweather.util.StringUtil;
import com.cmcc.nqweather.util.ToastUtil;
import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareToQQUtil {

    @SuppressWarnings("deprecation")
    public static void shareToQQ(final Activity activity, String title, String content,
                                 String imgPath, String backUrl) {
        // QQShare is built once, with the activity of the first call, and kept in a static field
        // in Globals so later calls reuse it. If QQAuth.createInstance returns null, the share is
        // dropped without any message to the user.
        if (Globals.sQQShare == null) {
            QQAuth qqAuth = QQAuth.createInstance(AppConstants.QQAPP_ID,
                    activity.getApplicationContext());
            if (qqAuth == null) {
                return;
            }

            Globals.sQQShare = new QQShare(activity, qqAuth.getQQToken());
        }

        Bitmap mBitmap = null;
        String imgType = ".png";
        if (StringUtil.isNotEmpty(imgPath)) {
            // A given image is decoded, passed to ImageUtil.zoomImg with 480 and 800, and later
            // saved as JPEG. With no image the launcher icon is saved as PNG, which is why imgType
            // starts as ".png".
            mBitmap = ImageUtil.zoomImg(BitmapFactory.decodeFile(imgPath), 480, 800);
            imgType = ".jpg";
        } else {
            mBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_launcher);
        }

        // File joins the child under the parent despite its leading slash, giving
        // <base>/shareTemp. The result of mkdirs is not checked, so a failure only shows when the
        // stream below fails to open, which is caught as an IOException.
        File newFile = new File(getShareSavePath(activity), "/shareTemp/");
        if (!newFile.exists()) {
            newFile.mkdirs();
        }
        // The millisecond timestamp keeps each temp file name distinct, for example
        // temp_share_qq<millis>.jpg.
        newFile = new File(newFile, "temp_share_qq" + System.currentTimeMillis() + imgType);
        String mTempFilePath = newFile.getAbsolutePath();
        // If the file cannot be written, the exception is printed and the share goes ahead
        // without an image.
        try {
            FileOutputStream out = new FileOutputStream(newFile);
            if (StringUtil.isNotEmpty(imgPath)) {
                // Quality 100 affects only the JPEG branch, because PNG is lossless and ignores
                // the quality argument.
                mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } else {
                mBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            out.close();
        } catch (IOException e1) {
            e1.printStackTrace();
            mTempFilePath = null;
        }

        final Bundle params = new Bundle();
        params.putString("title", title);
        params.putString("summary", content);
        // The key says URL but the value is a filesystem path.
        params.putString("imageLocalUrl", mTempFilePath);
        // With an image, the link is SHARE_URL followed by backUrl. Without one, backUrl is used
        // on its own, so callers passing no image must pass a complete link.
        if (StringUtil.isNotEmpty(imgPath)) {
            params.putString("targetUrl", AppConstants.SHARE_URL + backUrl);
        } else {
            params.putString("targetUrl", backUrl);
        }
        params.putString("appName", activity.getString(R.string.app_name));
        params.putInt("req_type", 1);
        params.putInt("cflag", 0);

        // The SDK call runs on a new thread. onComplete posts its toast through runOnUiThread
        // because the callback may arrive off the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Globals.sQQShare.shareToQQ(activity, params, new IUiListener() {

                    @Override
                    public void onCancel() {
                        LogUtil.i("ShareToQQUtil", "QQ share cancel!!!");
                    }

                    @Override
                    public void onComplete(Object response) {
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                ToastUtil.show(activity, "分享成功", false);
                            }
                        });
                    }

                    @Override
                    public void onError(UiError e) {
                        // Errors and cancels are only logged, so the user sees no message in
                        // either case.
                        LogUtil.i("ShareToQQUtil", "onError()--> code=" + e.errorCode + "; msg="
                                + e.errorMessage + "; detail=" + e.errorDetail);
                    }
                });
            }
        }).start();
    }

    /**
     * Returns the external storage root when media is mounted, otherwise the app's internal cache
     * directory. The temp share images are written under this base.
     */
    private static String getShareSavePath(Context context) {
        String path;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            path = Environment.getExternalStorageDirectory().getPath();
        } else {
            path = context.getCacheDir().getPath();
        }
        return path;
    }

    /**
     * Same flow as shareToQQ, except that when an image is given the link prefix is
     * SHARE_VIDEO_URL.
     */
    @SuppressWarnings("deprecation")
    public static void shareVideoToQQ(final Activity activity, String title, String content,
                                      String imgPath, String backUrl) {

        if (Globals.sQQShare == null) {
            QQAuth qqAuth = QQAuth.createInstance(AppConstants.QQAPP_ID,
                    activity.getApplicationContext());
            if (qqAuth == null) {
                return;
            }

            Globals.sQQShare = new QQShare(activity, qqAuth.getQQToken());
        }

        Bitmap mBitmap = null;
        String imgType = ".png";
        if (StringUtil.isNotEmpty(imgPath)) {
            mBitmap = ImageUtil.zoomImg(BitmapFactory.decodeFile(imgPath), 480, 800);
            imgType = ".jpg";
        } else {
            mBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_launcher);
        }

        File newFile = new File(getShareSavePath(activity), "/shareTemp/");
        if (!newFile.exists()) {
            newFile.mkdirs();
        }
        newFile = new File(newFile, "temp_share_qq" + System.currentTimeMillis() + imgType);
        String mTempFilePath = newFile.getAbsolutePath();
        try {
            FileOutputStream out = new FileOutputStream(newFile);
            if (StringUtil.isNotEmpty(imgPath)) {
                mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } else {
                mBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            out.close();
        } catch (IOException e1) {
            e1.printStackTrace();
            mTempFilePath = null;
        }

        final Bundle params = new Bundle();
        params.putString("title", title);
        params.putString("summary", content);
        params.putString("imageLocalUrl", mTempFilePath);
        if (StringUtil.isNotEmpty(imgPath)) {
            // This is the only place where this method differs from shareToQQ.
            params.putString("targetUrl", AppConstants.SHARE_VIDEO_URL + backUrl);
        } else {
            params.putString("targetUrl", backUrl);
        }
        params.putString("appName", activity.getString(R.string.app_name));
        params.putInt("req_type", 1);
        params.putInt("cflag", 0);

        new Thread(new Runnable() {
            @Override
            public void run() {
                Globals.sQQShare.shareToQQ(activity, params, new IUiListener() {

                    @Override
                    public void onCancel() {
                        LogUtil.i("ShareToQQUtil", "QQ share cancel!!!");
                    }

                    @Override
                    public void onComplete(Object response) {
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                ToastUtil.show(activity, "分享成功", false);
                            }
                        });
                    }

                    @Override
                    public void onError(UiError e) {
                        LogUtil.i("ShareToQQUtil", "onError()--> code=" + e.errorCode + "; msg="
                                + e.errorMessage + "; detail=" + e.errorDetail);
                    }
                });
            }
        }).start();
    }

}
