/*
 * Loads the bundled province, city and directory-number data at first run, parses it with
 * JasonProcess and stores it through the province, city and number database managers.
 * initProvinceAndCitys reads province.txt and then citys.txt. The city file is a JSON object whose
 * "pcs" array is parsed one element at a time. initNumbers and initOfflineNumbers both prefer
 * numbers.txt read through CacheFileToSD and fall back to the asset copy when that read is empty.
 * Only initNumbers saves the entries; initOfflineNumbers just returns them. Read errors are
 * printed and swallowed, so parsing goes on with whatever text was read.
 */
package com.zentezo.yellowpage.utils;

import android.content.Context;
import android.text.TextUtils;

import com.zentezo.yellowpage.db.CacheFileToSD;
import com.zentezo.yellowpage.db.CityDBManager;
import com.zentezo.yellowpage.db.NumbersDBManager;
import com.zentezo.yellowpage.db.ProvinceDBManager;
import com.zentezo.yellowpage.entity.CityEntity;
import com.zentezo.yellowpage.entity.NumberEntity;
import com.zentezo.yellowpage.entity.ProvinceEntity;
import com.zentezo.yellowpage.jason.JasonProcess;
import com.zentezo.yellowpage.main.App;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * InitLocalData Discription:  第一次初始化本地数据
 *
 */

public class InitLocalData {
	/**
	 * Parser created in the constructor and used by initProvinceAndCitys; the number methods
	 * create their own.
	 */
	private JasonProcess jProcess;
	private Context mContext;
	public  InitLocalData(Context c) {
		this.mContext = c;
		jProcess = new JasonProcess();
	}
	/**
	 * 初始化省和省内城市数据
	 */
	public void initProvinceAndCitys() {
		//省和城市数据解析
		StringBuilder sbCitys = new StringBuilder();
		StringBuilder sbProvince = new StringBuilder();
		try {  
			// Lines are joined without newline characters, which leaves JSON text equivalent
			// because line breaks outside string values are only whitespace.
			InputStreamReader inputReader = new InputStreamReader(mContext.getResources().getAssets().open("province.txt"));
			BufferedReader bufReader = new BufferedReader(inputReader); 
			String line="";  
			while((line = bufReader.readLine()) != null) {
				sbProvince.append(line);	
			}
			bufReader.close();
		} catch (Exception e) { 
			e.printStackTrace(); 
		}   
		ArrayList<ProvinceEntity> provinceList = jProcess.parseProvinces(sbProvince.toString());
		// Provinces are saved only when more than one entry was parsed; a null or single-entry
		// result writes nothing.
		if (provinceList!=null && provinceList.size()>1) {
			ProvinceDBManager.getInstance(App.getAppContext()).saveAll(provinceList);
		}
		try {  
			InputStreamReader inputReader = new InputStreamReader(mContext.getResources().getAssets().open("citys.txt"));
			BufferedReader bufReader = new BufferedReader(inputReader); 
			String line="";  
			while((line = bufReader.readLine()) != null) {
				sbCitys.append(line);	
			}
			bufReader.close();
		} catch (Exception e) { 
			e.printStackTrace(); 
		}  
		try {
			// If citys.txt could not be read, the builder is empty, this constructor throws
			// JSONException, and no cities are saved.
			JSONObject citysObject = new JSONObject(sbCitys.toString());
			JSONArray objArray = citysObject.getJSONArray("pcs");
			for (int i = 0; i < objArray.length(); i++) {
				// Each "pcs" element is turned back into text because parseCitys takes a JSON
				// string; each element's cities go to a separate saveAll call.
				String temp = objArray.getJSONObject(i).toString();
				ArrayList<CityEntity> cityList = jProcess.parseCitys(temp);
				if (cityList!=null && cityList.size()>=1) {
					CityDBManager.getInstance(App.getAppContext()).saveAll(cityList);
				}
			}
		} catch (JSONException e) {
			// The catch wraps the whole loop, so one malformed element stops the remaining ones,
			// while cities already saved stay saved.
			e.printStackTrace();
		}
	}
	
	/**
	 * 初始化号簿数据
	 */
	public boolean initNumbers() {
		boolean result = false;
		//号簿数据解析
		ArrayList<NumberEntity> numberList=new ArrayList<>();
		StringBuilder sb = new StringBuilder("");
		String tempResult = null;
		try {  
			// The cached copy takes priority; the asset is read only when the cache returns null
			// or empty, both of which TextUtils.isEmpty covers.
			tempResult = CacheFileToSD.getInstance(mContext).readJasonFile("numbers.txt");
			if(TextUtils.isEmpty(tempResult)){
				InputStreamReader inputReader = new InputStreamReader(mContext.getResources().getAssets().open("numbers.txt"));
				BufferedReader bufReader = new BufferedReader(inputReader); 
				String line="";  
				while((line = bufReader.readLine()) != null) {
					sb.append(line);	
				}
				tempResult = sb.toString();
				bufReader.close();
			}
		} catch (Exception e) { 
			// After an exception tempResult can still be null, and it reaches the parser
			// unchanged.
			e.printStackTrace(); 
		}  
		JasonProcess jProcess = new JasonProcess();
		ArrayList<NumberEntity> tempList = jProcess.parseNumbersList(tempResult);
		if (tempList!=null && tempList.size()>=1) {
			numberList.addAll(tempList);	
			// True only when at least one entry parsed; numberList then holds exactly those
			// entries, so the save below runs under the same condition.
			result = true;
		}
		if (numberList!=null && numberList.size()>=1) {
			NumbersDBManager.getInstance(App.getAppContext()).saveAll(numberList);	
		}
		return result;
	}
	
	/**
	 * Reads from the same source as initNumbers but writes nothing; it returns the parser's list
	 * as is, without a null check.
	 */
	public ArrayList<NumberEntity> initOfflineNumbers() {
		//号簿数据解析
		ArrayList<NumberEntity> numberList = new ArrayList<>();
		StringBuilder sb = new StringBuilder("");
		String tempResult = null;
		try {  
			tempResult = CacheFileToSD.getInstance(mContext).readJasonFile("numbers.txt");
			if(TextUtils.isEmpty(tempResult)){
				InputStreamReader inputReader = new InputStreamReader(mContext.getResources().getAssets().open("numbers.txt"));
				BufferedReader bufReader = new BufferedReader(inputReader); 
				String line="";  
				while((line = bufReader.readLine()) != null) {
					sb.append(line);	
				}
				tempResult = sb.toString();
				bufReader.close();
			}
		} catch (Exception e) { 
			e.printStackTrace(); 
		}  
		JasonProcess jProcess = new JasonProcess();
		numberList  = jProcess.parseNumbersList(tempResult);
		return numberList;
	}
	
}
