/*
 * Checks a Redis server in order: the host must be non-blank and resolvable (IP_ERROR), the port
 * in 1 to 65535 (PORT_ERROR), a 3000 ms TCP connect must succeed (TELNET_FAIL), and a Jedis client
 * must authenticate when a password is given and receive PONG to PING (CONNECT_FAIL). The host is
 * trimmed for use, while the recorded address and messages keep it as given.
 */
package com.ralvalor.healthcheck.handler;

import com.ralvalor.healthcheck.bean.CheckResult;
import com.ralvalor.healthcheck.bean.CheckResult.State;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.Jedis;

/**
 * Redis 连通性检测：检查 IP 与端口，探测端口，再连接(有密码时认证)并执行 PING。
 */
public class RedisCheckHandler {

    private static final Logger log = LoggerFactory.getLogger(RedisCheckHandler.class);

    /** 端口探测及连接超时(毫秒) */
    private static final int TIMEOUT = 3000;

    private static final String PONG = "PONG";

    private RedisCheckHandler() {
    }

    /**
     * 检测不需要密码的 redis
     */
    public static CheckResult connCheck(String host, int port) {
        return connCheck(host, port, null);
    }

    /**
     * 检测 redis
     *
     * @param host     地址
     * @param port     端口
     * @param password 密码，为空时不认证
     */
    public static CheckResult connCheck(String host, int port, String password) {
        long start = System.currentTimeMillis();
        CheckResult result = new CheckResult();
        result.setCheckTitle("redis缓存");
        result.setCheckType("redis");
        result.setAddress(host + ":" + port);

        if (StringUtils.isBlank(host)) {
            return fail(result, start, State.IP_ERROR, "redis地址为空");
        }
        try {
            // Only tests that the name resolves; the address is discarded and the socket and
            // client resolve the trimmed name again.
            InetAddress.getByName(host.trim());
        } catch (UnknownHostException e) {
            return fail(result, start, State.IP_ERROR, "redis地址无法解析: " + host);
        }
        if (port <= 0 || port > 65535) {
            return fail(result, start, State.PORT_ERROR, "redis端口无效: " + port);
        }

        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host.trim(), port), TIMEOUT);
        } catch (IOException e) {
            return fail(result, start, State.TELNET_FAIL, "无法连接 " + host + ":" + port + ": " + e.getMessage());
        }

        Jedis jedis = new Jedis(host.trim(), port, TIMEOUT);
        try {
            // A null or empty password skips AUTH, which the two-argument connCheck relies on by
            // passing null.
            if (StringUtils.isNotEmpty(password)) {
                jedis.auth(password);
            }
            String pong = jedis.ping();
            // Any reply other than PONG, in any letter case, counts as a failed connection.
            if (!PONG.equalsIgnoreCase(pong)) {
                return fail(result, start, State.CONNECT_FAIL, "redis PING 返回: " + pong);
            }
        } catch (RuntimeException e) {
            return fail(result, start, State.CONNECT_FAIL, "redis连接失败: " + e.getMessage());
        } finally {
            // Runs on every path, including the early returns; a close failure is only logged at
            // debug, so it cannot replace the result already chosen.
            try {
                jedis.close();
            } catch (RuntimeException e) {
                log.debug("关闭redis连接异常: {}", e.getMessage());
            }
        }

        return result.finish(State.SUCCESS, "success", start);
    }

    private static CheckResult fail(CheckResult result, long start, State state, String msg) {
        log.warn("redis检测失败[{}]: {}", state, msg);
        return result.finish(state, msg, start);
    }
}
