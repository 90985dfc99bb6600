/*
 * Plays a spoken weather report for the current city. It builds a greeting and today's forecast
 * text from the local weather table, then has the iFlytek synthesizer write that text to a
 * per-city PCM file in the cache directory. Playback runs a short intro music clip and, four
 * seconds later, plays the PCM through AudioPlayerHelper. playWeaVoice and playWeaVoice2 work as a
 * toggle: while the intro music plays they stop everything; otherwise they reuse the cached PCM
 * when the forecast is recent, or refresh the weather first when it is stale. Synthesis completion
 * reaches startPlay through mTtsListener, and startPlay drives the handler that sequences music
 * and voice.
 */
package com.cmcc.nqweather.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cmcc.nqweather.R;
import com.cmcc.nqweather.core.AppConstants;
import com.cmcc.nqweather.core.Globals;
import com.cmcc.nqweather.db.DBHelper;
import com.cmcc.nqweather.view.VoiceLoadingDialog;
import com.cmcc.nqweather.widget.WidgetUtil;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.ParseException;
import java.util.Calendar;

/**
 * 语音播报
 * */
public class VoiceBroadcastUtil {
	/**
	 * Intro music clip; whether it is playing is what playWeaVoice, playWeaVoice2 and stop test to
	 * tell that a broadcast is in progress.
	 */
	private MediaPlayer mediaPlayer=null;
	/**
	 * Handler message codes: START_BACK begins the music-then-voice sequence; START_VOICE plays
	 * the PCM directly.
	 */
	private static final int START_BACK = 0;
	private static final int START_VOICE = 1;
	/** 播放器句柄 */
	private AudioPlayerHelper mAudioPlayer;
	/** 语音合成 */
	private SpeechSynthesizer mTts;
	/**
	 * Path of the current city's cached PCM, rebuilt before each synthesis and each read.
	 */
	private String voicePath;
	private VoiceLoadingDialog mDialog;
	private Context mContext;
	/***是否显示Dialog*/
	private boolean isShowDialog = true;
	/**
	 * Optional callback fired when playback starts, or when playWeaVoice2 gives up.
	 */
	private OnClockBeginListener mClockListener;
	public VoiceBroadcastUtil(Context context) {
		this.mContext = context;
		// Field initializers run before this body, so mHandler already exists when it is passed to
		// the player. The player must be created before getAudioParam, which reads its parameters.
		mTts = SpeechSynthesizer.createSynthesizer(mContext, mTtsInitListener);
		mAudioPlayer = new AudioPlayerHelper(mHandler);
		AudioPlayerHelper.AudioParam audioParam = getAudioParam();
		mAudioPlayer.setAudioParam(audioParam);
	}

	/**
	 * The no-argument Handler binds to the constructing thread's Looper, so this object must be
	 * built on such a thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case START_BACK:
				// Starts the intro music and schedules the PCM four seconds later through playRun,
				// so stop can cancel it with removeCallbacks.
				playBackVoice();
				Message message = new Message();
				message.what = START_VOICE;
				mHandler.postDelayed(playRun, 4000);
				break;
			case START_VOICE:
				play();
				break;
			// Restores the weather-animation music when one is set.
			case 2:
				if (Globals.weaAnimMusicResId != 0) {
					AnimBackMusicUtil.playMusic(mContext, Globals.weaAnimMusicResId);
				}
				break;
			default:
				break;
			}
		}

	};
	
	/**
	 * Delayed task for the PCM voice; it is kept as a field so stop can remove it from the
	 * handler.
	 */
	Runnable playRun = new Runnable() {
		
		@Override
		public void run() {
			play();
		}
	};

	/**
	 * 初始化监听
	 */
	private InitListener mTtsInitListener = new InitListener() {

		@Override
		public void onInit(int code) {
			// Records in the initLingXiVoice preference whether the synthesizer initialized, with
			// code 0 meaning success.
			if (code == 0) {
				PreferencesUtil.getInstance(mContext).putBoolean("initLingXiVoice", true);
			} else {
				PreferencesUtil.getInstance(mContext).putBoolean("initLingXiVoice", false);
			}
		}
	};

	private SynthesizerListener mTtsListener = new SynthesizerListener() {

		@Override
		public void onSpeakBegin() {
			dismissVoiceDialog();
		}

		@Override
		public void onSpeakPaused() {

		}

		@Override
		public void onSpeakResumed() {

		}

		@Override
		public void onBufferProgress(int percent, int beginPos, int endPos, String info) {
			if (percent == 100) {
				if (mHandler != null) {
					mHandler.sendEmptyMessageDelayed(4, 3000);
				} else {
					dismissVoiceDialog();
				}
			}
			// Shows the buffering percentage through the tts_toast_format string while the dialog
			// is up.
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.setMessage(String.format(mContext.getString(R.string.tts_toast_format), percent));
			}
		}

		@Override
		public void onSpeakProgress(int percent, int beginPos, int endPos) {

		}

		@Override
		public void onCompleted(SpeechError error) {
			dismissVoiceDialog();

			// On a synthesis error the cached file is not played; only the intro music is stopped
			// if it is running.
			if (error != null) {
				if (mediaPlayer != null && mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
				}
			} else {
				// Success path: notify the listener, then read and play the newly written PCM.
				if (mClockListener != null) {
					mClockListener.onClock();
				}
				/** 开始播放 */
				startPlay();
			}
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

		}
	};

	public void setIsShowDialog(boolean isShowDialog) {
		this.isShowDialog = isShowDialog;
	}
	
	public void setOnClockListener(OnClockBeginListener listener){
		mClockListener = listener;
		
	}

	/**
	 * 开始播放
	 */
	private void startPlay() {
		// Reads the whole PCM file for the current city; data is null when the file is missing.
		byte[] data = getPCMData();
		mAudioPlayer.setDataSource(data);
		mAudioPlayer.prepare();
		// Hands over to the handler, which plays the intro music before the voice.
		mHandler.sendEmptyMessage(START_BACK);
	}

	/**
	 * 合成语音
	 */
	private void syntheticVoice() {
		// Null text means there is no row for today in the weather table, which is reported as no
		// valid data.
		String weaTxt = setVoiceParam();
		if (StringUtil.isNotEmpty(weaTxt)) {
			// The file name is the city value with each "L" removed. playWeaVoice, playWeaVoice2
			// and getPCMData build the same path, so all of them must stay in step.
			voicePath = mContext.getCacheDir() + "/nqweather/voice/" + Globals.sCurrentCity.replace("L", "") + ".pcm";
			// The call is asynchronous: progress and completion arrive through mTtsListener, and a
			// non-zero return code means the request was refused at once.
			int code = mTts.synthesizeToUri(weaTxt, voicePath, mTtsListener);

			if (code != 0) {
				ToastUtil.show(mContext, "语音合成失败。");
				dismissVoiceDialog();
			}
		} else {
			ToastUtil.show(mContext, "对不起，无有效天气数据");
			dismissVoiceDialog();
		}
	}

	/**
	 * 音乐播放
	 */
	private void playBackVoice() {
		// MediaPlayer.create returns null when the resource cannot be prepared. In that case the
		// intro is skipped, but the delayed voice is still scheduled by the handler.
		mediaPlayer = MediaPlayer.create(mContext, R.raw.music);
		if (mediaPlayer != null) {
			mediaPlayer.setLooping(false);
			mediaPlayer.start();
			// The animation music is stopped so the two do not overlap; it is resumed when the
			// user stops the broadcast.
			AnimBackMusicUtil.stopMusic();
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {

				}
			});
		}
	}

	/**
	 * 开始播放
	 */
	public void playWeaVoice() {
		// A second call while the intro music plays works as a stop button.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			stop();
			if (Globals.weaAnimMusicResId != 0) {
				AnimBackMusicUtil.playMusic(mContext, Globals.weaAnimMusicResId);
			}
		} else {
			// A network state of 0 is treated as offline.
			if (Globals.sNetworkState == 0) {
				ToastUtil.show(mContext, R.string.tips_network_is_not_available);
			} else {
				String publishTime = WeatherDataUtil.getPublishTime(mContext, Globals.sCurrentCity);
				LogUtil.d("VoiceBroadcastUtil.playWeaVoice()", "publishTime : " + publishTime);
				if (StringUtil.isNotEmpty(publishTime)) {
					long pubTime = 0;
					// If parsing fails, pubTime stays 0, so the elapsed time equals the current
					// epoch milliseconds and the branch below refreshes unless the interval is
					// larger.
					try {
						pubTime = DateUtil.parseTime(publishTime, "yyyy-MM-dd HH:mm:ss").getTime();
					} catch (ParseException e) {
						e.printStackTrace();
					}
					long curTime = Calendar.getInstance().getTimeInMillis();
					LogUtil.d("playWeaVoice", "[voice]publishTime=" + publishTime + "; pubTime=" + pubTime + "; curTime=" + curTime);
					// A stale forecast is refreshed first, which also resynthesizes; otherwise the
					// cached PCM is reused. For example, with a 30-minute interval, a forecast
					// published 10 minutes ago replays the existing file.
					if (curTime - pubTime >= AppConstants.UPDATE_INTERVAL) {
						updateAndVoice();
					} else {
						File file = new File(mContext.getCacheDir() + "/nqweather/voice/" + Globals.sCurrentCity.replace("L", "") + ".pcm");
						// A missing file triggers synthesis, which ends in startPlay through
						// onCompleted.
						if (file == null || !file.exists()) {
							showVoiceDialog(0);
							syntheticVoice();
						} else {
							startPlay();
						}
					}
				} else {
					ToastUtil.show(mContext, "暂未获取天气信息，无法播报。");
				}
			}
		}
	}
	
	/**
	 * 开始播放
	 */
	public void playWeaVoice2() {
		// Same flow as playWeaVoice, except that every failure path calls playOnFailure and a
		// missing publish time triggers an update instead of a message.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			stop();
			if (Globals.weaAnimMusicResId != 0) {
				AnimBackMusicUtil.playMusic(mContext, Globals.weaAnimMusicResId);
			}
		} else {
			if (Globals.sNetworkState == 0) {
				ToastUtil.show(mContext, R.string.tips_network_is_not_available);
				playOnFailure();
			} else {
				String publishTime = WeatherDataUtil.getPublishTime(mContext, Globals.sCurrentCity);
				LogUtil.d("VoiceBroadcastUtil.playWeaVoice()", "publishTime : " + publishTime);
				if (StringUtil.isNotEmpty(publishTime)) {
					long pubTime = 0;
					try {
						pubTime = DateUtil.parseTime(publishTime, "yyyy-MM-dd HH:mm:ss").getTime();
					} catch (ParseException e) {
						e.printStackTrace();
					}
					long curTime = Calendar.getInstance().getTimeInMillis();
					LogUtil.d("playWeaVoice", "[voice]publishTime=" + publishTime + "; pubTime=" + pubTime + "; curTime=" + curTime);
					if (curTime - pubTime >= AppConstants.UPDATE_INTERVAL) {
						updateAndVoice();
					} else {
						File file = new File(mContext.getCacheDir() + "/nqweather/voice/" + Globals.sCurrentCity.replace("L", "") + ".pcm");
						if (file == null || !file.exists()) {
							showVoiceDialog(0);
							
							String weaTxt = setVoiceParam();
							if (StringUtil.isNotEmpty(weaTxt)) {
								voicePath = mContext.getCacheDir() + "/nqweather/voice/" + Globals.sCurrentCity.replace("L", "") + ".pcm";
								int code = mTts.synthesizeToUri(weaTxt, voicePath, mTtsListener);
								
								if (code != 0) {
									ToastUtil.show(mContext, "语音合成失败。");
									playOnFailure();
									dismissVoiceDialog();
								}
							} else {
								ToastUtil.show(mContext, "对不起，无有效天气数据");
								playOnFailure();
								dismissVoiceDialog();
							}
						} else {
							// The listener is notified before a cached file is replayed, matching
							// what onCompleted does for freshly synthesized speech.
							if (mClockListener != null) {
								mClockListener.onClock();
							}
							startPlay();
						}
					}
				} else {
					updateAndVoice();
				}
			}
		}
	}
	
	private void playOnFailure() {
		if (mClockListener != null) {
			mClockListener.onClock();
		}
	}
	
	public interface OnClockBeginListener{
		public void onClock();
	}
	

	/**
	 * 获取PCM格式的语音数据
	 */
	public byte[] getPCMData() {
		// The path is rebuilt from the current city on each call, so it follows city changes made
		// since the last synthesis.
		voicePath = mContext.getCacheDir() + "/nqweather/voice/" + Globals.sCurrentCity.replace("L", "") + ".pcm";
		byte[] mData = null;
		File file = new File(voicePath);
		if (file != null && file.exists()) {
			FileInputStream fos = null;
			try {
				fos = new FileInputStream(file);
				if (fos != null) {
					long size = file.length();
					// The buffer is sized to the file length cast to int.
					mData = new byte[(int) size];
					fos.read(mData);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return mData;
	}

	/**
	 * get AudioTrack parameters needed for setting up AudioTrack
	 */
	public AudioPlayerHelper.AudioParam getAudioParam() {
		// Sets fixed values on the object returned by the helper and returns it; the constructor
		// passes it back through setAudioParam.
		AudioPlayerHelper.AudioParam audioParam = mAudioPlayer.getAudioParam();
		audioParam.mFrequency = 16000;
		audioParam.mChannel = 2;
		audioParam.mSampBit = 2;

		return audioParam;

	}

	/**
	 * 设置合成参数
	 */
	private String setVoiceParam() {
		// Synthesis settings are applied on every call, before any text is built.
		mTts.setParameter("engine_type", "cloud");//设置引懂类型为云端
		mTts.setParameter("voice_name", "xiaoyan");//设置发音人
		mTts.setParameter("speed", "40");//设置合成语速
		mTts.setParameter("pitch", "50");//设置合成音调
		mTts.setParameter("volume", "60");//设置音量
		mTts.setParameter("stream_type", "3");//设置播放流类型

		StringBuilder sb = new StringBuilder();
		// 播报时间
		int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		// Greeting by hour: 6–10 morning, 11–13 noon, 14–18 afternoon, and every other hour,
		// including 0–5, evening. At 5:30 the hour is 5, so the evening greeting is used.
		if (currentHour >= 6 && currentHour < 11) {
			sb.append("上午好，");
		} else if (currentHour >= 11 && currentHour < 14) {
			sb.append("中午好，");
		} else if (currentHour >= 14 && currentHour < 19) {
			sb.append("下午好，");
		} else {
			sb.append("晚上好，");
		}
		// 播报内容
		sb.append("“和天气”为您播报，").append(Globals.sCurrentCityShowName + "，" + "今天天气，");
		DBHelper dbHelper = new DBHelper(mContext);
		// Only the current city's row whose day is 今天 is used.
		Cursor cursor = dbHelper.query("weather", DBHelper.WEATHER_PROJECTION, "regionName=? and day=?", new String[] { Globals.sCurrentCity, "今天" }, null);

		if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
			String weather = cursor.getString(cursor.getColumnIndex("weather")) ;
			int low = cursor.getInt(cursor.getColumnIndex("lowTemp"));
			int high = cursor.getInt(cursor.getColumnIndex("highTemp"));
			String windPower = cursor.getString(cursor.getColumnIndex("windPower"));
			String power = WeatherFormartUtil.convertWindPower(windPower);
			// Negative temperatures are spoken with 零下 and the absolute value: a low of -3 and a
			// high of 5 give "零下3摄氏度至5摄氏度".
			sb.append(weather + "，").append(low < 0 ? "零下" + Math.abs(low) + "摄氏度至" : low + "摄氏度至").append(high < 0 ? "零下" + Math.abs(high) + "摄氏度，风力，" : high + "摄氏度，风力，").append(power + "。");
			cursor.close();
			dbHelper.close();
			return sb.toString();
		} else {
			if (cursor != null) {
				cursor.close();
			}
			dbHelper.close();
			// Null signals that no forecast row exists; callers show a message instead of
			// synthesizing.
			return null;
		}
	}

	/**
	 * 先更新天气，然后合成语音
	 */
	private void updateAndVoice() {
		// The dialog stays up across the update and the synthesis that follows.
		showVoiceDialog(1);
		final SharedPreferences prefer = mContext.getSharedPreferences("nqweather", Context.MODE_PRIVATE);
		WeatherQueryUtil weatherQuery = new WeatherQueryUtil(mContext);
		// Reloads the current city from preferences, overwriting the global; an empty value ends
		// here with no update.
		Globals.sCurrentCity = prefer.getString("currentCity", "");
		if (!TextUtils.isEmpty(Globals.sCurrentCity)) {
			
			weatherQuery.updateWeather(Globals.sCurrentCity, new WeatherQueryUtil.OnUpdateWeatherListener() {

				@Override
				public void onUpdateFinished(boolean isSuccess) {
					// On success, today's values are copied to globals and to preferences for the
					// widgets before synthesis starts.
					if (isSuccess) {
						if (Globals.sCurrentCity.length() != 0) {
							DBHelper db = new DBHelper(mContext);
							Cursor cursor = db.query("weather", DBHelper.WEATHER_PROJECTION, "regionName=? and day=?", new String[] { Globals.sCurrentCity, "今天" }, null);
							if (cursor != null && cursor.getCount() > 0) {
								if (cursor.moveToFirst()) {
									Globals.sWidget_lowTemp = cursor.getString(cursor.getColumnIndex("lowTemp"));
									Globals.sWidget_highTemp = cursor.getString(cursor.getColumnIndex("highTemp"));
									Globals.sWidget_weather = cursor.getString(cursor.getColumnIndex("rtweather"));
									Globals.sWidget_weatherSign = cursor.getString(cursor.getColumnIndex("weatherSign"));
									Globals.sWidget_curTemp = cursor.getString(cursor.getColumnIndex("currentTemp"));
									SharedPreferences.Editor editor = prefer.edit();
									editor.putString("widget_lowTemp", Globals.sWidget_lowTemp);
									editor.putString("widget_highTemp", Globals.sWidget_highTemp);
									editor.putString("widget_weather", Globals.sWidget_weather);
									editor.putString("widget_weatherSign", Globals.sWidget_weatherSign);
									editor.putString("widget_curTemp", Globals.sWidget_curTemp);
									editor.commit();
									cursor.close();
								}
							}
							db.close();
						}

						// Synthesis runs after the database holds the new forecast, so the spoken
						// text reflects the update. The widgets, the notification and the UI
						// broadcast are refreshed afterwards.
						showVoiceDialog(0);
						syntheticVoice();
						WidgetUtil.refreshWidget4x1(mContext, false);
						WidgetUtil.refreshWidget4x2(mContext, false);
						WidgetUtil.refreshWidget5x1(mContext, false);
						WidgetUtil.refreshWidget5x2(mContext, false);
						new WeatherNotification(mContext).notifyNotification();
						mContext.sendBroadcast(new Intent("action_update_weatherui").putExtra("cityName", Globals.sCurrentCity));
					} else {
						dismissVoiceDialog();
						ToastUtil.show(mContext, "天气更新失败");
					}

				}
			});
		} else {
			dismissVoiceDialog();
		}
	}

	/**
	 * 显示Dialog
	 * @param type 0为语音合成，1为播报更新
	 */
	private void showVoiceDialog(int type) {
		// Does nothing when dialogs are disabled, and dismissVoiceDialog then has nothing to close
		// unless a dialog was created earlier.
		if (isShowDialog) {
			if (mDialog == null) {
				mDialog = new VoiceLoadingDialog(mContext);
			}
			if (!mDialog.isShowing()) {
				mDialog.dismiss();
			}
			// Progress always restarts at 0%, and the dialog cannot be cancelled by the user, so
			// closing it is left to dismissVoiceDialog.
			mDialog.setMessage("语音加载中\n0%");
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.setCancelable(false);
			mDialog.show();
		}
	}
	private void dismissVoiceDialog(){
		if(mDialog!=null && mDialog.isShowing()){
			mDialog.dismiss();
		}
	}
	
	public void play() {
		mAudioPlayer.play();
	}

	public void stop() {
		// Acts only while the intro music plays: it stops synthesis, the music, the pending
		// delayed voice and the PCM player.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mTts.stopSpeaking();
			mediaPlayer.stop();
			mHandler.removeCallbacks(playRun);
			mAudioPlayer.stop();
		}
	}

}
