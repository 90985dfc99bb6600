/*
 * A feedback screen where the user enters a suggestion and a contact, attaches up to three gallery
 * images, and uploads them together with the app version and user id. Each image is shrunk, saved
 * as a JPEG file, and sent as one multipart request. At startup it also asks the server whether
 * online customer service is available, and shows either the service button or a placeholder. The
 * three image slots each have a flag, a file, a preview and a delete icon. Picking an image fills
 * the first free slot, and deleting one resets only that slot.
 */
package com.cmcc.nqweather;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.cmcc.nqweather.core.AppConstants;
import com.cmcc.nqweather.core.AppManager;
import com.cmcc.nqweather.http.HttpRequest;
import com.cmcc.nqweather.parser.OnlineServiceParse;
import com.cmcc.nqweather.parser.SuggestionParser;
import com.cmcc.nqweather.util.AQueryUtil;
import com.cmcc.nqweather.util.EventStatisticsUtil;
import com.cmcc.nqweather.util.LogUtil;
import com.cmcc.nqweather.util.StringUtil;
import com.cmcc.nqweather.util.ToastUtil;
import com.cmcc.nqweather.util.TripleDESUtil;
import com.cmcc.nqweather.util.UserInfoStoreHelper;
import com.cmcc.nqweather.view.CustomDialog;
import com.cmcc.nqweather.view.RoundedImageView;
import com.cmcc.nqweather.view.TopBarView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SuggestionActivity extends BaseActivity implements View.OnClickListener, TopBarView.OnClickListener {

    private RoundedImageView pic1Iv;
    private RoundedImageView pic2Iv;
    private RoundedImageView pic3Iv;
    private ImageView del1Iv;
    private ImageView del2Iv;
    private ImageView del3Iv;
    private EditText mEtContent;
    private EditText mEtContact;
    private ProgressDialog mProgress;
    /**
     * Compressed JPEG for slot one; null means nothing to upload for this slot, and sendSuggest
     * skips it.
     */
    private File imgFile1;
    private File imgFile2;
    private File imgFile3;
    /**
     * Slot flags decide which slot the next picked image fills, and block the picker once all
     * three are true.
     */
    private boolean img1Selected;
    private boolean img2Selected;
    private boolean img3Selected;
    /**
     * Read from stored user info in onCreate; it is sent to the service query only when non-null
     * and non-empty, and always passed to the suggestion body.
     */
    private String mUID = null;
    /**
     * Non-cancelable loading dialog for the service query, dismissed in its callback.
     */
    private CustomDialog mDialog;
    /**
     * Set only when the service query returns respCode "2000", value 0, a status other than -1 and
     * a non-empty token; otherwise it stays null.
     */
    private String onlineServiceToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.suggestionactivity);

        // Views are bound before the query starts, and mUID is read before it, so the request body
        // already carries the user id.
        initView();
        mUID = UserInfoStoreHelper.getUserInfo(this).userId;
        getOnlineServiceInfo();
    }

    /**
     * Blocks the screen with a dialog while the service availability request runs, then toggles
     * the service button against the placeholder text view based on the parsed reply.
     */
    private void getOnlineServiceInfo() {
        mDialog = new CustomDialog(this);
        mDialog.setMessage("加载中...");
        mDialog.setCancelable(false);
        mDialog.show();
        HttpRequest request = new HttpRequest();
        OnlineServiceParse.MyRequestBody body = new OnlineServiceParse.MyRequestBody();
        // Without a user id the body is sent with no parameter set.
        if (mUID != null && !"".equals(mUID)) {
            body.setParameter(mUID);
        }
        AQueryUtil mAq = new AQueryUtil(this);

        request.excuteJson(AppConstants.SERVER_URL, body, mAq, new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject response, AjaxStatus status) {
                // Guarded so a dialog that is already gone is not dismissed twice.
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                if (response != null) {
                    OnlineServiceParse paser = new OnlineServiceParse(response);
                    LogUtil.i(TAG, "在线客服-》" + response);
                    // Only respCode "2000" changes visibility; any other code leaves both views as
                    // the layout inflated them.
                    if ("2000".equals(paser.getResponse().mHeader.respCode)) {
                        int v = paser.getResponse().mBody.value;
                        // Value 0 first shows the button, then hides it again if the token is
                        // unusable. For example, value 0 with status -1 ends with the placeholder
                        // visible. Any non-zero value shows the placeholder directly.
                        if (v == 0) {
                            findViewById(R.id.btnOnlineService_suggestion).setVisibility(View.VISIBLE);
                            findViewById(R.id.tvEmptyHolder_suggestion).setVisibility(View.GONE);
                            if (paser.getResponse().mBody.status == -1 || paser.getResponse().mBody.token == null || "".equals(paser.getResponse().mBody.token)) {
                                findViewById(R.id.btnOnlineService_suggestion).setVisibility(View.GONE);
                                findViewById(R.id.tvEmptyHolder_suggestion).setVisibility(View.VISIBLE);
                            } else {
                                onlineServiceToken = paser.getResponse().mBody.token;
                            }
                        } else {
                            findViewById(R.id.btnOnlineService_suggestion).setVisibility(View.GONE);
                            findViewById(R.id.tvEmptyHolder_suggestion).setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // A null response means the request itself failed, so only a connection error
                    // toast is shown.
                    ToastUtil.show(SuggestionActivity.this, getResources().getString(R.string.connectionError));
                }
                // Passes the result on to the base AjaxCallback after the screen has been updated.
                super.callback(url, response, status);
            }

        });
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // Binds the inputs, image slots and buttons, routes all their clicks to onClick, and
        // pre-fills the contact field.
        mEtContent = (EditText) findViewById(R.id.et_advices);
        mEtContact = (EditText) findViewById(R.id.et_contract);

        // 加载对话框
        mProgress = new ProgressDialog(this);
        // Non-cancelable, so the user cannot dismiss it while the upload is in progress; it is
        // closed only in the upload callback.
        mProgress.setCancelable(false);
        mProgress.setMessage("发送中, 请稍候...");

        pic1Iv = (RoundedImageView) findViewById(R.id.feedback_pic_1_iv);
        pic2Iv = (RoundedImageView) findViewById(R.id.feedback_pic_2_iv);
        pic3Iv = (RoundedImageView) findViewById(R.id.feedback_pic_3_iv);

        del1Iv = (ImageView) findViewById(R.id.delete_pic_1_iv);
        del1Iv.setOnClickListener(this);
        del2Iv = (ImageView) findViewById(R.id.delete_pic_2_iv);
        del2Iv.setOnClickListener(this);
        del3Iv = (ImageView) findViewById(R.id.delete_pic_3_iv);
        del3Iv.setOnClickListener(this);

        findViewById(R.id.local_upload_btn).setOnClickListener(this);

        ((TopBarView) findViewById(R.id.top_bar_view)).setListener(this);

        findViewById(R.id.btnSend_suggestion).setOnClickListener(this);
        findViewById(R.id.btnOnlineService_suggestion).setOnClickListener(this);

        // The stored phone number is Triple DES encoded and is decoded before display. If decoding
        // throws, the error is logged and the contact field stays empty.
        SharedPreferences sharedPreferences = getSharedPreferences("nqweather", Context.MODE_PRIVATE);
        try {
            String string = sharedPreferences.getString("userPhone", "");
            if (!StringUtil.isEmpty(string)) {
                String phone = TripleDESUtil.decode(string);
                mEtContact.setText(phone);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送建议
     */
    private void sendSuggest(String contract, String suggestion) {

        // 页面统计
        MobclickAgent.onEvent(this, "post_sugget_pv");
        EventStatisticsUtil.onEvent("post_sugget_pv");

        mProgress.show();
        // Keys follow slot positions, not a count. If slot one was deleted and slot two holds an
        // image, the map holds only "file2".
        Map<String, File> fileMap = new HashMap<String, File>();

        if (imgFile1 != null) { // 第一张图片不为空
            fileMap.put("file1", imgFile1);
        }
        if (imgFile2 != null) { // 第二张图片不为空
            fileMap.put("file2", imgFile2);
        }
        if (imgFile3 != null) { // 第三张图片不为空
            fileMap.put("file3", imgFile3);
        }

        try {
            HttpRequest request = new HttpRequest();
            SuggestionParser.MyRequestBody body = new SuggestionParser.MyRequestBody();

            // The app's own version name goes into the request body; a lookup failure lands in the
            // catch below.
            PackageManager pm = getPackageManager();
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            String versionName = pi.versionName;
            body.setParameter(contract, suggestion, versionName, mUID);
            AQueryUtil mAq = new AQueryUtil(this);
            // Text parameters and image files are posted together as one multipart request to the
            // same server URL as the service query.
            request.excuteMutiplyFile(AppConstants.SERVER_URL, body, fileMap, mAq, new AjaxCallback<JSONObject>() {

                @Override
                public void callback(String url, JSONObject response, AjaxStatus status) {
                    // Dismissed first so every outcome below runs with the progress dialog closed.
                    mProgress.dismiss();
                    if (response != null) {
                        LogUtil.d(TAG, "callback():" + response.toString());
                        SuggestionParser paser = new SuggestionParser(response);
                        // On success a non-cancelable alert appears, and its OK button closes this
                        // screen through AppManager.
                        if ("2000".equals(paser.getResponse().mHeader.respCode)) {
                            new AlertDialog.Builder(SuggestionActivity.this).setCancelable(false).setMessage(R.string.send_success).setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    AppManager.getInstance().finishActivity();
                                }
                            }).show();
                        } else {
                            // The server's own error description is preferred; a generic
                            // connection error is shown when it is empty.
                            if (!TextUtils.isEmpty(paser.getResponse().mHeader.respDesc)) {
                                ToastUtil.show(mContext, paser.getResponse().mHeader.respDesc);
                            } else {
                                ToastUtil.show(mContext, R.string.connectionError);
                            }
                        }
                    } else {
                        // A null response shows the generic error and logs the AjaxStatus message.
                        ToastUtil.show(mContext, R.string.connectionError);
                        LogUtil.d(TAG, "callback():" + status.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // A view tagged "LeftImageView" closes the screen; every other click is dispatched by view
        // id.
        if (v.getTag() != null && v.getTag().equals("LeftImageView"))
            AppManager.getInstance().finishActivity();
        else {
            switch (v.getId()) {
            // Deleting resets all four parts of the slot, so the next picked image can refill it.
            case R.id.delete_pic_1_iv:
                img1Selected = false;
                imgFile1 = null;
                pic1Iv.setImageResource(R.drawable.ico_default_feedback);
                del1Iv.setVisibility(View.GONE);
                break;

            case R.id.delete_pic_2_iv:
                img2Selected = false;
                imgFile2 = null;
                pic2Iv.setImageResource(R.drawable.ico_default_feedback);
                del2Iv.setVisibility(View.GONE);
                break;
            case R.id.delete_pic_3_iv:
                img3Selected = false;
                imgFile3 = null;
                pic3Iv.setImageResource(R.drawable.ico_default_feedback);
                del3Iv.setVisibility(View.GONE);
                break;
            case R.id.local_upload_btn: // 上传图片
                // With all three slots full, the picker is not opened.
                if (img1Selected && img2Selected && img3Selected) {
                    ToastUtil.show(this, R.string.already_add_3_pictures);
                    return;
                } else {
                    // Request code 1 is what onActivityResult checks for when the gallery returns.
                    Intent intent = new Intent(Intent.ACTION_PICK, null);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(intent, 1);
                }

                break;
            case R.id.btnSend_suggestion:
                String suggestion = mEtContent.getText().toString().trim();
                String contract = mEtContact.getText().toString().trim();
                // Contact is validated before the suggestion, and both are trimmed, so
                // whitespace-only input counts as empty.
                if (TextUtils.isEmpty(contract)) {
                    ToastUtil.show(mContext, R.string.input_contract);
                    return;
                }

                if (TextUtils.isEmpty(suggestion)) {
                    ToastUtil.show(mContext, R.string.input_advice);
                    return;
                }
                sendSuggest(contract, suggestion);
                break;
            case R.id.btnOnlineService_suggestion:
                Intent intent = new Intent();
                intent.setClass(mActivity, OnLineServiceActivity.class);
                // The token from the service query is appended as a query parameter to the
                // customer service URL.
                intent.putExtra("url", AppConstants.CUSTOMER_SERVICE_URL + "?token=" + onlineServiceToken);
                intent.putExtra("title", "在线客服");
                startActivity(intent);
                break;

            default:
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 1) {
            if (null != data) {
                if (data.getData() != null) {
                    Uri uri = data.getData();
                    ContentResolver cr = this.getContentResolver();
                    try {
                        InputStream is = cr.openInputStream(uri);
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // Decodes at a quarter of the width and height with 2 bytes per pixel. For
                        // example, a 4000x3000 photo becomes 1000x750, about 1.5 MB instead of 48
                        // MB at full size with 4 bytes per pixel.
                        options.inSampleSize = 4;
                        options.inPreferredConfig = Bitmap.Config.ARGB_4444;
                        options.inPurgeable = true;
                        options.inInputShareable = true;
                        Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
                        try {
                            // The stream is closed right after decoding; a failed close is only
                            // logged.
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // Fills the first free slot in order 1, 2, 3. If slot one was deleted
                        // while slots two and three are full, the new image goes to slot one. The
                        // same decoded bitmap serves as both the preview and the source of the
                        // upload file.
                        if (!img1Selected) { // 第一张图片 未被添加
                            img1Selected = true;
                            imgFile1 = compressBitmap(bitmap);
                            pic1Iv.setImageBitmap(bitmap);
                            del1Iv.setVisibility(View.VISIBLE);
                        } else if (!img2Selected) { // 第二张图片 未被添加
                            img2Selected = true;
                            imgFile2 = compressBitmap(bitmap);
                            pic2Iv.setImageBitmap(bitmap);
                            del2Iv.setVisibility(View.VISIBLE);
                        } else if (!img3Selected) { // 第三张图片 未被添加
                            img3Selected = true;
                            imgFile3 = compressBitmap(bitmap);
                            pic3Iv.setImageBitmap(bitmap);
                            del3Iv.setVisibility(View.VISIBLE);
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @SuppressLint("SdCardPath")
    private File compressBitmap(Bitmap bitmap) {
        File imgFile = null;
        String name = System.currentTimeMillis() + ".jpg";
        File path = null;
        try {
            if (android.os.Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) { // 判断SD存在
                path = new File(Environment.getExternalStorageDirectory().getPath() + "/nqweather/pic/");
            } else {
                path = new File("/data/data/" + this.getPackageName() + "/pic/");
            }
            // Creates missing parent directories before the file is created inside them.
            if (!path.exists()) {
                path.mkdirs();
            }
            imgFile = new File(path.getPath(), name);
            // A same-named leftover is removed so createNewFile starts from an empty file.
            if (imgFile.exists()) {
                imgFile.delete();
            }
            imgFile.createNewFile();
            FileOutputStream fOut = new FileOutputStream(imgFile);
            // Quality 50 on a 0 to 100 scale trades image detail for upload size.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fOut);
            fOut.flush();
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
            // A null result leaves the slot without a file, so sendSuggest leaves that image out.
            imgFile = null;
        }
        return imgFile;
    }
}
