/*
 * Stand-in for the Umeng analytics SDK's MobclickAgent: it sends nothing, it keeps each event
 * id in memory, in the order of the calls, where a test can read it.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MobclickAgent {

	private static final List<String> sEvents = new ArrayList<String>();

	public static void onEvent(Context context, String eventId) {
		synchronized (sEvents) {
			sEvents.add(eventId);
		}
	}

	/** A page or screen became visible. The stand-in counts no sessions. */
	public static void onResume(Context context) {
	}

	/** A page or screen went away. The stand-in counts no sessions. */
	public static void onPause(Context context) {
	}

	/** The event ids received so far, oldest first (a copy). */
	public static List<String> getEvents() {
		synchronized (sEvents) {
			return new ArrayList<String>(sEvents);
		}
	}

	public static void clearEvents() {
		synchronized (sEvents) {
			sEvents.clear();
		}
	}
}
