/*
 * A linear layout that inflates a given number of copies of one item layout and reports each click
 * as a pair: a caller-set view index and the item's position. setItem stores the count and
 * rebuilds all children, and the value last given to setViewIndex is passed along with the
 * position.
 */
package com.cmcc.nqweather.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class MultItemListView extends LinearLayout {

	private int index;
	private OnItemClick onItemClick;
	/**
	 * -1 means no items have been set; setItem with a negative count leaves the layout empty.
	 */
	private int itemCount = -1;
	private List<View> itemViews;
	private int viewIndex;
	
	public MultItemListView(Context context) {
		super(context);
	}
	
	public MultItemListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@SuppressLint("NewApi")
	public MultItemListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setOnItemClick(OnItemClick onItemClick) {
		this.onItemClick = onItemClick;
	}
	
	/**
	 * Clears the children and the view list before building, so each call replaces the previous
	 * items. The item layout's root must be a LinearLayout or the cast fails.
	 */
	private void init(int layoutResId) {
		itemViews = new ArrayList<View>();
		removeAllViews();

		if (itemCount < 0) {
			return;
		}

		LayoutInflater inflater = LayoutInflater.from(getContext());
		for (index = 0; index < itemCount; ++index) {
			
			// Inflated with no parent, so the root's layout_ attributes are not applied and
			// addView gives the item default params.
			LinearLayout item = (LinearLayout) inflater.inflate(layoutResId, null);
			
			itemViews.add(item);
			// The tag carries the item position for the click callback
			item.setTag(index);
			addView(item);
			
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onItemClick != null) {
						// viewIndex is read at click time, not when the item was built, so a later
						// setViewIndex changes what existing items report.
						onItemClick.onClick(viewIndex, Integer.parseInt(v.getTag().toString()));
					}
				}
			});
		}
		invalidate();
	}

	public int getItemCount() {
		return itemCount;
	}

	public void setItem(int itemCount, int layoutResId) {
		this.itemCount = itemCount;
		init(layoutResId);
	}

	/**
	 * Returns null for an index at or beyond the item count.
	 */
	public View getItemView(int i) {
		return i < itemViews.size() ? itemViews.get(i) : null;
	}
	
	public void setViewIndex(int curViewId) {
		this.viewIndex = curViewId;
	}
	
	public interface OnItemClick {
		public void onClick(int viewIndex, int itemPosition);
	}
	
}
