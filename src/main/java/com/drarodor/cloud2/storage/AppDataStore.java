/*
 * Keeps app-wide storage state in one static LockedCache: directory paths under string keys, and
 * parsed JSON documents keyed by their full file path. Call initRootDir first, then initTmpDir or
 * initDownloadDir, because every derived path is built by appending to the cached root. Until the
 * tmp path is cached, every tmp-dir save returns false and every tmp-dir load returns null. The
 * save and load helpers all go through saveJsonFile and loadJsonFile, which write through to disk
 * and keep the in-memory copy, so repeat loads skip the file.
 */
package com.drarodor.cloud2.storage;

import android.content.Context;

import java.io.File;

import org.json.JSONObject;

public class AppDataStore {
	/**
	 * File names for the tmp directory; STARTUP_FILE, SEARCH_DOC_FILE and YUYUE_INFO_FILE are the
	 * fixed names used by the helpers of those names below.
	 */
	public static final String INSPECT_REPORT_FILE = "inspectReport.dat";
	public static final String SEARCH_DOC_FILE = "searchDoc.dat";
	public static final String STARTUP_FILE = "startup.dat";
	public static final String YUYUE_INFO_FILE = "yuyueInfo.dat";
	/**
	 * Static, so one cache serves the whole process; it is a separate instance from
	 * SecondaryDataStore's, so neither store sees the other's entries.
	 */
	private static LockedCache cache = new LockedCache();
	/**
	 * Keys into the cache's object map under which the init methods store directory paths as
	 * Strings; the derived paths end with File.separator, so file names are appended directly.
	 */
	public static final String KEY_ROOT_DIR = "rootDir";
	public static final String KEY_TMP_DIR = "tmpDir";
	public static final String KEY_DOWNLOAD_DIR = "downloadDir";
	public static final String KEY_USER_DIR = "userDir";
	
	/**
	 * Empties only the JSON map; the directory paths stay cached, so later loads re-read and
	 * re-parse the files from disk.
	 */
	public static void clearCache() {
		cache.clearJsonObjects();
	}
	public static JSONObject getJson(String key) {
		return cache.getJsonObject(key);
	}
	public static Object getObject(String key) {
		return cache.getObject(key);
	}
	/**
	 * With isRemove true, the value is replaced by null and the old value returned; the key itself
	 * stays in the cache.
	 */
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
	 * Writes the text, then caches the same object under the full path, so the next loadJsonFile
	 * for that path returns it from memory. A null json writes an empty file and caches null; the
	 * next load then misses the cache and reads empty text that does not parse as a JSON object,
	 * so it returns null.
	 */
	private static boolean saveJsonFile(String fileName,JSONObject json) {
		if(json != null){
			FileUtils.writeText(fileName, json.toString());
			AppDataStore.putJson(fileName, json);
		}else{
			FileUtils.writeText(fileName, "");
			AppDataStore.putJson(fileName, json);
		}
		return true;
	}
	/**
	 * Cache first, then disk: on a miss it reads the file as UTF-8, parses it and caches the
	 * result. A missing file, an unreadable file or text that is not a JSON object yields null
	 * with nothing cached, so the file is tried again on the next call.
	 */
	private static JSONObject loadJsonFile(String fileName) {
		JSONObject json = AppDataStore.getJson(fileName);
		if(json == null){
			try {
				String text = FileLoader.readUtf8Text(fileName);
				if(text != null){
					json = new JSONObject(text);
					AppDataStore.putJson(fileName, json);
				}
			} catch (Exception e) {
				
			}
		}
		return json;
	}
	
	/** 获取文件缓存目录 */
	public static boolean initRootDir(Context context) {
		// When StorageUtils gives no app directory, nothing is cached and false is returned, which
		// leaves every dependent init returning false and getter returning null.
		String rootDir = StorageUtils.getAppDir(context);
		if (rootDir != null) {
            StorageUtils.ensureDir(rootDir);
			putObject(KEY_ROOT_DIR,rootDir);
			return true;
		}
		return false;
	}
	/**
	 * Null until initRootDir has succeeded.
	 */
	public static String getRootDir() {
		Object root = getObject(KEY_ROOT_DIR);
		return root == null ? null : (String)root;
	}
	
	public static boolean initTmpDir(Context context) {
		String rootDir = getRootDir();
		if(rootDir != null) {
			// For a root of A/ this gives A/tmp/; ensureDir runs before the path is cached.
			String tmpDir = rootDir + "tmp" + File.separator;
			StorageUtils.ensureDir(tmpDir);
			putObject(KEY_TMP_DIR,tmpDir);
			return true;
		}
		return false;
	}
	public static boolean initDownloadDir(Context context) {
		String rootDir = getRootDir();
		if(rootDir != null) {
			String downloadDir = rootDir + "download" + File.separator;
			StorageUtils.ensureDir(downloadDir);
			putObject(KEY_DOWNLOAD_DIR,downloadDir);
			return true;
		}
		return false;
	}
	/**
	 * Rebuilds the same path as initDownloadDir and calls ensureDir on each call instead of
	 * reading KEY_DOWNLOAD_DIR, so it works after initRootDir alone.
	 */
	public static String getDownloadDir() {
		String rootDir = getRootDir();
		if( rootDir != null) {
			String downloadDir = rootDir + "download" + File.separator;
			StorageUtils.ensureDir(downloadDir);
			return downloadDir;
			
		}
		return null;
	}
    /**
     * A sibling folder named tempdownload; its path is built on each call and never stored in the
     * cache.
     */
    public static String getTempDownloadDir() {
    	String rootDir = getRootDir();
    	if( rootDir != null) {
    		String downloadDir = rootDir + "tempdownload" + File.separator;
    		StorageUtils.ensureDir(downloadDir);
    		return downloadDir;
			
    	}
    	return null;
    }
	/**
	 * Null until initTmpDir has succeeded.
	 */
	public static String getTmpDir() {
		Object tmp = getObject(KEY_TMP_DIR);
		return tmp == null ? null : (String)tmp;
	}
	/**
	 * Builds a per-user folder under the tmp directory named by the "idcard" preference, e.g.
	 * A/tmp/<value>/, and caches it under KEY_USER_DIR. Returns null and caches nothing if the tmp
	 * path or the preference is absent.
	 */
	public static String initUserDir() {
		String dir = getTmpDir();
		if(dir != null) {
			String user = AppPrefs.getString("idcard",null);
			if(user != null) {
				String userDir = dir + user + File.separator;
				StorageUtils.ensureDir(userDir);
				putObject(KEY_USER_DIR,userDir);
				return userDir;
			}
		}
		return null;
	}
	/**
	 * Each numbered saveTmpJsonN and loadTmpJsonN resolves fileName against the same tmp directory
	 * and shares the one JSON cache. A file saved through any variant is therefore returned by any
	 * load variant given the same name.
	 */
	public static boolean saveTmpJson1(JSONObject json,String fileName){
		String dir = getTmpDir();
		if(dir!=null){
			// The cache key is the full path, e.g. A/tmp/x.dat, so the same name in another
			// directory is a separate entry.
			return saveJsonFile(dir+fileName, json);
		}
		return false;
	}
	
	public static JSONObject loadTmpJson1(String fileName){
		String dir = getTmpDir();
		if(dir!=null){
			return loadJsonFile(dir+fileName);
		}
		return null;
	}
	public static boolean saveTmpJson2(JSONObject json,String fileName){
		String dir = getTmpDir();
		if(dir!=null){
			return saveJsonFile(dir+fileName, json);
		}
		return false;
	}
	public static boolean saveTmpJson3(JSONObject json,String fileName){
		String dir = getTmpDir();
		if(dir!=null){
			return saveJsonFile(dir+fileName, json);
		}
		return false;
	}
	public static JSONObject loadTmpJson3(String fileName){
		String dir = getTmpDir();
		if(dir!=null){
			return loadJsonFile(dir+fileName);
		}
		return null;
	}
	public static boolean saveTmpJson4(JSONObject json,String fileName){
		String dir = getTmpDir();
		if(dir!=null){
			return saveJsonFile(dir+fileName, json);
		}
		return false;
	}
	public static JSONObject loadTmpJson4(String fileName){
		String dir = getTmpDir();
		if(dir!=null){
			return loadJsonFile(dir+fileName);
		}
		return null;
	}
	public static boolean saveTmpJson5(JSONObject json,String fileName){
		String dir = getTmpDir();
		if(dir!=null){
			return saveJsonFile(dir+fileName, json);
		}
		return false;
	}
	public static JSONObject loadTmpJson5(String fileName){
		String dir = getTmpDir();
		if(dir!=null){
			return loadJsonFile(dir+fileName);
		}
		return null;
	}
	public static boolean saveTmpJson6(JSONObject json,String fileName){
		String dir = getTmpDir();
		if(dir!=null){
			return saveJsonFile(dir+fileName, json);
		}
		return false;
	}
	public static JSONObject loadTmpJson6(String fileName){
		String dir = getTmpDir();
		if(dir!=null){
			return loadJsonFile(dir+fileName);
		}
		return null;
	}
	/**
	 * The startup document always lives at the tmp path plus STARTUP_FILE; callers pass no name.
	 */
	public static boolean saveStartupJson(JSONObject json){
		String dir = getTmpDir();
		if(dir!=null){
			return saveJsonFile(dir+STARTUP_FILE, json);
		}
		return false;
	}
	public static JSONObject loadStartupJson(){
		String dir = getTmpDir();
		if(dir!=null){
			return loadJsonFile(dir+STARTUP_FILE);
		}
		return null;
	}
	public static boolean saveTmpJson7(JSONObject json,String fileName){
		String dir = getTmpDir();
		if(dir!=null){
			return saveJsonFile(dir+fileName, json);
		}
		return false;
	}
	public static JSONObject loadTmpJson7(String fileName){
		String dir = getTmpDir();
		if(dir!=null){
			return loadJsonFile(dir+fileName);
		}
		return null;
	}
	public static boolean saveTmpJson8(JSONObject json,String fileName){
		String dir = getTmpDir();
		if(dir!=null){
			return saveJsonFile(dir+fileName, json);
		}
		return false;
	}
	public static JSONObject loadTmpJson8(String fileName){
		String dir = getTmpDir();
		if(dir!=null){
			return loadJsonFile(dir+fileName);
		}
		return null;
	}
	
	public static boolean saveTmpJson9(JSONObject json,String fileName){
		String dir = getTmpDir();
		if(dir!=null){
			return saveJsonFile(dir+fileName, json);
		}
		return false;
	}
	public static JSONObject loadTmpJson9(String fileName){
		String dir = getTmpDir();
		if(dir!=null){
			return loadJsonFile(dir+fileName);
		}
		return null;
	}
	
	public static boolean saveTmpJson10(JSONObject json,String fileName){
		String dir = getTmpDir();
		if(dir!=null){
			return saveJsonFile(dir+fileName, json);
		}
		return false;
	}
	
	public static JSONObject loadTmpJson10(String fileName){
		String dir = getTmpDir();
		if(dir!=null){
			return loadJsonFile(dir+fileName);
		}
		return null;
	}
	
	public static boolean saveTmpJson11(JSONObject json,String fileName){
		String dir = getTmpDir();
		if(dir!=null){
			return saveJsonFile(dir+fileName, json);
		}
		return false;
	}
	
	public static JSONObject loadTmpJson11(String fileName){
		String dir = getTmpDir();
		if(dir!=null){
			return loadJsonFile(dir+fileName);
		}
		return null;
	}
	
	public static boolean saveTmpJson12(JSONObject json,String fileName){
		String dir = getTmpDir();
		if(dir!=null){
			return saveJsonFile(dir+fileName, json);
		}
		return false;
	}
	
	public static JSONObject loadTmpJson12(String fileName){
		String dir = getTmpDir();
		if(dir!=null){
			return loadJsonFile(dir+fileName);
		}
		return null;
	}
	
	public static boolean saveTmpJson13(JSONObject json,String fileName){
		String dir = getTmpDir();
		if(dir!=null){
			return saveJsonFile(dir+fileName, json);
		}
		return false;
	}
	
	public static JSONObject loadTmpJson13(String fileName){
		String dir = getTmpDir();
		if(dir!=null){
			return loadJsonFile(dir+fileName);
		}
		return null;
	}
	public static boolean saveTmpJson14(JSONObject json,String fileName){
		String dir = getTmpDir();
		if(dir!=null){
			return saveJsonFile(dir+fileName, json);
		}
		return false;
	}
	
	public static JSONObject loadTmpJson14(String fileName){
		String dir = getTmpDir();
		if(dir!=null){
			return loadJsonFile(dir+fileName);
		}
		return null;
	}
	public static boolean saveTmpJson15(JSONObject json,String fileName){
		String dir = getTmpDir();
		if(dir!=null){
			return saveJsonFile(dir+fileName, json);
		}
		return false;
	}
	
	public static JSONObject loadTmpJson15(String fileName){
		String dir = getTmpDir();
		if(dir!=null){
			return loadJsonFile(dir+fileName);
		}
		return null;
	}
	public static boolean saveTmpJson16(JSONObject json,String fileName){
		String dir = getTmpDir();
		if(dir!=null){
			return saveJsonFile(dir+fileName, json);
		}
		return false;
	}
	
	public static JSONObject loadTmpJson16(String fileName){
		String dir = getTmpDir();
		if(dir!=null){
			return loadJsonFile(dir+fileName);
		}
		return null;
	}
	public static boolean saveTmpJson17(JSONObject json,String fileName){
		String dir = getTmpDir();
		if(dir!=null){
			return saveJsonFile(dir+fileName, json);
		}
		return false;
	}
	
	public static JSONObject loadTmpJson17(String fileName){
		String dir = getTmpDir();
		if(dir!=null){
			return loadJsonFile(dir+fileName);
		}
		return null;
	}
	public static boolean saveTmpJson18(JSONObject json,String fileName){
		String dir = getTmpDir();
		if(dir!=null){
			return saveJsonFile(dir+fileName, json);
		}
		return false;
	}
	
	public static JSONObject loadTmpJson18(String fileName){
		String dir = getTmpDir();
		if(dir!=null){
			return loadJsonFile(dir+fileName);
		}
		return null;
	}
	public static boolean saveTmpJson19(JSONObject json,String fileName){
		String dir = getTmpDir();
		if(dir!=null){
			return saveJsonFile(dir+fileName, json);
		}
		return false;
	}
	
	public static JSONObject loadTmpJson19(String fileName){
		String dir = getTmpDir();
		if(dir!=null){
			return loadJsonFile(dir+fileName);
		}
		return null;
	}
	public static boolean saveTmpJson20(JSONObject json,String fileName){
		String dir = getTmpDir();
		if(dir!=null){
			return saveJsonFile(dir+fileName, json);
		}
		return false;
	}
	
	public static JSONObject loadTmpJson20(String fileName){
		String dir = getTmpDir();
		if(dir!=null){
			return loadJsonFile(dir+fileName);
		}
		return null;
	}
	
	/**
	 * Gives the same result as loadTmpJson1 for the same name.
	 */
	public static JSONObject loadTmpJson21(String fileName){
		String dir = getTmpDir();
		if(dir!=null){
			return loadJsonFile(dir+fileName);
		}
		return null;
	}
	
	public static boolean saveSearchDocJson(JSONObject json){
		String dir = getTmpDir();
		if(dir!=null){
			return saveJsonFile(dir+SEARCH_DOC_FILE, json);
		}
		return false;
	}
	/**
	 * Despite the get prefix, this loads like the others: cache first, then the file.
	 */
	public static JSONObject getSearchDocJson(){
		String dir = getTmpDir();
		if(dir!=null){
			return loadJsonFile(dir+SEARCH_DOC_FILE);
		}
		return null;
	}
	public static boolean saveYuyueInfoJson(JSONObject json){
		String dir = getTmpDir();
		if(dir!=null){
			return saveJsonFile(dir+YUYUE_INFO_FILE, json);
		}
		return false;
	}
	public static JSONObject getYuyueInfoJson(){
		String dir = getTmpDir();
		if(dir!=null){
			return loadJsonFile(dir+YUYUE_INFO_FILE);
		}
		return null;
	}
	// 同一方法的其它名称
	public static boolean saveTmpJson(JSONObject json,String fileName) { return saveTmpJson1(json, fileName); }
	/**
	 * saveTmpJson and these loads forward to variant 1, so they touch the same files and cache
	 * entries as every other tmp helper.
	 */
	public static JSONObject loadTmpJson(String fileName) { return loadTmpJson1(fileName); }
	public static JSONObject loadCachedJson(String fileName) { return loadTmpJson1(fileName); }
	public static JSONObject loadCacheJson(String fileName) { return loadTmpJson1(fileName); }
	/**
	 * Returns the download directory path, creating the folder through getDownloadDir, or null
	 * before initRootDir.
	 */
	public static String getImageOptions() { return getDownloadDir(); }
}
