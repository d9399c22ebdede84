/*
 * Save-mode handler registered as logbackAppLog: rather than storing the record, it writes it to
 * the application log.
 */
package com.ralvalor.drs.ppc.logs;

import com.ralvalor.drs.ppc.entity.SodAppLog;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 日志 实现
 */
@Service("logbackAppLog")
public class PpcLogbackLogServiceImpl implements PpcLogService {
    private static Logger logger = LoggerFactory.getLogger(PpcLogbackLogServiceImpl.class);

    @Override
    public void dealAppLog(SodAppLog sodAppLog) {
        // Uses the record's toString, and does so only when info logging is on.
        if (logger.isInfoEnabled()) {
            logger.info("应用请求日志-{}", sodAppLog.toString());
        }
    }
}
