/*
 * Joins the first candidate word of each ws entry of a speech-recognition JSON result into one
 * string.
 */
package com.gardavel.huddisplay.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析讯飞听写结果
 */
public class JsonParser {

	/**
	 * 结果形如 {"ws":[{"cw":[{"w":"导航"}]},{"cw":[{"w":"到"}]}]}，取每个 ws 的第一个候选词拼接
	 */
	public static String parseIatResult(String json) {
		StringBuilder ret = new StringBuilder();
		try {
			JSONArray words = new JSONObject(json).getJSONArray("ws");
			for (int i = 0; i < words.length(); i++) {
				JSONArray items = words.getJSONObject(i).getJSONArray("cw");
				ret.append(items.getJSONObject(0).getString("w"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret.toString();
	}
}
