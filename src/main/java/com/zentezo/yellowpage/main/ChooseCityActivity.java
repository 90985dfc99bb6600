/*
 * Two-level picker that reuses one container. It loads all provinces once and shows them as a
 * table. A tap either returns a municipality directly or swaps the container to that province's
 * cities. currentProvince records which level is showing, so both the back key and the back arrow
 * step from cities to provinces before the screen closes.
 */
package com.zentezo.yellowpage.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentezo.yellowpage.db.CityDBManager;
import com.zentezo.yellowpage.db.ProvinceDBManager;
import com.zentezo.yellowpage.entity.CityEntity;
import com.zentezo.yellowpage.entity.ProvinceEntity;
import com.zentezo.yellowpage.view.CityTableLayout;
import com.zentezo.yellowpage.view.ProvinceTableLayout;

import java.util.ArrayList;

/**
 * 城市选择：先选省份，再选该省的城市；直辖市选中即为城市。
 * 选定后以结果码 1002 返回 cityName、cityId，选自省内城市时还有 provinceName、provinceId。
 */
public class ChooseCityActivity extends Activity {

	public static final int RESULT_CHOOSE_CITY = 1002;

	private TextView titleView;
	private LinearLayout tableContainer;

	private ArrayList<ProvinceEntity> provinceList;
	/** 正在显示其城市的省份，显示省份列表时为 null */
	private ProvinceEntity currentProvince;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.asp_choose_city_layout);
		titleView = (TextView) findViewById(R.id.tv_title);
		ImageView backView = (ImageView) findViewById(R.id.iv_back);
		// The arrow goes through onBackPressed, so it also steps back from cities to provinces
		// first.
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		tableContainer = (LinearLayout) findViewById(R.id.ll_city_table);
		// Read once; returning to the province level reuses this list.
		provinceList = ProvinceDBManager.getInstance(this).getAllProvinceList();
		showProvinces();
	}

	private void showProvinces() {
		currentProvince = null;
		titleView.setText("选择省份");
		ProvinceTableLayout table = new ProvinceTableLayout(this);
		table.setTextColor(getResources().getColor(R.color.asp_all_item_text_color));
		// The province table reports taps through the city-table callback, and its cityId argument
		// carries the province id.
		table.setGetCityName(new CityTableLayout.ICityName() {
			@Override
			public void setCityName(String cityName, int cityId) {
				onProvinceChosen(cityId);
			}
		});
		// Clearing first keeps exactly one table in the container.
		tableContainer.removeAllViews();
		tableContainer.addView(table.getTableLayout(provinceList, 3));
	}

	private void onProvinceChosen(int provinceId) {
		// Linear search by id; an id not in the list does nothing and the province level stays on
		// screen.
		for (ProvinceEntity province : provinceList) {
			if (province.getProvinceId() == provinceId) {
				// For a municipality, the province itself is returned, its province id is used as
				// cityId, and no province extras are added.
				if (province.getMunicipality() == 1) {
					chooseCity(province.getName(), province.getProvinceId(), null, 0);
				} else {
					showCities(province);
				}
				return;
			}
		}
	}

	private void showCities(final ProvinceEntity province) {
		// Set before the table is built so that back knows to return to the province list.
		currentProvince = province;
		titleView.setText(province.getName());
		ArrayList<CityEntity> cityList = CityDBManager.getInstance(this).getCityList(province.getProvinceId());
		CityTableLayout table = new CityTableLayout(this);
		table.setTextColor(getResources().getColor(R.color.asp_all_item_text_color));
		table.setGetCityName(new CityTableLayout.ICityName() {
			@Override
			public void setCityName(String cityName, int cityId) {
				chooseCity(cityName, cityId, province.getName(), province.getProvinceId());
			}
		});
		tableContainer.removeAllViews();
		tableContainer.addView(table.getTableLayout(cityList, 3));
	}

	private void chooseCity(String cityName, int cityId, String provinceName, int provinceId) {
		Intent data = new Intent();
		data.putExtra("cityName", cityName);
		data.putExtra("cityId", cityId);
		// A null provinceName marks the municipality case.
		if (provinceName != null) {
			data.putExtra("provinceName", provinceName);
			data.putExtra("provinceId", provinceId);
		}
		// A custom result code rather than RESULT_OK, so callers must compare with
		// RESULT_CHOOSE_CITY; leaving with back gives the default canceled result.
		setResult(RESULT_CHOOSE_CITY, data);
		finish();
	}

	@Override
	public void onBackPressed() {
		// 在城市列表时返回省份列表
		if (currentProvince != null) {
			showProvinces();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Called after super.finish so the custom animation replaces the default, both after a
		// choice and when leaving with back.
		overridePendingTransition(R.anim.asp_yp_activity_finish_in, R.anim.asp_yp_activity_finish_out);
	}
}
