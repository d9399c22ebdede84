/*
 * Carries an incoming query request and converts it into ExtQueryRequest. convertToQueryRequest
 * copies the condition, fields, target data object, paging, user details and source id from the
 * nested data bean. It supplies "1=1" when the condition is empty. The caller must supply params,
 * data, page, userInfo and source as non-null objects.
 */
package com.ralvalor.drs.bean.req.query;

import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.drs.bean.req.ReqCommonBean;
import com.ralvalor.drs.service.UserUnitInfo;

import java.io.Serializable;

public class QueryReqBean extends ReqCommonBean  implements Serializable{


    private static final long serialVersionUID = 1L;
    private QueryParamBean params;

    public QueryParamBean getParams() {
        return params;
    }

    public void setParams(QueryParamBean params) {
        this.params = params;
    }


    /**
     * Each nested getter is dereferenced without a null check, so a request missing page, userInfo
     * or source throws NullPointerException here.
     */
    public ExtQueryRequest convertToQueryRequest(){


        ExtQueryRequest queryRequest = new ExtQueryRequest();

        QueryReqDataBean reqData = this.getParams().getData();

        queryRequest.setCondition(reqData.getCondition());
        // An empty condition becomes the always-true "1=1", so the query is not left without a
        // filter expression.
        if(HelpFunction.isEmpty(reqData.getCondition())){

            queryRequest.setCondition("1=1");

        }
        queryRequest.setLocalFields(reqData.getFields());
        queryRequest.setLocalTable(reqData.getDataObjId());

        queryRequest.setPageNumber(reqData.getPage().getPageNo());
        queryRequest.setPageSize(reqData.getPage().getPageSize());
        // The user id here comes from getUserId, whereas the operate conversion uses sfzh.
        queryRequest.setUserId(reqData.getUserInfo().getUserId());

        // The officer name, department code and sfzh are copied into a separate UserUnitInfo that
        // is attached to the request.
        UserUnitInfo uuInfo =new UserUnitInfo();
        uuInfo.setPoliceName(reqData.getUserInfo().getUserName());
        uuInfo.setUnitCode(reqData.getUserInfo().getUserDeptNo());
        uuInfo.setPoliceSfzh(reqData.getUserInfo().getSfzh());
        queryRequest.setUuInfo(uuInfo);
        queryRequest.setQueryReqBean(this);
        queryRequest.setSourceId(reqData.getSource().getSourceId());
        queryRequest.setOrderBy(reqData.getOrderBy());

        return queryRequest;
    }
}
