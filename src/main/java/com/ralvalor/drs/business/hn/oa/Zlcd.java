/*
 * Handles one workflow sheet for an OA service by calling it over HTTP through OAClient, taking
 * one of two paths depending on the sheet's operation type. A query reorganizes the sheet's SQL
 * and reads unit, process and user IDs from its condition. It then resolves the parent unit ID and
 * sends a zlcdbanli request, and analysisBanliRes turns the XML reply into a single result row.
 * Any other operation forwards the sheet's IDU XML unchanged, picks the interface type from its
 * Method element and accepts only a reply of "true". Both paths need the sheet's current outside
 * table to map to a configured data source, whose URL, adjusted for the unit, becomes the service
 * address.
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

public class Zlcd implements WorkFlow {
    private final static Logger log = LoggerFactory.getLogger(Zlcd.class);

    @Override
    public void process(final WorkSheet sheet) throws ServiceException {
        log.debug("zlcd processing...");

        // Only DataOperateType.query takes the remote-read path; every other operation type goes
        // to the else branch and is sent to the service as an operation.
        if (DataOperateType.query == sheet.getDoType()) {
            log.debug("query...");
            // 对sql重组
            new OrganizeSql().process(sheet);
            // The lookups below use exact keys on this map, so a key absent from the parsed
            // condition yields null rather than an error.
            LinkedHashMap<String, String> conditions = SqlUtils.fetchQueryCondition(sheet.getQueryParameters()
                    .getCondition());
            String punitId = conditions.get("c_punitid");
            DataInit di = new DataInit();

            // 获取上级单位ID
            punitId = di.getPUnitId(conditions.get("c_unitid"), punitId);
            // getPUnitId gets both the unit ID and any parent ID given in the condition; an empty
            // result, however it arises, stops the query before any network call is made.
            if (HelpFunction.isEmpty(punitId)) {
                throw new ServiceException("无法获取上级单位ID");
            }
            // The sheet's current outside table names the data source whose URL is the base
            // service address, so no request can be built without it.
            OutsideDataSource ds = DaoService.getDataSourceDao().getDS(sheet.getCurrOutTable().getOutdsId());
            if (null == ds) {
                throw new ServiceException("数据源映射配置不完整");
            }

            // The address is the data source URL passed through replaceWsdlIp with the parent unit
            // ID. c_pdid feeds setPdId and c_userid feeds setpId.
            InvokerParams params = new InvokerParams().setWsAddress(
                    di.replaceWsdlIp(ds.getUrl(), punitId)).setProcessId(conditions.get("c_processid"))
                    .setPdId(conditions.get("c_pdid")).setpId(conditions.get("c_userid"))
                    .setInterFaceType(IntFaceType.zlcdbanli);

            OAClient client = new OAClient(params);
            String resultStr;
            try {
                // A new OAClient is built from the params for each request, and exeHttpRequest
                // returns the reply as a string.
                resultStr = client.exeHttpRequest();
            } catch (Exception e) {
                // Any failure of the call, whatever its type, is logged and rethrown as a
                // ServiceException built from the message alone, so the original exception is not
                // passed on as a cause.
                log.error("client invoke error : {}", e.getMessage());
                throw new ServiceException(e.getMessage());
            }

            // The reply fills the sheet's query result and row total; a reply that cannot be
            // parsed gives zero rows rather than an error.
            analysisBanliRes(resultStr, sheet);
        } else {
            log.debug("operate...");
            // The operation XML is parsed here only to read Method and unitid; the same text is
            // then sent unchanged as the operation XML.
            Document doc = XmlHelper.getDoc(sheet.getIdup().getIduXml());
            if (null == doc) {
                throw new ServiceException("操作XML解析失败");
            }
            Element root = doc.getRootElement();

            String method = root.elementTextTrim("Method");
            // The interface type name is "zlcd" plus the Method text, e.g. Method "Save" gives
            // zlcdSave; IntFaceType.valueOf throws IllegalArgumentException for a name the enum
            // lacks, and a missing Method element gives "zlcdnull".
            method = String.format("%s%s", "zlcd", method);
            String unitId = root.elementTextTrim("unitid");
            DataInit di = new DataInit();

            // A unitid such as "u1#p1" resolves through getPUnitId("u1", "p1"), and "u1#" passes
            // u1 and null because split drops trailing empty strings; a unitid with no "#", or one
            // that starts with "#", is used as given.
            if (null != unitId && unitId.indexOf("#") > 0) {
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

            // 处理返回
            if ("true".equals(resultStr.toLowerCase())) {
                // Reached only when the reply equals "true" in any letter case; every other reply,
                // including an empty one, becomes the interface error below.
                sheet.setReturnResult("0||ok");
            } else {
                throw new ServiceException("接口返回错误");
            }
        }
    }

    /**
     * 解析返回结果
     * 
     * @param resultStr
     * @param sheet
     * @throws ServiceException
     */
    private void analysisBanliRes(final String resultStr, final WorkSheet sheet) throws ServiceException {
        // Builds one result row keyed by the sheet's mapped field names and fills each field from
        // the reply section that owns it: <state> for stateid, flowid, statename and formrights,
        // <isLaster> for islaster, and <zlcd> for everything else.
        List<HashMap<String, String>> kvMapList = Lists.newArrayList();
        HashMap<String, String> kvMaps = Maps.newHashMap();
        Document doc = XmlHelper.getDoc(resultStr);
        Element root = null;

        // A reply that fails to parse or has no root leaves the list empty and sets the row total
        // to 0.
        if (null != doc && null != (root = doc.getRootElement())) {
            Element stateEle = root.element("state");
            Element isLasterEle = root.element("isLaster");
            Element zlcdEle = root.element("zlcd");

            // Field names are compared case-insensitively with the known names, but child elements
            // are looked up by the field name as written in the mapping, so its case must match
            // the reply's XML.
            Set<String> queryFields = sheet.getOutLocalMapFields().keySet();
            Iterator<String> colIt = queryFields.iterator();
            while (colIt.hasNext()) {
                String col = colIt.next();
                if ("stateid".equals(col.toLowerCase()) || "flowid".equals(col.toLowerCase())
                        || "statename".equals(col.toLowerCase()) || "formrights".equals(col.toLowerCase())) {

                    // When a section element is missing, each field it owns is set to "", so the
                    // row always holds one entry per mapped field.
                    if (null == stateEle) {
                        kvMaps.put(col, "");
                        continue;
                    }

                    // formrights joins the fieldcode text of each <formrights> child of <state>
                    // with commas and then drops the final comma, e.g. fieldcodes a and b give
                    // "a,b"; children without a fieldcode are skipped.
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
                        kvMaps.put(col, HelpFunction.isEmpty(frlSb) ? ""
                                : frlSb.deleteCharAt(frlSb.length() - 1).toString());
                        continue;
                    }

                    String colValue = stateEle.elementTextTrim(col);
                    kvMaps.put(col, HelpFunction.isEmpty(colValue) ? "" : colValue);
                    continue;

                } else if ("islaster".equals(col.toLowerCase())) {
                    if (null == isLasterEle) {
                        kvMaps.put(col, "");
                        continue;
                    }
                    // The value comes from a child of <isLaster> named like the field, not from
                    // the text of <isLaster> itself.
                    String colValue = isLasterEle.elementTextTrim(col);
                    kvMaps.put(col, HelpFunction.isEmpty(colValue) ? "" : colValue);
                    continue;
                } else {
                    if (null == zlcdEle) {
                        kvMaps.put(col, "");
                        continue;
                    }

                    // opinion takes the text of the <opinion> element nested inside each <opinion>
                    // child of <zlcd>, joined with commas in the same way as formrights.
                    if ("opinion".equals(col.toLowerCase())) {
                        List<Element> opinionList = zlcdEle.elements("opinion");
                        StringBuilder opinion = new StringBuilder("");
                        if (!HelpFunction.isEmpty(opinionList)) {
                            for (Element op : opinionList) {
                                Element opEle = op.element("opinion");
                                if (null != opEle) {
                                    opinion.append(opEle.getTextTrim()).append(",");
                                }
                            }
                        }
                        kvMaps.put(col, HelpFunction.isEmpty(opinion) ? ""
                                : opinion.deleteCharAt(opinion.length() - 1).toString());
                        continue;
                    }

                    // fujian keeps the raw XML of each matching child, concatenated inside a
                    // <root> wrapper so the value parses as one document; with no children the
                    // value is "<root></root>", not "".
                    if ("fujian".equals(col.toLowerCase())) {
                        List<Element> fujianList = zlcdEle.elements("fujian");
                        StringBuilder fujian = new StringBuilder("");
                        if (!HelpFunction.isEmpty(fujianList)) {
                            for (Element fj : fujianList) {
                                fujian.append(fj.asXML());
                            }
                        }
                        kvMaps.put(col, String.format("%s%s%s", "<root>", fujian.toString(), "</root>"));
                        continue;
                    }

                    // Uses the same <root> wrapping as fujian, applied to the <yijian> children.
                    if ("yijian".equals(col.toLowerCase())) {
                        List<Element> yijianList = zlcdEle.elements("yijian");
                        StringBuilder yijian = new StringBuilder("");
                        if (!HelpFunction.isEmpty(yijianList)) {
                            for (Element yj : yijianList) {
                                yijian.append(yj.asXML());
                            }
                        }
                        kvMaps.put(col, String.format("%s%s%s", "<root>", yijian.toString(), "</root>"));
                        continue;
                    }

                    // Any other field is the trimmed text of the same-named child of <zlcd>, or ""
                    // when that child is missing or empty.
                    String colValue = zlcdEle.elementTextTrim(col);
                    kvMaps.put(col, HelpFunction.isEmpty(colValue) ? "" : colValue);
                    continue;
                }
            }

            // Exactly one row is returned whenever the reply parses, even if every value in it is
            // empty.
            kvMapList.add(kvMaps);
            sheet.setRowTotal(Long.valueOf(1));
            sheet.setQueryResult(kvMapList);
        } else {
            sheet.setRowTotal(Long.valueOf(0));
            sheet.setQueryResult(kvMapList);
        }

    }

}
