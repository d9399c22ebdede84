/*
 * Exchanges XML with a remote data-sharing web service through DataShareImplServiceStub, either
 * querying records or reporting rows depending on the sheet's operation type. Both paths load the
 * endpoint, username and password from the outside data source of the sheet's current table, and
 * send the table owner as the serial number on each call. The request is a dom4j document that is
 * serialized, wrapped in CDATA and passed as one string. The reply is parsed and its
 * root/head/code is checked, where "0" means failure. The instance fields are shared by both paths
 * and are overwritten at the start of each call.
 */
package com.ralvalor.drs.business.hn.jgj;

import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.basecode.xml.XmlHelper;
import com.ralvalor.drs.dao.DaoService;
import com.ralvalor.drs.model.OutsideDataSource;
import com.ralvalor.drs.model.OutsideTable;
import com.ralvalor.drs.service.impl.Column;
import com.ralvalor.drs.service.impl.Row;
import com.ralvalor.drs.service.impl.Table;
import com.ralvalor.drs.sql.SqlUtils;
import com.ralvalor.drs.util.DataOperateType;
import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.drs.workflow.WorkFlow;
import com.ralvalor.drs.workflow.WorkSheet;
import com.ralvalor.drs.workflow.tools.OrganizeSql;
import com.ralvalor.drs.wsclient.hn.jgj.DataShareImplServiceStub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 湖南交通局数据共享接口的查询与上报
 */
public  class HnTrafficBusiness implements WorkFlow {

    private static final Logger log = LoggerFactory.getLogger(HnTrafficBusiness.class);
    /**
     * Template for the outgoing XML; each path assigns its own skeleton just before parsing it
     * into a document.
     */
    private String writeXmlDoc = "";
    private String endpoint = "";
    private String username = "";
    private String password = "";
    /**
     * Serial number sent with every call, taken from the current outside table's owner; in
     * doOperate it also selects the report type.
     */
    private String xlh = "";

    // 6 表示未匹配到支持的序列号
    private int code = 6;
    private final String[] item = {"DZJKXR", "JYCFJDS", "QZCSPZXR"};
    /**
     * Serial numbers accepted for reporting; the index of the matching entry becomes code, which
     * picks the element name from blank at the same index.
     */
    private final String[] xlhs = {"754f82f1-09ae-4e87-9e2e-e3f5799df606", "6b30a524-70fb-456e-aa90-4d56d6f1c350", "271027a9-e9a7-4ed1-94dd-d5129c468411"};

    // 与 xlhs 按下标对应的上报节点名
    private final String[] blank = {"viosurveil", "violation", "vioforce"};

    @Override
    public void process(WorkSheet sheet) throws ServiceException {
        log.debug("start HnTrafficBusiness>>>>>>>>>>>>>>>>>>>>>");
        // Query requests go to doQuery; every other operation type goes to doOperate.
        if (sheet.getDoType() == DataOperateType.query) {
            doQuery(sheet);
        } else {
            doOperate(sheet);
        }
        log.debug("end HnTrafficBusiness<<<<<<<<<<<<<<<<<<<<<<<");
    }


    /**
     * 按查询条件调用接口查询数据
     *
     * @param sheet
     * @throws ServiceException
     */
    public void doQuery(WorkSheet sheet) throws ServiceException {
        log.debug("start Business query>>>>>>>>>>>>>>>>>>>>>");
        OutsideTable ot = sheet.getCurrOutTable();
        OutsideDataSource ods = DaoService.getDataSourceDao().getDS(sheet.getCurrOutTable().getOutdsId());
        // Skeleton with an empty QueryCondition element, which receives one child per extracted
        // condition.
        writeXmlDoc = "<?xml version=\"1.0\" encoding=\"GBK\"?><root><QueryCondition></QueryCondition></root>";
        endpoint = ods.getUrl();
        username = ods.getUsername();
        password = ods.getPassword();
        if (HelpFunction.isEmpty(ot.getOwner())) {
            throw new ServiceException("湖南交通局数据源外部数据对象所有者配置错误");
        }
        xlh = ot.getOwner();
        // The password is masked in this log line; only the endpoint, username and serial number
        // appear.
        log.debug("请求参数：" + endpoint + " " + username + " ****** " + xlh);

        //设置数据
        new OrganizeSql().process(sheet);
        Document document = XmlHelper.getDoc(writeXmlDoc);
        Element rootElem = document.getRootElement();
        Element ConditionElem = rootElem.element("QueryCondition");//查询条件
        LinkedHashMap<String, String> maps = SqlUtils.fetchQueryCondition(sheet.getTranslateWhereSql());// 提取查询条件
        if (maps != null && maps.size() > 0) {
            // The LinkedHashMap keeps condition order, and each entry (k, v) becomes <k>v</k>
            // under QueryCondition in that order; a null or empty map leaves QueryCondition empty.
            for (Map.Entry<String, String> entry : maps.entrySet()) {
                Element node = ConditionElem.addElement(entry.getKey());
                node.setText(entry.getValue());
            }
        }

        //调用服务
        try {
            DataShareImplServiceStub dataShareImplServiceStub = new DataShareImplServiceStub(endpoint);
            DataShareImplServiceStub.Call call = new DataShareImplServiceStub.Call();
            call.setUserName(username);
            call.setPassword(password);
            call.setXlh(xlh);
            // The whole request document travels as one CDATA-wrapped string parameter, beside the
            // username, password and serial number.
            call.setWriteXmlDoc("<![CDATA[" + document.asXML() + "]]>");
            System.out.println(document.asXML());

            DataShareImplServiceStub.CallResponse callResponse = dataShareImplServiceStub.call(call);
            String result = callResponse.get_return();
            log.debug("返回的结果是:" + result);
            Document resultDom = XmlHelper.getDoc(result);
            // An unparseable reply gives a null document and fails here.
            if (null == resultDom) {
                log.error("返回结果为{}：", result);
                throw new ServiceException("解析结果为出错！" + result);
            }

            List<HashMap<String, String>> mapList = new ArrayList<>();

            //解析状态码
            String codexmlNode = "root/head/code";
            String messxmlNode = "root/head/message";

            //查找有无codeNode messNode节点
            Node codeNode = resultDom.selectSingleNode(codexmlNode);
            Node messNode = resultDom.selectSingleNode(messxmlNode);

            // Only the literal "0" counts as failure, and its message becomes the exception text;
            // any other code falls through to reading the body.
            if ("0".equals(codeNode.getText())) {
                throw new ServiceException(messNode.getText());
            }

            String dataXmlNode = "root/body/vieSurveil";
            // Each root/body/vieSurveil element becomes one row that maps each child element's
            // name to its text; for example, three such elements give three maps and a row total
            // of 3.
            List<Element> datalist = resultDom.selectNodes(dataXmlNode);
            if (null != datalist && datalist.size() > 0) {
                for (int i = 0; i < datalist.size(); i++) {
                    Element dataNode = datalist.get(i);
                    HashMap<String, String> hashMap = new HashMap<>();
                    List<Element> valuelist = dataNode.elements();
                    for (int j = 0; j < valuelist.size(); j++) {
                        hashMap.put(valuelist.get(j).getName(), valuelist.get(j).getText());
                    }
                    mapList.add(hashMap);
                }
            }
            sheet.setRowTotal(mapList.size());
            sheet.setQueryResult(mapList);

        } catch (Exception e) {
            throw new ServiceException("调用接口异常：" + e.getMessage());
        }
        log.debug("end HnTrafficBusiness query<<<<<<<<<<<<<<<<<<");
    }

    /**
     * 按序列号确定业务类型并上报数据
     *
     * @param sheet
     * @throws ServiceException
     */
    public void doOperate(WorkSheet sheet) throws ServiceException {
        log.debug("start Business write>>>>>>>>>>>>>>>>>>>>>");
        OutsideTable ot = sheet.getCurrOutTable();
        OutsideDataSource ods = DaoService.getDataSourceDao().getDS(sheet.getCurrOutTable().getOutdsId());
        // The report skeleton is a bare root; the report-type element is added under it once the
        // serial number is resolved.
        writeXmlDoc = "<?xml version=\"1.0\" encoding=\"GBK\"?><root></root>";
        endpoint = ods.getUrl();
        username = ods.getUsername();
        password = ods.getPassword();
        if (HelpFunction.isEmpty(ot.getOwner())) {
            log.error("序列号为空:{}" + ot.getOwner());
            throw new ServiceException("湖南交通局数据源外部数据对象所有者配置错误");
        }
        xlh = ot.getOwner();
        log.debug("请求参数：" + endpoint + " " + username + " ****** " + xlh);
        // Reset to 6 before the scan so that a value left by an earlier call cannot carry over. 6
        // lies outside the indices 0 to 2, so after the loop it still means no supported serial
        // number. For example, a serial number equal to xlhs[1] sets code to 1, and the report
        // element becomes violation.
        code = 6;
        for (int i = 0; i < xlhs.length; i++) {
            if (xlhs[i].equals(xlh)) {
                code = i;
            }
        }
        if (code == 6) {
            throw new ServiceException("不支持该类型业务上报！" + xlh);
        }

        ArrayList<Table> tableList = sheet.getIdup().getTables();
        // A null or empty table list stops the report before any request is made.
        if (tableList == null || tableList.size() < 1) {
            throw new ServiceException("上报数据内容为空！");
        }
        Document document = XmlHelper.getDoc(writeXmlDoc);
        Element root = document.getRootElement();
        Element childelement = root.addElement(blank[code]);

        // Every column of every row of every table is appended to the single report element, named
        // by its English field name in upper case. Two rows with the same field therefore give two
        // sibling elements with the same name.
        for (Table table : tableList) {//表
            for (Row row : table.getRows()) {//行
                List<Column> columnList = row.getColumns();
                for (Column col : columnList) {//字段
                    Element node = childelement.addElement(col.getOutColumn().getFieldEnName().toUpperCase());
                    node.setText(col.getValue());
                }
            }
        }
        try {
            DataShareImplServiceStub dataShareImplServiceStub = new DataShareImplServiceStub(endpoint);
            DataShareImplServiceStub.Call call = new DataShareImplServiceStub.Call();
            call.setUserName(username);
            call.setPassword(password);
            call.setXlh(xlh);
            call.setWriteXmlDoc("<![CDATA[" + document.asXML() + "]]>");
            System.out.println(document.asXML());
            DataShareImplServiceStub.CallResponse callResponse = dataShareImplServiceStub.call(call);
            String result = callResponse.get_return();
            log.debug("返回的结果是:" + result);
            Document resultDom = XmlHelper.getDoc(result);
            if (null == resultDom) {
                throw new ServiceException("解析返回结果为出错！" + result);
            }
            //解析状态码
            String codexmlNode = "root/head/code";
            String messxmlNode = "root/head/message";

            //查找有无codeNode messNode节点
            Node codeNode = resultDom.selectSingleNode(codexmlNode);
            Node messNode = resultDom.selectSingleNode(messxmlNode);

            // As in the query path, "0" in root/head/code marks a rejected report, and the service
            // message is appended to the error text.
            if ("0".equals(codeNode.getText())) {
                throw new ServiceException("录入出错：" + messNode.getText());
            }
        } catch (Exception e) {
            log.error("错误信息为:{}", e.getMessage());
            throw new ServiceException("调用接口异常：" + e.getMessage());
        }
        // Reached only when the service did not return code "0"; the sheet gets the success string
        // 0||ok.
        sheet.setReturnResult("0||ok");
        log.debug("end Business write<<<<<<<<<<<<<<<<<<<<<<<");
    }
}
