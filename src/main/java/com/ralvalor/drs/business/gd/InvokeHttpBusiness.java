/*
 * Runs a workflow step that relays a request to an external HTTP endpoint and returns its reply.
 * process pulls a quoted JSON value out of the sheet's query condition, parses it into a
 * ParamBean, and rejects it unless its URL has the same protocol, host and port as the data source
 * of the current output table (checked by sameServer). It then posts a JSON body and/or a form
 * map. It fails on a blank reply and otherwise stores the reply as a one-row result under the key
 * "result".
 */
package com.ralvalor.drs.business.gd;

import com.ralvalor.drs.bean.ParamBean;
import com.ralvalor.drs.dao.DaoService;
import com.ralvalor.drs.util.HttpRequestUtil;
import com.ralvalor.drs.util.JsonUtil;
import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.drs.workflow.WorkFlow;
import com.ralvalor.drs.workflow.WorkSheet;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 通过http请求调用外部系统
 */
public class InvokeHttpBusiness implements WorkFlow {
    private static final Logger log = LoggerFactory.getLogger(InvokeHttpBusiness.class);

    private static final String OUTCLOUMNNAME = "c_param";

    private static final String PARAM_NOTRIGHT_ERRORMSG = "请求参数不正确";

    private static final String INVOKE_ERRORMSG = "调用接口失败";

    @Override
    public void process(WorkSheet sheet) throws ServiceException {
        log.info("start InvokeHttpBusiness");

        String param = "";
        // The split is on "=" plus optional spaces, a quote and optional spaces. For "c_param =
        // '{...}'", params[1] is "{...}'", and the next line cuts at the last quote to give
        // "{...}". With no match, param stays empty.
        String[] params = sheet.getQueryParameters().getCondition().split("=\\s*'\\s*");
        if(params != null && params.length > 1){
            param = params[1].substring(0,params[1].lastIndexOf("'"));
        }

        log.info("param:{}",param);

        ParamBean paramBean = JsonUtil.readValue(param,ParamBean.class);
        // 只转发到外部数据源地址所在的服务器(协议、主机、端口相同)
        String dsUrl = DaoService.getDataSourceDao().getDS(sheet.getCurrOutTable().getOutdsId()).getUrl();
        if(paramBean == null || !sameServer(paramBean.getUrl(), dsUrl)){
            throw new ServiceException(PARAM_NOTRIGHT_ERRORMSG);
        }
        String result = null;
        // If both the JSON value and the map are set, both requests are sent and the map reply
        // replaces the JSON one. If neither is set, result stays null and the blank check throws.
        if(!StringUtils.isBlank(paramBean.getParamValue())){
            result = HttpRequestUtil.postJson(paramBean.getUrl(),paramBean.getParamValue());
        }

        if(paramBean.getMap() != null && paramBean.getMap().size()>0){
            result = HttpRequestUtil.post(paramBean.getUrl(),paramBean.getMap());
        }

        log.info("result:{}",result);

        if(StringUtils.isBlank(result)){
            throw new ServiceException(INVOKE_ERRORMSG);
        }
        // 返回至请求方
        List<HashMap<String, String>> mapList = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("result",result);
        mapList.add(hashMap);

        sheet.setRowTotal(1L);
        sheet.setQueryResult(mapList);

    }

    private static boolean sameServer(String url, String dsUrl) {
        try {
            URL target = new URL(url), allowed = new URL(dsUrl);
            return target.getProtocol().equals(allowed.getProtocol()) && target.getHost().equalsIgnoreCase(allowed.getHost())
                    && (target.getPort() == -1 ? target.getDefaultPort() : target.getPort())
                    == (allowed.getPort() == -1 ? allowed.getDefaultPort() : allowed.getPort());
        } catch (MalformedURLException e) {
            return false;
        }
    }

    /**
     * Builds a bean with a form map, serializes it and reads it back, showing the JSON form the
     * quoted condition value takes.
     */
    public static void main(String[] args) {
        ParamBean paramBean = new ParamBean();
        paramBean.setParamValue("");
        paramBean.setUrl("http://1/");
        Map<String,String> map = new HashMap<>();
        map.put("fileName","test");
        map.put("fileFormat","txt");
        map.put("fileSize","50000");
        map.put("fileContent","YcTFiMG9weGQwWVZwT01sWm1QcFdnQ3lsRnhjU0NXVlJoTURBWC9FMXMwVVZzbFk1\\r\\nbTIzZGhSUlJURUZGRkZBQlJSUlFBVVVVVUFGRkZGQUJSUlJRQVVVVVVBRkZGRkFCUlJS");
        paramBean.setMap(map);
        String json = JsonUtil.toJsonStr(paramBean);
        System.out.println(json);
        ParamBean paramBean1 = JsonUtil.readValue(json,ParamBean.class);
    }

}
