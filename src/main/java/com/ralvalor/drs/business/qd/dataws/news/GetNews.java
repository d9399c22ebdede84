/*
 * Calls an HTTP news service for either a news list or a single news item and puts its JSON reply
 * on the WorkSheet. process builds a GET URL from several parts: the data source address, an app
 * name and key taken from the table's owner setting, and the query's paging and condition.
 * GetNewsClient then fetches that URL. A reply starting with "-1" marks failure and is stored as a
 * QueryResult with state 1; any other reply becomes a one-row result.
 */
package com.ralvalor.drs.business.qd.dataws.news;

import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.drs.dao.DaoService;
import com.ralvalor.drs.model.OutsideDataSource;
import com.ralvalor.drs.service.QueryResult;
import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.drs.workflow.WorkFlow;
import com.ralvalor.drs.workflow.WorkSheet;
import com.ralvalor.drs.workflow.tools.OrganizeSql;

import java.util.ArrayList;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 功能描述: <p>新闻资讯接口</p>
 */
public class GetNews implements WorkFlow {

    private static final Logger log = LoggerFactory.getLogger(GetNews.class);

    @Override
    public void process(WorkSheet sheet) throws ServiceException {
        log.debug("GetNews...");
        new OrganizeSql().process(sheet);
        OutsideDataSource ods = DaoService.getDataSourceDao().getDS(sheet.getCurrOutTable().getOutdsId());
        String url = ods.getUrl();

        // The owner value is read as "appName,appKey"; a value without a comma sets only appName,
        // a null owner sets neither, and in both cases the exception is only logged.
        String owner = sheet.getCurrOutTable().getOwner();
        String appName = "";
        String appKey = "";
        try {
            appName = owner.split(",")[0];
            appKey = owner.split(",")[1];
            log.debug("appName : " + appName);
        } catch (Exception e) {
            log.debug("拼装请求url错误，请检查t_outside_datastruct表c_owner字段配置");
        }

        int pageNumber = sheet.getQueryParameters().getPageNumber();
        // Page numbers below 1 are raised to 1, so 0 or -3 both request the first page; pageSize
        // is used as given.
        if (pageNumber <= 0) {
            pageNumber = 1;
        }
        int pageSize = sheet.getQueryParameters().getPageSize();

        String localTable = sheet.getQueryParameters().getLocalTable();
        String condition = sheet.getQueryParameters().getCondition();
        // 服务地址。
        StringBuilder stringBuilder = new StringBuilder();
        // For t_newslist the condition is a type id: with app name "list", key "k", condition "5",
        // page 2 and size 10, the address gets "list?appkey=k&typeid=5&nowpage=2&pagesize=10"
        // appended. For t_newsdetail the condition is a news id and only appkey and newsid are
        // added.
        if ("t_newslist".equalsIgnoreCase(localTable)) {
            // 分类ID
            String typeId = condition;
            log.debug("typeId : " + typeId);
            // 通过 appName 组装接口名称
            stringBuilder.append(url).append(appName).append("?appkey=").append(appKey).append("&typeid=")
                    .append(typeId).append("&nowpage=").append(pageNumber).append("&pagesize=").append(pageSize);
        } else if ("t_newsdetail".equalsIgnoreCase(localTable)) {
            // 新闻ID
            String newsId = condition;
            log.debug("lihua newsId : " + newsId);
            // 通过 appName 组装接口名称
            stringBuilder.append(url).append(appName).append("?appkey=").append(appKey).append("&newsid=")
                    .append(newsId);
        }
        
        // When localTable matches neither name, nothing is appended, so url becomes empty and the
        // empty-address error below is reported.
        url = stringBuilder.toString();
        log.debug("lihua by url : " + url);
        String retStr = null;
        
        if (HelpFunction.isEmpty(url)) {
            retStr = "-1" + "新闻资讯接口地址为空";
            
        } else {
        	GetNewsClient client = new GetNewsClient(url, sheet.getCurrOutTable().getTimeout(), sheet.getCurrOutTable().getOwner()); 
            // Any exception from the request or from the JSON check in the client is caught here
            // and becomes "-1" plus its message.
            try {
                retStr = client.executeHttpRequest(sheet);
            } catch (Exception e) {
                log.error("调用接口错误: " + e.getMessage());
                retStr = "-1" + e.getMessage();
            }
        }
        if (retStr.startsWith("-1")) {//异常结果
            // Strips the two-character "-1" marker; a bare "-1" is kept whole, because its length
            // is not above 2.
            processErrorResult(retStr.length() > 2 ? retStr.substring(2) : retStr, sheet);
        } else {//正确结果
            fatchQueryResult(sheet, retStr);
        }

    }

    /**
     * 功能描述: 结果封装。
     * @param sheet
     * @param jsonContent
     */
    private void fatchQueryResult(WorkSheet sheet, String jsonContent) throws ServiceException {
        log.debug("jsonContent : " + jsonContent);
        ArrayList<HashMap<String, String>> maps = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> map = new HashMap<String, String>();
        // The whole JSON text is stored unparsed under the single column "return".
        map.put("return", jsonContent.toString());
        maps.add(map);
        sheet.setRowTotal(1);
        sheet.setQueryResult(maps);
    }




    /**
     * 功能描述:异常信息处理
     * @param errMsg
     * @param sheet
     * @return:void
     */
    private void processErrorResult(String errMsg, WorkSheet sheet) {
        //构建错误返回结果
        QueryResult qr = new QueryResult();
        qr.setState(1);
        qr.setErrMsg(errMsg);
        sheet.setQueryResult(qr);

    }
}
