/*
 * Validates an incoming JSON-RPC queryAppPower request and passes the bean through unchanged when
 * every check holds. support matches only incoming JSON_RPC contexts with method queryAppPower.
 * transform checks data, sessionId, version and appId in turn, and throws a TransformException
 * carrying a bracketed code on the first missing or rejected value.
 */
package com.ralvalor.drs.api.transform;

import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.drs.api.context.HandlerContext;
import com.ralvalor.drs.bean.req.queryAppPower.QueryAppPowerDataBean;
import com.ralvalor.drs.bean.req.queryAppPower.QueryAppPowerParamBean;
import com.ralvalor.drs.bean.req.queryAppPower.QueryAppPowerReqBean;

public class JsonRpcQueryAppPowerTransformer implements Transformer<QueryAppPowerReqBean, QueryAppPowerReqBean> {

	@Override
	public boolean support(HandlerContext context, Object object) {
		// support JSON_RPC
		if (context.getType() == HandlerContext.Type.JSON_RPC && context.isIncoming()) {
			if ("queryAppPower".equals(context.getMethod())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public QueryAppPowerReqBean transform(HandlerContext context, QueryAppPowerReqBean reqBean) throws TransformException {

		QueryAppPowerParamBean params = reqBean.getParams();
		// check params and data
		if (params.getData() == null) {
			throw new TransformException("[40007]: 请求Body中,params或data节点不能为空");
		}
		QueryAppPowerDataBean queryReqDataBean = new QueryAppPowerDataBean();
		if (HelpFunction.isEmpty(params.getData().getSessionId())) {
			throw new TransformException("[40009]: 请求Body中,sessionId节点参数为空");
		}
		queryReqDataBean.setSessionId(params.getData().getSessionId());
		if (HelpFunction.isEmpty(params.getData().getVersion())) {
			throw new TransformException("[40011]: 请求Body中，version版本号为空");
		} else if (Transformer.isVersionTooLow(params.getData().getVersion())) {
			throw new TransformException("[40012]: 请求Body中，version版本号不正确");
		}
		if (HelpFunction.isEmpty(reqBean.getParams().getData().getAppId())) {
			throw new TransformException("[40013]: 请求Body中，appId节点为空");
		}
		return reqBean;
	}

}
