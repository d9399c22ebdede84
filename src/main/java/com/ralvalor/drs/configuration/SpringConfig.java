/*
 * Central Spring configuration. It wires a Redis pool and connection factory, two RedisTemplates,
 * Redis-backed HTTP sessions, an in-memory Spring cache, a multipart upload limit and a Guava
 * local cache, and it imports HibernateConfig. Most values come from SystemConfigFile; the local
 * cache expiry comes from SystemConfig's "certificate.time". Calls between @Bean methods go
 * through the configuration proxy, so both templates share one pooled connection factory and one
 * pool config.
 */
package com.ralvalor.drs.configuration;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.ralvalor.agreement.config.SystemConfig;
import com.ralvalor.drs.cache.CacheManager;
import com.ralvalor.drs.cache.LocalCacheManager;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.cache.concurrent.ConcurrentMapCacheManager;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.data.redis.connection.jedis.JedisConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.JdkSerializationRedisSerializer;
import org.springframework.data.redis.serializer.StringRedisSerializer;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.session.data.redis.config.annotation.web.http.EnableRedisHttpSession;
import org.springframework.session.data.redis.config.annotation.web.http.RedisHttpSessionConfiguration;
import org.springframework.web.multipart.commons.CommonsMultipartResolver;

import redis.clients.jedis.JedisPoolConfig;

/**
* spring 配置集合类<br>
* @see HibernateConfig HibernateConfig
*/
@Configuration // 声明配置类
@EnableRedisHttpSession // 使用 redis 保存 http session
@EnableCaching // 启用注解驱动的缓存
@EnableAsync // @Async 则可以使得方法被异步调用
@EnableScheduling // 定时
@Import({HibernateConfig.class})
public class SpringConfig {
	@Autowired
    private SystemConfigFile systemConfigFile;

    // 值使用 JDK 序列化的 RedisTemplate
    @Bean
    public RedisTemplate redisTemplate() {
        RedisTemplate redisTemplate = new RedisTemplate();
        redisTemplate.setConnectionFactory(jedisConnectionFactory());
        // Keys are stored as plain strings. Values are stored as Java-serialized bytes, so stored
        // objects must be Serializable and can be read back only by JVM clients that have the same
        // classes.
        redisTemplate.setKeySerializer(new StringRedisSerializer());//String类型对象的key用的序列化方式
        redisTemplate.setHashKeySerializer(new StringRedisSerializer());
        redisTemplate.setValueSerializer(new JdkSerializationRedisSerializer());//redis Value的序列化方式
        // With transaction support off, each operation uses its own connection and does not join
        // Spring-managed transactions.
        redisTemplate.setEnableTransactionSupport(false);

        return redisTemplate;
    }

    // key 和 value 都使用 String 序列化的 RedisTemplate
    @Bean(name = "redisTemplate_string_string")
    public RedisTemplate redisTemplate2() {
        RedisTemplate redisTemplate = new RedisTemplate();
        redisTemplate.setConnectionFactory(jedisConnectionFactory());
        redisTemplate.setKeySerializer(new StringRedisSerializer());//String类型对象的key用的序列化方式
        redisTemplate.setHashKeySerializer(new StringRedisSerializer());
        // Values must be Strings. Both keys and values are then stored as readable text.
        redisTemplate.setValueSerializer(new StringRedisSerializer());//redis Value的序列化方式
        redisTemplate.setEnableTransactionSupport(false);

        return redisTemplate;
    }

    // Bean jedisPoolConfig
    @Bean
    public JedisPoolConfig jedisPoolConfig() {
        JedisPoolConfig jedisPoolConfig = new JedisPoolConfig();

        jedisPoolConfig.setMaxIdle(systemConfigFile.getRedisMaxIdle());
        jedisPoolConfig.setMaxTotal(systemConfigFile.getRedisMaxTotal());
        jedisPoolConfig.setMinIdle(systemConfigFile.getRedisMinIdle());
        // When enabled, each connection taken from the pool is validated first, which costs a
        // round trip per borrow.
        jedisPoolConfig.setTestOnBorrow(systemConfigFile.isRedisTestOnBorrow());

        return jedisPoolConfig;
    }

    // Bean jedisConnectionFactory
    @Bean
    public JedisConnectionFactory jedisConnectionFactory() {
        JedisConnectionFactory jedisConnectionFactory = new JedisConnectionFactory();

        jedisConnectionFactory.setHostName(systemConfigFile.getRedisHost());
        jedisConnectionFactory.setPort(systemConfigFile.getRedisPort());
        jedisConnectionFactory.setPassword(systemConfigFile.getRedisPass());
        // Returns the singleton pool config bean, not a fresh copy.
        jedisConnectionFactory.setPoolConfig(jedisPoolConfig());
        jedisConnectionFactory.setUsePool(true);

        return jedisConnectionFactory;
    }

    // 设置 session 的最大不活动时间
    @Bean
    public RedisHttpSessionConfiguration redisHttpSessionConfiguration() {
        RedisHttpSessionConfiguration sessionConfiguration = new RedisHttpSessionConfiguration();
        // The configured value is in seconds of inactivity before Redis expires a session.
        sessionConfiguration.setMaxInactiveIntervalInSeconds(systemConfigFile.getMaxInactiveIntervalInSeconds());

        return sessionConfiguration;
    }

    // Bean cache
    // spring Cache这里使用内存中的 ConcurrentMap 作为数据缓存器
    @Bean(name = "cacheManager")
    public ConcurrentMapCacheManager cache() {
        ConcurrentMapCacheManager cacheManager = new ConcurrentMapCacheManager();
        // Naming the caches fixes the set, so annotation caching on any other cache name fails
        // instead of creating that cache on demand.
        cacheManager.setCacheNames(Arrays.<String>asList("default", "sodCache"));

        return cacheManager;
    }

    // Bean multipartResolver
    // spring 对多部件表单（上传文件）支持需要启用， 依赖commons-fileupload和commons-io
    @Bean
    public CommonsMultipartResolver multipartResolver() {
        CommonsMultipartResolver multipartResolver = new CommonsMultipartResolver();

        // 5 * 1024 * 1024 = 5,242,880 bytes; larger uploads are rejected when the request is
        // parsed.
        multipartResolver.setMaxUploadSize(5 * 1024 * 1024);

        return multipartResolver;
    }

    @Bean(name = "localData")
    public CacheManager localData() {
        // 获取证书的缓存有效时间（分钟）
        int cacheExpireTime = SystemConfig.getInstance().getInt("certificate.time");

        // For example, with certificate.time = 30, entries expire 30 minutes after being written,
        // and the cache evicts entries once it holds more than 20,000.
        Cache<String, Object> cache = makeCache(cacheExpireTime, 20000);
        LocalCacheManager manager = new LocalCacheManager();
        manager.setCache(cache);

        return manager;
    }

    /**
    *
    * @param expire 过期时长（分钟）
    * @param maximumSize 最大缓存条数
    * @return 本地缓存
    */
    private Cache<String, Object> makeCache(int expire, int maximumSize) {
        // Expiry counts from the last write, so reads do not extend an entry's life. Size-based
        // eviction removes entries that have not been used recently.
        return CacheBuilder.newBuilder()
                .maximumSize(maximumSize)
                .expireAfterWrite(expire, TimeUnit.MINUTES)
                .build();
    }
}
