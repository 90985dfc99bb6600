/*
 * Turns JSON response strings, each holding its payload under a top-level "result" object, into
 * entity objects and lists for provinces, cities, a single service, service lists, search results,
 * catalogs and numbers. Service, catalog, number and province results live in instance fields that
 * are cleared and refilled on each call, and the field itself is returned. The service, catalog
 * and number parsers snapshot their list first and put the old contents back if parsing throws.
 * Only the service and catalog parsers then save the new list through their database managers.
 * Every parser prints the JSONException and returns null on malformed input.
 */
package com.zentezo.yellowpage.jason;

import com.zentezo.yellowpage.db.CacheFileToSD;
import com.zentezo.yellowpage.db.CatalogDBManager;
import com.zentezo.yellowpage.db.ServiceDBManager;
import com.zentezo.yellowpage.entity.CatalogEntity;
import com.zentezo.yellowpage.entity.CityEntity;
import com.zentezo.yellowpage.entity.NumberEntity;
import com.zentezo.yellowpage.entity.PhonesEntity;
import com.zentezo.yellowpage.entity.ProvinceEntity;
import com.zentezo.yellowpage.entity.ServiceEntity;
import com.zentezo.yellowpage.entity.searchResultEntity;
import com.zentezo.yellowpage.main.App;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @Description 描述解析类
 * 
 *
 */
public class JasonProcess {

	/**
	 * Reused across parseNumbersList calls; callers get this same object back, so a list they hold
	 * changes when the next call clears and refills it.
	 */
	private ArrayList<NumberEntity> numbersList = new ArrayList<NumberEntity>();
	private ArrayList<ServiceEntity> serviceList = new ArrayList<ServiceEntity>();
	/**
	 * Holds the entries of serviceList whose showType is "1", as the same object instances rather
	 * than copies.
	 */
	private ArrayList<ServiceEntity> quickSvcList = new ArrayList<ServiceEntity>();
	private ArrayList<ProvinceEntity> provinceList = new ArrayList<ProvinceEntity>();
	private ArrayList<CatalogEntity> catalogList = new ArrayList<CatalogEntity>();
	
	/**
	 * Returns the live list from the latest parseGetSvcList call; it is empty until that method
	 * has succeeded once.
	 */
	public ArrayList<ServiceEntity> getQuickSvcList() {
		return quickSvcList;
	}
	/**
	 * 
	 * @Description 省份列表解析
	 * @param provinceStr 省份列表JSON字符串
	 * @return
	 */
	public ArrayList<ProvinceEntity> parseProvinces(String provinceStr){
		// provinceList is cleared at the start of each call, so each successful call replaces the
		// provinces already held. On a JSONException, entries added before the failure stay in the list
		// while null is returned.
		provinceList.clear();
		try {
			JSONObject indexObj = new JSONObject(provinceStr);
			JSONObject resultObj = indexObj.getJSONObject("result");
			JSONArray provinceArray = resultObj.getJSONArray("provinces");
			// Each element needs "id", "name" and "isMunicipality"; if any is missing, a
			// JSONException ends the loop and the method returns null.
			for(int i= 0;i< provinceArray.length();i++){
				ProvinceEntity entity = new ProvinceEntity();
				entity.setProvinceId(provinceArray.getJSONObject(i).getInt("id"));
				entity.setName(provinceArray.getJSONObject(i).getString("name"));
				int isMunicipality = provinceArray.getJSONObject(i).getInt("isMunicipality");
				entity.setMunicipality(isMunicipality);
				provinceList.add(entity);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return provinceList;
	}
	/**
	 * 
	 * @Description 城市列表解析
	 * @param cityStr 城市列表JSON字符串
	 * @return
	 */
	public ArrayList<CityEntity> parseCitys(String cityStr){
		// A fresh list is built on each call, so city results are not kept between calls, unlike
		// provinces.
		ArrayList<CityEntity> cityList = new ArrayList<CityEntity>();
		try {
			JSONObject indexObj = new JSONObject(cityStr);
			JSONObject resultObj = indexObj.getJSONObject("result");
			JSONArray provinceArray = resultObj.getJSONArray("cities");
			for(int i= 0;i< provinceArray.length();i++){
				CityEntity entity = new CityEntity();
				entity.setProvinceId(provinceArray.getJSONObject(i).getInt("provinceId"));
				entity.setCityId(provinceArray.getJSONObject(i).getInt("cityId"));
				entity.setName(provinceArray.getJSONObject(i).getString("cityName"));
				entity.setRegionCode(provinceArray.getJSONObject(i).getInt("regionCode"));
				cityList.add(entity);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			cityList = null;
		}
		return cityList;
	}
	/**
	 * 
	 * @Description 服务详情解析
	 * @param getSvcStr 服务详情JSON字符串
	 * @return
	 */
	public ServiceEntity parseGetSvc(String getSvcStr){
		// Stays null on failure; an entity that was partly filled before a JSONException is
		// discarded by the catch block.
		ServiceEntity entity = null;
		try {
			JSONObject indexObj = new JSONObject(getSvcStr);
			JSONObject resultObj = indexObj.getJSONObject("result");
			JSONObject serviceObj = resultObj.getJSONObject("service");
			entity = new ServiceEntity();
			entity.setId(serviceObj.getString("serviceId"));
			entity.setName(serviceObj.getString("name"));
			// isNull is true both for an absent key and for an explicit JSON null, so optional
			// fields in either state are left unset.
			if(!serviceObj.isNull("subName")){
				entity.setSubName(serviceObj.getString("subName"));
			}
			if(!serviceObj.isNull("logo")){
				entity.setLogo(serviceObj.getString("logo"));
			}
			if(!serviceObj.isNull("showType")){
				String showType = serviceObj.getString("showType");
				entity.setShowType(showType);
			}	
			if(!serviceObj.isNull("link")){
				JSONObject linkObj = serviceObj.getJSONObject("link");
				// When a link object is present, its "type" is required, while "path" and "data"
				// are optional.
				entity.setType(linkObj.getString("type"));
				if(!linkObj.isNull("path")){
					entity.setPath(linkObj.getString("path"));
				}
				if(!linkObj.isNull("data")){
					entity.setData(linkObj.getString("data"));
				}
			}
			if(!serviceObj.isNull("catalogIds")){
				// fails with JSONException unless catalogIds is an array
				serviceObj.getJSONArray("catalogIds");
				ArrayList<String> catalogIdsList = new ArrayList<String>();
				// getString on an array yields its JSON text, which is cut up as text: ["12","34"]
				// loses its brackets to give "12","34", loses its quotes to give 12,34, and is
				// split into ["12","34"]. An empty array "[]" becomes "", which split turns into a
				// list with one empty string.
				String catalogString =  serviceObj.getString("catalogIds").trim();
				catalogIdsList.addAll(Arrays.asList((catalogString.substring(1,catalogString.length()-1).replaceAll("\"", "")).split(",")));
				entity.setCatalogIds(catalogIdsList);
				entity.setCatalogIds(catalogIdsList);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			entity = null;
		}
		return entity;
	}

	/**
	 * 
	 * @Description 服务列表解析
	 * @param getSvcListStr 服务列表JSON字符串
	 * @return
	 */
	public ArrayList<ServiceEntity> parseGetSvcList(String getSvcListStr){
		// Both lists are copied before they are cleared so that a JSONException can restore the
		// previous contents instead of leaving a half-filled list.
		ArrayList<ServiceEntity> tempList = new ArrayList<ServiceEntity>(serviceList);
		ArrayList<ServiceEntity> tempquickList = new ArrayList<ServiceEntity>(quickSvcList);
		quickSvcList.clear();
		serviceList.clear();
		try {
			// Reset for each element below, so a missing showType never carries a quick flag over
			// from the previous service.
			boolean isQuickSvc = false;
			JSONObject indexObj = new JSONObject(getSvcListStr);
			JSONObject resultObj = indexObj.getJSONObject("result");
			JSONArray servicesArray = resultObj.getJSONArray("services");
			for(int i= 0;i< servicesArray.length();i++){
				JSONObject serviceObj = servicesArray.getJSONObject(i);
				isQuickSvc = false;
				ServiceEntity entity = new ServiceEntity();
				entity.setId(serviceObj.getString("serviceId"));
				entity.setName(serviceObj.getString("name"));
				
				if(!serviceObj.isNull("subName")){
					entity.setSubName(serviceObj.getString("subName"));
				}
				if(!serviceObj.isNull("desc")){
					entity.setDesc(serviceObj.getString("desc"));
				}
				if(!serviceObj.isNull("logo")){
					entity.setLogo(serviceObj.getString("logo"));
				}
				
				if(!serviceObj.isNull("showType")){
					String showType = serviceObj.getString("showType");
					// Only the exact string "1" marks a quick service; any other value leaves the
					// entity out of quickSvcList.
					if("1".equals(showType)){
						isQuickSvc = true;
					}
					else{
						isQuickSvc = false;
					}
					entity.setShowType(serviceObj.getString("showType"));
				}
				if(!serviceObj.isNull("link")){
					JSONObject linkObj = serviceObj.getJSONObject("link");
					entity.setType(linkObj.getString("type"));
					if(!linkObj.isNull("path")){
						entity.setPath(linkObj.getString("path"));
					}
					if(!linkObj.isNull("data")){
						entity.setData(linkObj.getString("data"));
					}
					
				}
				if(!serviceObj.isNull("catalogIds")){
					// fails with JSONException unless catalogIds is an array
					serviceObj.getJSONArray("catalogIds");
					ArrayList<String> catalogIdsList = new ArrayList<String>();
					String catalogString =  serviceObj.getString("catalogIds").trim();
					String temp = (catalogString.substring(1,catalogString.length()-1).replaceAll("\"", ""));
					catalogIdsList.addAll(Arrays.asList(temp.split(",")));
					entity.setCatalogIds(catalogIdsList);
				}
				// Every parsed service goes into serviceList, and flagged ones are also added to
				// quickSvcList, so both lists share those instances.
				serviceList.add(entity);
				if(isQuickSvc){
					quickSvcList.add(entity);
				}
			}
		} catch (JSONException e) {
			serviceList.clear();
			serviceList.addAll(tempList);
			quickSvcList.clear();
			quickSvcList.addAll(tempquickList);
			// As well as printing the stack trace, the exception text is written to "logs.txt"
			// through CacheFileToSD.
			CacheFileToSD.getInstance(App.getAppContext()).writeJasonFile("logs.txt", e.toString());
			e.printStackTrace();	
			return null;
		}
		// Saving runs only after the whole array has parsed without error, and it stores the
		// refreshed serviceList field.
		ServiceDBManager.getInstance(App.getAppContext()).saveAll(serviceList);
		return serviceList;
	}
	/**
	 * 
	 * @Description 搜索结果解析
	 * @param searchResultStr 搜索结果JSON字符串
	 * @return
	 */
	public ArrayList<searchResultEntity> parseSearchResult(String searchResultStr){
		ArrayList<searchResultEntity> searchResultList = new ArrayList<searchResultEntity>();
		try {
			JSONObject obj = new JSONObject(searchResultStr);
			JSONObject result = obj.getJSONObject("result");
			JSONArray searchResultsArray = result.getJSONArray("pages");
			for(int k = 0;k < searchResultsArray.length();k++){
				JSONObject searchResultObj = searchResultsArray.getJSONObject(k);
				searchResultEntity entity = new searchResultEntity();
				// The loop runs once with i = 0, so only the first entry of "numbers" is used. An
				// empty "numbers" array makes getJSONObject(0) throw, and the whole search result
				// then becomes null.
				for(int i = 0;i < 1;i++){
					if(!searchResultObj.isNull("numbers")){
						JSONArray numbersArray = searchResultObj.getJSONArray("numbers");
						entity.setNumber(numbersArray.getJSONObject(i).getString("number"));
					}	
				}
				// "name", "address", "longitude" and "latitude" are required on every page; one
				// missing value nulls the entire result list.
				entity.setName(searchResultObj.getString("name"));
				entity.setAddress(searchResultObj.getString("address"));
				entity.setLongitude(searchResultObj.getDouble("longitude"));
				entity.setLatitude(searchResultObj.getDouble("latitude"));
				searchResultList.add(entity);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			searchResultList = null;
		}
		return searchResultList;
	}
	/**
	 * 
	 * @Description 分类服务和分类详情接口代码解析
	 * @param indexStr 分类服务和分类详情接口代码JSON字符串
	 * @param type 用来区分是执行什么接口
	 * @return
	 */
	public ArrayList<?> parseIndexData(String indexStr ,int type){
		// Null is returned when type is neither 1 nor 2, or when the matching "services" or
		// "catalogs" key is absent or null. The string is parsed here only to check that key, and
		// the delegate parses it again.
		ArrayList<?> resultList = null;
		try {
			JSONObject indexObj = new JSONObject(indexStr);
			JSONObject resultObj = indexObj.getJSONObject("result");
			if(type == 1){//getSvcList
				if(!resultObj.isNull("services")){
					resultList = parseGetSvcList(indexStr);
				}
			}
			
			if(type == 2){//getCatalogList
				if(!resultObj.isNull("catalogs")){
					resultList = parseGetCatalogList(indexStr);	
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			resultList = null;
		}
		return resultList;
	}
	/**
	 * 
	 * @Description 分类列表解析
	 * @param indexStr 分类列表JSON字符串
	 * @return
	 */
	public ArrayList<CatalogEntity> parseGetCatalogList(String indexStr){
		// Same snapshot-and-restore pattern as the service list, so a failed parse leaves the
		// previous catalogs in place.
		ArrayList<CatalogEntity> tempList = new  ArrayList<CatalogEntity>(catalogList);
		catalogList.clear();
		try {
			JSONObject resultObj = new JSONObject(indexStr);
			JSONObject catalogsObj = resultObj.getJSONObject("result");
			JSONArray catalogArray = catalogsObj.getJSONArray("catalogs");
			for(int i =0;i<catalogArray.length();i++){
				CatalogEntity entity = new CatalogEntity();
				JSONObject obj = catalogArray.getJSONObject(i);
				entity.setCatalogId(obj.getString("catalogId"));
				entity.setName(obj.getString("name"));
				// "pId" and "logo" are optional; "catalogId" and "name" are required and throw if
				// missing.
				if(!obj.isNull("pId")){
					entity.setPId(obj.getString("pId"));
				}
				if(!obj.isNull("logo")){
					entity.setLogo(obj.getString("logo"));
				}
				catalogList.add(entity);
			}
		} catch (JSONException e) {
			catalogList.clear();
			catalogList.addAll(tempList);
			e.printStackTrace();
			return null;
		}
		// Reached only after a full successful parse, so a failed response never overwrites stored
		// catalogs.
		CatalogDBManager.getInstance(App.getAppContext()).saveAll(catalogList);// 存储到数据库
		return catalogList;
	}
	
	/**
	 * 
	 * @Description 黄页号码列表解析
	 * @param indexStr 黄页号码列表JSON字符串
	 * @return
	 */
	public ArrayList<NumberEntity> parseNumbersList(String indexStr){
		// Snapshot used to restore numbersList if any page fails to parse.
		ArrayList<NumberEntity> tempList = new ArrayList<NumberEntity>(numbersList);
		numbersList.clear();
		try {
			JSONObject indexObj = new JSONObject(indexStr);
			JSONObject resultObj = indexObj.getJSONObject("result");
			JSONArray numbersArray = resultObj.getJSONArray("pages");	
			for(int i = 0;i< numbersArray.length();i++){
				NumberEntity entity = new NumberEntity();
				JSONObject obj = numbersArray.getJSONObject(i);
				entity.setPageId(obj.getString("pageId"));
				if(!obj.isNull("catalogIds")){
					// Here catalogIds is read element by element, so an empty array gives an empty
					// list, unlike the text splitting in the service parsers.
					JSONArray catalogArray = obj.getJSONArray("catalogIds");
					ArrayList<String> catalogIdsList = new ArrayList<String>();
					for(int j =0;j<catalogArray.length();j++){
						catalogIdsList.add(catalogArray.getString(j));
					}
					entity.setCatalogIds(catalogIdsList);	
				}
				if(!obj.isNull("name")){
					entity.setName(obj.getString("name"));	
				}
				if(!obj.isNull("numbers")){
					JSONArray phonesArray = obj.getJSONArray("numbers");
					ArrayList<PhonesEntity> phonesList = new ArrayList<PhonesEntity>();
					
					// Every phone field is optional, so an entry with none of these keys still
					// adds an empty PhonesEntity.
					for(int k =0;k<phonesArray.length();k++){
						PhonesEntity phonesEntity = new PhonesEntity();
						JSONObject phonesObject = phonesArray.getJSONObject(k);
						if(!phonesObject.isNull("number")){
							phonesEntity.setPhone(phonesObject.getString("number"));
						}
						if(!phonesObject.isNull("desc")){
							phonesEntity.setDesc(phonesObject.getString("desc"));
						}
						if(!phonesObject.isNull("sourse")){
							phonesEntity.setSourse(phonesObject.getString("sourse"));
						}
						if(!phonesObject.isNull("type")){
							phonesEntity.setType(phonesObject.getString("type"));
						}
						if(!phonesObject.isNull("ranking")){
							phonesEntity.setRanking(phonesObject.getString("ranking"));
						}
						if(!phonesObject.isNull("tag")){
							phonesEntity.setTag(phonesObject.getString("tag"));
						}
						phonesList.add(phonesEntity);
					}
					entity.setPhones(phonesList);
				}
				if(!obj.isNull("logo")){
					entity.setLogo(obj.getString("logo"));
				}
				if(!obj.isNull("banner")){
					entity.setBanner(obj.getString("banner"));
				}
				if(!obj.isNull("address")){
					entity.setAddress(obj.getString("address"));
				}
				if(!obj.isNull("website")){
					entity.setWebsite(obj.getString("website"));
				}
				if(!obj.isNull("weibo")){
					entity.setWeibo(obj.getString("weibo"));
				}
				if(!obj.isNull("link")){
					JSONObject linkObj = obj.getJSONObject("link");
					// A present link object needs "type"; without it the whole numbers parse fails
					// and the old list is restored.
					entity.setType(linkObj.getString("type"));
					if(!linkObj.isNull("path")){
						entity.setPath(linkObj.getString("path"));
					}
					if(!linkObj.isNull("data")){
						entity.setData(linkObj.getString("data"));
					}
					
				}
				if(!obj.isNull("dataFrom")){
					String dataFrom = obj.getString("dataFrom").trim();
					entity.setDataFrom(dataFrom);
				}
				numbersList.add(entity);
			}
		} catch (JSONException e) {
			numbersList.clear();
			numbersList.addAll(tempList);
			e.printStackTrace();
			return null;
		}
		// Unlike the service and catalog parsers, the numbers list is returned without being saved
		// to a database.
		return numbersList;
	}
}
