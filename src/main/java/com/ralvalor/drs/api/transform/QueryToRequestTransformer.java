/*
 * Builds a web-service Request from a JSON query request bean, for incoming WebServices contexts
 * with method query. id and method go onto the Request, sign onto ParamsType, and the data node's
 * fields onto one ReqDataType. userInfo, source and page are optional and are built only when the
 * bean has them. version, sessionId, dataObjId, condition, fields and orderBy are copied as they
 * are, null or not.
 */
package com.ralvalor.drs.api.transform;

import com.ralvalor.drs.api.context.HandlerContext;
import com.ralvalor.drs.bean.req.query.QueryReqBean;
import com.ralvalor.drs.wbs.bean.PageType;
import com.ralvalor.drs.wbs.bean.ParamsType;
import com.ralvalor.drs.wbs.bean.ReqDataType;
import com.ralvalor.drs.wbs.bean.Request;
import com.ralvalor.drs.wbs.bean.SourceType;
import com.ralvalor.drs.wbs.bean.UserInfoType;
import com.ralvalor.drs.wbs.util.WbsUtils;

public class QueryToRequestTransformer implements Transformer<QueryReqBean, Request> {

	@Override
	public boolean support(HandlerContext context, Object object) {
		if (context.getType() == HandlerContext.Type.WebServices && context.isIncoming()) {
			if ("query".equals(context.getMethod())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public Request transform(HandlerContext context, QueryReqBean reqBean) throws TransformException {

		Request request = new Request();
		// Request body
		// id
		request.setId(reqBean.getId());
		// method
		request.setMethod(reqBean.getMethod());

		// params
		ParamsType params = new ParamsType();
		ReqDataType reqDataType = new ReqDataType();
		// version
		reqDataType.setVersion(reqBean.getParams().getData().getVersion());
		// sessionId
		reqDataType.setSessionId(reqBean.getParams().getData().getSessionId());
		// userInfo
		if (reqBean.getParams().getData().getUserInfo() != null) {
			UserInfoType userInfo = new UserInfoType();
			userInfo.setSn(reqBean.getParams().getData().getUserInfo().getSn());
			userInfo.setUserDeptNo(reqBean.getParams().getData().getUserInfo().getUserDeptNo());
			userInfo.setUserId(reqBean.getParams().getData().getUserInfo().getUserId());
			userInfo.setUserName(reqBean.getParams().getData().getUserInfo().getUserName());
			userInfo.setSfzh(reqBean.getParams().getData().getUserInfo().getSfzh());
			//extAttr
			userInfo.setExtAttr("<![CDATA["+WbsUtils.map2XmlStr(reqBean.getParams().getData().getUserInfo().getExtAttr())+"]]>");
			
			// The extAttr set just above is the string WbsUtils.map2XmlStr returns for the extAttr
			// value, wrapped between CDATA start and end markers as literal text. When userInfo is
			// absent, the ReqDataType gets none.
			reqDataType.setUserInfo(userInfo);
		}
		// source
		if (reqBean.getParams().getData().getSource() != null) {
			// Only sourceId is carried over from the source node. A null source leaves the
			// ReqDataType without one.
			SourceType source = new SourceType();
			source.setSourceId(reqBean.getParams().getData().getSource().getSourceId());
			reqDataType.setSource(source);
		}
		// dataObjId
		reqDataType.setDataObjId(reqBean.getParams().getData().getDataObjId());
		// condition
		reqDataType.setCondition(reqBean.getParams().getData().getCondition());
		// fields
		reqDataType.setFields(reqBean.getParams().getData().getFields());
		// order by
		reqDataType.setOrderBy(reqBean.getParams().getData().getOrderBy());
		// page
		if (reqBean.getParams().getData().getPage() != null) {
			// pageNo and pageSize are copied as given, so a page with both values null still
			// produces a PageType. No range check is made here.
			PageType page = new PageType();
			page.setPageNo(reqBean.getParams().getData().getPage().getPageNo());
			page.setPageSize(reqBean.getParams().getData().getPage().getPageSize());
			reqDataType.setPage(page);
		}

		params.setSign(reqBean.getParams().getSign());
		params.setData(reqDataType);

		params.setData(reqDataType);
		request.setParams(params);

		return request;
	}

}
