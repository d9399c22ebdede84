/*
 * Builds the outgoing JSON-RPC 2.0 "connect" request. The static bulid factory fills the inherited
 * id, method and jsonrpc fields. It nests a data bean inside a params bean that carries an empty
 * sign; the data bean holds the app id, a fresh nonce from UUIDUtils, a timestamp and
 * Const.VERSION.
 */
package com.ralvalor.drs.bean.req.connect;

import com.ralvalor.drs.bean.req.ReqCommonBean;
import com.ralvalor.drs.util.Const;
import com.ralvalor.drs.util.UUIDUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ConnectReqBean extends ReqCommonBean implements Serializable  {

    private static final long serialVersionUID = 1L;

    private ConnectParamBean params;



    public ConnectParamBean getParams() {
        return params;
    }

    public void setParams(ConnectParamBean params) {
        this.params = params;
    }


    public static ConnectReqBean bulid(String id, String appId){
        ConnectReqBean reqBean = new ConnectReqBean();
        ConnectParamBean paramBean = new ConnectParamBean();
        ConnectReqDataBean data = new ConnectReqDataBean();

        reqBean.setId(id);
        reqBean.setMethod("connect");
        reqBean.setJsonrpc("2.0");
        data.setAppId(appId);
        data.setNonce(UUIDUtils.getUUID());
        // A new formatter is created on each call instead of being shared.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        String time = dateFormat.format(new Date());
        // The timestamp is the local wall-clock digits read as a 17-digit decimal number, year
        // first and milliseconds last. It is not epoch milliseconds, so subtracting two of these
        // values does not give elapsed time.
        data.setTimestamp(Long.parseLong(time));
        data.setVersion(Const.VERSION);

        paramBean.setData(data);
        // The sign is an empty string here, and this method computes no signature.
        paramBean.setSign("");
        reqBean.setParams(paramBean);

        return reqBean;
    }
}
