/*
 * Queries an external data center over HTTP for one record and loads it into the work sheet as a
 * single result row. process first lets OrganizeSql prepare the sheet and reads the URL from the
 * outside data source of the current outside table. It then builds headers with buildHeaders and a
 * JSON body with buildReqBody, posts them, checks the response and passes its first two rows to
 * covertResult2WorkSheet. Failures after the URL check, including those thrown by the helpers, are
 * caught and only logged, so the caller sees no exception and the sheet gets no query result.
 */
package com.ralvalor.drs.business.henan;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralvalor.drs.business.henan.bean.DataCenterReqBody;
import com.ralvalor.drs.business.henan.bean.ResponseBody;
import com.ralvalor.drs.business.henan.bean.ResultDTO;
import com.ralvalor.drs.dao.DaoService;
import com.ralvalor.drs.httpClient.bean.HttpResult;
import com.ralvalor.drs.httpClient.iface.HttpClientOperate;
import com.ralvalor.drs.model.OutsideDataSource;
import com.ralvalor.drs.model.OutsideTable;
import com.ralvalor.drs.sql.SqlUtils;
import com.ralvalor.drs.util.DataOperateType;
import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.drs.util.SpringContextUtil;
import com.ralvalor.drs.workflow.WorkFlow;
import com.ralvalor.drs.workflow.WorkSheet;
import com.ralvalor.drs.workflow.tools.OrganizeSql;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

/**
 * 对接河南数据中心的适配器（仅支持查询）
 */
public class HeNanDataCenterAdapter implements WorkFlow {

    private static Logger logger = LoggerFactory.getLogger(HeNanDataCenterAdapter.class);

    @Override
    public void process(WorkSheet sheet) throws ServiceException {
        logger.info("HeNanDataCenterAdapter>>>");

        // 如果不是查询操作 直接返回
        if (sheet.getDoType() != DataOperateType.query) {
            logger.error("调用第三方数据；原因：目前仅支持查询");
            // Returning here leaves the sheet as earlier workflow steps left it, with no query
            // result set.
            return;
        }

        // 组织SQL
        new OrganizeSql().process(sheet);

        // 从当前外部表对应的外部数据源中获取访问地址
        OutsideTable ot = sheet.getCurrOutTable();
        OutsideDataSource outsideDataSource = DaoService.getDataSourceDao().getDS(ot.getOutdsId());
        String url = outsideDataSource.getUrl();

        // 如果没有配置访问地址 直接返回
        if (StringUtils.isBlank(url)) {
            logger.error("调用第三方数据返回失败,原因: 未配置外部数据源访问地址");
            return;
        }

        try {
            // buildHeaders throws ServiceException when the table owner is blank; the catch below
            // handles it like any other failure.
            Map<String, String> reqHeader = buildHeaders(sheet,outsideDataSource);
            String reqBody = buildReqBody(sheet);

            if (logger.isDebugEnabled()) {
                // 日志中不输出访问令牌
                Map<String, String> logHeader = new HashMap<>(reqHeader);
                logHeader.remove("accessToken");
                logger.debug("调用第三方数据；reqHeader：[{}]  reqBody:[{}]", JSON.toJSONString(logHeader), reqBody);
            }

            HttpClientOperate client = SpringContextUtil.getBean(HttpClientOperate.class);
            HttpResult httpResult = client.doPostJson(url, reqBody, reqHeader);
            if (!httpResult.isSucc()) {
                throw new ServiceException("调用第三方数据返回失败,访问外部数据源地址识别，原因: " + httpResult.getErrMsg());
            }

            String content = httpResult.getContent();
            if (logger.isDebugEnabled()) {
                logger.debug("调用第三方数据返回报文：[{}]", content);
            }
            ResponseBody responseBody = JSON.parseObject(content,ResponseBody.class);
            if (responseBody == null) {
                throw new ServiceException("调用第三方数据返回失败；原因：responseBody为空");
            }
            List<ResultDTO> resultDTOList = responseBody.getResult();
            if (CollectionUtils.isEmpty(resultDTOList)) {
                throw new ServiceException("调用第三方数据返回失败；原因：result为空");
            }
            ResultDTO resultDTO = resultDTOList.get(0);
            // Status is checked only after result is known to be non-empty, because the error text
            // comes from the first result; an error reply with an empty result is reported as
            // "result为空" instead.
            if (responseBody.getStatus() != 0) {
                throw new ServiceException("调用第三方数据返回失败；原因：" + resultDTO.getErrorMessage());
            }
            List<List<String>> rows = resultDTO.getRows();
            // Only the first result and its first two rows are used; any further results or rows
            // are ignored.
            if (resultDTO.getResultRecordCount() == 0 || CollectionUtils.isEmpty(rows) || rows.size() < 2) {
                throw new ServiceException("调用第三方数据返回失败；原因：rows内容为空或大小小于2");
            }
            // 第一行为字段名，第二行为对应的值
            List<String> fieldList = rows.get(0);
            List<String> valueList = rows.get(1);
            covertResult2WorkSheet(fieldList,valueList,sheet);

            if (logger.isDebugEnabled()) {
                logger.debug("调用第三方数据返回报文：[{}]", sheet);
            }
        } catch (Exception e) {
            // Only the exception's string form is logged, not its stack trace.
            logger.error("调用第三方数据返回失败,原因: " + e);
        }
    }

    /**
     * Pairs each field name with the value at the same index in one map and records a total of 1.
     * For example, fields [a, b] and values [1, 2] give {a=1, b=2}. A value list shorter than the
     * field list throws IndexOutOfBoundsException, which process catches. Extra values are
     * ignored, and a repeated field name keeps the later value.
     */
    private void covertResult2WorkSheet(List<String> fieldList,List<String> valueList, WorkSheet sheet){
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();
        int count = fieldList.size();
        HashMap<String, String> itemMap = new HashMap<>();
        for (int index = 0; index < count; index++) {
            itemMap.put(fieldList.get(index), valueList.get(index));
        }
        rows.add(itemMap);
        sheet.setRowTotal(1L);
        sheet.setQueryResult(rows);
    }
    /**
     * 组装请求体
     */
    protected String buildReqBody(WorkSheet sheet) {
        DataCenterReqBody reqBody = new DataCenterReqBody();
        LinkedHashMap<String, String> conditions = SqlUtils.fetchQueryCondition(sheet.getQueryParameters()
                .getCondition());
        // c_sfzh takes priority, and c_zjhm is used only when c_sfzh is blank. If both are blank,
        // the body carries an empty string rather than null, e.g. {"sfzh":""}.
        String sfzh = conditions.get("c_sfzh");
        if(StringUtils.isBlank(sfzh)){
            sfzh = conditions.get("c_zjhm");
        }
        sfzh = StringUtils.isBlank(sfzh) ? "" : sfzh;
        reqBody.setSfzh(sfzh);

        String body = JSONObject.toJSONString(reqBody);
        return body;
    }
    /**
     * 组装请求头
     */
    protected Map<String, String> buildHeaders(WorkSheet sheet, OutsideDataSource outsideDataSource) throws UnsupportedEncodingException, ServiceException {
        Map<String, String> header = new HashMap<>();
        header.put("Content-Type", "application/json");
        // The access token is the data source's configured username.
        header.put("accessToken", outsideDataSource.getUsername());
        // Values are URL-encoded as UTF-8, so non-ASCII text such as the Chinese system name and
        // unit name is sent as percent escapes.
        header.put("X-systemCode", URLEncoder.encode("XDJA_DRS", "UTF-8"));
        header.put("X-systemName", URLEncoder.encode("数据请求服务", "UTF-8"));
        header.put("X-userName", URLEncoder.encode( "XDJA", "UTF-8"));
        OutsideTable outsideTable = sheet.getCurrOutTable();
        //系统归属单位名称
        String owner = outsideTable.getOwner();
        // A blank owner aborts the call before any request is sent.
        if(StringUtils.isBlank(owner)){
            throw new ServiceException("调用第三方数据返回失败；原因：未配置系统归属单位名称，请在外部表的[所有者]配置");
        }
        header.put("X-userDeptName", URLEncoder.encode(outsideTable.getOwner(),"UTF-8"));
        return header;
    }


}
