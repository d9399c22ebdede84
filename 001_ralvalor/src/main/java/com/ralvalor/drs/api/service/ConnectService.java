package com.ralvalor.drs.api.service;

import com.ralvalor.drs.api.context.HandlerContext;
import com.ralvalor.drs.bean.req.connect.ConnectReqBean;
import com.ralvalor.drs.bean.res.connect.ConnectResDataBean;
import com.ralvalor.drs.bean.res.connect.ConnectResultBean;
import com.ralvalor.drs.model.ThirdPartyAppInfo;
import com.ralvalor.drs.service.DrsCacheService;
import com.ralvalor.drs.util.BeanUtils;
import com.ralvalor.drs.util.JsonUtil;
import com.ralvalor.drs.util.SysInfoUtil;
import com.ralvalor.drs.util.UUIDUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectService  implements ApiService<ConnectReqBean,ConnectResultBean> {
    private static final DrsCacheService DRS_CACHE_SERVICE = BeanUtils.getBean(DrsCacheService.class);
    private static final Logger log = LoggerFactory.getLogger(ConnectService.class);

    @Override
    public ConnectResultBean execute(HandlerContext context, ConnectReqBean connectReqBean) {
        if(log.isDebugEnabled()){
            log.debug("Enter into execute......");
            log.debug(JsonUtil.toJsonStr(connectReqBean));
        }
        int agentType = context.getSysInfo().getAgent();
        if(log.isDebugEnabled()){
            log.debug("agentType:{}",agentType);
        }
        //注册时，request中数据
        String appKey = connectReqBean.getParams().getData().getAppId();
        if(log.isDebugEnabled()){
            log.debug("appKey:{}",appKey);
        }
        //单前置机：应用须已登记且未禁用，否则不建立会话
        if (agentType == 0) {
            ThirdPartyAppInfo appInfo = DRS_CACHE_SERVICE.getThirdPartyAppInfo(appKey);
            if (appInfo == null || "0".equals(appInfo.getIfEnable())) {
                log.error("应用[{}]不存在或已被禁用", appKey);
                ConnectResultBean failBean = new ConnectResultBean();
                failBean.setCode(2);
                failBean.setMsg(String.format("[20001]: 应用认证失败,应用[%s]不存在或已被禁用", appKey));
                failBean.setSign("");
                return failBean;
            }
        }
        //对结果集进行转换
        ConnectResultBean resBean = assembleResultBean(appKey);
       if(log.isDebugEnabled()){
           log.debug("result:{}",JsonUtil.toJsonStr(resBean));
       }
        return resBean;
    }

    /**
     * 处理结果集
     */
    private ConnectResultBean assembleResultBean(String appKey){
        if(log.isDebugEnabled()){
            log.debug("assembleResultBean...");
        }
        ConnectResultBean result = new ConnectResultBean();
        ConnectResDataBean data = new ConnectResDataBean();
        data.setAppId(SysInfoUtil.getSysInfo().getDrsAppId());
        data.setNonce(UUIDUtils.getUUID());
        data.setSessionId(appKey);
        data.setTimestamp(System.currentTimeMillis());
        result.setData(data);
        result.setCode(1);
        result.setMsg("OK");
        result.setSign("");
        if(log.isDebugEnabled()){
            log.debug("result:{}",result);
        }
        return result;
    }
}
