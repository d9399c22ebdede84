/*
 * Builds ResDataBean replies. resError sets code "500" and the given message, and resSuccess sets
 * code "200", message "OK" and the payload. Both copy messageId and version from the request.
 */
package com.ralvalor.drs.ppc.common;

import com.ralvalor.drs.ppc.bean.req.ReqParamBean;
import com.ralvalor.drs.ppc.bean.res.ResDataBean;

public class SbmaResponUtil {

    public static ResDataBean resError(ReqParamBean reqParamBean, String errorMsg){
        ResDataBean resDataBean = new ResDataBean();
        // The fresh id is kept only when the request is null; otherwise the request's messageId
        // replaces it, even when that id is null. Without a request, version stays null.
        String messageId = PPcUtil.getMessageId();
        String version = null;
        if(reqParamBean != null){
            messageId = reqParamBean.getMessageId();
            version = reqParamBean.getVersion();
        }
        resDataBean.setCode(PPCConst.PPC_HTTP_CODE_500);
        resDataBean.setMessageId(messageId);
        resDataBean.setVersion(version);
        resDataBean.setMessage(errorMsg);
        return resDataBean;
    }

    public static ResDataBean resSuccess(ReqParamBean reqParamBean, Object data){
        ResDataBean resDataBean = new ResDataBean();

        String messageId = PPcUtil.getMessageId();
        String version = null;
        if(reqParamBean != null){
            messageId = reqParamBean.getMessageId();
            version = reqParamBean.getVersion();
        }
        resDataBean.setMessageId(messageId);
        resDataBean.setVersion(version);
        resDataBean.setCode(PPCConst.PPC_HTTP_CODE_200);
        resDataBean.setData(data);
        resDataBean.setMessage(PPCConst.PPC_HTTP_CODE_200_MESSAGE);
        return resDataBean;
    }
}
