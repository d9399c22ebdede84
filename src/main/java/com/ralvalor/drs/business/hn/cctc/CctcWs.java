/*
 * Answers query work sheets by sending an XML request to an external web service and turning its
 * XML reply into rows of key-value maps stored back on the sheet. process runs OrganizeSql, fills
 * a fresh copy of the XML template in getReqDoc, sends it with invokeWs, stops on a flagged error
 * in checkError, and then copies the data rows in fatchQueryResult. The request's requested-item
 * list and the reply's column mapping both iterate the key set of sheet.getOutLocalMapFields(), so
 * values are matched to keys by position and rely on that set giving the same order both times.
 */
package com.ralvalor.drs.business.hn.cctc;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.ralvalor.basecode.xml.XmlHelper;
import com.ralvalor.drs.dao.DaoService;
import com.ralvalor.drs.model.OutsideDataSource;
import com.ralvalor.drs.model.OutsideTable;
import com.ralvalor.drs.service.QueryRequest;
import com.ralvalor.drs.util.DataOperateType;
import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.drs.workflow.WorkFlow;
import com.ralvalor.drs.workflow.WorkSheet;
import com.ralvalor.drs.workflow.tools.OrganizeSql;
import com.ralvalor.drs.wsclient.hn.cctc.CctcWsClient;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.dom4j.Document;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CctcWs implements WorkFlow {
    private static final Logger log = LoggerFactory.getLogger(CctcWs.class);

    /**
     * 天成接口请求模板
     */
    private static final String CCTC_XML = "<?xml version=\"1.0\" encoding=\"GB2312\"?>" +
            "<RBSPMessage><RequesterID></RequesterID>" +
            "<Method><Name>Query</Name>" +
            "<Security><Signature /><Encrypt Algorithm=\"\" /></Security>" +
            "<Items><Item><Name>DataObjectCode</Name><Value Type=\"string\"><Data></Data></Value></Item>" +
            "<Item><Name>Condition</Name><Value Type=\"string\"><Data></Data></Value></Item>" +
            "<Item><Name>Pager</Name><Value Type=\"string\"><Row><Data>0</Data><Data>1000</Data></Row></Value></Item>" +
            "<Item><Name>RequiredItems</Name><Value Type=\"arrayOf_string\"><Row></Row></Value></Item></Items></Method></RBSPMessage>";

    @Override
    public void process(WorkSheet sheet) throws ServiceException {
        // Any other operation type ends in a ServiceException, so this flow only reads.
        if (DataOperateType.query == sheet.getDoType()) {
            // 组织SQL
            new OrganizeSql().process(sheet);

            // 构造请求XML文档
            OutsideTable ot = sheet.getCurrOutTable();
            OutsideDataSource ds = DaoService.getDataSourceDao().getDS(ot.getOutdsId());
            Document reqDoc = getReqDoc(sheet, sheet.getQueryParameters(), ot, ds);
            if (log.isDebugEnabled()) {
                log.debug("请求XML为: {} ", reqDoc.asXML());
            }

            // 调用天成接口
            Document retDoc = invokeWs(ds.getUrl(), reqDoc);
            // checkError and fatchQueryResult both read from this element.
            Element method = retDoc.getRootElement().element("Method");
            // 检查返回的error
            checkError(method);

            // 获取查询结果
            fatchQueryResult(sheet, method);
        } else {
            throw new ServiceException("天成接口不支持采集操作");
        }
    }

    private void fatchQueryResult(WorkSheet sheet, Element method) {
        // The first row holds column names and is skipped. The result stays empty unless there are
        // at least two rows; for example three rows give two maps and a row total of 2.
        List<Element> rowList = method.selectNodes("Value/ROW");
        List<HashMap<String,String>> kvMapList = Lists.newArrayList();
        // 第一行为列名，其余各行为数据：<Row><Data>值1</Data><Data>值2</Data></Row>
        if (rowList.size() > 1) {
            Set<String> colSet = sheet.getOutLocalMapFields().keySet();
            // Cell j goes to the j-th key of the local field map. Extra cells are dropped and
            // missing cells leave their keys out; with 3 keys and 2 Data cells, the map gets only
            // the first two keys.
            String[] cols = colSet.toArray(new String[colSet.size()]);
            for (int i = 1; i < rowList.size(); i++) {
                List<Element> dataList = rowList.get(i).elements("Data");
                HashMap<String,String> kvMaps = Maps.newHashMap();
                for (int j = 0; j < dataList.size() && j < cols.length; j++) {
                    kvMaps.put(cols[j], dataList.get(j).getTextTrim());
                }
                kvMapList.add(kvMaps);
            }
        }
        sheet.setRowTotal(kvMapList.size());
        sheet.setQueryResult(kvMapList);
    }


    private void checkError(Element method) throws ServiceException {
        // Only the first Item's Error child is checked, and only a trimmed Flag of exactly "true"
        // throws; any other text passes.
        Element errorEle = method.element("Items").element("Item").element("Error");
        if ("true".equals(errorEle.elementTextTrim("Flag"))) {
            throw new ServiceException("天成接口调用错误: "+errorEle.elementTextTrim("ErrID")+"-->"+errorEle.elementTextTrim("Msg"));
        }
    }

    private Document invokeWs(String wsAddress, Document reqDoc) throws ServiceException {
        CctcWsClient cwc = new CctcWsClient(wsAddress, reqDoc.asXML());
        // A reply that XmlHelper cannot parse comes back null and is turned into a
        // ServiceException here.
        Document retDoc = XmlHelper.getDoc(cwc.exeHttpRequest());
        if (null == retDoc) {
            throw new ServiceException("天成接口返回XML格式无效");
        }
        return retDoc;
    }


    /**
     * 构造请求XML
     */
    private Document getReqDoc(WorkSheet sheet, QueryRequest rp, OutsideTable ot, OutsideDataSource ds) throws ServiceException {

        Document reqDoc = XmlHelper.getDoc(CCTC_XML);
        if (null == reqDoc) {
            throw new ServiceException("模板XML格式无效");
        }
        Element root = reqDoc.getRootElement();
        //填充请求者代码
        root.element("RequesterID").setText(ds.getUsername());

        // Index 2 (Pager) is left as in the template.
        List<Element> itemList = root.selectNodes("Method/Items/Item");
        //填充表
        itemList.get(0).selectSingleNode("Value/Data").setText(ot.getOutDataObject());
        //填充Condition内容
        itemList.get(1).selectSingleNode("Value/Data").setText(sheet.getTranslateWhereSql());
        //填充需要返回的字段
        Element rowEle = (Element)itemList.get(3).selectSingleNode("Value/Row");
        // Adds one Data element per mapped field name, in the same key-set order that
        // fatchQueryResult later uses to label reply cells.
        Iterator<String> it = sheet.getOutLocalMapFields().keySet().iterator();
        while (it.hasNext()) {
            rowEle.addElement("Data").setText(it.next());
        }
        return reqDoc;
    }

}
