/*
 * Builds a web-service Request from a JSON operate request bean. It copies id, method and sign,
 * plus the data node's version, sessionId, userInfo, transaction and operations. Each
 * ReqOperationBean becomes one OperationsType, each of its OperateData entries one
 * OperationReqType, and each field value one FieldValuesType, so the nesting and order of the
 * source lists are kept. transform expects params, data, userInfo, the operations list and every
 * data entry's fieldValues to be present, since it reads them directly. support answers false for
 * every context.
 */
package com.ralvalor.drs.api.transform;

import com.ralvalor.drs.api.context.HandlerContext;
import com.ralvalor.drs.bean.req.operate.OperateData;
import com.ralvalor.drs.bean.req.operate.OperateFieldValue;
import com.ralvalor.drs.bean.req.operate.OperateReqBean;
import com.ralvalor.drs.bean.req.operate.ReqOperationBean;
import com.ralvalor.drs.wbs.bean.FieldValuesType;
import com.ralvalor.drs.wbs.bean.ObjectFactory;
import com.ralvalor.drs.wbs.bean.OperationReqType;
import com.ralvalor.drs.wbs.bean.OperationsType;
import com.ralvalor.drs.wbs.bean.ParamsType;
import com.ralvalor.drs.wbs.bean.ReqDataType;
import com.ralvalor.drs.wbs.bean.Request;
import com.ralvalor.drs.wbs.bean.UserInfoType;
import com.ralvalor.drs.wbs.util.WbsUtils;

import java.util.ArrayList;
import java.util.List;

public class OperateToRequestTransformer implements Transformer<OperateReqBean, Request> {

	@Override
	public boolean support(HandlerContext context, Object object) {

		return false;
	}

	@Override
	public Request transform(HandlerContext context, OperateReqBean reqBean) throws TransformException {

		Request request = new Request();
		// Request body
		// id
		request.setId(reqBean.getId());
		// method
		request.setMethod(reqBean.getMethod());

		// params
		ObjectFactory objectFactory = new ObjectFactory();
		ParamsType params = objectFactory.createParamsType();
		ReqDataType reqDataType = objectFactory.createReqDataType();
		// version
		reqDataType.setVersion(reqBean.getParams().getData().getVersion());
		// sessionId
		reqDataType.setSessionId(reqBean.getParams().getData().getSessionId());

		// userInfo
		UserInfoType userInfo = new UserInfoType();
		userInfo.setSn(reqBean.getParams().getData().getUserInfo().getSn());
		userInfo.setUserDeptNo(reqBean.getParams().getData().getUserInfo().getUserDeptNo());
		userInfo.setUserId(reqBean.getParams().getData().getUserInfo().getUserId());
		userInfo.setUserName(reqBean.getParams().getData().getUserInfo().getUserName());
		userInfo.setSfzh(reqBean.getParams().getData().getUserInfo().getSfzh());
		//extAttr
		userInfo.setExtAttr("<![CDATA["+WbsUtils.map2XmlStr(reqBean.getParams().getData().getUserInfo().getExtAttr())+"]]>");
		
		// The extAttr set just above is the string WbsUtils.map2XmlStr returns for the extAttr
		// value, wrapped between CDATA start and end markers as literal text.
		reqDataType.setUserInfo(userInfo);
		
		// transaction
		reqDataType.setTransaction(reqBean.getParams().getData().getTransaction());
		// operations
		List<OperationsType> operations = new ArrayList<>();
		OperationsType operationsType;
		List<ReqOperationBean> operateList = reqBean.getParams().getData().getOperations();
		// Each incoming operation gives one OperationsType, in list order. For example, two
		// operations, the first with two data rows of three fields each, give two OperationsType
		// entries. The first of these holds two OperationReqType with three FieldValuesType
		// apiece.
		for (ReqOperationBean reqOperateBean : operateList) {
			operationsType = new OperationsType();
			operationsType.setOperationType(reqOperateBean.getOperationType());
			operationsType.setOperationId(reqOperateBean.getOperationId());
			operationsType.setSourceId(reqOperateBean.getSourceId());
			
			operationsType.setDataObjId(reqOperateBean.getDataObjId());
			operationsType.setCondition(reqOperateBean.getCondition());

			// data (a delete may carry none)
			List<OperateData> dataList = reqOperateBean.getData() == null ? new ArrayList<OperateData>() : reqOperateBean.getData();

			// A null data list was replaced by an empty one above. An operation without data still
			// yields an OperationsType, just with an empty data list, instead of failing in the
			// loop.
			List<OperationReqType> data = new ArrayList<>();
			OperationReqType operationReqType;
			FieldValuesType fvType;
			for (OperateData operateData : dataList) {
				operationReqType = new OperationReqType();
				// fieldValues
				List<OperateFieldValue> fvs = operateData.getFieldValues();
				for (OperateFieldValue fv : fvs) {
					fvType = new FieldValuesType();
					fvType.setField(fv.getField());
					fvType.setValue(fv.getValue());
					operationReqType.getFieldValues().add(fvType);
				}
				data.add(operationReqType);
			}

			operationsType.getData().addAll(data);
			operations.add(operationsType);
		}

		// Operations are gathered in a local list first and appended to the ReqDataType's
		// operations list once the loop has finished.
		reqDataType.getOperations().addAll(operations);
		params.setSign(reqBean.getParams().getSign());
		params.setData(reqDataType);
		request.setParams(params);
		return request;

	}

}
