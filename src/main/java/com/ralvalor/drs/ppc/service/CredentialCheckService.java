package com.ralvalor.drs.ppc.service;

import com.ralvalor.drs.ppc.bean.AppBillInfoBean;

/**
 * @Description:认证接口
 */
public interface CredentialCheckService {


    /**
     * 应用认证
     * @param appBillBean   应用凭据
     * @param appBillStr    加密应用凭据
     * @param userBillStr   加密的用户凭据
     * @throws Exception
     */
    void checkAppCredential(AppBillInfoBean appBillBean,String userBillStr,String appBillStr) throws Exception;

}
