package com.ralvalor.drs.ppc.service;

/**
 * 进行本地缓存删除的类
 */
public interface DrsCacheClearService {

    /**
     * 清除本地缓存
     */
    void clearLocalCache();

    /**
     * 清除sod本地缓存
     */
    void clearLocalSodCache();
}
