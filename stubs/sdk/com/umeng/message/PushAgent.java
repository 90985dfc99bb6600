/*
 * Stand-in for the Umeng push SDK's PushAgent: no push service. enable() registers the device,
 * which gets a device token of the stand-in's own making, kept in the app's preferences so that
 * it stays the same for the life of the install. Tags go to the TagManager, which keeps them.
 */
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.message.tag.TagManager;

import java.util.UUID;

public class PushAgent {

	private static final String PREFS = "umeng_push_standin";
	private static final String KEY_TOKEN = "device_token";

	private static PushAgent sInstance;

	private final SharedPreferences mPrefs;
	private final TagManager mTagManager = new TagManager();
	private boolean mEnabled;

	private PushAgent(Context context) {
		mPrefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static synchronized PushAgent getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new PushAgent(context);
		}
		return sInstance;
	}

	/** Registers the device: the first registration of an install makes its token. */
	public void enable() {
		if (mPrefs.getString(KEY_TOKEN, null) == null) {
			String token = UUID.randomUUID().toString().replace("-", "")
					+ UUID.randomUUID().toString().replace("-", "").substring(0, 12);
			mPrefs.edit().putString(KEY_TOKEN, token).commit();
		}
		mEnabled = true;
	}

	public boolean isEnabled() {
		return mEnabled;
	}

	/** The device token, or "" while the device has never been registered. */
	public String getRegistrationId() {
		return mPrefs.getString(KEY_TOKEN, "");
	}

	public TagManager getTagManager() {
		return mTagManager;
	}
}
