/*
 * Validates an incoming web-services query request and copies it into a QueryReqBean. The data
 * node, sessionId, version, userInfo and dataObjId are required. Condition, fields and orderBy are
 * copied without checks, and source and page become beans only when present in the request. User
 * info is copied field by field, with extAttr turned into a map, and the result keeps the
 * request's id and method.
 */
package com.ralvalor.drs.api.transform;

import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.drs.api.context.HandlerContext;
import com.ralvalor.drs.bean.PageBean;
import com.ralvalor.drs.bean.UserInfo;
import com.ralvalor.drs.bean.req.query.QueryParamBean;
import com.ralvalor.drs.bean.req.query.QueryReqBean;
import com.ralvalor.drs.bean.req.query.QueryReqDataBean;
import com.ralvalor.drs.bean.req.query.SourceBean;
import com.ralvalor.drs.wbs.bean.ParamsType;
import com.ralvalor.drs.wbs.bean.Request;
import com.ralvalor.drs.wbs.util.WbsUtils;

public class RequestToQueryTransformer implements Transformer<Request,QueryReqBean>{
    @Override
    public boolean support(HandlerContext context, Object object) {
        // Matches only incoming WebServices calls whose method is "query". The object argument is
        // not read.
        if(context.getType() == HandlerContext.Type.WebServices
                && context.isIncoming()
                && ("query".equals(context.getMethod()) )) {
            return true;
        }
        return false;
    }

    @Override
    public QueryReqBean transform(HandlerContext context, Request request) throws TransformException {
        ParamsType paramsType = request.getParams();
        // The data node must exist before any of the getData() reads that follow.
        if(paramsType.getData() == null) {
            throw new TransformException("[40007]: 请求Body中,params或data节点不能为空");
        }
        QueryReqDataBean queryReqDataBean = new QueryReqDataBean();

        //验证会话ID是否合法
        if(HelpFunction.isEmpty(paramsType.getData().getSessionId())){
            throw new TransformException("[40009]: 请求Body中,sessionId节点参数为空");
        }
        queryReqDataBean.setSessionId(paramsType.getData().getSessionId());

        //验证是版本号是否合法
        if( HelpFunction.isEmpty( paramsType.getData().getVersion() )){
            throw new TransformException("[40011]: 请求Body中，version版本号为空");
        }

        // A version for which Transformer.isVersionTooLow returns true is rejected with 40012. An
        // empty version was already caught by the 40011 check above.
        if (Transformer.isVersionTooLow(paramsType.getData().getVersion())){
            throw new TransformException("[40012]: 请求Body中，version版本号不正确");
        }

        // userInfo is checked before dataObjId, so a request missing both fails with 40018.
        if( null == paramsType.getData().getUserInfo()){
            throw new TransformException("[40018]: 请求Body中，userInfo节点为空");
        }
        if(HelpFunction.isEmpty(paramsType.getData().getDataObjId())){
            throw new TransformException("[40003]: dataObjId(资源ID)为空");
        }


        if( null == paramsType.getData().getUserInfo()){
            throw new TransformException("[40018]: 请求Body中，userInfo节点为空");
        }
        queryReqDataBean.setVersion(paramsType.getData().getVersion());
        // Condition, fields and orderBy are copied exactly as received, so each may be null or
        // empty in the resulting bean.
        queryReqDataBean.setCondition(paramsType.getData().getCondition());
        queryReqDataBean.setDataObjId(paramsType.getData().getDataObjId());
        queryReqDataBean.setFields(paramsType.getData().getFields());
        queryReqDataBean.setOrderBy(paramsType.getData().getOrderBy());

        // Only sourceId is carried over. If the request has no source, the bean's source stays
        // unset rather than becoming an empty SourceBean.
        if( null != paramsType.getData().getSource() ){
            SourceBean sourceBean = new SourceBean();
            sourceBean.setSourceId(paramsType.getData().getSource().getSourceId());
            queryReqDataBean.setSource(sourceBean);
        }
        // Page number and size are copied with no range check, so zero or negative values pass
        // through. If the request has no page, the bean's page stays unset.
        if(null != paramsType.getData().getPage()){
            PageBean pageBean = new PageBean();
            pageBean.setPageNo(paramsType.getData().getPage().getPageNo());
            pageBean.setPageSize(paramsType.getData().getPage().getPageSize());
            queryReqDataBean.setPage(pageBean);
        }

        UserInfo userInfo = new UserInfo();
        userInfo.setUserId(paramsType.getData().getUserInfo().getUserId());
        userInfo.setUserName(paramsType.getData().getUserInfo().getUserName());
        userInfo.setUserDeptNo(paramsType.getData().getUserInfo().getUserDeptNo());
        userInfo.setSn(paramsType.getData().getUserInfo().getSn());
        userInfo.setSfzh(paramsType.getData().getUserInfo().getSfzh());
        // extAttr is turned from its string form into a map by WbsUtils.xmlStr2Map, as in the
        // operate transformer. The other user fields are copied without checks.
        userInfo.setExtAttr(WbsUtils.xmlStr2Map(paramsType.getData().getUserInfo().getExtAttr()));
        queryReqDataBean.setUserInfo(userInfo);

        QueryReqBean queryReqBean = new QueryReqBean();

        QueryParamBean queryParamBean = new QueryParamBean();
        queryParamBean.setData(queryReqDataBean);

        // The id and method come from the incoming request unchanged.
        queryReqBean.setId(request.getId());
        queryReqBean.setMethod(request.getMethod());
        queryReqBean.setParams(queryParamBean);
        return queryReqBean;
    }
}
