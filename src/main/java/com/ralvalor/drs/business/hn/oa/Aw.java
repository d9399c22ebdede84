/*
 * Calls an OA web interface through OAClient, either to query the handling state of an item or to
 * send an operation XML. The target address is the outside data source's URL passed through
 * DataInit.replaceWsdlIp together with a resolved unit id. A query builds its parameters from the
 * query conditions and flattens the XML reply into a single result row in analysisBanliRes. An
 * operation sends the sheet's IDU XML unchanged, chooses the interface type from its Method
 * element, and accepts only a reply of "true".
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
 * OA 办理（aw）接口的查询与操作
 */
public class Aw  implements WorkFlow {

    private static final Logger log = LoggerFactory.getLogger(Aw.class);

    @Override
    public void process(WorkSheet sheet) throws ServiceException {

        log.debug("aw processing...");

        // Query branch; every other operation type goes to the operate branch.
        if (DataOperateType.query == sheet.getDoType()) {

            log.debug("query...");

            new OrganizeSql().process(sheet);

            // Conditions come from the query parameters' condition string, keyed by names such as
            // c_unitid and c_punitid; the lookups below rely on a non-null map.
            LinkedHashMap<String, String> conditions = SqlUtils.fetchQueryCondition(sheet.getQueryParameters().getCondition());

            String punitId = conditions.get("c_punitid");

            DataInit di = new DataInit();
            // The unit id and any given parent unit id both go to getPUnitId; a null or empty
            // result stops the query, since the result is needed to build the service address.
            punitId = di.getPUnitId(conditions.get("c_unitid"), punitId);

            if (HelpFunction.isEmpty(punitId))
                throw new ServiceException("无法获取上级单位ID");

            OutsideDataSource ds = DaoService.getDataSourceDao().getDS(sheet.getCurrOutTable().getOutdsId());
            if (null == ds) {
                throw new ServiceException("数据源映射配置不完整");
            }

            // The process id, aw id and user id come straight from the c_processid, c_awid and
            // c_userid conditions, and the interface type is fixed to awbanli.
            InvokerParams params = new InvokerParams().setWsAddress(di.replaceWsdlIp(ds.getUrl(), punitId))
                    .setProcessId(conditions.get("c_processid"))
                    .setAwId(conditions.get("c_awid"))
                    .setpId(conditions.get("c_userid"))
                    .setInterFaceType(IntFaceType.awbanli);
            OAClient client = new OAClient(params);
            String resultStr = null;
            try {
                resultStr = client.exeHttpRequest();
            } catch (Exception e) {
                log.error("client invoke error : {}", e.getMessage());
                throw new ServiceException(e.getMessage());
            }
            analysisBanliRes(resultStr, sheet);

        } else {

            log.debug("operate...");

            // The operation XML is parsed only to read Method and unitid; the raw string itself is
            // what gets sent.
            Document doc = XmlHelper.getDoc(sheet.getIdup().getIduXml());
            if (null == doc) {
                throw new ServiceException("操作XML解析失败");
            }


            Element root = doc.getRootElement();
            String method = root.elementTextTrim("Method");

            // Only next and newNext get the aw prefix, giving awnext and awnewNext; other method
            // names are used as written. IntFaceType.valueOf needs an exact, case-sensitive
            // constant name, so a missing or unknown Method fails with an exception from valueOf
            // rather than a ServiceException.
            if ("next".equals(method) || "newNext".equals(method)) {
                method = String.format("%s%s", "aw", method);
            }

            String unitId = root.elementTextTrim("unitid");

            DataInit di = new DataInit();

            // 形如 "单位ID#上级单位ID" 时按两者求取上级单位ID
            if (null != unitId && unitId.indexOf("#") > 0) {
                String[] arr = unitId.split("#");
                unitId = di.getPUnitId(arr[0], arr.length > 1 ? arr[1] : null);
            }

            if (HelpFunction.isEmpty(unitId))
                throw new ServiceException("没有设置单位ID或无法获取上级单位ID");

            OutsideDataSource ds = DaoService.getDataSourceDao().getDS(sheet.getCurrOutTable().getOutdsId());
            if (null == ds) {
                throw new ServiceException("数据源映射配置不完整");
            }

            InvokerParams params = new InvokerParams().setWsAddress(di.replaceWsdlIp(ds.getUrl(), unitId))
                    .setOperatXml(sheet.getIdup().getIduXml())
                    .setInterFaceType(IntFaceType.valueOf(method));

            OAClient client = new OAClient(params);
            String resultStr = null;
            try {
                resultStr = client.exeHttpRequest();
            } catch (Exception e) {
                log.error("client invoke error : {}", e.getMessage());
                throw new ServiceException(e.getMessage());
            }

            // The reply must be "true" in any letter case; anything else, such as "false" or an
            // error text, fails.
            if (!"true".equals(resultStr.toLowerCase())) {
                throw new ServiceException("接口返回错误");
            }

            sheet.setReturnResult("0||ok");
        }
    }

    /**
     * Builds exactly one result row from the reply, keyed by the sheet's out-local mapped field
     * names, with every value a string. stateid, flowid, statename and formrights are read from
     * the state element, islaster from isLaster, and everything else from assignwork. A missing
     * source element gives an empty string. A reply that doesn't parse leaves the list empty with
     * a row total of 0.
     */
    private void analysisBanliRes(String resultStr, WorkSheet sheet) throws ServiceException {

        List<HashMap<String, String>> kvMapList = Lists.newArrayList();
        HashMap<String, String> kvMaps = Maps.newHashMap();

        Document doc = XmlHelper.getDoc(resultStr);
        Element root = null;

        if (null != doc && null != (root = doc.getRootElement())) {

            Element stateEle = root.element("state");
            Element isLasterEle = root.element("isLaster");
            Element assignWorkEle = root.element("assignwork");

            Set<String> queryFields = sheet.getOutLocalMapFields().keySet();

            Iterator<String> colIt = queryFields.iterator();
            while (colIt.hasNext()) {

                String col = colIt.next();

                // Names are compared in lower case, but here and in the islaster branch
                // elementTextTrim looks the child up by the field name as given, so its case must
                // match the reply.
                if ("stateid".equals(col.toLowerCase()) || "flowid".equals(col.toLowerCase())
                        || ("statename".equals(col.toLowerCase()) || "formrights".equals(col.toLowerCase()))) {

                    if (null == stateEle) {
                        kvMaps.put(col, "");
                        continue;
                    }
                    if ("formrights".equals(col.toLowerCase())) {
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
                        // The fieldcode of each formrights child is joined with commas and the
                        // trailing comma is dropped; for example, codes a and b give "a,b", and no
                        // codes give "".
                        kvMaps.put(col, HelpFunction.isEmpty(frlSb) ? "" : frlSb.deleteCharAt(frlSb.length() - 1).toString());
                    } else {
                        String colValue = stateEle.elementTextTrim(col);
                        kvMaps.put(col, HelpFunction.isEmpty(colValue) ? "" : colValue);
                    }

                } else if ("islaster".equals(col.toLowerCase())) {
                    if (null == isLasterEle) {
                        kvMaps.put(col, "");
                        continue;
                    }
                    String colValue = isLasterEle.elementTextTrim(col);
                    kvMaps.put(col, HelpFunction.isEmpty(colValue) ? "" : colValue);

                } else {

                    if (null == assignWorkEle) {
                        kvMaps.put(col, "");
                        continue;
                    }
                    // fujian and yijian keep the full XML of every matching element, wrapped in
                    // one root element. For example, two fujian children become
                    // <root><fujian>…</fujian><fujian>…</fujian></root>, and none give
                    // <root></root>.
                    if ("fujian".equals(col.toLowerCase())) {
                        List<Element> fujianList = assignWorkEle.elements("fujian");
                        StringBuilder fujian = new StringBuilder("");
                        if (!HelpFunction.isEmpty(fujianList)) {
                            for (Element fj : fujianList) {
                                fujian.append(fj.asXML());
                            }
                        }
                        kvMaps.put(col, String.format("%s%s%s", "<root>", fujian.toString(), "</root>"));
                    } else if ("yijian".equals(col.toLowerCase())) {
                        List<Element> yijianList = assignWorkEle.elements("yijian");
                        StringBuilder yijian = new StringBuilder("");
                        if (!HelpFunction.isEmpty(yijianList)) {
                            for (Element yj : yijianList) {
                                yijian.append(yj.asXML());
                            }
                        }
                        kvMaps.put(col, String.format("%s%s%s", "<root>", yijian.toString(), "</root>"));
                    } else if ("idea".equals(col.toLowerCase())) {
                        // idea is read by the fixed name idea, whatever the field's case; when
                        // assignwork exists, any other field name gets no entry in the row.
                        String colValue = assignWorkEle.elementTextTrim("idea");
                        kvMaps.put(col, HelpFunction.isEmpty(colValue) ? "" : colValue);
                    }
                }
            }
            // One map is added whatever the number of fields, so a parsed reply always yields a
            // row total of 1.
            kvMapList.add(kvMaps);
            sheet.setRowTotal(1l);
            sheet.setQueryResult(kvMapList);
        } else {
            sheet.setRowTotal(0l);
            sheet.setQueryResult(kvMapList);
        }
    }
}
