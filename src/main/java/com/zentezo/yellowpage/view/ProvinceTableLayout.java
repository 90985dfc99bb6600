/*
 * Builds a grid of province cells the same way. Rows of columnNum cells are separated by divider
 * images, and cells within a row are separated by vertical dividers. A short last row is padded
 * with invisible cells. Each cell stores its list index as its view id, and a click sends that
 * province's name and province id to the shared ICityName callback.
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

import com.zentezo.yellowpage.entity.ProvinceEntity;
import com.zentezo.yellowpage.main.R;

import java.util.ArrayList;

/**
 * 省份表格：按指定列数分行显示省份
 */
public class ProvinceTableLayout {

	private Context mContext;
	/** 行列文字的颜色 */
	private int textColor = Color.rgb(227, 227, 227);
	/** 行列文字的大小 */
	private int textSize = 18;
	/** 线的颜色 */
	private int lineColor = Color.rgb(227, 227, 227);

	/**
	 * 
	 * @param context
	 */
	public ProvinceTableLayout(Context context) {
		mContext = context;
	}

	/**
	 * Reuses CityTableLayout's callback type; here its id argument carries the province id, not a
	 * city id.
	 */
	private CityTableLayout.ICityName getCityName;

	public void setGetCityName(CityTableLayout.ICityName getCityName) {
		this.getCityName = getCityName;
	}

	/**
	 * set按钮表格
	 * 
	 * @param tableDatas
	 * @param columnNum
	 * @return
	 */
	public TableLayout getTableLayout(
			final ArrayList<ProvinceEntity> tableDatas, int columnNum) {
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
			LinearLayout rowLayout, final ArrayList<ProvinceEntity> tableDatas,
			int visibility) {

		final LinearLayout itemLayout = new LinearLayout(mContext);

		// Equal weights of 100 make all cells in a row the same width.
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 100);

		itemLayout.setOrientation(LinearLayout.VERTICAL);
		// The click handler looks up the tapped province by this id.
		itemLayout.setId(position);
		itemLayout.setBackgroundResource(R.xml.asp_iab_more_click_selector);
		itemLayout
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						getCityName.setCityName(tableDatas.get(
								itemLayout.getId()).getName(),
								tableDatas.get(itemLayout.getId())
										.getProvinceId());

					}
				});

		TextView tv;
		tv = new TextView(mContext);

		// Tall padding and no line limit, unlike the fixed two-line city cells.
		tv.setPadding(0, 40, 0, 40);
		tv.setTextColor(textColor);

		tv.setTextSize(textSize);
		tv.setGravity(Gravity.CENTER);
		if (visibility == View.VISIBLE) {
			tv.setText(tableDatas.get(position).getName());
		}
		itemLayout.addView(tv);

		rowLayout.addView(itemLayout, p);

		// A vertical divider follows every cell except the one in the last column.
		if (position % columnNum != columnNum - 1) {
			ImageView view = new ImageView(mContext);

			ViewGroup.LayoutParams pv = new ViewGroup.LayoutParams(2,
					ViewGroup.LayoutParams.FILL_PARENT);
			view.setBackgroundDrawable(mContext.getResources().getDrawable(
					R.drawable.asp_divider_vertical_line));
			rowLayout.addView(view, pv);
			view.setVisibility(visibility);
		}
		// Padding cells stay INVISIBLE so they keep their width and the columns line up.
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
