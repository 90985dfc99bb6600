/*
 * Stand-in for the iFlytek speech SDK's SpeechSynthesizer: text to speech without network and
 * without a voice. It keeps every text it is given (see getTexts()) and its parameters, and tells
 * the listener, each step posted to the main looper: begin, buffer progress 100, speaking
 * progress 100, completion. synthesizeToUri writes the "speech" to the given file first: silent
 * 16-bit PCM, 3200 bytes (0.1 s at 16 kHz) per character; if the file cannot be written,
 * completion carries a SpeechError. stopSpeaking() drops the steps not yet told.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpeechSynthesizer {

	private static final int PCM_BYTES_PER_CHAR = 3200;

	private static final List<String> sTexts = new ArrayList<String>();

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private final Map<String, String> mParameters = new HashMap<String, String>();
	/** Counts the syntheses started or stopped; a step of an older one is dropped. */
	private int mSession;
	private boolean mSpeaking;

	private SpeechSynthesizer() {
	}

	public static SpeechSynthesizer createSynthesizer(Context context, final InitListener listener) {
		SpeechSynthesizer synthesizer = new SpeechSynthesizer();
		if (listener != null) {
			synthesizer.mMainHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.onInit(ErrorCode.SUCCESS);
				}
			});
		}
		return synthesizer;
	}

	public boolean setParameter(String key, String value) {
		mParameters.put(key, value);
		return true;
	}

	public int startSpeaking(String text, SynthesizerListener listener) {
		keep(text);
		mSession++;
		mSpeaking = true;
		tell(mSession, text, null, listener);
		return ErrorCode.SUCCESS;
	}

	public int synthesizeToUri(String text, String uri, SynthesizerListener listener) {
		keep(text);
		mSession++;
		tell(mSession, text, uri, listener);
		return ErrorCode.SUCCESS;
	}

	public boolean isSpeaking() {
		return mSpeaking;
	}

	public void stopSpeaking() {
		mSession++;
		mSpeaking = false;
	}

	/** Every text given to startSpeaking or synthesizeToUri, oldest first (a copy). */
	public static List<String> getTexts() {
		synchronized (sTexts) {
			return new ArrayList<String>(sTexts);
		}
	}

	private static void keep(String text) {
		synchronized (sTexts) {
			sTexts.add(text);
		}
	}

	private void tell(final int session, final String text, final String uri,
			final SynthesizerListener listener) {
		final int length = text == null ? 0 : text.length();
		post(session, new Runnable() {
			@Override
			public void run() {
				listener.onSpeakBegin();
			}
		});
		post(session, new Runnable() {
			@Override
			public void run() {
				listener.onBufferProgress(100, 0, length, null);
			}
		});
		post(session, new Runnable() {
			@Override
			public void run() {
				listener.onSpeakProgress(100, 0, length);
			}
		});
		post(session, new Runnable() {
			@Override
			public void run() {
				SpeechError error = null;
				if (uri != null) {
					error = writeSilence(uri, length);
				}
				mSpeaking = false;
				listener.onCompleted(error);
			}
		});
	}

	private void post(final int session, final Runnable step) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (session == mSession) {
					step.run();
				}
			}
		});
	}

	private static SpeechError writeSilence(String path, int chars) {
		File file = new File(path);
		File dir = file.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(new byte[chars * PCM_BYTES_PER_CHAR]);
			return null;
		} catch (IOException e) {
			return new SpeechError("cannot write " + path + ": " + e.getMessage());
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// the write already told its result
				}
			}
		}
	}
}
