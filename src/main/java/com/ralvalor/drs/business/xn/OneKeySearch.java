/*
 * Runs a keyword search against the remote search web service as one work flow step. process reads
 * the condition string from the sheet, turns it into a map and pulls out five fields, checking
 * four of them. It then calls doSearch on a port built from the URL that initUrl set, and hands a
 * non-empty reply to parseResult. getResult turns a parsed reply root into one result row on the
 * sheet.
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
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OneKeySearch extends  AbstractOneKey implements WorkFlow {

    private final Logger log = LoggerFactory.getLogger(OneKeySearch.class);

    /* (non-Javadoc)
     * @see com.ralvalor.drs.workflow.WorkFlow#process(com.ralvalor.drs.workflow.WorkSheet)
     */
    @Override
    public void process(WorkSheet sheet) throws ServiceException {
        log.debug("进入OneKeySearch.process()方法");
        //设置参数
        initUrl(sheet);
        String condition = sheet.getQueryParameters().getCondition();
        log.debug("查询条件condition=" + condition);
        Map<String, String> conditionMap = conditionToMap(condition);
        //解析查询条件参数
        String name = getFieldValueByName("C_Username", conditionMap);
        String password = getFieldValueByName("C_Password", conditionMap);
        String keyword = getFieldValueByName("C_Keyword", conditionMap);
        String tablename = getFieldValueByName("C_Tablename", conditionMap);
        String pageNoStr = getFieldValueByName("C_PageNo", conditionMap);
        //查询条件检查
        this.checkCondition("C_Username", name);
        this.checkCondition("C_Password", password);
        this.checkCondition("C_Keyword", keyword);
        this.checkCondition("C_Tablename", tablename);
        // The page defaults to 1 when C_PageNo is absent or empty; a non-numeric value makes
        // Integer.parseInt throw NumberFormatException.
        int pageNo = 1;
        if (!HelpFunction.isEmpty(pageNoStr)) {
            pageNo = Integer.parseInt(pageNoStr);//页码
        }
        // initUrl must run first, since the port is built from the URL it stores and getUrl
        // returns.
        XnServicePortType iresulteService = createXnServicePortType(this.getUrl());
        // Order matters: the service knows these arguments only by position, as in0 to in4.
        String result = iresulteService.doSearch(name, password, keyword, tablename, pageNo);
        log.debug("调用返回结果result=" + result);//测试结果
        if (HelpFunction.isEmpty(result)) {
            err = "查询失败!";
            log.error(err);
            throw new ServiceException(err);
        }
        parseResult(result, sheet);
    }

    @Override
    public void getResult(Element rootEl, WorkSheet sheet) {
        log.debug("进入OneKeySearch.getResult()方法");
        Document doc = rootEl.getDocument();
        HashMap<String, String> retMap = new HashMap<String, String>();
        // The whole owning document is serialized, not just the subtree of rootEl, and it is
        // wrapped in CDATA so callers get it as raw text under retxml.
        retMap.put("retxml", "<![CDATA[" + doc.asXML() + "]]>");
        // The reply always counts as one row, however many hits it holds.
        sheet.setRowTotal(1L);
        sheet.getQueryResultList().add(retMap);

    }

}
