/*
 * Shows the weather warnings stored in the local "warning" table for one region, newest first by
 * publicDate. The rows are read synchronously in onCreate into mlist before the adapter is built
 * from it. Closing goes through AppManager and always plays the exit animation.
 */
package com.cmcc.nqweather;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.cmcc.nqweather.adapter.WarningAdapter;
import com.cmcc.nqweather.core.AppManager;
import com.cmcc.nqweather.core.Globals;
import com.cmcc.nqweather.db.DBHelper;
import com.cmcc.nqweather.model.ResponseData;
import com.cmcc.nqweather.model.WarningObject;

import java.util.ArrayList;
import java.util.List;

public class WarningActivity extends BaseActivity implements View.OnClickListener {

	private ListView mListView;
	private List<ResponseData> mlist;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.warning_layout);
		mListView = (ListView) findViewById(R.id.warning2_listview);
		findViewById(R.id.iv_back_edit).setOnClickListener(this);
		// Must run before the adapter is created, since it fills mlist.
		initData();
		WarningAdapter adapter = new WarningAdapter(this, mlist);
		mListView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_back_edit) {
			// Closing goes through AppManager, which ends in finish and so plays the exit
			// animation.
			AppManager.getInstance().finishActivity();
		}

	}
	private void initData() {
		DBHelper dbHelper = null;
		SQLiteDatabase db = null;
		Cursor cur = null;
		String sql = "regionName=?";
		// The screens that open this list pass the region (a notification may start a new process).
		String region = getIntent().getStringExtra("currentRegion");
		// Falls back to the app's current city when the intent carries no region.
		String[] sqlArgs = new String[] { String.valueOf(region != null ? region : Globals.sCurrentCity) };
		String orderBy = "publicDate desc";
		try {
			dbHelper = new DBHelper(this);
			db = dbHelper.getReadableDatabase();
			cur = dbHelper.query("warning", null, sql, sqlArgs, orderBy);
			mlist = new ArrayList<ResponseData>();

			// Each row becomes a WarningObject with its title, date, alert level and detail. An
			// empty result leaves an empty list.
			while (cur.moveToNext()) {
				WarningObject warnObj = new WarningObject();
				warnObj.title = cur.getString(cur.getColumnIndex("title"));
				warnObj.publicDate = cur.getString(cur.getColumnIndex("publicDate"));
				warnObj.alertLevelType = cur.getString(cur.getColumnIndex("alertLevelType"));
				warnObj.alertDetail = cur.getString(cur.getColumnIndex("alertDetail"));
				mlist.add(warnObj);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Cursor, database and helper are closed in that order whether or not the query
			// failed.
			if (cur != null) {
				cur.close();
			}
			if (db != null) {
				db.close();
			}
			if(dbHelper != null){
				dbHelper.close();
			}
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		// The exit animation is applied on every finish path, including the back button.
		overridePendingTransition(R.anim.activity_exit_alpha_anim, R.anim.activity_exit_trans_anim);
	}
}
