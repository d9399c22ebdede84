/*
 * Converts a web-service Response into a QueryResBean for query results. Each source data entry
 * that has field values becomes one row holding its source id and copied field entries. Paging,
 * code, message, sign and the response id are copied alongside. Like its operate counterpart,
 * support returns false for every input, so only transform does any work.
 */
package com.ralvalor.drs.api.transform;

import com.ralvalor.drs.api.context.HandlerContext;
import com.ralvalor.drs.bean.PageBean;
import com.ralvalor.drs.bean.res.query.QueryResBean;
import com.ralvalor.drs.bean.res.query.QueryResDataBean;
import com.ralvalor.drs.bean.res.query.QueryResultBean;
import com.ralvalor.drs.bean.res.query.ResFieldValue;
import com.ralvalor.drs.wbs.bean.FieldValuesType;
import com.ralvalor.drs.wbs.bean.RespDataType;
import com.ralvalor.drs.wbs.bean.Response;

import java.util.ArrayList;
import java.util.List;

public class ResponseToQueryTransformer implements Transformer<Response, QueryResBean>{

	@Override
	public boolean support(HandlerContext context, Object scope)
	{
		return false;
	}

	@Override
	public QueryResBean transform(HandlerContext context, Response command) throws TransformException {
		
		QueryResBean resBean = new QueryResBean();
		
		if(command.getResult() != null){
			QueryResultBean resultBean = new QueryResultBean();
			// The list is created before the emptiness check, so any non-null result gets a
			// non-null data list, possibly empty.
			List<QueryResDataBean> data = new ArrayList<QueryResDataBean>();
			if(command.getResult().getData() != null && !command.getResult().getData().isEmpty()){
				
				for(RespDataType respData : command.getResult().getData()){
					QueryResDataBean resDataBean = new QueryResDataBean();
					resDataBean.setSourceId(respData.getSourceId());
					
					List<FieldValuesType> fields = respData.getFieldValues();
					// Entries whose field values are null or empty are dropped entirely, not kept
					// with only a source id; three source entries where the second has no fields
					// yield two rows.
					if(fields != null && !fields.isEmpty()){
						List<ResFieldValue> fvList = new ArrayList<ResFieldValue>();
						for(FieldValuesType field : fields){
							ResFieldValue fv = new ResFieldValue();
							fv.setField(field.getField());
							fv.setValue(field.getValue());
							fv.setIsCode(field.getIsCode());
							fv.setCodeValue(field.getCodeValue());
							fvList.add(fv);
						}
						resDataBean.setFieldValues(fvList);
						// The add sits inside the field check, which is what drops entries without
						// fields.
						data.add(resDataBean);
					}
				}
			}
			resultBean.setData(data);
			
			// Without source paging, the result's page stays null rather than holding zero values.
			if(command.getResult().getPage() != null){
				PageBean page = new PageBean();
				page.setPageNo(command.getResult().getPage().getPageNo());
				page.setPageSize(command.getResult().getPage().getPageSize());
				page.setTotal(command.getResult().getPage().getTotal());
				resultBean.setPage(page);
			}
			
			resultBean.setCode(command.getResult().getCode());
			resultBean.setMsg(command.getResult().getMsg());
			resultBean.setSign(command.getResult().getSign());
			resBean.setResult(resultBean);
			
		}
		// The id is copied even when the result is null, so callers can still match the reply.
		resBean.setId(command.getId());
		return resBean;
	}

}
