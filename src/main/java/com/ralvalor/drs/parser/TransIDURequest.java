/*
 * Converts a parsed IDURequest into the local IDUParameters. It copies the version, transaction
 * type and raw XML, then turns each IfaceTable into a Table with a trimmed name, using addRows for
 * rows and addColumns for columns. The parser's operation and condition checks are repeated here,
 * and they are skipped for the same version that the parser exempts. Nameless columns are dropped,
 * and surrounding quotes are stripped from values.
 */
package com.ralvalor.drs.parser;

import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.drs.service.IDURequest;
import com.ralvalor.drs.service.IfaceColumn;
import com.ralvalor.drs.service.IfaceRow;
import com.ralvalor.drs.service.IfaceTable;
import com.ralvalor.drs.service.impl.Column;
import com.ralvalor.drs.service.impl.IDUParameters;
import com.ralvalor.drs.service.impl.Row;
import com.ralvalor.drs.service.impl.Table;
import com.ralvalor.drs.util.DataOperateType;
import com.ralvalor.drs.util.ServiceException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 远程增删改转换为本地对象
 */
public class TransIDURequest
{
    private final static Logger log = LoggerFactory.getLogger(TransIDURequest.class);
    /**
     * 远程录入请求XML变为本地变更请求，后续操作此对象即可
     * @param iduReq
     */
    public static IDUParameters trans(IDURequest iduReq)
            throws ServiceException
    {
        if(log.isDebugEnabled())
            log.debug("转换为本地增、删、改请求...");
        IDUParameters idup = new IDUParameters();
        idup.setVersion(iduReq.getVersion());
        idup.setTransactionType(iduReq.getTransactionType());
        idup.setIduXml(iduReq.getIduXml());

        IfaceTable it;
        Table tab;

        // An empty table list gives parameters with no tables instead of an error.
        if(!HelpFunction.isEmpty(iduReq.getTable()))
        {
            for(int i = 0, isize = iduReq.getTable().size(); i < isize; i++)
            {
                it = iduReq.getTable().get(i);
                
                if(HelpFunction.isEmpty(it.getName()))
                    throw new ServiceException("表名不能为空");

                tab = new Table();
                tab.setName(it.getName().trim());
                tab.setMainTable(it.isMainTable());

                // The version flag matches the one in ParseIDUDocument, so rows that were all
                // turned into inserts there are not checked again here.
                addRows(it, tab, !"20160814".equals(idup.getVersion()));
                idup.getTables().add(tab);
            }
        }

        return idup;
    }

    private static void addRows(IfaceTable it, Table tab, boolean ifCheckDetail)
            throws ServiceException
    {
        IfaceRow ir;
        // A table without rows is rejected in both modes.
        if(HelpFunction.isEmpty(it.getRow()))
            throw new ServiceException("未提供有效的行");
        Row row;
        for(int i = 0, isize = it.getRow().size(); i < isize; i++)
        {
            ir = it.getRow().get(i);

            // 脚本解析阶段检查最基本有效性
            if(ifCheckDetail)
            {
                // Both a missing type and query are rejected, because only insert, update and
                // delete are valid here.
                if(ir.getType()==null || ir.getType()==DataOperateType.query)
                    throw new ServiceException("操作类型错误，只能是 insert,update,delete 其中之一");
                if((ir.getType()==DataOperateType.update || ir.getType()==DataOperateType.delete)
                        && HelpFunction.isEmpty(ir.getSrcCondition()))
                {
                    throw new ServiceException("表[" + tab.getName() + "]更新或删除操作必须提供条件");
                }
            }
            
            row = new Row();
            row.setType(ir.getType());
            row.setSrcCondition(ir.getSrcCondition());
            row.setOperateId(ir.getOperateId());    

            addColumns(ir, row);
            tab.getRows().add(row);
        }
    }

    /**
     * Checks the incoming column list before filtering and the kept columns after it, because
     * skipping nameless columns can empty a row.
     */
    private static void addColumns(IfaceRow ir, Row row)
            throws ServiceException
    {
        if((ir.getType()==DataOperateType.insert || ir.getType()==DataOperateType.update) && HelpFunction.isEmpty(ir.getColumn()))
            throw new ServiceException("插入和更新 操作必须提供列值");
        
        IfaceColumn ic;
        Column col;
        String temp;
        for(int i = 0, isize = ir.getColumn().size(); i < isize; i++)
        {
            ic = ir.getColumn().get(i);
            // A column without a name is dropped rather than rejected.
            if(HelpFunction.isEmpty(ic.getName()))
                continue;

            col = new Column();
            col.setName(ic.getName());
            
            // 去除首尾可能的单引号或双引号
            temp = ic.getValue().trim();
            // Quotes are stripped only when the value starts and ends with the same kind of quote.
            // For example, 'abc' becomes abc, while a value such as 'abc" is kept unchanged.
            if(temp.startsWith("\'") && temp.endsWith("\'")
                    || temp.startsWith("\"") && temp.endsWith("\""))
            {
                temp = HelpFunction.leftTrim(temp, '\'');
                temp = HelpFunction.rightTrim(temp, '\'');
                temp = HelpFunction.leftTrim(temp, '\"');
                temp = HelpFunction.rightTrim(temp, '\"');
                col.setValue(temp);
            }else
                col.setValue(temp);

            row.getColumns().add(col);
        }
        // For example, an insert row whose only column has no name passes the first check but
        // fails here.
        if((ir.getType()==DataOperateType.insert || ir.getType()==DataOperateType.update) && HelpFunction.isEmpty(row.getColumns()))
            throw new ServiceException("未提供有效列值");
    }
}
