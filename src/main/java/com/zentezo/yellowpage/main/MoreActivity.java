/*
 * Activity with a back icon and fourteen buttons, most of which run a single call on the shared
 * `MainActivity.mExecutor` so the work stays off the UI thread. The network buttons create an
 * `HttpUtils`, store its response string in the shared `result` field and, for most of them, hand
 * it to a `JasonProcess` parse method. The balance and flow buttons first build a signature for a
 * fixed number. The last button writes child catalogs and their first phone numbers to a text
 * file, then downloads every number's logo and stores it as a 90x90 PNG under external storage.
 * The overridden `finish` and `startActivity` attach the app's own transition animations to
 * leaving and launching screens.
 */
package com.zentezo.yellowpage.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zentezo.yellowpage.db.CacheFileToSD;
import com.zentezo.yellowpage.db.CatalogDBManager;
import com.zentezo.yellowpage.db.NumbersDBManager;
import com.zentezo.yellowpage.entity.CatalogEntity;
import com.zentezo.yellowpage.entity.NumberEntity;
import com.zentezo.yellowpage.entity.PhonesEntity;
import com.zentezo.yellowpage.http.HttpUtils;
import com.zentezo.yellowpage.jason.JasonProcess;
import com.zentezo.yellowpage.usinglogs.UsingLogs;
import com.zentezo.yellowpage.utils.ApplicationUtils;
import com.zentezo.yellowpage.utils.TelephonyUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class MoreActivity extends Activity {
	private ImageView backView;
	private LinearLayout layoutBack;

	/**
	 * Both fields are reassigned by each background task, so whichever task finishes last leaves
	 * its client and response here; the tasks read only their own local response.
	 */
	HttpUtils httpUtils;
	String result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.asp_more_layout);
		initVar();
		initView();
	}

	/**
	 * The exit animation is applied after `super.finish()`, so every close (including the back
	 * icon) uses these transitions instead of the platform default.
	 */
	@Override
	public void finish() {
		
		super.finish();
		this.overridePendingTransition(R.anim.asp_yp_activity_finish_in, R.anim.asp_yp_activity_finish_out);
	}

	/**
	 * Only this `startActivity(Intent)` overload is overridden, so launches through it, such as
	 * the `H5Activity` one below, get the start animations.
	 */
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		this.overridePendingTransition(R.anim.asp_yp_activity_start_in,
				R.anim.asp_yp_activity_start_out);
	}

	private Handler handler;

	/**
	 * The handler only delegates to the default `handleMessage`, and nothing in this class sends
	 * messages to it.
	 */
	private void initVar() {

		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
			}

		};

	}

	private Button button1;
	private Button button2;
	private Button button3;
	private Button button4;
	private Button button5;
	private Button button6;
	private Button button7;
	private Button button8;
	private Button button9;
	private Button button10;
	private Button button11;
	private Button button12;
	private Button button13;
	private Button button14;

	/**
	 * This must run after `setContentView` in `onCreate`, because each `findViewById` looks the
	 * IDs up in that layout and a lookup before it would return null.
	 */
	private void initView() {

		backView = (ImageView) findViewById(R.id.iv_back);
		backView.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				MoreActivity.this.finish();
			}
		});

		button1 = (Button) findViewById(R.id.rukou);
		button2 = (Button) findViewById(R.id.search);
		button3 = (Button) findViewById(R.id.getbyid);
		button4 = (Button) findViewById(R.id.getcity);
		button5 = (Button) findViewById(R.id.getprovince);
		button6 = (Button) findViewById(R.id.getsvc);
		button7 = (Button) findViewById(R.id.searchfromDD);
		button8 = (Button) findViewById(R.id.jsCallBack);
		button9 = (Button) findViewById(R.id.checkmoney);
		button10 = (Button) findViewById(R.id.uploadlogs);
		button11 = (Button) findViewById(R.id.getBalance);
		button12 = (Button) findViewById(R.id.getFlow);
		button13 = (Button) findViewById(R.id.getProvcode);
		button14 = (Button) findViewById(R.id.getnumbers);

		button1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MainActivity.mExecutor.execute(new Runnable() {
					public void run() {
						httpUtils = new HttpUtils();
						result = httpUtils.getMainResult("1", "115");
						JasonProcess jProcess = new JasonProcess();
					}
				});
				
				// The UUID is read and logged on the UI thread straight away, without waiting for
				// the request queued above.
				String uuid = ApplicationUtils.getUUID(MoreActivity.this);
				Log.i("aspire", "uuid:"+uuid);

			}
		});

		button2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MainActivity.mExecutor.execute(new Runnable() {
					public void run() {
						httpUtils = new HttpUtils();
						// The raw response is passed straight to `parseSearchResult`; whatever the
						// parse returns is not kept.
						result = httpUtils.getSearchResult("快递", "1004");
						JasonProcess jProcess = new JasonProcess();
						jProcess.parseSearchResult(result);
					}
				});

			}
		});

		button3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MainActivity.mExecutor.execute(new Runnable() {
					public void run() {
						httpUtils = new HttpUtils();
						// The catalog ID is a fixed string, and the service list it returns is
						// parsed but not stored or shown.
						result = httpUtils.getSvcListByCatalogId("185");
						JasonProcess jProcess = new JasonProcess();
						jProcess.parseGetSvcList(result);
					}
				});

			}
		});

		button4.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MainActivity.mExecutor.execute(new Runnable() {
					public void run() {
						httpUtils = new HttpUtils();
						// The city list for the fixed ID "200" is fetched and parsed on the
						// executor thread.
						result = httpUtils.getCitys("200");
						JasonProcess jProcess = new JasonProcess();
						jProcess.parseCitys(result);
					}
				});

			}
		});

		button5.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MainActivity.mExecutor.execute(new Runnable() {
					public void run() {
						httpUtils = new HttpUtils();
						result = httpUtils.getProvinces();
						JasonProcess jProcess = new JasonProcess();
						jProcess.parseProvinces(result);
					}
				});

			}
		});

		button6.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MainActivity.mExecutor.execute(new Runnable() {
					public void run() {
						httpUtils = new HttpUtils();
						// One service's detail for ID "203" is fetched and parsed through
						// `parseGetSvc`.
						result = httpUtils.getDetialSVC("203");
						JasonProcess jProcess = new JasonProcess();
						jProcess.parseGetSvc(result);
					}
				});

			}
		});

		button7.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MainActivity.mExecutor.execute(new Runnable() {
					public void run() {
						httpUtils = new HttpUtils();
						// This response is only kept in `result` and is not parsed.
						result = httpUtils.getSearchResultFromDD("快递", "广州");
					}
				});

			}
		});

		button8.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The page is a bundled asset loaded by `H5Activity`; the `"urltype"` extra of 1
				// is read by that activity, not here.
				Intent intent = new Intent(MoreActivity.this, H5Activity.class);
				intent.putExtra("url", "file:///android_asset/test.html");
				intent.putExtra("urltype", 1);
				startActivity(intent);

			}
		});

		button9.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(MoreActivity.this).setTitle("提示")
						.setMessage("系统会向运营商发送一条短信查询余额").setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						}).setNegativeButton("取消", null).show();
			}
		});

		button10.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MainActivity.mExecutor.execute(new Runnable() {
					public void run() {
						// The network check runs on an executor thread, and the upload is then
						// queued as a further task on the same executor, so no upload is started
						// when `isNetWorkEnabled` is false.
						if (TelephonyUtils.isNetWorkEnabled()) {
							MainActivity.mExecutor.execute(new Runnable() {
								@Override
								public void run() {
									UsingLogs usingLogs = UsingLogs
											.getInstance(MoreActivity.this);
									usingLogs.uploadUsingLogs();
								}
							});
						}
					}
				});

			}
		});

		button11.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MainActivity.mExecutor.execute(new Runnable() {
					public void run() {
						String number = "13800000000";
						// The signature is `ApplicationUtils.md5` of a fixed prefix joined to the
						// number, and it is sent along with the number to `getBalance`.
						String sign = ApplicationUtils.md5("YOUR_SIGN_SALT"+number);
						Log.i("aspire", "sign:" + sign);
						httpUtils = new HttpUtils();
						result = httpUtils.getBalance(number, sign);
						Log.i("aspire", "balance :" + result);
					}
				});

			}
		});

		button12.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MainActivity.mExecutor.execute(new Runnable() {
					public void run() {
						String number = "13800000000";
				
						String sign = ApplicationUtils.md5("YOUR_SIGN_SALT"+number);
						Log.i("aspire", "sign:" + sign);
						httpUtils = new HttpUtils();
						// The flow query uses the same number and signature scheme as the balance
						// button above; the response is only logged.
						result = httpUtils.getFlow(number, sign);
						Log.i("aspire", "flow :" + result);
					}
				});

			}
		});

		button13.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MainActivity.mExecutor.execute(new Runnable() {
					public void run() 
					{
					}
				});
			}

		});

		button14.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MainActivity.mExecutor.execute(new Runnable() {
					// These hold the decoded and the scaled logo of the current loop pass, and
					// each iteration overwrites them.
					private Bitmap bitmap;
					private Bitmap newBitmap;

					public void run() {
						// Each kept catalog becomes one line of `"Name:"` followed by `"name-phone
						// "` pairs. For example, a catalog "Taxi" holding "A B" with phone 123
						// gives `"Taxi:AB-123 \n"`.
						StringBuffer sBuffer = new StringBuffer();
						CatalogDBManager catalogDBManager = CatalogDBManager
								.getInstance(MoreActivity.this);
						ArrayList<CatalogEntity> numbersCatalogs = catalogDBManager
								.getAllCatalogList();
						Log.i("aspire", "cata list size:"
								+ numbersCatalogs.size());
						for (int k = 0; k < numbersCatalogs.size(); k++) {
							CatalogEntity catalogentity = numbersCatalogs
									.get(k);
							// Catalogs whose parent ID is "0" are skipped. Calling `equals` on the
							// literal means a null parent ID counts as a child instead of
							// throwing.
							if (!"0".equals(catalogentity.getPId())) {
								Log.i("aspire", "cata pid"
										+ catalogentity.getPId());
								String catalogString = catalogentity.getName();
								sBuffer.append(catalogString + ":");
								NumbersDBManager numbersDBManager = NumbersDBManager
										.getInstance(MoreActivity.this);
								ArrayList<NumberEntity> numberlist = numbersDBManager
										.getNumbersListById(catalogentity
												.getCatalogId());
								Log.i("aspire", "list size:" + numberlist.size());
								for (int i2 = 0; i2 < numberlist.size(); i2++) {
									NumberEntity entity = numberlist.get(i2);
									sBuffer.append(entity.getName().replace(" ",
											""));
									sBuffer.append("-");
									// Only the first phone is written, so every number needs at
									// least one phone. An empty list throws here, which ends this
									// task before `data.txt` is written.
									sBuffer.append(entity.getPhones().get(0)
											.getPhone());
									sBuffer.append(" ");
								}
								sBuffer.append("\n");
							}

						}
						CacheFileToSD.getInstance(App.getAppContext())
								.writeJasonFile("data.txt", sBuffer.toString());
						Log.i("aspire", "save number to SD done");

						NumbersDBManager numbersDBManager = NumbersDBManager
								.getInstance(MoreActivity.this);
						ArrayList<NumberEntity> list = numbersDBManager
								.getAllNumbersList();
						// A bad logo URL or failed download is logged and skipped. The remaining
						// logos are still saved.
						try {
							// Each logo URL is opened twice, because the bounds-only decode reads
							// from `input`, and the full decode then needs a fresh stream `in`
							// from the start.
							for (int j = 0; j < list.size(); j++) {
								InputStream in = null;
								InputStream input = null;
								try {
								URL picture = new URL(list.get(j).getLogo());
								in = picture.openStream();
								input = picture
										.openStream();
								BitmapFactory.Options options = new BitmapFactory.Options();
								options.inJustDecodeBounds = true;  //只读解析文件的高宽，不读入内容  
								BitmapFactory.decodeStream(input, null, options);
								options.inJustDecodeBounds = false;
								// The sample factor is the larger of `height/90` and `width/90`,
								// truncated. For a 400x300 logo, 4.44 and 3.33 give 4; a logo
								// under 90 px gives 0, which is raised to 1.
								float heightRatio = options.outHeight/(float)90;  
								float widthRatio = options.outWidth/(float)90;
								int tempTime = (int)((heightRatio < widthRatio)?widthRatio:heightRatio);									
							    if(tempTime <= 0)tempTime = 1;
							    options.inSampleSize = tempTime;  // 设置缩放比例
								bitmap = BitmapFactory.decodeStream(in, null,
										options);								
								// The downsampled bitmap is then stretched to exactly 90x90, so a
								// non-square logo loses its aspect ratio.
								newBitmap = zoomBitmap(bitmap, 90, 90);
								
								// The file is named after the entity's first phone number in a
								// `logo` folder; `mkdirs` creates that folder when it is missing.
								File testFile = new File(
										Environment.getExternalStorageDirectory()
												+ "/logo/", "asp_public_num_"
												+ list.get(j).getPhones().get(0)
														.getPhone() + ".png");
								Log.d("aspire", testFile.getAbsolutePath());
								testFile.getParentFile().mkdirs();
								 FileOutputStream fOut = null; 
								 try {   
										fOut = new FileOutputStream(testFile);
								 } catch (FileNotFoundException e) { 
								     e.printStackTrace();     
								 } 
								 // PNG is lossless, so the quality argument of 90 does not change
								 // the output.
								 newBitmap.compress(Bitmap.CompressFormat.PNG, 90, fOut); 
								 
								 try {   
								     fOut.flush();   
								 } catch (IOException e) {  
								     e.printStackTrace();    
								 }   
								 try {    
								     input.close();
								     in.close();
								     fOut.close();
								 } 
								 catch (IOException e) {   
								     e.printStackTrace();     
								 }
								} catch (Exception e) {
									e.printStackTrace();
								} finally {
									// Both URL streams are closed again in `finally`, so a failed
									// decode or write still releases them before the next logo.
									try { if (in != null) in.close(); } catch (IOException e) { e.printStackTrace(); }
									try { if (input != null) input.close(); } catch (IOException e) { e.printStackTrace(); }
								}
							}
							Log.i("aspire", "save logo to SD done");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}

		});

	}
	
	/**
	 * Width and height are scaled independently, e.g. 180x120 to 90x90 gives factors 0.5 and 0.75.
	 * Passing 0 for one target size reuses the other dimension's factor, which keeps the aspect
	 * ratio.
	 */
	public Bitmap zoomBitmap(Bitmap bitmap, int w, int h){  
	    int width = bitmap.getWidth();  
	    int height = bitmap.getHeight();  
	    Matrix matrix = new Matrix();  
	    float scaleWidht = ((float)w / width); 
	    if(scaleWidht == 0){
	    	scaleWidht = ((float)h / height); 
	    }
	    float scaleHeight = scaleWidht;
	    if(h != 0){
	    	scaleHeight = ((float)h / height);  
	    }
	    matrix.postScale(scaleWidht, scaleHeight);  
	    Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);  
	    return newbmp;  
	}
	
	/**
	 * Returns null when the path is empty or the file does not exist. With `maxLen > 0`, the
	 * sample factor is the larger side ratio, truncated: 1000x500 with `maxLen` 200 gives ratios 5
	 * and 2.5, so a factor of 5. Otherwise the file is decoded at full size.
	 */
	public Bitmap getBitmapFromSdcard(String filePath, int maxLen) {
		Bitmap bm = null;
		if (!TextUtils.isEmpty(filePath)) {
			if (new File(filePath).exists()) {
				if (maxLen > 0) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true; // 只报高宽
					BitmapFactory.decodeFile(filePath, options);
					options.inJustDecodeBounds = false;

					float heightRatio = options.outHeight / (float) maxLen;
					float widthRatio = options.outWidth / (float) maxLen;
					int tempTime = (int) ((heightRatio < widthRatio) ? widthRatio
							: heightRatio);
					if (tempTime <= 0)
						tempTime = 1;
					options.inSampleSize = tempTime;
					bm = BitmapFactory.decodeFile(filePath, options);// 是采用缩放方式
				} else {
					bm = BitmapFactory.decodeFile(filePath);
				}
			}
		}
		return bm;
	}
	
	/**
	 * Writes a JPEG at quality 100 to a fixed `Note` folder on the SD card, named after `bitName`.
	 * The folder is not created here, so it must already exist for the stream to open.
	 */
	public void saveMyBitmap(Bitmap mBitmap,String bitName){   
	    File f=new File("/sdcard/Note/"+bitName+".jpg"); 
	    FileOutputStream fOut = null;   
	    try {   
	     fOut = new FileOutputStream(f);   
	    } catch (FileNotFoundException e) {   
	        e.printStackTrace();   
	    }   
	    mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);   
	    try {   
	     fOut.flush();   
	    } catch (IOException e) {   
	         e.printStackTrace();   
	    }   
	    try {   
	      fOut.close();   
	    } catch (IOException e) {   
	      e.printStackTrace();   
	    }   
	} 
}
