/*
 * Runs a query against a remote node service through the RbspCall client and stores the parsed
 * rows on the WorkSheet. process accepts only query operations. It builds the SQL with
 * OrganizeSql, looks up the data source of the current outside table, builds a client with
 * createCall and a parameter map with generateParams, then invokes the call. The XML reply must
 * pass checkError before fatchQueryResult reads it. Both read the same Items/Item/Value/Row
 * elements, and checkError makes sure there is at least one row with a success code in its first
 * cell. Every failure surfaces as a ServiceException.
 */
package com.ralvalor.drs.business.xa;

import com.dragonsoft.node.adapter.comm.RbspCall;
import com.dragonsoft.node.adapter.comm.RbspService;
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
 * 巨龙接口查询工作流处理
 */
public class DragonSoft implements WorkFlow {

    private static final Logger log = LoggerFactory.getLogger(DragonSoft.class);

    /**
     * Any operation type other than query reaches the else branch and is rejected, so this flow
     * serves reads only.
     */
    public void process(WorkSheet sheet) throws ServiceException {
        //仅支持查询操作
        if(DataOperateType.query == sheet.getDoType()){  //查询操作
            // OrganizeSql must run first because generateParams reads the translated where clause
            // that this step leaves on the sheet.
            new OrganizeSql().process(sheet);  //构建Sql
            QueryRequest rp = sheet.getQueryParameters(); //获取入参
            OutsideTable ot = sheet.getCurrOutTable();  //获取表配置中数据信息
            // The table's outdsId selects the data source. Its username becomes the sender id and
            // its url becomes the host part of the endpoint.
            OutsideDataSource ds = DaoService.getDataSourceDao().getDS(ot.getOutdsId());  //获取数据源

            log.debug("开始生成请求客户端。。。");
            RbspCall call = createCall(ds.getUsername(), ot.getOwner(),ds.getUrl(), rp.getUuInfo());
            Map<String, Object> params = generateParams(sheet,ot); //生成调用客户端需要的参数map
            String result = call.invoke(params);

            log.debug("result:" + result);
            // An empty reply and an unparsable reply raise different exceptions before any element
            // is read.
            if(HelpFunction.isEmpty(result)){
                throw new ServiceException("巨龙接口返回为空");
            }
            //解析巨龙返回结果
            Document retDoc = XmlHelper.getDoc(result);
            if(null == retDoc){
                throw new ServiceException("巨龙接口返回XML格式异常");
            }
            // method is null when the root has no Method child; checkError turns that case into an
            // exception.
            Element method = retDoc.getRootElement().element("Method");
            checkError(method);  //检查是否包含错误结果
            fatchQueryResult(sheet, method);  //解析结果信息
        }else{
            throw new ServiceException("巨龙接口不支持采集操作");
        }
    }

    /**
     * 构造该巨龙service的客户端
     * @param senderId    数据源的username
     * @param serviceId  本次表配置的owner
     * @param serviceUrl   数据源的url  服务地址
     * @param userInfo   用户信息
     */
    private RbspCall createCall(String senderId, String serviceId, String serviceUrl,
                                UserUnitInfo userInfo) {
        // The card id, department and name from the caller's unit info are attached to the
        // service, so they travel with each call made from it.
        log.debug("createCall方法中 senderId:"+ senderId +"serviceId:"+ serviceId);
        RbspService service = new RbspService(senderId, serviceId);
        service.setUserCardId(userInfo.getPoliceSfzh());
        log.debug("PoliceSfzh:"+ userInfo.getPoliceSfzh());
        service.setUserDept(userInfo.getUnitCode());
        log.debug("UnitCode:"+ userInfo.getUnitCode());
        service.setUserName(userInfo.getPoliceName());
        log.debug("PoliceName:"+ userInfo.getPoliceName());
        RbspCall call = service.createCall();
        call.setUrl("http://" + serviceUrl + "/node");
        log.debug("url:" + "http://" + serviceUrl + "/node");
        //Call Method: "Query"
        call.setMethod("Query");
        return call;
    }

    /**
     * 生成调用巨龙客户端的参数
     * @param sheet
     * @param ot  表配置信息
     */
    private Map<String, Object> generateParams(WorkSheet sheet,OutsideTable ot){
        Map<String, Object> params = new HashMap<String, Object>();

        //传给webservice的参数值
        int pageNumber = sheet.getQueryParameters().getPageNumber();
        int pageSize =   sheet.getQueryParameters().getPageSize();

        // The object code is the part of the table id after its last dot, upper-cased:
        // "a.b.person" gives "PERSON". An id without a dot is used whole because lastIndexOf
        // returns -1 and the substring starts at 0.
        params.put("DataObjectCode", ot.getId().substring(ot.getId().lastIndexOf(".")+1).toUpperCase());  //数据对象名称
        log.debug("DataObjectCode:"+ ot.getId().substring(ot.getId().lastIndexOf(".")+1).toUpperCase());
        params.put("InfoCodeMode", "1");  //固定值
        params.put("Condition", sheet.getTranslateWhereSql());//插入翻译后的where条件
        params.put("PageNum", pageNumber);   //page
        params.put("RowsPerPage", pageSize ); //每页条数
        log.debug("Condition:"+ sheet.getTranslateWhereSql());

        //设置需要返回对应的字段
        //获取映射表中数据
        Iterator<String> it =  sheet.getOutLocalMapFields().keySet().iterator();
        List<String> qFieldList =new ArrayList<>();
        while (it.hasNext()){
            qFieldList.add(it.next());
        }
        params.put("RequiredItems", qFieldList.toArray(new String[qFieldList.size()]));
        return params;
    }

    /**
     * 得到解析巨龙返回的数据  并保存到sheet 中
     * @param sheet
     * @param method
     */
    private void fatchQueryResult(WorkSheet sheet, Element method){
        // Row 0 holds the status code that checkError tests, row 1 holds the column names, and
        // rows from index 2 on hold data. Fewer than two rows therefore means no header, and the
        // result is empty.
        List<Element> rowList = method.selectNodes("Items/Item/Value/Row");//查询数据结果对应的行所有值
        if(rowList.size() < 2){  //无列名行时返回空结果
            sheet.setRowTotal(0);
            sheet.setQueryResult(new ArrayList<HashMap<String,String>>());
            return;
        }

        List<Element> cols = rowList.get(1).elements();//得到列
        // The total counts only the data rows in this reply; for example, five Row elements give
        // 3.
        int rowTotal = rowList.size()-2;
        log.debug("记录总数："+ rowTotal);
        sheet.setRowTotal(rowTotal);   //设置总记录数

        ArrayList<HashMap<String,String>> rows = new ArrayList<>();
        int startIndex = 2;
        for(int x=startIndex; x<rowList.size();x++){  //第三行为真实数据
            List<Element> dataRows = rowList.get(x).elements();
            HashMap<String,String> row = new HashMap<>();
            for(int y=0;y<dataRows.size();y++){
                // Each cell is keyed by the header cell at the same position, so a column name
                // that appears twice keeps only the later value.
                row.put(cols.get(y).getTextTrim(), dataRows.get(y).getTextTrim());
            }
            rows.add(row);
        }
        sheet.setQueryResult(rows); //保存数据信息
    }

    /**
     * A blank code gets a fixed unknown-code text; any other code is looked up in the
     * DragonWSErrorDesc table.
     */
    private String getErrorDesc(String code){
        if(HelpFunction.isEmpty(code)){
            return "未知错误代码";
        }
        return DragonWSErrorDesc.getInstance().getDesc(code);
    }

    /**
     * 检查是否有错
     * @param method
     */
    private void checkError(Element method) throws ServiceException {
        if(null == method){
            throw new ServiceException("巨龙接口返回格式错误");
        }
        // A Failure element's Code and Comment are joined into the message, and this check comes
        // before the row status is read.
        Element failure = method.element("Failure");
        if(failure != null){  //是否有错误节点
            //错误信息
            throw new ServiceException("巨龙接口错误："+ failure.elementTextTrim("Code") + "," + failure.elementTextTrim("Comment"));
        }

        List<Element> rowList = method.selectNodes("Items/Item/Value/Row");//查询数据结果对应的行所有值
        if(null == rowList || rowList.isEmpty()){
            throw new ServiceException("[92003]: 巨龙接口未返回任何数据行");
        }
        Element firstRow = rowList.get(0);  //得到第一行
        List<Element> firstRowCols = firstRow.elements();
        // Only the first cell of the first row is read as the status. Any value other than "00" or
        // "000" fails, with its text resolved by getErrorDesc.
        Element firstCol = firstRowCols.get(0); //得到第一列
        String retCode = firstCol.getTextTrim();
        if(!"00".equals(retCode) && !"000".equals(retCode)){
            // 返回错误
            log.error("巨龙接口返回错误消息，retCode=" + getErrorDesc(retCode));
            throw new ServiceException(getErrorDesc(retCode));
        }
    }
}
