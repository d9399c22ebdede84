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
 *@Description:路由透传接口
 */
public interface RouteTransService {


    /**
     * 路由透传ppc-query操作
     * @param req
     * @param userBillBean
     * @param appBillBean
     * @param userBillStr
     * @param appBillStr
     * @return
     */
    public ResDataBean<ResQueryDataBean> resRouteQuery(ReqParamBean<ReqQueryParamBean> req,
                                                 UserBillInfoBean userBillBean,
                                                 AppBillInfoBean appBillBean,
                                                 String userBillStr, String appBillStr);
    /**
     * 路由透传ppc-operate操作
     * @param req
     * @param userBillBean
     * @param appBillBean
     * @param userBillStr
     * @param appBillStr
     * @return
     */
    public ResDataBean<ResOperateDataBean> resRouteOperate(ReqParamBean<ReqOperateParamBean> req,
                                                 UserBillInfoBean userBillBean,
                                                 AppBillInfoBean appBillBean,
                                                 String userBillStr, String appBillStr);

    /**
     * 是否是支持网关
     * @return
     */
    public boolean isGateway();



    /**
     * 网络透传ppc-query操作
     * @param req
     * @param userBillBean
     * @param appBillBean
     * @param userBillStr
     * @param appBillStr
     * @return
     */
    public ResDataBean<ResQueryDataBean> resNetworkQuery(ReqParamBean<ReqQueryParamBean> req,
                                                       UserBillInfoBean userBillBean,
                                                       AppBillInfoBean appBillBean,
                                                       String userBillStr, String appBillStr);

    /**
     * 网络透传ppc-operate操作
     * @param req
     * @param userBillBean
     * @param appBillBean
     * @param userBillStr
     * @param appBillStr
     * @return
     */
    public ResDataBean<ResOperateDataBean> resNetworkOperate(ReqParamBean<ReqOperateParamBean> req,
                                                           UserBillInfoBean userBillBean,
                                                           AppBillInfoBean appBillBean,
                                                           String userBillStr, String appBillStr);
}
