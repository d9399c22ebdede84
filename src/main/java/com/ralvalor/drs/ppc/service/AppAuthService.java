package com.ralvalor.drs.ppc.service;

import com.ralvalor.drs.ppc.bean.AppBillInfoBean;
import com.ralvalor.drs.util.ServiceException;

/**
 * @Description:应用认证
 */
public interface AppAuthService {

    /**
     * 应用认证
     * @param appBillInfoBean
     * @throws ServiceException
     */
    void appAuth(AppBillInfoBean appBillInfoBean) throws ServiceException;
}
