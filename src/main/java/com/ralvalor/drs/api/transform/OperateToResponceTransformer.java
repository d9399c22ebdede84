/*
 * Maps the internal result of an operate call to a web-service Response, for outgoing WebServices
 * contexts whose method is operate. code and msg are always copied into the ResultType.
 * Per-operation entries are added only when code is 1.
 */
package com.ralvalor.drs.api.transform;

import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.drs.api.context.HandlerContext;
import com.ralvalor.drs.bean.res.operate.OperateResDataBean;
import com.ralvalor.drs.bean.res.operate.OperateResultBean;
import com.ralvalor.drs.wbs.bean.RespDataType;
import com.ralvalor.drs.wbs.bean.Response;
import com.ralvalor.drs.wbs.bean.ResultType;

import java.util.ArrayList;
import java.util.List;

public class OperateToResponceTransformer implements Transformer<OperateResultBean, Response> {

	@Override
	public boolean support(HandlerContext context, Object object) {
		if (context.getType() == HandlerContext.Type.WebServices && context.isOutgoing()) {
			if ("operate".equals(context.getMethod())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public Response transform(HandlerContext context, OperateResultBean resultBean) throws TransformException {

		ResultType resultType = new ResultType();
		resultType.setCode(resultBean.getCode());
		resultType.setMsg(resultBean.getMsg());

		// For code 1, each OperateResDataBean becomes a RespDataType with its operationCode,
		// operationId, operationMsg and operationNum. A data list that HelpFunction.isEmpty judges
		// empty leaves the result's data list untouched. Any other code produces a result with
		// only code and msg.
		if (resultBean.getCode() == 1) {
			List<OperateResDataBean> dataList = resultBean.getData();

			List<RespDataType> dataTypeList = new ArrayList<>();
			if (!HelpFunction.isEmpty(dataList)) {
				for (OperateResDataBean data : dataList) {
					RespDataType respDataType = new RespDataType();
					respDataType.setOperationCode(data.getOperationCode());
					respDataType.setOperationId(data.getOperationId());
					respDataType.setOperationMsg(data.getOperationMsg());
					respDataType.setOperationNum(data.getOperationNum());
					dataTypeList.add(respDataType);
				}
				resultType.getData().addAll(dataTypeList);
			}
		}
		
		Response response = new Response();
		response.setResult(resultType);
		return response;
	}

}
