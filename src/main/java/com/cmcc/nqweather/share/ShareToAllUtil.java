/*
 * Shows a grid dialog of the activities that can receive an ACTION_SEND of type image/jpeg, and
 * sends the tapped one an explicit share intent. When filterBluetooth is set, entries whose
 * package name contains "bluetooth" are left out. shareToAll builds one list and gives that same
 * list to the grid adapter and to ShareItemClickListener, so a grid position indexes the matching
 * ResolveInfo. The listener picks the payload by target package, either the image file or plain
 * text. It then dismisses the dialog and starts the chosen activity.
 */
package com.cmcc.nqweather.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.cmcc.nqweather.R;
import com.cmcc.nqweather.adapter.ShareAllDialogAdapter;
import com.cmcc.nqweather.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareToAllUtil {

    /**
     * These package names are compared with the tapped activity's package to choose the payload.
     * The first two and MMS_PACKAGENAME get text only, with one exception below. SINA_PACKAGENAME
     * gets a suffix added to the text.
     */
    private static final String WEIXIN_PACKAGENAME = "com.tencent.mm";
    private static final String QQ_PACKAGENAME = "com.tencent.mobileqq";
    private static final String SINA_PACKAGENAME = "com.sina.weibo";
    private static final String MMS_PACKAGENAME = "com.android.mms";

    public static void shareToAll(Activity activity, String title, String content, String imgPath, boolean filterBluetooth) {
        Intent it = new Intent(Intent.ACTION_SEND);
        it.setType("image/jpeg");

        // Querying with the same action and MIME type that the final intent uses limits the grid
        // to apps that accept an image share.
        List<ResolveInfo> tempResolveInfos = activity.getPackageManager().queryIntentActivities(it, 0);

        List<ResolveInfo> resolveInfos = new ArrayList<ResolveInfo>();

        // The filtered path copies matching entries into a new list, while the unfiltered path
        // reuses the query result as is. Either way the list must not change once it is handed on,
        // or grid positions would stop matching entries.
        if (filterBluetooth) {
            for (ResolveInfo info : tempResolveInfos) {
                ActivityInfo in = info.activityInfo;
                if (!in.packageName.contains("bluetooth")) {
                    resolveInfos.add(info);
                }
            }
        } else {
            resolveInfos = tempResolveInfos;
        }

        // The dialog is created before the grid so the click listener can hold it and dismiss it
        // when an item is picked.
        AlertDialog dialog = new AlertDialog.Builder(activity).create();
        GridView shareGv = new GridView(activity);

        shareGv.setBackgroundResource(R.drawable.bg_white_shape);
        shareGv.setNumColumns(3);
        shareGv.setHorizontalSpacing(10);
        shareGv.setSelector(R.color.transparent);
        // setPadding and the spacing setters take raw pixels, not dp, so these gaps shrink
        // visually on denser screens.
        shareGv.setPadding(0, 50, 0, 50);
        shareGv.setVerticalSpacing(50);

        shareGv.setAdapter(new ShareAllDialogAdapter(activity, resolveInfos));
        shareGv.setOnItemClickListener(new ShareItemClickListener(dialog, activity, title, content, imgPath, resolveInfos));

        dialog.setView(shareGv);
        dialog.setTitle("分享到");
        // The listener is empty because AlertDialog dismisses itself after a button click, so this
        // button only closes the dialog.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Holds everything needed to build the share intent once the user taps a grid item. One
     * instance is created for each dialog.
     */
    static class ShareItemClickListener implements android.widget.AdapterView.OnItemClickListener {

        private Dialog mDialog = null;
        private Activity mActivity = null;
        private String mTitle = null;
        private String mContent = null;
        private String mImgPath = null;
        private List<ResolveInfo> mResolveInfos = null;

        /**
         * Built once in the constructor from mImgPath. It stays null when no image path is given,
         * and the EXTRA_STREAM puts below then carry null.
         */
        private Uri mImgUri = null;

        public ShareItemClickListener(Dialog dialog, Activity activity, String title, String content, String imgPath, List<ResolveInfo> resolveInfos) {
            mDialog = dialog;
            mActivity = activity;
            mTitle = title;
            mContent = content;
            mImgPath = imgPath;
            mResolveInfos = resolveInfos;

            if (StringUtil.isNotEmpty(mImgPath)) {
                mImgUri = Uri.fromFile(new File(mImgPath));
            }
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The dialog is dismissed before the target activity is launched, so it is gone when
            // that activity takes over.
            mDialog.dismiss();

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_SUBJECT, mActivity.getString(R.string.share_subject));

            ActivityInfo activityInfo = mResolveInfos.get(position).activityInfo;
            // Setting the component makes the intent explicit, so the system opens exactly the
            // tapped activity instead of showing its own chooser.
            ComponentName name = new ComponentName(activityInfo.packageName, activityInfo.name);
            intent.setComponent(name);

            // These three packages get text/plain with no stream, except the one activity whose
            // class name matches the literal below, which gets the image. Every other target gets
            // the image as a JPEG stream. Example: tapping an MMS_PACKAGENAME activity sends a
            // text/plain intent without EXTRA_STREAM.
            if (activityInfo.packageName.equals(WEIXIN_PACKAGENAME) || activityInfo.packageName.equals(QQ_PACKAGENAME)
                    || activityInfo.packageName.equals(MMS_PACKAGENAME)) {
                if (!TextUtils.isEmpty(activityInfo.name) && activityInfo.name.equals("com.tencent.mm.ui.tools.ShareToTimeLineUI")) {
                    intent.putExtra(Intent.EXTRA_STREAM, mImgUri);
                    intent.setType("image/jpeg");
                } else {
                    intent.setType("text/plain");
                }
            } else {
                intent.putExtra(Intent.EXTRA_STREAM, mImgUri);
                intent.setType("image/jpeg");
            }

            // Text is added only when content is non-empty. SINA_PACKAGENAME targets get the fixed
            // mention appended, and all others get a trailing space, so "Sunny" becomes "Sunny ".
            if (StringUtil.isNotEmpty(mContent)) {
                if (activityInfo.packageName.equals(SINA_PACKAGENAME)) {
                    intent.putExtra(Intent.EXTRA_TEXT, new StringBuilder(mContent).append(" @示例账号").toString());
                } else {
                    intent.putExtra(Intent.EXTRA_TEXT, new StringBuilder(mContent).append(" ").toString());
                }
            }

            mActivity.startActivity(intent);
        }
    }

}
