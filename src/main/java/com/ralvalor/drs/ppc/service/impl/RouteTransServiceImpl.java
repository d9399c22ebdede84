/*
 * Routes resource query and operate requests for this DRS node, timing each phase with a per-call
 * Spring StopWatch and logging the task report on both success and failure before rethrowing.
 * Queries always run locally: the app is authorized for the resource, then the request goes to
 * PpcInvokeService. Operations look up the first operation's resource in the DRS cache, compare
 * its regionalism and network codes with this node's configured codes, and then either run
 * locally, post to the SOD_DRS_2_5 address, or post to the resource's own interface address. Two
 * more entry points post the whole request to the back-server path of the configured hzjUrl for
 * cross-network access and parse the JSON reply.
 */
package com.ralvalor.drs.ppc.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.ralvalor.agreement.config.SystemConfig;
import com.ralvalor.drs.httpClient.bean.HttpResult;
import com.ralvalor.drs.httpClient.iface.HttpClientOperate;
import com.ralvalor.drs.init.SysInfo;
import com.ralvalor.drs.ppc.bean.AppBillInfoBean;
import com.ralvalor.drs.ppc.bean.UserBillInfoBean;
import com.ralvalor.drs.ppc.bean.req.ReqOperateParamBean;
import com.ralvalor.drs.ppc.bean.req.ReqParamBean;
import com.ralvalor.drs.ppc.bean.req.ReqQueryParamBean;
import com.ralvalor.drs.ppc.bean.res.ResDataBean;
import com.ralvalor.drs.ppc.bean.res.ResOperateDataBean;
import com.ralvalor.drs.ppc.bean.res.ResQueryDataBean;
import com.ralvalor.drs.ppc.entity.SodRes;
import com.ralvalor.drs.ppc.intercept.LoggerTools;
import com.ralvalor.drs.ppc.service.PpcInvokeService;
import com.ralvalor.drs.ppc.service.ResAuthService;
import com.ralvalor.drs.ppc.service.RouteTransService;
import com.ralvalor.drs.service.DrsCacheService;
import com.ralvalor.drs.util.Const;
import com.ralvalor.drs.util.StopWatchUtil;
import com.ralvalor.drs.util.StringUtil;
import com.ralvalor.drs.util.SysInfoUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StopWatch;
import org.springframework.util.StringUtils;

/**
 * 资源路由转发业务类
 */
@Service
public class RouteTransServiceImpl implements RouteTransService {

    /**
     * Entries are logged under the RouteTransService interface name, not this implementation
     * class, so logging configuration has to target that name.
     */
    private static final Logger logger = LoggerFactory.getLogger(RouteTransService.class);

    /**
     * 本区域本网络
     */
    private static final int SAME_NETWORK_SAME_CITYCODE = 1;
    /**
     * 本区域不同网络
     */
    private static final int DIFF_NETWORK_SAME_CITYCODE = 2;
    /**
     * 异地、同网络区域
     */
    private static final int SAME_NETWORK_DIFF_CITYCODE = 3;

    /**
     * Authorizes an app, identified by appId and orgId, against one resource id before any local
     * query or operation runs.
     */
    @Autowired
    private ResAuthService resAuthService;

    @Autowired
    private PpcInvokeService ppcInvokeService;

    @Autowired
    private DrsCacheService drsCacheService;

    @Autowired
    private HttpClientOperate httpClientOperate;

    /**
     * Never checks where the resource lives. Every query goes straight to the local same-network,
     * same-region path, and the only added work is timing and logging.
     */
    @Override
    public ResDataBean<ResQueryDataBean> resRouteQuery(ReqParamBean<ReqQueryParamBean> reqParamBean, UserBillInfoBean userBillBean, AppBillInfoBean appBillBean, String appBillStr, String userBillStr) {

        ResDataBean<ResQueryDataBean> result = null;
        // Each call gets its own StopWatch, so concurrent requests never share timing state.
        StopWatch watch = new StopWatch();

        if(logger.isDebugEnabled()){
            logger.debug("资源查询路由>>>>>>>>>>>>>>>>>>>>>>>>>>寻址请求参数>>>>>>>>>>>>>>>>>>>>>>>>>:{}",
                    JSON.toJSONString(reqParamBean));
        }

        try {
            watch.start("resRouteQuery-同区域同网络");
            if(logger.isDebugEnabled()){
                logger.debug("资源查询路由寻址>>>>>>>>>>>>>>>>>>>>>>>>>>本地、同网络区域>>>>>>>>>>>>>>>>>>>>");
            }
            result = this.sameNetworkSameCityCodeQuery(reqParamBean, userBillBean, appBillBean, appBillStr, userBillStr);

            watch.stop();

            if (logger.isInfoEnabled()) {
                logger.info(StopWatchUtil.getMethodTimeStr("resRouteQuery", LoggerTools.get(), watch));
            }
            return result;
        }catch (Exception e){
            watch.stop();
            if (logger.isInfoEnabled()) {
                logger.info(StopWatchUtil.getMethodTimeStr("resRouteQuery", LoggerTools.get(), watch));
            }
            throw e;
        }
    }

    /**
     * The route is chosen from the first operation's resource alone. For example, with a
     * configured region A and network N, a resource in (A,N) runs locally, (A,M) is posted to the
     * 2.5 address, (B,N) is posted to the resource's interface address, and (B,M) makes getType
     * throw.
     */
    @Override
    public ResDataBean<ResOperateDataBean> resRouteOperate(ReqParamBean<ReqOperateParamBean> reqParamBean, UserBillInfoBean userBillBean, AppBillInfoBean appBillBean, String appBillStr, String userBillStr) {

        ResDataBean<ResOperateDataBean> result = null;
        StopWatch watch = new StopWatch();

        watch.start("resRouteOperate-准备参数");
        if(logger.isDebugEnabled()){
            logger.debug("@资源操作路由>>>>>>>>>>>>>>>>>>>>>>>>>>寻址请求参数>>>>>>>>>>>>>>>>>>>>>>>>>:{}",
                    JSON.toJSONString(reqParamBean));
        }

        try {
            List<ReqOperateParamBean.OperationsBean> list = reqParamBean.getParameter().getOperations();
            // The list is rejected when null or empty before list.get(0) runs, so the caller gets
            // a message carrying the messageId instead of an index error.
            if (CollectionUtils.isEmpty(list)) {
                throw new RuntimeException("操作列表为空,messageId:" + reqParamBean.getMessageId());
            }
            ReqOperateParamBean.OperationsBean bean = list.get(0);
            String dataObjId = bean.getDataObjId();
            // A null from the cache means the resource is not in this node's synchronized
            // directory, and the request fails before any routing.
            SodRes sodRes = drsCacheService.getByResId(dataObjId);
            //资源在同步目录中不存在
            if(sodRes == null){
                throw new RuntimeException("DRS资源同步目录没有资源:"+dataObjId+",drsId:"+ Const.PpcConst.DRS_ID);
            }
            String networkCode = sodRes.getNetworkCode();
            String resCityCode = sodRes.getRegionalismCode();

            //判断当前校验参数的网络区域;
            int type = this.getType(resCityCode, networkCode);

            // Preparation is closed as its own task here, and each branch then starts a task of
            // its own, so the report splits parameter work from routing work.
            watch.stop();
            switch (type) {
                case SAME_NETWORK_SAME_CITYCODE:

                    watch.start("resRouteOperate-同区域同网络");
                    if(logger.isDebugEnabled()) {
                        logger.debug("@资源操作路由寻址>>>>>>>>>>>>>>>>>>>>>>>>>>本地、同网络区域>>>>>>>>>>>>>>>>>>>>");
                    }
                    result = this.sameNetworkSameCityCodeOperate(reqParamBean, userBillBean, appBillBean, appBillStr, userBillStr);

                    watch.stop();
                    break;
                case DIFF_NETWORK_SAME_CITYCODE:
                    watch.start("resRouteOperate-同区域同网络");
                    if(logger.isDebugEnabled()) {
                        logger.debug("@资源操作路由寻址>>>>>>>>>>>>>>>>>>>>>>>>>>本地、不同网络区域>>>>>>>>>>>>>>>>>>>>");
                    }
                    // Only the raw credential strings are forwarded on this route. No local
                    // resource authorization runs before the request leaves this node.
                    result = this.diffNetworkSameCityCodeOperate(reqParamBean, appBillStr, userBillStr);

                    watch.stop();
                    break;
                case SAME_NETWORK_DIFF_CITYCODE:
                    watch.start("resRouteOperate-同区域同网络");
                    if(logger.isDebugEnabled()) {
                        logger.debug("@资源操作路由寻址>>>>>>>>>>>>>>>>>>>>>>>>>>异地、同网络区域>>>>>>>>>>>>>>>>>>>>");
                    }
                    //转发到资源的接口地址
                    result = this.sameNetworkDiffCityCodeOperate(reqParamBean, appBillStr, userBillStr, sodRes.getResourceInterfaceAddress());

                    watch.stop();
                    break;
                default:
                    if (logger.isInfoEnabled()) {
                        logger.info("resRouteOperate-总耗时:{}ms,各任务情况:{}",
                                watch.getTotalTimeMillis(), JSON.toJSONString(watch.getTaskInfo()));
                    }
                    throw new RuntimeException("异地、同网资源非法访问");
            }

            // The total covers the preparation task plus whichever branch task ran.
            if (logger.isInfoEnabled()) {
                logger.info("resRouteOperate-总耗时:{}ms,各任务情况:{}",
                        watch.getTotalTimeMillis(), JSON.toJSONString(watch.getTaskInfo()));
            }
            return result;
        }catch (Exception e){
            watch.stop();
            if (logger.isInfoEnabled()) {
                //输出任务报告
                logger.info("resRouteOperate-总耗时:{}ms,各任务情况:{}",
                        watch.getTotalTimeMillis(), JSON.toJSONString(watch.getTaskInfo()));
            }
            throw e;
        }
    }


    /**
     * @return 是否是网关
     */
    @Override
    public boolean isGateway() {
        // The setting is read again on every call. Only the exact string "1" means gateway; a
        // missing key, which equals(null) treats as false, and any other value give false.
        String drsIsGateWay = SystemConfig.getInstance().getString("drs.isGateway");
        return "1".equals(drsIsGateWay);
    }

    /**
     * The serialized request is posted to the back-server path of hzjUrl plus
     * /ppc/v1/interNetWorkQuery.do. The user and app credentials and logFlag "1" go as headers,
     * and the reply is parsed into a query result.
     */
    @Override
    public ResDataBean<ResQueryDataBean> resNetworkQuery(ReqParamBean<ReqQueryParamBean> reqParamBean, UserBillInfoBean userBillBean, AppBillInfoBean appBillBean, String appBillStr, String userBillStr) {

        StopWatch watch = new StopWatch();
        try {
            watch.start("resNetworkQuery-准备参数");
            if (logger.isDebugEnabled()) {
                logger.debug("当前查询需要进行跨网访问........................");
            }
            SysInfo sysInfo = SysInfoUtil.getSysInfo();
            String url = StringUtil.getBackServerPath(sysInfo.getHzjUrl()) + "/ppc/v1/interNetWorkQuery.do";
            // The map is sized for the three headers added below.
            Map<String, String> headerMap = new HashMap<String, String>(3);
            headerMap.put("userCredential", userBillStr);
            headerMap.put("appCredential", appBillStr);
            headerMap.put("logFlag", "1");
            watch.stop();

            watch.start("resNetworkQuery-发送请求");
            HttpResult httpResult = httpClientOperate.doPostJson(url, JSON.toJSONString(reqParamBean), headerMap);
            // A non-success HTTP result is reported with code 50007, the query code. The operate
            // paths use 50006.
            if (!httpResult.isSucc()) {
                throw new RuntimeException(String.format("[50007]: 查询资源时，系统后置响应异常，错误提示为：[%s]", httpResult.getErrMsg()));
            }
            String retJson = httpResult.getContent();
            watch.stop();

            if (logger.isDebugEnabled()) {
                logger.debug("跨网查询返回的数据为:{}", retJson);
            }
            // StringUtils.isEmpty is true for both null and "". The watch is already stopped here,
            // so the totals are logged before throwing.
            if (StringUtils.isEmpty(retJson)) {
                if (logger.isInfoEnabled()) {
                    logger.info("resNetworkQuery-总耗时:{}ms,各任务情况:{}",
                            watch.getTotalTimeMillis(), JSON.toJSONString(watch.getTaskInfo()));
                }
                throw new RuntimeException(
                        String.format("[50007]: 查询资源时，系统后置响应异常，错误提示为：[%s]", "返回数据为空!"));
            }
            watch.start("resNetworkQuery-转换格式");
            // The anonymous TypeReference subclass keeps the full generic type, so fastjson binds
            // the nested data as ResQueryDataBean instead of a generic map.
            ResDataBean<ResQueryDataBean> result = JSON.parseObject(retJson, new TypeReference<ResDataBean<ResQueryDataBean>>() {
            });
            watch.stop();

            if (logger.isInfoEnabled()) {
                logger.info("resNetworkQuery-总耗时:{}ms,各任务情况:{}",
                        watch.getTotalTimeMillis(), JSON.toJSONString(watch.getTaskInfo()));
            }
            return result;
        } catch (Exception e) {
            // The guard is needed because an exception can arrive after a task has stopped, for
            // example the empty-body error above. StopWatch.stop on an idle watch throws
            // IllegalStateException, which would replace the original exception.
            if (watch.isRunning()) {
                watch.stop();
            }
            if (logger.isInfoEnabled()) {
                logger.info("resNetworkQuery-总耗时:{}ms,各任务情况:{}",
                        watch.getTotalTimeMillis(), JSON.toJSONString(watch.getTaskInfo()));
            }
            throw e;
        }
    }

    /**
     * Mirrors resNetworkQuery with /ppc/v1/interNetWorkOperate.do and error code 50006. The
     * preparation task starts before the try, so it is already running if anything inside fails
     * early.
     */
    @Override
    public ResDataBean<ResOperateDataBean> resNetworkOperate(ReqParamBean<ReqOperateParamBean> reqParamBean, UserBillInfoBean userBillBean, AppBillInfoBean appBillBean, String appBillStr, String userBillStr) {

        StopWatch watch = new StopWatch();
        watch.start("resNetworkOperate-准备参数");
        try {
            if (logger.isDebugEnabled()) {
                logger.debug("@当前操作需要进行跨网访问........................");
            }
            SysInfo sysInfo = SysInfoUtil.getSysInfo();
            String url = StringUtil.getBackServerPath(sysInfo.getHzjUrl()) + "/ppc/v1/interNetWorkOperate.do";
            Map<String, String> headerMap = new HashMap<String, String>(3);
            headerMap.put("userCredential", userBillStr);
            headerMap.put("appCredential", appBillStr);
            headerMap.put("logFlag", "1");
            watch.stop();
            watch.start("resNetworkOperate-发送请求");
            HttpResult httpResult = httpClientOperate.doPostJson(url, JSON.toJSONString(reqParamBean), headerMap);

            if (!httpResult.isSucc()) {
                throw new RuntimeException(String.format("[50006]: 操作资源时，系统后置响应异常，错误提示为：[%s]", httpResult.getErrMsg()));
            }
            watch.stop();
            String retJson = httpResult.getContent();
            if (logger.isDebugEnabled()) {
                logger.debug("跨网操作返回的json串为:{}", retJson);
            }
            // The conversion task starts before the empty-body check, so the watch is running when
            // that exception is thrown and the unconditional stop in the catch succeeds.
            watch.start("resNetworkOperate-转换格式");
            if (StringUtils.isEmpty(retJson)) {
                if (logger.isInfoEnabled()) {
                    logger.info("resNetworkOperate-总耗时:{}ms,各任务情况:{}",
                            watch.getTotalTimeMillis(), JSON.toJSONString(watch.getTaskInfo()));
                }
                throw new RuntimeException(
                        String.format("[50006]: 操作资源时，系统后置响应异常，错误提示为：[%s]", "返回数据为空!"));
            }
            ResDataBean<ResOperateDataBean> result = JSON.parseObject(retJson, new TypeReference<ResDataBean<ResOperateDataBean>>() {
            });

            watch.stop();

            if (logger.isInfoEnabled()) {
                logger.info("resNetworkOperate-总耗时:{}ms,各任务情况:{}",
                        watch.getTotalTimeMillis(), JSON.toJSONString(watch.getTaskInfo()));
            }
            return result;
        } catch (Exception e) {
            watch.stop();
            if (logger.isInfoEnabled()) {
                logger.info("resNetworkOperate-总耗时:{}ms,各任务情况:{}",
                        watch.getTotalTimeMillis(), JSON.toJSONString(watch.getTaskInfo()));
            }
            throw e;
        }
    }


    //********************公用私有********************************************************************

    /**
     * 同网络，同区域
     */
    private ResDataBean<ResQueryDataBean> sameNetworkSameCityCodeQuery(ReqParamBean<ReqQueryParamBean> reqParamBean, UserBillInfoBean userBillBean, AppBillInfoBean appBillBean, String appBillStr, String userBillStr) {

        // Local query path. The calling app is authorized for the requested resource, and the
        // query runs only if that authorization call returns normally.
        ResDataBean<ResQueryDataBean> result = null;
        StopWatch watch = new StopWatch();
        watch.start("sameNetworkSameCityCodeQuery-准备参数");
        try {
            if(logger.isDebugEnabled()){
                logger.debug("资源查询路由寻址>>>>>>>>>>>>>>>>>>>本地处理>>>>>>>>>>>>>>>>>>>>>>>>>>>");
            }

            // The app id and the app's orgId come from the parsed app credential. orgId is passed
            // as the app's regionalism code for authorization.
            AppBillInfoBean.CredentialBean.LoadBean.AppInfoBean appInfo = appBillBean.getCredential().getLoad().getAppInfo();
            String appId = appInfo.getAppId();
            String appRegionalismCode = appInfo.getOrgId();
            String dataObjId = reqParamBean.getParameter().getDataObjId();

            watch.stop();
            watch.start("sameNetworkSameCityCodeQuery-资源鉴权");
            //资源鉴权
            resAuthService.resAuth(appId, appRegionalismCode, dataObjId);

            watch.stop();
            // The invoke call takes userBillStr before appBillStr, the reverse of this method's
            // own parameter order. Keep that order aligned with PpcInvokeService.
            watch.start("sameNetworkSameCityCodeQuery-本地查询");
            //本地处理;
            result = ppcInvokeService.query(reqParamBean, userBillBean, appBillBean, userBillStr, appBillStr);

            if(logger.isDebugEnabled()){
                logger.debug("本地查询结果为:{}", JSON.toJSONString(result));
            }
            watch.stop();
            if (logger.isInfoEnabled()) {
                logger.info(StopWatchUtil.getMethodTimeStr("sameNetworkSameCityCodeQuery", LoggerTools.get(), watch));
            }
            return result;
        }catch (Exception e){
            watch.stop();
            if (logger.isInfoEnabled()) {
                logger.info(StopWatchUtil.getMethodTimeStr("sameNetworkSameCityCodeQuery", LoggerTools.get(), watch));
            }
            throw e;
        }

    }

    /**
     * 同网络本地处理
     */
    private ResDataBean<ResOperateDataBean> sameNetworkSameCityCodeOperate(ReqParamBean<ReqOperateParamBean> reqParamBean, UserBillInfoBean userBillBean, AppBillInfoBean appBillBean, String appBillStr, String userBillStr) {

        // Local operate path. Authorization covers every operation in the list, not just the first
        // one used for routing, and the operation runs only after every check returns.
        ResDataBean<ResOperateDataBean> result = null;
        StopWatch watch = new StopWatch();
        watch.start("sameNetworkSameCityCodeOperate-准备参数");
        try {
            if (logger.isDebugEnabled()) {
                logger.debug("@资源查询路由寻址>>>>>>>>>>>>>>>>>>>本地处理>>>>>>>>>>>>>>>>>>>>>>>>>>>");
            }

            AppBillInfoBean.CredentialBean.LoadBean.AppInfoBean appInfo = appBillBean.getCredential().getLoad().getAppInfo();
            String appId = appInfo.getAppId();
            String appRegionalismCode = appInfo.getOrgId();

            // Every operation's resource is authorized, since every one is run here.
            watch.stop();

            watch.start("sameNetworkSameCityCodeOperate-资源鉴权");
            //资源鉴权
            for (ReqOperateParamBean.OperationsBean op : reqParamBean.getParameter().getOperations()) {
                resAuthService.resAuth(appId, appRegionalismCode, op.getDataObjId());
            }

            watch.stop();

            // As in the query path, the credential strings are passed user first, then app.
            watch.start("sameNetworkSameCityCodeOperate-本地查询");
            //本地处理;
            result = ppcInvokeService.operate(reqParamBean, userBillBean, appBillBean, userBillStr, appBillStr);

            if (logger.isDebugEnabled()) {
                logger.debug("本地操作结果为:{}", JSON.toJSONString(result));
            }

            watch.stop();

            if (logger.isInfoEnabled()) {
                logger.info("sameNetworkSameCityCodeOperate-总耗时:{}ms,各任务情况:{}",
                        watch.getTotalTimeMillis(), JSON.toJSONString(watch.getTaskInfo()));
            }
            return result;
        }catch (Exception e){
            watch.stop();
            if (logger.isInfoEnabled()) {
                logger.info("sameNetworkSameCityCodeOperate-总耗时:{}ms,各任务情况:{}",
                        watch.getTotalTimeMillis(), JSON.toJSONString(watch.getTaskInfo()));
            }
            throw e;
        }
    }

    /**
     * 同区域不同网络，转发到2.5类地址
     */
    private ResDataBean<ResOperateDataBean> diffNetworkSameCityCodeOperate(ReqParamBean<ReqOperateParamBean> reqParamBean, String appBillStr, String userBillStr) {

        // Posts the operation request to the SOD_DRS_2_5 base address plus /ppc/v1/appOperate.do. It
        // sends only the two credential headers and no logFlag. A non-success result or an empty
        // body raises code 50006.
        ResDataBean<ResOperateDataBean> result = null;
        try{
            String url = Const.PpcConst.SOD_DRS_2_5 + Const.PpcConst.PPC_APP_OPERATE_URL;
            if (logger.isDebugEnabled()){
                logger.debug("转发到2.5类地址");
            }
            Map<String,String> headerMap = new HashMap<String,String>(2);
            headerMap.put("userCredential",userBillStr);
            headerMap.put("appCredential",appBillStr);

            HttpResult httpResult = httpClientOperate.doPostJson(url, JSON.toJSONString(reqParamBean), headerMap);

            if (!httpResult.isSucc()) {
                throw new RuntimeException(String.format("[50006]: 操作资源时，系统后置响应异常，错误提示为：[%s]", httpResult.getErrMsg()));
            }
            String retJson = httpResult.getContent();

            if (logger.isDebugEnabled()) {
                logger.debug("转发处理返回的数据为:{}", retJson);
            }
            if (StringUtils.isEmpty(retJson)) {
                throw new RuntimeException(String.format("[50006]: 操作资源时，系统后置响应异常，错误提示为：[%s]", "返回数据为空!"));
            }
            // The operate result type is bound through a TypeReference. Any failure from the HTTP
            // call, a status check, or parsing reaches resRouteOperate unchanged, and that method
            // logs the timing report.
            result = JSON.parseObject(retJson, new TypeReference<ResDataBean<ResOperateDataBean>>(){});

        }catch (Exception e){
            throw e;
        }

        return result;

    }

    /**
     * 异地、同网络区域，转发到资源的接口地址
     */
    private ResDataBean<ResOperateDataBean> sameNetworkDiffCityCodeOperate(ReqParamBean<ReqOperateParamBean> reqParamBean, String appBillStr, String userBillStr, String interfaceUrl) {

        // Posts the serialized request to the resource's own interface address exactly as cached,
        // with no path appended. Like the 2.5 route, it sends only the two credential headers,
        // without logFlag.
        ResDataBean<ResOperateDataBean> result;
        logger.debug("@资源查询路由寻址>>>>>>>>>>>>>>>>>>>转发处理>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        try {

            Map<String,String> headerMap = new HashMap<String,String>(2);
            headerMap.put("userCredential",userBillStr);
            headerMap.put("appCredential",appBillStr);

            HttpResult httpResult = httpClientOperate.doPostJson(interfaceUrl, JSON.toJSONString(reqParamBean), headerMap);

            // A non-success result and an empty body both use code 50006, the same as the other
            // operate routes.
            if (!httpResult.isSucc()) {
                throw new RuntimeException(String.format("[50006]: 操作资源时，系统后置响应异常，错误提示为：[%s]", httpResult.getErrMsg()));
            }
            String retJson = httpResult.getContent();

            if (logger.isDebugEnabled()) {
                logger.debug("转发处理返回的数据为:{}", retJson);
            }
            if (StringUtils.isEmpty(retJson)) {
                throw new RuntimeException(String.format("[50006]: 操作资源时，系统后置响应异常，错误提示为：[%s]", "返回数据为空!"));
            }
            result = JSON.parseObject(retJson, new TypeReference<ResDataBean<ResOperateDataBean>>(){});

        }catch (Exception e){
            throw e;
        }

        return result;
    }

    /**
     * 获取资源所在的网络类型：
     * 1:本区域本网络，
     * 2:本区域不同网络
     * 3:异地、同网络区域。
     */
    private int getType(String resCityCode, String networkCode){

       // The initial 0 is always replaced. Each branch below either assigns 1, 2 or 3 or throws.
       int type = 0;
       // Both settings are read from SystemConfig on every call. The configured values are the
       // left operands of equals, so as long as they are set, a null code on the resource counts
       // as a mismatch instead of throwing.
       String DRS_REGIONALISM_CODE = SystemConfig.getInstance().getString("drs.regionalismCode");
       String DRS_NETWORK_CODE = SystemConfig.getInstance().getString("drs.networkCode");

       //判断条件：
        //资源的区域码与本drs配置的区域码相同，则为本区域，否则为异地；
        //若为本区域，则判断网络标识与本drs配置的网络标识是否相同
            //相同，则为本区域本网络；
            //不同，则为同区域不同网络；
        //若为异地，则判断网络标识与本drs配置的网络标识是否相同
            //相同，则为异地同网络；
            //不同，则报错，禁止访问
       if(DRS_REGIONALISM_CODE.equals(resCityCode)){

           if(DRS_NETWORK_CODE.equals(networkCode)){

               type = SAME_NETWORK_SAME_CITYCODE;
           }else{

               type = DIFF_NETWORK_SAME_CITYCODE;
           }
       }else{
           // A resource in another region is reachable only on the same network. A different
           // network is rejected here before any request is sent.
           if(!DRS_NETWORK_CODE.equals(networkCode)){
               throw new RuntimeException("异地、异网络区域，禁止访问");
           }
           type = SAME_NETWORK_DIFF_CITYCODE;

       }
       return type;
    }

}
