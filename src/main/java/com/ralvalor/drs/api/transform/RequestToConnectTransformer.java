/*
 * Validates an incoming web-services connect request and copies it into a ConnectReqBean. The
 * support method accepts only incoming WebServices contexts whose method is "connect". The
 * transform method checks the data node, version, appId and timestamp in that order and throws a
 * TransformException with a coded message at the first failure. It then wraps the filled data bean
 * in a ConnectParamBean inside a ConnectReqBean that keeps the request's id and method.
 */
package com.ralvalor.drs.api.transform;

import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.drs.api.context.HandlerContext;
import com.ralvalor.drs.bean.req.connect.ConnectParamBean;
import com.ralvalor.drs.bean.req.connect.ConnectReqBean;
import com.ralvalor.drs.bean.req.connect.ConnectReqDataBean;
import com.ralvalor.drs.wbs.bean.ParamsType;
import com.ralvalor.drs.wbs.bean.Request;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <p>Title:RequestToConnectTransformer.java</p>
 */
public class RequestToConnectTransformer implements Transformer<Request,ConnectReqBean>{

    @Override
    public boolean support(HandlerContext context, Object object) {
        // All three conditions must hold. The object argument is not read, so the match rests on
        // the context alone.
        if(context.getType() == HandlerContext.Type.WebServices
                && context.isIncoming()
                && ("connect".equals(context.getMethod())) ) {
            return true;
        }
        return false;
    }

    @Override
    public ConnectReqBean transform(HandlerContext context, Request request) throws TransformException {
        // This is the only null check on the data node, and every later step reads through
        // getData(), so it has to come first.
        ParamsType paramsType = request.getParams();
        if(paramsType.getData() == null) {
            throw new TransformException("[40007]: 请求Body中,params或data节点不能为空");
        }
        ConnectReqDataBean connectReqDataBean = new ConnectReqDataBean();

        // The version is checked here, before appId and timestamp, but it is stored in the bean
        // only after the timestamp has been parsed.
        if( HelpFunction.isEmpty( paramsType.getData().getVersion() )){
            throw new TransformException("[40011]: 请求Body中，version版本号为空");
        }
        //版本号不得低于20180523
        if (Transformer.isVersionTooLow(paramsType.getData().getVersion())){
            throw new TransformException("[40012]: 请求Body中，version版本号不正确");
        }

        //验证appId是否合法
        if( HelpFunction.isEmpty( paramsType.getData().getAppId() )){
            throw new TransformException("[40013]: 请求Body中，appId节点为空");
        }
        // Each field goes into the data bean as soon as its check passes. If a later check throws,
        // the partly filled bean is simply dropped.
        connectReqDataBean.setAppId(paramsType.getData().getAppId());

        //验证timestamp是否合法
        if( paramsType.getData().getTimestamp() == null ){
            throw new TransformException("[40014]: 请求Body中，timestamp节点为空");
        }
        // A new formatter is made per call because SimpleDateFormat holds mutable state and is not
        // thread-safe. The pattern takes 17 digits, e.g. "20180523103000123", read in the JVM
        // default time zone and stored as epoch milliseconds. Out-of-range fields such as month 13
        // fail instead of rolling over.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        sdf.setLenient(false);
        try {
            Date date = sdf.parse(paramsType.getData().getTimestamp());
            connectReqDataBean.setTimestamp(date.getTime());
        } catch (ParseException e) {
            // Wrong length, non-digits or impossible field values all end up here, so the caller
            // always sees code 40016 rather than a ParseException.
            throw new TransformException("[40016]: 请求Body中，timestamp节点时间格式不正确");
        }

        //设置nonce
        connectReqDataBean.setNonce(paramsType.getData().getNonce());

        // The nonce set just above is copied without any check, so it may be null or empty. The
        // version was already validated at the top.
        connectReqDataBean.setVersion(paramsType.getData().getVersion());

        ConnectReqBean connectReqBean = new ConnectReqBean();

        ConnectParamBean connectParamBean = new ConnectParamBean();
        connectParamBean.setData(connectReqDataBean);

        // The id and method come from the request object, not from the context that support
        // matched on.
        connectReqBean.setId(request.getId());
        connectReqBean.setMethod(request.getMethod());
        connectReqBean.setParams(connectParamBean);
        return connectReqBean;
    }
}
