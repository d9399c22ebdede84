/*
 * Checks the privilege string of the outside table against the kind of operation requested. A
 * query is checked only against the sheet's current outside table. Any other operation type walks
 * every table and row in the sheet's IDUParameters and checks each row by its own type. The first
 * failure throws a ServiceException with a numbered error code, and nothing is changed on success.
 */
package com.ralvalor.drs.workflow.step;

import com.ralvalor.drs.model.OutsideTable;
import com.ralvalor.drs.service.impl.IDUParameters;
import com.ralvalor.drs.service.impl.Row;
import com.ralvalor.drs.service.impl.Table;
import com.ralvalor.drs.util.DataOperateType;
import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.drs.workflow.WorkFlow;
import com.ralvalor.drs.workflow.WorkSheet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 检查外部数据源操作类型权限
 */
public class CheckOutDSPrivilegesImpl implements WorkFlow {

    private static final Logger log = LoggerFactory.getLogger(CheckOutDSPrivilegesImpl.class);

    @Override
    public void process(WorkSheet sheet) throws ServiceException {
        if(log.isDebugEnabled()){log.debug("CheckOutDSPrivileges[检查外部数据源操作类型权限]process>>>");}
        if(sheet.getDoType()==DataOperateType.query){
            if(log.isDebugEnabled()){log.debug("CheckOutDSPrivileges[检查外部数据源操作类型权限]查询>>>");}
            // The checks use indexOf, so they test for a single character anywhere in the string:
            // privileges "13" allow queries through "1", and "2" also allows them.
            OutsideTable outTable = sheet.getCurrOutTable();
            //权限含“1”或“2”时允许查询
            if(outTable.getPrivileges().indexOf("1") !=-1 ||
                    outTable.getPrivileges().indexOf("2") !=-1){}
            else{
                log.error("CheckOutDSPrivileges[检查外部数据源操作类型权限]当前数据源【{}】权限配置为【{}】，禁止查询。{}",
                        outTable.getId(),
                        outTable.getPrivileges(),
                        "[50001]: 当前资源禁止查询");
                throw new ServiceException("[50001]: 当前资源禁止查询");
            }
            if(log.isDebugEnabled()){log.debug("CheckOutDSPrivileges[检查外部数据源操作类型权限]查询<<<");}
        }
        else{
            if(log.isDebugEnabled()){log.debug("CheckOutDSPrivileges[检查外部数据源操作类型权限]录入>>>");}
            // This branch covers every non-query type, because the row types decide what is
            // checked.
            IDUParameters cudp = sheet.getIdup();
            for(Table table : cudp.getTables()){
                // A privilege string that is exactly "1" skips all row checks. For example, "13"
                // is checked: an insert row passes because it contains "3", while an update row
                // fails with 50003 because it has no "4".
                OutsideTable outTable = table.getOutTable();
                //权限仅为“1”时不检查；否则新增需含“3”，修改需含“4”，删除需含“5”
                if("1".equals(outTable.getPrivileges())){continue;}
                // Rows whose type is not insert, update or delete match no branch below and are
                // not checked.
                for(Row row : table.getRows()){
                    if(row.getType()==DataOperateType.insert){
                        if(outTable.getPrivileges().indexOf("3") ==-1){
                            log.error("CheckOutDSPrivileges[检查外部数据源操作类型权限]:{}",
                                    "[50002]: 当前资源禁止使用 新增,请修改操作类型（operationType）值");
                            throw new ServiceException("[50002]: 当前资源禁止使用 新增,请修改操作类型（operationType）值");
                        }
                    }
                    else if(row.getType()==DataOperateType.update){
                        if(outTable.getPrivileges().indexOf("4") ==-1){
                            log.error("CheckOutDSPrivileges[检查外部数据源操作类型权限]:{}",
                                    "[50003]: 当前资源禁止使用 修改,请修改操作类型（operationType）值");
                            throw new ServiceException("[50003]: 当前资源禁止使用 修改,请修改操作类型（operationType）值");
                        }
                    }
                    else if(row.getType()==DataOperateType.delete){
                        // Delete needs "5". Checking stops at the first failing row, so later
                        // tables are not looked at.
                        if(outTable.getPrivileges().indexOf("5") ==-1){
                            log.error("CheckOutDSPrivileges[检查外部数据源操作类型权限]:{}",
                                    "[50004]: 当前资源禁止使用 删除,请修改操作类型（operationType）值");
                            throw new ServiceException("[50004]: 当前资源禁止使用 删除,请修改操作类型（operationType）值");
                        }
                    }
                }
            }
            if(log.isDebugEnabled()){log.debug("CheckOutDSPrivileges[检查外部数据源操作类型权限]录入<<<");}
        }
        if(log.isDebugEnabled()){log.debug("CheckOutDSPrivileges[检查外部数据源操作类型权限]process<<<");}
    }

}
