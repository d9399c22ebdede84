/*
 * Runs a background loop that removes stale connections from the injected HTTP client connection
 * manager. After Spring injects the settings, afterPropertiesSet builds a one-thread scheduler and
 * submits clear(). clear() waits timeInterval milliseconds, closes expired connections and those
 * idle longer than maxIdleTime milliseconds, and then repeats. shutdown() sets the volatile flag
 * and wakes the waiting thread, which finishes one more cleanup pass and then leaves the loop.
 */
package com.ralvalor.drs.httpClient.clearThread;

import java.util.concurrent.TimeUnit;

import org.apache.http.conn.HttpClientConnectionManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.annotation.Order;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;
import org.springframework.stereotype.Component;

/**
 * 重写线程池无效连接清理
 */
@Component
@Order
public class ClearConnectionsHandler implements InitializingBean {

    private final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Passed to closeIdleConnections as milliseconds, so 30000 closes connections idle for more
     * than 30 seconds.
     */
    @Value("${http.maxIdleTime}")
    private int maxIdleTime;
    /**
     * Pause between passes in milliseconds. Object.wait treats 0 as waiting until notified, so a
     * value of 0 makes the first pass wait for shutdown().
     */
    @Value("${httpClient.clear.Connections.interval}")
    private Long timeInterval;
    @Autowired
    private HttpClientConnectionManager connMgr;

    /**
     * It is volatile so the loop's next check sees the value that shutdown() writes from another
     * thread.
     */
    private volatile boolean shutdown;

    @Override public void afterPropertiesSet() {
        ThreadPoolTaskScheduler taskScheduler = new ThreadPoolTaskScheduler();
        taskScheduler.initialize();
        taskScheduler.setPoolSize(1);
        taskScheduler.setThreadNamePrefix("drs-clearConnection-");
        if(logger.isDebugEnabled()) {
            logger.debug("添加清除HTTP线程池定时任务");
        }
        // clear() returns only on shutdown or interruption, so this task keeps the scheduler's
        // single thread busy for as long as the loop runs.
        taskScheduler.submit(new Runnable() {
            @Override public void run() {
                clear();
            }
        });
    }

    public void clear() {
        while (!shutdown) {
            try {
                // wait needs this object's monitor, and shutdown() takes the same monitor so its
                // notifyAll can end a pending wait early.
                synchronized (this) {
                    wait(timeInterval);
                    // Close expired connections
                    connMgr.closeExpiredConnections();
                    // Close idle connections
                    connMgr.closeIdleConnections(maxIdleTime, TimeUnit.MILLISECONDS);
                }
            } catch (InterruptedException ex) {
                // Restores the interrupt status before leaving the loop.
                Thread.currentThread().interrupt();
                return;
            } catch (Exception ex) {
                // Other failures are only logged, and the loop tries again after the next
                // interval.
                logger.warn("清除HTTP连接失败", ex);
            }
        }
    }

    public void shutdown() {
        shutdown = true;
        synchronized (this) {
            notifyAll();
        }
    }
}
