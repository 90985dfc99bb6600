package com.cmcc.nqweather.util;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;

/**
 * 播放合成好的PCM语音（AudioTrack）。放完后给Handler发消息2（语音播报结束，恢复动画背景音乐）。
 */
public class AudioPlayerHelper {

	private static final String TAG = "AudioPlayerHelper";

	/** 播放结束时发给Handler的消息 */
	public static final int MSG_PLAY_COMPLETE = 2;

	/** PCM参数：采样率、声道（AudioFormat.CHANNEL_CONFIGURATION_*）、采样位数（AudioFormat.ENCODING_PCM_*） */
	public static class AudioParam {
		public int mFrequency;
		public int mChannel;
		public int mSampBit;
	}

	private final Handler mHandler;
	private AudioParam mAudioParam = new AudioParam();
	private byte[] mData;
	private AudioTrack mAudioTrack;
	private int mBufferSize;
	private volatile boolean mPlaying;
	private Thread mPlayThread;

	public AudioPlayerHelper(Handler handler) {
		mHandler = handler;
	}

	public AudioParam getAudioParam() {
		return mAudioParam;
	}

	public void setAudioParam(AudioParam audioParam) {
		mAudioParam = audioParam;
	}

	public void setDataSource(byte[] data) {
		mData = data;
	}

	/** 按参数建好AudioTrack，没有数据或参数不对时返回false */
	public boolean prepare() {
		if (mData == null || mAudioParam == null) {
			return false;
		}
		release();
		mBufferSize = AudioTrack.getMinBufferSize(mAudioParam.mFrequency, mAudioParam.mChannel,
				mAudioParam.mSampBit);
		if (mBufferSize <= 0) {
			LogUtil.e(TAG, "bad audio param");
			return false;
		}
		mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, mAudioParam.mFrequency,
				mAudioParam.mChannel, mAudioParam.mSampBit, mBufferSize * 2, AudioTrack.MODE_STREAM);
		return true;
	}

	/** 在后台线程里把数据写进AudioTrack播放 */
	public synchronized void play() {
		if (mAudioTrack == null || mPlaying) {
			return;
		}
		mPlaying = true;
		final AudioTrack track = mAudioTrack;
		final byte[] data = mData;
		mPlayThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					track.play();
					int offset = 0;
					while (mPlaying && offset < data.length) {
						int len = Math.min(mBufferSize, data.length - offset);
						int written = track.write(data, offset, len);
						if (written <= 0) {
							break;
						}
						offset += written;
					}
					track.stop();
				} catch (IllegalStateException e) {
					LogUtil.e(TAG, "play: " + e);
				}
				boolean finished = mPlaying;
				mPlaying = false;
				if (finished && mHandler != null) {
					mHandler.sendEmptyMessage(MSG_PLAY_COMPLETE);
				}
			}
		}, "AudioPlayerHelper");
		mPlayThread.start();
	}

	/** 停止播放（不发结束消息） */
	public synchronized void stop() {
		mPlaying = false;
		if (mAudioTrack != null) {
			try {
				mAudioTrack.pause();
				mAudioTrack.flush();
			} catch (IllegalStateException e) {
				LogUtil.e(TAG, "stop: " + e);
			}
		}
	}

	private void release() {
		stop();
		if (mAudioTrack != null) {
			mAudioTrack.release();
			mAudioTrack = null;
		}
	}
}
