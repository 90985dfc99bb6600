/*
 * Pull-to-refresh wrapper whose refreshable content is a StaggeredGridView built from this view's
 * own XML attributes; setAdapter and setOnItemClickListener go straight to that grid.
 */
package com.cmcc.nqweather.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.etsy.android.grid.StaggeredGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * 可下拉刷新、上拉加载更多的瀑布流（美图/视频列表）
 */
public class PullStaggerdGridView extends PullToRefreshBase<StaggeredGridView> {

	public PullStaggerdGridView(Context context) {
		super(context);
	}

	public PullStaggerdGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected StaggeredGridView createRefreshableView(Context context, AttributeSet attrs) {
		// 列数、间距等瀑布流属性写在本View的XML里
		StaggeredGridView grid = new StaggeredGridView(context, attrs);
		// The grid is built from the same attrs as this view, including its id; clearing the id
		// keeps two views in the hierarchy from sharing one.
		grid.setId(View.NO_ID);
		return grid;
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}
}
