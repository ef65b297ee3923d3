/*
 * Converts JSON response strings into the app's entity objects. Most inputs wrap their payload in
 * a "result" object; the order response instead uses a "code" and "data" envelope. The static
 * methods build and return fresh objects. The instance methods refill list fields, clearing them
 * at the start of each call, and return those same list objects. Pages, services and catalogs get
 * their earlier contents back when the JSON is malformed. Services and catalogs are also saved
 * through their DAOs after a successful parse. parsePagesWithPlatform routes pages into two lists,
 * and getPlatformPageList only has content after that method has run.
 */
package com.zentezo.yellowpage.parser;

import android.text.TextUtils;

import com.zentezo.yellowpage.database.CatalogDao;
import com.zentezo.yellowpage.database.FileStorage;
import com.zentezo.yellowpage.database.ServiceDao;
import com.zentezo.yellowpage.entity.ADsEntity;
import com.zentezo.yellowpage.entity.CatalogEntity;
import com.zentezo.yellowpage.entity.CityEntity;
import com.zentezo.yellowpage.entity.FlowOrderEntity;
import com.zentezo.yellowpage.entity.NumberEntity;
import com.zentezo.yellowpage.entity.PhonesEntity;
import com.zentezo.yellowpage.entity.ProvinceEntity;
import com.zentezo.yellowpage.entity.ServiceEntity;
import com.zentezo.yellowpage.main.App;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static methods keep no state. Instance methods return their field lists, so a later call on the
 * same instance changes a list a caller already holds.
 */
public final class DataParser2 {
	
	/**
	 * parsePages and parsePagesWithPlatform both clear and refill this one list and return it,
	 * rather than creating a new one.
	 */
	private ArrayList<NumberEntity> pageList = new ArrayList<NumberEntity>();// 页面数据
	private ArrayList<ServiceEntity> serviceList = new ArrayList<ServiceEntity>(); // 服务数据
	private ArrayList<ProvinceEntity> provinceList = new ArrayList<ProvinceEntity>(); // 省份数据
	private ArrayList<CatalogEntity> catalogList = new ArrayList<CatalogEntity>(); // 目录数据
	/**
	 * Holds the server's totalCount from the last page parse and is reset to 0 at the start of
	 * each. It can differ from the number of pages kept in pageList, because filtering and
	 * platform routing remove entries.
	 */
	private int totalCount = 0;
	private ArrayList<NumberEntity> platformPageList = new ArrayList<NumberEntity>();// 云平台页面数据
	
	/**
	 * Scans result.services for the entry whose trimmed serviceId equals serviceId and copies its
	 * fields. A fresh entity is made for every element before the id check, so with an empty array
	 * the result is null. Malformed JSON also returns null.
	 */
	public static ServiceEntity findServiceById(String json, String serviceId) {
		ServiceEntity entity = null;
		try {
			JSONObject jo = new JSONObject(json);
			JSONArray jArr = jo.getJSONObject("result").getJSONArray("services");
			for (int i = 0; i < jArr.length(); i++) {
				JSONObject j = jArr.getJSONObject(i);
				entity = new ServiceEntity();
				// Only the JSON side is trimmed: " 12 " in the data matches "12", but a padded
				// serviceId argument never matches.
				final String id = j.getString("serviceId").trim();
				if (serviceId.equals(id)) {
					entity.setId(id);
					entity.setName(j.getString("name"));
					if(!(j.isNull("subName")))
					{
						entity.setSubName(j.getString("subName"));
					}
					if(!(j.isNull("desc")))
					{
						entity.setDesc(j.getString("desc"));
					}
					if(!(j.isNull("logo")))
					{
						entity.setLogo(j.getString("logo"));
					}
					if(!(j.isNull("showType")))
					{
						entity.setShowType(j.getString("showType"));
					}
					// When link is present its type is required; a missing type throws and the
					// method returns null.
					if(!(j.isNull("link"))){
						JSONObject links = j.getJSONObject("link");
						entity.setType(links.getString("type"));
						if(!(links.isNull("path")))
						{
							entity.setPath(links.getString("path"));
						}
						if(!(links.isNull("data")))
						{
							entity.setData(links.getString("data"));
						}
					}
					if(!(j.isNull("catalogIds")))
					{
						String catalogIds = j.getString("catalogIds").trim();
						// The trimmed text must be at least two characters long. For example,
						// ["3","7"] loses its brackets to give "3","7", then loses its quotes to
						// give 3,7, which splits into {"3","7"}. An empty list [] gives one
						// empty-string id.
						String ids = catalogIds.substring(1,catalogIds.length()-1);
						String strrr = ids.replaceAll("\"","");
						entity.setCatalogIds(strrr.split(","));
					}
					return entity;
				}
			}
		} catch (JSONException e) {
			// Unlike the other parsers, this one does not print the exception.
			return null;
		}

		// 未匹配时返回最后创建的空实体
		return entity;
	}
	
	public static ArrayList<CityEntity> parseCities(String source) {
		ArrayList<CityEntity> cityList = new ArrayList<CityEntity>();
		try {
			JSONObject jo = new JSONObject(source);
			JSONArray jArr = jo.getJSONObject("result").getJSONArray("cities");
			for (int i = 0; i < jArr.length(); i++) {
				CityEntity entity = new CityEntity();
				// Each of the four fields is required. A missing or non-integer value ends the
				// whole parse with null rather than skipping that city.
				entity.setProvinceId(jArr.getJSONObject(i).getInt("provinceId"));
				entity.setCityId(jArr.getJSONObject(i).getInt("cityId"));
				entity.setName(jArr.getJSONObject(i).getString("cityName"));
				entity.setRegionCode(jArr.getJSONObject(i).getInt("regionCode"));
				cityList.add(entity);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return cityList;
	}

	public static ArrayList<String> parsePageSort(String source,
			String cityCode) {
		ArrayList<String> codelist = new ArrayList<String>();
		try {
			JSONObject jo = new JSONObject(source);
			JSONArray jArr = jo.getJSONObject("result").getJSONArray(
					"pageSort");
			// pageSort is an array of single-key objects. For example, with
			// [{"A":["p1"]},{"B":["p2","p3"]}] and cityCode "B", the first object is skipped and
			// the result is ["p2","p3"].
			for (int i = 0; i < jArr.length(); i++) {
				JSONObject obj = jArr.getJSONObject(i);
				if (obj.isNull(cityCode)) {
					continue;
				} else {
					JSONArray arr = obj.getJSONArray(cityCode);
					for (int j = 0; j < arr.length(); j++) {
						codelist.add(arr.getString(j));
					}

					// Returns at the first object holding the key, so later objects with the same
					// key are ignored.
					return codelist;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		// When no object holds the key, the result is an empty list rather than null, so a caller
		// can tell "no sort for this city" from a parse failure.
		return codelist;
	}

	public static ServiceEntity parseService(String source) {
		ServiceEntity serviceEntity = null;
		try {
			JSONObject root = new JSONObject(source);
			// Expects one service object under result, whereas findServiceById searches an array.
			JSONObject jo = root.getJSONObject("result").getJSONObject("service");
			serviceEntity = new ServiceEntity();
			// serviceId and name are required; the other fields are skipped when null or absent.
			serviceEntity.setId(jo.getString("serviceId"));
			serviceEntity.setName(jo.getString("name"));
			if(!(jo.isNull("subName")))
			{
				serviceEntity.setSubName(jo.getString("subName"));
			}
			if(!(jo.isNull("logo")))
			{
				serviceEntity.setLogo(jo.getString("logo"));
			}
			if(!(jo.isNull("showType")))
			{
				serviceEntity.setShowType(jo.getString("showType"));
			}
			if(!(jo.isNull("link"))){
				JSONObject links = jo.getJSONObject("link");
				serviceEntity.setType(links.getString("type"));
				if(!(links.isNull("path")))
				{
					serviceEntity.setPath(links.getString("path"));
				}
				
				if(!(links.isNull("data")))
				{
					serviceEntity.setData(links.getString("data"));
				}
			}
			if(!(jo.isNull("catalogIds")))
			{
				String catalogIds = jo.getString("catalogIds").trim();
				String ids = catalogIds.substring(1,catalogIds.length()-1);
				String strr = ids.replaceAll("\"","");
				serviceEntity.setCatalogIds(strr.split(","));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return serviceEntity;

	}

	public static ArrayList<String> parseServiceSort(String source,
			String cityCode) {
		ArrayList<String> codelist = new ArrayList<String>();
		try {
			JSONObject jo = new JSONObject(source);
			JSONArray jArr = jo.getJSONObject("result").getJSONArray(
					"serviceSort");
			// Same first-match lookup as parsePageSort, over the serviceSort array instead.
			for (int i = 0; i < jArr.length(); i++) {
				JSONObject obj = jArr.getJSONObject(i);
				if (obj.isNull(cityCode)) {
					continue;
				} else {
					JSONArray arr = obj.getJSONArray(cityCode);
					for (int j = 0; j < arr.length(); j++) {
						codelist.add(arr.getString(j));
					}
					return codelist;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return codelist;
	}

	/**
	 * 解析广告数据
	 * @param source
	 * @return
	 */
	public static ArrayList<ADsEntity> parseAds(String source)
	{
		ArrayList<ADsEntity> adsList = new ArrayList<ADsEntity>();
		try
		{
			JSONObject jo = new JSONObject(source);
			JSONObject result = jo.getJSONObject("result");
			// activityTotal is compared as text; a JSON number 0 also converts to "0". A total of
			// 0 returns the empty list before activitys is read, so that array may be absent in
			// that case.
			String total = result.getString("activityTotal");
			if("0".equals(total))
			{
				return adsList;
			}
			JSONArray adsArr = result.getJSONArray("activitys");
			for(int i = 0;i<adsArr.length();++i)
			{
				// Every field is optional, so an entry is added even when all of its fields are
				// missing.
				ADsEntity ads = new ADsEntity();
				JSONObject json = adsArr.getJSONObject(i);
				if(!json.isNull("act_id"))
				{
					ads.setAct_id(json.getString("act_id"));
				}
				if(!json.isNull("act_name"))
				{
					ads.setAct_name(json.getString("act_name"));
				}
				if(!json.isNull("act_priority"))
				{
					ads.setAct_priority(json.getString("act_priority"));
				}
				if(!json.isNull("act_start_time"))
				{
					ads.setAct_start_time(json.getString("act_start_time"));
				}
				if(!json.isNull("act_end_time"))
				{
					ads.setAct_end_time(json.getString("act_end_time"));
				}
				if(!json.isNull("act_attributions"))
				{
					ads.setAct_attributions(json.getString("act_attributions"));
				}
				if(!json.isNull("act_positions"))
				{
					ads.setAct_positions(json.getString("act_positions"));
				}
				if(!json.isNull("act_catalogIds"))
				{
					ads.setAct_catalogIds(json.getString("act_catalogIds"));
				}
				if(!json.isNull("act_pageIds"))
				{
					ads.setAct_pageIds(json.getString("act_pageIds"));
				}
				if(!json.isNull("act_URL"))
				{
					ads.setAct_URL(json.getString("act_URL"));
				}
				if(!json.isNull("act_operator"))
				{
					ads.setAct_operator(json.getString("act_operator"));
				}
				if(!json.isNull("act_logoId"))
				{
					ads.setAct_logoId(json.getString("act_logoId"));
				}
				if(!json.isNull("act_user_id"))
				{
					ads.setAct_user_id(json.getString("act_user_id"));
				}
				if(!json.isNull("act_bannerId"))
				{
					ads.setAct_bannerId(json.getString("act_bannerId"));
				}
				if(!json.isNull("act_note"))
				{
					ads.setAct_note(json.getString("act_note"));
				}
				adsList.add(ads);
			}
		}
		catch (JSONException e)
		{	
			e.printStackTrace();
			return null;
		}
		
		return adsList;
	}
	
	
    // 解析订单签名数据，code 为 "0" 时返回订单，否则返回 null
    public static FlowOrderEntity parseFlowOrder(String source) {

        String code = "";
        String ac = "";
        String productName = "";
        String productDesc = "";
        String paymentAmount = "";
        String notifyUrl = "";
        String sign = "";
        
        try {           
            // The entity is created before code is checked but is returned only when code is "0".
            FlowOrderEntity flowOrderEntity = new FlowOrderEntity();
            JSONObject jo = new JSONObject(source);
            // code is required; a response without it throws and yields null.
            code = jo.getString("code");
            
            if ("0".equals(code)) {
                JSONObject data = jo.getJSONObject("data");

                // optString gives an empty string for a missing key, so these fields end up as ""
                // rather than null. data and orderdata themselves are required.
                sign = data.optString("sign");
                flowOrderEntity.setSign(sign);
                JSONObject orderdata = data.getJSONObject("orderdata");

                productName = orderdata.optString("productName");
                productDesc = orderdata.optString("productDesc");
                paymentAmount = orderdata.optString("paymentAmount");
                notifyUrl = orderdata.optString("notifyUrl");
                ac = orderdata.optString("alipayAccount");              
                flowOrderEntity.setAlipayAccount(ac);
                flowOrderEntity.setProductName(productName);
                flowOrderEntity.setProductDesc(productDesc);
                flowOrderEntity.setPaymentAmount(paymentAmount);
                flowOrderEntity.setNotifyUrl(notifyUrl);
                flowOrderEntity.setSign(sign);

                return flowOrderEntity;
            } else {
            	return null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
	
	/**
	 * 获取云平台数据
	 * @return
	 */
	public final ArrayList<NumberEntity> getPlatformPageList()
	{
		// Returns the live list, which only parsePagesWithPlatform fills. parsePages neither
		// clears nor adds to it, so it keeps the platform pages from the last such call.
		return platformPageList;
	}

	/**
	 * provinceList is cleared first, so each call holds only the provinces of its own source.
	 * An entry missing id, name or isMunicipality ends the parse with
	 * null, and the entries added before it remain in the list.
	 */
	public final ArrayList<ProvinceEntity> parseProvinces(String source) {
		provinceList.clear();
		try {
			JSONObject jo = new JSONObject(source);
			JSONArray jArr = jo.getJSONObject("result").getJSONArray("provinces");

			for (int i = 0; i < jArr.length(); i++) {
				ProvinceEntity entity = new ProvinceEntity();
				// getInt also accepts a numeric string such as "5"; any other text throws and ends
				// the parse.
				entity.setProvinceId(jArr.getJSONObject(i).getInt("id"));
				entity.setName(jArr.getJSONObject(i).getString("name")); // 省份名字
				entity.setMunicipality(jArr.getJSONObject(i).getInt("isMunicipality"));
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
	 * @param source
	 *            数据
	 * @return 页面数据
	 */
	public final ArrayList<NumberEntity> parsePages(String source, boolean isCityNational) {
		
		// Copies the current pages first, so a malformed source can put them back before returning
		// null.
		ArrayList<NumberEntity> tempList = new ArrayList<NumberEntity>(pageList);
		pageList.clear();
		totalCount = 0;
		// Marks a page as lacking a usable number. It is read only when isCityNational is true.
		boolean hasNoNumber = false;
		try {
			JSONObject jo = new JSONObject(source);
			JSONObject jresult = jo.getJSONObject("result");
			if(!(jresult.isNull("totalCount")))
			{
				totalCount = jresult.getInt("totalCount");
			}
			JSONArray jArr = jresult.getJSONArray("pages");
			for (int i = 0; i < jArr.length(); i++) {
				JSONObject j = jArr.getJSONObject(i);
				NumberEntity numberEntity = new NumberEntity();
				if(!(j.isNull("pageId")))
				{
					numberEntity.setPageId(j.getString("pageId"));
				}
				
				if(!(j.isNull("catalogIds")))
				{
					// The trimmed value must be at least two characters long; the brackets and
					// quotes are stripped as in findServiceById.
					String catalogIds = j.getString("catalogIds").trim();
					String ids = catalogIds.substring(1,catalogIds.length()-1);
					String str = ids.replaceAll("\"","");
					numberEntity.setCatalogIds(str.split(","));
				}
				
				if(!(j.isNull("name")))
				{
					numberEntity.setName(j.getString("name"));
				}
				
				if(!(j.isNull("numbers")))
				{
					JSONArray numbers = j.getJSONArray("numbers");
					ArrayList<PhonesEntity> phones = new ArrayList<PhonesEntity>();
					int len = numbers.length();
					if (len > 0) {
						for (int k = 0; k < len; k++) {
							PhonesEntity phonesEntity = new PhonesEntity();
							JSONObject temp = numbers.getJSONObject(k);
							String tphone;
							// The null check runs first, so getString is only reached for a
							// present value. The assignment keeps the text for setPhone.
							if(!(temp.isNull("number")) && (!TextUtils.isEmpty(tphone = temp.getString("number"))))
							{
								phonesEntity.setPhone(tphone);
							}
							else
							{
								// One entry without a number flags the whole page, yet the entry
								// is still added to phones. For example,
								// [{"number":"123"},{"desc":"x"}] keeps both entries but flags the
								// page.
								hasNoNumber = true;
							}
							if(!(temp.isNull("desc")))
							{
								phonesEntity.setDesc(temp.getString("desc"));
							}
							if(!(temp.isNull("sourse")))
							{
								phonesEntity.setSourse(temp.getString("sourse"));
							}
							if(!(temp.isNull("type")))
							{
								phonesEntity.setType(temp.getString("type"));
							}
							if(!(temp.isNull("ranking")))
							{
								phonesEntity.setRanking(temp.getString("ranking"));
							}
							if(!(temp.isNull("tag")))
							{
								phonesEntity.setTag(temp.getString("tag"));
							}
							phones.add(phonesEntity);
						}
						numberEntity.setPhones(phones);
					}
					else
					{
						// An empty numbers array leaves phones unset on the page and flags it.
						hasNoNumber = true;
					}
				}
				else
				{
					hasNoNumber = true;
				}
				if(!(j.isNull("logo")))
				{
					numberEntity.setLogo(j.getString("logo"));
				}
				if(!(j.isNull("banner")))
				{
					numberEntity.setBanner(j.getString("banner"));
				}
				if(!(j.isNull("address")))
				{
					numberEntity.setAddress(j.getString("address"));
				}
				
				if(!(j.isNull("website")))
				{
					numberEntity.setWebsite(j.getString("website"));
				}
				if(!(j.isNull("weibo")))
				{
					numberEntity.setWeibo(j.getString("weibo"));
				}
				if(!(j.isNull("link")))
				{
					JSONObject links = j.getJSONObject("link");
					numberEntity.setType(links.getString("type"));
					if(!(links.isNull("path")))
					{
						numberEntity.setPath(links.getString("path"));
					}
					if(!(links.isNull("data")))
					{
						numberEntity.setData(links.getString("data"));
					}
				}
				if(!(j.isNull("dataFrom")))
				{
					numberEntity.setDataFrom(j.getString("dataFrom").trim());
				}
				if(!(j.isNull("distance")))
				{
					numberEntity.setDistance(j.getString("distance").trim());
				}
				if(!(j.isNull("telephone")))
				{
					numberEntity.setTelephone(j.getString("telephone").trim());
				}

				// 需要过滤时跳过缺少号码的页面
				if (isCityNational && hasNoNumber) {
					// The flag is cleared only here. Because isCityNational is fixed for the whole
					// call, a stale flag has no effect when it is false. When it is true, every
					// flagged page reaches this point and resets the flag.
					hasNoNumber = false;
					continue;
				}
				pageList.add(numberEntity);
			}
		} catch (JSONException e) {
			// Restores the pre-call pages into the same list object, so earlier holders see their
			// old data again. totalCount is not restored.
			pageList.clear();
			pageList.addAll(tempList);
			e.printStackTrace();
			return null;
		}
		return pageList;
	}

	/**
	 * 
	 * @param source
	 *            数据
	 * @return 服务数据
	 */
	public final ArrayList<ServiceEntity> parseServices(String source) {
		
		// Snapshot so the previous services can be restored when the JSON is malformed.
		ArrayList<ServiceEntity> tempList = new ArrayList<ServiceEntity>(serviceList);
		serviceList.clear();
		try {
			JSONObject root = new JSONObject(source);
			JSONObject jo = root.getJSONObject("result");
			JSONArray jArr = jo.getJSONArray("services");
			for (int i = 0; i < jArr.length(); i++) {
				JSONObject j = jArr.getJSONObject(i);
				ServiceEntity serviceEntity = new ServiceEntity();
				serviceEntity.setId(j.getString("serviceId"));
				serviceEntity.setName(j.getString("name"));
				if(!(j.isNull("subName")))
				{
					serviceEntity.setSubName(j.getString("subName"));
				}
				if(!(j.isNull("desc")))
				{
					serviceEntity.setDesc(j.getString("desc"));
				}
				if(!(j.isNull("logo")))
				{
					serviceEntity.setLogo(j.getString("logo"));
				}
				if(!(j.isNull("showType")))
				{
					serviceEntity.setShowType(j.getString("showType"));
				}
				if(!(j.isNull("link")))
				{
					JSONObject links = j.getJSONObject("link");
					serviceEntity.setType(links.getString("type"));
					if(!(links.isNull("path")))
					{
						serviceEntity.setPath(links.getString("path"));
					}
					if(!(links.isNull("data")))
					{
						serviceEntity.setData(links.getString("data"));	
					}
				}
				if(!(j.isNull("catalogIds")))
				{
					String catalogIds = j.getString("catalogIds").trim();
					String ids = catalogIds.substring(1,catalogIds.length()-1);
					String strr = ids.replaceAll("\"","");
					serviceEntity.setCatalogIds(strr.split(","));
				}
				if(!(j.isNull("sort")))
				{
					// sort must be an integer string; Integer.parseInt throws
					// NumberFormatException, not JSONException, for other text. A missing sort
					// becomes 0.
					serviceEntity.setSort(Integer.parseInt(j.getString("sort")));
				}
				else
				{
					serviceEntity.setSort(0);
				}
				serviceList.add(serviceEntity);
			}
		} catch (JSONException e) {
			serviceList.clear();
			serviceList.addAll(tempList);
			// Besides restoring the list, the exception text is written to logs.txt through
			// FileStorage.
			FileStorage.getInstance(App.getContext()).writeFile("logs.txt",
					e.toString());
			e.printStackTrace();
			return null;
		}
		
		// Reached only after the whole array parsed, so the DAO never receives a partial list from
		// this call.
		ServiceDao.getInstance(App.getContext()).saveServices(serviceList);
		
		return serviceList;
	}
	
	/**
	 * 
	 * @param source
	 *            数据
	 * @return 目录数据
	 */
	public final ArrayList<CatalogEntity> parseCatalogs(String source) {
	
		// Snapshot so the previous catalogs can be restored when the JSON is malformed.
		ArrayList<CatalogEntity> tempList = new ArrayList<CatalogEntity>(catalogList);
		catalogList.clear();
		try {
			JSONObject root = new JSONObject(source);
			JSONArray jArr = root.getJSONObject("result").getJSONArray("catalogs");
			for (int i = 0; i < jArr.length(); i++) {
				CatalogEntity catalogEntity = new CatalogEntity();
				JSONObject j = jArr.getJSONObject(i);
				catalogEntity.setCatalogId(j.getString("catalogId"));
				catalogEntity.setName(j.getString("name"));
				if(!(j.isNull("pId")))
				{
					catalogEntity.setPId(j.getString("pId")); // 父类ID
				}
				if(!(j.isNull("logo")))
				{
					catalogEntity.setLogo(j.getString("logo"));
				}
				if(!(j.isNull("sort")))
				{
					catalogEntity.setSort(Integer.parseInt(j.getString("sort")));
				}
				else
				{
					catalogEntity.setSort(0);
				}
				if(!(j.isNull("remark")))
				{
					catalogEntity.setRemark(j.getString("remark"));
				}
				else
				{
					// With no remark, the catalog's name is used, so remark is never left unset.
					catalogEntity.setRemark(j.getString("name"));
				}
				catalogList.add(catalogEntity);
			}
		} catch (JSONException e) {
			catalogList.clear();
			catalogList.addAll(tempList);
			e.printStackTrace();
			return null;
		}
		
		// Runs only after a full parse and hands the DAO the complete new list.
		CatalogDao.getInstance(App.getContext()).replaceAll(catalogList);
		
		return catalogList;
	}
	
	
	
	/**
	 * 
	 * @param source
	 *            数据
	 * @return 页面数据
	 */
	public final ArrayList<NumberEntity> parsePagesWithPlatform(String source) {
		
		// Shares pageList with parsePages, so calling either replaces the other's result.
		ArrayList<NumberEntity> tempList = new ArrayList<NumberEntity>(pageList);
		pageList.clear();
		// Unlike pageList, platform pages have no snapshot and are not restored on failure.
		platformPageList.clear();
		totalCount = 0;
		try {
			JSONObject jo = new JSONObject(source);
			JSONObject jresult = jo.getJSONObject("result");
			if(!(jresult.isNull("totalCount")))
			{
				totalCount = jresult.getInt("totalCount");
			}
			JSONArray jArr = jresult.getJSONArray("pages");
			for (int i = 0; i < jArr.length(); i++) {
				JSONObject j = jArr.getJSONObject(i);
				NumberEntity numberEntity = new NumberEntity();
				if(!(j.isNull("pageId")))
				{
					numberEntity.setPageId(j.getString("pageId"));
				}
				
				if(!(j.isNull("catalogIds")))
				{
					String catalogIds = j.getString("catalogIds").trim();
					String strr = catalogIds.substring(1,catalogIds.length()-1);
					String ids = strr.replaceAll("\"","");
					numberEntity.setCatalogIds(ids.split(","));
				}
				
				if(!(j.isNull("name")))
				{
					numberEntity.setName(j.getString("name"));
				}
				
				if(!(j.isNull("numbers")))
				{
					JSONArray numbers = j.getJSONArray("numbers");
					ArrayList<PhonesEntity> phones = new ArrayList<PhonesEntity>();
					int len = numbers.length();
					if (len > 0) {
						for (int k = 0; k < len; k++) {
							PhonesEntity phonesEntity = new PhonesEntity();
							JSONObject temp = numbers.getJSONObject(k);
							// No page is filtered here: entries with a missing or empty number
							// simply have no phone set.
							if(!(temp.isNull("number")))
							{
								String tphone = temp.getString("number");
								if (!TextUtils.isEmpty(tphone)) {
									phonesEntity.setPhone(tphone);
								}
							}
							if(!(temp.isNull("desc")))
							{
								phonesEntity.setDesc(temp.getString("desc"));
							}
							if(!(temp.isNull("sourse")))
							{
								phonesEntity.setSourse(temp.getString("sourse"));
							}
							if(!(temp.isNull("type")))
							{
								phonesEntity.setType(temp.getString("type"));
							}
							if(!(temp.isNull("ranking")))
							{
								phonesEntity.setRanking(temp.getString("ranking"));
							}
							if(!(temp.isNull("tag")))
							{
								phonesEntity.setTag(temp.getString("tag"));
							}
							phones.add(phonesEntity);
						}
						numberEntity.setPhones(phones);
					}
				}
				if(!(j.isNull("logo")))
				{
					numberEntity.setLogo(j.getString("logo"));
				}
				if(!(j.isNull("banner")))
				{
					numberEntity.setBanner(j.getString("banner"));
				}
				if(!(j.isNull("address")))
				{
					numberEntity.setAddress(j.getString("address"));
				}
				
				if(!(j.isNull("website")))
				{
					numberEntity.setWebsite(j.getString("website"));
				}
				if(!(j.isNull("weibo")))
				{
					numberEntity.setWeibo(j.getString("weibo"));
				}
				if(!(j.isNull("link")))
				{
					JSONObject links = j.getJSONObject("link");
					numberEntity.setType(links.getString("type"));
					if(!(links.isNull("path")))
					{
						numberEntity.setPath(links.getString("path"));
					}
					if(!(links.isNull("data")))
					{
						numberEntity.setData(links.getString("data"));
					}
				}
				String dataFrom = null;
				if(!(j.isNull("dataFrom")))
				{
					dataFrom = j.getString("dataFrom").trim();
					numberEntity.setDataFrom(dataFrom);
				}
				if(!(j.isNull("distance")))
				{
					numberEntity.setDistance(j.getString("distance").trim());
				}
				if(!(j.isNull("telephone")))
				{
					numberEntity.setTelephone(j.getString("telephone").trim());
				}
				
				// Only a dataFrom whose trimmed value is exactly "platform" goes to
				// platformPageList. Pages with a missing or different dataFrom go to pageList.
				if("platform".equals(dataFrom))
				{
					platformPageList.add(numberEntity);
				}
				else
				{
					pageList.add(numberEntity);
				}
			}
		} catch (JSONException e) {
			// Only pageList is restored. platformPageList keeps whatever was added before the
			// error.
			pageList.clear();
			pageList.addAll(tempList);
			e.printStackTrace();
			return null;
		}
		// The return value holds only the pages outside platformPageList; read the platform pages
		// through getPlatformPageList.
		return pageList;
	}
}
