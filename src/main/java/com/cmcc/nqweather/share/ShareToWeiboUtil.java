/*
 * Sends a share to the Weibo client through an explicit ACTION_SEND intent, or shows a toast when
 * no such client is installed. Both public methods ask the package manager for activities that
 * accept an image/jpeg send and keep the first one whose package name contains the Weibo package
 * id. They then address that activity by class name with the title, text and optional image. They
 * differ only in the image: shareToWeibo attaches a re-encoded copy made by getShareFile, while
 * shareToWeibo2 attaches the given file as it is.
 */
package com.cmcc.nqweather.share;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.cmcc.nqweather.util.ImageUtil;
import com.cmcc.nqweather.util.StringUtil;
import com.cmcc.nqweather.util.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ShareToWeiboUtil {
    // 分享到新浪微博
    public static void shareToWeibo(Activity activity, String title,String content, String imgPath) {
        // This probe intent is used only to list candidate activities; a fresh intent is built
        // below for the real send.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        PackageManager packageManager = activity.getPackageManager();
        List<ResolveInfo> tempList = packageManager.queryIntentActivities(intent, 0);
        List<ResolveInfo> resolvesInfo = new ArrayList<ResolveInfo>();
        // The loop stops at the first match, so resolvesInfo holds at most one entry, and
        // contains() accepts any package whose name includes the id.
        for (ResolveInfo each:tempList) {
            ActivityInfo activityInfo = each.activityInfo;
            if(activityInfo.packageName.contains("com.sina.weibo")){
                resolvesInfo.add(each);
                break;
            }
        }
        if(!resolvesInfo.isEmpty()){
            Intent it = new Intent(Intent.ACTION_SEND);
            // A null or empty imgPath sends text only, and so does a null result from
            // getShareFile.
            if (!TextUtils.isEmpty(imgPath)) {
                File file = getShareFile(imgPath);
                if (file != null) {
                    it.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                }
            }
            ResolveInfo info = resolvesInfo.get(0);
            // Lets the chosen app read the file URI that is attached as the stream.
            it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            it.putExtra(Intent.EXTRA_SUBJECT, title);
            // Content is used as a format string whose only argument is a fixed account mention,
            // so "Sunny %s" ends with that mention, and empty content becomes a single space;
            // content must not hold a second specifier or a stray %, since String.format would
            // throw.
            it.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(content) ? " " :String.format(content, "@ExampleAccount"));
            // An explicit class name sends the intent straight to the matched activity without a
            // chooser.
            it.setClassName(info.activityInfo.packageName, info.activityInfo.name);
            it.setType("image/*");
            activity.startActivity(it);
        }else{
            // Reached when no listed activity's package matched.
            ToastUtil.show(activity, "新浪微博客户端未安装");
        }
    }


    // 分享到新浪微博
    public static void shareToWeibo2(Activity activity, String title,String content, String imgPath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        PackageManager packageManager = activity.getPackageManager();
        List<ResolveInfo> tempList = packageManager.queryIntentActivities(intent, 0);
        List<ResolveInfo> resolvesInfo = new ArrayList<ResolveInfo>();
        for (ResolveInfo each:tempList) {
            ActivityInfo activityInfo = each.activityInfo;
            if(activityInfo.packageName.contains("com.sina.weibo")){
                resolvesInfo.add(each);
                break;
            }
        }
        if(!resolvesInfo.isEmpty()){
            Intent it = new Intent(Intent.ACTION_SEND);
            if (!TextUtils.isEmpty(imgPath)) {
                // Unlike shareToWeibo, the caller's own file is shared with no scaling and no
                // copy.
                File file = new File(imgPath);
                if (file != null) {
                    it.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                }
            }
            ResolveInfo info = resolvesInfo.get(0);
            it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            it.putExtra(Intent.EXTRA_SUBJECT, title);
            it.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(content) ? " " :String.format(content, "@ExampleAccount"));
            it.setClassName(info.activityInfo.packageName, info.activityInfo.name);
            it.setType("image/*");
            activity.startActivity(it);
        }else{
            ToastUtil.show(activity, "新浪微博客户端未安装");
        }
    }

    /**
     * 构建要进行分享的模板图片文件
     */
    private static File getShareFile(String imgPath) {
        // Stays null only when imgPath is empty; otherwise a File is returned even if writing it
        // failed.
        File file = null;
        if (StringUtil.isNotEmpty(imgPath)) {
            Bitmap img = BitmapFactory.decodeFile(imgPath);
            // The decoded bitmap is replaced by a copy scaled with ImageUtil.zoomImg to 480 by
            // 800.
            img = ImageUtil.zoomImg(img, 480, 800);
            // Copies go into a shareTemp folder beside the source image, which is created on first
            // use.
            File f = new File(new File(imgPath).getParent(), "/shareTemp/");
            if (!f.exists()) {
                f.mkdirs();
            }
            // The millisecond timestamp in the name keeps each call's copy separate instead of
            // overwriting an earlier one.
            file = new File(f, "temp_share_message" + System.currentTimeMillis() + ".jpg");
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
                // Quality 100 is the highest JPEG quality.
                img.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Runs in finally so the bitmap's pixel memory is released after compress whether
                // or not the write succeeded.
                if (img != null && !img.isRecycled()) {
                    img.recycle();
                }
            }
        }
        return file;
    }
}
