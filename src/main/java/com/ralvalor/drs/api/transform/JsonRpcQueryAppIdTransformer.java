/*
 * Validates an incoming JSON-RPC queryAppId request and returns the same bean unchanged when it
 * passes. support accepts only incoming JSON_RPC contexts whose method is exactly queryAppId.
 * transform then checks data, sessionId, version and appPkg in that order, and throws a
 * TransformException at the first failure. A request missing both sessionId and version therefore
 * reports only 40009.
 */
package com.ralvalor.drs.api.transform;

import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.drs.api.context.HandlerContext;
import com.ralvalor.drs.bean.req.queryAppId.QueryAppIdDataBean;
import com.ralvalor.drs.bean.req.queryAppId.QueryAppIdReqBean;
import com.ralvalor.drs.util.Const;

public class JsonRpcQueryAppIdTransformer implements Transformer<QueryAppIdReqBean, QueryAppIdReqBean> {

	@Override
	public boolean support(HandlerContext context, Object object) {
		// support JSON_RPC
		if (context.getType() == HandlerContext.Type.JSON_RPC && context.isIncoming()) {
			if ("queryAppId".equals(context.getMethod())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public QueryAppIdReqBean transform(HandlerContext context, QueryAppIdReqBean reqBean) throws TransformException {

		// check params and data
		if (reqBean.getParams().getData() == null) {
			throw new TransformException("[40007]: 请求Body中,params或data节点不能为空");
		}
		QueryAppIdDataBean queryReqDataBean = new QueryAppIdDataBean();
		if (HelpFunction.isEmpty(reqBean.getParams().getData().getSessionId())) {
			throw new TransformException("[40009]: 请求Body中,sessionId节点参数为空");
		}
		queryReqDataBean.setSessionId(reqBean.getParams().getData().getSessionId());
		if (HelpFunction.isEmpty(reqBean.getParams().getData().getVersion())) {
			throw new TransformException("[40011]: 请求Body中，version版本号为空");
		} else if (!Const.VERSION.equals(reqBean.getParams().getData().getVersion())) {
			throw new TransformException("[40012]: 请求Body中，version版本号不正确");
		}
		if (HelpFunction.isEmpty(reqBean.getParams().getData().getAppPkg())) {
			throw new TransformException("应用包名不能为空!");
		}
		return reqBean;
	}

}
