/*
 * Spring thread pool that carries the submitting thread's SLF4J MDC context into Callable tasks.
 * The context is copied on the caller's thread at submit time and installed on the worker before
 * the task runs. It is cleared afterwards, so a pooled thread does not keep one task's context for
 * the next.
 */
package com.ralvalor.drs.thread;

import com.google.common.base.Strings;
import com.ralvalor.drs.ppc.intercept.LoggerTools;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.util.CollectionUtils;

public class MdcThreadPoolTaskExecutor extends ThreadPoolTaskExecutor {

    private Logger logger = LoggerFactory.getLogger(MdcThreadPoolTaskExecutor.class);

    private static final String LOG_ID = "traceId";

    @Override
    public <T> Future<T> submit(final Callable<T> task) {

        final Map<String, String> context = MDC.getCopyOfContextMap();

        return super.submit(new Callable<T>() {
            @Override
            public T call() throws Exception {
                // When the copied context is missing or has no traceId, LoggerTools.logger() is
                // called instead of installing the copied map.
                if (CollectionUtils.isEmpty(context) || Strings.isNullOrEmpty(context.get(LOG_ID))) {
                    LoggerTools.logger();
                } else {
                    MDC.setContextMap(context);
                }
                try {
                    return task.call();
                } finally {
                    try {
                        MDC.clear();
                    } catch (Exception e) {
                        logger.warn("mdc clear exception.", e);
                    }
                }
            }
        });
    }
}
