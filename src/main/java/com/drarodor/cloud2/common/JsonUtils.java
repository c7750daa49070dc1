/*
 * Wraps org.json lookups so that missing keys, wrong types, null containers and malformed text do
 * not throw. Each helper catches every exception and returns null, 0 or false instead. The key
 * getters use JSONObject's strict get methods, and the index getters use opt plus a cast, so in
 * both cases a value of the wrong shape becomes the fallback. A stored 0 or false and a missing
 * key look the same to callers. The long list at the end only renames these helpers.
 */
package com.drarodor.cloud2.common;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Json解析
 */
public class JsonUtils {

    public static String optString(JSONObject dict, String key) {
        String resultStr = null;
        try {
            // Unlike JSONObject.optString, which returns "" for a missing key, this returns null.
            // A null dict is also caught and gives null.
            resultStr = dict.getString(key);
        } catch (Exception e) {
        }
        return resultStr;
    }

    public static int optInt(JSONObject dict, String key) {
        int resultInt = 0;
        try {
            // getInt may coerce a numeric string. A missing key or a value that cannot become an
            // int leaves 0.
            resultInt = dict.getInt(key);
        } catch (Exception e) {
        }
        return resultInt;
    }

    public static long optLong(JSONObject dict, String key) {
        long result = 0;
        try {
            result = dict.getLong(key);
        } catch (Exception e) {
        }
        return result;
    }

    public static boolean optBoolean(JSONObject dict, String key) {
        boolean result = false;
        // A result of false covers a stored false as well as a missing or non-boolean value.
        try {
            result = dict.getBoolean(key);
        } catch (Exception e) {
        }
        return result;
    }

    public static double optDouble(JSONObject dict, String key) {
        double result = 0;
        try {
            result = dict.getDouble(key);
        } catch (Exception e) {
        }
        return result;
    }

    public static JSONObject optJSONObject(JSONObject dict, String key) {
        JSONObject json = null;

        try {
            // The cast turns any non-object value, such as a string or an array, into a caught
            // ClassCastException and a null result.
            json = (JSONObject) dict.get(key);
        } catch (Exception e) {
        }

        return json;
    }

    public static JSONObject parseJsonObject(String resStr) {
        JSONObject resultData = null;
        try {
            // Null or malformed text yields null instead of a JSONException.
            resultData = new JSONObject(resStr);
        } catch (Exception e) {}
        return resultData;

    }

    public static JSONArray optJSONArray(JSONObject jData, String dataList) {
        JSONArray jsonArray = null;
        try {
            // A missing key or a non-array value yields null.
            jsonArray = jData.getJSONArray(dataList);
        } catch (Exception e) {

        }
        return jsonArray;
    }

    public static JSONObject getJsonObjectAt(JSONArray jArray, int i) {
        JSONObject array = null;
        try {
            // opt returns null for an index out of range, so that case needs no exception. A
            // non-object element fails the cast and also gives null.
            array = (JSONObject) jArray.opt(i);
        } catch (Exception e) {
        }
        return array;
    }

    /**
     * 安全的put方式
     */
    public static void putSafely(JSONObject json, String key, Object value) {
        try {
            // Exceptions from put, such as for a non-finite number, are swallowed, as is a null
            // json. The object may then be left unchanged without any signal.
            json.put(key, value);
        } catch (Exception e) {

        }
    }
    
    public static JSONArray getJsonArrayAt(JSONArray jArray, int i) {
        JSONArray array = null;
        try {
            // Uses the same pattern for nested arrays; a non-array element gives null.
            array = (JSONArray) jArray.opt(i);
        } catch (Exception e) {
        }
        return array;
    }

    // 同一方法的其它名称
    public static String getString(JSONObject dict, String key) { return optString(dict, key); }
    public static String getStringField(JSONObject dict, String key) { return optString(dict, key); }
    public static String getJsonString(JSONObject dict, String key) { return optString(dict, key); }
    public static int getInt(JSONObject dict, String key) { return optInt(dict, key); }
    public static int getNumber(JSONObject dict, String key) { return optInt(dict, key); }
    public static double getDouble(JSONObject dict, String key) { return optDouble(dict, key); }
    public static boolean getBoolean(JSONObject dict, String key) { return optBoolean(dict, key); }
    public static JSONObject getJSONObject(JSONObject dict, String key) { return optJSONObject(dict, key); }
    public static JSONObject getJsonObject(JSONObject dict, String key) { return optJSONObject(dict, key); }
    public static JSONObject getObject(JSONObject dict, String key) { return optJSONObject(dict, key); }
    public static JSONArray getJSONArray(JSONObject dict, String key) { return optJSONArray(dict, key); }
    public static JSONArray getJsonArray(JSONObject dict, String key) { return optJSONArray(dict, key); }
    public static JSONArray getArray(JSONObject dict, String key) { return optJSONArray(dict, key); }
    public static JSONArray parseArray(JSONObject dict, String key) { return optJSONArray(dict, key); }
    public static JSONObject parseObject(String resStr) { return parseJsonObject(resStr); }
    public static JSONObject parse(String resStr) { return parseJsonObject(resStr); }
    public static JSONObject parseJson(String resStr) { return parseJsonObject(resStr); }
    public static JSONObject toJsonObject(String resStr) { return parseJsonObject(resStr); }
    public static JSONObject toJSONObject(String resStr) { return parseJsonObject(resStr); }
    public static JSONObject getObjectAt(JSONArray jArray, int i) { return getJsonObjectAt(jArray, i); }
    public static JSONObject getJSONObjectAt(JSONArray jArray, int i) { return getJsonObjectAt(jArray, i); }
    public static JSONObject getJSONObject(JSONArray jArray, int i) { return getJsonObjectAt(jArray, i); }
    public static JSONObject getJsonObject(JSONArray jArray, int i) { return getJsonObjectAt(jArray, i); }
    public static JSONObject getObject(JSONArray jArray, int i) { return getJsonObjectAt(jArray, i); }
    public static JSONObject getArrayItem(JSONArray jArray, int i) { return getJsonObjectAt(jArray, i); }
    public static JSONObject getArrayObject(JSONArray jArray, int i) { return getJsonObjectAt(jArray, i); }
    public static JSONObject getItem(JSONArray jArray, int i) { return getJsonObjectAt(jArray, i); }
}
