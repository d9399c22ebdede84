/*
 * Resolves parent unit IDs and per-unit IP addresses from the local database, and uses the IP to
 * rewrite the host segment of a service URL. getPUnitId looks up the parent in v_unit_info.
 * replaceWsdlIp calls getNewIp, which fills the shared static wsdlmap from t_unit on first use and
 * reuses it afterwards. Database errors are logged and treated as having no rows.
 */
package com.ralvalor.drs.business.hn.oa;

import com.ralvalor.basecode.db.DBUtil;
import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.drs.util.DBConnectPool;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 初始化工具类
 */
public class DataInit {
    private static final Logger log = LoggerFactory.getLogger(DataInit.class);

    /**
     * Unit ID to IP map shared by all instances; it is assigned only as a fully built map, so
     * readers never see a partial one.
     */
    public static volatile Map<String, String> wsdlmap = null;

    /**
     * 根据所属单位ID获取上级单位ID
     *
     * @param unitid
     *            所属单位ID
     * @param punitid
     *            上级单位ID，当这个不为-1时，直接返回
     * @return 上级单位ID
     */
    public String getPUnitId(final String unitid, final String punitid) {
        // Stays null when the unit has no flagged row, which callers treat as a failure.
        String retId = null;
        // 当不为-1时,证明已经被赋值,直接使用
        if (!"-1".equals(punitid)) {
            return punitid;
        }
        // 单位ID为0或1时没有上级单位,直接返回
        if ("0".equals(unitid) || "1".equals(unitid)) {
            return unitid;
        }
        ArrayList<HashMap<String, String>> rows = executeLocalDb("select OASUP_UNIT_ID from v_unit_info"
        + " where c_flag='1' and OAUNIT_ID=?", new Object[] { unitid}, 1);
        if (!HelpFunction.isEmpty(rows)) {
            retId = rows.get(0).get("oasup_unit_id");
        }
        // 数据库存储值为0,这里返回自身
        if ("0".equals(retId)) {
            return unitid;
        }
        return retId;
    }

    /**
     * 本地数据库操作
     *
     * @param sql sql语句
     * @param qMaskParameters 参数信息
     * @param pageSize 最大返回尺寸
     * @return 返回的查询结果
     */
    private ArrayList<HashMap<String, String>> executeLocalDb(final String sql, final Object[] qMaskParameters,
    final int pageSize) {
        Connection conn = null;
        ArrayList<HashMap<String, String>> rows = null;
        // On any error the message is logged and rows stays null, which callers see through
        // isEmpty as no result.
        try {
            conn = DBConnectPool.getInstance().getConnection("DS-00000001");
            rows = DBUtil.query(conn, sql, qMaskParameters, null, 1, pageSize, true);
        } catch (Exception e) {
            log.error("查询数据库错误: {}", e.getMessage());
        } finally {
            // The connection is closed whether or not the query succeeded.
            if (null != conn) {
                try {
                    conn.close();
                } catch (Exception e2) {
                    log.error(e2.getMessage());
                }
                conn = null;
            }
        }
        return rows;
    }

    /**
     * 获取新的IP地址
     *
     * @param punitid 上级单位ID
     * @return 返回的新IP地址
     */
    protected String getNewIp(final String punitid) {
        // The table is loaded again while the map is null or empty, so an empty t_unit result
        // means a query on every call.
        if (HelpFunction.isEmpty(wsdlmap)) {
            Map<String, String> loaded = new HashMap<String, String>();
            // 取出地址映射表参数信息存入cache/map缓存
            ArrayList<HashMap<String, String>> rows = executeLocalDb("select unit_id,ip,c_flag1 from t_unit "
            + "where c_flag='1'", null, 1000);
            if (!HelpFunction.isEmpty(rows)) {
                String unitId = null;
                for (HashMap<String, String> map : rows) {
                    unitId = map.get("unit_id");
                    // Rows without unit_id, ip or c_flag1 are skipped; c_flag1 is only checked for
                    // presence.
                    if (HelpFunction.isEmpty(unitId) || HelpFunction.isEmpty(map.get("ip"))
                            || HelpFunction.isEmpty(map.get("c_flag1"))) {
                        continue;
                    }
                    loaded.put(unitId, map.get("ip"));
                }
            }
            wsdlmap = loaded;
        }
        // A unit with no mapped IP yields "".
        return wsdlmap.get(punitid) == null ? "" : wsdlmap.get(punitid);
    }
    /**
     * 替换地址中某段子串的IP地址
     * @param oldWsdl 原始地址
     * @param punitid 单位ID
     * @return 替换后新的wsdl地址
     */
    protected String replaceWsdlIp(final String oldWsdl, final String punitid) {
        String newWsdl = "";
        // 直接去得旧IP再去替换
        newWsdl = oldWsdl.replaceFirst(oldWsdl.substring(oldWsdl.indexOf("//") + 2, oldWsdl.indexOf("/s")),
        getNewIp(punitid));
        log.debug("'wsdl' after changed was : {}", newWsdl);
        return newWsdl;
    }
}
