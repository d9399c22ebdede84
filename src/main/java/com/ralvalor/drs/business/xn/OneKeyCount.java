/*
 * Count query against the XN service. The condition must carry username, password and keyword.
 * These are passed to count, and the reply is checked by parseResult before getResult turns each
 * scheme element into a row. main only parses a hard-coded sample reply and prints its fields,
 * apart from the workflow.
 */
package com.ralvalor.drs.business.xn;

import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.basecode.xml.XmlHelper;
import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.drs.workflow.WorkFlow;
import com.ralvalor.drs.workflow.WorkSheet;
import com.ralvalor.drs.wsclient.xn.XnServicePortType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;

public class OneKeyCount extends AbstractOneKey implements WorkFlow {

    @Override
    public void process(WorkSheet sheet) throws ServiceException {
        log.debug("进入OneKeyCount.process()方法");
        // Must come first: it fills url, which the port creation below reads through getUrl.
        initUrl(sheet);
        String condition = sheet.getQueryParameters().getCondition();
        log.debug("查询条件condition=" + condition);
        Map<String, String> conditionMap = conditionToMap(condition);
        // Lookups ignore case, so a condition written as "c_username=..." matches.
        String name = getFieldValueByName("C_Username", conditionMap);
        String password = getFieldValueByName("C_Password", conditionMap);
        String keyword = getFieldValueByName("C_Keyword", conditionMap);
        checkCondition("C_Username", name);
        checkCondition("C_Password", password);
        checkCondition("C_Keyword", keyword);

        XnServicePortType iresulteService = createXnServicePortType(getUrl());
        String result = iresulteService.count(name, password, keyword);
        log.debug("调用返回结果result=" + result);
        // An empty reply fails here, before any XML parsing.
        if (HelpFunction.isEmpty(result)) {
            err = "查询失败!";
            log.error(err);
            throw new ServiceException(err);
        }
        parseResult(result, sheet);
    }

    @Override
    public void getResult(Element rootEl, WorkSheet sheet) {
        log.debug("进入OneKeyCount.getResult()方法");
        // Each child of the schemes element becomes one row: schemeMc as tablename, schemeMs as
        // translat and the element text as count. The sample in main yields two rows, with counts
        // 4 and 1.
        Element schemesEle = rootEl.element("schemes");
        List<Element> schemes = schemesEle.elements();
        int rowcount = 0;
        if (schemes != null)
            rowcount = schemes.size();
        if (schemes != null) {
            for (Element scheme : schemes) {
                String tableName = scheme.attribute("schemeMc").getText();
                String tableNameCH = scheme.attribute("schemeMs").getText();
                String count = scheme.getText();
                log.debug("tableName=" + tableName);
                log.debug("tableNameCH=" + tableNameCH);
                log.debug("count=" + count);
                log.debug("---------------------------------------");
                HashMap<String, String> map = new HashMap<>();
                map.put("tablename", tableName);
                map.put("translat", tableNameCH);
                map.put("count", count);
                // Rows are appended to whatever list the sheet already holds.
                sheet.getQueryResultList().add(map);
            }
        }
        // The total is the number of schemes, 2 for the sample in main, not the sum of their
        // counts.
        sheet.setRowTotal(rowcount);
    }

    public static void main(String[] args) {
        String str = "<result>" +
                "<schemes>" +
                "<scheme schemeMc=\"T_GAT_HCP_JCZ_GATHER\" schemeMs=\"火车窗口售票\">4</scheme>" +
                "<scheme schemeMc=\"T_XJBC_PERSON_INFO\" schemeMs=\"标采人员信息\">1</scheme>" +
                "</schemes>" +
                "</result>";
        Document doc = XmlHelper.getDoc(str);
        Element rootEl = doc.getRootElement();
        Element schemesEle = rootEl.element("schemes");
        List<Element> schemes = schemesEle.elements();
        for (Element scheme : schemes) {
            String tableName = scheme.attribute("schemeMc").getText();
            String tableNameCH = scheme.attribute("schemeMs").getText();
            String count = scheme.getText();
            System.out.println(tableName);
            System.out.println(tableNameCH);
            System.out.println(count);
        }
    }

}
