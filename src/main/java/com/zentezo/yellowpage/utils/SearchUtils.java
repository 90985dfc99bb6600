/*
 * Linear scans over caller-supplied lists: one finds numbers whose name contains a keyword, the
 * other finds the first city whose name appears inside a given place name.
 */
package com.zentezo.yellowpage.utils;

import com.zentezo.yellowpage.entity.CityEntity;
import com.zentezo.yellowpage.entity.NumberEntity;

import java.util.ArrayList;
import java.util.List;

public class SearchUtils {
	/**
	 * 搜索和关键字有相关性的信息
	 * @param searchName
	 * @return
	 */
	public static ArrayList<NumberEntity> serchNumber(String searchName,List<NumberEntity> mlist) {//搜索号码
		ArrayList<NumberEntity> numberList=null;
		// mlist must not be null, because the copy is made before any check.
		ArrayList<NumberEntity> list=new ArrayList<NumberEntity>(mlist);
		if(searchName!=null && !"".equals(searchName) && list != null && list.size()>=1 ){
			numberList = new ArrayList<NumberEntity>();
			for(int i=0;i<list.size();i++){
				NumberEntity entity = list.get(i);
				if(entity.getName().indexOf(searchName)!=-1){
					numberList.add(entity);
				}
			}
		}
		// Returns null rather than an empty list when the keyword is null or empty or the list is
		// empty.
		return numberList;
	}

	/**
	 * 查询当前城市是否支持当地黄页
	 * @param city  手机号对应的城市名字
	 * @return
	 */
	public static CityEntity searchCity(String city, List<CityEntity> list) {
		CityEntity mEntity = null;
		if(city!=null && !"".equals(city) && list != null && list.size()>=1 ){
			for(int i=0;i<list.size();i++){
				mEntity = list.get(i);
				String cName = mEntity.getName();
				// The list name must be contained in the input, so for "广州市" an entry "广州"
				// matches; list order decides which of several matching entries wins.
				if(city.contains(cName)){
					return mEntity;
				}
			}
			// 没有匹配的城市
			mEntity = null;
		}else{
			mEntity = null;
		}
		return mEntity;
	}
}
