/*
 * Turns a work sheet query into a paged JSON POST request, sends it, and loads the returned rows
 * back into the work sheet. Create the adapter from a WorkSheet, then call
 * convertWorkSheetToDragonReqBean, then sendReq, then assembleResult with its result. The
 * conversion stores the built request bean on the instance, and sendReq reads it from there. Both
 * the HTTP transport result and a status response header are checked before the body is parsed,
 * and the body's first row is checked again before rows are stored. Each failure is raised as a
 * ServiceException.
 */
package com.ralvalor.drs.business.hn.dragon;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.ralvalor.drs.business.hn.bean.DragonReqBean;
import com.ralvalor.drs.dao.DaoService;
import com.ralvalor.drs.httpClient.bean.HttpResult;
import com.ralvalor.drs.httpClient.iface.HttpClientOperate;
import com.ralvalor.drs.model.OutsideDataSource;
import com.ralvalor.drs.model.OutsideTable;
import com.ralvalor.drs.service.QueryRequest;
import com.ralvalor.drs.service.UserUnitInfo;
import com.ralvalor.drs.util.BeanUtils;
import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.drs.workflow.WorkSheet;
import com.ralvalor.drs.workflow.tools.OrganizeSql;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

/**
 * 【业务层】 请求报文/结果处理适配器
 */
public class DragonReqAdapter {

    private static final Logger LOGGER = LoggerFactory.getLogger(DragonReqAdapter.class);
    /**
     * Looked up once when the class loads and shared by every instance.
     */
    private static final HttpClientOperate HTTP_CLIENT_OPERATE = BeanUtils.getBean(HttpClientOperate.class);

    /**
     * Set by the first constructor or by convertWorkSheetToDragonReqBean; sendReq dereferences it,
     * so it must be set before that call.
     */
    private DragonReqBean dragonReqBean;
    /**
     * Only the second constructor sets this, and both the conversion and assembleResult need it.
     */
    private WorkSheet workSheet;


    public DragonReqAdapter(DragonReqBean dragonReqBean) {
        this.dragonReqBean = dragonReqBean;
    }

    public DragonReqAdapter(WorkSheet workSheet) {
        this.workSheet = workSheet;
    }

    /**
     * 请求DragonReqBean，得到DragonResBean
     * @return
     * @throws ServiceException
     */
    public DragonResBean sendReq() throws ServiceException {
        Map<String,String> headerMap = new HashMap<>();
        // The bean copies its header values into this map, which goes out as HTTP headers; only
        // the body is serialized to JSON.
        dragonReqBean.convertToHeaderMap(headerMap);
        if(LOGGER.isDebugEnabled()){
            LOGGER.debug("开始请求巨龙接口");
        }
        HttpResult httpResult = HTTP_CLIENT_OPERATE.doPostJson(dragonReqBean.getUrl(), JSON.toJSONString(dragonReqBean.getBody()), headerMap);
        // 检查请求结果
        checkHttpResult(httpResult);
        if(LOGGER.isDebugEnabled()){
            LOGGER.debug("请求响应结果：{}", httpResult.getContent());
        }
        // 请求成功，解析响应结果
        DragonResBean dragonResBean = JSON.parseObject(httpResult.getContent(), DragonResBean.class);
        // A null parse result becomes an exception, so callers never receive null.
        if(dragonResBean == null){
            LOGGER.error("响应结果转dragonResBean出错！");
            throw new ServiceException("响应结果转dragonResBean出错！");
        }

        return dragonResBean;
    }


    /**
     * 检查接口请求结果
     * @param httpResult
     * @throws ServiceException
     */
    private void checkHttpResult(HttpResult httpResult) throws ServiceException {
        // A transport-level failure is rejected before any header is read.
        if(!httpResult.isSucc()){
            LOGGER.error("请求出错:{}", httpResult.getErrMsg());
            throw new ServiceException(httpResult.getErrMsg());
        }
        // 请求响应成功，检查响应头
        CloseableHttpResponse  closeableHttpResponse = httpResult.getResponse();
        Header[] headers = closeableHttpResponse.getAllHeaders();
        String status = null;
        String statusMessage = null;
        // When a header name repeats, the last value wins; a status_message that cannot be decoded
        // stays null.
        for(int i = 0; i < headers.length; i++){
            if(LOGGER.isDebugEnabled()){
                LOGGER.debug("头名称:{},头value:{}", headers[i].getName(), headers[i].getValue());
            }
            if("status".equals(headers[i].getName())){
                status = headers[i].getValue();
            }
            if("status_message".equals(headers[i].getName())){
                try {
                    statusMessage = URLDecoder.decode(headers[i].getValue(), "utf-8");
                } catch (UnsupportedEncodingException e) {
                }
            }
        }

        // Success needs the status header to be exactly "0000"; a missing header leaves status
        // null and also fails.
        if(!"0000".equals(status)){
            LOGGER.error("请求失败:{}", statusMessage);
            throw new ServiceException("请求失败:" + statusMessage);
        }

    }

    /**
     * 拼装dragonReqBean
     * @throws ServiceException
     */
    public void convertWorkSheetToDragonReqBean() throws ServiceException {
        if(LOGGER.isDebugEnabled()){
            LOGGER.debug("开始转换toDragonReqBean");
        }
        // Built in a local variable and assigned to the field only at the end, so an exception
        // midway leaves the field unchanged.
        DragonReqBean dragonReqBean = new DragonReqBean();
        // 获取sql中的用户信息、拼装条件sql语句
        new OrganizeSql().process(workSheet);

        OutsideTable ot = workSheet.getCurrOutTable();
        OutsideDataSource ds = DaoService.getDataSourceDao().getDS(ot.getOutdsId());

        if(LOGGER.isDebugEnabled()){
            LOGGER.debug("SenderId=["+ds.getUsername()+"]");
            LOGGER.debug("ServiceId=["+ot.getOwner()+"]");
        }

        // 拼装dragonReqBean的HeaderBean
        DragonReqBean.HeaderBean headerBean = new DragonReqBean.HeaderBean();
        headerBean.setXqqfwsenderid(ds.getUsername());
        headerBean.setXqqfwserviceid(ot.getOwner());
        // Request time as 17 digits, from year through milliseconds, in the JVM's default time
        // zone.
        headerBean.setXqqfwqqsj(new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()));
        // 用户信息
        QueryRequest queryRequest = workSheet.getQueryParameters();
        UserUnitInfo userUnitInfo = queryRequest.getUuInfo();
        try {
            // Free-text name fields are URL-encoded as UTF-8 for header transport, while the ID
            // number and unit code go unencoded; an encoding failure leaves the field unset.
            headerBean.setXqqfwqqrxm(URLEncoder.encode(userUnitInfo.getPoliceName(), "utf-8"));
        } catch (UnsupportedEncodingException e) {
        }
        headerBean.setXqqfwqqrgmsfzh(userUnitInfo.getPoliceSfzh());
        headerBean.setXqqfwqqrjgdm(userUnitInfo.getUnitCode());
        try {
            headerBean.setXqqfwqqrjgmc(URLEncoder.encode(userUnitInfo.getUnitName(), "utf-8"));
        } catch (UnsupportedEncodingException e) {
        }
        headerBean.setXqqfwqqywxttxdm("001");
        headerBean.setXqqfwqqywxtdm("hnjwt");
        try {
            headerBean.setXqqfwqqywxtmc(URLEncoder.encode("湖南警务通", "utf-8"));
        } catch (UnsupportedEncodingException e) {
        }

        // 注入dragonReqBean的Header
        dragonReqBean.setHeader(headerBean);
        // 注入URL
        dragonReqBean.setUrl(ds.getUrl());

        // 拼装dragonReqBean的BodyBean
        DragonReqBean.BodyBean bodyBean = new DragonReqBean.BodyBean();
        DragonReqBean.BodyBean.AppBodyBean appBodyBean = new DragonReqBean.BodyBean.AppBodyBean();
        // 巨龙中固定值
        appBodyBean.setMethod("PageQuery");
        DragonReqBean.BodyBean.AppBodyBean.ParametersBean parametersBean = new DragonReqBean.BodyBean.AppBodyBean.ParametersBean();
        parametersBean.setCondition(workSheet.getTranslateWhereSql());
        // 巨龙数据目标表code，只取'.'以后
        String dataObjCode = ot.getId().substring(ot.getId().lastIndexOf(".")+1);
        parametersBean.setDataObjectCode(dataObjCode);
        // Reuses the already URL-encoded name, so the body carries the encoded form too; the
        // fourth entry is always an empty string.
        parametersBean.setEndUser(Lists.newArrayList(headerBean.getXqqfwqqrxm(), headerBean.getXqqfwqqrgmsfzh(), headerBean.getXqqfwqqrjgdm(), ""));
        parametersBean.setSenderID(headerBean.getXqqfwsenderid());
        parametersBean.setServiceID(headerBean.getXqqfwserviceid());
        // The requested columns are the keys of the work sheet's outside-to-local field mapping.
        parametersBean.setRequiredItems(Lists.newArrayList(workSheet.getOutLocalMapFields().keySet()));
        // Page 0 is sent as page 1, and any other number is unchanged; for example 0 gives 1 and 3
        // gives 3.
        parametersBean.setPageNum(queryRequest.getPageNumber() == 0 ? 1 : queryRequest.getPageNumber());
        parametersBean.setRowsPerPage(queryRequest.getPageSize());
        appBodyBean.setParameters(parametersBean);
        bodyBean.setApp_body(appBodyBean);

        // 注入dragonReqBean的BodyBean
        dragonReqBean.setBody(bodyBean);

        if(LOGGER.isDebugEnabled()){
            LOGGER.debug("转换结果:{}", JSON.toJSONString(dragonReqBean));
        }

        this.dragonReqBean = dragonReqBean;
    }

    /**
     * 组装返回结果
     * @param dragonResBean
     * @throws ServiceException
     */
    public void assembleResult(DragonResBean dragonResBean) throws ServiceException {
        if(null == dragonResBean){
            LOGGER.error("请求返回结果为空！");
            throw new ServiceException("请求返回结果为空！");
        }
        DragonResBean.App_bodyEntity app_bodyEntity = dragonResBean.getApp_body();
        List<List<String>> list = app_bodyEntity.getPageQueryReturn();
        // 错误处理
        if(CollectionUtils.isEmpty(list)){
            LOGGER.error("请求返回结果为空！");
            throw new ServiceException("请求返回结果为空！");
        }
        List<String> list1 = list.get(0);
        // Row 0 is a status row of code then message, and "000" means success; row 1 holds column
        // names, and rows from index 2 on hold data.
        if(!"000".equals(list1.get(0))){
            LOGGER.error("操作失败:{}", list1.get(1));
            throw new ServiceException("操作失败:" + list1.get(1));
        }
        List<HashMap<String, String>> maps = new ArrayList<>();
        // PageQueryReturn中有几个实体，循环几次
        for (int i = 2; i < list.size(); i++){
            HashMap<String, String> map = new HashMap<>();
            // 对每个实体中的各个字段循环
            for(int j = 0; j < list.get(1).size(); j++){
                // list中存放的是一条条记录，包括返回字段key
                map.put(list.get(1).get(j), list.get(i).get(j));
            }
            maps.add(map);
        }
        // The total is the number of rows in this reply only, not a count across all pages.
        workSheet.setRowTotal(maps.size());
        workSheet.setQueryResult(maps);
    }

}
