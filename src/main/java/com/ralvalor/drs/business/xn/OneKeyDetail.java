/*
 * Detail query against the XN service. Username, password, table name and record id are required
 * from the condition, and the whole XML reply comes back as one result row.
 */
package com.ralvalor.drs.business.xn;

import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.drs.workflow.WorkFlow;
import com.ralvalor.drs.workflow.WorkSheet;
import com.ralvalor.drs.wsclient.xn.XnServicePortType;

import java.util.HashMap;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;

public class OneKeyDetail extends AbstractOneKey implements WorkFlow {

    @Override
    public void process(WorkSheet sheet) throws ServiceException {
        log.debug("进入OneKeyDetail.process()方法");
        initUrl(sheet);
        String condition = sheet.getQueryParameters().getCondition();
        log.debug("查询条件condition=" + condition);
        Map<String, String> conditionMap = conditionToMap(condition);
        String name = getFieldValueByName("C_Username", conditionMap);
        String password = getFieldValueByName("C_Password", conditionMap);
        String tablename = getFieldValueByName("C_Tablename", conditionMap);
        String cid = getFieldValueByName("C_ID", conditionMap);
        checkCondition("C_Username", name);
        checkCondition("C_Password", password);
        checkCondition("C_Tablename", tablename);
        checkCondition("C_ID", cid);

        XnServicePortType iresulteService = createXnServicePortType(getUrl());
        // The id is passed before the table name, the reverse of the order in which they are read
        // from the condition.
        String result = iresulteService.detail(name, password, cid, tablename);
        log.debug("调用返回结果result=" + result);
        if (HelpFunction.isEmpty(result)) {
            err = "查询失败!";
            log.error(err);
            throw new ServiceException(err);
        }
        parseResult(result, sheet);
    }

    @Override
    public void getResult(Element rootEl, WorkSheet sheet) {
        log.debug("进入OneKeyDetail.getResult()方法");
        Document doc = rootEl.getDocument();
        HashMap<String, String> retMap = new HashMap<String, String>();
        // The entire reply document, root included, is serialised and wrapped in CDATA markers so
        // it can be embedded as text. The result holds one appended row with a row total of 1.
        retMap.put("retxml", "<![CDATA[" + doc.asXML() + "]]>");
        sheet.setRowTotal(1L);
        sheet.getQueryResultList().add(retMap);
    }

}
