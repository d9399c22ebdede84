/*
 * Wraps a Spring RedisTemplate with String keys and values in a bean that checks the server once
 * at startup and exposes Redis commands grouped by data type. After injection, init() pings the
 * server and reads INFO. It then requires redis_version 2.6 or later and throws
 * IllegalStateException otherwise. Six public fields (KEYS, STRINGS, LISTS, SETS, HASH, SORTSET)
 * hold inner-class objects with no state of their own. They read the shared template through
 * RedisUtil.this on every call, and most of their methods pass arguments straight to the
 * template's operations, with times in seconds.
 */
package com.ralvalor.drs.util;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.data.redis.connection.RedisConnection;
import org.springframework.data.redis.core.DefaultTypedTuple;
import org.springframework.data.redis.core.RedisCallback;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.ZSetOperations;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

/**
 * redis 工具类
 */
@Component
public class RedisUtil {

    private static final Logger log = LoggerFactory.getLogger(RedisUtil.class);

    /**
     * redis存活时ping的返回值
     */
    public static final String REDIS_ALIVE_C_PONG = "PONG";

    /**
     * INFO property whose value init() splits on dots so it can compare the major and minor
     * version numbers.
     */
    public static final String REDIS_VERSION_KEY = "redis_version";

    /**
     * Injected after the constructor has run, so it is still null inside the constructor, which
     * therefore only logs; every command method reads this field when it is called.
     */
    @Autowired
    private RedisTemplate<String, String> redisTemplate;

    /**
     * 默认key过期时间60000秒
     */
    private final int EXPIRE = 60000;

    /**
     * 阻塞方式
     */
    public static final int BLOCK = 0;

    /**
     * These objects are created before injection, which works only because they look up
     * redisTemplate at call time rather than keeping a copy.
     */
    public Keys KEYS = new Keys();
    public Strings STRINGS = new Strings();
    public Lists LISTS = new Lists();
    public Sets SETS = new Sets();
    public Hash HASH = new Hash();
    public SortSet SORTSET = new SortSet();

    /**
     * 构造函数
     */
    public RedisUtil() {
        if (log.isDebugEnabled()) {
            log.debug("@RedisUtil-------redis构造函数执行......");
        }
    }

    /**
     * redis初始前调用需要校验redis版本
     */
    @PostConstruct
    public void init() {
        if (log.isDebugEnabled()) {
            log.debug("@RedisUtil-------开始初始化redis......");
        }
        // 验证redis是否启动正常
        boolean exitFlag = false;
        // Holds the one message used for both the error log and the exception below.
        String exitFlagStr = null;
        // alive() is false when ping throws or answers anything other than "PONG"; in that case
        // INFO is never requested.
        if (!alive()) {
            log.error("@RedisUtil-------初始化redis失败请检查配置项");
            exitFlag = true;
            exitFlagStr = "初始化redis失败请检查配置项";
        } else {
            // getRedisInfo() returns null when the INFO call throws, which sends control to the
            // "empty version" branch below.
            Properties redisP = this.getRedisInfo();
            if (redisP != null
                    && !StringUtils
                    .isEmpty(redisP
                            .getProperty(RedisUtil.REDIS_VERSION_KEY))) {
                if (log.isDebugEnabled()) {
                    StringBuffer sb = new StringBuffer();
                    // At debug level only, writes one "key:..,value:.." line for each INFO
                    // property.
                    for (String key : redisP.stringPropertyNames())
                        sb.append("key:").append(key).append(",value:")
                                .append(redisP.getProperty(key))
                                .append("\r\n");
                    log.debug(
                            "@RedisUtil-------redis info:{}",
                            (sb.length() > 0) ? sb.toString() : "获得redis版本信息为空");
                }
                // For example "2.8.19" splits into ["2","8","19"]; only the first two parts are
                // read, and a non-numeric part makes parseInt throw NumberFormatException, which
                // also aborts init().
                String[] redisVersion = redisP
                        .getProperty(RedisUtil.REDIS_VERSION_KEY).split(
                                "\\.");
                // A major version of 3 or higher passes whatever the minor is; "3.0.7" passes
                // here.
                if (Integer.parseInt(redisVersion[0]) >= 3) {// 大于3版的版本
                    exitFlag = false;
                } else if (Integer.parseInt(redisVersion[0]) == 2) {// 大于2的2.6版本大于6的版本
                    if (Integer.parseInt(redisVersion[1]) >= 6) {
                        exitFlag = false;
                    } else {
                        exitFlag = true;
                        exitFlagStr = "获得redis版本信息为"
                                + redisP.getProperty(
                                RedisUtil.REDIS_VERSION_KEY)
                                + "版本太低";
                    }
                } else {
                    // A major version of 0 or 1 always fails.
                    exitFlag = true;
                    exitFlagStr = "获得redis版本信息为"
                            + redisP
                            .getProperty(RedisUtil.REDIS_VERSION_KEY)
                            + "版本太低";
                }
            } else {
                // Reached when INFO failed or carried no redis_version value.
                exitFlag = true;
                exitFlagStr = "获得redis版本信息为空";
            }
        }
        // exitFlag is true exactly when one of the branches above set exitFlagStr, so the message
        // is never null here.
        if (exitFlag) {
            log.error(exitFlagStr);
            // Fails this bean's creation so that the context refresh stops with an error.
            throw new IllegalStateException(exitFlagStr);
        } else {
            if (log.isDebugEnabled()) {
                log.debug("@RedisUtil-------redis 启动成功！！！");
            }
        }
    }

    /**
     * 关闭redis
     */
    @PreDestroy
    public void shutDown() {
        // Only logs at debug level; nothing is released here.
        if (log.isDebugEnabled()) {
            log.debug("@RedisUtil-------开始关闭redis配置......");
        }
        // The JVM is left to stop on its own when the container destroys this bean.
    }

    /**
     * 判断是否存活
     *
     * @return
     */
    public boolean alive() {
        // A null result from a failed ping() simply compares false, because equals is called on
        // the constant.
        return REDIS_ALIVE_C_PONG.equals(this.ping());
    }

    /**
     * 执行ping命令
     *
     * @return
     */
    public String ping() {
        String result = null;
        try {
            // The template obtains a connection, runs the callback on it and releases it
            // afterwards.
            result = this.redisTemplate.execute(new RedisCallback<String>() {
                @Override
                public String doInRedis(RedisConnection connection)
                        throws DataAccessException {
                    return connection.ping();
                }
            });
        } catch (Exception e) {
            // Any exception is logged and swallowed, leaving result null, which alive() reads as
            // "not alive".
            log.error("执行ping命令出现异常", e);
        }

        return result;
    }

    /**
     * 发送消息到指定的频道
     *
     * @param channel 频道名
     * @param message 消息
     */
    public void convertAndSend(String channel, Object message) {
        // Publishes on the channel after the message passes through the template's value
        // serializer.
        this.redisTemplate.convertAndSend(channel, message);
    }

    /**
     * 设置超时时间
     *
     * @param key
     * @param seconds 超时时间
     */
    public void expire(String key, int seconds) {
        // A timeout of zero or less returns without touching the key; Redis itself would delete
        // the key for such a timeout.
        if (seconds <= 0) {
            return;
        }
        this.redisTemplate.expire(key, seconds, TimeUnit.SECONDS);
    }

    /**
     * 设置默认超时时间
     *
     * @param key
     */
    public void expire(String key) {
        // EXPIRE is 60000 seconds, that is 60000 / 3600 ≈ 16.7 hours.
        this.expire(key, EXPIRE);
    }

    /**
     * 删除缓存
     *
     * @param key
     */
    public void delete(String key) {
        // A null or "" key is ignored, so no command is sent.
        if (StringUtils.isEmpty(key)) {
            return;
        }
        this.redisTemplate.delete(key);
    }

    /**
     * 执行info命令
     *
     * @return
     */
    public Properties getRedisInfo() {
        Properties result = null;
        try {
            result = this.redisTemplate
                    .execute(new RedisCallback<Properties>() {
                        @Override
                        public Properties doInRedis(RedisConnection connection)
                                throws DataAccessException {
                            // INFO comes back as Properties keyed by field name, such as
                            // redis_version.
                            return connection.info();
                        }
                    });
        } catch (Exception e) {
            log.error("执行ping命令出现异常", e);
        }
        return result;
    }

    /**
     * key 命令
     */
    public class Keys {
        public void rename(String oldKey, String newKey) {
            RedisUtil.this.redisTemplate.rename(oldKey, newKey);
        }

        /**
         * Returns false and leaves both keys unchanged when newkey already exists.
         */
        public boolean renamenx(String oldkey, String newkey) {
            return RedisUtil.this.redisTemplate.renameIfAbsent(oldkey, newkey);
        }

        /**
         * Unlike the outer expire(), seconds is not checked, and the result tells whether a
         * timeout was set.
         */
        public boolean expired(String key, long seconds) {
            return RedisUtil.this.redisTemplate.expire(key, seconds,
                    TimeUnit.SECONDS);
        }

        /**
         * timestamp goes into new Date(long), so it must be milliseconds since the epoch;
         * System.currentTimeMillis() + 60000 expires the key one minute from now.
         */
        public boolean expireAt(String key, long timestamp) {
            return RedisUtil.this.redisTemplate.expireAt(key, new Date(
                    timestamp));
        }

        /**
         * Remaining life in seconds, following Redis TTL: -1 means no expiry, -2 means the key is
         * missing.
         */
        public long ttl(String key) {
            return RedisUtil.this.redisTemplate.getExpire(key,
                    TimeUnit.SECONDS);
        }

        public void del(String key) {
            RedisUtil.this.redisTemplate.delete(key);
        }

        /**
         * Deletes every key in the set with a single command.
         */
        public void del(Set<String> keys) {
            RedisUtil.this.redisTemplate.delete(keys);
        }

        public boolean exists(String key) {
            return RedisUtil.this.redisTemplate.hasKey(key);
        }

        /**
         * Gives the Redis type name, such as "string" or "hash", and "none" for a missing key.
         */
        public String type(String key) {
            return RedisUtil.this.redisTemplate.type(key).code();
        }

        /**
         * Runs KEYS with a glob such as "user:*"; the server checks every key to answer.
         */
        public Set<String> keys(String pattern) {
            return RedisUtil.this.redisTemplate.keys(pattern);
        }
    }

    /**
     * strings 命令
     */
    public class Strings {

        public String get(String key) {
            return RedisUtil.this.redisTemplate.opsForValue().get(key);
        }

        /**
         * The argument order here is key, seconds, value, while the template call takes value
         * before the timeout.
         */
        public void setEx(String key, int seconds, String value) {
            RedisUtil.this.redisTemplate.opsForValue().set(key, value,
                    seconds, TimeUnit.SECONDS);
        }

        /**
         * Writes only when the key is absent and returns whether it wrote.
         */
        public boolean setnx(String key, String value) {
            return RedisUtil.this.redisTemplate.opsForValue().setIfAbsent(
                    key, value);
        }

        public void set(String key, String value) {
            RedisUtil.this.redisTemplate.opsForValue().set(key, value);
        }

        public void setRange(String key, long offset, String value) {
            // Overwrites the stored string starting at offset; Redis pads with zero bytes when the
            // old value is shorter than offset.
            RedisUtil.this.redisTemplate.opsForValue().set(key, value, offset);
        }

        /**
         * Returns the length of the string after appending; a missing key is created first.
         */
        public Integer append(String key, String value) {
            return RedisUtil.this.redisTemplate.opsForValue().append(key,
                    value);
        }

        public long decrBy(String key, long delta) {
            // Implemented as increment by -delta: decrBy(k, 5) on "10" gives 5, and on a missing
            // key gives -5.
            return RedisUtil.this.redisTemplate.opsForValue().increment(key,
                    -delta);
        }

        public long incrBy(String key, long delta) {
            return RedisUtil.this.redisTemplate.opsForValue().increment(key,
                    delta);
        }

        /**
         * Both ends are inclusive and negative indexes count from the end: "abcdef" with 1..3
         * gives "bcd".
         */
        public String getrange(String key, long start, long end) {
            return RedisUtil.this.redisTemplate.opsForValue().get(key, start,
                    end);
        }

        /**
         * Stores the new value and returns the previous one, or null if the key was absent.
         */
        public String getSet(String key, String value) {
            return RedisUtil.this.redisTemplate.opsForValue().getAndSet(key,
                    value);
        }

        /**
         * Values come back in the order of the keys, with null for each missing key.
         */
        public List<String> mget(Collection<String> keys) {
            return RedisUtil.this.redisTemplate.opsForValue().multiGet(keys);
        }

        /**
         * A missing key gives 0.
         */
        public long strlen(String key) {
            return RedisUtil.this.redisTemplate.opsForValue().size(key);
        }
    }

    /**
     * list 命令
     */
    public class Lists {

        /**
         * A missing key counts as an empty list and gives 0.
         */
        public long llen(String key) {
            return RedisUtil.this.redisTemplate.opsForList().size(key);
        }

        /**
         * Redis answers with an error when index is outside the list.
         */
        public void lset(String key, int index, String value) {
            RedisUtil.this.redisTemplate.opsForList()
                    .set(key, index, value);
        }

        /**
         * Negative indexes count from the tail, so -1 is the last element; an index out of range
         * gives null.
         */
        public String lindex(String key, int index) {
            return RedisUtil.this.redisTemplate.opsForList().index(key, index);
        }

        public String lpop(String key) {
            return RedisUtil.this.redisTemplate.opsForList().leftPop(key);
        }

        public String rpop(String key) {
            return RedisUtil.this.redisTemplate.opsForList()
                    .rightPop(key);
        }

        /**
         * Waits up to timeout seconds and returns null if nothing arrives; a timeout of 0 makes
         * Redis wait without limit.
         */
        public String blpop(String key, long timeout) {
            return RedisUtil.this.redisTemplate.opsForList().leftPop(key,
                    timeout, TimeUnit.SECONDS);
        }

        public String brpop(String key, long timeout) {
            return RedisUtil.this.redisTemplate.opsForList().rightPop(key,
                    timeout, TimeUnit.SECONDS);
        }

        /**
         * Returns the length of the list after the push.
         */
        public long lpush(String key, String value) {
            return RedisUtil.this.redisTemplate.opsForList()
                    .leftPush(key, value);
        }

        public long rpush(String key, String value) {
            return RedisUtil.this.redisTemplate.opsForList().rightPush(
                    key, value);
        }

        /**
         * end is inclusive; 0 to -1 returns the whole list.
         */
        public List<String> lrange(String key, long start, long end) {
            return RedisUtil.this.redisTemplate.opsForList().range(key,
                    start, end);
        }

        /**
         * A positive i removes from the head, a negative i from the tail, and 0 removes all
         * matches; lrem(k, 2, "a") on [a,b,a,a] leaves [b,a] and returns 2.
         */
        public long lrem(String key, long i, String value) {
            return RedisUtil.this.redisTemplate.opsForList().remove(key, i, value);
        }

        /**
         * Keeps only start..end inclusive and drops the rest.
         */
        public void ltrim(String key, long start, long end) {
            RedisUtil.this.redisTemplate.opsForList().trim(key,start, end);
        }

        /**
         * Moves the tail of the source list to the head of the destination in one command; with
         * the same key for both, the list rotates; returns the moved element, or null when the
         * source is empty.
         */
        public String rightPopAndLeftPush(String sourceKey,String destinationKey) {
            return RedisUtil.this.redisTemplate.opsForList().rightPopAndLeftPush(
                    sourceKey,destinationKey);
        }

        /**
         * Same move as above, but it waits up to the timeout for the source list to receive an
         * element.
         */
        public String rightPopAndLeftPush(String sourceKey,String destinationKey, long timeout, TimeUnit unit) {
            return RedisUtil.this.redisTemplate.opsForList().rightPopAndLeftPush(
                    sourceKey,destinationKey, timeout, unit);
        }
    }

    /**
     * set 无序集合
     */
    public class Sets {
        /**
         * Adds a single member despite the parameter name; returns 1 if it was new and 0 if it was
         * already present.
         */
        public long sadd(String key, String values) {
            return RedisUtil.this.redisTemplate.opsForSet().add(key, values);
        }

        public long scard(String key) {
            return RedisUtil.this.redisTemplate.opsForSet().size(key);
        }

        /**
         * Members of key that are not in otherKey.
         */
        public Set<String> sdiff(String key, String otherKey) {
            return RedisUtil.this.redisTemplate.opsForSet().difference(key,
                    otherKey);
        }

        public Set<String> sdiff(String key, Collection<String> otherKeys) {
            return RedisUtil.this.redisTemplate.opsForSet().difference(key,
                    otherKeys);
        }

        /**
         * Overwrites destKey with the difference and returns its size.
         */
        public long sdiffstore(String key, String otherKey, String destKey) {
            return RedisUtil.this.redisTemplate.opsForSet().differenceAndStore(key,otherKey, destKey);
        }

        public Set<String> smembers(String key) {
            return RedisUtil.this.redisTemplate.opsForSet().members(key);
        }

        /**
         * The template takes the value before destKey; returns false when value is not a member of
         * key.
         */
        public boolean smove(String key, String destKey, String value) {
            return RedisUtil.this.redisTemplate.opsForSet().move(key,value, destKey);
        }

        /**
         * Removes and returns a random member, or null when the set is empty or missing.
         */
        public String spop(String key) {
            return RedisUtil.this.redisTemplate.opsForSet().pop(key);
        }

        /**
         * Returns how many of the given values were actually removed.
         */
        public long srem(String key, String... values) {
            return RedisUtil.this.redisTemplate.opsForSet().remove(key,values);
        }

        public Set<String> sunion(String key, String otherKey) {
            return RedisUtil.this.redisTemplate.opsForSet().union(key, otherKey);
        }

        /**
         * Overwrites destKey with the union and returns its size.
         */
        public long sunionstore(String key, String otherKey, String destKey) {
            return RedisUtil.this.redisTemplate.opsForSet().unionAndStore(key,otherKey, destKey);
        }

    }

    /**
     * HASH 哈希表
     *
     */
    public class Hash {


        /**
         * Removes one field and returns 1, or 0 if the field was absent.
         */
        public long hdel(String key, String hashKeys) {
            return RedisUtil.this.redisTemplate.opsForHash().delete(key,hashKeys);
        }

        /**
         * Deletes the whole hash key rather than a field.
         */
        public void hdel(String key) {
            RedisUtil.this.redisTemplate.delete(key);
        }

        public boolean hexists(String key, String hashKey) {
            return RedisUtil.this.redisTemplate.opsForHash().hasKey(key,hashKey);
        }

        /**
         * opsForHash() is untyped, so the value is Object; it is null when the field or key is
         * missing.
         */
        public Object hget(String key, String hashKey) {
            return RedisUtil.this.redisTemplate.opsForHash().get(key, hashKey);
        }

        public Map<Object, Object> hgetAll(String key) {
            return RedisUtil.this.redisTemplate.opsForHash().entries(key);
        }

        public void hset(String key, String hashKey, String value) {
            RedisUtil.this.redisTemplate.opsForHash().put(key, hashKey,value);
        }

        public boolean hsetnx(String key, String hashKey, String value) {
            return RedisUtil.this.redisTemplate.opsForHash().putIfAbsent(key,hashKey, value);
        }

        public List<Object> hvals(String key) {
            return RedisUtil.this.redisTemplate.opsForHash().values(key);
        }

        /**
         * Returns the field's new value; a missing field starts from 0.
         */
        public long hincrby(String key, String hashKey, long value) {
            return RedisUtil.this.redisTemplate.opsForHash().increment(key,hashKey, value);
        }

        public Set<Object> hkeys(String key) {
            return RedisUtil.this.redisTemplate.opsForHash().keys(key);
        }

        public long hlen(String key) {
            return RedisUtil.this.redisTemplate.opsForHash().size(key);
        }

        /**
         * Values come back in the order of hashKeys, with null for each missing field.
         */
        public List<Object> hmget(String key, Collection hashKeys) {
            return RedisUtil.this.redisTemplate.opsForHash().multiGet(key,hashKeys);
        }

        /**
         * Writes all entries of the map into the hash in one command.
         */
        public void hmset(String key, Map<String, String> map) {
            RedisUtil.this.redisTemplate.opsForHash().putAll(key,map);
        }

    }

    /**
     * SortSet 有序集合
     */
    public class SortSet {
        /**
         * The template takes the value before the score; returns true for a new member and false
         * when only the score changed.
         */
        public boolean zadd(String key, double score, String value) {
            return RedisUtil.this.redisTemplate.opsForZSet().add(key, value,score);
        }

        /**
         * A null or empty map returns 0 without contacting Redis; otherwise each entry becomes one
         * tuple, and the result is the number of members newly added.
         */
        public long zadd(String key, Map<String, Double> scoreMembers) {
            if (scoreMembers != null && !scoreMembers.isEmpty()) {
                Set<ZSetOperations.TypedTuple<String>> sets = new HashSet<>();
                for (Map.Entry<String, Double> entry : scoreMembers.entrySet()) {
                    DefaultTypedTuple dtt = new DefaultTypedTuple(entry.getKey(), entry.getValue());
                    sets.add(dtt);
                }
                return RedisUtil.this.redisTemplate.opsForZSet().add(key, sets);
            }
            return 0;
        }
        public long zcard(String key) {
            return RedisUtil.this.redisTemplate.opsForZSet().size(key);
        }

        /**
         * Both score bounds are inclusive.
         */
        public long zcount(String key, double min, double max) {
            return RedisUtil.this.redisTemplate.opsForZSet().count(key,min, max);
        }

        /**
         * Fetches every member with zrange(0, -1) and counts them on the client, so the network
         * carries the whole set.
         */
        public long zlength(String key) {
            Set<String> set = zrange(key, 0, -1);
            long len = set.size();
            return len;
        }

        /**
         * Returns the member's new score; an absent member starts from 0.
         */
        public double zincrby(String key, double score, String value) {
            return RedisUtil.this.redisTemplate.opsForZSet().incrementScore(key, value,score);
        }

        /**
         * Ascending by score, with end inclusive; 0 to -1 returns all members.
         */
        public Set<String> zrange(String key, int start, int end) {
            return RedisUtil.this.redisTemplate.opsForZSet().range(key, start, end);
        }

        /**
         * Members whose score lies in min..max, both ends inclusive.
         */
        public Set<String> zrangeByScore(String key, double min, double max) {
            return RedisUtil.this.redisTemplate.opsForZSet().rangeByScore(key,min, max);
        }

        /**
         * The rank is 0-based. An absent member gives -1.
         */
        public long zrank(String key, String member) {
            Long rank = RedisUtil.this.redisTemplate.opsForZSet().rank(key, member);
            return rank == null ? -1 : rank;
        }

        /**
         * Rank counted from the highest score, so 0 is the top member; an absent member gives -1.
         */
        public long zrevrank(String key, String member) {
            Long rank = RedisUtil.this.redisTemplate.opsForZSet().reverseRank(key,member);
            return rank == null ? -1 : rank;
        }

        public long zrem(String key, String... values) {
            return RedisUtil.this.redisTemplate.opsForZSet().remove(key, values);
        }

        /**
         * Deletes the whole sorted-set key.
         */
        public void zrem(String key) {
            RedisUtil.this.redisTemplate.delete(key);
        }

        /**
         * Removes by rank with both ends inclusive: 0 to 1 removes the two lowest-scored members;
         * returns the number removed.
         */
        public long zremoveRange(String key, int start, int end) {
            return RedisUtil.this.redisTemplate.opsForZSet().removeRange(key,start, end);
        }

        /**
         * Removes the members scored within min..max inclusive and returns how many were removed.
         */
        public long zremrangeByScore(String key, double min, double max) {
            return RedisUtil.this.redisTemplate.opsForZSet().removeRangeByScore(key,min, max);
        }

        /**
         * Descending by score, with end inclusive.
         */
        public Set<String> zrevrange(String key, int start, int end) {
            return RedisUtil.this.redisTemplate.opsForZSet().reverseRange(key, start, end);
        }

        /**
         * An absent member yields null.
         */
        public Double zscore(String key, String memebr) {
            return RedisUtil.this.redisTemplate.opsForZSet().score(key, memebr);
        }
    }
}
