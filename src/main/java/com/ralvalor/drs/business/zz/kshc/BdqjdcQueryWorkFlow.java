/*
 * Queries a vehicle comparison service over HTTP for the plate number in query condition c_hphm.
 * The data source supplies the URL, and its username is sent as the accessToken header. The
 * request body is the JSON map {"hphm": value}. The reply must have status 0, and the first
 * element of its result array holds a rows matrix: the first row lists column names, and the next
 * resultRecordCount rows are data, each turned into a map from column name to value. Those maps
 * become the sheet's query result, and their count becomes its row total; non-query operations are
 * logged and skipped.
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
 * 被盗抢机动车比对查询
 */
public class BdqjdcQueryWorkFlow implements WorkFlow {

    private static final Logger logger = LoggerFactory.getLogger(BdqjdcQueryWorkFlow.class);

    @Override
    public void process(WorkSheet sheet) throws ServiceException {
        if (sheet.getDoType() != DataOperateType.query) {
            logger.error("被盗抢机动车比对查询非查询接口，跳过");
            return;
        }

        // Every failure inside, including the two ServiceExceptions thrown below, is caught at the
        // end and rethrown as a new ServiceException whose message starts with the same failure
        // text.
        try {
            OutsideTable outsideTable = sheet.getCurrOutTable();
            // The guard keeps the JSON serialization of the logged objects from running unless
            // debug logging is on.
            if (logger.isDebugEnabled()) {
                logger.debug("被盗抢机动车比对查询 OutsideTable:【{}】", JSON.toJSONString(outsideTable));
            }

            OutsideDataSource outsideDataSource = DaoService.getDataSourceDao().getDS(
                    outsideTable.getOutdsId());
            if (logger.isDebugEnabled()) {
                logger.debug("被盗抢机动车比对查询 OutsideDataSource:【{}】", JSON.toJSONString(outsideDataSource));
            }

            QueryRequest queryParameters = sheet.getQueryParameters();
            if (logger.isDebugEnabled()) {
                logger.debug("被盗抢机动车比对查询>>>QueryParameters:【{}】", JSON.toJSONString(queryParameters));
            }


            // Conditions are parsed from the request's own condition string, and only the c_hphm
            // entry is used; a missing entry leaves hphm null.
            LinkedHashMap<String, String> maps = SqlUtils.fetchQueryCondition(
                    queryParameters.getCondition());
            String url = outsideDataSource.getUrl();
            final String hphm = maps.get("c_hphm");

            String accessToken = outsideDataSource.getUsername();

            // Both maps use double-brace initialization, which creates anonymous HashMap
            // subclasses that capture hphm and accessToken.
            Map<String, String> mapParams = new HashMap<String, String>() {{
                put("hphm", hphm);
            }};
            String json = JSON.toJSONString(mapParams);

            Map<String, String> mapHeader = new HashMap<String, String>() {{
                put("accessToken", accessToken);
            }};

            if (logger.isDebugEnabled()) {
                logger.debug("被盗抢机动车查询比对>>>url:【{}】,params:【{}】", url, hphm);
            }

            // postJson sends json as the body with the accessToken header; a result that is not
            // successful raises an error before any content is read.
            HttpResult httpResult = HttpClientUtil.postJson(url, json, mapHeader);

            if (!httpResult.isSucc()) {
                logger.error("调用被盗抢接口失败");
                throw new ServiceException("调用被盗抢接口失败");
            }

            String result = httpResult.getContent();
            if (logger.isDebugEnabled()) {
                logger.debug(
                        "被盗抢机动车查询比对<<<url:【{}】,params:【{}】,result:【{}】", url, hphm, result);
            }

            JSONObject root = JSON.parseObject(result);
            // getString turns a numeric status 0 into the text 0, so both 0 and "0" in the reply
            // pass this check.
            String status = root.getString("status");
            if (!"0".equals(status)) {
                logger.error("调用被盗抢接口失败失败");
                throw new ServiceException("调用被盗抢接口失败失败");
            }

            // Only the first element of the result array is read; any further elements are
            // ignored.
            JSONArray aryResultJson = root.getJSONArray("result");
            JSONObject resultJSONObject = aryResultJson.getJSONObject(0);
            int resultRecordCount = resultJSONObject.getIntValue("resultRecordCount");

            // rows的第一行为列名，其后每行为一条数据
            JSONArray rows = resultJSONObject.getJSONArray("rows");
            JSONArray title = rows.getJSONArray(0);

            List<HashMap<String, String>> queryResultList = new ArrayList<>();
            HashMap<String, String> data = null;
            // The loop count comes from resultRecordCount, not from rows.size(). With
            // resultRecordCount 1, only rows[1] is read, right after the header row. Values are
            // paired with column names by position in the header.
            for (int i = 0; i < resultRecordCount; i++) {
                JSONArray jsonArray = rows.getJSONArray(
                        i + 1);
                data = new HashMap<>();
                for (int i1 = 0; i1 < title.size(); i1++) {
                    data.put(title.getString(i1), jsonArray.getString(i1));
                }

                queryResultList.add(data);
            }

            // The result list is set as a whole rather than appended to, and the row total equals
            // the number of maps built here.
            sheet.setQueryResult(queryResultList);
            sheet.setRowTotal(queryResultList.size());
        } catch (Exception e) {
            logger.error("调用被盗抢接口失败:", e);
            throw new ServiceException("调用被盗抢接口失败:" + e.getMessage());
        }
    }

    /**
     * Returns a fixed sample reply in the shape process parses: status 0 and one result with
     * resultRecordCount 1. Its rows hold a header of 15 column names followed by one data row of
     * 15 values.
     */
    private String testResult() {
        return "{\n" +
                "    \"status\": 0,\n" +
                "    \"memo\": \"\",\n" +
                "    \"result\": [\n" +
                "        {\n" +
                "            \"errorMessage\": \"\",\n" +
                "            \"isFinished\": true,\n" +
                "            \"isSuccess\": true,\n" +
                "            \"messageId\": \"20210625163753f3-a628-ca03c34a6bc2\",\n" +
                "            \"messageType\": \"MATRIX_RESULT\",\n" +
                "            \"missionId\": \"20210625163753f3-a628-ca03c34a6bc2\",\n" +
                "            \"resultRecordCount\": 1,\n" +
                "            \"rows\": [\n" +
                "                [\n" +
                "                    \"SSJDC_JDCHPHM\",\n" +
                "                    \"SSJDC_PPXH\",\n" +
                "                    \"SSJDC_CLLXDM_MC\",\n" +
                "                    \"SSJDC_CLSBDH\",\n" +
                "                    \"SSJDC_JDCFDJDDJXH\",\n" +
                "                    \"SSJDC_SFXGJDCFDJDDJH_PDBZ_MC\",\n" +
                "                    \"SSJDC_JDCCSYS_JDCCSYSDM_MC\",\n" +
                "                    \"SSJDC_SSJDC_JDCHPZLDM_MC\",\n" +
                "                    \"SSJDC_CDRQ\",\n" +
                "                    \"SSJDC_SOYR_XM\",\n" +
                "                    \"ASJBH\",\n" +
                "                    \"LARQ\",\n" +
                "                    \"LADWMC\",\n" +
                "                    \"ZBR_XM\",\n" +
                "                    \"ZBR_LXDH\"\n" +
                "                ],\n" +
                "                [\n" +
                "                    \"京A12345\",\n" +
                "                    \"桑塔纳-上海大众桑塔纳\",\n" +
                "                    \"小型轿车\",\n" +
                "                    \"000451\",\n" +
                "                    \"181388\",\n" +
                "                    \"否\",\n" +
                "                    \"白\",\n" +
                "                    \"小型汽车\",\n" +
                "                    \"1991-11-23 00:00:00\",\n" +
                "                    \"示例单位\",\n" +
                "                    \"A1101010500001999123043\",\n" +
                "                    \"1999-12-30 00:00:00\",\n" +
                "                    \"北京市公安局东城分局\",\n" +
                "                    \"张三\",\n" +
                "                    \"00000000\"\n" +
                "                ]\n" +
                "            ],\n" +
                "            \"tags\": {\n" +
                "                \"mainResourceId\": \"Postgres_4ac567be7cc34e52ba637098708557e3\",\n" +
                "                \"resourceId\": \"Postgres_4ac567be7cc34e52ba637098708557e3\"\n" +
                "            }\n" +
                "        }\n" +
                "    ]\n" +
                "}";
    }
}
