/*
 * Follows AppDataStore's pattern with its own static LockedCache and keys. initRootDir2 caches the
 * app directory, and the JSON helpers read and write files under the root plus "download2",
 * keeping parsed objects in memory keyed by full path. Because its cache is separate,
 * AppDataStore.clearCache leaves entries here untouched. The save helpers return false and the
 * load helpers return null until initRootDir2 has succeeded.
 */
package com.drarodor.cloud2.storage;

import android.content.Context;

import java.io.File;

import org.json.JSONObject;

public class SecondaryDataStore {
	private static LockedCache cache = new LockedCache();
	public static final String KEY_ROOT_DIR2 = "rootDir2";
	public static final String KEY_DOWNLOAD_DIR2 = "downloadDir2";
	
	public static JSONObject getJson(String key) {
		return cache.getJsonObject(key);
	}
	public static Object getObject(String key) {
		return cache.getObject(key);
	}
	public static Object takeObject(String key,boolean isRemove) {
		return cache.takeObject(key,isRemove);
	}
	public static Object putObject(String key,Object o) {
		return cache.putObject(key, o);
	}
	public static JSONObject putJson(String key,JSONObject o) {
		return cache.putJsonObject(key, o);
	}
	
	/**
	 * Caching the object under the full path lets loadJsonFile return it without reading. A null
	 * json writes an empty file and leaves a null entry, so the next load reads the file again.
	 */
	private static boolean saveJsonFile(String fileName,JSONObject json) {
		if(json != null){
			FileUtils.writeText(fileName, json.toString());
			putJson(fileName, json);
		}else{
			FileUtils.writeText(fileName, "");
			putJson(fileName, json);
		}
		return true;
	}
	/**
	 * On a cache miss it reads UTF-8 text; a parse failure is caught and yields null with nothing
	 * cached.
	 */
	private static JSONObject loadJsonFile(String fileName) {
		JSONObject json = getJson(fileName);
		if(json == null){
			try {
				String text = null;
				text = FileLoader.readUtf8Text(fileName);
				if(text != null){
					json = new JSONObject(text);
					putJson(fileName, json);
				}
			} catch (Exception e) {
				
			}
		}
		return json;
	}
	
	/** 获取文件缓存目录 */
	public static boolean initRootDir2(Context context) {
		String rootDir = StorageUtils.getAppDir(context);
		if (rootDir != null) {
            StorageUtils.ensureDir(rootDir);
			putObject(KEY_ROOT_DIR2,rootDir);
			return true;
		}
		return false;
	}
	public static String getRootDir2() {
		Object root = getObject(KEY_ROOT_DIR2);
		return root == null ? null : (String)root;
	}
	
	public static boolean initDownloadDir2(Context context) {
		String rootDir = getRootDir2();
		if(rootDir != null) {
			String downloadDir = rootDir + "download2" + File.separator;
			StorageUtils.ensureDir(downloadDir);
			putObject(KEY_DOWNLOAD_DIR2,downloadDir);
			return true;
		}
		return false;
	}
	/**
	 * initDownloadDir2 caches this path under KEY_DOWNLOAD_DIR2, but this getter recomputes it
	 * from the root and calls ensureDir on each call without reading that key.
	 */
	public static String getDownloadDir2() {
		String rootDir = getRootDir2();
		if( rootDir != null) {
			String downloadDir = rootDir + "download2" + File.separator;
			StorageUtils.ensureDir(downloadDir);
			return downloadDir;
		}
		return null;
	}
	/**
	 * All save and load variants here share getDownloadDir2 and one cache. For example,
	 * saveDownloadJson1(j, "a.dat") followed by loadDownloadJson5("a.dat") returns j from memory.
	 */
	public static boolean saveDownloadJson1(JSONObject json,String fileName){
		String dir = getDownloadDir2();
		if(dir!=null){
			return saveJsonFile(dir+fileName, json);
		}
		return false;
	}
	public static boolean saveDownloadJson2(JSONObject json,String fileName){
		String dir = getDownloadDir2();
		if(dir!=null){
			return saveJsonFile(dir+fileName, json);
		}
		return false;
	}
	public static JSONObject loadDownloadJson3(String fileName){
		String dir = getDownloadDir2();
		if(dir!=null){
			return loadJsonFile(dir+fileName);
		}
		return null;
	}
	public static boolean saveDownloadJson3(JSONObject json,String fileName){
		String dir = getDownloadDir2();
		if(dir!=null){
			return saveJsonFile(dir+fileName, json);
		}
		return false;
	}
	public static boolean saveDownloadJson4(JSONObject json,String fileName){
		String dir = getDownloadDir2();
		if(dir!=null){
			return saveJsonFile(dir+fileName, json);
		}
		return false;
	}
	public static JSONObject loadDownloadJson4(String fileName){
		String dir = getDownloadDir2();
		if(dir!=null){
			return loadJsonFile(dir+fileName);
		}
		return null;
	}
	public static JSONObject loadDownloadJson5(String fileName){
		String dir = getDownloadDir2();
		if(dir!=null){
			return loadJsonFile(dir+fileName);
		}
		return null;
	}
	public static JSONObject loadDownloadJson6(String fileName){
		String dir = getDownloadDir2();
		if(dir!=null){
			return loadJsonFile(dir+fileName);
		}
		return null;
	}
}
