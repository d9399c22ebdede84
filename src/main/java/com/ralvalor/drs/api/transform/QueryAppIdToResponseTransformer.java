/*
 * Maps a queryAppId result to a web-service Response, for outgoing WebServices contexts with
 * method queryAppId. The ResultType always carries the result's code and msg.
 */
package com.ralvalor.drs.api.transform;

import com.ralvalor.drs.api.context.HandlerContext;
import com.ralvalor.drs.bean.res.queryAppId.QueryAppIdData;
import com.ralvalor.drs.bean.res.queryAppId.QueryAppIdResult;
import com.ralvalor.drs.wbs.bean.RespDataType;
import com.ralvalor.drs.wbs.bean.Response;
import com.ralvalor.drs.wbs.bean.ResultType;

import java.util.ArrayList;
import java.util.List;

public class QueryAppIdToResponseTransformer implements Transformer<QueryAppIdResult, Response> {

	@Override
	public boolean support(HandlerContext context, Object object) {
		if (context.getType() == HandlerContext.Type.WebServices && context.isOutgoing()) {
			if ("queryAppId".equals(context.getMethod())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public Response transform(HandlerContext context, QueryAppIdResult resultBean) throws TransformException {

		ResultType resultType = new ResultType();
		resultType.setCode(resultBean.getCode());
		resultType.setMsg(resultBean.getMsg());
		// Only code 1 together with non-null data adds an entry, and then exactly one
		// RespDataType. Code 1 with null data, or any other code, adds nothing to the data list.
		if (1 == resultBean.getCode()) {
			QueryAppIdData data = resultBean.getData();
			if(data != null){	
				List<RespDataType> dataList = new ArrayList<RespDataType>();
				// The single entry sets only appId, and every other RespDataType field stays as
				// the new object has it.
				RespDataType queryAppIdData = new RespDataType();
				queryAppIdData.setAppId(data.getAppId());
				dataList.add(queryAppIdData);
				resultType.getData().addAll(dataList);
			}
		}
		Response response = new Response();
		response.setResult(resultType);
		return response;
	}

}
