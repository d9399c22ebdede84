package com.ralvalor.drs.ppc.intercept;

import java.util.UUID;

import org.slf4j.MDC;

/**
 * Trace id of the current thread, kept in the slf4j MDC under "traceId" so that log patterns
 * (%X{traceId}) and the StopWatch timing lines of one PPC request can be matched up. Pool threads
 * get the submitting thread's MDC copied by MdcThreadPoolTaskExecutor, or a fresh id from
 * logger() when there was none.
 */
public final class LoggerTools {

    /**
     * MDC key; the same name MdcThreadPoolTaskExecutor checks.
     */
    public static final String TRACE_ID = "traceId";

    private LoggerTools() {
    }

    /**
     * Starts a new trace on the current thread: puts a new 32-character id into the MDC, replacing
     * any id already there, and returns it.
     */
    public static String logger() {
        String traceId = UUID.randomUUID().toString().replace("-", "");
        MDC.put(TRACE_ID, traceId);
        return traceId;
    }

    /**
     * The current thread's trace id. A thread without one gets a new id first, so the result is
     * never null and later calls on the same thread return the same id.
     */
    public static String get() {
        String traceId = MDC.get(TRACE_ID);
        if (traceId == null || traceId.isEmpty()) {
            traceId = logger();
        }
        return traceId;
    }

    /**
     * Removes the trace id from the current thread's MDC.
     */
    public static void clear() {
        MDC.remove(TRACE_ID);
    }
}
