/*
 * Parses a dom4j XML insert/update/delete request into an IDURequest made of IfaceTable, IfaceRow
 * and IfaceColumn objects. parse reads the header fields and picks a layout by Version. The legacy
 * layout, which is also used when Version is missing, holds one flat table and goes to
 * oldIDURequest. Every other version goes through addTables, then setRows, then setColumns. For
 * one specific version the per-row operate and condition checks are skipped and every row becomes
 * an insert. Any format problem throws ServiceException, and the document's full XML text is
 * stored on the request at the end.
 */
package com.ralvalor.drs.parser;

import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.drs.service.IDURequest;
import com.ralvalor.drs.service.IfaceColumn;
import com.ralvalor.drs.service.IfaceRow;
import com.ralvalor.drs.service.IfaceTable;
import com.ralvalor.drs.util.DataOperateType;
import com.ralvalor.drs.util.ServiceException;

import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 分析增删改XML到本地请求对象，后续需要把此对象转换为本地操作对象
 */
public class ParseIDUDocument
{
    private final static Logger log = LoggerFactory.getLogger(ParseIDUDocument.class);

    /**
     * 解析远程增删改请求，返回本地对象
     * 
     * @param doc
     */
    @SuppressWarnings("unchecked")
    public static IDURequest parse(Document doc) throws ServiceException
    {
        log.debug("解析录入请求XML...");
        Element root = doc.getRootElement();
        IDURequest iduReq = new IDURequest();
        // elementTextTrim yields null when the element is absent, so a missing Version counts as
        // empty and gets the legacy default below.
        iduReq.setVersion(root.elementTextTrim("Version"));
        if(HelpFunction.isEmpty(iduReq.getVersion()))
        {
            iduReq.setVersion("20071114");
        }
        iduReq.setUserId(root.elementTextTrim("UserId"));
        // The value 1 is passed to getInt as the fallback for TransactionType.
        iduReq.setTransactionType(HelpFunction.getInt(root
                .elementTextTrim("TransactionType"), 1));
        
        log.debug("Version="+iduReq.getVersion());
        
        // In the legacy layout, Table, Operate, Condition and Row sit directly under the root
        // instead of inside Tables.
        if("20071114".equals(iduReq.getVersion()))
        {
            oldIDURequest(iduReq, root);
        }else
        {
            Element tables = root.element("Tables");
            if(tables==null)
                throw new ServiceException("格式错误，缺少 Tables 元素");
    
            // Every child element of Tables is treated as a table, whatever its tag name.
            List<Element> tableList = tables.elements();
            if(tableList.isEmpty())
                throw new ServiceException("格式错误，缺少 Table 元素");
            // The flag is false only for the one version that skips the detail checks, which makes
            // setRows treat every row as an insert.
            addTables(iduReq, tableList, !"20160814".equals(iduReq.getVersion()));
        }
        // The XML is serialized after parsing so that the request keeps the raw text for later
        // stages.
        iduReq.setIduXml(doc.asXML());

        return iduReq;
    }

    /**
     * Builds a single main table with exactly one row from the legacy flat layout and appends it
     * to the request.
     */
    private static void oldIDURequest(IDURequest iduReq, Element root)
            throws ServiceException
    {
        log.debug("解析旧协议录入文档...");
        IfaceTable it = new IfaceTable();
        it.setName(root.elementTextTrim("Table"));
        if(HelpFunction.isEmpty(it.getName()))
            throw new ServiceException("表名不能为空");
        it.setMainTable(true);

        IfaceRow ir = new IfaceRow();
        try
        {
            // Any exception from valueOf, including one from a missing Operate element, is
            // reported as an invalid operation type.
            ir.setType(DataOperateType.valueOf(root.elementTextTrim("Operate")));
        }
        catch(Exception e)
        {
            throw new ServiceException("操作类型错误，只能是 insert,update,delete 其中之一");
        }
        ir.setSrcCondition(root.elementTextTrim("Condition"));
        // Insert rows may omit Condition, but a Condition that is present is still stored.
        if((ir.getType()==DataOperateType.update || ir.getType()==DataOperateType.delete)
                && HelpFunction.isEmpty(ir.getSrcCondition()))
        {
            throw new ServiceException("表[" + it.getName() + "]更新或删除操作必须提供条件");
        }
        
        // data
        Element eRow = root.element("Row");
        if(eRow==null)
            throw new ServiceException("缺少Row元素");
        // Each child element of Row becomes a column named by its tag as written, without the
        // lowercasing that setColumns applies.
        List<Element> columns = eRow.elements();
        for(Element eCol : columns)
        {
            IfaceColumn ic = new IfaceColumn();
            ic.setName(eCol.getName());
            ic.setValue(eCol.getTextTrim());
            ir.getColumn().add(ic);
        }
        // A delete may have no columns, but insert and update need at least one.
        if((ir.getType()==DataOperateType.insert || ir.getType()==DataOperateType.update) && HelpFunction.isEmpty(ir.getColumn()))
            throw new ServiceException("未提供有效列值");

        it.getRow().add(ir);

        iduReq.getTable().add(it);
    }

    private static void addTables(IDURequest iduReq, List<Element> tableList, boolean ifCheckDetail)
            throws ServiceException
    {
        for(Element eTab : tableList)
        {
            IfaceTable table = new IfaceTable();
            // The table is appended before its name is validated, so on failure the request is
            // partly filled, but parse then throws and never returns it.
            iduReq.getTable().add(table);

            table.setName(eTab.elementTextTrim("Name"));
            // The table is main only when IsMain parses to 1; when IsMain is missing, the fallback
            // 0 makes it non-main.
            table.setMainTable(HelpFunction.getInt(eTab
                            .elementTextTrim("IsMain"), 0) == 1);
            if(HelpFunction.isEmpty(table.getName()))
            {
                throw new ServiceException("格式错误，检测表时发现表名为空");
            }
            @SuppressWarnings("unchecked")
            List<Element> rows = eTab.elements("Row");
            if(rows.isEmpty())
            {
                throw new ServiceException("表【" + table.getName() + "】没有包含数据行");
            }
            setRows(table, rows, ifCheckDetail);
        }
    }

    private static void setRows(IfaceTable table, List<Element> rows, boolean ifCheckDetail)
            throws ServiceException
    {
        for(Element eRow : rows)
        {
            IfaceRow row = new IfaceRow();
            table.getRow().add(row);

            // This is the detailed path: the row's operation comes from Operate, a condition is
            // required for update and delete, and Data is required for insert and update.
            if(ifCheckDetail)
            {
                String operate = null;
                try
                {
                    operate = eRow.elementTextTrim("Operate");
                    row.setType(DataOperateType.valueOf(operate));
                }
                catch(Exception e)
                {
                    throw new ServiceException("操作类型错误，只能是 insert,update,delete 其中之一");
                }
                if(row.getType() == DataOperateType.update
                        || row.getType() == DataOperateType.delete)
                {
                    // Condition is read only for update and delete, so an insert row leaves its
                    // condition unset.
                    row.setSrcCondition(eRow.elementTextTrim("Condition"));
                    if(HelpFunction.isEmpty(row.getSrcCondition()))
                    {
                        throw new ServiceException("表[" + table.getName() + "]更新或删除操作必须提供条件");
                    }
                }
                if(row.getType() == DataOperateType.insert
                        || row.getType() == DataOperateType.update)
                {
                    // Delete rows never read Data, so any Data under them is ignored.
                    Element data = eRow.element("Data");
                    if(data==null)
                        throw new ServiceException("缺少Data元素");
                    @SuppressWarnings("unchecked")
                    List<Element> columns = data.elements();
                    if(columns.isEmpty())
                        throw new ServiceException("Data下未包含任何数据字段");
                    setColumns(table.getName(), row, columns);
                }
            }
            else 
            {
                // Here Operate is ignored and every row is an insert. Condition is copied even if
                // empty, and Data is optional, but when Data is present it must hold at least one
                // field.
                row.setType(DataOperateType.insert);
                row.setSrcCondition(eRow.elementTextTrim("Condition"));
                Element data = eRow.element("Data");
                 if (null != data) {
                    @SuppressWarnings("unchecked")
                    List<Element> columns = data.elements();
                    if(columns.isEmpty())
                        throw new ServiceException("Data下未包含任何数据字段");
                    setColumns(table.getName(), row, columns);
                 }
            }
            
        }
    }

    private static void setColumns(String localTableName, IfaceRow row, List<Element> columns)
            throws ServiceException
    {
        for(Element eCol : columns)
        {
            IfaceColumn col = new IfaceColumn();
            row.getColumn().add(col);
            
            // Column names are lowercased, so <UserName>abc</UserName> becomes name "username"
            // with value "abc".
            col.setName(eCol.getName().toLowerCase());
            col.setValue(eCol.getTextTrim());
        }
    }

}
