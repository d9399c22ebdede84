/*
 * Handles an OA workflow request for a WorkSheet, either fetching the current processing-step data
 * from a remote OA service or forwarding an insert/update/delete XML to it. Both paths resolve a
 * unit ID through DataInit and load the outside data source configured for the sheet's current out
 * table. They then rewrite the host part of its URL with the IP mapped to that unit and call
 * OAClient. The query path hands the response to analysisBanliRes, which stores one row keyed by
 * the sheet's local map fields. The operate path only accepts a response of "true" and then sets
 * the return result to "0||ok".
 */
package com.ralvalor.drs.business.hn.oa;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.basecode.xml.XmlHelper;
import com.ralvalor.drs.dao.DaoService;
import com.ralvalor.drs.model.OutsideDataSource;
import com.ralvalor.drs.sql.SqlUtils;
import com.ralvalor.drs.util.DataOperateType;
import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.drs.workflow.WorkFlow;
import com.ralvalor.drs.workflow.WorkSheet;
import com.ralvalor.drs.workflow.tools.OrganizeSql;
import com.ralvalor.drs.wsclient.hn.oa.IntFaceType;
import com.ralvalor.drs.wsclient.hn.oa.InvokerParams;
import com.ralvalor.drs.wsclient.hn.oa.OAClient;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.dom4j.Document;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 模块Cw
 */
public class Cw implements WorkFlow {
    private static final Logger log = LoggerFactory.getLogger(Cw.class);

    @Override
    public void process(final WorkSheet sheet) throws ServiceException {
        log.debug("cw processing...");
        // 判断是查询还是非查询,查询至办理,非查询至其他(删除/新增/更新)
        if (DataOperateType.query == sheet.getDoType()) {
            log.debug("query...");
            // 组织查询Sql
            new OrganizeSql().process(sheet);
            // 拼装查询请求参数
            LinkedHashMap<String, String> conditions = SqlUtils.fetchQueryCondition(sheet.getQueryParameters()
            .getCondition());
            // 获取所属单位Id值
            String punitId = conditions.get("c_punitid");
            // 初始化工具类
            DataInit di = new DataInit();
            // 当为-1时,需要查询上级单位
            punitId = di.getPUnitId(conditions.get("c_unitid"), punitId);
            if (HelpFunction.isEmpty(punitId)) {
                throw new ServiceException("无法获取上级单位ID");
            }
            // The data source's URL is only a template: its host is replaced with the IP mapped to
            // punitId before the call.
            OutsideDataSource ds = DaoService.getDataSourceDao().getDS(sheet.getCurrOutTable().getOutdsId());
            if (null == ds) {
                throw new ServiceException("数据源映射配置不完整");
            }
            // 构造调用参数
            InvokerParams params = new InvokerParams().setWsAddress(di.replaceWsdlIp(ds.getUrl(), punitId))
            .setProcessId(conditions.get("c_processid")).setCwId(conditions.get("c_cwid"))
            .setpId(conditions.get("c_userid")).setInterFaceType(IntFaceType.cwbanli);
            // 触发请求
            OAClient client = new OAClient(params);
            String resultStr;
            try {
                // Any failure of the HTTP call is reduced to its message and rethrown as
                // ServiceException.
                resultStr = client.exeHttpRequest();
            } catch (Exception e) {
                log.error("client invoke error : {}", e.getMessage());
                throw new ServiceException(e.getMessage());
            }
            // 解析流程数据
            analysisBanliRes(resultStr, sheet);
        } else {
            log.debug("operate...");
            // 从IduXml属性中加载
            Document doc = XmlHelper.getDoc(sheet.getIdup().getIduXml());
            if (null == doc) {
                throw new ServiceException("操作XML解析失败");
            }
            Element root = doc.getRootElement();
            // 找寻方法
            String method = root.elementTextTrim("Method");
            // The Method text is prefixed with "cw" to name an IntFaceType constant, e.g. Method
            // "add" becomes "cwadd"; valueOf throws IllegalArgumentException when no such constant
            // exists.
            method = String.format("%s%s", "cw", method);
            // 获取所属单位Id
            String unitId = root.elementTextTrim("unitid");
            DataInit di = new DataInit();
            // 含有"#"拼接时要多一步处理
            if (null != unitId && unitId.indexOf("#") > 0) {
                // 处理并得到上级单位Id
                String[] arr = unitId.split("#");
                unitId = di.getPUnitId(arr[0], arr.length > 1 ? arr[1] : null);
            }
            if (HelpFunction.isEmpty(unitId)) {
                throw new ServiceException("没有设置单位ID或无法获取上级单位ID");
            }
            OutsideDataSource ds = DaoService.getDataSourceDao().getDS(sheet.getCurrOutTable().getOutdsId());
            if (null == ds) {
                throw new ServiceException("数据源映射配置不完整");
            }
            InvokerParams params = new InvokerParams().setWsAddress(di.replaceWsdlIp(ds.getUrl(), unitId))
            .setOperatXml(sheet.getIdup().getIduXml()).setInterFaceType(IntFaceType.valueOf(method));
            OAClient client = new OAClient(params);
            String resultStr;
            try {
                resultStr = client.exeHttpRequest();
            } catch (Exception e) {
                log.error("client invoke error : {}", e.getMessage());
                throw new ServiceException(e.getMessage());
            }
            // 成功时返回true,否则均为false
            if (!"true".equals(resultStr.toLowerCase())) {
                throw new ServiceException("接口返回错误");
            }
            sheet.setReturnResult("0||ok");
        }
    }

    /**
     * 解析返回的流程文档信息
     * @param resultStr 返回结果
     * @param sheet 上下文流程数据
     * @throws ServiceException sevice异常
     */
    private void analysisBanliRes(final String resultStr, final WorkSheet sheet) throws ServiceException {
        // Produces at most one row; a response without a usable root yields zero rows instead of
        // an error.
        List<HashMap<String, String>> kvMapList = Lists.newArrayList();
        HashMap<String, String> kvMaps = Maps.newHashMap();
        Document doc = XmlHelper.getDoc(resultStr);
        Element root = null;
        if (null == doc || null == (root = doc.getRootElement())) {
            sheet.setRowTotal(0L);
            sheet.setQueryResult(kvMapList);
            return;
        }
        // 部分实体内容
        Element stateEle = root.element("state");
        // 部分实体内容
        Element isLasterEle = root.element("isLaster");
        // 部分实体内容
        Element assignWorkEle = root.element("assignwork");

        // 局部查询SQL的All字段集合
        Set<String> queryFields = sheet.getOutLocalMapFields().keySet();
        Iterator<String> colIt = queryFields.iterator();
        while(colIt.hasNext()) {
            String col = colIt.next();
            // 流程步骤参数 m-公共字段
            if ("stateid".equals(col.toLowerCase()) || "flowid".equals(col.toLowerCase())
                    || "statename".equals(col.toLowerCase()) || "formrights".equals(col.toLowerCase())) {
                if (null == stateEle) {
                    kvMaps.put(col, "");
                    continue;
                }
                // 特殊处理
                if ("formrights".equals(col.toLowerCase())) {
                    // The fieldcode text of each formrights child is joined with commas; e.g.
                    // fieldcodes "a" and "b" give "a,b" after the trailing comma is removed.
                    List<Element> formrightsList = stateEle.elements("formrights");
                    StringBuilder frlSb = new StringBuilder("");
                    if (!HelpFunction.isEmpty(formrightsList)) {
                        for (Element formrights : formrightsList) {
                            Element right = formrights.element("fieldcode");
                            if (null != right) {
                                frlSb.append(right.getTextTrim()).append(",");
                            }
                        }
                    }
                    kvMaps.put(col, HelpFunction.isEmpty(frlSb) ? "" :
                        frlSb.deleteCharAt(frlSb.length() - 1).toString());
                    continue;
                }
                // 取出值
                String colValue = stateEle.elementTextTrim(col);
                kvMaps.put(col, HelpFunction.isEmpty(colValue) ? "" : colValue);
            } else if ("islaster".equals(col.toLowerCase())) {
                if (null == isLasterEle) {
                    kvMaps.put(col, "");
                    continue;
                }
                // 取出值
                String colValue = isLasterEle.elementTextTrim(col);
                kvMaps.put(col, HelpFunction.isEmpty(colValue) ? "" : colValue);
            } else {
                if (null == assignWorkEle) {
                    kvMaps.put(col, "");
                    continue;
                }
                // 特殊处理
                if ("fujian".equals(col.toLowerCase())) {
                    // Each fujian element is serialized as XML and all of them are wrapped in one
                    // root element; with none present the value is "<root></root>".
                    List<Element> fujianList = assignWorkEle.elements("fujian");
                    StringBuilder fujian = new StringBuilder("");
                    if (!HelpFunction.isEmpty(fujianList)) {
                        for (Element fj : fujianList) {
                            fujian.append(fj.asXML());
                        }
                    }
                    kvMaps.put(col, String.format("%s%s%s", "<root>", fujian.toString(), "</root>"));
                    continue;
                }
                // 特殊处理
                if ("yijian".equals(col.toLowerCase())) {
                    // Built the same way as fujian: the serialized yijian elements are wrapped in
                    // a single root element.
                    List<Element> yijianList = assignWorkEle.elements("yijian");
                    StringBuilder yijian = new StringBuilder("");
                    if (!HelpFunction.isEmpty(yijianList)) {
                        for (Element yj : yijianList) {
                            yijian.append(yj.asXML());
                        }
                    }
                    kvMaps.put(col, String.format("%s%s%s", "<root>", yijian.toString(), "</root>"));
                    continue;
                }
                // Apart from fujian, yijian and idea, an assignwork column gets no entry in the
                // row at all.
                if ("idea".equals(col.toLowerCase())) {
                    // 取出值
                    String colValue = assignWorkEle.elementTextTrim("idea");
                    kvMaps.put(col, HelpFunction.isEmpty(colValue) ? "" : colValue);
                }
            }
        }
        // Exactly one row is stored and the total is fixed at 1, whatever the response held.
        kvMapList.add(kvMaps);
        sheet.setRowTotal(1L);
        sheet.setQueryResult(kvMapList);
    }
}
