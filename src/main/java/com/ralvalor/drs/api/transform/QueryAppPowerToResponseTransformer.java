/*
 * Maps a queryAppPower result to a web-service Response, for outgoing WebServices contexts with
 * method queryAppPower. code and msg are copied into the ResultType in every case.
 */
package com.ralvalor.drs.api.transform;

import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.drs.api.context.HandlerContext;
import com.ralvalor.drs.bean.res.queryAppPower.QueryAppPowerData;
import com.ralvalor.drs.bean.res.queryAppPower.QueryAppPowerResult;
import com.ralvalor.drs.wbs.bean.RespDataType;
import com.ralvalor.drs.wbs.bean.Response;
import com.ralvalor.drs.wbs.bean.ResultType;

import java.util.ArrayList;
import java.util.List;

public class QueryAppPowerToResponseTransformer implements Transformer<QueryAppPowerResult, Response> {

	@Override
	public boolean support(HandlerContext context, Object object) {
		if (context.getType() == HandlerContext.Type.WebServices && context.isOutgoing()) {
			if ("queryAppPower".equals(context.getMethod())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public Response transform(HandlerContext context, QueryAppPowerResult resultBean) throws TransformException {

		ResultType resultType = new ResultType();
		resultType.setCode(resultBean.getCode());
		resultType.setMsg(resultBean.getMsg());
		// Entries are added only when code is 1 and HelpFunction.isEmpty finds the data list
		// non-empty. Each QueryAppPowerData then gives one RespDataType carrying reqObjId and
		// reqObjName, in list order, so three items give three entries. Any other code leaves the
		// data list as the new ResultType has it.
		if (1 == resultBean.getCode()) {
			List<QueryAppPowerData> list = resultBean.getData();
			if (!HelpFunction.isEmpty(list)) {
				List<RespDataType> dataList = new ArrayList<RespDataType>();
				for (QueryAppPowerData queryAppPowerData : list) {
					RespDataType respDataType = new RespDataType();
					respDataType.setReqObjId(queryAppPowerData.getReqObjId());
					respDataType.setReqObjName(queryAppPowerData.getReqObjName());
					dataList.add(respDataType);
				}
				resultType.getData().addAll(dataList);
			}

		}
		Response response = new Response();
		response.setResult(resultType);
		return response;
	}

}
