/*
 * Lays out label items as rows of three equal-width text views and keeps at most one selected,
 * tracked by index into its own list of the items. setDatas rebuilds all rows and clears the
 * selection. Clicks go through choose, which repaints every label, and the two getters read the
 * selected item's name or id.
 */
package com.cmcc.nqweather.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcc.nqweather.model.ShareLableItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 上传美图时选择的分类标签：标签按行排开，点一个选中（再点取消），同一时间只选一个
 */
public class ShareToAnotherArea extends LinearLayout {

	/** 每行的标签数 */
	private static final int COLUMNS = 3;

	private static final int COLOR_NORMAL = Color.parseColor("#70cff3");

	/**
	 * Holds the items added by setDatas, so later changes to the caller's list do not shift the
	 * indexes the labels use.
	 */
	private final List<ShareLableItem> mDatas = new ArrayList<ShareLableItem>();
	private final List<TextView> mLabels = new ArrayList<TextView>();
	/** 选中的标签下标，-1表示没有选 */
	private int mChoose = -1;

	public ShareToAnotherArea(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public ShareToAnotherArea(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	/**
	 * 换一组标签，之前的选择清掉
	 */
	public void setDatas(List<ShareLableItem> datas) {
		mDatas.clear();
		if (datas != null) {
			mDatas.addAll(datas);
		}
		mChoose = -1;
		mLabels.clear();
		removeAllViews();
		int margin = dp(5);
		LinearLayout row = null;
		for (int i = 0; i < mDatas.size(); i++) {
			if (i % COLUMNS == 0) {
				row = new LinearLayout(getContext());
				row.setOrientation(HORIZONTAL);
				addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
			// Each click listener keeps its own index; clicking the label that is already selected
			// clears the selection.
			final int index = i;
			TextView tv = new TextView(getContext());
			tv.setText(mDatas.get(i).name);
			tv.setGravity(Gravity.CENTER);
			tv.setSingleLine(true);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			tv.setPadding(margin, dp(8), margin, dp(8));
			tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					choose(mChoose == index ? -1 : index);
				}
			});
			LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
			lp.setMargins(margin, margin, margin, margin);
			row.addView(tv, lp);
			mLabels.add(tv);
		}
		// 最后一行不满时补空位，让各行标签一样宽
		if (row != null) {
			// Fills the last row with empty weighted views. For example, 7 items leave 1 in the
			// last row, so 2 fillers are added; a full last row gives 0 and the loop does not run.
			for (int i = mDatas.size() % COLUMNS; i != 0 && i < COLUMNS; i++) {
				row.addView(new View(getContext()), new LayoutParams(0, 1, 1));
			}
		}
		choose(-1);
	}

	private void choose(int index) {
		mChoose = index;
		for (int i = 0; i < mLabels.size(); i++) {
			TextView tv = mLabels.get(i);
			if (i == mChoose) {
				tv.setBackgroundColor(COLOR_NORMAL);
				tv.setTextColor(Color.WHITE);
			} else {
				tv.setBackgroundColor(Color.WHITE);
				tv.setTextColor(COLOR_NORMAL);
			}
		}
	}

	/**
	 * 选中标签的名称，没有选时为null
	 */
	public String getTheChooseName() {
		return mChoose < 0 ? null : mDatas.get(mChoose).name;
	}

	/**
	 * 选中标签的id，没有选时为null
	 */
	public String getTheChoose() {
		// The id is returned as text.
		return mChoose < 0 ? null : String.valueOf(mDatas.get(mChoose).id);
	}

	private int dp(int value) {
		// Rounds dp to pixels, for example 5 dp at density 1.5 gives 8.
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}
}
