/*
 * Builds a grid of city cells from a list. getTableLayout walks the list, starts a new horizontal
 * row every columnNum items with a divider image between rows, and hands each item to
 * setItemLayout. setItemLayout adds the cell and a vertical divider after every cell that is not
 * in a row's last column. A short last row is filled with invisible cells so its cells stay as
 * wide as those above. Each cell keeps its list index as its view id, and a click passes that
 * entry's name and city id to the ICityName callback set through setGetCityName.
 */
package com.zentezo.yellowpage.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.zentezo.yellowpage.entity.CityEntity;
import com.zentezo.yellowpage.main.R;
import com.zentezo.yellowpage.utils.ApplicationUtils;

import java.util.ArrayList;

/**
 * 城市表格：按指定列数分行显示城市
 */
public class CityTableLayout {

	private Context mContext;
	/** 行列文字的颜色 */
	private int textColor = Color.rgb(227, 227, 227);
	/** 行列文字的大小 */
	private int textSize = 15;
	/** 线的颜色 */
	private int lineColor = Color.rgb(227, 227, 227);

	/**
	 * 
	 * @param context
	 */
	public CityTableLayout(Context context) {
		mContext = context;
	}

	/**
	 * 点击city条目时的回调
	 */
	public interface ICityName {
		public void setCityName(String cityName, int cityId);
	}

	/**
	 * Receives the name and city id of a tapped cell; the click handlers call it directly, so it
	 * has to be set before any cell can be tapped.
	 */
	private ICityName getCityName;

	public void setGetCityName(ICityName getCityName) {
		this.getCityName = getCityName;
	}

	/**
	 * set按钮表格
	 * 
	 * @param tableDatas
	 * @param columnNum
	 * @return
	 */
	public TableLayout getTableLayout(final ArrayList<CityEntity> tableDatas,
			int columnNum) {
		TableLayout tableLayout = new TableLayout(mContext);
		LinearLayout rowLayout = null;
		for (int i = 0; i < tableDatas.size(); i++) {
			// 每行显示几个
			if (i % columnNum == 0) {
				if (i != 0) {
					setHorizontalSplit(tableLayout);
				}
				rowLayout = getRowLayout(tableLayout);
			}
			// 分列显示
			setItemLayout(i, columnNum, rowLayout, tableDatas, View.VISIBLE);
		}
		// 对齐item用，补齐的列不可见
		if (tableDatas.size() % columnNum != 0) {
			for (int i = 0; i < columnNum - tableDatas.size() % columnNum; i++) {
				setItemLayout(i + (columnNum - 1), columnNum, rowLayout,
						tableDatas, View.INVISIBLE);
			}
		}
		return tableLayout;
	}

	/**
	 * 水平分隔线
	 * 
	 * @param mainLayout
	 */
	private void setHorizontalSplit(LinearLayout mainLayout) {
		ImageView view = new ImageView(mContext);
		ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, 2);
		view.setBackgroundDrawable(mContext.getResources().getDrawable(
				R.drawable.asp_divider_line));
		mainLayout.addView(view, p);
	}

	/**
	 * 行表格
	 * 
	 * @param mainLayout
	 * @return
	 */
	private LinearLayout getRowLayout(TableLayout mainLayout) {
		LinearLayout rowLayout = new LinearLayout(mContext);
		rowLayout.setOrientation(LinearLayout.HORIZONTAL);
		ViewGroup.LayoutParams rowParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mainLayout.addView(rowLayout, rowParams);
		return rowLayout;
	}

	/**
	 * 列表格
	 */
	private void setItemLayout(int position, int columnNum,
			LinearLayout rowLayout, final ArrayList<CityEntity> tableDatas,
			int visibility) {
		final LinearLayout itemLayout = new LinearLayout(mContext);
		// Every cell gets the same weight of 100, so the cells in a row share its width equally.
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 100);

		itemLayout.setOrientation(LinearLayout.VERTICAL);
		// The click handler reads this id back as the index into tableDatas.
		itemLayout.setId(position);
		itemLayout.setBackgroundResource(R.xml.asp_iab_more_click_selector);
		itemLayout
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						getCityName.setCityName(tableDatas.get(
								itemLayout.getId()).getName(), tableDatas.get(
								itemLayout.getId()).getCityId());
					}
				});

		TextView tv;
		tv = new TextView(mContext);
		tv.setLines(2);
		tv.setPadding(0, 12, 0, 12);
		tv.setTextColor(textColor);

		tv.setTextSize(textSize);
		tv.setGravity(Gravity.CENTER);
		// 填充名称文字
		if (visibility == View.VISIBLE) {
			String cityName = tableDatas.get(position).getName();
			// Visible names go through ApplicationUtils.CityNameFormat before display; padding
			// cells never read the list, so their out-of-range positions are harmless here.
			cityName = ApplicationUtils.CityNameFormat(cityName);
			tv.setText(cityName);
		}
		itemLayout.addView(tv);

		rowLayout.addView(itemLayout, p);

		// The cell in a row's last column gets no vertical divider after it.
		if (position % columnNum != columnNum - 1) {
			ImageView view = new ImageView(mContext);
			ViewGroup.LayoutParams pv = new ViewGroup.LayoutParams(2,
					ViewGroup.LayoutParams.FILL_PARENT);

			view.setBackgroundDrawable(mContext.getResources().getDrawable(
					R.drawable.asp_divider_vertical_line));
			rowLayout.addView(view, pv);
			view.setVisibility(visibility);
		}
		// INVISIBLE rather than GONE, so padding cells still take their share of the row width.
		itemLayout.setVisibility(visibility);

	}

	/**
	 * 
	 * @param textColor
	 */
	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	/**
	 * 
	 * @param textSize
	 */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	/**
	 * 
	 * @param lineColor
	 */
	public void setLineColor(int lineColor) {
		this.lineColor = lineColor;
	}

}
