/*
 * Loads bundled yellow-page data from text files in assets, parses it with DataParser2 and stores
 * the results through the DAOs. findServiceEntity reads the numbers file for a single lookup by
 * number. loadNumbers prefers a copy kept in FileStorage and reads the asset only when that copy
 * is empty, then saves the parsed entries. loadRegions reads the province and city files and saves
 * each non-empty parsed list. Read failures are printed, and parsing continues with whatever text
 * was collected.
 */
package com.zentezo.yellowpage.utils;

import android.content.Context;
import android.text.TextUtils;

import com.zentezo.yellowpage.database.CityDao;
import com.zentezo.yellowpage.database.FileStorage;
import com.zentezo.yellowpage.database.NumberDao;
import com.zentezo.yellowpage.database.ProvinceDao;
import com.zentezo.yellowpage.parser.DataParser2;
import com.zentezo.yellowpage.entity.CityEntity;
import com.zentezo.yellowpage.entity.NumberEntity;
import com.zentezo.yellowpage.entity.ProvinceEntity;
import com.zentezo.yellowpage.entity.ServiceEntity;
import com.zentezo.yellowpage.main.App;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class InitLocalData {
	private Context context;
	/**
	 * Created in the constructor; within this class only loadRegions uses this field, to parse
	 * provinces.
	 */
	private DataParser2 parser;
	public InitLocalData(Context context){
		this.context = context;
		this.parser = new DataParser2();
	}
	
	/**
	 * 加载服务商的详细信息
	 * 
	 * @param nums
	 *            电话号码
	 */
	public ServiceEntity findServiceEntity(String nums) {
		ServiceEntity serviceEntity = new ServiceEntity();
		String line = "";
		String responseString = "";
		StringBuilder builder = new StringBuilder("");

		try {
			// 读取assets目录下的asp_yp_numbers.txt文件内容
			try (InputStream inputStream = context.getResources().getAssets()
					.open("asp_yp_numbers.txt");
					InputStreamReader stream = new InputStreamReader(inputStream);
					BufferedReader reader = new BufferedReader(stream)) {
				while ((line = reader.readLine()) != null) {
					// readLine strips line breaks, so lines are joined with no separator and the
					// file must parse as one continuous string.
					builder.append(line);
				}
			}
			responseString = builder.toString();
			
		} catch (Exception e) {
			// On a read failure, null is passed on to findServiceById.
			responseString = null;
			e.printStackTrace();
		}
		// 根据电话号码生成服务商的详细信息
		DataParser2 parser = new DataParser2();
		// Re-reads and re-parses the whole asset on every call; nothing is cached here.
		serviceEntity = DataParser2.findServiceById(responseString, nums);
		

		return serviceEntity;
	}
	
	/**
	 * 加载服务商列表
	 */
	public boolean loadNumbers(){
		String line = "";
		String responseString = null;
		ArrayList<NumberEntity> list = new ArrayList<NumberEntity>();	
		StringBuilder builder = new StringBuilder("");
		boolean result = false;
		try {
			// A non-empty stored copy takes priority over the bundled asset.
			responseString = FileStorage.getInstance(context).readFile("asp_yp_numbers.txt");
			if(TextUtils.isEmpty(responseString)) {
				// 读取assets目录下的asp_yp_numbers.txt文件内容
				try (InputStream inputStream = context.getResources().getAssets()
						.open("asp_yp_numbers.txt");
						InputStreamReader stream = new InputStreamReader(inputStream);
						BufferedReader reader = new BufferedReader(stream)) {
					while ((line = reader.readLine()) != null) {
						builder.append(line);
					}
				}
				responseString = builder.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		DataParser2 parser = new DataParser2();
		
		// If readFile threw, responseString is still null and the asset was never read, so null
		// reaches parsePages.
		list = parser.parsePages(responseString, false);
		if (list != null && list.size() > 0) {
			// The DAO is obtained with the application context, not the context held by this
			// object.
			NumberDao pd = NumberDao.getInstance(App.getContext());
			pd.saveNumbers(list);
			result = true;
		}
		// True only when at least one entry was parsed and handed to the DAO.
		return result;
	}
	
	/**
	 * 加载地区列表
	 */
	public void loadRegions(){
		String line1 = "";
		String line2 = "";
		StringBuilder builder1 = new StringBuilder("");
		StringBuilder builder2 = new StringBuilder("");
		JSONObject rootjson = null;
		JSONArray jay = null;
		
		try {
			// 读取assets目录下的asp_yp_province.txt文件内容
			try (InputStream inputStream1 = context.getResources().getAssets().open("asp_yp_province.txt");
					InputStreamReader stream1 = new InputStreamReader(inputStream1);
					BufferedReader reader1 = new BufferedReader(stream1)) {
				while ((line1 = reader1.readLine()) != null) {
					builder1.append(line1);
					
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// If the asset read failed, builder1 is empty or partial and is parsed as it is.
		ArrayList<ProvinceEntity> list = parser.parseProvinces(builder1.toString());
		// Provinces are saved only when at least one entry is parsed, so an empty list is
		// discarded.
		if (list != null && list.size() > 0) {
			ProvinceDao pd = ProvinceDao.getInstance(App.getContext());
			pd.saveProvinces(list);

		}
		
		try {
			// 读取assets目录下的asp_yp_citys.txt文件内容
			try (InputStream inputStream2 = context.getResources().getAssets().open("asp_yp_citys.txt");
					InputStreamReader stream2 = new InputStreamReader(inputStream2);
					BufferedReader reader2 = new BufferedReader(stream2)) {
				while ((line2 = reader2.readLine()) != null) {
					builder2.append(line2);
				}
			}
	
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try{
			// If parsing fails here or on any element, the catch below ends the loop; cities from
			// elements handled before the failure stay saved.
			rootjson = new JSONObject(builder2.toString());
			jay = rootjson.getJSONArray("pcs");
			
			for (int i = 0; i < jay.length(); i++) {
				JSONObject json = jay.getJSONObject(i);
				
				String line = "";
				if (json instanceof JSONObject) {
					line = NBSJSONObjectInstrumentation.toString(json);
				} else {
					line = json.toString();
				}
				
				// Each element of "pcs" is turned back into text and parsed on its own, so cities
				// are saved one group at a time.
				ArrayList<CityEntity> list2 = DataParser2.parseCities(line);
				// Same rule as provinces: an empty city list is not saved.
				if (list2 != null && list2.size() > 0) {
					CityDao cd = CityDao.getInstance(App.getContext());
					cd.saveAll(list2);
					
				}
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
}
