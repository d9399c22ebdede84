/*
 * Runs a fixed sequence of named SQL statements to adjust older data: bulk corrections, two update
 * triggers, key generation, then two insert triggers. Each step runs only if the previous one
 * succeeded. The first failure returns a message, and null means every step passed.
 */
package com.ralvalor.drs.util;

import com.ralvalor.basecode.db.HibernateUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>Title: UpdateOldDataEnv</p>
 * 说明：校正旧数据环境
 * 
 */
public class UpdateOldDataEnv {
	private static final Logger log = LoggerFactory.getLogger(UpdateOldDataEnv.class); 
    
	/**
	 * Resolved once when the class loads; every statement here goes through this helper.
	 */
	private static final HibernateUtil hu = BeanUtils.getBean(HibernateUtil.class);
	
	/***************************************************************************
     * 方法说明：校正旧数据环境
     **************************************************************************/
	public static String executeUpdate() {
        log.debug("进入 executeUpdate() ...");
        
        // These are names of mapped queries, not SQL text; a helper result of -1 is treated as
        // failure.
        String[] sqlNames = {
        		"sql_update_outds_ds_type",
        		"sql_update_outds_null_db_type",
        		"sql_update_outds_oracle_db_type",
        		"sql_update_local_table",
        		"sql_update_outds_sqlserver_db_type",
        		"sql_update_outds_mysql_db_type",
        		"sql_update_local_column",
        		"sql_update_out_table_grade",
        		"sql_update_out_table_distributary",
        		"sql_update_out_column"
        		};
        
        int result = hu.executeSql(sqlNames);
        
        if(result == -1) {
            return "执行数据校正时错误";
        }
        
        // The update triggers exist before the key-generation statements below run, and the insert
        // triggers are created only after them.
        String ret = alterTrigger("sql_create_tri_dsmap_id_update");
        if (ret != null) {
        	return ret;
        }
        
        ret = alterTrigger("sql_create_tri_outcolumn_id_update");
        if (ret != null) {
        	return ret;
        }
        
        sqlNames = new String[]{"sql_update_dsmap_id", "sql_update_outcolumn_id"};
        
        result = hu.executeSql(sqlNames);
        
        if(result == -1) {
        	return "执行生成主健时错误";
        }
        
        ret = alterTrigger("sql_create_tri_dsmap_id_insert");
        if (ret != null) {
        	return ret;
        }
        
        ret = alterTrigger("sql_create_tri_outcolumn_id_insert");
        if (ret != null) {
        	return ret;
        }

        return null;
    }
	
	/**
	 * Looks up the query text by name through a Hibernate session but executes it on a local JDBC
	 * connection. It returns null on success, or an error message naming the query.
	 */
	private static String alterTrigger(String sqlName) {
		Session se = null;
		Connection con = null;
		Statement smt = null;
		
		try {
			se = hu.getSession();
			String sql = se.getNamedQuery(sqlName).getQueryString();
			log.debug("sql=" + sql);
			con = DBConnectPool.getInstance().getLocalConnection();
			
			if (con == null) {
				return "获取本地数据库连接失败";
			}
			
			smt = con.createStatement();
			smt.execute(sql);
			
		} catch (HibernateException he) {
			log.error(he.getMessage());
            return "创建更新触发器 " + sqlName + " 时错误，获取执行语句失败";
		} catch (SQLException e) {
			log.error(e.getMessage());
			return "创建更新触发器 " + sqlName + " 时错误";
		} finally {
            // Statement and connection are released first, then the session, on every path
            // including the early returns.
            com.ralvalor.basecode.db.DBUtil.closeAll(null, smt, con);
            try {
                if (se != null)
                    se.close();
            } catch (Exception e2) {
            }
            se = null;
		}
		
		return null;
	}
}
