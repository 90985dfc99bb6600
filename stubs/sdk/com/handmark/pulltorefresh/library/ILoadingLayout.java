/*
 * Stand-in for the handmark pull-to-refresh library's ILoadingLayout: the labels of the loading
 * header (pull from start) and footer (pull from end) of a PullToRefreshBase.
 */
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {

	/** Shown while pulling, before the pull is far enough to refresh. */
	void setPullLabel(CharSequence label);

	/** Shown while pulling once letting go would refresh. */
	void setReleaseLabel(CharSequence label);

	/** Shown while refreshing. */
	void setRefreshingLabel(CharSequence label);
}
