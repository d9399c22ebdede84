/*
 * Answers a work sheet's query by calling a remote HTTP resource service rather than a database.
 * After OrganizeSql has translated the where clause, the parsed conditions and paging values are
 * encoded as JSON query parameters on the data source URL, with the table owner as the path
 * segment. A reply without success true raises ServiceException; otherwise its datas array becomes
 * rows stored back on the same work sheet.
 */
package com.ralvalor.drs.business.jz;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralvalor.drs.dao.DaoService;
import com.ralvalor.drs.model.OutsideDataSource;
import com.ralvalor.drs.model.OutsideTable;
import com.ralvalor.drs.sql.SqlUtils;
import com.ralvalor.drs.util.HttpRequestUtil;
import com.ralvalor.drs.util.JsonUtil;
import com.ralvalor.drs.util.ServiceException;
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
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JzServiceBusiness implements WorkFlow {

    private static final Logger LOGGER = LoggerFactory.getLogger(JzServiceBusiness.class);

    private static final String QUESTION_MARK = "?";
    private static final String SLASH_MARK = "/";

    @Override
    public void process(WorkSheet workSheet) throws ServiceException {
        LOGGER.info("start JzServiceBusiness process");
        Map<String, String> pageInfoMap = new HashMap<>();

        // 解析表达式
        new OrganizeSql().process(workSheet);

        OutsideTable ot = workSheet.getCurrOutTable();
        // The conditions come from the translated where SQL, so this relies on OrganizeSql having
        // run first.
        LinkedHashMap<String, String> maps = SqlUtils.fetchQueryCondition(workSheet.getTranslateWhereSql());
        OutsideDataSource ds = DaoService.getDataSourceDao().getDS(ot.getOutdsId());
        String url=ds.getUrl();
        LOGGER.info("url:{}", url);
        String owner = workSheet.getCurrOutTable().getOwner();
        LOGGER.info("owner:{}", owner);

        // 获取分页查询的参数
        int pageNum=workSheet.getQueryParameters().getPageNumber();
        int pageSize=workSheet.getQueryParameters().getPageSize();
        LOGGER.info("pageNum:{},pageSize:{}",pageNum,pageSize);
        // The page size is sent under the key limit, next to pageNum.
        pageInfoMap.put("pageNum",pageNum+"");
        pageInfoMap.put("limit",pageSize+"");

        try {
            url=url+SLASH_MARK+owner+QUESTION_MARK+"q="+ URLEncoder.encode(JsonUtil.toJsonStr(maps).toUpperCase(),"utf-8")+"&"
                    +"pageInfo="+URLEncoder.encode(JsonUtil.toJsonStr(pageInfoMap),"utf-8");
        } catch (UnsupportedEncodingException e) {
            LOGGER.error(e.getMessage(),e);
        }
        LOGGER.info("url:{}", url);
        String result=HttpRequestUtil.get(url);
        LOGGER.info("result:{}", result);
        JSONObject jsonObject=JSON.parseObject(result);
        if(null==jsonObject){
            throw new ServiceException("调用焦作资源服务总线接口返回结果为 null");
        }
        boolean success=jsonObject.getBoolean("success");
        if(!success){
            throw new ServiceException("调用焦作资源服务总线接口失败！");
        }
        JSONArray jsonArray=jsonObject.getJSONArray("datas");
        List<HashMap<String, String>> dataList=new ArrayList<>();
        // When datas is missing or empty, neither the query result nor the row total is set.
        if(jsonArray!=null&&jsonArray.size()>0){
            // The total is the number of rows in this reply, not a count reported by the service.
            workSheet.setRowTotal(jsonArray.size());
            for(int i=0;i<jsonArray.size();i++){
                JSONObject jsonObject1=(JSONObject)jsonArray.get(i);
                Set<String> keys=jsonObject1.keySet();
                HashMap<String,String> map=new HashMap<>();
                for(String key:keys){
                    // Keys are lower-cased and values read as strings; keys differing only by case
                    // overwrite each other.
                    map.put(key.toLowerCase(),jsonObject1.getString(key));
                }
                dataList.add(map);
            }
            workSheet.setQueryResult(dataList);
        }
    }
}
