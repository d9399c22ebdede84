/*
 * Buffers system operation logs in a bounded in-memory queue and writes them to the database on
 * one background thread. Producers call submitToQueue, which never blocks. The worker started by
 * startUp drains up to 200 entries per pass into SysLogDao.saveSysLog, sleeping 15 seconds when
 * the queue is empty and one minute after a failure. Entries still queued when shutdown interrupts
 * the worker stay in memory and are not written.
 */
package com.ralvalor.drs.log.manager;

import com.ralvalor.drs.log.dao.SysLogDao;
import com.ralvalor.drs.log.entity.SysLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * :系统日志管理类
 *
 **/
@Component
public class SysLogManager {

    private static final Logger logger = LoggerFactory.getLogger(SysLogManager.class);

    private volatile boolean isStart = false;

    /**
     * The capacity of 2000 bounds memory use; once the queue is full, new entries are refused
     * instead of waiting.
     */
    private LinkedBlockingQueue<SysLog> queue = new LinkedBlockingQueue<>(2000);

    private ExecutorService threadPoolTaskExecutor = Executors.newSingleThreadExecutor();

    @Autowired
    private SysLogDao sysLogDao;

    /**
     * 提交到队列，用于入库操作
     * 
     * @return 队列已满时返回false
     */
    public boolean submitToQueue(SysLog sysLog) {
        if (logger.isDebugEnabled()) {
            logger.debug("当前操作日志队列大小：{}", queue.size());
        }
        // offer returns false at once when 2000 entries are waiting, leaving the caller to decide
        // what to do with the rejected log.
        return queue.offer(sysLog);
    }

    public void startUp() {
        // Only the first call starts the worker, because the flag is set before submission and
        // never cleared, even by shutdown.
        if (!isStart) {
            isStart = true;
            threadPoolTaskExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    Thread.currentThread().setName("sysLogHandle-thread");
                    if (logger.isDebugEnabled()) {
                        logger.debug("---------->启动操作日志入库处理线程");
                    }
                    while (!Thread.currentThread().isInterrupted()) {
                        try {
                            List<SysLog> operateLogs = new ArrayList<SysLog>();
                            // Each pass moves at most 200 entries. For example, 450 queued entries
                            // go out as 200, 200 and 50 over three passes with no sleep between
                            // them, and only the following empty pass sleeps.
                            int length = queue.drainTo(operateLogs, 200);
                            if (length > 0) {
                                if (logger.isDebugEnabled()) {
                                    logger.debug("---------->本次有{}条操作日志入库", length);
                                }
                                // The drained entries are already off the queue, so a batch whose
                                // save throws is not put back.
                                sysLogDao.saveSysLog(operateLogs);
                            } else {
                                // Entries submitted during this sleep wait up to 15 seconds before
                                // being written.
                                TimeUnit.SECONDS.sleep(15L);
                            }
                        } catch (InterruptedException e) {
                            // Restoring the interrupt flag ends the while loop at its next check.
                            Thread.currentThread().interrupt();
                        } catch (Exception e) {
                            logger.error("保存操作日志失败", e);
                            try {
                                // The pause keeps a failing database from being retried in a tight
                                // loop; an interrupt here also ends the worker.
                                TimeUnit.MINUTES.sleep(1L);
                            } catch (InterruptedException e1) {
                                logger.error(e1.getMessage());
                                Thread.currentThread().interrupt();
                            }
                        }
                    }
                }
            });
        }
    }

    public void shutdown() {
        if (logger.isDebugEnabled()) {
            logger.debug("关闭日志入库线程......");
        }
        // New tasks are refused and the running loop is interrupted so that it ends.
        threadPoolTaskExecutor.shutdownNow();
    }
}
