/*
 * Builds the SOAP PageQuery request from a DataQueryDto and parses the SOAP reply into a
 * DataQueryResponseDto. invokeWithHttpClient is the entry for a call. It posts the XML from
 * buildRequest, checks transport success and non-empty content, then hands the text to
 * buildResponse. Both XML templates are constant strings parsed anew on each call, so calls share
 * no mutable document state.
 */
package com.ralvalor.drs.business.hlj.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.google.common.collect.Maps;
import com.ralvalor.basecode.xml.XmlHelper;
import com.ralvalor.drs.business.hlj.dto.DataQueryDto;
import com.ralvalor.drs.business.hlj.dto.DataQueryResponseDto;
import com.ralvalor.drs.httpClient.bean.HttpResult;
import com.ralvalor.drs.httpClient.iface.HttpClientOperate;
import com.ralvalor.drs.util.ServiceException;

import java.util.LinkedHashMap;

import org.apache.commons.lang3.StringUtils;
import org.dom4j.Document;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 构建webService请求
 * 并解析查询结果
 */
public class DataQuerySoapRestUtils {

    private static final String PAGE_QUERY_BODY = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><dat:PageQuery  xmlns:dat=\"http://dataquery.inf.com\"><dat:SenderID></dat:SenderID><dat:ServiceID></dat:ServiceID><dat:EndUser></dat:EndUser><dat:DataObjectCode></dat:DataObjectCode><dat:Condition></dat:Condition><dat:RequiredItems></dat:RequiredItems><dat:InfoCodeMode></dat:InfoCodeMode><dat:RowsPerPage></dat:RowsPerPage><dat:PageNum></dat:PageNum><dat:sfzh></dat:sfzh><dat:cxlb></dat:cxlb></dat:PageQuery>";
    //xml非法编码
    private static final String UNION_CODE_REGEX = "[\\x00-\\x08\\x0b-\\x0c\\x0e-\\x1f]";
    private static final Logger logger = LoggerFactory.getLogger(DataQuerySoapRestUtils.class);
    private static final String XML_REQUEST_BODY = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:dat=\"http://dataquery.inf.com\"><soapenv:Header/><soapenv:Body></soapenv:Body></soapenv:Envelope>";

    public static String buildRequest(DataQueryDto dataQueryDto) {
        Document document = XmlHelper.getDoc(PAGE_QUERY_BODY);
        Element pageQuery = document.getRootElement();
        pageQuery.element("SenderID").setText(dataQueryDto.getSenderId());
        pageQuery.element("ServiceID").setText(dataQueryDto.getServiceId());
        pageQuery.element("Condition").setText(dataQueryDto.getCondition());
        // The RequiredItems element is removed and then used only as a template, so the request
        // carries one RequiredItems element per requested column.
        Element template = pageQuery.element("RequiredItems");
        pageQuery.remove(template);
        // Position 5 is where the removed template sat, after SenderID, ServiceID, EndUser,
        // DataObjectCode and Condition. For the items ["a","b"], the copies land at positions 5
        // and 6, and InfoCodeMode shifts to 7.
        int index = 5;
        for (String item : dataQueryDto.getRequiredItems()) {
            Element copy = template.createCopy();
            copy.setText(item);
            pageQuery.elements().add(index, copy);
            index++;
        }

        // A zero page size becomes 10 and a zero page number becomes 1. Both are also written back
        // into the DTO, so the caller's object changes.
        if (dataQueryDto.getRowsPerPage() == 0) {
            dataQueryDto.setRowsPerPage(10);
        }
        pageQuery.element("RowsPerPage").setText(String.valueOf(dataQueryDto.getRowsPerPage()));

        if (dataQueryDto.getPageNum() == 0) {
            dataQueryDto.setPageNum(1);
        }
        pageQuery.element("PageNum").setText(String.valueOf(dataQueryDto.getPageNum()));
        pageQuery.element("sfzh").setText(dataQueryDto.getSfzh());

        // A blank cxlb is sent as "1".
        if (StringUtils.isNotBlank(dataQueryDto.getCxlb())) {
            pageQuery.element("cxlb").setText(dataQueryDto.getCxlb());
        } else {
            pageQuery.element("cxlb").setText("1");
        }

        Document soap = XmlHelper.getDoc(XML_REQUEST_BODY);

        Element body = soap.getRootElement().element("Body");
        // The PageQuery element is moved into the SOAP Body, and asXML on the root element yields
        // the envelope text without the XML declaration.
        body.add(pageQuery);

        // 去掉xml头部信息
        return soap.getRootElement().asXML();
    }

    private static DataQueryResponseDto buildResponse(String response) throws ServiceException {

        // The stripped text is also the text logged if parsing later fails.
        response = response.replaceAll(UNION_CODE_REGEX, "");
        try {

            Document document = XmlHelper.getDoc(response);
            Element body = document.getRootElement().element("Body");
            //提取调用错误
            Element fault = body.element("Fault");

            // A SOAP Fault always ends in an exception; a missing faultcode or faultstring child
            // leaves that part empty rather than failing.
            if (fault != null) {
                String faultCode = "";
                String faultString = "";
                try {
                    faultCode = fault.element("faultcode").getTextTrim();
                    faultString = fault.element("faultstring").getTextTrim();
                } catch (Exception e) {
                    //ignoreException
                }

                throw new ServiceException("黑龙江webservice调用失败!" + "code=" + faultCode + "," + faultString);
            }

            Element queryResponse = body.element("PageQueryResponse");
            if (queryResponse == null) {
                throw new ServiceException("黑龙江webservice调用失败 响应结果为空,QueryResponse");
            }

            Element element = queryResponse.element("return");
            if (element == null) {
                throw new ServiceException("黑龙江webservice调用失败 响应结果为空,return");
            }
            // The return text is a JSON array: element 0 is a status array [code, total], element
            // 1 holds the column names, and elements from 2 onward are data rows.
            String json = element.getText();

            JSONArray jsonArray = JSON.parseArray(json);
            if (jsonArray == null || jsonArray.size() == 0) {
                throw new ServiceException("黑龙江webservice调用返回结果为空!");
            }
            JSONArray message = jsonArray.getJSONArray(0);
            // Any status code other than "000" is rejected, even when rows are present.
            if (!"000".equals(message.get(0))) {
                throw new ServiceException("调用结果返回不正确!");
            }

            DataQueryResponseDto responseDto = new DataQueryResponseDto();
            try {
                // A total that is not a number becomes 0, and a total of 0 or less returns the DTO
                // with no rows.
                responseDto.setTotal(Long.valueOf(message.get(1).toString()));
            } catch (java.lang.NumberFormatException e) {
                responseDto.setTotal(0L);
            }
            if (responseDto.getTotal() <= 0) {
                return responseDto;
            }
            //收集头结果
            JSONArray headArray = jsonArray.getJSONArray(1);
            // Each row becomes a map from column name to value, keeping the header order.
            for (int i = 2; i < jsonArray.size(); i++) {
                JSONArray returnArray = jsonArray.getJSONArray(i);
                LinkedHashMap<String, String> data = Maps.newLinkedHashMap();
                int interrupt = 0;
                for (int j = 0; j < headArray.size(); j++) {
                    String value = returnArray.getString(j);
                    data.put(headArray.getString(j), value);
                    if (StringUtils.isEmpty(value)) {
                        interrupt++;
                    }
                }
                //出现一行全空数据，返回值中断
                if (interrupt >= returnArray.size()) {
                    logger.debug("检查到全空数据,自动退出循环");
                    return responseDto;
                }
                responseDto.getData().add(data);
            }

            return responseDto;

        } catch (ServiceException e) {
            //前面异常
            throw e;
        } catch (Exception e) {
            logger.error("黑龙江webservice调用失败!返回值[{}]解析异常!", response, e);
            throw new ServiceException("黑龙江webservice调用失败!解析异常!");
        }
    }

    /**
     * httpClient调用
     *
     * @param url
     * @param xml
     * @param httpClientOperate
     */
    public static DataQueryResponseDto invokeWithHttpClient(String url, String xml, HttpClientOperate httpClientOperate) throws ServiceException {

        HttpResult httpResult = httpClientOperate.doPostXML(url, xml);
        String response;
        // A transport failure logs the request XML and the client's error message before throwing.
        if (!httpResult.isSucc()) {
            logger.error("黑龙江webService,http调用webservice失败!,request:[{}],response:[{}]", xml, httpResult.getErrMsg());
            throw new ServiceException("黑龙江webService,http接口调用失败!");
        }
        response = httpResult.getContent();
        // A successful call with empty content is also an error, so buildResponse always receives
        // non-empty text.
        if (StringUtils.isEmpty(response)) {
            logger.error("黑龙江webService,http调用webservice返回结果为空!,request:[{}],response:[{}]", xml, httpResult.getErrMsg());
            throw new ServiceException("返回结果为空!");
        }
        return buildResponse(response);
    }
}
