/*
 * Validates a file download request. It reads c_flowid, c_unitid and c_punitid from the sheet's
 * translated where SQL, resolves the parent unit through DataInit, and checks that the current out
 * table has a configured data source. Each missing piece raises ServiceException. analysisFlowRes
 * turns an XML response into one row keyed by the sheet's local map fields.
 */
package com.ralvalor.drs.business.hn.oa;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.basecode.xml.XmlHelper;
import com.ralvalor.drs.dao.DaoService;
import com.ralvalor.drs.model.OutsideDataSource;
import com.ralvalor.drs.sql.SqlUtils;
import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.drs.workflow.WorkFlow;
import com.ralvalor.drs.workflow.WorkSheet;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 文件下载
 */
public class FileDownLoad implements WorkFlow {
    private static final Logger log = LoggerFactory.getLogger(FileDownLoad.class);

    @Override
    public void process(final WorkSheet sheet) throws ServiceException {
        log.debug("nextstate processing...");
        // 拼装查询请求参数
        LinkedHashMap<String, String> conditions = SqlUtils.fetchQueryCondition(sheet.getTranslateWhereSql());
        // 流程步骤数据Id
        String flowId = conditions.get("c_flowid");
        // 所属单位Id
        String unitId = conditions.get("c_unitid");
        // 上级单位Id
        String punitId = conditions.get("c_punitid");
        // The flow and unit IDs are required; the parent unit ID may be absent.
        if (HelpFunction.isEmpty(flowId) || HelpFunction.isEmpty(unitId)) {
            throw new ServiceException("请求参数c_flowid或c_unitid为空");
        }
        // 这里需要对punitId进行处理
        DataInit di = new DataInit();
        // A missing c_punitid stays null and fails the next check; only "-1" triggers a lookup
        // from unitId.
        punitId = di.getPUnitId(unitId, punitId);
        if (HelpFunction.isEmpty(punitId)) {
            throw new ServiceException("无法获取上级单位ID");
        }
        OutsideDataSource ds = DaoService.getDataSourceDao().getDS(sheet.getCurrOutTable().getOutdsId());
        if (null == ds) {
            throw new ServiceException("数据源映射配置不完整");
        }
        return;
    }

    /**
     * 解析并封装返回结果
     * @param res 返回结果
     * @param sheet 上下文流程数据
     * @throws ServiceException servic异常
     */
    private void analysisFlowRes(final String res, final WorkSheet sheet) throws ServiceException {
        // Columns are read from root children by exact key name, and a missing child stores a null
        // value.
        List<HashMap<String, String>> kvMapList = Lists.newArrayList();
        HashMap<String, String> kvMaps = Maps.newHashMap();
        Document doc = null;
        Element rootEle = null;
        Iterator<String> colIt = null;
        List<Element> eleList = Lists.newArrayList();
        try {
            // 获取节点数据,并封装到列表中
            doc = XmlHelper.getDoc(res);
            // If getDoc yields null, getRootElement throws, and the catch below rethrows that as
            // ServiceException.
            rootEle = doc.getRootElement();

            // 循环取出
            colIt = sheet.getOutLocalMapFields().keySet().iterator();
            while (colIt.hasNext()) {
                String col = colIt.next();
                // 特殊处理
                if ("formrights".equals(col)) {
                    StringBuilder valSb = new StringBuilder("");
                    eleList = rootEle.elements("formrights");
                    if (!HelpFunction.isEmpty(eleList)) {
                        for (Element ele : eleList) {
                            // The formrights texts are joined with commas and the last comma is
                            // removed, e.g. "x" and "y" give "x,y".
                            valSb.append(ele.getTextTrim()).append(",");
                        }
                    }
                    kvMaps.put(col, (HelpFunction.isEmpty(valSb.toString()) ? "" : valSb.deleteCharAt(valSb.length()
                    - 1)).toString());
                    continue;
                }
                kvMaps.put(col, rootEle.elementTextTrim(col));
            }
            kvMapList.add(kvMaps);
        } catch (Exception e) {
            log.error("解析一周会议信息错误: {}", e.getMessage());
            throw new ServiceException("封装列表结果错误:" + e.getMessage());
        }
        // The total equals the list size, which is 1 once parsing succeeds.
        sheet.setRowTotal(kvMapList.size());
        sheet.setQueryResult(kvMapList);
    }
}
