package com.ralvalor.drs.service;

import java.util.Map;

/**
 * Connectivity checks for the database, Redis and interface URLs. detect runs them synchronously
 * and asyncDetect asynchronously, each returning a map.
 */
public interface HealthDetectService {

    /**
     * 检测oracle DB可连通
     * @return
     */
    boolean detectOracleDB();
    
    /**
     * 检测redis可连通
     * @return
     */
    boolean detectRedis();
    
    /**
     * 检测三方接口Url可连通
     * @return
     */
    boolean detectInterfaceUrl(String url);
    
    /**
     * 同步检测
     * @return
     */
    Map<String, Object> detect();
    
    /**
     * 异步检测
     * @return
     */
	Map<String, Object> asyncDetect();
}
