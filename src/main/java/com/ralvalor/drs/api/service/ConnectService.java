/*
 * Answers a connect request by echoing the request's app id back as the session id, together with
 * this system's app id, a fresh nonce and the current time, under result code 1 and message OK.
 * Nothing is validated or stored, and the agent type is read only for debug logging.
 */
package com.ralvalor.drs.api.service;

import com.ralvalor.drs.api.context.HandlerContext;
import com.ralvalor.drs.bean.req.connect.ConnectReqBean;
import com.ralvalor.drs.bean.res.connect.ConnectResDataBean;
import com.ralvalor.drs.bean.res.connect.ConnectResultBean;
import com.ralvalor.drs.util.JsonUtil;
import com.ralvalor.drs.util.SysInfoUtil;
import com.ralvalor.drs.util.UUIDUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectService  implements ApiService<ConnectReqBean,ConnectResultBean> {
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
        // The nonce is a new UUID on each call, the timestamp is in epoch milliseconds, and the
        // signature is left empty.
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
