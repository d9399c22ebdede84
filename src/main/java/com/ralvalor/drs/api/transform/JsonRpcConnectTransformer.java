/*
 * Validates incoming JSON-RPC connect requests, throwing TransformException with a bracketed error
 * code at the first failing check and otherwise returning the request unchanged. Checks run in a
 * fixed order, data then version presence, minimum version through Transformer.isVersionTooLow,
 * appId and timestamp, so a request with several problems reports only the earliest one.
 */
package com.ralvalor.drs.api.transform;

import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.drs.api.context.HandlerContext;
import com.ralvalor.drs.bean.req.connect.ConnectParamBean;
import com.ralvalor.drs.bean.req.connect.ConnectReqBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/***
 * @Description:
 * 针对connect操作的JsonRpcTransformer
 */
public class JsonRpcConnectTransformer implements Transformer<ConnectReqBean, ConnectReqBean> {

    @Override
    public boolean support(HandlerContext context, Object object) {
        if (context.getType() == HandlerContext.Type.JSON_RPC && context.isIncoming()
                && "connect".equals(context.getMethod())) {
            return true;
        }
        return false;
    }

    @Override
    public ConnectReqBean transform(HandlerContext context, ConnectReqBean request) throws TransformException {
        ConnectParamBean params = request.getParams();
        //1.data节点为空，则格式错误
        if (params.getData() == null) {
            throw new TransformException("[40007]: 请求Body中,params或data节点不能为空");
        }
        // 2.版本号为空，则格式错误
        if (HelpFunction.isEmpty(params.getData().getVersion())) {
            throw new TransformException("[40011]: 请求Body中，version版本号为空");
        }
        // 3.版本号如果小于起始版本号，则抛出版本号不正确异常
        if(Transformer.isVersionTooLow(params.getData().getVersion())){
            throw new TransformException("[40012]: 请求Body中，version版本号不正确");
        }
        // 4.appId节点为空，则抛出参数错误
        if (HelpFunction.isEmpty(params.getData().getAppId())) {
            throw new TransformException("[40013]: 请求Body中，appId节点为空");
        }
        // 5.timestamp节点为空，则抛出参数错误
        if (params.getData().getTimestamp() == 0L) {
            throw new TransformException("[40014]: 请求Body中，timestamp节点为空");
        }
        //6.timestamp格式校验，正确的格式应为：yyyyMMddHHmmssSSS
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        format.setLenient(false);
        try{
            format.parse(String.valueOf(params.getData().getTimestamp()));
        }catch (ParseException e) {
            throw new TransformException("[40016]: 请求Body中，timestamp节点时间格式不正确");
        }
        return request;
    }
}
