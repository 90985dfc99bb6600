/*
 * Plays one looping background track at a time, and only when the isPlayAnimVoice preference is
 * on.
 */
package com.cmcc.nqweather.util;

import android.content.Context;
import android.media.MediaPlayer;

public class AnimBackMusicUtil {

	private static MediaPlayer player;
	private static PreferencesUtil mPrefer;
	/**
	 * 播放背景音乐
	 * @param context
	 * @param musicid
	 */
	public static void playMusic(Context context, int musicid) {
	    if (musicid != 0) {
		//判断是否设置中开启
		mPrefer = PreferencesUtil.getInstance(context);
		//停止播放
		stopMusic();
		if (mPrefer.getBoolean("isPlayAnimVoice", false)) {
			player = MediaPlayer.create(context, musicid);
			player.setLooping(true);
			player.start();
		}
	    }
	}

	public static void stopMusic() {
		// A player that exists but is not playing is left unreleased.
		if (player != null && player.isPlaying()) {
			player.stop();
			player.release();
			player = null;
		}
	}
}
