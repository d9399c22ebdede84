/*
 * Runs a query-only work sheet against a remote RBSP service and turns the XML reply into the
 * sheet's row list. process maps fields with OrganizeSql, then builds a call from the sheet's data
 * source and user info, and builds the request parameters. It sends the request and parses the
 * reply. Parsing the WHERE clause fills condMap as a side effect, and processResult later reuses
 * that map to filter the returned rows locally. Any other operation type, an empty reply or a
 * failing return code ends in a ServiceException.
 */
package com.ralvalor.drs.business.xz;

import com.alibaba.fastjson.JSON;
import com.dragonsoft.node.adapter.comm.RbspCall;
import com.dragonsoft.node.adapter.comm.RbspService;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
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
import org.dom4j.Node;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 西藏 巨龙接口查询
 *
 */
public class DragonSoftXZ implements WorkFlow {
    private static final Logger log = LoggerFactory.getLogger(DragonSoftXZ.class);
    private static final Long dataSize = 1000L;

    @Override
    public void process(WorkSheet sheet) throws ServiceException {

        //仅支持查询
        if (DataOperateType.query == sheet.getDoType()) {
            //先进行查询字段映射
            new OrganizeSql().process(sheet);
            QueryRequest rp = sheet.getQueryParameters();
            OutsideTable ot = sheet.getCurrOutTable();
            OutsideDataSource ds = DaoService.getDataSourceDao().getDS(ot.getOutdsId());
            log.debug("开始生成请求客户端。。。");
            //客户端
            RbspCall call = createCall(ds.getUsername(), ot.getOwner(), ds.getUrl(), rp.getUuInfo());
            // condMap must be created here and passed through both steps: generateParams fills it
            // from the WHERE clause, and processResult reads it to drop rows.
            Map<String, String> condMap = new HashMap<String, String>();
            Map<String, Object> params = generateParams(sheet, ot, condMap);
            //执行查询请求，获得返回值
            String result = call.invoke(params);
            log.debug("result:" + result);
            // An empty reply fails here, before any XML parsing is tried.
            if (HelpFunction.isEmpty(result)) {
                throw new ServiceException("巨龙接口返回为空");
            }
            //处理返回值
            processResult(sheet, result, condMap);
        } else {
            throw new ServiceException("巨龙接口不支持采集操作");
        }
    }

    /**
     * 创建请求客户端
     */
    private RbspCall createCall(String senderId, String serviceId, String serviceUrl, UserUnitInfo userInfo) {
        log.debug("createCall方法中 senderId:" + senderId + "serviceId:" + serviceId);
        // 实例化一个RBSP服务
        RbspService service = new RbspService(senderId, serviceId);
        // 设置接口调用者的信息
        service.setUserCardId(userInfo.getPoliceSfzh()); // 设置调用用户的证件号码
        log.debug("PoliceSfzh:" + userInfo.getPoliceSfzh());
        service.setUserDept(userInfo.getUnitCode()); // 设置调用用户所在单位代码
        log.debug("UnitCode:" + userInfo.getUnitCode());
        service.setUserName(userInfo.getPoliceName()); // 设置调用用户证件姓名
        log.debug("PoliceName:" + userInfo.getPoliceName());
        RbspCall call = service.createCall();
        call.setUrl(new StringBuilder().append("http://").append(serviceUrl).append("/node").toString());
        log.debug("url:" + new StringBuilder().append("http://").append(serviceUrl).append("/node").toString());
        //固定方法名
        call.setMethod("SearchForMultiScope");
        return call;
    }

    /**
     * 生成请求参数
     *
     * @param sheet  工单接口
     * @param ot     外部表
     * @param condMap 条件map
     */
    private Map<String, Object> generateParams(WorkSheet sheet, OutsideTable ot, Map<String, String> condMap) {
        int pageNumber = sheet.getQueryParameters().getPageNumber();
        int pageSize = sheet.getQueryParameters().getPageSize();
        int startIndex = 1;
        if (pageNumber > 1) {//从第二页起，startIndex为 页码×每页条数-每页条数+1
            // StartRow is 1-based, for example page 3 with page size 20 gives 3*20-20+1 = 41; a
            // page number of 0 or 1 starts at row 1.
            startIndex = pageNumber * pageSize - pageSize + 1;
        }

        //生成请求参数
        Map<String, Object> params = Maps.newHashMap();
        //是否支持同义词
        params.put("IsSynonym", "0");
        //数据范围，取表标识最后一段
        params.put("DataScope", ot.getId().substring(ot.getId().lastIndexOf(".") + 1).toUpperCase());
        // DataScope is the text after the last dot of the table id, upper-cased, so a.b.tab gives
        // TAB; an id with no dot is used whole, because lastIndexOf returns -1.
        log.debug("DataScope:" + ot.getId().substring(ot.getId().lastIndexOf(".") + 1).toUpperCase());
        //是否继续
        params.put("IsContinue", "0");
        //查询ID
        params.put("SearchID", "1");
        //开始记录数
        params.put("StartRow", startIndex);
        //每次返回的数据量
        params.put("RowsNum", pageSize);

        //查询条件
        String condition = processCondition(sheet.getTranslateWhereSql(), condMap);
        // Condition carries only the condition values joined by spaces; the field names and
        // operators stay behind in condMap.
        params.put("Condition", condition);
        log.debug("Condition:" + condition);

        // RequiredItems lists the keys of the out-to-local field map, in that map's iteration
        // order.
        Iterator<String> it = sheet.getOutLocalMapFields().keySet().iterator();
        List<String> qFieldList = Lists.newArrayList();
        while (it.hasNext()) {
            qFieldList.add(it.next());
        }

        //查询字段，返回指定字段
        params.put("RequiredItems", qFieldList.toArray(new String[qFieldList.size()]));
        log.debug(JSON.toJSONString(params));
        return params;
    }


    /**
     * Reads a Row table where row 0 holds the status, row 1 the column names and rows 2 onward the
     * data, and stores one page of it in the sheet.
     */
    private void fatchQueryResult(WorkSheet sheet, Element method) {
        List<Element> rowList = method.selectNodes("Items/Item/Value/Row");
        // With no column-name row there is nothing to map, so the total becomes 0 and the result
        // list is empty.
        if (rowList.size() < 2) { //无列名行时返回空结果
            sheet.setRowTotal(0);
            sheet.setQueryResult(new ArrayList<HashMap<String, String>>());
            return;
        }

        //字段名行
        List<Element> cols = rowList.get(1).elements();

        //有效数据总条数
        int rowTotal = rowList.size() - 2;
        log.debug("记录总数：" + sheet.getRowTotal());

        sheet.setRowTotal(rowTotal);

        ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
        int pageNumber = sheet.getQueryParameters().getPageNumber();
        int pageSize = sheet.getQueryParameters().getPageSize();

        int startIndex = 2;
        if (pageNumber > 1) {
            // The extra +1 skips the column-name row, so page 2 with size 10 starts at index 12
            // and endIndex is 21; page 1 starts at index 2.
            startIndex = pageNumber * pageSize - pageSize + 1 + 1;
        }
        int endIndex = startIndex + pageSize - 1;//结束行
        for (int x = startIndex; x < rowList.size(); x++) {
            //解析结果集中的字段名以及结果
            List<Element> dataRows = rowList.get(x).elements();
            HashMap<String, String> row = new HashMap<String, String>();
            for (int y = 0; y < dataRows.size(); y++) {
                // Cells are paired with column names by position, so a data row must not have more
                // cells than the column-name row.
                row.put(cols.get(y).getTextTrim().toLowerCase(), dataRows.get(y).getTextTrim());
            }
            rows.add(row);
            //到达结束行
            if (x == endIndex)
                break;
        }
        //查询结果接收
        sheet.setQueryResult(rows);
    }

    /**
     * 根据错误代码获取错误描述
     */
    private String getErrorDesc(String code) {
        // Descriptions here come from DragonWSErrorDesc, not the DragonXZErrorDesc table that
        // processResult uses.
        if (HelpFunction.isEmpty(code)) {
            return "未知错误代码";
        } else {
            return DragonWSErrorDesc.getInstance().getDesc(code);
        }
    }

    /**
     * Throws for a missing Method element or a Failure element with its Code and Comment, for a
     * reply with no Row, or for a return code other than 00 or 000.
     */
    private void checkError(Element method) throws ServiceException {
        if (null == method) {
            throw new ServiceException("巨龙接口返回格式错误");
        }

        Element e = method.element("Failure");
        //假如存在元素
        if (e != null) {
            throw new ServiceException("巨龙接口错误：" + e.elementTextTrim("Code") + "," + e.elementTextTrim("Comment"));
        }

        //通过xpath查询所有的Row节点
        List<Element> rowList = method.selectNodes("Items/Item/Value/Row");

        if (null == rowList || rowList.isEmpty()) {
            throw new ServiceException("[92003]: 巨龙接口未返回任何数据行");
        }

        // The return code is the text of the first child of the first Row.
        String retCode = ((Element) rowList.get(0).elements().get(0)).getTextTrim();// 返回值

        if (!"00".equals(retCode) && !"000".equals(retCode)) {
            log.error("巨龙接口返回错误消息，retCode=" + getErrorDesc(retCode));
            throw new ServiceException(getErrorDesc(retCode));
        }
    }

    /**
     * 处理查询条件
     *
     * @param cond
     * @param condMap
     */
    private static String processCondition(String cond, Map<String, String> condMap) {
        // The split matches only lower-case "and" surrounded by whitespace, so "AND" or "or"
        // clauses stay in one piece.
        String[] conds = cond.split("\\s+and\\s+");
        StringBuffer sb = new StringBuffer();
        if (!HelpFunction.isEmpty(conds)) {
            for (String str : conds) {
                // Each clause is cut once, at its first operator; at the same position
                // two-character operators are tried before "=", ">" and "<", so "a >= 1" gives key
                // a and value 1.
                String[] array = str.split("!=|<>|>=|<=|=|>|<|\\s+like\\s+|\\s+in(?=\\s*\\()", 2);
                // Clauses with no operator, or whose left side is 1 (the 1=1 filler), add nothing.
                if (array.length > 1 && !"1".equals(array[0].trim())) {//排除and 1=1
                    String key = array[0].trim();
                    String value = array[1].trim();

                    // One leading and one trailing quote are removed, so '123' becomes 123.
                    if (value.startsWith("'"))
                        value = value.substring(1, value.length());
                    if (value.endsWith("'"))
                        value = value.substring(0, value.length() - 1);
                    // like 的通配符 % 不是值的一部分
                    if (str.trim().matches("(?is)\\S+\\s+like\\s+.*"))
                        value = value.replace("%", "");


                    sb.append(value).append(" ");
                    // A repeated field keeps only its last value in condMap, but every value is
                    // still appended to the condition text.
                    condMap.put(key.toLowerCase(), value);
                }
            }
        }

        String retCond = sb.toString();
        if (retCond.length() > 0) {
            // This drops the trailing space, so "c_xm = '123' and c_age ='123'" yields "123 123"
            // and the map {c_xm=123, c_age=123}.
            retCond = retCond.substring(0, retCond.length() - 1);
        }

        return retCond;
    }

    /**
     * 处理搜索结果
     *
     * @param sheet
     * @param returnXml
     * @param condMap
     */
    private void processResult(WorkSheet sheet, String returnXml, Map<String, String> condMap) throws ServiceException {
        // The reply is XML wrapped in XML: the Data node's text is parsed again as a SearchResult
        // document.
        Document doc = XmlHelper.getDoc(returnXml);
        //取出Data节点中的结果文档
        Node node = doc.selectSingleNode("/RBSPMessage/Method/Items/Item/Value/Data");
        String data = node.getText();
        log.debug("data=" + data);
        if (HelpFunction.isEmpty(data)) {
            throw new ServiceException("接口未返回任何数据行");
        }
        doc = XmlHelper.getDoc(data);

        node = doc.selectSingleNode("/SearchResult/ReturnCode");
        String code = node.getText();
        log.debug("code=" + code);
        if (HelpFunction.isEmpty(code)) {
            throw new ServiceException("未知错误!");
        }

        // Only 000 counts as success here; any other code is looked up in DragonXZErrorDesc.
        if (!"000".equals(code)) {
            throw new ServiceException(DragonXZErrorDesc.getInstance().getDesc(code));
        }

        node = doc.selectSingleNode("/SearchResult/ReturnNum");
        String numStr = node.getText();
        // The total is the server's ReturnNum, or 0 when it is empty; it is not reduced by the
        // local filtering below.
        sheet.setRowTotal(HelpFunction.isEmpty(numStr) ? 0 : Integer.parseInt(numStr));

        List<Element> rows = doc.selectNodes("/SearchResult/Results/ResultScopes/Rows/Row");

        ArrayList<HashMap<String, String>> retList = new ArrayList<HashMap<String, String>>();
        if (rows != null && rows.size() > 1) {
            // Row 0 is skipped, so data starts at index 1, and a result with one Row or none gives
            // an empty list.
            for (int i = 1; i < rows.size(); i++) {
                HashMap<String, String> row = new HashMap<String, String>();
                Element rowEl = rows.get(i);

                //取第四个Data节点
                Element dataEl = (Element) rowEl.selectNodes("Data").get(3);
                // The fields sit in the fourth Data child of each Row, so every data Row needs at
                // least four Data elements.
                List<Element> itemEls = dataEl.selectNodes("ContentItems/Item");

                //遍历结果
                for (Element itemEl : itemEls) {
                    // Column names are lower-cased to match the lower-cased keys in condMap.
                    row.put(itemEl.attributeValue("colName").toLowerCase(), itemEl.getText());
                }

                boolean checkFalg = true;
                //循环检查条件是否满足
                for (Map.Entry<String, String> entry : condMap.entrySet()) {
                    String condKey = entry.getKey();
                    log.debug("condKey={}", condKey);
                    String condValue = entry.getValue();
                    log.debug("condValue=" + condValue);
                    log.debug("row.containsKey(condKey)=" + row.containsKey(condKey));
                    log.debug("row.get(condKey)=" + row.get(condKey));
                    // A row is kept only if every condition field is present, non-empty and
                    // contains the condition value as a substring; with an empty condMap every row
                    // is kept.
                    if (!(row.containsKey(condKey) && !HelpFunction.isEmpty(row.get(condKey))
                            && row.get(condKey).indexOf(condValue) > -1)) {
                        checkFalg = false;
                    }
                    log.debug("---------------------------------------------");

                }
                //保存符合条件的数据
                if (checkFalg) {
                    retList.add(row);
                }
            }
        }
        // The stored list may hold fewer rows than the total set above, because of the condition
        // filter.
        sheet.setQueryResult(retList);
    }

    /**
     * Runs processCondition on a two-clause sample; the returned text and the filled map are
     * discarded.
     */
    public static void main(String[] args) {
        String str = "c_xm = '123' and c_age ='123'";
        processCondition(str, new HashMap<String, String>());
    }
}
