/*
 * Converts the result of a connect call into the Response object of the web-service interface,
 * applying only to outgoing WebServices calls whose method is "connect". Code and message are
 * always copied; on code 1 the app id, timestamp, nonce and session id are added as one
 * RespDataType entry together with the signature.
 */
package com.ralvalor.drs.api.transform;

import com.ralvalor.drs.api.context.HandlerContext;
import com.ralvalor.drs.bean.res.connect.ConnectResDataBean;
import com.ralvalor.drs.bean.res.connect.ConnectResultBean;
import com.ralvalor.drs.wbs.bean.RespDataType;
import com.ralvalor.drs.wbs.bean.Response;
import com.ralvalor.drs.wbs.bean.ResultType;

/***
 * @Description:
 * 将ConnectResultBean转换为WSDL需要的返回对象Response。
 */
public class ConnectToResponseTransformer implements Transformer<ConnectResultBean, Response> {

    @Override
    public boolean support(HandlerContext context, Object object) {
        if (context.getType() == HandlerContext.Type.WebServices && context.isOutgoing()
                && "connect".equals(context.getMethod())) {
            return true;
        }
        return false;
    }

    @Override
    public Response transform(HandlerContext context, ConnectResultBean resultBean) {
        ResultType resultType = new ResultType();
        resultType.setCode(resultBean.getCode());
        resultType.setMsg(resultBean.getMsg());
        // Only code 1 fills data and sign; any other code yields a Response with just code and
        // message. The numeric timestamp becomes its decimal text, e.g. 20180601120000000 becomes
        // "20180601120000000".
        if (resultBean.getCode() == 1) {
            resultType.setMsg(resultBean.getMsg());
            ConnectResDataBean dataBean = resultBean.getData();
            RespDataType respDataType = new RespDataType();
            respDataType.setAppId(dataBean.getAppId());
            respDataType.setTimestamp(dataBean.getTimestamp() + "");
            respDataType.setNonce(dataBean.getNonce());
            respDataType.setSessionId(dataBean.getSessionId());
            resultType.getData().add(respDataType);
            resultType.setSign(resultBean.getSign());
        }
        Response response = new Response();
        response.setResult(resultType);
        return response;
    }
}
