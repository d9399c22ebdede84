package com.ralvalor.drs.ppc.service;

/**
 * @Description:资源权限。
 */
public interface ResAuthService {

    /**
     * 资源权限验证
     * @param appCredential
     */
    public void resAuth(String appCredential);

    /**
     * 资源权限验证
     * @param appCredential
     */
    public void resAuth(String appCredential,String userCredential,String resType);
}
