/*
 * Maps a query result to a web-service Response, for outgoing WebServices contexts with method
 * query. code and msg are always copied. When code is 1, each result row becomes a RespDataType
 * with its sourceId and field values, and the result's page is copied onto a new PageType.
 */
package com.ralvalor.drs.api.transform;

import com.ralvalor.drs.api.context.HandlerContext;
import com.ralvalor.drs.bean.PageBean;
import com.ralvalor.drs.bean.res.query.QueryResDataBean;
import com.ralvalor.drs.bean.res.query.QueryResultBean;
import com.ralvalor.drs.bean.res.query.ResFieldValue;
import com.ralvalor.drs.wbs.bean.FieldValuesType;
import com.ralvalor.drs.wbs.bean.PageType;
import com.ralvalor.drs.wbs.bean.RespDataType;
import com.ralvalor.drs.wbs.bean.Response;
import com.ralvalor.drs.wbs.bean.ResultType;

import java.util.List;

public class QueryToResponceTransformer implements Transformer<QueryResultBean, Response> {

	@Override
	public boolean support(HandlerContext context, Object object) {
		if (context.getType() == HandlerContext.Type.WebServices && context.isOutgoing()) {
			if ("query".equals(context.getMethod())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public Response transform(HandlerContext context, QueryResultBean resultBean) throws TransformException {

		ResultType resultType = new ResultType();
		resultType.setCode(resultBean.getCode());
		resultType.setMsg(resultBean.getMsg());

		if (1 == resultBean.getCode()) {
			List<QueryResDataBean> list = resultBean.getData();
			if (list != null && !list.isEmpty()) {
				for (QueryResDataBean queryResDataBean : list) {
					RespDataType respDataType = new RespDataType();
					respDataType.setSourceId(queryResDataBean.getSourceId());
					// field_values
					List<ResFieldValue> fieldValues = queryResDataBean.getFieldValues();
					// Each ResFieldValue becomes one FieldValuesType with codeValue, field, isCode
					// and value. A row with null or empty fieldValues still adds a RespDataType
					// that carries just its sourceId.
					if (fieldValues != null && !fieldValues.isEmpty()) {
						for (ResFieldValue resFieldValue : fieldValues) {
							FieldValuesType fv = new FieldValuesType();
							fv.setCodeValue(resFieldValue.getCodeValue());
							fv.setField(resFieldValue.getField());
							fv.setIsCode(resFieldValue.getIsCode());
							fv.setValue(resFieldValue.getValue());
							respDataType.getFieldValues().add(fv);
						}
					}
					resultType.getData().add(respDataType);
				}
			}

			// page
			PageBean page = resultBean.getPage();
			// Paging is copied whenever code is 1, even when the data list is null or empty, so a
			// page with total 0 still reaches the response. The page bean is read directly, so it
			// must be set whenever code is 1.
			PageType pageType = new PageType();
			pageType.setPageNo(page.getPageNo());
			pageType.setPageSize(page.getPageSize());
			pageType.setTotal(page.getTotal());
			resultType.setPage(pageType);
		}
		Response response = new Response();
		response.setResult(resultType);
		return response;
	}

}
