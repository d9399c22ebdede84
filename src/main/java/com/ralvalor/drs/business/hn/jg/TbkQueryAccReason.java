/*
 * Queries a remote table library for one code list and returns its entries, optionally filtered,
 * as a list of column maps. process sets paging on the inherited query state, lets OrganizeSql
 * prepare the sheet, then doQuery reads the target table and a dmz filter from the sheet's where
 * clause. getRecodeResult requests page 1 and then each further page up to the reported page count
 * through the jwt_tbk_QueryData method, appending parsed rows to the inherited return list.
 * getResultList parses one reply and keeps rows by dmz, so initOtherInfo must run before any reply
 * is parsed.
 */
package com.ralvalor.drs.business.hn.jg;

import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.drs.util.StringUtil;
import com.ralvalor.drs.workflow.WorkFlow;
import com.ralvalor.drs.workflow.WorkSheet;
import com.ralvalor.drs.workflow.tools.OrganizeSql;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.dom4j.Element;

public class TbkQueryAccReason  extends AbstractQuery implements WorkFlow {
    /**
     * Filter set by initOtherInfo and read by getResultList; the empty default keeps every row.
     */
    private String dmz = "";

    public void process(WorkSheet sheet) throws ServiceException {
        log.debug("进入TbkQueryAccReason--->process方法，开始处理业务!");
        setPageSize(sheet.getQueryParameters().getPageSize());
        // A page number of 0 is treated as page 1.
        setCurrentPage(sheet.getQueryParameters().getPageNumber() == 0?1:sheet.getQueryParameters().getPageNumber());
        log.debug("currentPage="+getCurrentPage());
        log.debug("pageSize="+getPageSize());
        //OrganizeSql里面会设置好currOutTable和librarySchemaName
        new OrganizeSql().process(sheet);
        //表库查询操作
        doQuery(sheet);
        log.debug("退出TbkQueryAccReason--->process方法，结束处理业务!");
    }

    public void doQuery(WorkSheet sheet) throws ServiceException {
        log.debug("进入TbkQueryAccReason--->doQuery方法!");
        //初始化参数
        initArgument(sheet.getCurrOutTable());
        // closeClient in the finally block runs even when building, invoking or parsing throws.
        try {
        initOtherInfo(sheet.getTranslateWhereSql());
        //表格查询
        getRecodeResult();
        sheet.setQueryResult(getReturnList());
        // The row total is the size of the filtered list gathered over all pages, not the rowcount
        // reported by the service.
        sheet.setRowTotal(getReturnList().size());
        } finally {
            closeClient();
        }
    }
    /**
     *获取代码值过滤条件
     */
    public void initOtherInfo(String condition) throws ServiceException{
        log.debug("进入TbkQueryAccReason-->initOtherInfo方法!");
        HashMap<String,String> condtionMap = getConditionMap(condition);
        // The value found under the dmz key selects the filter mode in getResultList.
        dmz = getConditionByName(condtionMap,"dmz");
        log.debug("dmz="+dmz);
    }
    /**
     * 组装请求报文
     * @param page
     * @return
     */
    public String generateXML(String page) throws ServiceException {
        log.debug("进入TbkQueryAccReason-->generateXML方法组装请求报文!");
        log.debug("page="+page);
        StringBuilder strBu = new StringBuilder();
        try{
            //系统类别、代码类别、请求的页数
            strBu.append("<xtlb>").append("03").append("</xtlb>");
            strBu.append("<dmlb>").append("0913").append("</dmlb>");
            strBu.append("<page>").append(page).append("</page>");
            // The inner document holds system category, code category and page; it is wrapped in
            // CDATA below so its tags are carried as text inside the envelope rather than parsed
            // as part of it.
            String xmlDoc = strBu.toString();
            log.debug("xmlDoc="+xmlDoc);
            strBu = new StringBuilder();
            strBu.append("<ser:Jklx>").append(getJkid()).append("</ser:Jklx>");
            strBu.append("<ser:Jkxh>").append(getJkxlh()).append("</ser:Jkxh>");
            strBu.append("<ser:XmlDoc><![CDATA[").append(xmlDoc).append("]]></ser:XmlDoc>");//用CDATA包裹报文
            String xmlParam = strBu.toString();
            log.debug("拼接之后返回的xmlParam="+xmlParam);
            return xmlParam;
        }catch(Exception e){
            // Any failure while building is logged and rethrown as ServiceException.
            err = "错误:TbkAccReason.generateXML,封装违法列表查询参数失败，"+e.getMessage();
            log.error(err);
            throw new ServiceException(err);
        }
    }
    public void getRecodeResult() throws ServiceException {
        log.debug("进入TbkQueryAccReason-->getRecodeResult方法!");
        String requestXml = generateXML("1");
        String returnXml = invokeMethod("jwt_tbk_QueryData",requestXml);
        List<HashMap<String, String>> firstPage = analysizeQueryResult(returnXml);
        // getRowCount holds the value last stored by setRowCount, which getResultList takes from
        // the reply's rowcount; zero means the first page had no rows, so no further pages are
        // requested.
        if(getRowCount() == 0){
            log.debug("第1页返回的数据为空,直接返回!");
            closeClient();
            return;
        }
        getReturnList().addAll(firstPage);
        // Page 1 is already added, so the loop starts at 2; with totalPages 3 it requests pages 2
        // and 3. getTotalPages is re-read on each pass, and getResultList overwrites it for every
        // parsed reply.
        for(int j = 2;j <= getTotalPages();j++){
            log.debug("开始组装报文查询第"+j+"页的数据");
            requestXml = generateXML(""+j);
            returnXml = invokeMethod("jwt_tbk_QueryData",requestXml);
            getReturnList().addAll(analysizeQueryResult(returnXml));
        }
        closeClient();
    }
    /**
     * 获取封装结果集
     * 1、循环获取每条记录信息
     * 2、获取每条记录中每列的内容
     * 3、将列名和列内容封装为对象实体放入集合
     * @param rootElement
     * @return
     */
    @Override
    public List<HashMap<String, String>> getResultList(Element rootElement) throws ServiceException {
        log.debug("进入TbkQueryAccReason-->getResultList方法解析封装结果集!");
        List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        // rowcount gives how many rowN children to read; the page count is taken from the PAGES
        // element of row1 only.
        setRowCount(Integer.parseInt(rootElement.element("body").elementTextTrim("rowcount")));
        setTotalPages(Integer.parseInt(rootElement.element("body").element("row1").elementTextTrim("PAGES")));
        //列信息
        List<Element> cloEleList;
        for (int i = 1; i <= getRowCount(); i++) {
            //获取结果集中每一行的所有列结点
            cloEleList = rootElement.element("body").element("row" + i).elements();
            log.debug("dmz="+dmz);
            // Three modes: an empty dmz keeps every row; a numeric dmz keeps rows whose DMZ text
            // starts with it, e.g. dmz 12 keeps 1203 but not 0123; any other dmz keeps rows whose
            // DMSM1 text contains it.
            if(HelpFunction.isEmpty(dmz)){                    //不需要过滤代码值
                HashMap<String, String> rowMap = new HashMap<String, String>();
                for (int j = 0; j < cloEleList.size(); j++) {             //循环遍历每一个列
                    // Keys are lowercased column names, so the DMZ element is stored under dmz; a
                    // repeated element name keeps the last value.
                    String colName = cloEleList.get(j).getName().toLowerCase();  //列名
                    String colValue = cloEleList.get(j).getTextTrim();             //列值
                    rowMap.put(colName, colValue);
                }
                list.add(rowMap);
            }else if(StringUtil.isNumber(dmz)){                          //数字函数过滤
                if(rootElement.element("body").element("row" + i).element("DMZ").getTextTrim().startsWith(dmz)){
                    HashMap<String, String> rowMap = new HashMap<String, String>();
                    for (int j = 0; j < cloEleList.size(); j++) {             //循环遍历每一个列
                        String colName = cloEleList.get(j).getName().toLowerCase();  //列名
                        String colValue = cloEleList.get(j).getTextTrim();             //列值
                        rowMap.put(colName, colValue);
                    }
                    list.add(rowMap);
                }
            }else{                                                           //字符串过滤
                if(rootElement.element("body").element("row" + i).element("DMSM1").getTextTrim().indexOf(dmz) > -1){
                    HashMap<String, String> rowMap = new HashMap<String, String>();
                    for (int j = 0; j < cloEleList.size(); j++) {             //循环遍历每一个列
                        String colName = cloEleList.get(j).getName().toLowerCase();  //列名
                        String colValue = cloEleList.get(j).getTextTrim();             //列值
                        rowMap.put(colName, colValue);
                    }
                    list.add(rowMap);
                }
            }
        }
        // Only rows that pass the filter are returned, so the list can be shorter than rowcount.
        return list;
    }
}
