/*
 * Entry screen for sharing, with two options. The first picks a gallery photo or takes one with
 * the camera, then hands its file path to WatermarkActivity. The second opens ShareActivity with
 * the nowTime extra so it can find the stored screenshot. nowTime keys the screenshot path in the
 * "nqweather" preferences, and when this activity finishes it deletes that screenshot file.
 */
package com.cmcc.nqweather;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class ShareExcessiveActivity extends BaseActivity {
	private View mVTakePhoto;
	private View mVSharePhoto;
	private Activity mContext;
	private ImageButton mIbtnBack;
	private ImageButton mIbtnRight;
	private TextView mTvCityName;
	private String mNowTime;
	/**
	 * Fixed camera output file: the capture request writes here, and onActivityResult passes its
	 * absolute path on.
	 */
	private File mWatermarkFile = new File("mnt/sdcard/temp.jpg");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shareexcessiveactivity);
		mNowTime = getIntent().getStringExtra("nowTime");
		initView();
	}

	public void initView() {
		mIbtnBack = (ImageButton) findViewById(R.id.ibtnAddCity_secondtitle);
		mIbtnRight = (ImageButton) findViewById(R.id.ibtnRefresh_secondtitle);
		mIbtnRight.setVisibility(View.INVISIBLE);
		mTvCityName = (TextView) findViewById(R.id.tvTitle_secondtitle);
		mTvCityName.setText(mContext.getString(R.string.sharetitle));
		mIbtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mVTakePhoto = findViewById(R.id.llTakePhoto_shareexcessiveactivity);
		mVSharePhoto = findViewById(R.id.llSharePhoto_shareexcessiveactivity);
		mVTakePhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(mContext, "watermark_share_pv");
				showDialogPhoto();
			}
		});
		mVSharePhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(mContext, "printscreen_share_pv");
				Intent intent = new Intent();
				intent.setClass(mContext, ShareActivity.class);
				// Forwards the same nowTime that this activity later uses in finish to delete the
				// screenshot.
				intent.putExtra("nowTime", mNowTime);
				startActivity(intent);
			}
		});

	}

	private void showDialogPhoto() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请选择");
		builder.setItems(R.array.photo_dialog_item,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						// Request code 0 is the gallery pick and 1 is the camera capture;
						// onActivityResult branches on these codes.
						if (which == 0) {
							Intent intent = new Intent(Intent.ACTION_PICK, null);
							intent.setDataAndType(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									"image/*");
							startActivityForResult(intent, 0);
						} else if (which == 1) {
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// The camera writes its image to mWatermarkFile rather than returning
							// it in the result intent.
							intent.putExtra(MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(mWatermarkFile));
							startActivityForResult(intent, 1);
						}
						dialog.dismiss();
					}
				});

		builder.setNegativeButton(R.string.btnCancel, null);

		builder.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 1 needs only RESULT_OK and uses mWatermarkFile's path. Any other result that
		// carries a data URI is treated as a picked image and resolved to a file path through the
		// DATA column.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			Intent intent = new Intent(mContext, WatermarkActivity.class);
			intent.putExtra("url", mWatermarkFile.getAbsolutePath());
			startActivity(intent);
		} else if (data != null && data.getData() != null) {
			Uri uri = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(uri, filePathColumn,
					null, null, null);
			// The lookup stops silently when the provider returns no cursor, no row, no DATA
			// column or a null path.
			if (cursor == null) {
				return;
			}
			String filePath = null;
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			if (cursor.moveToFirst() && columnIndex >= 0) {
				filePath = cursor.getString(columnIndex);
			}
			cursor.close();
			if (filePath == null) {
				return;
			}

			Intent intent = new Intent(mContext, WatermarkActivity.class);
			intent.putExtra("url", filePath);
			startActivity(intent);
		}
	}

	@Override
	public void finish() {
		super.finish();
		// The screenshot is deleted only when a non-empty path is stored and that path names an
		// existing regular file.
		if (mNowTime != null) {
			String mImagePath = mContext.getSharedPreferences("nqweather",
					Context.MODE_PRIVATE).getString(
					"currentTimeScreenShot" + mNowTime, "");
			if (!mImagePath.equals("")) {
				File file = new File(mImagePath);
				if (file.isFile()) {
					file.delete();
				}
			}
		}
	}
}
