/*
 * Stand-in for the fortysevendeg SwipeListView library's SwipeListViewListener: what a
 * SwipeListView tells about its rows. "right" in a name means the row's right side: a row open on
 * the right shows the right end of its back view (its front has slid left). This stand-in calls
 * onStartOpen, onOpened, onStartClose, onClosed, onMove, onDismiss and onListChanged; the other
 * methods are here because the app implements them.
 */
package com.fortysevendeg.swipelistview;

public interface SwipeListViewListener {

	void onOpened(int position, boolean toRight);

	void onClosed(int position, boolean fromRight);

	void onListChanged();

	void onMove(int position, float x);

	void onStartOpen(int position, int action, boolean right);

	void onStartClose(int position, boolean right);

	void onClickFrontView(int position);

	void onClickBackView(int position);

	void onDismiss(int[] reverseSortedPositions);

	int onChangeSwipeMode(int position);

	void onChoiceChanged(int position, boolean selected);

	void onChoiceStarted();

	void onChoiceEnded();

	void onFirstListItem();

	void onLastListItem();
}
