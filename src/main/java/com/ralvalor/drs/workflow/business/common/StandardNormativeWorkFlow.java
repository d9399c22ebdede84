/*
 * Forwards a query or a data operation held in a work sheet to an external data source over HTTP,
 * then writes the translated reply back into the same sheet. process reads the credentials and the
 * current outside table, looks up the data source URL through the cache service, replaces the
 * local resource id with the remote data object id, and hands off to query or operate. Both post
 * the request as JSON with two credential headers and check the reply in a fixed order, throwing
 * ServiceException at the first failure. query flattens the returned rows into field-to-value maps
 * and sets the row total, while operate keeps only the first operation result.
 */
package com.ralvalor.drs.workflow.business.common;

import com.alibaba.fastjson.JSON;
import com.ralvalor.drs.bean.res.operate.OperateResBean;
import com.ralvalor.drs.bean.res.operate.OperateResDataBean;
import com.ralvalor.drs.bean.res.operate.OperateResultBean;
import com.ralvalor.drs.httpClient.bean.HttpResult;
import com.ralvalor.drs.httpClient.iface.HttpClientOperate;
import com.ralvalor.drs.model.OutsideDataSource;
import com.ralvalor.drs.ppc.bean.FieldValuesBean;
import com.ralvalor.drs.ppc.bean.req.ReqOperateParamBean;
import com.ralvalor.drs.ppc.bean.req.ReqParamBean;
import com.ralvalor.drs.ppc.bean.req.ReqQueryParamBean;
import com.ralvalor.drs.ppc.bean.res.ResDataBean;
import com.ralvalor.drs.ppc.bean.res.ResOperateDataBean;
import com.ralvalor.drs.ppc.bean.res.ResQueryDataBean;
import com.ralvalor.drs.service.DrsCacheService;
import com.ralvalor.drs.util.BeanUtils;
import com.ralvalor.drs.util.DataOperateType;
import com.ralvalor.drs.util.JsonUtil;
import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.drs.workflow.ExtWorkSheet;
import com.ralvalor.drs.workflow.WorkFlow;
import com.ralvalor.drs.workflow.WorkSheet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.codehaus.jackson.type.TypeReference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StandardNormativeWorkFlow implements WorkFlow {
    private static final Logger log = LoggerFactory.getLogger(StandardNormativeWorkFlow.class);

    /**
     * Both collaborators are looked up once, when the class is initialized, so the beans must
     * already be available then; every instance shares them.
     */
    private static final HttpClientOperate httpClientOperate = BeanUtils.getBean(HttpClientOperate.class);
    private static final DrsCacheService drsCacheService = BeanUtils.getBean(DrsCacheService.class);

    @Override
    public void process(WorkSheet extSheet) throws ServiceException {
        if (log.isDebugEnabled()) {
            log.debug("StandardNormativeWorkFlow[标准级联处理类]process>>>");
        }

        // The cast requires every sheet passed in to be an ExtWorkSheet; any other WorkSheet
        // raises ClassCastException here.
        ExtWorkSheet workSheet = (ExtWorkSheet) extSheet;
        String userBillStr = workSheet.getUserBillStr();
        String appBillStr = workSheet.getAppBillStr();
        String outDsId = workSheet.getCurrOutTable().getOutdsId();

        // The data source must exist for this id, because both branches read ds.getUrl() without a
        // null check.
        OutsideDataSource ds = drsCacheService.getDSByDsId(outDsId);

        if (workSheet.getDoType() == DataOperateType.query){
            ReqParamBean<ReqQueryParamBean> reqParamBean = extSheet.getQueryParamBean();
            // The local id is captured before it is overwritten, so error messages name the
            // resource the caller asked for rather than the remote object.
            String resId =  reqParamBean.getParameter().getDataObjId();

            // the remote side expects its own data object id instead of the local resource id
            reqParamBean.getParameter().setDataObjId(extSheet.getCurrOutTable().getOutDataObject());

            query(workSheet, reqParamBean, ds.getUrl(), userBillStr, appBillStr, resId);
        }else{
            ReqParamBean<ReqOperateParamBean> reqParamBean = extSheet.getOperateParamBean();
            List<ReqOperateParamBean.OperationsBean>  operationsBeanList = reqParamBean.getParameter().getOperations();

            // With a null or empty operations list, resId stays empty, no id is swapped, and the
            // request is posted unchanged.
            String resId = "";
            if (null != operationsBeanList && operationsBeanList.size() > 0) {
                resId = operationsBeanList.get(0).getDataObjId();

                // Only the first operation's id is replaced; any further operations are sent with
                // their local ids.
                operationsBeanList.get(0).setDataObjId(extSheet.getCurrOutTable().getOutDataObject());
            }
            operate(workSheet, reqParamBean, ds.getUrl(), userBillStr, appBillStr, resId);
        }
        if (log.isDebugEnabled()) {
            log.debug("StandardNormativeWorkFlow[标准级联处理类]process<<<");
        }
    }

    private void query(WorkSheet extSheet, ReqParamBean<ReqQueryParamBean> reqParamBean, String url, String userBillStr, String appBillStr, String resId) throws ServiceException {
        if (log.isDebugEnabled()) {
            log.debug("query... invoke:{}", url);
        }
        // Capacity 2 matches the two credential headers added below.
        Map<String, String> headerMap = new HashMap<String, String>(2);
        headerMap.put("userCredential", userBillStr);
        headerMap.put("appCredential", appBillStr);
        // The bean is serialized after process mutated it, so the remote side receives the outside
        // data object id.
        HttpResult httpResult = httpClientOperate.doPostJson(url, JSON.toJSONString(reqParamBean), headerMap);

        // Checks run as transport failure (60003), empty body (60001), unparsable or missing
        // content (60002), then non-200 business code (60004), and each logs the URL while the
        // thrown message omits it.
        if (!httpResult.isSucc()) {
            log.error(String.format("[60003]: 调用资源（[%s])时，后端服务无响应：[%s]", resId,httpResult.getErrMsg()) + "资源url:" + url);
            throw new ServiceException(String.format("[60003]: 调用资源（[%s])时，后端服务无响应：[%s]", resId, httpResult.getErrMsg()));
        }

        String retJson = httpResult.getContent();

        if (log.isDebugEnabled()) {
            log.debug("@retJson:{}", retJson);
        }
        if (StringUtils.isEmpty(retJson)) {
            log.error(String.format("[60001]: 调用资源（[%s])时，后端服务响应为空", resId) + "资源url:" + url);
            throw new ServiceException(String.format("[60001]: 调用资源（[%s])时，后端服务响应为空", resId));
        }

        ResDataBean<ResQueryDataBean> resDataBean;
        try {
            // The anonymous TypeReference keeps the generic argument so data is parsed as
            // ResQueryDataBean; any parse exception becomes 60002 and the original cause is
            // dropped.
            resDataBean = JsonUtil.readValue(retJson, new TypeReference<ResDataBean<ResQueryDataBean>>() {
            });
        } catch (Exception e) {
            log.error(String.format("[60002]: 调用资源（[%s])时，响应内容格式错误", resId) + "资源url:" + url);
            throw new ServiceException(String.format("[60002]: 调用资源（[%s])时，响应内容格式错误", resId));
        }
        if (null == resDataBean) {
            log.error(String.format("[60002]: 调用资源（[%s])时，响应内容格式错误", resId) + "资源url:" + url);
            throw new ServiceException(String.format("[60002]: 调用资源（[%s])时，响应内容格式错误", resId));
        }

        // The code is compared as the string "200", so a missing code or a numeric variant such as
        // "0200" counts as failure.
        if (!"200".equals(resDataBean.getCode())) {
            log.error(String.format("[60004]: 调用资源（[%s])时，调用异常，错误提示为：[%s]", resId, resDataBean.getMessage()) + "资源url:" + url);
            throw new ServiceException(String.format("[60004]: 调用资源（[%s])时，调用异常，错误提示为：[%s]", resId, resDataBean.getMessage()));
        }

        ResQueryDataBean resQueryDataBean = resDataBean.getData();
        if (null == resQueryDataBean) {
            log.error(String.format("[60002]: 调用资源（[%s])时，响应内容格式错误", resId) + "资源url:" + url);
            throw new ServiceException(String.format("[60002]: 调用资源（[%s])时，响应内容格式错误", resId));
        }

        List<ResQueryDataBean.DataListBean> dataListBeanList = resQueryDataBean.getDataList();
        // getPage() must be present in a successful reply; the total is stored even when the row
        // list is empty.
        extSheet.setRowTotal(resQueryDataBean.getPage().getTotal());

        List<HashMap<String, String>> maps = new ArrayList<HashMap<String, String>>();
        // Rows whose field list is null or empty are skipped, so the result can have fewer entries
        // than the returned data list.
        if (null != dataListBeanList && dataListBeanList.size() > 0) {
            for (ResQueryDataBean.DataListBean dataListBean : dataListBeanList) {
                List<FieldValuesBean> fieldValuesBeanList = dataListBean.getFieldValues();
                if (null != fieldValuesBeanList && fieldValuesBeanList.size() > 0) {
                    HashMap<String, String> hashMap = new HashMap<String, String>();
                    for (FieldValuesBean fieldValuesBean : fieldValuesBeanList) {
                        // A field name repeated within one row keeps the later value, e.g. fields
                        // a=1 then a=2 yield {a=2}.
                        hashMap.put(fieldValuesBean.getField(), fieldValuesBean.getValue());
                    }
                    maps.add(hashMap);
                }
            }
        }
        // The sheet always receives a list, empty rather than null when no rows came back.
        extSheet.setQueryResult(maps);
    }

    private void operate(ExtWorkSheet extSheet, ReqParamBean<ReqOperateParamBean> reqParamBean, String url, String userBillStr, String appBillStr, String resId) throws ServiceException {
        if (log.isDebugEnabled()) {
            log.debug("operate... invoke:{}", url);
        }
        Map<String, String> headerMap = new HashMap<String, String>(2);
        headerMap.put("userCredential", userBillStr);
        headerMap.put("appCredential", appBillStr);
        // Same headers and serialization as query; the reply passes through the same first four
        // checks with the same codes.
        HttpResult httpResult = httpClientOperate.doPostJson(url, JSON.toJSONString(reqParamBean), headerMap);
        if (!httpResult.isSucc()) {
            log.error(String.format("[60003]: 调用资源（[%s])时，后端服务无响应：[%s]", resId, httpResult.getErrMsg()) + "资源url:" + url);
            throw new ServiceException(String.format("[60003]: 调用资源（[%s])时，后端服务无响应：[%s]", resId, httpResult.getErrMsg()));
        }

        String retJson = httpResult.getContent();

        if (log.isDebugEnabled()) {
            log.debug("@retJson:{}", retJson);
        }
        if (StringUtils.isEmpty(retJson)) {
            log.error(String.format("[60001]: 调用资源（[%s])时，后端服务响应为空", resId) + "资源url:" + url);
            throw new ServiceException(String.format("[60001]: 调用资源（[%s])时，后端服务响应为空", resId));
        }

        ResDataBean<ResOperateDataBean> resDataBean;
        try {
            // Parsed into ResOperateDataBean instead of the query type; a parse failure is
            // reported as 60002 like a null result.
            resDataBean = JsonUtil.readValue(retJson, new TypeReference<ResDataBean<ResOperateDataBean>>() {
            });
        } catch (Exception e) {
            log.error(String.format("[60002]: 调用资源（[%s])时，响应内容格式错误", resId) + "资源url:" + url);
            throw new ServiceException(String.format("[60002]: 调用资源（[%s])时，响应内容格式错误", resId));
        }

        if (null == resDataBean) {
            log.error(String.format("[60002]: 调用资源（[%s])时，响应内容格式错误", resId) + "资源url:" + url);
            throw new ServiceException(String.format("[60002]: 调用资源（[%s])时，响应内容格式错误", resId));
        }

        if (!"200".equals(resDataBean.getCode())) {
            log.error(String.format("[60004]: 调用资源（[%s])时，调用异常，错误提示为：[%s]", resId,resDataBean.getMessage()) + "资源url:" + url);
            throw new ServiceException(String.format("[60004]: 调用资源（[%s])时，调用异常，错误提示为：[%s]", resId,resDataBean.getMessage()));
        }

        // The local response wrapper nests one result bean holding a list of per-operation
        // entries, filled only after the data checks below pass.
        OperateResBean operateResBean = new OperateResBean();
        OperateResultBean operateResultBean = new OperateResultBean();
        List<OperateResDataBean> resDataBeanList = new ArrayList<OperateResDataBean>();

        ResOperateDataBean resOperateDataBean = resDataBean.getData();
        // A successful code is not enough: missing data or an empty operations list is also
        // treated as a malformed reply.
        if (null == resOperateDataBean || null == resOperateDataBean.getOperations() || resOperateDataBean.getOperations().isEmpty()) {
            log.error(String.format("[60002]: 调用资源（[%s])时，响应内容格式错误", resId) + "资源url:" + url);
            throw new ServiceException(String.format("[60002]: 调用资源（[%s])时，响应内容格式错误", resId));
        }
        // Only the first returned operation is copied; with three results the caller still gets a
        // one-element list.
        ResOperateDataBean.OperationsBean operationsBean =  resOperateDataBean.getOperations().get(0);

        OperateResDataBean operateResDataBean = new OperateResDataBean();
        operateResDataBean.setOperationCode(operationsBean.getOperationCode());
        operateResDataBean.setOperationId(operationsBean.getOperationId());
        operateResDataBean.setOperationMsg(operationsBean.getOperationMsg());
        operateResDataBean.setOperationCode(operationsBean.getOperationCode());
        operateResDataBean.setOperationNum(operationsBean.getOperationNum());

        resDataBeanList.add(operateResDataBean);

        operateResultBean.setData(resDataBeanList);
        operateResBean.setResult(operateResultBean);

        // The built response is left on the sheet for the caller to read after process returns.
        extSheet.setOperateResBean(operateResBean);
    }
}
