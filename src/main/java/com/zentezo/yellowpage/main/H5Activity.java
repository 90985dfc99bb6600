/*
 * Shows a web page in a WebView, using the URL, title and URL type passed in the launching Intent.
 * For service and number-service types, tracking parameters are appended to the URL; common URLs
 * load as given, with zoom enabled. Links to the same host stay in the view, links to other hosts
 * open externally, and tel and sms links hand off to the dialer and messaging apps. A
 * BrowserHandle-backed JavaScript bridge named "contact" lets pages ask for the contact and city
 * pickers, and onActivityResult routes those results, plus the file-chooser result, back to the
 * page. Every load first checks the network; without one it shows a retry layout that reloads
 * currentUrl.
 */
package com.zentezo.yellowpage.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentezo.yellowpage.config.YellowPageSharePreferences;
import com.zentezo.yellowpage.entity.ServiceEntity;
import com.zentezo.yellowpage.usinglogs.UsingLogs;
import com.zentezo.yellowpage.utils.ApplicationUtils;
import com.zentezo.yellowpage.utils.BrowserHandle;
import com.zentezo.yellowpage.utils.JavaScriptInterface;
import com.zentezo.yellowpage.utils.TelephonyUtils;

@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
public class H5Activity extends Activity {

	private Context mContext;
	private static final String CURRENT_PAGE2 = "detailpage_h5";
	private String title = "返回";
	private String url = "";
	private String uuid = "";
	private String endpointId = "";
	// 初始化参数
	private String maptype = "baidu";
	// Location read from preferences in initURLParam; only sent for the service URL type.
	private double lat;
	private double lon;
	private String id;
	private String lastPage;
	// One of the three URL-type constants below; it decides URL parameters, zoom and which page
	// event is logged.
	private int urlType;
	private ServiceEntity entity;

	public static final int SERVICE_URL_TYPE = 0;
	public static final int COMMON_URL_TYPE = 1;
	public static final int NUMBER_SERVICE_URL_TYPE = 2;

	private String urlParam;
	private ImageView backView;
	private TextView titleTextView;
	private WebView h5WebView;
	private ProgressBar progressbar;
	// True while a page is loading; set in onPageStarted and tracked by onProgressChanged.
	protected boolean mInLoad;
	private RelativeLayout noNetLayout;
	private Button freshButton;
	// Last URL loaded or requested, reloaded by the no-network retry button.
	private String currentUrl;

	public static final String CURRENT_PAGE = "servicepage";
	protected static final int FILECHOOSER_RESULTCODE = 100;

	private Intent dataIntent;
	// Pending file-chooser callback; set by openFileChooser, delivered and cleared in
	// onActivityResult.
	private ValueCallback<Uri> mUploadMessage;
	BrowserHandle bh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.asp_h5_common_layout);
		initVar();
		initView();
		// The common URL type logs no page event.
		if (urlType == SERVICE_URL_TYPE) {
			UsingLogs.pageStateEvent(CURRENT_PAGE, id, lastPage, null);
		} else if (urlType == NUMBER_SERVICE_URL_TYPE) {
			UsingLogs.pageStateEvent(CURRENT_PAGE2, id, lastPage, null);
		}
	}

	// Builds the query suffix. It starts with "&" and is appended directly after url, with no "?"
	// added. For the number-service type it is
	// "&endpointId=<uuid>&uuid=<uuid>&from=mcontact_hy_htq_sdk&version=1.0.0", and for the common
	// type it stays empty.
	private void initURLParam() {
		uuid = ApplicationUtils.getUUID(this);
		endpointId = uuid;
		lat = YellowPageSharePreferences.getInstance(this).latGetFromSPs();
		lon = YellowPageSharePreferences.getInstance(this).lonGetFromSPs();
		StringBuilder sb = new StringBuilder();
		if (urlType == SERVICE_URL_TYPE) {
			sb.append("&endpointId=").append(endpointId);
			sb.append("&uuid=").append(uuid);
			sb.append("&maptype=").append(maptype);
			sb.append("&lon=").append(lon);
			sb.append("&lat=").append(lat);
			sb.append("&from=").append("mcontact_hy_htq_sdk");
			sb.append("&version=").append("1.0.0");
		} else if (urlType == NUMBER_SERVICE_URL_TYPE) {
			sb.append("&endpointId=").append(endpointId);
			sb.append("&uuid=").append(uuid);
			sb.append("&from=").append("mcontact_hy_htq_sdk");
			sb.append("&version=").append("1.0.0");
		}
		urlParam = sb.toString();
	}

	private void initVar() {
		dataIntent = getIntent();
		lastPage = dataIntent.getStringExtra("lastPage");
		title = dataIntent.getStringExtra("title");
		url = dataIntent.getStringExtra("url");
		urlType = dataIntent.getIntExtra("urltype", SERVICE_URL_TYPE);
		entity = (ServiceEntity) dataIntent.getSerializableExtra("entity");
		// id comes from the serialized entity if present, else from "serviceId"; the
		// number-service type then replaces it with "pageId".
		if (entity != null) {
			id = entity.getId();
		} else {
			id = dataIntent.getStringExtra("serviceId");
		}
		if (urlType == NUMBER_SERVICE_URL_TYPE) {
			id = dataIntent.getStringExtra("pageId");
		}
		// Runs after urlType is read, because the parameters depend on it.
		initURLParam();
		if (urlType == COMMON_URL_TYPE) {
			currentUrl = url;
		} else {
			currentUrl = url + urlParam;
		}
	}

	private void initView() {
		titleTextView = (TextView) findViewById(R.id.tv_title);
		titleTextView.setText(title);

		backView = (ImageView) findViewById(R.id.iv_back);
		backView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
		progressbar.setMax(100);
		noNetLayout = (RelativeLayout) findViewById(R.id.layout_no_network);
		h5WebView = (WebView) findViewById(R.id.wv_h5);
		h5WebView.getSettings().setSupportMultipleWindows(false);

		h5WebView.getSettings().setBuiltInZoomControls(false);
		h5WebView.getSettings().setUseWideViewPort(true);
		// Cached content is used whenever it exists, even if stale, and the network only on a
		// cache miss.
		h5WebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

		if (urlType == COMMON_URL_TYPE) {
			setWebViewCanZoom();
		}

		h5WebView.getSettings().setAllowFileAccess(true);
		h5WebView.getSettings().setGeolocationEnabled(true);
		h5WebView.getSettings().setDatabaseEnabled(true);

		// Geolocation permission data is stored in an app-private "database" directory.
		String dir = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
		h5WebView.getSettings().setGeolocationDatabasePath(dir);
		h5WebView.getSettings().setDomStorageEnabled(true);
		h5WebView.getSettings().setJavaScriptEnabled(true);
		h5WebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		bh = new BrowserHandle(mContext, h5WebView);
		// Page scripts reach the JavaScriptInterface under the name "contact"; picker results come
		// back through bh in onActivityResult.
		h5WebView.addJavascriptInterface(new JavaScriptInterface(bh.mWebJsHandler), "contact");
		{
			h5WebView.setWebViewClient(new WebViewClient() {

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					try {
						if (url == null || "".equals(url)) {
							return false;
						}
						Uri overrideUri = Uri.parse(url);
						String scheme = overrideUri.getScheme();
						if ("http".equals(scheme) || "https".equals(scheme) || url.startsWith("www")) {
							// Hosts are compared with the launch URL (the field, not the
							// parameter): with the page opened on a.com, a link to b.com goes to
							// an external viewer, while a link to a.com stays here.
							if (!TextUtils.equals(overrideUri.getHost(), Uri.parse(H5Activity.this.url).getHost())) {
								startActivity(new Intent(Intent.ACTION_VIEW, overrideUri));
								return true;
							}
							if (urlType != SERVICE_URL_TYPE) {
								setWebViewCanZoom();
							}
							if (TelephonyUtils.isNetWorkEnabled()) {
								currentUrl = url;
								view.loadUrl(currentUrl);
							} else {
								h5WebView.setVisibility(View.INVISIBLE);
								noNetLayout.setVisibility(View.VISIBLE);
							}
						} else if ("tel".equals(scheme)) {
							Intent intent = null;
							// vivo devices only open the dialer instead of calling directly
							String model = ApplicationUtils.getMobileModel();							
							if( model != null && model.startsWith("vivo") ) {
								intent = new Intent();  
								intent.setAction(Intent.ACTION_DIAL); 
								intent.setData(overrideUri);
							}else {
								intent = new Intent(Intent.ACTION_DIAL, overrideUri);
							}
							startActivity(intent);
						} else if ("sms".equals(scheme)) {
							Intent intent = new Intent("android.intent.action.SENDTO", overrideUri);
							startActivity(intent);
						}
					} catch (Exception e) {
						// An exception is logged and the URL is still reported as handled.
						e.printStackTrace();
					}
					return true;
				}

				@Override
				public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
					// Any SSL certificate error cancels the load.
					handler.cancel();
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
				}

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					mInLoad = true;
					super.onPageStarted(view, url, favicon);
				}
			});
			h5WebView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
					new AlertDialog.Builder(H5Activity.this).setTitle("提示").setMessage(origin + " 请求获取您的位置，是否允许?")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The third argument false means the choice is not remembered,
									// so the origin is asked again next time.
									callback.invoke(origin, true, false);
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									callback.invoke(origin, false, false);
								}
							}).setCancelable(false).show();
					super.onGeolocationPermissionsShowPrompt(origin, callback);
				}

				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					// Window progress runs up to 10000, so WebView progress 50 becomes 5000.
					getWindow().setFeatureInt(Window.FEATURE_PROGRESS, newProgress * 100);
					progressbar.setProgress(newProgress);
					// The bar is hidden only at 100 and shown again for any lower value.
					if (newProgress == 100) {
						if (mInLoad) {
							mInLoad = false;
						}
						progressbar.setVisibility(View.GONE);
					} else {
						progressbar.setVisibility(View.VISIBLE);
						if (!mInLoad) {
							mInLoad = true;
						}
					}
				}

				// All three overloads do the same thing: store the callback and open an image-only
				// picker, ignoring acceptType and capture; the result arrives under
				// FILECHOOSER_RESULTCODE.
				public void openFileChooser(ValueCallback<Uri> uploadMsg) {

					mUploadMessage = uploadMsg;
					Intent i = new Intent(Intent.ACTION_GET_CONTENT);
					i.addCategory(Intent.CATEGORY_OPENABLE);
					i.setType("image/*");
					startActivityForResult(Intent.createChooser(i, "文件选择"), FILECHOOSER_RESULTCODE);

				}

				public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
					mUploadMessage = uploadMsg;
					Intent i = new Intent(Intent.ACTION_GET_CONTENT);
					i.addCategory(Intent.CATEGORY_OPENABLE);
					i.setType("image/*");
					startActivityForResult(Intent.createChooser(i, "文件选择"), FILECHOOSER_RESULTCODE);
				}

				public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
					mUploadMessage = uploadMsg;
					Intent i = new Intent(Intent.ACTION_GET_CONTENT);
					i.addCategory(Intent.CATEGORY_OPENABLE);
					i.setType("image/*");
					startActivityForResult(Intent.createChooser(i, "文件选择"), FILECHOOSER_RESULTCODE);
				}
			});
			h5WebView.setDownloadListener(new DownloadListener() {

				@Override
				public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
						long contentLength) {
					// Downloads are not handled in the WebView; the URL is handed to whatever app
					// views it.
					Intent i = new Intent(Intent.ACTION_VIEW);
					Uri downloadUri = Uri.parse(url);
					i.setData(downloadUri);
					mContext.startActivity(i);
				}
			});
		}
		if (TelephonyUtils.isNetWorkEnabled()) {
			h5WebView.loadUrl(currentUrl);
		} else {
			h5WebView.setVisibility(View.INVISIBLE);
			noNetLayout.setVisibility(View.VISIBLE);
		}
		freshButton = (Button) findViewById(R.id.bt_no_network);
		// The retry does nothing while the network is still off; otherwise it restores the WebView
		// and reloads currentUrl.
		freshButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TelephonyUtils.isNetWorkEnabled()) {
					h5WebView.setVisibility(View.VISIBLE);
					noNetLayout.setVisibility(View.INVISIBLE);
					h5WebView.loadUrl(currentUrl);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		progressbar.setProgress(1);
		// resumeTimers and pauseTimers act on the timers of all WebViews in the process, not just
		// this one.
		h5WebView.resumeTimers();
	}

	@Override
	protected void onPause() {
		super.onPause();
		h5WebView.pauseTimers();
	}

	@Override
	protected void onDestroy() {
		// With false, only the in-memory cache is cleared and disk cache files stay.
		h5WebView.clearCache(false);
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.asp_yp_activity_finish_in, R.anim.asp_yp_activity_finish_out);
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(R.anim.asp_yp_activity_start_in, R.anim.asp_yp_activity_start_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first moves through WebView history, and only closes the screen when there is none.
		if (keyCode == KeyEvent.KEYCODE_BACK && h5WebView.canGoBack()) {
			h5WebView.goBack();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// 选择联系人的返回
		case 1011:
			bh.onActivityResultChooContact(data, h5WebView);
			break;
		// 选择城市的返回
		case 1012: {
			bh.onActivityResultChooseCity(data, h5WebView);
		} 
		break;
		
		case FILECHOOSER_RESULTCODE: {
			// Without a pending callback this returns before super.onActivityResult is called.
			if (null == mUploadMessage)
				return;
			// A cancelled pick or a missing Intent delivers null, so the page's pending request
			// still gets an answer; the field is then cleared for the next chooser.
			Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;
		}
		break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// Turns on built-in zoom with an overview-width layout; used for common pages and for in-site
	// navigation on non-service pages.
	private void setWebViewCanZoom() {
		h5WebView.getSettings().setBuiltInZoomControls(true);
		h5WebView.getSettings().setSupportZoom(true);
		h5WebView.getSettings().setUseWideViewPort(true);
		h5WebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		h5WebView.getSettings().setLoadWithOverviewMode(true);
	}

}
