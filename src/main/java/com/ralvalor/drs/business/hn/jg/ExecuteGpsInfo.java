/*
 * Writes GPS collection records to a database with one stored-procedure call per input row.
 * process lets OrganizeSql work on the sheet first, then calls doOperate. doOperate reads the
 * first input table, picks the known columns out of each row, derives a type code from the status
 * column, and calls proc_gps_info on a pooled connection for the current output table's data
 * source. Each row gets its own connection, which is committed and then closed. The first failing
 * row raises ServiceException, and rows after it are not written.
 */
package com.ralvalor.drs.business.hn.jg;

import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.drs.service.impl.Column;
import com.ralvalor.drs.service.impl.Row;
import com.ralvalor.drs.service.impl.Table;
import com.ralvalor.drs.util.DBConnectPool;
import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.drs.util.StringUtil;
import com.ralvalor.drs.workflow.WorkFlow;
import com.ralvalor.drs.workflow.WorkSheet;
import com.ralvalor.drs.workflow.tools.OrganizeSql;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExecuteGpsInfo implements WorkFlow{
    private static final Logger log = LoggerFactory.getLogger(ExecuteGpsInfo.class);
    
    @Override
    public void process(WorkSheet sheet) throws ServiceException {
        log.debug("进入ExecuteGpsInfo--->process方法，开始处理业务!");
        //如果入参和出参字典表配的都是SQL，那么SQL语句在此处组装，动态SQL的配置方式将这一步组装SQL的去掉就可以了
        OrganizeSql organizeSql = new OrganizeSql();
    	organizeSql.process(sheet);
    	
        doOperate(sheet);
        log.debug("退出ExecuteGpsInfo--->process方法，结束处理业务!");
    }
    
    /**
     * 逐行调用存储过程proc_gps_info写入GPS采集信息
     * @param sheet
     */
    public void doOperate(WorkSheet sheet) throws ServiceException{
    	log.debug("进入ExecuteGpsInfo-->doOperate方法处理郴州GPS采集");
    	//获取外表
        Table table=sheet.getIdup().getTables().get(0);
        List<Row> rows=table.getRows();
        for(int i=0;i<rows.size();i++){//行
            // All fields reset to "" for every row, so a column missing from one row can never
            // carry over the previous row's value.
            String deviceId = "";//设备码
            String policeNo = "";//警号
            String longTitude = "";//经度
            String laTitude = "";//纬度
            String velocity = "";//速度
            String bearing = "";//方位
            String status = "";//状态
            String type = "";//上线类型
            List<Column> columns=rows.get(i).getColumns();
            for (int j = 0; j < columns.size(); j++) {//列
                String colName=columns.get(j).getName();
                String colVal=columns.get(j).getValue();
               // Names match case-insensitively, and a name that occurs twice in a row keeps its
               // last value. No column supplies the type; it is derived from status below.
               if("C_DEVICEID".equalsIgnoreCase(colName)){
            	   deviceId=colVal;
               }
               if("C_POLICENO".equalsIgnoreCase(colName)){
            	   policeNo=colVal;
               }
               if("C_LONGTITUDE".equalsIgnoreCase(colName)){
            	   longTitude=colVal;
               }
               if("C_LATITUDE".equalsIgnoreCase(colName)){
            	   laTitude=colVal;
               }
               if("C_VELOCITY".equalsIgnoreCase(colName)){
            	   velocity=colVal;
               }
               if("C_BEARING".equalsIgnoreCase(colName)){
            	   bearing=colVal;
               }
               if("C_STATUS".equalsIgnoreCase(colName)){
            	   status=colVal;
               }
            } //对一行数据操作完了
            log.debug("status="+status);
            //如果状态字段不为空就是1代表上线，0代表下线
            //状态字段为空，就是上传采集到的信息
            if(HelpFunction.isEmpty(status)){
            	type="2";
            	log.debug("上传GPS信息!");
            }else if("1".equals(status)){
            	type="1";
            	log.debug("上线!");
            }else if("0".equals(status)){
            	type="0";
            	log.debug("下线!");
            }
            log.debug("type="+type);
            // The connection is fetched per row for the output table's data source id and closed
            // in the finally block, so no connection outlives its row.
            Connection con = DBConnectPool.getInstance().getConnection(sheet.getCurrOutTable().getOutdsId());
            try {
                CallableStatement proc = null;
                // The eight placeholders bind in order: device id, police number, longitude,
                // latitude, velocity, bearing, status, type. This order must match the procedure's
                // parameter list.
                proc = con.prepareCall("{ call proc_gps_info (?,?,?,?,?,?,?,?) }");
                // nvl supplies defaults: the text "null" for the identifiers and status, "0.0" for
                // the four numeric fields, and "2" for type.
                proc.setString(1, StringUtil.nvl(deviceId,"null"));
                proc.setString(2, StringUtil.nvl(policeNo,"null"));
                proc.setString(3, StringUtil.nvl(longTitude,"0.0"));
                proc.setString(4, StringUtil.nvl(laTitude,"0.0"));
                proc.setString(5, StringUtil.nvl(velocity,"0.0"));
                proc.setString(6, StringUtil.nvl(bearing,"0.0"));
                proc.setString(7, StringUtil.nvl(status,"null"));
                proc.setString(8, StringUtil.nvl(type,"2"));
                proc.execute();
                // Each row is committed on its own, so rows written before a later failure stay in
                // the database.
                con.commit();
                // This is set again after every successful row; when the table has no rows it is
                // never set.
                sheet.setReturnResult("0||ok");
            } catch (Exception e) {
                String err = "";
                err = "执行存储过程proc_gps_info出错，"+e.getMessage();
                // Every exception in the block, from prepareCall through commit, is wrapped with
                // the procedure name and its message, which ends the loop.
                throw new ServiceException(err);
            }finally{
                try {
                    if (con != null)
                        con.close();
                } catch (Exception e) {
                    // A failed close is only printed and logged, so it never replaces the row's
                    // outcome or an exception already in flight.
                    e.printStackTrace();
                    log.debug("关闭数据库连接时出错,"+e.getMessage());
                }
            }
        }
    }
}
