/*
 * Lays out catalog entries as a grid with columnNum cells per row, in one of two styles chosen by
 * hasIcon. Without icons, rows and cells are separated by divider lines, and tapping a cell opens
 * NumSvcActivity for that catalog once number data has loaded. With icons, each cell shows an icon
 * image above its name, and tapping the icon opens H5Activity. A short last row is padded with
 * invisible cells. The title and intent fields are overwritten on every tap.
 */
package com.zentezo.yellowpage.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.zentezo.yellowpage.db.NumbersDBManager;
import com.zentezo.yellowpage.entity.CatalogEntity;
import com.zentezo.yellowpage.main.H5Activity;
import com.zentezo.yellowpage.main.NumSvcActivity;
import com.zentezo.yellowpage.main.R;
import com.zentezo.yellowpage.usinglogs.UsingLogs;
import com.zentezo.yellowpage.utils.ApplicationUtils;

import java.util.ArrayList;

/**
 * 
 * 列表显示
 * 
 */

public class SvcTableLayout {

	/**
	 * Chooses the cell style: clickable bordered cells when false, icon cells without dividers
	 * when true.
	 */
	private boolean hasIcon = true;

	private Context mContext;
	/** 行列文字的颜色 */
	private int textColor = Color.rgb(227, 227, 227);
	/** 行列文字的大小 */
	private int textSize = 15;
	/** 线的颜色 */
	private int lineColor = Color.rgb(227, 227, 227);
	/** 记录点击时传递的title */
	private String title = "服务";
	/** 界面路由 */
	private Intent intent;
	/** 记录点击时传递的url */
	private String url = "http://www.baidu.com";
	/** 点击时传递的跳转类型 */
	private int type = 0;

	/**
	 * 
	 * @param context
	 * @param isHasIcon
	 *            布局中是否有图标显示
	 */
	public SvcTableLayout(Context context, boolean isHasIcon) {
		mContext = context;
		hasIcon = isHasIcon;
	}

	/**
	 * 
	 * @param lineColor
	 */
	public void setLineColor(int lineColor) {
		this.lineColor = lineColor;
	}

	/**
	 * set按钮表格
	 * 
	 * @param tableDatas
	 * @param columnNum
	 * @return
	 */
	public TableLayout getTableLayout(
			final ArrayList<CatalogEntity> tableDatas, int columnNum) {
		TableLayout tableLayout = new TableLayout(mContext);
		LinearLayout rowLayout = null;
		for (int i = 0; i < tableDatas.size(); i++) {
			// 每行显示几个
			if (i % columnNum == 0) {// 无图标时行间加分隔线
				if (i != 0 && !hasIcon) {
					setHorizontalSplit(tableLayout);
				}
				rowLayout = getRowLayout(tableLayout);
			}
			// 分列显示
			setItemLayout(i, columnNum, rowLayout, tableDatas, View.VISIBLE);
		}
		// 对齐item用，补齐的列不可见
		if (tableDatas.size() % columnNum != 0) {
			// For 5 entries in 3 columns the remainder is 2, so 1 invisible cell is added with
			// position 2, which is in the last column and gets no divider.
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
		// Horizontal dividers use lineColor, while vertical dividers use a fixed grey.
		view.setBackgroundColor(lineColor);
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
			LinearLayout rowLayout, final ArrayList<CatalogEntity> tableDatas,
			int visibility) {
		final LinearLayout itemLayout = new LinearLayout(mContext);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 100);
		itemLayout.setOrientation(LinearLayout.VERTICAL);
		itemLayout.setId(position);
		// In the no-icon style the whole cell is clickable and opens the number list for its
		// catalog.
		if (!hasIcon) {
			itemLayout
					.setBackgroundResource(R.xml.asp_iab_more_click_selector);
			itemLayout
			.setOnClickListener(new View.OnClickListener() {
			@Override
				public void onClick(View v) {
					// While NumbersDBManager reports no entries, a tap only shows a loading toast
					// and opens nothing.
					if (NumbersDBManager
							.getInstance(mContext)
							.getNumbersListSize() < 1) {
								CenterToast
										.getInstance(mContext)
										.showSystemToast("数据加载中...");
							} else {
								CatalogEntity cEntity = tableDatas
										.get(itemLayout.getId());
								// The cell's id gives the index; the entity's name becomes the
								// shared title field.
								title = cEntity.getName();
								String catalogId = cEntity
										.getCatalogId();
								UsingLogs
										.clickCommonEvent(
												"firstpage",
												"catalog",
												catalogId);
								// NumSvcActivity receives title, catalogId and lastPage set to
								// "firstpage".
								Bundle b = new Bundle();
								b.putString("title", title);
								b.putString("lastPage",
										"firstpage");
								b.putString("catalogId",
										catalogId);
								intent = new Intent(
										mContext,
										NumSvcActivity.class);
								intent.putExtras(b);
								mContext.startActivity(intent);
							}
						}
					});
		}
		// In the icon style only the image reacts to taps. It passes the cell's name as title
		// along with the url and type fields, which nothing in this class changes from their
		// initial values.
		if (hasIcon) {
			ImageView iv = new ImageView(mContext);
			iv.setImageResource(R.xml.asp_svc_icon_press_selector);
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					title = tableDatas.get(itemLayout.getId()).getName();
					// 调用H5
					intent = new Intent(mContext, H5Activity.class);
					Bundle b = new Bundle();
					b.putString("title", title);
					b.putString("url", url);
					b.putInt("type", type);
					intent.putExtras(b);
					mContext.startActivity(intent);
				}
			});
			itemLayout.addView(iv);
		}
		TextView tv = new TextView(mContext);
		tv.setTextColor(Color.rgb(127, 127, 127));
		// 13 dip converted to pixels for the no-icon style; the icon style uses 8 raw pixels
		// instead.
		int h = ApplicationUtils.dip2px(mContext, 13);
		if (hasIcon) {
			tv.setPadding(0, 8, 0, 8);
		} else {
			tv.setPadding(0, h, 0, h);
		}
		// Replaces the grey set above, so text is drawn in textColor.
		tv.setTextColor(textColor);
		tv.setTextSize(textSize);
		tv.setGravity(Gravity.CENTER);
		if (visibility == View.VISIBLE) {
			String name = tableDatas.get(position).getName();
			// Six-character names are split after the fourth character, so "ABCDEF" shows as
			// "ABCD" over "EF"; names of any other length are shown unchanged.
			if(name.length()==6){
				name = name.substring(0, 4)+"\n"+name.substring(4, 6);
			}
			tv.setText(name);
		}
		itemLayout.addView(tv);
		rowLayout.addView(itemLayout, p);
		// Vertical dividers appear only in the no-icon style, and never after a row's last column.
		if (position % columnNum != columnNum - 1 && !hasIcon) {
			ImageView view = new ImageView(mContext);
			ViewGroup.LayoutParams pv = new ViewGroup.LayoutParams(2,
					ViewGroup.LayoutParams.FILL_PARENT);
			view.setBackgroundColor(Color.rgb(227, 227, 227));
			rowLayout.addView(view, pv);
			view.setVisibility(visibility);
		}
		// INVISIBLE keeps padding cells taking space so the last row lines up with the rows above.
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

}
