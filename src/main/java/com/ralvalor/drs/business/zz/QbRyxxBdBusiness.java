/*
 * Looks up a person by the sfzh value in the query condition. It calls stored procedure
 * rygl.p_get_ryxx on the output table's data source, with the result returned as an Oracle cursor
 * OUT parameter. Each cursor row becomes a map over the sheet's local mapped fields. A non-null
 * lbid code is translated by prefix into a category label stored under zzrylb. The rows and their
 * count reach the sheet through packageResult, called inside getResultSet before the finally block
 * closes everything.
 */
package com.ralvalor.drs.business.zz;

import com.ralvalor.basecode.db.DBConnectionPool;
import com.ralvalor.drs.dao.DaoService;
import com.ralvalor.drs.model.OutsideDataSource;
import com.ralvalor.drs.sql.SqlUtils;
import com.ralvalor.drs.util.DBConnectPool;
import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.drs.workflow.WorkFlow;
import com.ralvalor.drs.workflow.WorkSheet;
import com.ralvalor.drs.workflow.tools.OrganizeSql;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * 根据身份证号查询人员信息并标注人员类别
 *
 */
public class QbRyxxBdBusiness implements WorkFlow {

    private static final String RYDLBMC = "RYDLBMC";
    /**
     * zzrylb is derived by transformResult rather than read from the cursor.
     */
    private static final String ZZRYLB = "zzrylb";

    private static final String LBID = "lbid";

    @Override
    public void process(WorkSheet sheet) throws ServiceException {

        new OrganizeSql().process(sheet);

        //获取数据源
        OutsideDataSource outsideDataSource = DaoService.getDataSourceDao().getDS(sheet.getCurrOutTable().getOutdsId());
        String condition = sheet.getQueryParameters().getCondition();
        // The condition is parsed into name/value pairs. A missing sfzh yields null, which is
        // passed to the procedure as is.
        LinkedHashMap<String, String> maps = SqlUtils.fetchQueryCondition(condition);

        // 获取数据库连接
        Connection connection = DBConnectPool.getInstance().getConnection(outsideDataSource.getId());
        // A null connection and a failing isClosed call both surface as the same ServiceException
        // message.
        try {
            if(connection == null || connection.isClosed()) {
                throw new ServiceException("获取数据库连接失败！");
            }
        } catch (Exception e) {
            throw new ServiceException("获取数据库连接失败！");
        }

        // 获取用户填写的查询条件
        String sfzh = maps.get("sfzh");

        //执行sql, 获取结果
       	ResultSet resultSet = getResultSet(connection, sfzh, sheet);

    }

    /**
     * 封装查询结果
     * @param resultSet
     * @param sheet
     */
    private void packageResult(ResultSet resultSet, WorkSheet sheet) throws ServiceException {

        List<HashMap<String, String>> resultList = new LinkedList<HashMap<String, String>>();
        Long total = 0L;
        Set<String> columnKeyList = sheet.getOutLocalMapFields().keySet();
        // Map.keySet is backed by its map, so this also drops zzrylb from the sheet's field
        // mapping; it keeps getString from looking up a derived column.
        columnKeyList.remove(ZZRYLB);
        try {
            // A null cursor yields zero rows and a total of 0.
            while(resultSet != null && resultSet.next()) {
                total++;
                HashMap<String, String> resultMap = new HashMap<String, String>();
                for(String key : columnKeyList) {
                    // Each key must name a cursor column; an unknown label raises SQLException,
                    // which is rethrown as ServiceException.
                    String result = resultSet.getString(key);
                    transformResult(key, result, resultMap);
                }
                resultList.add(resultMap);

            }

            sheet.setRowTotal(total);
            sheet.setQueryResult(resultList);

        } catch (SQLException e) {
            throw new ServiceException("查询结果处理失败！" + e.getMessage());
        }

    }
    /**
     * Holds one constant whose text is a comma-separated list of lbid code prefixes.
     */
    private static enum KeyPerson {
    	//@formatter:off
        ZDRY("001001,001002,001003,001004,001005,001006,001007"),  // 公安部七类重点人员-重点人员
        ;
        //@formatter:on

        private String rylb = "";
        KeyPerson(String rylb) {
            this.rylb = rylb;
        }
    }
    /**
     * 封装返回值
     * @param key
     * @param result
     * @param resultMap
     */
    private void transformResult(String key, String result, HashMap<String, String> resultMap) {


        resultMap.put(key, result);

        // Every column is copied unchanged first; only a non-null lbid adds the derived zzrylb
        // entry.
        if (!LBID.equalsIgnoreCase(key) || result == null) {
            return;
        }
        // "005011" is tested before the broader "005" prefix; otherwise "005011..." would get the
        // general label. "005002" falls through to the next check.
        if (result.startsWith("005011")) {
            result = "部稳控人员-稳控报指挥部(55500000)";
            resultMap.put(ZZRYLB, result);
            return;
        }

        if (result.startsWith("005")) {
            result = "情报涉稳人员-稳控报指挥部(55500000)";
            resultMap.put(ZZRYLB, result);
            return;
        }

        // For example, "001003..." matches the third prefix in the list.
        List<String> rylbList = Arrays.asList(KeyPerson.ZDRY.rylb.split(","));
        for (String rylb : rylbList) {
            if(result.startsWith(rylb)) {
                result = "公安部七类重点人员-盘查无嫌疑后放行";
                resultMap.put(ZZRYLB, result);
                return;
            }
        }
        // 其它情况， 暂时显示原来的result
        resultMap.put(ZZRYLB, result);
    }

    /**
     * 执行存储过程, 获取结果
     * @param connection
     * @param sfzh
     * @return
     */
    private ResultSet getResultSet(Connection connection, String sfzh,WorkSheet sheet) throws ServiceException {

        CallableStatement cs = null;
        ResultSet resultSet = null;

        try {
            cs = connection.prepareCall("{call rygl.p_get_ryxx(?,?)}");

            cs.setString(1, sfzh);
            // OracleTypes.CURSOR ties this call to the Oracle JDBC driver.
            cs.registerOutParameter(2,oracle.jdbc.OracleTypes.CURSOR);
            cs.execute();
            resultSet = (ResultSet) cs.getObject(2);
            // packageResult must run here, while the cursor is open; by the time the method
            // returns, the ResultSet has gone through closeAll.
            packageResult(resultSet, sheet);
        } catch (SQLException e) {
            throw new ServiceException("执行存储过程失败！" + e.getMessage());
        } finally {
            DBConnectionPool.getInstance().closeAll(resultSet, cs, connection);
        }
        return resultSet;
    }

}
