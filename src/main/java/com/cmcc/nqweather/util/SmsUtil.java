/*
 * Opens the device's messaging apps to share text or an image; neither method sends anything
 * itself. sendSms targets the default SMS app on API 19 and later, and the older mms-sms view
 * intent below that. sendMMS filters image-sharing activities by package name, writes a scaled
 * JPEG copy of the image beside the original and starts the first match with that copy attached.
 */
package com.cmcc.nqweather.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.Telephony;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 *发送信息工具类,支持4.4及其高端 
 *
 */
public class SmsUtil {
	@SuppressLint("NewApi")
	public static void sendSms(String msg, Context context) {
		try{
		    // From API 19 the default SMS app is looked up and set as the target package; when
		    // there is none, the intent stays unbound and the system resolves it among apps that
		    // accept text.
		    if (Build.VERSION.SDK_INT >= 19) { //KitKat
		        String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(context); //Need to change the build to API 19
		        Intent sendIntent = new Intent(Intent.ACTION_SEND);
		        sendIntent.setType("text/plain");
		        sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
		        if (defaultSmsPackageName != null) //Can be null in case that there is no default, then the user would be able to choose any app that support this intent.
		        {
		            sendIntent.setPackage(defaultSmsPackageName);
		        }
		        context.startActivity(sendIntent);
		    }
		    else //For early versions, do what worked for you before.
		    {
		    	Intent it = new Intent(Intent.ACTION_VIEW);
				it.putExtra("sms_body", msg);
				it.setType("vnd.android-dir/mms-sms");
				context.startActivity(it);
		    }
		}catch(Exception e){
			Log.e("sendSms", e.toString());
		}
	}
	
	
	/**
	 * 用户分享彩信
	 * @param context
	 * @param title
	 * @param content
	 * @param imgPath
	 */
	
	public static void sendMMS(Context context, String title, String content, String imgPath) {
		Intent it = new Intent(Intent.ACTION_SEND);
		it.setType("image/jpeg");
		
		// Only activities whose package name contains one of the three substrings are kept; with
		// none, the method returns without writing a file or starting anything.
		List<ResolveInfo> tempList = context.getPackageManager().queryIntentActivities(it, 0);
		ArrayList<ResolveInfo> resolvesInfo = new ArrayList<ResolveInfo>();
		for(ResolveInfo each : tempList) {
			ActivityInfo activityInfo = each.activityInfo;
			if(activityInfo.packageName.contains("mms") || activityInfo.packageName.contains("huawei.message") || activityInfo.packageName.contains("com.android.contacts")) {
				resolvesInfo.add(each);
			}
		}
		if (!resolvesInfo.isEmpty()) {  
		    // The copy goes into a shareTemp folder next to the source image and is named with the
		    // current time in milliseconds, so earlier copies are not overwritten; quality 100 is
		    // the highest JPEG setting.
		    Bitmap mBitmap = ImageUtil.zoomImg(BitmapFactory.decodeFile(imgPath), 480, 800);
		    File newFile = new File((new File(imgPath)).getParent(), "/shareTemp/");
		    if(!newFile.exists()) {
		    	newFile.mkdirs();
		    }
		    newFile = new File(newFile, "temp_share_message" + System.currentTimeMillis() + ".jpg");
		    FileOutputStream fos = null;
		    try {
				fos = new FileOutputStream(newFile);
				mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally{
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// The bitmap is recycled once written, since only the file is passed on.
				if (mBitmap != null && !mBitmap.isRecycled()) {
					mBitmap.recycle();
				}
			} 
		    // The first match becomes the explicit target. FLAG_ACTIVITY_NEW_TASK allows starting
		    // from a non-Activity context.
		    ResolveInfo info = resolvesInfo.get(0);
		    
			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(newFile));
			intent.putExtra("subject", title);
			intent.putExtra("sms_body", content);//短信用
			intent.putExtra(Intent.EXTRA_TEXT, content);//彩信用
			intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);  
			intent.setType("image/*");

			context.startActivity(intent);
		}
	}
}
