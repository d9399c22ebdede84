/*
 * Fills in required columns before an insert. The step runs only when the sheet's operation type
 * is insert. For each table it fetches the required columns of the table's outside table from
 * DrsCacheService. For each row, a required column that is missing or has an empty value is given
 * its configured default. A ServiceException is thrown when that default is also empty. Rows are
 * changed in place, so later steps see the defaults.
 */
package com.ralvalor.drs.workflow.step;

import com.alibaba.fastjson.JSON;
import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.drs.model.OutsideTableColumn;
import com.ralvalor.drs.service.DrsCacheService;
import com.ralvalor.drs.service.impl.Column;
import com.ralvalor.drs.service.impl.IDUParameters;
import com.ralvalor.drs.service.impl.Row;
import com.ralvalor.drs.service.impl.Table;
import com.ralvalor.drs.util.BeanUtils;
import com.ralvalor.drs.util.DataOperateType;
import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.drs.workflow.WorkFlow;
import com.ralvalor.drs.workflow.WorkSheet;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 检查录入必填字段<br>
 * [1] 如果没有提供必填字段，使用默认值<br>
 * [1.1] 如果默认值为空，提示“必填字段【fieldEnName】，没有提供默认值”,后续代码会抛出ServiceException<br>
 */
public class CheckInsertNeedFields implements WorkFlow {

    private static final Logger log = LoggerFactory.getLogger(CheckInsertNeedFields.class);
    /**
     * The cache service is looked up once, when the class loads, so the bean must already exist at
     * that time.
     */
    private static final DrsCacheService DRS_CACHE_SERVICE = BeanUtils.getBean(DrsCacheService.class);

    @Override
    public void process(WorkSheet sheet) throws ServiceException {
        if(log.isDebugEnabled()){log.debug("CheckInsertNeedFields[检查录入必填字段]process>>>");}
        // Updates, deletes and queries pass through untouched.
        if(sheet.getDoType()!=DataOperateType.insert){
            if(log.isDebugEnabled()){log.debug("CheckInsertNeedFields[检查录入必填字段]该工作流程是非插入业务流程不执行");}
            return;
        }
        IDUParameters idup = sheet.getIdup();
        for(Table table : idup.getTables()){
            List<OutsideTableColumn> list =
                DRS_CACHE_SERVICE.getNeedColumns(table.getOutTable().getId());

            // A table with no required columns needs no per-row work.
            if(list.isEmpty()){
                if(log.isDebugEnabled()){log.debug("CheckInsertNeedFields[检查录入必填字段]没有必填字段，检查下一张表（如果多于一张表）");}
                continue;
            }
            if(log.isDebugEnabled()){log.debug("CheckInsertNeedFields[检查录入必填字段]外部表【{}】查到 {} 个必填字段【{}】",
                    table.getOutTable().getId(),list.size(),JSON.toJSONString(list));}
            for(Row row : table.getRows()){
                checkEveryColumn(list,row);
            }
        }
        if(log.isDebugEnabled()){log.debug("CheckInsertNeedFields[检查录入必填字段]process<<<");}
    }

    /**
     * For each required column, every column in the row is scanned, which makes the cost the
     * number of required columns times the row width.
     */
    private void checkEveryColumn(List<OutsideTableColumn> list,Row row) throws ServiceException{
        if(log.isDebugEnabled()){log.debug("进入checkEveryColumn()");}
        for(OutsideTableColumn otc : list){
            boolean exist = false;
            for(Column col : row.getColumns()){
                // Matching is by English field name, ignoring case, so "ID" and "id" are the same
                // column.
                if(col.getOutColumn().getFieldEnName().equalsIgnoreCase(otc.getFieldEnName())){
                    exist = true;
                    // Only an empty value is replaced. The scan stops after filling one empty
                    // match. A non-empty match is kept and the scan continues, so a later
                    // duplicate with an empty value would still be filled.
                    if(HelpFunction.isEmpty(col.getValue())){
                        col.setValue(otc.getDefaultValue());
                        //判断是否为空
                        defaultValueIsEmpty(col);
                        break;
                    }
                }
            }
            // No column with that name was sent, so a new one is built from the required-column
            // definition.
            if(!exist){
                Column col = new Column();
                col.setName(otc.getFieldEnName());
                col.setValue(otc.getDefaultValue());
                col.setOutColumn(otc);
                //判断是否为空
                defaultValueIsEmpty(col);
                // The new column is added only after the default passes the empty check, so a
                // failure leaves the row unchanged for that field.
                row.getColumns().add(col);
            }
        }
    }

    /**
     * This is shared by both paths, so an existing column and a newly created one fail with the
     * same message.
     */
    private void defaultValueIsEmpty(Column col)throws ServiceException{
        if(HelpFunction.isEmpty(col.getValue())){
            String err = "必填字段【"+col.getOutColumn().getFieldEnName()+"】，没有提供默认值";
            if(log.isErrorEnabled()){log.error(err);}
            throw new ServiceException(err);
        }
    }
}
