/*
 * Runs a query-only workflow step that checks one identity number against a remote HTTP JSON
 * service and turns the reply into table rows on the WorkSheet. process reads the current outside
 * table and loads its data source, which supplies the endpoint URL and the access token. It takes
 * c_sfzh from the query condition and POSTs {"sfzh": value} with an accessToken header. From the
 * first result block of the reply, the first row supplies the column names and each following row
 * becomes a map keyed by those names. Failures inside the main block surface as a
 * ServiceException.
 */
package com.ralvalor.drs.business.zz.kshc;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralvalor.drs.dao.DaoService;
import com.ralvalor.drs.httpClient.bean.HttpResult;
import com.ralvalor.drs.httpClient.utils.HttpClientUtil;
import com.ralvalor.drs.model.OutsideDataSource;
import com.ralvalor.drs.model.OutsideTable;
import com.ralvalor.drs.service.QueryRequest;
import com.ralvalor.drs.sql.SqlUtils;
import com.ralvalor.drs.util.DataOperateType;
import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.drs.workflow.WorkFlow;
import com.ralvalor.drs.workflow.WorkSheet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @Description: 重点人员比对查询对接
 */
public class ZdrybdQueryWorkFlow implements WorkFlow {
    private static final Logger logger = LoggerFactory.getLogger(ZdrybdQueryWorkFlow.class);

    @Override
    public void process(WorkSheet workSheet) throws ServiceException {
        //只处理查询场景
        if(workSheet.getDoType() != DataOperateType.query){
            // Non-query operations log at error level and return without touching the work sheet,
            // so no query result or row total is set.
            logger.error("重点人员比对查询非查询接口，跳过");
            return;
        }

        try{
            OutsideTable outsideTable = workSheet.getCurrOutTable();
            // The isDebugEnabled guards keep fastjson from serialising the table, data source and
            // request when debug logging is off.
            if (logger.isDebugEnabled()) {
                logger.debug("重点人员比对查询 OutsideTable:【{}】", JSON.toJSONString(outsideTable));
            }

            OutsideDataSource outsideDataSource = DaoService.getDataSourceDao().getDS(outsideTable.getOutdsId());
            if (logger.isDebugEnabled()) {
                logger.debug("重点人员比对查询 OutsideDataSource:【{}】", JSON.toJSONString(outsideDataSource));
            }

            QueryRequest queryParameters = workSheet.getQueryParameters();
            if (logger.isDebugEnabled()) {
                logger.debug("重点人员比对查询>>>QueryParameters:【{}】", JSON.toJSONString(queryParameters));
            }

            // The condition is split into an ordered name-to-value map. Only the c_sfzh entry is
            // used, and it is sent to the remote service under the plain field name sfzh.
            LinkedHashMap<String, String> maps = SqlUtils.fetchQueryCondition(queryParameters.getCondition());

            String url = outsideDataSource.getUrl();
            String sfzh = maps.get("c_sfzh");
            // The data source's username field carries the token sent in the accessToken header.
            String accessToken = outsideDataSource.getUsername();
            Map<String, String> mapParams = new HashMap<String, String>() {
                {
                    put("sfzh", sfzh);
                }
            };
            String json = JSON.toJSONString(mapParams);
            Map<String, String> mapHeader = new HashMap<String, String>() {
                {
                    put("accessToken", accessToken);
                }
            };

            if (logger.isDebugEnabled()) {
                logger.debug("重点人员比对>>>url:【{}】,params:【{}】", new Object[]{url, sfzh});
            }

            // An HTTP-level failure (isSucc false) is reported here, separately from the business
            // failure signalled by the status field below.
            HttpResult httpResult = HttpClientUtil.postJson(url, json, mapHeader);

            if (!httpResult.isSucc()) {
                logger.error("重点人员比对接口失败");
                throw new ServiceException("调用重点人员比对失败");
            }

            String result = httpResult.getContent();
            if (logger.isDebugEnabled()) {
                logger.debug("重点人员比对<<<url:【{}】,params:【{}】,result:【{}】", new Object[]{url, sfzh, result});
            }
            JSONObject root = JSON.parseObject(result);
            //比对状态，0 表示成功
            String status = root.getString("status");
            // getString turns a numeric status 0 into "0", so both a number and a string zero
            // pass. Any other value, including a missing status, throws.
            if(!"0".equals(status)){
                logger.error("重点人员比对失败");
                throw new ServiceException("重点人员比对失败");
            }

            JSONArray aryResultJson = root.getJSONArray("result");
            // Only the first element of result is read and any further elements are ignored. An
            // empty or missing array throws, and the catch below rewraps that exception.
            JSONObject resultJSONObject = aryResultJson.getJSONObject(0);
            //记录总数
            int resultRecordCount = resultJSONObject.getIntValue("resultRecordCount");
            JSONArray rows = resultJSONObject.getJSONArray("rows");
            // Row 0 holds the column names, so data row i sits at index i+1. For example,
            // resultRecordCount 1 with rows [[SFZH, XM, ...], [v0, v1, ...]] yields one map
            // {SFZH=v0, XM=v1, ...}.
            JSONArray title = rows.getJSONArray(0);

            List<HashMap<String, String>> queryResultList = new ArrayList<>();
            HashMap<String, String> data = null;
            // The loop is bounded by resultRecordCount, not rows.size(). If rows holds fewer than
            // count+1 entries, the index lookup fails and ends as a ServiceException. JSON null
            // cells are stored as null map values.
            for(int i = 0; i < resultRecordCount; i++){
                JSONArray jsonArray = rows.getJSONArray(i+1);
                data = new HashMap<>();
                for (int i1 = 0; i1 < title.size(); i1++) {
                    data.put(title.getString(i1), jsonArray.getString(i1));
                }
                queryResultList.add(data);
            }
            workSheet.setQueryResult(queryResultList);
            // The row total equals the number of maps built, which is resultRecordCount.
            workSheet.setRowTotal(queryResultList.size());
        }catch (Exception e){
            // This catch also receives the ServiceExceptions thrown above, so callers see their
            // message prefixed with this one.
            logger.error("重点人员比对接口失败:", e);
            throw new ServiceException("重点人员比对接口失败:"+e.getMessage());
        }
    }

    /**
     * Returns a fixed reply in the shape process parses: status 0 and one result block with
     * resultRecordCount 1, a header row and one data row.
     */
    private String testResult(){
        String s = "{\n" +
                "    \"status\": 0,\n" +
                "    \"memo\": \"\",\n" +
                "    \"result\": [\n" +
                "        {\n" +
                "            \"errorMessage\": \"\",\n" +
                "            \"isFinished\": true,\n" +
                "            \"isSuccess\": true,\n" +
                "            \"messageId\": \"2021071414230513-8466-2abf79b3f3e5\",\n" +
                "            \"messageType\": \"MATRIX_RESULT\",\n" +
                "            \"missionId\": \"2021071414230513-8466-2abf79b3f3e5\",\n" +
                "            \"resultRecordCount\": 1,\n" +
                "            \"rows\": [\n" +
                "                [\n" +
                "                    \"SFZH\",\n" +
                "                    \"XM\",\n" +
                "                    \"RYLBIDMC\",\n" +
                "                    \"XB_MC\",\n" +
                "                    \"JG_MC\",\n" +
                "                    \"HJDQH_MC\",\n" +
                "                    \"HJDXZ\",\n" +
                "                    \"JZDQH_MC\",\n" +
                "                    \"JZDXZ\",\n" +
                "                    \"HJDPCSMC\",\n" +
                "                    \"JZDPCSMC\",\n" +
                "                    \"LKYY\",\n" +
                "                    \"LADWMC\",\n" +
                "                    \"CJR_XM\",\n" +
                "                    \"CJR_LXDH\",\n" +
                "                    \"YXX_MC\"\n" +
                "                ],\n" +
                "                [\n" +
                "                    \"000000199001010000\",\n" +
                "                    \"张三\",\n" +
                "                    \"(部)在逃\",\n" +
                "                    \"女\",\n" +
                "                    null,\n" +
                "                    \"某省某县\",\n" +
                "                    \"某省某县某镇某社区１排１栋１号\",\n" +
                "                    \"某省某县\",\n" +
                "                    \"某省某县某镇某村\",\n" +
                "                    null,\n" +
                "                    null,\n" +
                "                    \"在逃\",\n" +
                "                    null,\n" +
                "                    \"王五 赵六\",\n" +
                "                    \"13000000000\",\n" +
                "                    \"有效\"\n" +
                "                ]\n" +
                "            ],\n" +
                "            \"tags\": {\n" +
                "                \"mainResourceId\": \"OracleDB_5df3677fe4124c988572f4162c967185\",\n" +
                "                \"resourceId\": \"OracleDB_5df3677fe4124c988572f4162c967185\"\n" +
                "            }\n" +
                "        }\n" +
                "    ]\n" +
                "}";
        return s;
    }
}
