/*
 * Validates an application credential only when the certificate.switch setting is on; with it off
 * the method returns without checking. The credential's start and end times, widened on both sides
 * by certificate.error.millis, must contain the current time. Next, unless the cache holds this
 * exact JSON serialization under the app id, the raw user and app credential strings are posted as
 * headers to certificate.url. A response code header of "0" caches the JSON so repeat calls skip
 * the remote call. Any other outcome throws a RuntimeException carrying a bracketed code.
 */
package com.ralvalor.drs.ppc.service.impl;

import com.alibaba.fastjson.JSON;
import com.ralvalor.agreement.config.SystemConfig;
import com.ralvalor.drs.cache.CacheManager;
import com.ralvalor.drs.httpClient.bean.HttpResult;
import com.ralvalor.drs.httpClient.iface.HttpClientOperate;
import com.ralvalor.drs.ppc.bean.AppBillInfoBean;
import com.ralvalor.drs.ppc.service.CredentialCheckService;
import com.ralvalor.drs.util.RandomUtil;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.http.Header;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CredentialCheckServiceImpl implements CredentialCheckService{

    private static final Logger logger = LoggerFactory.getLogger(CredentialCheckServiceImpl.class);
    /**
     * 响应成功
     */
    private final static String CODE_SUCCESS = "0";

    @Autowired
    private CacheManager cacheManager;

    @Autowired
    private HttpClientOperate httpClientOperate;

    @Override
    public void checkAppCredential(AppBillInfoBean appBillBean, String userBillStr, String appBillStr) throws Exception {


        boolean certificate_switch = SystemConfig.getInstance().getBoolean("certificate.switch");
        if(certificate_switch){
            String appId = appBillBean.getCredential().getLoad().getAppInfo().getAppId();
            String appBillJson = JSON.toJSONString(appBillBean);
            {
                //开始校验应用票据
                AppBillInfoBean.CredentialBean.HeadBean.DurationBean durationBean = appBillBean.getCredential().getHead().getDuration();
                // The times are parsed as epoch milliseconds because they are compared with
                // System.currentTimeMillis. A null or non-numeric value fails here with
                // NumberFormatException.
                Long startTime = Long.parseLong(durationBean.getStartTime());
                Long endTime = Long.parseLong(durationBean.getEndTime());
                //当前时间
                Long time = System.currentTimeMillis();

                //获取时间误差
                int certificate_error_millis = SystemConfig.getInstance().getInt("certificate.error.millis");
                if(logger.isDebugEnabled()){
                    logger.debug("凭证校验时间：startTime:{},endTime:{},drsTime:{}",(startTime-certificate_error_millis),(endTime+certificate_error_millis),time);
                }

                // The cache maps an app id to the last credential JSON the remote check accepted.
                // The whole serialization must match, not just the id, so any change in the
                // credential forces a new remote check.
                String token = (String)cacheManager.get(appId);
                // Example: start 1000, end 5000 and tolerance 200 accept any time from 800 to
                // 5200, while 5201 fails with 11014. The time window is tested first, so a cached
                // credential still expires.
                if(time < (startTime - certificate_error_millis) || (endTime + certificate_error_millis) < time ){
                    throw new RuntimeException("[11014]: 应用凭证credential时间已过有效期");
                }else if(StringUtils.isEmpty(token) || !token.equals(appBillJson)){
                    //调用http接口进行认证服务器校验
                    String url = SystemConfig.getInstance().getString("certificate.url");
                    // The body carries only backInfo set to "0"; the credentials themselves go in
                    // the headers.
                    Map<String,Object> jsonMap = new HashMap<String,Object>(1);
                    jsonMap.put("backInfo","0");
                    Map<String,String> headerMap = new HashMap<String,String>(3);
                    headerMap.put("userCredential",userBillStr);
                    headerMap.put("appCredential",appBillStr);
                    // A fresh random messageId is sent with each request.
                    headerMap.put("messageId", RandomUtil.getUUID());
                    HttpResult httpResult = httpClientOperate.doPostJson(url, JSON.toJSONString(jsonMap), headerMap);
                    if(logger.isDebugEnabled()){
                        // 只记录参数名，凭证内容不写入日志
                        logger.debug("请求统一认证系统校验应用票据Header参数:[{}]",JSON.toJSONString(headerMap.keySet()));
                    }
                    // A failed HTTP exchange throws 11015 with the client's error message. A
                    // successful exchange still needs a success code in the response header.
                    if(httpResult.isSucc()){
                        Header messageIdHeader = httpResult.getResponse().getFirstHeader("messageId");
                        // A missing header becomes an empty string, so decoding and comparison
                        // never see null. A missing code header therefore counts as failure.
                        String messageId = messageIdHeader!=null?messageIdHeader.getValue():"";
                        Header codeHeader = httpResult.getResponse().getFirstHeader("code");
                        String code = codeHeader!=null?codeHeader.getValue():"";
                        Header msgHeader = httpResult.getResponse().getFirstHeader("message");
                        String message = msgHeader!=null?msgHeader.getValue():"";//读取错误信息
                        // The message header is URL-decoded as UTF-8, so non-ASCII error text from
                        // the server reads correctly in the log and in the exception.
                        message = URLDecoder.decode(message,"utf-8");
                        if(logger.isDebugEnabled()){
                            logger.debug("请求统一认证系统校验应用票据返回messageId:[{}]",messageId);
                            logger.debug("请求统一认证系统校验应用票据返回code:[{}]",code);
                            logger.debug("请求统一认证系统校验应用票据返回message:[{}]",message);
                        }
                        if (CODE_SUCCESS.equals(code)) {
                            // Only a success code stores the credential JSON; later calls compare
                            // against this value at the token check.
                            cacheManager.put(appId,appBillJson);
                        }else{
                            logger.error(String.format("[11016]: 请求统一认证系统校验应用凭证失败:[%s]",message));
                            throw new RuntimeException(String.format("[11016]: 请求统一认证系统校验应用凭证失败:[%s]",message));
                        }
                    }else{
                        throw new RuntimeException(String.format("[11015]: 请求统一认证系统失败:[%s]",httpResult.getErrMsg()));
                    }
                }
            }
        }
    }
}
