/*
 * Entry contract for calls from the access application network. It offers one read call and one
 * write call. Each takes the request envelope, the parsed user and application credential beans,
 * and the same two credentials as raw encoded strings.
 */
package com.ralvalor.drs.ppc.service;

import com.ralvalor.drs.ppc.bean.AppBillInfoBean;
import com.ralvalor.drs.ppc.bean.UserBillInfoBean;
import com.ralvalor.drs.ppc.bean.req.ReqOperateParamBean;
import com.ralvalor.drs.ppc.bean.req.ReqParamBean;
import com.ralvalor.drs.ppc.bean.req.ReqQueryParamBean;
import com.ralvalor.drs.ppc.bean.res.ResDataBean;
import com.ralvalor.drs.ppc.bean.res.ResOperateDataBean;
import com.ralvalor.drs.ppc.bean.res.ResQueryDataBean;

/**
 * 接入应用网调用接口
 */
public interface PpcInvokeService {

    /**
     * Returns query results in the common response envelope. The raw credential strings travel
     * next to the parsed beans, so an implementation can forward them untouched where a check
     * needs the original text.
     */
    public ResDataBean<ResQueryDataBean> query(ReqParamBean<ReqQueryParamBean> req,
                                               UserBillInfoBean userBillBean,
                                               AppBillInfoBean appBillBean,
                                               String userBillStr, String appBillStr);

    /**
     * Write counterpart of query. It takes the same credential arguments and returns the outcome
     * of the operation in the same envelope type.
     */
    public ResDataBean<ResOperateDataBean> operate (ReqParamBean<ReqOperateParamBean> req,
                                                    UserBillInfoBean userBillBean,
                                                    AppBillInfoBean appBillBean,
                                                    String userBillStr, String appBillStr);
}
