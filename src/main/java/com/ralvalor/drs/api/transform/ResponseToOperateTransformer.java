/*
 * Converts a web-service Response into an OperateResBean by copying the response id and, when a
 * result is present, its code, message, sign and each operation entry. Only transform does any
 * work; support returns false for every context and scope, so this class is never reported as
 * supporting a scope.
 */
package com.ralvalor.drs.api.transform;

import com.ralvalor.drs.api.context.HandlerContext;
import com.ralvalor.drs.bean.res.operate.OperateResBean;
import com.ralvalor.drs.bean.res.operate.OperateResDataBean;
import com.ralvalor.drs.bean.res.operate.OperateResultBean;
import com.ralvalor.drs.wbs.bean.RespDataType;
import com.ralvalor.drs.wbs.bean.Response;

import java.util.ArrayList;
import java.util.List;

public class ResponseToOperateTransformer implements Transformer<Response, OperateResBean>{

	@Override
	public boolean support(HandlerContext context, Object scope)
	{
		return false;
	}

	@Override
	public OperateResBean transform(HandlerContext context, Response command) throws TransformException {
		
		OperateResBean resBean = new OperateResBean();
		
		// With a null result, the returned bean's result stays unset and only the id is copied.
		if(command.getResult() != null){
			OperateResultBean resultBean = new OperateResultBean();
			// When the source data is null or empty, the data list is left unset rather than set
			// to an empty list.
			if(command.getResult().getData() != null && !command.getResult().getData().isEmpty()){
				List<OperateResDataBean> data = new ArrayList<OperateResDataBean>();
				// Each RespDataType maps, in order, to one OperateResDataBean with the same four
				// operation fields.
				for(RespDataType respData : command.getResult().getData()){
					OperateResDataBean resDataBean = new OperateResDataBean();
					resDataBean.setOperationId(respData.getOperationId());
					resDataBean.setOperationCode(respData.getOperationCode());
					resDataBean.setOperationMsg(respData.getOperationMsg());
					resDataBean.setOperationNum(respData.getOperationNum());
					data.add(resDataBean);
				}
				resultBean.setData(data);
				
			}
			resultBean.setCode(command.getResult().getCode());
			resultBean.setMsg(command.getResult().getMsg());
			resultBean.setSign(command.getResult().getSign());
			resBean.setResult(resultBean);
			
		}
		// The id is copied whether or not a result exists; a null command fails with a
		// NullPointerException at the first getResult call.
		resBean.setId(command.getId());
		return resBean;
	}

}
