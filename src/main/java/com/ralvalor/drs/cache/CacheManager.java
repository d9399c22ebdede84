/*
 * Declares a string-keyed cache: store, read, invalidate, delay, existence check and full
 * clearing.
 */
package com.ralvalor.drs.cache;

/**
 * 缓存管理器
 */
public interface CacheManager {
	void put(String key, Object object);

	Object get(String key);

	void invalid(String key);

	void delay(String key);

	boolean isExists(String key);

	void clearAll();

}
