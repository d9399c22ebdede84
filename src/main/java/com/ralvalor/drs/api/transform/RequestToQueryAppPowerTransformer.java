/*
 * Validates an incoming web-services queryAppPower request and copies its session id, version and
 * appId into a QueryAppPowerReqBean. The checks run in order: data node, sessionId, version, then
 * appId, and each failure throws a TransformException with a coded message. The data bean is
 * wrapped in a QueryAppPowerParamBean under the request's id and method.
 */
package com.ralvalor.drs.api.transform;

import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.drs.api.context.HandlerContext;
import com.ralvalor.drs.bean.req.queryAppPower.QueryAppPowerDataBean;
import com.ralvalor.drs.bean.req.queryAppPower.QueryAppPowerParamBean;
import com.ralvalor.drs.bean.req.queryAppPower.QueryAppPowerReqBean;
import com.ralvalor.drs.wbs.bean.ParamsType;
import com.ralvalor.drs.wbs.bean.Request;

public class RequestToQueryAppPowerTransformer implements Transformer<Request,QueryAppPowerReqBean>{
    @Override
    public boolean support(HandlerContext context, Object object) {
        // Matches only incoming WebServices calls whose method is "queryAppPower". The object
        // argument is not read.
        if(context.getType() == HandlerContext.Type.WebServices
                && context.isIncoming()
                && ("queryAppPower".equals(context.getMethod()))) {
            return true;
        }
        return false;
    }

    @Override
    public QueryAppPowerReqBean transform(HandlerContext context, Request request) throws TransformException {
        ParamsType paramsType = request.getParams();
        // The data node must exist before the field reads that follow.
        if(paramsType.getData() == null) {
            throw new TransformException("[40007]: 请求Body中,params或data节点不能为空");
        }
        QueryAppPowerDataBean queryReqDataBean = new QueryAppPowerDataBean();

        //验证会话ID是否合法
        if(HelpFunction.isEmpty(paramsType.getData().getSessionId())){
            throw new TransformException("[40009]: 请求Body中,sessionId节点参数为空");
        }
        queryReqDataBean.setSessionId(paramsType.getData().getSessionId());

        //验证是版本号是否合法
        if( HelpFunction.isEmpty( paramsType.getData().getVersion() )){
            throw new TransformException("[40011]: 请求Body中，version版本号为空");
        }
        if (Transformer.isVersionTooLow(paramsType.getData().getVersion())){
            throw new TransformException("[40012]: 请求Body中，version版本号不正确");
        }
        //验证appId是否合法
        if( HelpFunction.isEmpty( paramsType.getData().getAppId() )){
            throw new TransformException("[40013]: 请求Body中，appId节点为空");
        }

        // Version and appId are copied only after every check has passed, whereas sessionId was
        // stored straight after its own check.
        queryReqDataBean.setVersion(paramsType.getData().getVersion());

        queryReqDataBean.setAppId(paramsType.getData().getAppId());


        QueryAppPowerReqBean queryReqBean = new QueryAppPowerReqBean();

        QueryAppPowerParamBean queryParamBean = new QueryAppPowerParamBean();
        queryParamBean.setData(queryReqDataBean);

        // The id and method come from the incoming request unchanged.
        queryReqBean.setId(request.getId());
        queryReqBean.setMethod(request.getMethod());
        queryReqBean.setParams(queryParamBean);
        return queryReqBean;
    }
}
