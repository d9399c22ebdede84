/*
 * Sweeps an HTTP connection manager in a loop until shutdown is called. The sweep closes expired
 * connections and those idle longer than idleTimes milliseconds. run() blocks the thread that
 * calls it. shutdown sets a volatile flag and notifies the same monitor, so the pending wait ends
 * early and the loop exits.
 */
package com.ralvalor.drs.util;

import java.util.concurrent.TimeUnit;

import org.apache.http.conn.HttpClientConnectionManager;

/**
 * 清除dfs服务端失效的连接<br>
 * <br>
 *
 */
public class DrsClientClearConnectionsHandler implements Runnable {
    
    private final HttpClientConnectionManager connMgr;
    
    // 没有活动的连接时间（毫秒）
    private long idleTimes = 0 ;

    private volatile boolean shutdown;

    /***
     * 释放失效连接或空闲连接
     * @param connMgr
     */
    public DrsClientClearConnectionsHandler(
                final HttpClientConnectionManager connMgr, long idleTimes) {
        this.connMgr = connMgr;
        // idleTimes is read as milliseconds on every sweep.
        this.idleTimes = idleTimes;
    }

    @Override
    public void run() {
        try {
            while (!shutdown) {
                synchronized (this) {
                    // wait releases the monitor, which lets shutdown's synchronized notifyAll get
                    // in. When woken early, the two close calls still run once before the flag is
                    // checked again.
                    wait(5000);
                    // Close expired connections
                    connMgr.closeExpiredConnections();
                    // Close connections that have been idle longer than idleTimes
                    connMgr.closeIdleConnections(idleTimes, TimeUnit.MILLISECONDS);
                }
            }
        } catch (InterruptedException ex) {
            // terminate
        }
    }

    public void shutdown() {
        shutdown = true;
        synchronized (this) {
            notifyAll();
        }
    }
}
