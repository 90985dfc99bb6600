/*
 * Reads rows for the three-level region picker from the database that RegionDBHelper provides. All
 * three levels go through query, which self-joins locations to fetch each row's parent names
 * unless a parent object is passed in. release closes that database once the picker is done.
 */
package com.cmcc.nqweather.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cmcc.nqweather.model.RegionObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 三级地区选择的数据：一级为省（及热门景区、世界城市），二级为市，三级为该市本身加上它的区县
 */
public class AreaDao {

	private SQLiteDatabase mDb;

	public AreaDao(Context context) {
		mDb = RegionDBHelper.getInstance(context);
	}

	/**
	 * 一级：所有省
	 */
	public List<RegionObject> loadLevel01Data() {
		// Top-level rows are the ones whose parentId is "0".
		return query("parentId", "0", null);
	}

	/**
	 * 二级：省下的市
	 */
	public List<RegionObject> loadLevel02Data(RegionObject province) {
		return query("parentId", province.id, province);
	}

	/**
	 * 三级：市本身在最前，其后是它的区县
	 */
	public List<RegionObject> loadLevel03Data(RegionObject city) {
		List<RegionObject> list = query("id", city.id, null);
		// The city row comes first, with its parent names taken from the join. Its districts
		// follow in id order and take the parent names from the city object.
		list.addAll(query("parentId", city.id, city));
		return list;
	}

	/**
	 * 取column列等于value的地区。parent为null时，上级名字取自表中的上级行
	 */
	private List<RegionObject> query(String column, String value, RegionObject parent) {
		List<RegionObject> list = new ArrayList<RegionObject>();
		Cursor cur = null;
		try {
			cur = mDb.rawQuery("select a.id, a.name, a.fullName, a.showName, b.fullName, b.showName"
					+ " from locations a left join locations b on a.parentId = b.id where a." + column
					+ " = ? order by a.id", new String[] { value });
			while (cur.moveToNext()) {
				RegionObject obj = new RegionObject();
				obj.id = cur.getString(0);
				obj.name = cur.getString(1);
				obj.fullName = cur.getString(2);
				obj.showName = cur.getString(3);
				// When parent is given, its names are used and the joined values are ignored. With
				// no parent, the left join yields null names for a row whose parent is not in the
				// table.
				obj.parentName = parent != null ? parent.fullName : cur.getString(4);
				obj.parentShowName = parent != null ? parent.showName : cur.getString(5);
				list.add(obj);
			}
		} finally {
			// The cursor is closed in finally, even if reading a row throws.
			if (cur != null) {
				cur.close();
			}
		}
		return list;
	}

	public void release() {
		// The database is closed only while open, so a second release does nothing.
		if (mDb != null && mDb.isOpen()) {
			mDb.close();
		}
	}
}
