/*
 * Builds the Redis and caching setup. Pool limits and host credentials from SystemConfigFile feed
 * a pooled Jedis connection factory, and that factory backs a RedisTemplate that writes string
 * keys and Kryo-serialized values. RedisCache uses this template, and that RedisCache is the
 * single cache in the manager named cacheManager, so Spring caching annotations read and write
 * Redis. The class also turns on annotation-driven caching, async execution and scheduling. Calls
 * between the bean methods here go through the configuration proxy, so they return the container's
 * single instance rather than building new ones.
 */
package com.ralvalor.drs.configuration;

import com.ralvalor.drs.cache.RedisCache;
import com.ralvalor.drs.serializer.KryoRedisSerializer;

import java.util.HashSet;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.cache.support.SimpleCacheManager;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.connection.jedis.JedisConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.RedisSerializer;
import org.springframework.data.redis.serializer.StringRedisSerializer;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.annotation.EnableScheduling;

import redis.clients.jedis.JedisPoolConfig;

@Configuration
@EnableCaching
@EnableAsync
@EnableScheduling
public class SpringConfig {

    @Autowired
    private SystemConfigFile systemConfigFile;

    /**
     * Injected here and wrapped into the cache manager below, while RedisCache in turn lazily
     * references the template defined in this class.
     */
    @Autowired
    private RedisCache redisCache;

    /**
     * 使用 Kryo 序列化
     *
     * @return
     */
    @Bean
    public RedisTemplate redisTemplate() {
        RedisTemplate redisTemplate = new RedisTemplate();
        redisTemplate.setConnectionFactory(jedisConnectionFactory());

        KryoRedisSerializer kryoRedisSerializer = new KryoRedisSerializer<>(Object.class);
        // Keys and hash keys are stored as plain strings, so name patterns such as the sysCache*
        // lookup in RedisCache can match them; only values go through Kryo.
        redisTemplate.setKeySerializer((RedisSerializer) new StringRedisSerializer());
        redisTemplate.setHashKeySerializer((RedisSerializer) new StringRedisSerializer());
        redisTemplate.setValueSerializer(kryoRedisSerializer);

        // With transaction support off, each template operation takes and returns its own pooled
        // connection instead of joining a Spring-managed transaction.
        redisTemplate.setEnableTransactionSupport(false);
        return redisTemplate;
    }

    /**
     * 设置jedis連接池相關參數
     *
     * @return
     */
    @Bean
    public JedisPoolConfig jedisPoolConfig() {
        JedisPoolConfig jedisPoolConfig = new JedisPoolConfig();
        jedisPoolConfig.setMaxIdle(systemConfigFile.getRedisMaxIdle());
        jedisPoolConfig.setMaxTotal(systemConfigFile.getRedisMaxTotal());
        jedisPoolConfig.setMinIdle(systemConfigFile.getRedisMinIdle());
        jedisPoolConfig.setTestOnBorrow(systemConfigFile.isRedisTestOnBorrow());
        return jedisPoolConfig;
    }

    /**
     * 設置jedisconnectionfactory
     *
     * @return
     */
    @Bean
    public JedisConnectionFactory jedisConnectionFactory() {
        JedisConnectionFactory jedisConnectionFactory = new JedisConnectionFactory();
        jedisConnectionFactory.setHostName(systemConfigFile.getRedisHost());
        jedisConnectionFactory.setPort(systemConfigFile.getRedisPort());
        jedisConnectionFactory.setPassword(systemConfigFile.getRedisPass());
        jedisConnectionFactory.setPoolConfig(jedisPoolConfig());
        jedisConnectionFactory.setUsePool(true);

        return jedisConnectionFactory;
    }

    /**
     * 二级缓存
     * @return
     */
    @Bean(name = "cacheManager")
    public SimpleCacheManager simpleCacheManager() {

        SimpleCacheManager simpleCacheManager = new SimpleCacheManager();
        Set<RedisCache> caches = new HashSet<RedisCache>();
        caches.add(redisCache);
        simpleCacheManager.setCaches(caches);

        return simpleCacheManager;
    }
}
