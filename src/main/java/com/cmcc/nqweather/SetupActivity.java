/*
 * Runs the settings screen. It reads stored choices from PreferencesUtil into the checkboxes and
 * labels, and writes each change back from the click and checked-change handlers. Some changes
 * also update the static intervals in AppConstants, send a broadcast or post a notification. The
 * frequency picker is one lazily built Dialog whose list is refilled with the location or the
 * update title/value arrays each time it opens. The update check posts a request, then opens a
 * forced or an optional update dialog, or a no-update notice, depending on the version codes in
 * the response header.
 */
package com.cmcc.nqweather;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.cmcc.nqweather.adapter.UpdateFrequencyAdapter;
import com.cmcc.nqweather.core.AppConstants;
import com.cmcc.nqweather.core.AppManager;
import com.cmcc.nqweather.http.HttpRequest;
import com.cmcc.nqweather.model.LastVerInfo;
import com.cmcc.nqweather.parser.CheckUpdateInfoParser;
import com.cmcc.nqweather.util.AQueryUtil;
import com.cmcc.nqweather.util.AppUtil;
import com.cmcc.nqweather.util.EventStatisticsUtil;
import com.cmcc.nqweather.util.FileUtil;
import com.cmcc.nqweather.util.LogUtil;
import com.cmcc.nqweather.util.PreferencesUtil;
import com.cmcc.nqweather.util.ToastUtil;
import com.cmcc.nqweather.util.WeatherNotification;
import com.cmcc.nqweather.view.TopBarView;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;

import org.json.JSONObject;

public class SetupActivity extends BaseActivity implements View.OnClickListener, TopBarView.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	/**
	 * Checkbox state is written to preferences only in onCheckedChanged, so any setChecked call on
	 * these toggles also persists the value.
	 */
	private CheckBox mWeatherNoticationToggle;
	private CheckBox mCityCardToggle;
	private CheckBox mRobotToggle;
	private TextView mWeatherUpdateFrequencyTv;
	private TextView mLocationFrequencyTv;
	private TextView mUpdateFlagTv;
	private TextView mUpdatePromptTv;
	private CheckBox mWeatherWaringToggle;
	private PreferencesUtil mPreferUtil;
	private ProgressDialog mProgress;
    private ImageView imgRedPointClock;
	private CheckBox mAnimVoiceToggle;
	private CheckBox robotcheckbox1;
	private CheckBox robotcheckbox2;
	private TextView boxtv1;
	private TextView boxtv2;
	/**
	 * Parallel to mUpdateValueAry by index: the title at position i is stored and shown, and the
	 * value at i is stored as the interval. For example, position 1 pairs "2小时" with 7200000 ms,
	 * which is two hours.
	 */
	private final String[] mUpdateTitleAry = { "1小时", "2小时", "6小时", "12小时", "手动更新" };
	private final long[] mUpdateValueAry = { 3600000L, 7200000L, 21600000L, 43200000L, 711573504L };

	/**
	 * Parallel to mLocationValueAry by index. The entry at index 1, "30分钟", is the label shown
	 * when no location choice has been stored.
	 */
	private final String[] mLocationTitleAry = { "实时定位", "30分钟", "1小时", "2小时", "关闭自动定位" };
	private final long[] mLocationValueAry = { 300000L, 1800000L, 3600000L, 7200000L, 0L };
	/**
	 * mFrequencyDialog, mFrequencyLv and mFrequencyAdapter are created together on first use and
	 * then reused by both frequency pickers.
	 */
	private Dialog mFrequencyDialog = null;
	private ListView mFrequencyLv = null;
	private UpdateFrequencyAdapter mFrequencyAdapter = null;
	/**
	 * Set to 1 for the location list and 2 for the update list. The dialog's cancel button reads
	 * it to decide whether to log an event.
	 */
	private int mFrequencyFlag = 0;

	/**
	 * Starts true and is cleared by the first city-card checked-change event, so that event
	 * records no analytics or toast.
	 */
	private boolean showCardToast = true;
	/**
	 * Mirrors mRobotToggle. The robot type checkboxes ignore clicks while it is false.
	 */
	private boolean isOnShowRobot = false;
	/**
	 * True until the alarm-clock row is opened once. It controls the red dot and is saved under
	 * "is_first_clock".
	 */
	private boolean isFirstClock = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_layout);
		// mPreferUtil must be assigned before initView, which reads every stored setting through
		// it.
		mPreferUtil = PreferencesUtil.getInstance(mContext);
		initView();
	}

	private void initView() {
        imgRedPointClock = (ImageView)findViewById(R.id.img_clock_redpoint);
        // When "is_first_clock" has not been stored yet, it defaults to true, so the red dot is
        // shown on first use.
        isFirstClock = mPreferUtil.getBoolean("is_first_clock", true);
	    if(isFirstClock){
	        imgRedPointClock.setVisibility(View.VISIBLE);
	    } else {
	        imgRedPointClock.setVisibility(View.GONE);
	    }
		mWeatherNoticationToggle = (CheckBox) findViewById(R.id.weather_notication_toggle);
		mWeatherWaringToggle = (CheckBox) findViewById(R.id.weather_warning_toggle);
		mCityCardToggle = (CheckBox) findViewById(R.id.city_card_checkbox);

		mRobotToggle = (CheckBox) findViewById(R.id.robot_checkbox);
		mAnimVoiceToggle = (CheckBox) findViewById(R.id.anim_voice_checkbox);
		mWeatherUpdateFrequencyTv = (TextView) findViewById(R.id.weather_update_frequency_tv);
		mLocationFrequencyTv = (TextView) findViewById(R.id.location_frequency_tv);
		mUpdateFlagTv = (TextView) findViewById(R.id.update_flag_tv);
		mUpdatePromptTv = (TextView) findViewById(R.id.update_prompt_tv);
		((TopBarView) findViewById(R.id.top_bar_view)).setListener(this);
		findViewById(R.id.rl_weather_clock).setOnClickListener(this);
		findViewById(R.id.weather_update_frequency_layout).setOnClickListener(this);
		findViewById(R.id.weather_notication_layout).setOnClickListener(this);
		findViewById(R.id.weather_change_layout).setOnClickListener(this);
		findViewById(R.id.weather_warning_layout).setOnClickListener(this);
		findViewById(R.id.city_card_layout).setOnClickListener(this);
		findViewById(R.id.robot_set_layout).setOnClickListener(this);
		findViewById(R.id.check_layout2).setOnClickListener(this);
		findViewById(R.id.useage_course_tv).setOnClickListener(this);
		findViewById(R.id.update_layout).setOnClickListener(this);
		findViewById(R.id.about_app_tv).setOnClickListener(this);
		findViewById(R.id.location_frequency_layout).setOnClickListener(this);
		findViewById(R.id.clear_cache_tv).setOnClickListener(this);
		findViewById(R.id.app_log_tv).setOnClickListener(this);
		findViewById(R.id.anim_voice_layout).setOnClickListener(this);
		// These listeners are attached before the stored values are applied below. If a setChecked
		// call there changes a box, onCheckedChanged runs: it writes the same value back and, for
		// the notification toggle, calls notifyNotification.
		mWeatherNoticationToggle.setOnCheckedChangeListener(this);
		mWeatherWaringToggle.setOnCheckedChangeListener(this);
		mCityCardToggle.setOnCheckedChangeListener(this);
		mAnimVoiceToggle.setOnCheckedChangeListener(this);
		mRobotToggle.setOnCheckedChangeListener(this);
		robotcheckbox1 = (CheckBox) findViewById(R.id.robot_checkbox1);
		robotcheckbox2 = (CheckBox) findViewById(R.id.robot_checkbox2);
		robotcheckbox1.setOnClickListener(this);
		robotcheckbox2.setOnClickListener(this);
		boxtv1 = (TextView) findViewById(R.id.robot_tv1);
		boxtv2 = (TextView) findViewById(R.id.robot_tv2);
		// 更新频率
		mWeatherUpdateFrequencyTv.setText(mPreferUtil.getString("update_frequency_key",
				mUpdateTitleAry[0]));
		// 定位频率
		mLocationFrequencyTv.setText(mPreferUtil.getString("location_frequency_key",
				mLocationTitleAry[1]));

		mWeatherNoticationToggle.setChecked(mPreferUtil.getBoolean("isWeatherNotification", true));
		mWeatherWaringToggle.setChecked(mPreferUtil.getBoolean("isWarningNotification", true));
		mCityCardToggle.setChecked(mPreferUtil.getBoolean("isCityCardNotification", true));
		mAnimVoiceToggle.setChecked(mPreferUtil.getBoolean("isPlayAnimVoice", false));
		// Defaults to showing the robot when nothing has been stored. displayRobotChecked then
		// selects the stored robot type.
		isOnShowRobot = mPreferUtil.getBoolean("isShowRobot", true);
		mRobotToggle.setChecked(isOnShowRobot);
		displayRobotChecked(isOnShowRobot);
		// getPackageInfo can throw for an unknown package name. In that case the error is printed
		// and the update labels keep their layout text.
		try {
			int currentVersionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
			// releaseVersionNum defaults to 0 when never stored, so the "no new version" text is
			// shown and the flag drawable is removed.
			int releaseVersionCode = mPreferUtil.getInt("releaseVersionNum", 0);
			if (currentVersionCode < releaseVersionCode) {
				mUpdatePromptTv.setText(R.string.tips_has_new_version);
			} else {
				mUpdateFlagTv.setCompoundDrawables(null, null, null, null);
				mUpdatePromptTv.setText(R.string.tips_not_new_version);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The progress dialog is created once and cannot be cancelled by the user. checkUpdateInfo
		// shows it, and the request callback dismisses it.
		mProgress = new ProgressDialog(this);
		mProgress.setMessage("检查更新中, 请稍候...");
		mProgress.setCancelable(false);
		
	}

	/**
	 * With the robot shown, robotType selects which of the two boxes is checked and highlighted in
	 * blue. It defaults to 1 (the second box), and any other stored value leaves the boxes as they
	 * are. With the robot hidden, both boxes are unchecked and disabled, but their text colours
	 * are not changed here.
	 */
	private void displayRobotChecked(boolean isShowRobot) {
		if (isShowRobot) {
			int type = mPreferUtil.getInt("robotType", 1);
			if (type == 0) {
				robotcheckbox1.setChecked(true);
				robotcheckbox2.setChecked(false);
				boxtv1.setTextColor(getResources().getColor(R.color.common_light_blue_txt_color));
				boxtv2.setTextColor(getResources().getColor(R.color.common_gray_txt_color));
			} else if (type == 1) {
				robotcheckbox2.setChecked(true);
				robotcheckbox1.setChecked(false);
				boxtv2.setTextColor(getResources().getColor(R.color.common_light_blue_txt_color));
				boxtv1.setTextColor(getResources().getColor(R.color.common_gray_txt_color));
			}
		} else {
			robotcheckbox1.setChecked(false);
			robotcheckbox2.setChecked(false);
			robotcheckbox1.setEnabled(false);
			robotcheckbox2.setEnabled(false);
		}
	}

	@Override
	public void onClick(View v) {
		// Handles both row clicks and the top bar's callback. The view tagged "LeftImageView"
		// closes the screen through AppManager instead of matching an id.
		if (v.getTag() != null && v.getTag().equals("LeftImageView")) {
			AppManager.getInstance().finishActivity();
		} else {
			switch (v.getId()) {

			// The red dot is cleared and "is_first_clock" is saved only on the first visit. The
			// alarm-clock activity opens every time.
			case R.id.rl_weather_clock:
			    if(isFirstClock){
                    imgRedPointClock.setVisibility(View.GONE);
                    isFirstClock = false;
                    mPreferUtil.putBoolean("is_first_clock", false);
                }
			    startActivity(new Intent(this,AlarmclockMainActivity.class));
			    break;
			case R.id.location_frequency_layout:
				showFrequencyDialog(1);
				break;
			case R.id.weather_update_frequency_layout:
				MobclickAgent.onEvent(mContext, "refresh_rate_pv");
				EventStatisticsUtil.onEvent("refresh_rate_pv");
				showFrequencyDialog(2);
				break;
			case R.id.weather_change_layout:
				startActivity(new Intent(mContext, MoreWeatherChangeActivity.class));
				break;
			case R.id.weather_notication_layout:
				// Flipping the checkbox fires onCheckedChanged, which saves the preference and
				// updates the weather notification.
				mWeatherNoticationToggle.setChecked(mWeatherNoticationToggle.isChecked() ? false : true);
				break;
			case R.id.weather_warning_layout:
				mWeatherWaringToggle.setChecked(mWeatherWaringToggle.isChecked() ? false : true);
				break;
			case R.id.city_card_layout:
				// showCardToast is captured before the toggle because the checked-change event
				// clears it. The first change therefore shows its toast here, since the listener
				// suppresses it on that event.
				boolean firstCardChange = showCardToast;
				mCityCardToggle.setChecked(mCityCardToggle.isChecked() ? false : true);
				if (firstCardChange && mCityCardToggle.isChecked())
					ToastUtil.show(mContext, R.string.tips_no_city_card);
				break;
			case R.id.anim_voice_layout:
				// performClick toggles the checkbox and so goes through onCheckedChanged, where
				// the preference is saved.
				mAnimVoiceToggle.performClick();
				break;
			case R.id.robot_set_layout:
				// The toggle's checked-change event saves "isShowRobot" and also sets
				// isOnShowRobot and the enabled state. This branch adds the on/off analytics
				// events.
				mRobotToggle.setChecked(!mRobotToggle.isChecked());
				if (mRobotToggle.isChecked()) {
					MobclickAgent.onEvent(mContext, "robot_toggle_on");
					EventStatisticsUtil.onEvent("robot_toggle_on");
					isOnShowRobot = true;
					robotcheckbox1.setEnabled(true);
					robotcheckbox2.setEnabled(true);
				} else {
					MobclickAgent.onEvent(mContext, "robot_toggle_off");
					EventStatisticsUtil.onEvent("robot_toggle_off");
					isOnShowRobot = false;
					robotcheckbox1.setEnabled(false);
					robotcheckbox2.setEnabled(false);
				}
				break;
			case R.id.robot_checkbox1:
				// Selecting one robot type unchecks the other, highlights its label and stores
				// robotType as 0 (first box) or 1 (second box). This happens only while the robot
				// is shown.
				if (isOnShowRobot) {
					MobclickAgent.onEvent(mContext, "robot_checked1");
					EventStatisticsUtil.onEvent("robot_checked1");
					robotcheckbox1.setChecked(true);
					robotcheckbox2.setChecked(false);
					boxtv1.setTextColor(getResources().getColor(R.color.common_light_blue_txt_color));
					boxtv2.setTextColor(getResources().getColor(R.color.common_gray_txt_color));
					mPreferUtil.putInt("robotType", 0);
				}
				break;
			case R.id.robot_checkbox2:
				if (isOnShowRobot) {
					MobclickAgent.onEvent(mContext, "robot_checked2");
					EventStatisticsUtil.onEvent("robot_checked2");
					robotcheckbox2.setChecked(true);
					robotcheckbox1.setChecked(false);
					boxtv2.setTextColor(getResources().getColor(R.color.common_light_blue_txt_color));
					boxtv1.setTextColor(getResources().getColor(R.color.common_gray_txt_color));
					mPreferUtil.putInt("robotType", 1);
				}
				break;
			// Logs the update click, then starts the server version check.
			case R.id.update_layout:
				MobclickAgent.onEvent(mContext, "update_pv");
				EventStatisticsUtil.onEvent("update_pv");
				checkUpdateInfo();
				break;
			case R.id.clear_cache_tv:
				// The toast reports whether FileUtil.deleteCacheFile returned true.
				if (FileUtil.deleteCacheFile(mContext)) {
					ToastUtil.show(getBaseContext(), "缓存已清空");
				} else {
					ToastUtil.show(getBaseContext(), "缓存清空失败");
				}
				MobclickAgent.onEvent(mContext, "clean_cache_pv");
				EventStatisticsUtil.onEvent("clean_cache_pv");
				break;
			case R.id.useage_course_tv:
				MobclickAgent.onEvent(mContext, "Course_page_pv");
				EventStatisticsUtil.onEvent("Course_page_pv");
				startActivity(new Intent(mContext, MoreHelpActivity.class));
				break;
			case R.id.app_log_tv:
				MobclickAgent.onEvent(mContext, "cmweather_log");
				EventStatisticsUtil.onEvent("cmweather_log");
				startActivity(new Intent(mContext, AppLogActivity.class));
				break;
			case R.id.about_app_tv:
				MobclickAgent.onEvent(mContext, "about_pv");
				EventStatisticsUtil.onEvent("about_pv");
				startActivity(new Intent(mContext, AboutActivity.class));
				break;
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each case saves the new state under its preference key before doing anything else. For
		// example, unchecking the warning toggle stores false in "isWarningNotification".
		switch (buttonView.getId()) {
		case R.id.weather_notication_toggle:
			mPreferUtil.putBoolean("isWeatherNotification", isChecked);
			// Passes the new state to WeatherNotification on every change, including changes made
			// by setChecked in initView.
			new WeatherNotification(mContext).notifyNotification(isChecked);
			if (isChecked) {
				MobclickAgent.onEvent(mContext, "notification_ON_pv");
				EventStatisticsUtil.onEvent("notification_ON_pv");
			} else {
				MobclickAgent.onEvent(mContext, "notification_OFF_pv");
				EventStatisticsUtil.onEvent("notification_OFF_pv");
			}
			break;
		case R.id.weather_warning_toggle:
			mPreferUtil.putBoolean("isWarningNotification", isChecked);
			if (!isChecked) {
				NotificationManager mNotificationManager = (NotificationManager) mContext
						.getSystemService(Context.NOTIFICATION_SERVICE);
				// Turning warnings off cancels the notification with id 0 through the system
				// NotificationManager.
				mNotificationManager.cancel(0);
				MobclickAgent.onEvent(mContext, "weatherwarn_Off_pv");
				EventStatisticsUtil.onEvent("weatherwarn_Off_pv");
			} else {
				MobclickAgent.onEvent(mContext, "weatherwarn_ON_pv");
				EventStatisticsUtil.onEvent("weatherwarn_ON_pv");
			}
			break;
		case R.id.city_card_checkbox:
			mPreferUtil.putBoolean("isCityCardNotification", isChecked);
			// The first event after the activity starts only clears the flag. Later events log
			// analytics and, when switched on, broadcast "action_update_weather_anim" and show a
			// toast.
			if (showCardToast) {
				showCardToast = false;
			} else {
				if (!isChecked) {
					MobclickAgent.onEvent(mContext, "city_card_off_pv");
					EventStatisticsUtil.onEvent("city_card_off_pv");
				} else {
					MobclickAgent.onEvent(mContext, "city_card_on_pv");
					EventStatisticsUtil.onEvent("city_card_on_pv");
					mContext.sendBroadcast(new Intent("action_update_weather_anim"));
					ToastUtil.show(mContext, R.string.tips_no_city_card);
				}
			}
			break;
		case R.id.anim_voice_checkbox:
			mPreferUtil.putBoolean("isPlayAnimVoice", isChecked);
			if (!isChecked) {
				MobclickAgent.onEvent(mContext, "switch_off_background_voice");
				EventStatisticsUtil.onEvent("switch_off_background_voice");
			} else {
				MobclickAgent.onEvent(mContext, "switch_on_background_voice");
				EventStatisticsUtil.onEvent("switch_on_background_voice");
			}
			break;
		// Turning the robot off disables both type boxes, unchecks them and greys both labels.
		// Turning it on re-enables them, and displayRobotChecked restores the stored robotType.
		case R.id.robot_checkbox:
			mPreferUtil.putBoolean("isShowRobot", isChecked);
			if (!isChecked) {
				isOnShowRobot = false;
				robotcheckbox1.setEnabled(false);
				robotcheckbox2.setEnabled(false);
				robotcheckbox1.setChecked(false);
				robotcheckbox2.setChecked(false);
				boxtv1.setTextColor(getResources().getColor(R.color.common_gray_txt_color));
				boxtv2.setTextColor(getResources().getColor(R.color.common_gray_txt_color));
			} else {
				isOnShowRobot = true;
				robotcheckbox1.setEnabled(true);
				robotcheckbox2.setEnabled(true);
				displayRobotChecked(isChecked);
			}
			break;
		}
	}

	/**
	 * Holds the optional-update dialog so the button listeners created in the callback can dismiss
	 * it.
	 */
	private Dialog updateDialog;

	/***
	 * 
	 * 请求接口检查更新
	 */
	private void checkUpdateInfo() {
		// The progress dialog stays up until the request callback runs.
		mProgress.show();
		HttpRequest request = new HttpRequest();
		CheckUpdateInfoParser.MyRequestBody body = new CheckUpdateInfoParser.MyRequestBody();
		AQueryUtil mAq = new AQueryUtil(this);
		request.excuteJson(AppConstants.SERVER_URL, body, mAq, new AjaxCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject response, AjaxStatus status) {
				// The dialog is dismissed first, so it closes whether the response is null, an
				// error or a success.
				mProgress.dismiss();
				if (response != null) {
					LogUtil.d(TAG, "checkUpdateInfo()--> " + response.toString());
					CheckUpdateInfoParser paser = new CheckUpdateInfoParser(response);
					// Only respCode "2000" is treated as success. Any other code shows respDesc,
					// or the generic connection error if respDesc is empty.
					if ("2000".equals(paser.getResponse().mHeader.respCode)) {
						final int curVersion = AppUtil.getVersionCode(SetupActivity.this);
						// An update is offered only when the server's verCode is greater than the
						// installed version code. Otherwise the label is reset and a "no update"
						// alert is shown.
						if (paser.getResponse().mHeader.lastVerInfo != null
								&& paser.getResponse().mHeader.lastVerInfo.verCode > curVersion) {
							final LastVerInfo updateInfo = paser.getResponse().mHeader.lastVerInfo;
							// If the installed version is below forceMiniver, a non-cancellable
							// dialog offers only two actions: download, or quit through
							// AppManager. For example, with installed version 5, forceMiniver 6
							// and verCode 7, this forced path is taken. With forceMiniver 5, the
							// optional dialog below is used instead.
							if (curVersion < updateInfo.forceMiniver) {
								new AlertDialog.Builder(SetupActivity.this).setTitle(R.string.newVersion).setMessage(updateInfo.profile)
										.setCancelable(false).setPositiveButton(R.string.btn_thisTime, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												Intent intent = new Intent();
												intent.setClass(SetupActivity.this, DownloadAppActivity.class);
												intent.putExtra("downloadUrl", updateInfo.downloadUrl);
												intent.putExtra("versionCode", updateInfo.verCode);
												startActivity(intent);
											}
										}).setNegativeButton(R.string.quit, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												AppManager.getInstance().finishActivity();
											}
										}).setCancelable(false).show();
							} else if (curVersion < updateInfo.verCode) {
								updateDialog = new Dialog(SetupActivity.this, R.style.ShareDialog);
								updateDialog.setContentView(R.layout.dialog_new_version_find);
								updateDialog.setCanceledOnTouchOutside(false);
								TextView tvVcode = (TextView) updateDialog.findViewById(R.id.tvVcode);
								TextView tvVsize = (TextView) updateDialog.findViewById(R.id.tvVsize);
								TextView tvVcontent = (TextView) updateDialog.findViewById(R.id.tvVcontent);
								// The ignore button is hidden, so the optional dialog has only the
								// close icon and the update-now icon.
								updateDialog.findViewById(R.id.ignore_new_version).setVisibility(View.GONE);
								updateDialog.show();

								tvVcode.setText("最新版本：" + updateInfo.verName);
								DecimalFormat df = new DecimalFormat("#.##");
								// verSize is divided by 1024 and formatted with up to two
								// decimals. For example, "3584" becomes "3.5M".
								tvVsize.setText("版本大小：" + df.format(Float.parseFloat(updateInfo.verSize) / 1024) + "M");
								tvVcontent.setText("更新内容：\n" + updateInfo.profile);
								updateDialog.findViewById(R.id.iv_step_out).setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View arg0) {
										updateDialog.dismiss();
									}
								});
								// Opens DownloadAppActivity with the download URL and version
								// code, then closes this screen.
								updateDialog.findViewById(R.id.iv_update_now).setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View arg0) {
										Intent intent = new Intent();
										intent.setClass(SetupActivity.this, DownloadAppActivity.class);
										intent.putExtra("downloadUrl", updateInfo.downloadUrl);
										intent.putExtra("versionCode", updateInfo.verCode);
										startActivity(intent);
										AppManager.getInstance().finishActivity();
									}
								});
							}
						} else {
							// Resets the label on this screen as well as showing the alert, since
							// the label set in initView may have said a new version exists.
							mUpdatePromptTv.setText(R.string.tips_not_new_version);
							new AlertDialog.Builder(SetupActivity.this).setMessage(R.string.noUpdate).setPositiveButton("确定", null)
									.show();
						}
					} else {
						if (!TextUtils.isEmpty(paser.getResponse().mHeader.respDesc)) {
							ToastUtil.show(mContext, paser.getResponse().mHeader.respDesc);
						} else {
							ToastUtil.show(mContext, R.string.connectionError);
						}
					}
				} else {
					// A null response, such as a failed request, only shows the connection error.
					ToastUtil.show(mContext, R.string.connectionError);
				}
			}
		});
	}

	private void initFrequencyDialog(final int flag) {
		// Builds the dialog, list and adapter only once. The list contents and the item listener
		// are set later by showFrequencyDialog on every opening.
		if (mFrequencyDialog == null) {
			mFrequencyDialog = new Dialog(this, R.style.CustomDialog);
			mFrequencyDialog.setContentView(R.layout.setup_frequency_layout);
			mFrequencyLv = (ListView) mFrequencyDialog.findViewById(R.id.dialog_content_lv);
			mFrequencyDialog.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only the update-frequency list (flag 2) logs a cancel event. Cancelling the
					// location list logs nothing.
					if (mFrequencyFlag == 2) {
						MobclickAgent.onEvent(mContext, "updatewather_fq_cancle");
					}
					mFrequencyDialog.dismiss();
				}
			});
			mFrequencyAdapter = new UpdateFrequencyAdapter(mContext);
			mFrequencyLv.setAdapter(mFrequencyAdapter);
		}
	}

	private void showFrequencyDialog(final int flag) {
		if (mFrequencyDialog == null)
			initFrequencyDialog(flag);
		// Recorded before the dialog is shown so the shared cancel button knows which list is
		// open.
		mFrequencyFlag = flag;
		if (flag == 1) {
			mFrequencyAdapter.setData(mLocationTitleAry, mLocationValueAry);
			((TextView) mFrequencyDialog.findViewById(R.id.dialog_title_tv))
					.setText(R.string.locationFrequency_text);
		} else if (flag == 2) {
			mFrequencyAdapter.setData(mUpdateTitleAry, mUpdateValueAry);
			((TextView) mFrequencyDialog.findViewById(R.id.dialog_title_tv))
					.setText(R.string.updateFrequency_text);

		}
		mFrequencyAdapter.notifyDataSetChanged();
		// A new listener is attached on each opening so that it uses this call's flag. The clicked
		// position indexes both the title array and the value array of that list.
		mFrequencyLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Saves the location title and value, sets AppConstants.LOCATION_INTERVAL, updates
				// the label and broadcasts the change. Position 4 stores 0.
				if (flag == 1) {
					mPreferUtil.putString("location_frequency_key", mLocationTitleAry[position]);
					mPreferUtil
							.putLong("location_frequency_value", mLocationValueAry[position]);
					// Updates the in-memory interval immediately, alongside the preference saved
					// for later launches.
					AppConstants.LOCATION_INTERVAL = mLocationValueAry[position];
					mLocationFrequencyTv.setText(mLocationTitleAry[position]);
					// The broadcast tells receivers that the stored location frequency has
					// changed.
					sendBroadcast(new Intent("action_locationfrequency_change"));
					switch (position) {
					case 0:
						MobclickAgent.onEvent(mContext, "GPS_ensure_pv");
						EventStatisticsUtil.onEvent("GPS_ensure_pv");
						break;
					case 1:
						MobclickAgent.onEvent(mContext, "GPS_30_minutes_pv");
						EventStatisticsUtil.onEvent("GPS_30_minutes_pv");
						break;
					case 2:
						MobclickAgent.onEvent(mContext, "GPS_1_hour_pv");
						EventStatisticsUtil.onEvent("GPS_1_hour_pv");
						break;
					case 3:
						MobclickAgent.onEvent(mContext, "GPS_2_hour_pv");
						EventStatisticsUtil.onEvent("GPS_2_hour_pv");
						break;
					case 4:
						MobclickAgent.onEvent(mContext, "GPS_cancel_pv");
						EventStatisticsUtil.onEvent("GPS_cancel_pv");
						break;
					}
				} else if (flag == 2) {
					mPreferUtil.putString("update_frequency_key", mUpdateTitleAry[position]);
					mPreferUtil.putLong("update_frequency_value", mUpdateValueAry[position]);
					// Same order as the location branch: save the title and value, set
					// AppConstants.UPDATE_INTERVAL, update the label, then broadcast
					// "action_updateupdatefrequency_change".
					AppConstants.UPDATE_INTERVAL = mUpdateValueAry[position];
					mWeatherUpdateFrequencyTv.setText(mUpdateTitleAry[position]);
					sendBroadcast(new Intent("action_updateupdatefrequency_change"));
					switch (position) {
					case 0:
						MobclickAgent.onEvent(mContext, "hour1_rate_pv");
						EventStatisticsUtil.onEvent("hour1_rate_pv");
						break;
					case 1:
						MobclickAgent.onEvent(mContext, "hour2_rate_pv");
						EventStatisticsUtil.onEvent("hour2_rate_pv");
						break;
					case 2:
						MobclickAgent.onEvent(mContext, "hour6_rate_pv");
						EventStatisticsUtil.onEvent("hour6_rate_pv");
						break;
					case 3:
						MobclickAgent.onEvent(mContext, "hour12_rate_pv");
						EventStatisticsUtil.onEvent("hour12_rate_pv");
						break;
					case 4:
						MobclickAgent.onEvent(mContext, "initiative_pv");
						EventStatisticsUtil.onEvent("initiative_pv");
						break;
					}
				}
				// The dialog closes after any item is picked, once the choice has been saved and
				// logged.
				mFrequencyDialog.dismiss();
			}
		});
		// The same dialog instance is shown for both lists. Its title and data were just replaced
		// above for the current flag.
		mFrequencyDialog.show();
	}

}
