/*
 * Runs an external SOAP page query for work sheets whose operation type is query, and only logs
 * any other type. process first runs OrganizeSql to produce the translated WHERE text.
 * processPageQuery then reads the service id and the condition mapping from the out table's owner
 * string and builds a DataQueryDto. It posts the request through DataQuerySoapRestUtils and writes
 * the returned total and rows back onto the same sheet. OrganizeSql must run first because
 * initDataQueryDto reads sheet.getTranslateWhereSql().
 */
package com.ralvalor.drs.business.hlj;

import com.alibaba.fastjson.JSON;
import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.drs.business.hlj.dto.DataQueryDto;
import com.ralvalor.drs.business.hlj.dto.DataQueryResponseDto;
import com.ralvalor.drs.business.hlj.utils.DataQuerySoapRestUtils;
import com.ralvalor.drs.business.hlj.utils.DataQueryUtils;
import com.ralvalor.drs.dao.DaoService;
import com.ralvalor.drs.httpClient.iface.HttpClientOperate;
import com.ralvalor.drs.model.OutsideDataSource;
import com.ralvalor.drs.model.OutsideTable;
import com.ralvalor.drs.service.QueryRequest;
import com.ralvalor.drs.util.BeanUtils;
import com.ralvalor.drs.util.DataOperateType;
import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.drs.workflow.WorkFlow;
import com.ralvalor.drs.workflow.WorkSheet;
import com.ralvalor.drs.workflow.tools.OrganizeSql;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 外部webService接口调用
 *
 * @see DataQuerySoapRestUtils
 */
public class DataQueryWebServiceFlow implements WorkFlow {

    private static final Logger logger = LoggerFactory.getLogger(DataQueryWebServiceFlow.class);
    /**
     * One HttpClientOperate is looked up from the bean container when the class loads, and every
     * instance of this flow shares it.
     */
    private static final HttpClientOperate httpClientOperate = BeanUtils.getBean(HttpClientOperate.class);

    @Override
    public void process(WorkSheet sheet) throws ServiceException {

        logger.debug("start hlj webservice query");

        // Only query-type sheets are processed; for other types the sheet is left unchanged apart
        // from the log line.
        if(DataOperateType.query.equals(sheet.getDoType())){
            // 生成where子句
            new OrganizeSql().process(sheet);
            // Runs after OrganizeSql so the sheet already holds the translated WHERE clause and
            // the local-to-outside field map.
            processPageQuery(sheet);
            logger.debug("finish hlj webservice not query");
        }else{
            logger.debug("not query process!");
        }
    }

    private void processPageQuery(WorkSheet sheet) throws ServiceException {
        //查询参数
        QueryRequest rp = sheet.getQueryParameters();
        OutsideDataSource resDS = null;
        OutsideTable ot = sheet.getCurrOutTable();
        // The data source supplies both the endpoint URL for the post and the username used to
        // build the DTO.
        resDS = DaoService.getDataSourceDao().getDS(ot.getOutdsId());
        // The owner must contain a comma, for example "svc01,{...}"; an empty or comma-less owner
        // fails here, before any request is sent.
        if (HelpFunction.isEmpty(ot.getOwner()) || ot.getOwner().indexOf(",") == -1) {
            throw new ServiceException("黑龙江数据源,外部数据对象,所有者配置错误");
        }

        //外部数据对象 所有者：
        //逗号前为 serviceId
        //逗号后为 tjxh 配置
        LinkedHashMap<String, String> fields = sheet.getLocalOutMapFields();
        String translateWhereSql = sheet.getTranslateWhereSql();

        // Any configuration problem throws while the DTO is being assembled, so no HTTP call is
        // made for it.
        DataQueryDto dataQueryDto = initDataQueryDto(rp, ot, resDS, fields, translateWhereSql);
        DataQueryResponseDto response = invokeSoap(resDS.getUrl(), dataQueryDto);
        executeQueryResult(sheet, response);

    }

    private DataQueryResponseDto invokeSoap(String url, DataQueryDto dataQueryDto) throws ServiceException {
        String xml = DataQuerySoapRestUtils.buildRequest(dataQueryDto);
        logger.debug("hlj soap request is [{}]", xml);
        DataQueryResponseDto response = DataQuerySoapRestUtils.invokeWithHttpClient(url, xml, httpClientOperate);
        return response;
    }

    private void executeQueryResult(WorkSheet sheet, DataQueryResponseDto response) {

        // The total comes from the remote status row and can exceed the number of rows in this
        // page.
        sheet.setRowTotal(response.getTotal());
        logger.debug("本次查询结果:" + JSON.toJSONString(response.getData()));
        sheet.setQueryResult(response.getData());
        logger.debug("hlj 转换查询结果完毕");
    }


    private DataQueryDto initDataQueryDto(QueryRequest rp, OutsideTable ot, OutsideDataSource ds,
                                          LinkedHashMap<String, String> fields, String translateWhereSql) throws ServiceException {
        // The owner is split at the first comma only, so "svc01,{"a":"1","b":"2"}" gives serviceId
        // "svc01" and keeps the later commas inside tjxhJson.
        int index = ot.getOwner().indexOf(",");
        if (index == -1) {
            throw new ServiceException("请配置查询条件");
        }
        String serviceId, tjxhJson;
        serviceId = ot.getOwner().substring(0, index);
        tjxhJson = ot.getOwner().substring(index + 1);

        DataQueryDto dataQueryDto = DataQueryUtils.buildDto(serviceId, ds.getUsername());
        // The requesting user's sfzh is sent with every query.
        dataQueryDto.setSfzh(rp.getUuInfo().getPoliceSfzh());

        Map<String, String> tjxhMap = DataQueryUtils.convertTjxhMap(tjxhJson);
        // fillRequiredItems returning false means no requested columns could be set, which is
        // treated as a configuration error.
        if (!DataQueryUtils.fillRequiredItems(dataQueryDto, fields)) {
            throw new ServiceException("请提供查询字段");
        }
        if (!DataQueryUtils.fillCondition(dataQueryDto, translateWhereSql, tjxhMap)) {
            throw new ServiceException("创建查询条件失败!");
        }
        // Page values are copied as given; zero values are later replaced with page 1 and 10 rows
        // in buildRequest.
        dataQueryDto.setPageNum(rp.getPageNumber());
        dataQueryDto.setRowsPerPage(rp.getPageSize());
        return dataQueryDto;
    }

    @Deprecated
    private void write(String xml) {
        StringBuffer curl = new StringBuffer();
        curl.append("curl -H 'Content-Type:text/xml;charset=utf-8;SOAPAction: \"test\"' -d")
                .append(" '")
                .append(xml)
                .append("' http://203.0.113.10:8989/dataquery > response.log");
        try {
            String fileName = "request.log";
            FileUtils.writeStringToFile(new File("d:\\" + fileName), curl.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
