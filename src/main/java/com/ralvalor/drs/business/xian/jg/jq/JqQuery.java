/*
 * Runs an incident query against an external web service and turns its XML reply into rows on the
 * work sheet. process reads the endpoint URL from the data source of the sheet's current outside
 * table and uses that table's owner as the remote method name. It then calls generateXML, doQuery
 * and fatchQueryResult in that order. The steps pass data through the instance fields methodName,
 * operateStr and retStr, so that order has to hold. Failures are carried as strings that start
 * with "-1".
 */
package com.ralvalor.drs.business.xian.jg.jq;

import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.drs.business.xian.jg.WSClient;
import com.ralvalor.drs.dao.DaoService;
import com.ralvalor.drs.model.OutsideDataSource;
import com.ralvalor.drs.model.OutsideTable;
import com.ralvalor.drs.service.QueryResult;
import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.drs.workflow.WorkFlow;
import com.ralvalor.drs.workflow.WorkSheet;
import com.ralvalor.drs.workflow.tools.OrganizeSql;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 西安交通,警情数据 提供查询等
 *
 */
public class JqQuery implements WorkFlow {

    private final static Logger log = LoggerFactory
            .getLogger(JqQuery.class);

    /**
     * Holds either the raw XML reply or an error string beginning with "-1"; process checks that
     * prefix to choose between error and success handling.
     */
    private String retStr;
    /**
     * Set only when methodName is "query" (any case); otherwise it keeps its earlier value, which
     * is null on a fresh instance.
     */
    private String operateStr;   //请求报文
    private String methodName;  //交管接口方法

    /**
     * 传递xml,调用接口，获取查询结果，保存结果
     */
    public void process(WorkSheet sheet) throws ServiceException {
        log.debug("准备调用西安交管-警情查询...");

        new OrganizeSql().process(sheet);
        //获取数据源
        OutsideTable ot = sheet.getCurrOutTable();
        OutsideDataSource ods = DaoService.getDataSourceDao().getDS(
                ot.getOutdsId());
        //获取接口调用地址
        String url = ods.getUrl();
        // An empty URL or owner skips the remote call entirely and goes straight to the error
        // branch below with a "-1" message.
        if (HelpFunction.isEmpty(url)) {
            retStr = "-1西安交管-警情查询 地址为空";
        } else {
            //获取交管接口方法名
            String owner = ot.getOwner();
            if (HelpFunction.isEmpty(owner)) {
                retStr = "-1西安交管-警情查询 方法为空";
            } else {
                // The table owner doubles as the remote method name, and generateXML builds a
                // request only when it equals "query".
                methodName = owner;
                log.debug("交管接口方法名称：" + methodName + ".");
                //生成xml 查询条件
                generateXML(sheet);
                //执行查询操作
                retStr = doQuery(sheet, url);
                //格式化返回结果
                fatchQueryResult(sheet, retStr);
            }
        }
        // substring(2) drops the "-1" marker, so "-1西安交管-警情查询 地址为空" is reported as "西安交管-警情查询
        // 地址为空". A doQuery failure "-1||错误:...||0||" becomes "||错误:...||0||" and replaces any
        // parse error fatchQueryResult already recorded for that string.
        if (retStr.startsWith("-1")) { // 错误发生
            processErrorResult(retStr.length() > 2 ? retStr.substring(2)
                    : retStr, sheet);
        } else {
            // On this path fatchQueryResult has already set the row total to the record count, and
            // it is now set to 1; the raw XML reply is stored as the return result.
            sheet.setRowTotal(1);
            sheet.setReturnResult(retStr);
        }

    }

    /**
     * 准备数据 参数为一个json字符串   将json转换为webservice接口的xml格式
     * @param sheet 集成了查询条件及其他参数的第三方接口调用的工作表。
     */
    private void generateXML(WorkSheet sheet) {
        log.debug("准备生成传递xml...");
        StringBuilder strBu = new StringBuilder();

        //接口参数
        String condition = sheet.getQueryParameters().getCondition().trim();
        log.debug("condition："+condition);

        //警情查询
        if ("query".equalsIgnoreCase(methodName)) {
            log.debug("准备处理警情查询...");
            // A malformed condition throws here, and nothing in this class catches it, so it
            // leaves process.
            JSONObject jsonObjectCondition = JSONObject.fromObject(condition);

            //将 其他参数 标签拼接到 strBu 中
            queryXmlStr(jsonObjectCondition, strBu);

            //准备待传请求xml...
            operateStr = strBu.toString();
            log.debug("待传递xml：" + operateStr + ".");

        }
    }

    /**
     * 调用交管方法
     */
    public String doQuery(WorkSheet sheet, String url) {

        // 调用交易指令
        log.debug("准备调用接口...");
        // operateStr may still be null here if generateXML built no request.
        log.debug("待传递xml：" + operateStr + ".");
        try {
            // Exceptions from creating the client or from the invocation are both caught below and
            // turned into a "-1" error string instead of being thrown.
            WSClient client = new WSClient(url);

            //调用接口  传递xml参数至交管，交管返回xml数据
            try {
                retStr = client.invokeMethod(methodName, operateStr);
            } finally {
                // destroy runs in finally so the client is released even when invokeMethod throws.
                client.destroy();
            }
            log.debug("接口返回原始结果：" + retStr);

        } catch (Exception e) {
            log.debug("调用接口出现异常：" + e.getMessage() + ".");
            // The leading "-1" is what process tests for. The failure string is still passed to
            // fatchQueryResult, where it fails to parse as XML.
            return "-1||错误:TjxxQuery调用第三方接口失败" + e.getMessage()
                    + "||0||";
        }

        return retStr;
    }

    private void processErrorResult(String errMsg, WorkSheet sheet) {
        QueryResult qr = new QueryResult();
        // State 1 marks the result as an error; errMsg carries the text shown for it.
        qr.setState(1);  //错误
        qr.setErrMsg(errMsg);
        sheet.setQueryResult(qr);
    }

    //格式化返回结果
    private void fatchQueryResult(WorkSheet sheet, String retStr)
            throws ServiceException {
        // Stays empty on every failure path, so the sheet gets zero rows.
        List<HashMap<String, String>> maps = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> map = null;
        int rcount = 0;// 返回记录条数
        try {
            // 解析xml数据
            Document doc = null;
            Element root = null;
            SAXBuilder saxb = new SAXBuilder();
            // 禁止解析外部实体
            saxb.setFeature("http://xml.org/sax/features/external-general-entities", false);
            saxb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            saxb.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            StringReader sr = new StringReader(retStr);
            doc = saxb.build(sr);
            root = doc.getRootElement();
            // getChild returns null for a missing element, so a reply without dataBuffer, appCode
            // or resultList throws a NullPointerException and is reported by the catch below.
            log.debug("dataBuffer："+root.getChild("dataBuffer").getTextTrim());
            // Only appCode "0" counts as success. Any other code leaves maps empty and rcount at
            // 0, and is reported as a failed result.
            if("0".equals(root.getChild("appCode").getTextTrim())){
                Element events = root.getChild("resultList").getChild("events");
                // A missing events element counts as zero records rather than an error.
                rcount = events != null ? events.getChildren().size() : 0;
                log.debug("rcount："+rcount);

                //查询有记录
                if (events != null && rcount != 0) {
                    log.debug("查询有记录.");

                    //获取远程表信息
                    LinkedHashMap<String, String> outLocalMapFields =  sheet.getOutLocalMapFields();

                    //循环获取每个警情对象
                    for (int i = 0; i < rcount; i++) {
                        map = new HashMap<String, String>();

                        //获取远程表
                        List<Element> list = root.getChild("resultList").getChild("events").getChildren();
                        Element fieldsele = list.get(i);

                        //遍历警情XML 子节点集合
                        List<Element> entitys = fieldsele.getChildren();
                        for (Element entity : entitys) {
                            //转小写，便于与表字段对照
                            String key = entity.getName().toLowerCase();
                            String value = "";
                            if (outLocalMapFields.containsKey(key)){
                                value = entity.getText();
                                map.put(key, value);
                            }else {
                                log.debug("未对应 out colName："+key);
                            }
                        }
                        maps.add(map);
                    }
                } else {
                    log.debug("查询无记录.");
                    //没有数据时写入一行空数据
                    LinkedHashMap<String, String> localOutMapFields =  sheet.getLocalOutMapFields();
                    map = new HashMap<String, String>();
                    for (Map.Entry<String, String> entry : localOutMapFields.entrySet()) {
                        map.put(entry.getKey(), "");
                    }
                    maps.add(map);
                }
            }else {
                log.debug("接口返回错误.");
                // 与登录、周边资源查询一致：接口返回错误时以失败结果报告
                processErrorResult("FAIL", sheet);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // 结果错误发生
            processErrorResult(e.getMessage() != null ? e.getMessage() : e.toString(), sheet);
        }
        sheet.setRowTotal(rcount);
        sheet.setQueryResult(maps);
    }

    /**
     * 将查询条件中的各参数拼接为xml标签
     * @param jsonObjectCondition  其他参数
     * @param strBu   xml
     */
    private StringBuilder queryXmlStr(JSONObject jsonObjectCondition,
                                      StringBuilder strBu) {

        // Only these ten keys become tags, always in this order. Other keys in the condition are
        // ignored, and an empty JSON object yields an empty request. getString turns numbers into
        // their text, so {"eventId":5} gives <eventId>5</eventId>.
        if (jsonObjectCondition.containsKey("session")) {
            String session = jsonObjectCondition.getString("session");
            strBu.append("<session>" + escapeXml(session) + "</session>");
        }
        if (jsonObjectCondition.containsKey("eventId")) {
            String eventId = jsonObjectCondition.getString("eventId");
            strBu.append("<eventId>" + escapeXml(eventId) + "</eventId>");
        }
        if (jsonObjectCondition.containsKey("policeId")) {
            String policeId = jsonObjectCondition.getString("policeId");
            strBu.append("<policeId>" + escapeXml(policeId) + "</policeId>");
        }
        if (jsonObjectCondition.containsKey("statusId")) {
            String val = jsonObjectCondition.getString("statusId");
            strBu.append("<statusId>" + escapeXml(val) + "</statusId>");
        }
        if (jsonObjectCondition.containsKey("classId")) {
            String val = jsonObjectCondition.getString("classId");
            strBu.append("<classId>" + escapeXml(val) + "</classId>");
        }
        if (jsonObjectCondition.containsKey("typeId")) {
            String val = jsonObjectCondition.getString("typeId");
            strBu.append("<typeId>" + escapeXml(val) + "</typeId>");
        }
        if (jsonObjectCondition.containsKey("detailId")) {
            String val = jsonObjectCondition.getString("detailId");
            strBu.append("<detailId>" + escapeXml(val) + "</detailId>");
        }
        if (jsonObjectCondition.containsKey("levelId")) {
            String val = jsonObjectCondition.getString("levelId");
            strBu.append("<levelId>" + escapeXml(val) + "</levelId>");
        }
        if (jsonObjectCondition.containsKey("callTimeStart")) {
            String val = jsonObjectCondition.getString("callTimeStart");
            strBu.append("<callTimeStart>" + escapeXml(val) + "</callTimeStart>");
        }
        if (jsonObjectCondition.containsKey("callTimeEnd")) {
            String val = jsonObjectCondition.getString("callTimeEnd");
            strBu.append("<callTimeEnd>" + escapeXml(val) + "</callTimeEnd>");
        }

        return strBu;
    }

    /**
     * Replaces the five XML special characters, so "a<b&c" becomes "a&lt;b&amp;c". A null value
     * throws.
     */
    private static String escapeXml(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (char c : value.toCharArray()) {
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }



}
