/*
 * Turns PPC query and operate requests into DRS request beans, runs them through
 * DrsBusinessService and maps the DRS results back into a ResDataBean response. Both public paths
 * follow the same steps. They read the caller's identity from the user bill, convert the request,
 * put the original request, the converted DRS request and both raw credential strings into a map,
 * call the business service, and then either return an error response or copy the result rows into
 * PPC beans. Each phase is timed by one StopWatch per call. convertToCondition builds the
 * condition string for both paths, and getUserUnitInfo supplies the user fields for both.
 */
package com.ralvalor.drs.ppc.service.impl;

import com.alibaba.fastjson.JSON;
import com.ralvalor.drs.bean.UserInfo;
import com.ralvalor.drs.bean.req.operate.OperateData;
import com.ralvalor.drs.bean.req.operate.OperateFieldValue;
import com.ralvalor.drs.bean.req.operate.OperateParamBean;
import com.ralvalor.drs.bean.req.operate.OperateReqBean;
import com.ralvalor.drs.bean.req.operate.OperateReqDataBean;
import com.ralvalor.drs.bean.req.operate.ReqOperationBean;
import com.ralvalor.drs.bean.req.query.QueryParamBean;
import com.ralvalor.drs.bean.req.query.QueryReqBean;
import com.ralvalor.drs.bean.req.query.QueryReqDataBean;
import com.ralvalor.drs.bean.req.query.SourceBean;
import com.ralvalor.drs.bean.res.operate.ExtIDUResult;
import com.ralvalor.drs.bean.res.operate.OperateResDataBean;
import com.ralvalor.drs.bean.res.query.ExtQueryResult;
import com.ralvalor.drs.bean.res.query.QueryResBean;
import com.ralvalor.drs.bean.res.query.QueryResDataBean;
import com.ralvalor.drs.bean.res.query.QueryResultBean;
import com.ralvalor.drs.bean.res.query.ResFieldValue;
import com.ralvalor.drs.ppc.bean.AppBillInfoBean;
import com.ralvalor.drs.ppc.bean.ConditionBean;
import com.ralvalor.drs.ppc.bean.FieldValuesBean;
import com.ralvalor.drs.ppc.bean.OrderByBean;
import com.ralvalor.drs.ppc.bean.PageBean;
import com.ralvalor.drs.ppc.bean.UserBillInfoBean;
import com.ralvalor.drs.ppc.bean.req.ReqOperateParamBean;
import com.ralvalor.drs.ppc.bean.req.ReqParamBean;
import com.ralvalor.drs.ppc.bean.req.ReqQueryParamBean;
import com.ralvalor.drs.ppc.bean.res.ResDataBean;
import com.ralvalor.drs.ppc.bean.res.ResOperateDataBean;
import com.ralvalor.drs.ppc.bean.res.ResQueryDataBean;
import com.ralvalor.drs.ppc.common.PPCConst;
import com.ralvalor.drs.ppc.common.SbmaResponUtil;
import com.ralvalor.drs.ppc.intercept.LoggerTools;
import com.ralvalor.drs.ppc.service.DrsBusinessService;
import com.ralvalor.drs.ppc.service.PpcInvokeService;
import com.ralvalor.drs.service.IDUResult;
import com.ralvalor.drs.service.QueryResult;
import com.ralvalor.drs.service.UserUnitInfo;
import com.ralvalor.drs.util.StopWatchUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.StopWatch;

/**
 * <p>实现说明：</p>
 *
 *          操作和查询接口实现
 */
@Service
public class PpcInvokeServiceImpl implements PpcInvokeService {

    private static final Logger LOGGER = LoggerFactory.getLogger(PpcInvokeServiceImpl.class);

    @Autowired
    private DrsBusinessService drsBusinessService;

    /**
     * 查询接口
     *
     * @param reqParamBean
     * @return
     */

    @Override
    public ResDataBean<ResQueryDataBean> query(ReqParamBean<ReqQueryParamBean> reqParamBean, UserBillInfoBean userBillInfoBean, AppBillInfoBean appBillInfoBean, String userBillStr,
                                               String appBillStr) {

        ResDataBean<ResQueryDataBean> resDataBean;
        // Spring's StopWatch allows one running task at a time, so every start below is paired
        // with a stop before the next start, and timing is logged only after the last stop.
        StopWatch watch = new StopWatch();
        watch.start("ppcInvokeQuery-准备参数");
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("query param :{}", JSON.toJSONString(reqParamBean));
        }

        //从用户票据中获取用户信息
        UserUnitInfo userUnitInfo = getUserUnitInfo(userBillInfoBean);
        //1.根据reqParamBean，转换成DRS能接受的参数
        QueryReqBean queryReqBean = convertToQueryReqBean(reqParamBean, userUnitInfo);

        // The map carries both forms of the request: the PPC bean as sent and the DRS QueryRequest
        // produced from the converted bean, together with the unparsed user and app credential
        // strings.
        Map<String, Object> map = new HashMap<>(4);
        map.put("queryParam", reqParamBean);
        map.put("qr", queryReqBean.convertToQueryRequest());
        map.put("userCredential", userBillStr);
        map.put("appCredential", appBillStr);
        // Stopped here so that the business call is measured as its own task.
        watch.stop();

        watch.start("ppcInvokeQuery-执行Business" + "Query");

        //执行DRS查询，得到查询结果
        QueryResult queryResult = drsBusinessService.query(map);

        watch.stop();

        //查询调用失败，返回错误响应
        if (queryResult.getState() == PPCConst.DRS_STATE_1) {
            LOGGER.error("查询接口调用异常:{}", queryResult.getErrMsg());
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info(StopWatchUtil.getMethodTimeStr("ppcInvokeQuery", LoggerTools.get(), watch));
            }
            return SbmaResponUtil.resError(reqParamBean, queryResult.getErrMsg());
        }

        watch.start("ppcInvokeQuery-转换Business响应格式");

        //正常返回结果
        //将查询结果封装成返回的数据对象
        resDataBean = new ResDataBean<>();
        // Success responses echo the request's version and messageId and always use code "200" and
        // message "OK".
        resDataBean.setCode("200");
        resDataBean.setMessage("OK");
        resDataBean.setVersion(reqParamBean.getVersion());
        resDataBean.setMessageId(reqParamBean.getMessageId());

        ResQueryDataBean data = new ResQueryDataBean();

        // Fills the page info and data rows of data in place; the bean is attached to the response
        // afterwards.
        convertToResQueryDataBean(queryResult, data);

        resDataBean.setData(data);

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("query resData :{}", JSON.toJSONString(resDataBean));
        }
        watch.stop();
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(StopWatchUtil.getMethodTimeStr("ppcInvokeQuery", LoggerTools.get(), watch));
        }
        return resDataBean;
    }

    /**
     * 转换DRS返回的查询结果
     *
     * @param queryResult
     * @param resQueryDataBean
     */
    private void convertToResQueryDataBean(QueryResult queryResult, ResQueryDataBean resQueryDataBean) {

        // The cast requires the service to return an ExtQueryResult, because only that type
        // carries the QueryResBean; any other QueryResult implementation throws ClassCastException
        // here.
        ExtQueryResult extQueryResult = (ExtQueryResult) queryResult;

        QueryResBean queryResBean = extQueryResult.getQueryResBean();

        QueryResultBean queryResultBean = queryResBean.getResult();

        PageBean pageBean = new PageBean();
        List<QueryResDataBean> queryResDataBeanList = queryResultBean.getData();
        List<ResQueryDataBean.DataListBean> dataListBeans = new ArrayList<>();

        // The result must carry a page object; its total, pageNo and pageSize are copied unchanged
        // into the PPC PageBean.
        pageBean.setTotal(queryResultBean.getPage().getTotal());
        pageBean.setPageNo(queryResultBean.getPage().getPageNo());
        pageBean.setPageSize(queryResultBean.getPage().getPageSize());
        resQueryDataBean.setPage(pageBean);

        //对dataList赋值
        if (queryResDataBeanList != null && queryResDataBeanList.size() > 0) {
            for (int i = 0; i < queryResDataBeanList.size(); i++) {
                List<ResFieldValue> resFieldValueList = queryResDataBeanList.get(i).getFieldValues();
                ResQueryDataBean.DataListBean dataListBean = new ResQueryDataBean.DataListBean();
                List<FieldValuesBean> fieldValuesBeanList = new ArrayList<>();
                for (int j = 0; j < resFieldValueList.size(); j++) {
                    FieldValuesBean fieldValuesBean = new FieldValuesBean();
                    fieldValuesBean.setField(resFieldValueList.get(j).getField());
                    fieldValuesBean.setValue(resFieldValueList.get(j).getValue());
                    fieldValuesBeanList.add(fieldValuesBean);
                    // The same list is set again for every field, so a row with no field values
                    // never gets a fieldValues list assigned.
                    dataListBean.setFieldValues(fieldValuesBeanList);
                }

                dataListBeans.add(dataListBean);
            }
        }
        // Always set, so a null or empty DRS data list produces an empty dataList rather than
        // null.
        resQueryDataBean.setDataList(dataListBeans);
    }


    /**
     * 更新接口
     *
     * @param reqParamBean 操作的请求参数对象
     * @return
     */

    @Override
    public ResDataBean<ResOperateDataBean> operate(ReqParamBean<ReqOperateParamBean> reqParamBean, UserBillInfoBean userBillInfoBean, AppBillInfoBean appBillInfoBean, String userBillStr, String appBillStr) {
        ResDataBean<ResOperateDataBean> resDataBean;
        StopWatch watch = new StopWatch();
        watch.start("ppcInvokeOperate-准备参数");
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("@operate param :{}", JSON.toJSONString(reqParamBean));
        }
        // The response shell is created before the call but filled and returned only on success;
        // the failure path builds its own response through SbmaResponUtil.
        resDataBean = new ResDataBean<>();
        ResOperateDataBean resOperateDataBean = new ResOperateDataBean();

        //获取用户信息
        UserUnitInfo userUnitInfo = getUserUnitInfo(userBillInfoBean);
        //根据请求更新参数，封装DRS的参数对象
        OperateReqBean operateReqBean = convertToOperateReqBean(reqParamBean, userUnitInfo);

        // Mirrors the query map, but carries the IDURequest built from the converted
        // OperateReqBean together with the original operate parameters.
        Map<String, Object> map = new HashMap<>(4);
        map.put("userCredential", userBillStr);
        map.put("appCredential", appBillStr);
        map.put("idur", operateReqBean.convertToIDURequest());
        map.put("operateParam", reqParamBean);
        watch.stop();
        watch.start("ppcInvokeOperate-执行Business exeIDU");
        //操作
        IDUResult iduResult = drsBusinessService.exeIDU(map);

        watch.stop();

        //操作调用失败，返回错误响应
        if (PPCConst.DRS_STATE_1.intValue() == iduResult.getState()) {
            LOGGER.error("@操作接口调用异常:{}", iduResult.getErrMsg());
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("ppcInvokeOperate-总耗时:{}ms,各任务情况:{}", watch.getTotalTimeMillis(), JSON.toJSONString(watch.getTaskInfo()));
            }
            return SbmaResponUtil.resError(reqParamBean, iduResult.getErrMsg());
        }

        //转换操作返回结果用于响应
        watch.start("ppcInvokeOperate-转换Business exeIDU响应");
        resDataBean.setMessageId(reqParamBean.getMessageId());
        resDataBean.setMessage("OK");
        resDataBean.setVersion(reqParamBean.getVersion());
        resDataBean.setCode("200");

        // As in the query path, the cast requires an ExtIDUResult, the only type that exposes the
        // OperateResBean.
        ExtIDUResult extIDUResult = (ExtIDUResult) iduResult;

        // The chain expects the operate result, its result and its data list all to be present; a
        // null anywhere along it throws NullPointerException before any operation is mapped.
        List<OperateResDataBean> resDataBeanList = extIDUResult.getOperateResBean().getResult().getData();
        List<ResOperateDataBean.OperationsBean> operationsBeanList = new ArrayList<>();
        // One OperationsBean per DRS operation result, in result order, copying its code, id,
        // message and affected-row count.
        for (OperateResDataBean operateResDataBean : resDataBeanList) {
            ResOperateDataBean.OperationsBean operationsBean = new ResOperateDataBean.OperationsBean();
            operationsBean.setOperationCode(operateResDataBean.getOperationCode());
            operationsBean.setOperationId(operateResDataBean.getOperationId());
            operationsBean.setOperationMsg(operateResDataBean.getOperationMsg());
            operationsBean.setOperationNum(operateResDataBean.getOperationNum());

            operationsBeanList.add(operationsBean);
        }
        resOperateDataBean.setOperations(operationsBeanList);

        resDataBean.setData(resOperateDataBean);

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("@operate resData :{}", JSON.toJSONString(resDataBean));
        }
        watch.stop();
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("ppcInvokeOperate-总耗时:{}ms,各任务情况:{}", watch.getTotalTimeMillis(), JSON.toJSONString(watch.getTaskInfo()));
        }
        return resDataBean;
    }

    /**
     * 根据请求的数据选项，将查询类型参数转成DRS识别的参数
     *
     * @param reqParamBean
     * @return
     */
    private QueryReqBean convertToQueryReqBean(ReqParamBean<ReqQueryParamBean> reqParamBean, UserUnitInfo userUnitInfo) {

        ReqQueryParamBean reqQueryParamBean = reqParamBean.getParameter();

        com.ralvalor.drs.bean.PageBean pageBean = new com.ralvalor.drs.bean.PageBean();

        // A missing page defaults to page 1 with 10 rows; a page that is supplied is passed
        // through with no range check.
        PageBean page = reqQueryParamBean.getPage();
        //页数、页大小未填,则设置默认值
        if (page == null) {
            pageBean.setPageNo(1);
            pageBean.setPageSize(10);
        } else {
            pageBean.setPageNo(page.getPageNo());
            pageBean.setPageSize(page.getPageSize());
        }
        //查询数组
        QueryReqDataBean queryReqDataBean = new QueryReqDataBean();
        //查询页数
        queryReqDataBean.setPage(pageBean);

        //查询条件
        String condition = convertToCondition(reqQueryParamBean.getCondition());
        queryReqDataBean.setCondition(condition);
        //业务库
        queryReqDataBean.setDataObjId(reqQueryParamBean.getDataObjId());
        //返回字段
        queryReqDataBean.setFields(reqQueryParamBean.getFields());
        //OrderBy
        StringBuffer orderby = new StringBuffer();
        List<OrderByBean> orderByBeanList = reqQueryParamBean.getOrderBy();
        // Each entry renders as "field sort, "; for example, [(age, desc), (name, asc)] builds
        // "age desc, name asc, ", and removing the last comma leaves "age desc, name asc ". A null
        // or empty list leaves the string empty.
        if (orderByBeanList != null && orderByBeanList.size() > 0) {
            for (OrderByBean orderByBean : orderByBeanList) {
                orderby.append(orderByBean.getOrderbyField()).append(" ").append(orderByBean.getSort()).append(", ");
            }
            orderby = orderby.deleteCharAt(orderby.lastIndexOf(","));
        }
        queryReqDataBean.setOrderBy(orderby.toString());

        //用户信息
        UserInfo userInfo = new UserInfo();
        // sn is read from zdbs, which getUserUnitInfo does not set, so it holds whatever
        // UserUnitInfo starts with.
        userInfo.setUserName(userUnitInfo.getPoliceName());
        userInfo.setSfzh(userUnitInfo.getPoliceSfzh());
        userInfo.setSn(userUnitInfo.getZdbs());
        userInfo.setUserDeptNo(userUnitInfo.getUnitCode());
        queryReqDataBean.setUserInfo(userInfo);

        //version
        queryReqDataBean.setVersion(reqParamBean.getVersion());

        QueryParamBean queryParamBean = new QueryParamBean();
        queryParamBean.setData(queryReqDataBean);
        // Setting the source after the data bean has been wrapped still takes effect, because the
        // wrapper holds the same object.
        queryReqDataBean.setSource(new SourceBean());

        // The envelope id is the request's messageId, which is how the DRS call and the PPC
        // response share one id.
        QueryReqBean queryReqBean = new QueryReqBean();
        queryReqBean.setMethod("query");
        queryReqBean.setId(reqParamBean.getMessageId());
        queryReqBean.setParams(queryParamBean);

        return queryReqBean;
    }

    /**
     * 将ppc请求中condition组装成DRS中的Condition
     *
     * @param condition 条件对象
     * @return conditionStr 查询条件字符串
     */
    private String convertToCondition(ConditionBean condition) {
        StringBuffer conditionStr = new StringBuffer();
        // A null condition yields an empty string, and so does a condition whose key-value list is
        // null or empty.
        if (condition == null) {
            return "";
        }
        String logicalOperate = condition.getLogicalOperate();
        List<ConditionBean.KeyValueListBean> keyValueListBeans = condition.getKeyValueList();
        if (keyValueListBeans != null && keyValueListBeans.size() > 0) {
            for (ConditionBean.KeyValueListBean keyValueListBean : keyValueListBeans) {
                // Each pair renders as "key operator value", with the value appended exactly as
                // given. When logicalOperate is set it separates the pairs; when it is blank the
                // pairs are appended with no separator between them.
                conditionStr.append(keyValueListBean.getKey()).append(" ").append(keyValueListBean.getRelationOperator())
                        .append(" ").append(keyValueListBean.getValue());
                if (StringUtils.isNotBlank(logicalOperate)) {
                    conditionStr.append(" ").append(logicalOperate).append(" ");
                }
            }
            if (StringUtils.isNotBlank(logicalOperate)) {
                // Cuts from the last occurrence of the operator to the end. For example, pairs (a
                // = 1) and (b > 2) with "AND" build "a = 1 AND b > 2 AND " and become "a = 1 AND b
                // > 2 ", keeping the space before the removed operator.
                conditionStr.delete(conditionStr.lastIndexOf(logicalOperate), conditionStr.length());
            }
        }

        return conditionStr.toString();
    }

    /**
     * 转换OperateReqBean对象
     *
     * @param reqParamBean
     * @return
     */
    public OperateReqBean convertToOperateReqBean(ReqParamBean<ReqOperateParamBean> reqParamBean, UserUnitInfo userUnitInfo) {
        // Builds the DRS operate envelope with method "operate". Each requested operation keeps
        // its id, type and data object, and its condition is rendered by convertToCondition. Every
        // data entry's field/value pairs are copied in order into OperateFieldValues. Null or
        // empty operations, data or fieldValues lists give empty lists rather than nulls.
        OperateReqBean operateReqBean = new OperateReqBean();
        ReqOperateParamBean reqOperateParamBean = reqParamBean.getParameter();
        OperateParamBean operateParamBean = new OperateParamBean();
        OperateReqDataBean operateReqDataBean = new OperateReqDataBean();

        operateReqBean.setId(reqParamBean.getMessageId());
        operateReqBean.setMethod("operate");
        // Only the transaction setting and the version are copied from the request at the data
        // level; the message id goes on the envelope.
        operateReqDataBean.setTransaction(reqOperateParamBean.getTransaction());
        operateReqDataBean.setVersion(reqParamBean.getVersion());

        List<ReqOperationBean> reqOperationBeanList = new ArrayList<>();
        //operations字段集合
        List<ReqOperateParamBean.OperationsBean> operationsBeanList = reqOperateParamBean.getOperations();
        if (operationsBeanList != null && operationsBeanList.size() > 0) {
            for (ReqOperateParamBean.OperationsBean operationsBean : operationsBeanList) {
                ReqOperationBean reqOperationBean = new ReqOperationBean();
                List<OperateData> operateDataList = new ArrayList<>();

                String condition = convertToCondition(operationsBean.getCondition());
                reqOperationBean.setCondition(condition);
                reqOperationBean.setDataObjId(operationsBean.getDataObjId());
                reqOperationBean.setOperationId(operationsBean.getOperationId());
                reqOperationBean.setOperationType(operationsBean.getOperationType());

                //data字段集合
                List<ReqOperateParamBean.OperationsBean.DataBean> dataBeanList = operationsBean.getData();
                if (dataBeanList != null && dataBeanList.size() > 0) {
                    for (ReqOperateParamBean.OperationsBean.DataBean dataBean : dataBeanList) {
                        OperateData operateData = new OperateData();
                        List<FieldValuesBean> fieldValuesBeanList = dataBean.getFieldValues();
                        List<OperateFieldValue> operateFieldValueList = new ArrayList<>();
                        if (fieldValuesBeanList != null && fieldValuesBeanList.size() > 0) {
                            for (FieldValuesBean fieldValuesBean : fieldValuesBeanList) {
                                OperateFieldValue operateFieldValue = new OperateFieldValue();
                                operateFieldValue.setField(fieldValuesBean.getField());
                                operateFieldValue.setValue(fieldValuesBean.getValue());
                                operateFieldValueList.add(operateFieldValue);
                            }
                        }
                        operateData.setFieldValues(operateFieldValueList);
                        operateDataList.add(operateData);
                    }
                }
                reqOperationBean.setData(operateDataList);
                reqOperationBeanList.add(reqOperationBean);
            }
        }
        operateReqDataBean.setOperations(reqOperationBeanList);

        //用户信息
        UserInfo userInfo = new UserInfo();
        userInfo.setUserDeptNo(userUnitInfo.getUnitCode());
        userInfo.setUserName(userUnitInfo.getPoliceName());
        userInfo.setSfzh(userUnitInfo.getPoliceSfzh());
        userInfo.setSn(userUnitInfo.getZdbs());
        operateReqDataBean.setUserInfo(userInfo);
        operateParamBean.setData(operateReqDataBean);

        operateReqBean.setParams(operateParamBean);

        return operateReqBean;
    }

    /**
     * 根据user bill对象，返回需要用到的用户信息对象
     *
     * @param userBillBean
     * @return
     */
    private UserUnitInfo getUserUnitInfo(UserBillInfoBean userBillBean) {

        // The user bill must contain credential, load and userInfo; if any of them is null, this
        // chain throws NullPointerException before either request is built.
        UserBillInfoBean.CredentialBean.LoadBean.UserInfoBean userInfoBean = userBillBean.getCredential().getLoad().getUserInfo();

        UserUnitInfo userUnitInfo = new UserUnitInfo();
        // Only name (xm), sfzh and orgId as unit code are filled in; the converters read these
        // fields when they build UserInfo.
        userUnitInfo.setPoliceName(userInfoBean.getXm());
        userUnitInfo.setPoliceSfzh(userInfoBean.getSfzh());
        userUnitInfo.setUnitCode(userInfoBean.getOrgId());

        return userUnitInfo;
    }

}
