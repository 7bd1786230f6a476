/*
 * Parses JSON reply text into a package list, a list of upgrade checks or weather data. Each
 * method returns null for null or empty text; otherwise it returns a new object whose retCode and
 * message come from the root, and it reads the data part only when retCode is 0. Parse errors are
 * printed and not rethrown, so the caller still gets an object holding whatever was read before
 * the key that failed.
 */
package com.gardavel.huddisplay.http;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpCallbackParser {

	/**
	 * 查询包列表
	 */
	public static BaseListACK<PackMessageInfo> paserPackInfos(String strData) {

		// Returning null here separates "no reply" from a reply that is not valid JSON, which
		// still returns an object with retCode at its default of -1.
		if (TextUtils.isEmpty(strData)) {
			return null;
		}

		BaseListACK<PackMessageInfo> obj = new BaseListACK<PackMessageInfo>();
		try {
			JSONObject rootObj = new JSONObject(strData);
			// getInt and getString throw when a key is absent. A reply without retCode therefore
			// keeps retCode -1, and one without message skips the data part.
			obj.retCode = rootObj.getInt("retCode");
			obj.message = rootObj.getString("message");

			if (obj.retCode == 0) {
				JSONArray array = rootObj.getJSONArray("data");
				// Every key below is required, and a missing one throws and ends the loop. Items
				// already added stay in data, so if the third entry lacks packSize, data holds two
				// items.
				for (int i = 0; i < array.length(); i++) {
					PackMessageInfo info = new PackMessageInfo();
					JSONObject aObj = array.getJSONObject(i);
					info.id = aObj.getInt("id");
					info.areaId = aObj.getString("areaId");
					info.cityName = aObj.getString("cityName");
					info.createTime = aObj.getString("createTime");
					info.lastUpdate = aObj.getString("lastUpdate");
					info.packSize = aObj.getString("packSize");
					info.packType = aObj.getInt("packType");
					info.version = aObj.getString("version");
					obj.data.add(info);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return obj;

	}

	/**
	 * 检测升级包列表
	 */
	public static BaseListACK<PackUpdateInfo> paserPackUpdateInfos(String strData) {

		if (TextUtils.isEmpty(strData)) {
			return null;
		}

		BaseListACK<PackUpdateInfo> obj = new BaseListACK<PackUpdateInfo>();
		try {
			JSONObject rootObj = new JSONObject(strData);
			obj.retCode = rootObj.getInt("retCode");
			obj.message = rootObj.getString("message");

			if (obj.retCode == 0) {
				JSONArray array = rootObj.getJSONArray("data");
				for (int i = 0; i < array.length(); i++) {
					PackUpdateInfo item = new PackUpdateInfo();
					JSONObject aObj = array.getJSONObject(i);
					item.areaId = aObj.getString("areaId");
					item.packType = aObj.getInt("packType");
					item.crrVersion = aObj.getString("crrVersion");
					item.flag = aObj.getInt("flag");

					// Version details come from a nested info object in each entry, and an entry
					// without it stops parsing at that point.
					JSONObject info = aObj.getJSONObject("info");
					item.id = info.getInt("id");
					item.versionName = info.getString("versionName");
					item.versionDesc = info.getString("versionDesc");
					item.version = info.getInt("version");
					item.deviceType = info.getString("deviceType");
					item.fileName = info.getString("fileName");
					item.packPath = info.getString("packPath");
					item.packAssort = info.getString("packAssort");
					item.strategy = info.getInt("strategy");
					item.pass = info.getInt("pass");

					obj.data.add(item);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return obj;

	}



	public static WeatherInfo paserWeather(String strData) {

		if (TextUtils.isEmpty(strData)) {
			return null;
		}

		WeatherInfo obj = new WeatherInfo();
		try {
			JSONObject rootObj = new JSONObject(strData);
			obj.retCode = rootObj.getInt("retCode");
			obj.message = rootObj.getString("message");

			if (obj.retCode == 0) {
				// A failure on any key leaves that field and the ones after it null while retCode
				// still reads 0.
				JSONObject dataObj = rootObj.getJSONObject("data");
				obj.tip = dataObj.getString("tip");
				obj.curTemp = dataObj.getString("curTemp");
				obj.winDirect = dataObj.getString("winDirect");
				obj.windClass = dataObj.getString("windClass");
				obj.maxTemp = dataObj.getString("maxTemp");
				obj.minTemp = dataObj.getString("minTemp");
				obj.type = dataObj.getString("type");
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return obj;

	}

}
