/*
 * Holds one fixed-size thread pool that every caller shares. The pool is sized from the SysInfo
 * object stored in the servlet context, is built when the class first loads, and is handed out by
 * getES.
 */
package com.ralvalor.drs.multiThread;

import com.ralvalor.drs.init.SysInfo;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

/**
 * 执行一个线程池
 */
public class Executor {

    private static final ExecutorService service;
    static {
        WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
        SysInfo sysInfo = (SysInfo)wac.getServletContext().getAttribute("SysInfo");
        service = Executors.newFixedThreadPool(sysInfo.getThreadPoolNum());
    }

    public static ExecutorService getES(){
        return service;
    }

}
