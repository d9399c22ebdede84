/*
 * Spring component wrapping a String-keyed, String-valued RedisTemplate. At startup, init pings
 * the server and reads its INFO. It throws IllegalStateException, failing bean creation, unless
 * the reply is PONG and redis_version is at least 2.6. Commands are grouped into non-static inner
 * classes exposed as public fields, so each group reaches the injected template through the outer
 * instance. Most methods delegate one to one; a few top-level helpers skip the call for an empty
 * key or a non-positive expiry.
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
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.dao.DataAccessException;
import org.springframework.data.redis.connection.RedisConnection;
import org.springframework.data.redis.core.DefaultTypedTuple;
import org.springframework.data.redis.core.RedisCallback;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.ZSetOperations;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

/**
 * <pre>
 * redis
 * 
 * 不包含事务操作等复杂运用(暂不支持)
 *   只提供一般简单的操作
 * 
 * 如:@Autowired private RedisUtil redisUtil;
 *  redisUtil.STRINGS.set("strkey","value");
 *  redisUtil.STRINGS.get("strkey");
 *  redisUtil.LISTS
 *  //............
 * </pre>
 */
@Component
public class RedisUtil {

	private static final Logger log = LoggerFactory
			.getLogger(RedisUtil.class);

	public static final String REDIS_ALIVE_C_PONG = "PONG";
	public static final String REDIS_VERSION_KEY = "redis_version";

	@Autowired
	@Qualifier("redisTemplate_string_string")
	private RedisTemplate<String, String> redisTemplate;
	/**
	 * expire(key) passes this value as the seconds count, giving 60000 seconds.
	 */
	private final int EXPIRE = 60000;
	public static final int BLOCK = 0;

	// 按功能划分的API 仅供参考
	public Keys KEYS;
	public Strings STRINGS;
	public Lists LISTS;
	public Sets SETS;
	public Hash HASH;
	public SortSet SORTSET;

	/**
	 * The command groups are created before injection; they touch redisTemplate only when called,
	 * by which time autowiring has set it.
	 */
	public RedisUtil() {
		this.KEYS = new Keys();
		this.STRINGS = new Strings();
		this.LISTS = new Lists();
		this.SETS = new Sets();
		this.HASH = new Hash();
		this.SORTSET = new SortSet();
		if (log.isDebugEnabled()) {
			log.debug("redis构造函数执行......");
		}
	}

	@PostConstruct
	public void init() {
		if (log.isDebugEnabled()) {
			log.debug("开始初始化redis......");
		}
		boolean exitFlag = false;
		String exitFlagStr = null;
		// Reachability is checked first. When the server is unreachable, ping logs the exception
		// and returns null, so alive is false and init fails with the configuration message.
		if (!this.alive()) {
			log.error("初始化redis失败请检查配置项");
			exitFlag = true;
			exitFlagStr = "初始化redis失败请检查配置项";
		} else {
			Properties redisP = this.getRedisInfo();
			if (redisP == null
					|| StringUtils.isEmpty(redisP
							.getProperty(REDIS_VERSION_KEY))) {
				exitFlag = true;
				exitFlagStr = "获得redis版本信息为空";
			} else {
				if (log.isDebugEnabled()) {
					StringBuffer sb = new StringBuffer();
					for (String key : redisP.stringPropertyNames()) {
						sb.append("key:");
						sb.append(key);
						sb.append(",value:");
						sb.append(redisP.getProperty(key));
						sb.append("\r\n");
					}
					log.debug("redis info:{}", sb.length() > 0 ? sb.toString()
							: "获得redis版本信息为空");
				}
				// The version is split on dots. A major version of 3 or more passes, and a major
				// version of 2 needs a minor of at least 6. For example, "2.8.19" gives [2,8,19]
				// and passes, while "2.4.5" fails as too old. A non-numeric part throws
				// NumberFormatException out of init.
				String[] redisVersion = redisP.getProperty(REDIS_VERSION_KEY)
						.split("\\.");
				// redisVersion >= 2.6.x
				if (Integer.parseInt(redisVersion[0]) >= 3) {
					exitFlag = false;
				} else if (Integer.parseInt(redisVersion[0]) == 2) {
					if (Integer.parseInt(redisVersion[1]) >= 6) {
						exitFlag = false;
					} else {
						exitFlag = true;
						exitFlagStr = "获得redis版本信息为"
								+ redisP.getProperty(REDIS_VERSION_KEY)
								+ "版本太低";
					}
				} else {
					exitFlag = true;
					exitFlagStr = "获得redis版本信息为"
							+ redisP.getProperty(REDIS_VERSION_KEY) + "版本太低";
				}
			}
		}
		// Throwing from a @PostConstruct method makes Spring abort creation of this bean, so the
		// application does not start against an unusable server.
		if (exitFlag) {
			log.error(exitFlagStr);
			throw new IllegalStateException(exitFlagStr);
		} else {
			if (log.isDebugEnabled()) {
				log.debug("redis 启动成功！！！");
			}
		}
	}

	@PreDestroy
	public void shutDown() {
		if (log.isDebugEnabled()) {
			log.debug("开始关闭redis配置......");
		}
	}

	public boolean alive() {
		return REDIS_ALIVE_C_PONG.equals(this.ping());
	}

	/**
	 * Returns null instead of throwing on any exception, so alive() reports false rather than
	 * propagating errors.
	 */
	public String ping() {
		String result = null;
		try {
			result = redisTemplate.execute(new RedisCallback<String>() {

				@Override
				public String doInRedis(RedisConnection connection)
						throws DataAccessException {
					return connection.ping();
				}
			});
		} catch (Exception e) {
			log.error("执行ping命令出现异常", e);
		}
		return result;
	}

	public void convertAndSend(String channel, Object message) {
		redisTemplate.convertAndSend(channel, message);
	}

	public void expire(final String key, final int seconds) {
		// A zero or negative value makes no call at all, so the key keeps whatever TTL it had.
		// Keys.expired has no such guard.
		if (seconds <= 0) {
			return;
		}
		redisTemplate.expire(key, seconds, TimeUnit.SECONDS);
	}

	public void expire(final String key) {
		this.expire(key, EXPIRE);
	}

	public void delete(final String key) {
		// A null or empty key is skipped without contacting the server.
		if (StringUtils.isEmpty(key)) {
			return;
		}
		redisTemplate.delete(key);
	}

	/**
	 * 模糊删除key 
	 * 
	 * @param key  如果key匹配所有则使用 csc_* 
	 */
	public void fuzzyDelete(String key) {
		// Resolves the pattern with KEYS, which scans the whole keyspace, then deletes the matches
		// in one call; for example, "csc_*" removes every key starting with csc_.
		Set<String> keys = redisTemplate.keys(key);
		redisTemplate.delete(keys);
	}

	/**
	 *  获得redis info
	 */
	public Properties getRedisInfo() {
		// Returns null on failure; init treats null, or a missing redis_version, as a startup
		// failure.
		Properties result = null;
		try {
			result = redisTemplate.execute(new RedisCallback<Properties>() {

				@Override
				public Properties doInRedis(RedisConnection connection)
						throws DataAccessException {
					return connection.info();
				}
			});
		} catch (Exception e) {
			log.error("执行ping命令出现异常", e);
		}
		return result;
	}

	public class Keys {

		public void rename(String oldKey, String newKey) {
			redisTemplate.rename(oldKey, newKey);
		}

		public boolean renamenx(String oldkey, String newkey) {
			return redisTemplate.renameIfAbsent(oldkey, newkey);
		}

		/**
		 * Unlike the top-level expire, this passes any seconds value straight to the server and
		 * returns its result.
		 */
		public boolean expired(String key, long seconds) {
			return redisTemplate.expire(key, seconds, TimeUnit.SECONDS);
		}

		/**
		 * The timestamp goes through new Date(long), so it is epoch milliseconds rather than
		 * seconds.
		 */
		public boolean expireAt(String key, long timestamp) {
			return redisTemplate.expireAt(key, new Date(timestamp));
		}

		public long ttl(String key) {
			return redisTemplate.getExpire(key, TimeUnit.SECONDS);
		}

		public void del(String key) {
			redisTemplate.delete(key);
		}

		public void del(Set<String> keys) {
			redisTemplate.delete(keys);
		}

		public boolean exists(String key) {
			return redisTemplate.hasKey(key);
		}

		public String type(String key) {
			// Returns the Redis type code of the key, such as "string", "list" or "none".
			return redisTemplate.type(key).code();
		}

		public Set<String> keys(String pattern) {
			return redisTemplate.keys(pattern);
		}
	}

	public class Strings {

		public String get(String key) {
			return redisTemplate.opsForValue().get(key);
		}

		public void setEx(String key, int seconds, String value) {
			redisTemplate.opsForValue().set(key, value, seconds,
					TimeUnit.SECONDS);
		}

		/**
		 * 设置一个key,当key不存在时设置初始值
		 * 
		 * @param key
		 * @param value
		 */
		public boolean setnx(String key, String value) {
			return redisTemplate.opsForValue().setIfAbsent(key, value);
		}

		/**
		 * 将字符串 value 关联到 key,如果 key 已经持有其他值，多SET 就覆写旧值，无视类型。
		 * 
		 * @param key
		 * @param value
		 */
		public void set(String key, String value) {
			redisTemplate.opsForValue().set(key, value);
		}

		/**
		 * 用 value 参数覆写(overwrite)给定 key 所储存的字符串值，从偏移量 offset 开始。
		 * 
		 * @param key
		 * @param value
		 * @param offset
		 */

		public void setRange(String key, long offset, String value) {
			redisTemplate.opsForValue().set(key, value, offset);
		}

		public Integer append(String key, String value) {
			return redisTemplate.opsForValue().append(key, value);
		}

		/**
		 * Implemented as an increment by the negated delta; a value of 10 with decrBy 3 becomes 7.
		 */
		public long decrBy(String key, long delta) {
			return redisTemplate.opsForValue().increment(key, -delta);
		}

		public long incrBy(String key, long delta) {
			return redisTemplate.opsForValue().increment(key, delta);
		}

		/**
		 * 返回 key 中字符串值的子字符串，字符串的截取范围由 start 和 end 两个偏移量决定(包括 start 和 end
		 * 在内)。
		 * 
		 * @param key
		 * @param start
		 * @param end
		 */
		public String getrange(String key, long start, long end) {
			// Both offsets are inclusive; on a key holding "abcdef", start 1 and end 3 return
			// "bcd".
			return redisTemplate.opsForValue().get(key, start, end);
		}

		public String getSet(String key, String value) {
			return redisTemplate.opsForValue().getAndSet(key, value);
		}

		public List<String> mget(Collection<String> keys) {
			return redisTemplate.opsForValue().multiGet(keys);
		}

		public long strlen(String key) {
			return redisTemplate.opsForValue().size(key);
		}

	}

	public class Lists {

		public long llen(String key) {
			return redisTemplate.opsForList().size(key);
		}

		public void lset(String key, int index, String value) {
			redisTemplate.opsForList().set(key, index, value);
		}

		public String lindex(String key, int index) {
			return redisTemplate.opsForList().index(key, index);
		}

		public String lpop(String key) {
			return redisTemplate.opsForList().leftPop(key);
		}

		public String rpop(String key) {
			return redisTemplate.opsForList().rightPop(key);
		}

		/**
		 * The timeout is in seconds; null is returned when nothing arrives before it expires.
		 */
		public String blpop(String key, long timeout) {
			return redisTemplate.opsForList().leftPop(key, timeout,
					TimeUnit.SECONDS);
		}

		public String brpop(String key, long timeout) {
			return redisTemplate.opsForList().rightPop(key, timeout,
					TimeUnit.SECONDS);
		}

		/**
		 * 将值 value 插入到列表 key 的表头
		 * 
		 * @param key
		 * @param value
		 * @return 执行 LPUSH 命令后，列表的长度。
		 */
		public long lpush(String key, String value) {
			return redisTemplate.opsForList().leftPush(key, value);
		}

		/**
		 * 将值 value 插入到列表 key 的表尾(最右边)。
		 * 
		 * 如果 key 不存在，一个空列表会执行 RPUSH 操作前被创建。
		 * 
		 * 返回值 : 执行 RPUSH 操作后，表的长度。
		 * 
		 * @param key
		 * @param value
		 */
		public long rpush(String key, String value) {
			return redisTemplate.opsForList().rightPush(key, value);
		}

		/**
		 * 返回列表 key 中指定区间内的元素，区间以偏移量 start 和 end 指定
		 * 
		 * @param key
		 * @param start
		 * @param end
		 */
		public List<String> lrange(String key, long start, long end) {
			return redisTemplate.opsForList().range(key, start, end);
		}

		/**
		 * 根据参数 i 的值，移除列表中与参数 value 相等的元素。
		 * 
		 * @param key
		 * @param i
		 * @param value
		 */
		public long lrem(String key, long i, String value) {
			// Follows LREM semantics: a positive count removes matches from the head, a negative
			// count removes them from the tail, and 0 removes all of them.
			return redisTemplate.opsForList().remove(key, i, value);
		}

		public void ltrim(String key, long start, long end) {
			// Keeps only elements from start to end inclusive and drops the rest.
			redisTemplate.opsForList().trim(key, start, end);
		}

		/**
		 * 弹出 sourceKey 列表的表尾元素并插入到 destinationKey 列表的表头，返回该元素
		 */
		public String rightPopAndLeftPush(String sourceKey,
				String destinationKey) {
			return redisTemplate.opsForList().rightPopAndLeftPush(sourceKey,
					destinationKey);
		}

		public String rightPopAndLeftPush(String sourceKey,
				String destinationKey, long timeout, TimeUnit unit) {
			return redisTemplate.opsForList().rightPopAndLeftPush(sourceKey,
					destinationKey, timeout, unit);
		}
	}

	public class Sets {

		public long sadd(String key, String values) {
			// Adds a single member; the result is 1 if it was new and 0 if it was already present.
			return redisTemplate.opsForSet().add(key, values);
		}

		public long scard(String key) {
			return redisTemplate.opsForSet().size(key);
		}

		/**
		 * 返回一个集合的全部成员，该集合是所有给定集合之间的差集
		 * 
		 * @param key
		 * @param otherKey
		 * @return 一项集合的差集成员，该集合是所有给定集合之间的差集.
		 */
		public Set<String> sdiff(String key, String otherKey) {
			return redisTemplate.opsForSet().difference(key, otherKey);
		}

		public Set<String> sdiff(String key, Collection<String> otherKeys) {
			return redisTemplate.opsForSet().difference(key, otherKeys);
		}

		public long sdiffstore(String key, String otherKey, String destKey) {
			return redisTemplate.opsForSet().differenceAndStore(key, otherKey,
					destKey);
		}

		public Set<String> smembers(String key) {
			return redisTemplate.opsForSet().members(key);
		}

		/**
		 * 将member元素从source集合移动到destination集合
		 * 
		 * 说明： SMOVE是原子性操作。 如果source集合不存在或不包含指定的member元素，则SMOVE命令不执行任何操作，仅返回0。否则，
		 * member元素从source集合中被移除，并添加到destination集合中去。 当
		 * destination集合已经包含member元素时，SMOVE命令只是简单地将source集合中的member元素删除。 当source或destination不是集合类型时，返回一个错误。
		 * 
		 * @param key
		 * @param destKey
		 * @param value
		 */
		public boolean smove(String key, String destKey, String value) {
			// Argument order differs from the template's: this method takes destKey before value,
			// while move takes the value before destKey.
			return redisTemplate.opsForSet().move(key, value, destKey);
		}

		/**
		 * 移除并返回集合中的一个随机元素
		 * 
		 * @param key
		 * @return 被移除的随机元素。 当 key 不存在或 key是空集时，返回 nil 。
		 */
		public String spop(String key) {
			return redisTemplate.opsForSet().pop(key);
		}

		/**
		 * 移除集合 key 中的一个或多个 member 元素，不存在的 member 元素会被忽略。
		 * 
		 * @param key
		 * @param values
		 */
		public long srem(String key, String... values) {
			return redisTemplate.opsForSet().remove(key, values);
		}

		public Set<String> sunion(String key, String otherKey) {
			return redisTemplate.opsForSet().union(key, otherKey);
		}

		/**
		 * 将给定集合之间的并集(包括指定元素)存储在新的集合键
		 * 
		 * @param key
		 * @param otherKey
		 * @param destKey
		 */
		public long sunionstore(String key, String otherKey, String destKey) {
			return redisTemplate.opsForSet().unionAndStore(key, otherKey,
					destKey);
		}

	}

	public class SortSet {

		public boolean zadd(String key, double score, String value) {
			// Takes the score before the value, while the template's add takes the value before
			// the score.
			return redisTemplate.opsForZSet().add(key, value, score);
		}

		public long zadd(final String key, final Map<String, Double> scoreMembers) {
			// A null or empty map returns 0 without calling the server; otherwise the result is
			// the number of newly added members.
			if (scoreMembers == null || scoreMembers.isEmpty()) {
				return 0;
			}
			Set<ZSetOperations.TypedTuple<String>> sets = new HashSet<ZSetOperations.TypedTuple<String>>();
			for (Map.Entry<String, Double> entry : scoreMembers.entrySet()) {
				ZSetOperations.TypedTuple<String> dtt = new DefaultTypedTuple<String>(
						entry.getKey(), entry.getValue());
				sets.add(dtt);
			}
			return redisTemplate.opsForZSet().add(key, sets);
		}

		public long zcard(final String key) {
			return redisTemplate.opsForZSet().size(key);
		}

		/**
		 * 返回指定区间内score集合的大小
		 * 
		 * @param key
		 * @param min
		 * @param max
		 */
		public long zcount(final String key, final double min, final double max) {
			return redisTemplate.opsForZSet().count(key, min, max);
		}

		public long zlength(final String key) {
			// Fetches every member with range 0 to -1 and counts them locally, whereas zcard asks
			// the server for the count.
			Set<String> set = this.zrange(key, 0, -1);
			long len = set.size();
			return len;
		}

		public double zincrby(final String key, double score,
				final String value) {
			return redisTemplate.opsForZSet().incrementScore(key, value, score);
		}

		/**
		 * 返回有序集 key 中，指定区间内的成员
		 * 
		 * @param key
		 * @param start
		 * @param end
		 */
		public Set<String> zrange(final String key, final int start,
				final int end) {
			return redisTemplate.opsForZSet().range(key, start, end);
		}

		public Set<String> zrangeByScore(final String key, final double min,
				final double max) {
			return redisTemplate.opsForZSet().rangeByScore(key, min, max);
		}

		public long zrank(final String key, final String member) {
			Long rank = redisTemplate.opsForZSet().rank(key, member);
			// The template returns null when the key or member is absent, and this is mapped to
			// -1.
			return rank == null ? -1 : rank;
		}

		public long zrevrank(final String key, final String member) {
			Long rank = redisTemplate.opsForZSet().reverseRank(key, member);
			return rank == null ? -1 : rank;
		}

		public long zrem(final String key, final String... values) {
			// The cast passes the varargs array as the list of members rather than as one single
			// element.
			return redisTemplate.opsForZSet().remove(key, (Object[]) values);
		}

		public void zrem(final String key) {
			// Deletes the whole sorted-set key, not individual members.
			redisTemplate.delete(key);
		}

		public long zremoveRange(final String key, final int start,
				final int end) {
			// Removes by rank position, with both ends inclusive; 0 and 1 remove the two
			// lowest-scored members.
			return redisTemplate.opsForZSet().removeRange(key, start, end);
		}

		public long zremrangeByScore(final String key, final double min,
				final double max) {
			return redisTemplate.opsForZSet().removeRangeByScore(key, min, max);
		}

		public Set<String> zrevrange(String key, int start, int end) {
			return redisTemplate.opsForZSet().reverseRange(key, start, end);
		}

		public Double zscore(final String key, final String memebr) {
			return redisTemplate.opsForZSet().score(key, memebr);
		}
	}

	public class Hash {

		public long hdel(String key, String hashKeys) {
			// Removes one field; the result is the number of fields actually deleted.
			return redisTemplate.opsForHash().delete(key, hashKeys);
		}

		public void hdel(String key) {
			// Deletes the entire hash key rather than a field.
			redisTemplate.delete(key);
		}

		public boolean hexists(String key, String hashKey) {
			return redisTemplate.opsForHash().hasKey(key, hashKey);
		}

		public Object hget(String key, String hashKey) {
			// Returns Object because the hash operations are not typed to String for fields and
			// values.
			return redisTemplate.opsForHash().get(key, hashKey);
		}

		public Map<Object, Object> hgetAll(String key) {
			return redisTemplate.opsForHash().entries(key);
		}

		public void hset(String key, String hashKey, String value) {
			redisTemplate.opsForHash().put(key, hashKey, value);
		}

		public boolean hsetnx(String key, String hashKey, String value) {
			return redisTemplate.opsForHash().putIfAbsent(key, hashKey, value);
		}

		public List<Object> hvals(String key) {
			return redisTemplate.opsForHash().values(key);
		}

		public long hincrby(String key, String hashKey, long value) {
			return redisTemplate.opsForHash().increment(key, hashKey, value);
		}

		public Set<Object> hkeys(String key) {
			return redisTemplate.opsForHash().keys(key);
		}

		public long hlen(String key) {
			return redisTemplate.opsForHash().size(key);
		}

		public List<Object> hmget(String key, Collection hashKeys) {
			return redisTemplate.opsForHash().multiGet(key, hashKeys);
		}

		public void hmset(String key, Map<String, String> map) {
			redisTemplate.opsForHash().putAll(key, map);

		}

	}

}
