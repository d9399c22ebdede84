/*
 * Validates an incoming web-services queryAppId request and copies its session id, version and app
 * package into a QueryAppIdReqBean. The checks run in order: data node, sessionId, version, then
 * appPkg, and each failure throws a TransformException. The data bean is wrapped in a
 * QueryAppIdParamBean under the request's id and method.
 */
package com.ralvalor.drs.api.transform;

import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.drs.api.context.HandlerContext;
import com.ralvalor.drs.bean.req.queryAppId.QueryAppIdDataBean;
import com.ralvalor.drs.bean.req.queryAppId.QueryAppIdParamBean;
import com.ralvalor.drs.bean.req.queryAppId.QueryAppIdReqBean;
import com.ralvalor.drs.wbs.bean.ParamsType;
import com.ralvalor.drs.wbs.bean.Request;

public class RequestToQueryAppIdTransformer implements Transformer<Request,QueryAppIdReqBean>{
    @Override
    public boolean support(HandlerContext context, Object object) {
        // Matches only incoming WebServices calls whose method is "queryAppId". The object
        // argument is not read.
        if(context.getType() == HandlerContext.Type.WebServices
                && context.isIncoming()
                && ("queryAppId".equals(context.getMethod()))) {
            return true;
        }
        return false;
    }

    @Override
    public QueryAppIdReqBean transform(HandlerContext context, Request request) throws TransformException {
        ParamsType paramsType = request.getParams();
        // The data node must exist before the field reads that follow.
        if(paramsType.getData() == null) {
            throw new TransformException("[40007]: 请求Body中,params或data节点不能为空");
        }

        QueryAppIdDataBean queryReqDataBean = new QueryAppIdDataBean();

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
        // Unlike the other failures here, this message carries no numeric code prefix, so callers
        // that parse the code will not find one.
        if(HelpFunction.isEmpty( paramsType.getData().getAppPkg() )){
            throw new TransformException("应用包名不能为空!");
        }

        // Version and appPkg are copied only after every check has passed, whereas sessionId was
        // stored straight after its own check.
        queryReqDataBean.setVersion(paramsType.getData().getVersion());

        queryReqDataBean.setAppPkg(paramsType.getData().getAppPkg());


        QueryAppIdReqBean queryReqBean = new QueryAppIdReqBean();

        QueryAppIdParamBean queryParamBean = new QueryAppIdParamBean();
        queryParamBean.setData(queryReqDataBean);

        // The id and method come from the incoming request unchanged.
        queryReqBean.setId(request.getId());
        queryReqBean.setMethod(request.getMethod());
        queryReqBean.setParams(queryParamBean);
        return queryReqBean;
    }
}
