/*
 * Stand-in for the Umeng push SDK's TagManager: it keeps the tags added to this device in memory
 * (each tag once, in the order first added), where a test can read them.
 */
package com.umeng.message.tag;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class TagManager {

	private final Set<String> mTags = new LinkedHashSet<String>();

	public void add(String... tags) {
		synchronized (mTags) {
			for (String tag : tags) {
				mTags.add(tag);
			}
		}
	}

	/** The tags of this device (a copy). */
	public List<String> getTags() {
		synchronized (mTags) {
			return new ArrayList<String>(mTags);
		}
	}
}
