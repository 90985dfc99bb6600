/*
 * Grid panel built from nested horizontal LinearLayouts: refreshView asks the adapter for at most
 * columns × rows cells and wires each cell's taps. Edit mode is one flag shared by all cells. It
 * blocks normal taps, controls the delete marks, is reported to the OnEditModeListener, and is
 * reapplied by refreshView after each rebuild. Deleting writes "off" to the entity, saves it
 * through PlugInsManager, loads the visible list into the adapter and rebuilds the panel.
 */
package com.zentezo.yellowpage.plugin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.zentezo.yellowpage.main.R;
import com.zentezo.yellowpage.plugin.PlugInCellEntity;
import com.zentezo.yellowpage.plugin.PlugInsManager;

/**
 * 首页快捷服务面板：按列数、行数排列插件格子。单击打开插件；长按进入编辑模式，
 * 编辑模式下格子显示删除标记（"+" 除外），点删除标记即停用该插件。
 */
public class PlugInScrollLayout extends LinearLayout {

    public interface OnEditModeListener {
        void onEdit(boolean isEditting);
    }

    /**
     * The defaults give a 4 × 2 grid of at most 8 cells.
     */
    private int mColCount = 4;
    private int mRowCount = 2;
    private PlugInScrollAdapter mAdapter;
    private OnEditModeListener mEditModeListener;
    private boolean mIsEditing = false;

    public PlugInScrollLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public PlugInScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnEditModeListener(OnEditModeListener listener) {
        mEditModeListener = listener;
    }

    public void setColCount(int colCount) {
        mColCount = colCount;
    }

    public void setRowCount(int rowCount) {
        mRowCount = rowCount;
    }

    public void setSaAdapter(PlugInScrollAdapter adapter) {
        // Setting the adapter draws nothing until refreshView is called.
        mAdapter = adapter;
    }

    /**
     * 按适配器的数据重新生成格子，每行 mColCount 个，最多 mRowCount 行
     */
    public void refreshView() {
        removeAllViews();
        if (mAdapter == null) {
            return;
        }
        // Example: 10 plugins with the defaults show only the first 8.
        int count = Math.min(mAdapter.getCount(), mColCount * mRowCount);
        LinearLayout row = null;
        for (int i = 0; i < count; i++) {
            // A new row starts at each multiple of mColCount, so row is always set before the
            // first cell is added to it.
            if (i % mColCount == 0) {
                row = new LinearLayout(getContext());
                row.setOrientation(HORIZONTAL);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            PlugInCellView cell = mAdapter.getView(i);
            bindCell(cell, mAdapter.getItem(i));
            // Zero width with weight 1 splits the row evenly; the height comes from the cell's own
            // layout params, so PlugInCellView must already have them set.
            row.addView(cell, new LayoutParams(0, cell.getLayoutParams().height, 1));
        }
        // 末行补齐空位，使格子等宽
        for (int i = count % mColCount; i > 0 && i < mColCount; i++) {
            // Example: 6 cells in 4 columns leave 2 in the last row, so i runs over 2 and 3 and
            // adds two spacers; when count is a multiple of mColCount, including 0, none are
            // added.
            row.addView(new View(getContext()), new LayoutParams(0, 1, 1));
        }
        // Rebuilt cells start with their delete marks hidden, so edit mode has to be applied
        // again.
        if (mIsEditing) {
            showDeleteViews(true);
        }
    }

    private void bindCell(final PlugInCellView cell, final PlugInCellEntity entity) {
        cell.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // In edit mode, taps on the cell body are ignored so a delete cannot also open the
                // plugin.
                if (!mIsEditing) {
                    PlugInsManager.getInstance().onPlugInCellClick(getContext(), entity);
                }
            }
        });
        cell.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The add tile never starts edit mode, but its long press is still consumed.
                if (entity.getId() != PlugInsManager.LOCAL_PLUG_IN_ID_ADD) {
                    showEdit(true);
                }
                return true;
            }
        });
        // The cell layout must contain iv_delete, or this lookup returns null.
        cell.findViewById(R.id.iv_delete).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 停用后从面板移除
                entity.setFlag("off");
                PlugInsManager.getInstance().updatePlugInCell(entity);
                // The adapter gets a fresh visible list instead of having one entry removed, then
                // the panel is rebuilt with edit mode still on.
                mAdapter.changeDataSource(PlugInsManager.getInstance().getVisiblePlugInList());
                refreshView();
            }
        });
    }

    /**
     * 进入或退出编辑模式
     */
    public void showEdit(boolean isEdit) {
        mIsEditing = isEdit;
        showDeleteViews(isEdit);
        // The listener hears about both entering and leaving edit mode.
        if (mEditModeListener != null) {
            mEditModeListener.onEdit(isEdit);
        }
    }

    private void showDeleteViews(boolean show) {
        // Every direct child is cast to LinearLayout, which holds because refreshView adds only
        // rows.
        for (int r = 0; r < getChildCount(); r++) {
            LinearLayout row = (LinearLayout) getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                View child = row.getChildAt(c);
                // Spacer views fail this check and are skipped.
                if (child instanceof PlugInCellView) {
                    // The entity is read back from the cell's tag, and the add tile keeps its mark
                    // hidden even in edit mode.
                    PlugInCellEntity entity = (PlugInCellEntity) child.getTag();
                    ((PlugInCellView) child).setDelViewVisibility(
                            show && entity.getId() != PlugInsManager.LOCAL_PLUG_IN_ID_ADD);
                }
            }
        }
    }
}
