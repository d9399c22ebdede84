/*
 * Validates an incoming JSON-RPC query request and returns the same bean when it passes. support
 * matches incoming JSON_RPC contexts with method query. transform checks, in order, data, version,
 * sessionId, userInfo and dataObjId, then the optional page, and throws a TransformException at
 * the first failure.
 */
package com.ralvalor.drs.api.transform;

import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.drs.api.context.HandlerContext;
import com.ralvalor.drs.bean.req.query.QueryParamBean;
import com.ralvalor.drs.bean.req.query.QueryReqBean;

public class JsonRpcQueryTransformer implements Transformer<QueryReqBean, QueryReqBean> {

	@Override
	public boolean support(HandlerContext context, Object object) {
		// support JSON_RPC
		if (context.getType() == HandlerContext.Type.JSON_RPC && context.isIncoming()) {
			if ("query".equals(context.getMethod())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public QueryReqBean transform(HandlerContext context, QueryReqBean reqBean) throws TransformException {

		QueryParamBean params = reqBean.getParams();
		if (params.getData() == null) {
			throw new TransformException("[40007]: 请求Body中,params或data节点不能为空");
		}

		// check version
		if (HelpFunction.isEmpty(params.getData().getVersion())) {
			throw new TransformException("[40011]: 请求Body中，version版本号为空");
		} else if (Transformer.isVersionTooLow(params.getData().getVersion())) {
			throw new TransformException("[40012]: 请求Body中，version版本号不正确");
		}
		// check sessionId
		if (HelpFunction.isEmpty(params.getData().getSessionId())) {
			throw new TransformException("[40009]: 请求Body中,sessionId节点参数为空");
		}
		// check userInfo
		if (params.getData().getUserInfo() == null) {
			throw new TransformException("[40018]: 请求Body中，userInfo节点为空");
		}
		// check data_obj_id
		if (HelpFunction.isEmpty(params.getData().getDataObjId())) {
			throw new TransformException("[40003]: dataObjId(资源ID)为空");
		}
		// check page
		if (params.getData().getPage() != null) {
			if (params.getData().getPage().getPageNo() == null && params.getData().getPage().getPageSize() != null) {
				throw new TransformException("pageSize有值时，pageNo也必须有值");
			} else if (params.getData().getPage().getPageNo() != null && params.getData().getPage().getPageSize() == null) {
				throw new TransformException("pageNo有值时，pageSize也必须有值");
			} else if (params.getData().getPage().getPageNo() != null) {
				if (params.getData().getPage().getPageNo() <= 0) {
					throw new TransformException("pageNo必须大于0");
				}
				if (params.getData().getPage().getPageSize() <= 0) {
					throw new TransformException("pageSize必须大于0");
				}
			}
		}
		return reqBean;
	}

}
