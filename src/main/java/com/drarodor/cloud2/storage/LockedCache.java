/*
 * Holds two HashMaps, one for arbitrary objects and one for JSONObjects, guarded by a single
 * ReentrantLock. Reads and writes wait up to lockTimeoutSeconds for the lock, and on timeout or
 * interruption they return null and change nothing. clearJsonObjects waits without a limit.
 */
package com.drarodor.cloud2.storage;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

/**
 * 线程同步的HashMap
 */
public class LockedCache {
	private final ReentrantLock lock = new ReentrantLock();
	/**
	 * 10 * 5 = 50 seconds.
	 */
	private final int lockTimeoutSeconds = 10 * 5;
	private HashMap<String, Object> objects = new HashMap<String, Object>();
	//专用于JSONObject的cache
	private HashMap<String, JSONObject> jsonObjects = new HashMap<String, JSONObject>();

	public void clearJsonObjects() {
		lock.lock();
		try {
			jsonObjects.clear();
		} finally {
			lock.unlock();
		}
	}

	public JSONObject getJsonObject(String key) {
		return takeJsonObject(key, false);
	}
	public JSONObject takeJsonObject(String key,boolean isRemove) {
		JSONObject o = null;
		try {
			if(lock.tryLock(lockTimeoutSeconds, TimeUnit.SECONDS)) {
				// With isRemove, the entry is overwritten with null rather than deleted; for a
				// missing key this adds a null entry, unlike takeObject.
				if(jsonObjects != null) o = isRemove?jsonObjects.put(key, null):jsonObjects.get(key);
				lock.unlock();
			}
		} catch(Exception e) {
		}
		return o;
	} 

	public JSONObject putJsonObject(String key,JSONObject o) {
		JSONObject old = null;
		try {
			if(lock.tryLock(lockTimeoutSeconds, TimeUnit.SECONDS)) {
				old = jsonObjects.put(key, o);
				lock.unlock();
			}
		} catch(Exception e) {
		}
		return old;
	} 

	public Object getObject(String key) {
		return takeObject(key, false);
	}
	
	public Object takeObject(String key,boolean isRemove) {
		Object o = null;
		try {
			if(lock.tryLock(lockTimeoutSeconds, TimeUnit.SECONDS)) {
				// The containsKey guard makes a missing key return null without adding an entry.
				if(objects.containsKey(key)) {
					o = isRemove?objects.put(key, null):objects.get(key);
				}
				lock.unlock();
			}
		} catch(Exception e) {
		}
		return o;
	} 
	public Object putObject(String key,Object o) {
		Object old = null;
		try {
			if(lock.tryLock(lockTimeoutSeconds, TimeUnit.SECONDS)) {
				old = objects.put(key, o);
				lock.unlock();
			}
		} catch(Exception e) {
		}
		return old;
	} 
}
