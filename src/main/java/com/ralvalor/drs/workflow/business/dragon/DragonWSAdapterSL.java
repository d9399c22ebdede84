/*
 * Runs a query work sheet against a remote node service through the QueryAdapterSend client and
 * turns the XML reply into the sheet's result rows. process acts only on query sheets. It rebuilds
 * the where condition, builds a QueryParam from the outside table and its data source, and builds
 * a SafeParam naming the requester. It sends both, then checks the reply before copying any rows.
 * checkError and fatchQueryResult read the same Items/Item/Value/Row nodes under the reply's
 * Method element: row 0 holds a return code, row 1 the column names, and each later row one
 * record. Every failure on this path reaches the caller as a ServiceException.
 */
package com.ralvalor.drs.workflow.business.dragon;

import com.dragonsoft.node.adapter.info.QueryParam;
import com.dragonsoft.node.adapter.info.SafeParam;
import com.dragonsoft.node.adapter.service.QueryAdapterSend;
import com.dragonsoft.pci.exception.InvokeServiceException;
import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.basecode.xml.XmlHelper;
import com.ralvalor.drs.dao.DaoService;
import com.ralvalor.drs.model.OutsideDataSource;
import com.ralvalor.drs.model.OutsideTable;
import com.ralvalor.drs.service.QueryRequest;
import com.ralvalor.drs.service.UserUnitInfo;
import com.ralvalor.drs.util.DataOperateType;
import com.ralvalor.drs.util.DragonWSErrorDesc;
import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.drs.workflow.WorkFlow;
import com.ralvalor.drs.workflow.WorkSheet;
import com.ralvalor.drs.workflow.tools.OrganizeSql;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * dragon adapter
 *
 */
public class DragonWSAdapterSL implements WorkFlow {
    private static final Logger log = LoggerFactory.getLogger(DragonWSAdapterSL.class);

    /**
     * Sheets of any other operation type pass through untouched, so their result is left as it
     * was.
     */
    @Override
    public void process(WorkSheet sheet) throws ServiceException {
	//查询操作
        if (sheet.getDoType() == DataOperateType.query) {
            //重新生成where条件
            new OrganizeSql().process(sheet);

            // The data source is looked up by the table's outdsId; its url, username and password
            // all feed the request built below.
            QueryRequest rp = sheet.getQueryParameters();
            OutsideTable ot = sheet.getCurrOutTable();
            OutsideDataSource ds = DaoService.getDataSourceDao().getDS(ot.getOutdsId());
            // OrganizeSql must run before this call, because genReqParams reads the sheet's
            // translated where clause into the query condition.
            QueryParam queryParam = genReqParams(sheet, ds, ot);
            SafeParam safeParam = genPoliceInfo(ds, rp);

            log.debug("DataObjectCode: " + queryParam.getDataObjectCode());
            log.debug("DestUrl: " + queryParam.getDestUrl());
            log.debug("InfoCodeMode: " + queryParam.getInfoCodeMode());
            log.debug("ReceiverID: " + queryParam.getReceiverID());
            log.debug("ReturnFields: " + queryParam.getReturnFields());
            log.debug("Senderid: " + queryParam.getSenderid());
            log.debug("StrCondition: " + queryParam.getStrCondition());
            log.debug("TimeOut: " + queryParam.getTimeOut());
            log.debug("Version: " + queryParam.getVersion());
            log.debug("UserName: " + safeParam.getUserName());
            log.debug("UserCardId: " + safeParam.getUserCardId());
            log.debug("UserDept: " + safeParam.getUserDept());

            Document retDoc = getDragonResult(queryParam, safeParam);
            //获取输出节点
            Element method = retDoc.getRootElement().element("Method");
            // checkError throws on a Failure element, on an empty row list or on a return code
            // other than 00 or 000, so fatchQueryResult only ever reads replies that passed these
            // checks.
            checkError(method);
            fatchQueryResult(sheet, method);
        }
    }
    
    /**
     * Builds the request from three sources: the table supplies the object code, receiver and
     * timeout, the data source supplies the address and sender, and the sheet supplies the
     * condition and the returned columns.
     */
    private QueryParam genReqParams(WorkSheet sheet, OutsideDataSource ds, OutsideTable ot) {
        QueryParam queryParam = new QueryParam();

        String idStr = ot.getId();
        // Keeps only the text after the last dot of the table id, so "a.b.T1" becomes "T1"; an id
        // with no dot is used whole because lastIndexOf returns -1.
        queryParam.setDataObjectCode(idStr.substring(idStr.lastIndexOf(".") + 1));
        queryParam.setInfoCodeMode("1");

        //继续处理ip_port
        String[] ip_port = ds.getUrl().split(":");
        queryParam.setDestUrl("http://" + ip_port[0] + ":" + ip_port[1] + "/node");

        queryParam.setReceiverID(ot.getOwner());
        queryParam.setSenderid(ds.getUsername());

        queryParam.setStrCondition(sheet.getTranslateWhereSql());
        queryParam.setTimeOut(String.valueOf(ot.getTimeout()));
        queryParam.setVersion("02");

        // The requested columns are the keys of the out-to-local field map, upper-cased and sent
        // in the map's iteration order.
        Iterator<Map.Entry<String, String>> it = sheet.getOutLocalMapFields().entrySet().iterator();
        StringBuilder retFileds = new StringBuilder("");
        while (it.hasNext()) {
            retFileds.append(it.next().getKey().toUpperCase()).append(",");
        }
        // Drops the trailing comma, so keys name and age give "NAME,AGE"; an empty map sends an
        // empty string.
        queryParam.setReturnFields(retFileds.length() > 0 ? retFileds.deleteCharAt(retFileds.length() - 1).toString() : retFileds.toString());

        return queryParam;
    }


    /**
     * Takes the requester's name, card number and unit code from the request's user info when
     * present, otherwise from the data source password, otherwise from a fixed built-in triple in
     * the same order.
     */
    private SafeParam genPoliceInfo(OutsideDataSource ds, QueryRequest rp) {
        SafeParam safeParam = new SafeParam();

        String[] testVals = null;
        UserUnitInfo uuinfo = rp.getUuInfo();
        // UUINFO不为空时
        if (uuinfo != null) {
            testVals = new String[3];
            testVals[0] = uuinfo.getPoliceName(); //请求者的名字
            testVals[1] = uuinfo.getPoliceSfzh(); //请求者的证件号
            testVals[2] = uuinfo.getUnitCode(); //请求者的单位编码
        } else {
            //从外部数据源的密码属性取值
            if (!HelpFunction.isEmpty(ds.getPassword()) && ds.getPassword().split(":").length >= 3) {
                String[] tmp = ds.getPassword().split(":");
                testVals = new String[3];
                testVals[0] = tmp[0]; //请求者的名字
                testVals[1] = tmp[1]; //请求者的证件号
                testVals[2] = tmp[2]; //请求者的单位编码
            } else {
                testVals = new String[] { "李警官", "410000198010108899", "410123456789" };
            }
        }

        // The PKI id is always sent empty, and any value that HelpFunction.isEmpty reports as
        // empty is sent as an empty string instead.
        safeParam.setPkiId("");
        safeParam.setUserCardId(HelpFunction.isEmpty(testVals[1]) ? "" : testVals[1]);
        safeParam.setUserDept(HelpFunction.isEmpty(testVals[2]) ? "" : testVals[2]);
        safeParam.setUserName(HelpFunction.isEmpty(testVals[0]) ? "" : testVals[0]);

        return safeParam;
    }


    /**
     * Sends the request and parses the raw reply text into a dom4j document.
     */
    private Document getDragonResult(QueryParam queryParam, SafeParam safeParam) throws ServiceException {
        String strReturns = "";
        try {
            QueryAdapterSend adapter = new QueryAdapterSend(queryParam);
            strReturns = adapter.sendService(queryParam, safeParam);
        } catch (InvokeServiceException ise) {
            // An adapter error without a code becomes a 92004 message carrying the exception text.
            // Otherwise the message is the code followed by its looked-up description.
            if (ise.getErrorCode() == null) {
                strReturns = "[92004]: 巨龙服务错误:" + ise.getMessage();
            } else {
                strReturns = ise.getErrorCode() + ":" + getErrorDesc(ise.getErrorCode());
            }
            throw new ServiceException(strReturns);
        }

        log.debug("商洛巨龙请求服务返回: " + strReturns);
        // A reply that XmlHelper cannot turn into a document comes back as null and is reported as
        // error 92007.
        Document retDoc = XmlHelper.getDoc(strReturns);
        if (retDoc == null) {
            throw new ServiceException("[92007]: 巨龙接口返回XML文档格式错误");
        }
        return retDoc;
    }


    /**
     * Copies one page of data rows into the sheet as maps from lower-cased column name to trimmed
     * cell text, and sets the total count of data rows.
     */
    @SuppressWarnings("unchecked")
    private void fatchQueryResult(WorkSheet sheet, Element method) {
        List<Element> rowList = method.selectNodes("Items/Item/Value/Row");
        // A reply holding only the return code row has no header row, so the sheet gets a total of
        // 0 and an empty list.
        if (rowList.size() < 2) { //无列名行时返回空结果
            sheet.setRowTotal(0);
            sheet.setQueryResult(new ArrayList<HashMap<String, String>>());
            return;
        }
        List<Element> cols = rowList.get(1).elements(); //第二个节点存放的是字段描述

        // The total counts every data row in the reply, not just the current page: 25 Row nodes
        // give 23.
        int rowTotal = rowList.size() - 2; //总记录数
        log.debug("记录总数：" + rowTotal);
        sheet.setRowTotal(rowTotal);

        ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();

        int pageNumber = sheet.getQueryParameters().getPageNumber(); //当前页序号
        int pageSize = sheet.getQueryParameters().getPageSize(); //每页显示的记录数

        int startIndex = 2; //数据开始节点的序号
        if (pageNumber > 1) {
            // This is (pageNumber - 1) * pageSize + 2, which skips the code and header rows. Page
            // 3 of size 10 starts at index 22 and ends at index 31, giving ten rows.
            startIndex = pageNumber * pageSize - pageSize + 1 + 1;
        }
        int endIndex = startIndex + pageSize - 1; //数据的结束节点的序号
        // The loop stops after endIndex or at the last row, whichever comes first, so a final
        // partial page returns only the rows it has.
        for (int x = startIndex; x < rowList.size(); x++) {
            List<Element> dataRows = rowList.get(x).elements();
            HashMap<String, String> row = new HashMap<String, String>();

            for (int y = 0; y < dataRows.size(); y++) {
                // Cells are matched to column names by position. A data row with more cells than
                // the header row throws IndexOutOfBoundsException; a row with fewer cells just
                // lacks the later keys.
                row.put(cols.get(y).getTextTrim().toLowerCase(), dataRows.get(y).getTextTrim());
            }
            rows.add(row);

            if (x == endIndex) {
                break;
            }
        }

        sheet.setQueryResult(rows);
    }

    /**
     * 检查返回数据的错误标识
     */
    @SuppressWarnings("unchecked")
    private void checkError(Element method) throws ServiceException {
        // A Failure element is reported with its Code and Comment text before the rows are looked
        // at.
        Element failure = method.element("Failure");

        if (failure != null) {
            throw new ServiceException("巨龙接口错误：" + failure.elementTextTrim("Code") + "," + failure.elementTextTrim("Comment"));
        }

        List<Element> rowList = method.selectNodes("Items/Item/Value/Row");
        if (rowList.isEmpty()) {
            throw new ServiceException("[92003]: 巨龙接口未返回任何数据行");
        }
        // The return code is the trimmed text of the first child of the first Row.
        String retCode = ((Element) rowList.get(0).elements().get(0)).getTextTrim();
        if (!"00".equals(retCode) && !"000".equals(retCode)) {
            log.error("巨龙接口返回错误消息，retCode=" + getErrorDesc(retCode));
            throw new ServiceException(getErrorDesc(retCode));
        }
    }

    /**
     * Maps a return code to its text: an empty code gets a fixed unknown-code message, and any
     * other code is looked up in the DragonWSErrorDesc singleton.
     */
    private String getErrorDesc(String code) {
        if (HelpFunction.isEmpty(code)) {
            return "未知错误代码";
        }
        return DragonWSErrorDesc.getInstance().getDesc(code);
    }
}
