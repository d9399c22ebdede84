/*
 * Adapts Redis to Spring's Cache interface under the name sysCache. Each entry is stored through
 * the shared RedisTemplate, with the key's toString() as the Redis key and a one-hour expiry.
 * Lookups wrap a found value in a SimpleValueWrapper and report a miss as null. evict deletes one
 * key, and the two clear methods delete keys found by name pattern.
 */
package com.ralvalor.drs.cache;

import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.Cache;
import org.springframework.cache.support.SimpleValueWrapper;
import org.springframework.context.annotation.Lazy;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Component;

/**
 * 自定义redis二级缓存
 */
@Component
public class RedisCache implements Cache {
	private static final Logger logger = LoggerFactory.getLogger(RedisCache.class);

	/**
	 * Lazy injection lets this component be created before the template, which is defined in
	 * SpringConfig next to a field that needs this cache.
	 */
	@Lazy
	@Autowired
    private RedisTemplate<String, Object> redisTemplate;

	//缓存过期时间     单位小时
    private long liveTime = 1;
	
	@Override
	public void clear() {
		logger.debug("@RedisCache-------全部清空------");
		// A KEYS pattern match removes every key in the Redis database whose name starts with
		// sysCache.
		Set<String> keySet = this.redisTemplate.keys("sysCache*");
		this.redisTemplate.delete(keySet);
	}

	@Override
	public void evict(Object key) {
		String keyStr = key.toString();
		logger.debug("@RedisCache-------緩存刪除------" + keyStr);
        this.redisTemplate.delete(keyStr);
	}

	@Override
	public ValueWrapper get(Object key) {
		// A null key throws NullPointerException here, before Redis is contacted.
		String keyStr = key.toString();
		logger.debug("@RedisCache------缓存获取-------" + keyStr);
		Object object = this.redisTemplate.opsForValue().get(keyStr);

		SimpleValueWrapper wrapper = object != null ? new SimpleValueWrapper(object) : null;
		logger.debug("@RedisCache------获取内容-------" + wrapper);
		return wrapper;
	}

	@Override
	public void put(Object key, Object value) {
		logger.debug("@RedisCache-------加入缓存------");
		String keyStr = key.toString();
		logger.debug("key------:" + keyStr);
		logger.debug("value----:" + value);
		// liveTime is read as hours, so each entry expires one hour after its last put.
		this.redisTemplate.opsForValue().set(keyStr, value, liveTime, TimeUnit.HOURS);

	}
	
	@Override
	public <T> T get(java.lang.Object key, Class<T> type) {
		 return null;
	}
	
	@Override
	public <T> T get(Object key, Callable<T> valueLoader) {
		 return null;
	}


	@Override
	public ValueWrapper putIfAbsent(java.lang.Object key, java.lang.Object value) {
		 return null;
	}


	@Override
	public String getName() {
		return "sysCache";
	}
	@Override
	public Object getNativeCache() {
		return this.redisTemplate;
	}

	/**
	 * 清除 @Cacheable key中的数据
	 * @param classSimpleName
	 */
	public void clear(String classSimpleName) {
		try {
			logger.debug("@RedisCache-------緩存清空------" + classSimpleName);
			// For classSimpleName "UserService" the pattern is sysCache:UserService*; failures are
			// logged and swallowed, so the caller continues.
			Set<String> keys = this.redisTemplate.keys("sysCache:" + classSimpleName + "*");
			this.redisTemplate.delete(keys);
		}catch (Exception e) {
			logger.error("@RedisCache-------清空失败-----", e);
		}

	}
	

}
