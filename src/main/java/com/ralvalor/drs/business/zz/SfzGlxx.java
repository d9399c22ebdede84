/*
 * Answers a lookup by identity number with the list of related data categories for that person. It
 * reads the number from the translated where clause and fetches a flag string from the remote
 * index table gxsys_sfhm_dzb. Each set position is mapped to a name id through gxsys_value, and
 * then the local config table t_zhcx_sfzglxx is read for matching entries plus every entry marked
 * c_bs='1'. Entries not matched by name id are probed in their own source table and dropped when
 * nothing is found or the source cannot be queried. The surviving entries go into the sheet's
 * result list.
 */
package com.ralvalor.drs.business.zz;

import com.ralvalor.basecode.db.DBUtil;
import com.ralvalor.drs.dao.DaoService;
import com.ralvalor.drs.model.OutsideDataSource;
import com.ralvalor.drs.model.OutsideTable;
import com.ralvalor.drs.sql.SqlUtils;
import com.ralvalor.drs.util.DBConnectPool;
import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.drs.workflow.WorkFlow;
import com.ralvalor.drs.workflow.WorkSheet;
import com.ralvalor.drs.workflow.tools.OrganizeSql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 通过【目标库表】查询【郑州公安（远端库）】【身份证关联信息标识表】（gxsys_sfhm_dzb），如果存在，则返回主要字段;
 */
public class SfzGlxx implements WorkFlow {
    private static final Logger log = LoggerFactory.getLogger(SfzGlxx.class);

    private static final String SFZH = "sfzh";
    private static final String T_ZHCX_SFZGLXX = "t_zhcx_sfzglxx";

    /**
     * Announced to the sheet as the local result fields; it matches the four keys put into each
     * result map.
     */
    private final static String LOCALFIEDLS = "c_qqlb,c_zwmc,c_gltj,c_sjyid";

    @Override
    public void process(WorkSheet sheet) throws ServiceException {
        log.debug(">>>>>开始执行郑州身份证关联信息特殊处理类");

        //有翻译后的直接取翻译后的数据，没有取原始方案映射
        String outDsid = sheet.getCurrOutTable().getOutdsId();
        // OrganizeSql runs against this fixed data source id, and the table's own id is put back
        // afterwards, so everything below uses the original data source.
        sheet.getCurrOutTable().setOutdsId("DS-00000071");
        new OrganizeSql().process(sheet);
        sheet.getCurrOutTable().setOutdsId(outDsid);

        OutsideDataSource ods = DaoService.getDataSourceDao().getDS(sheet.getCurrOutTable().getOutdsId());

        String errorMsg = "";
        if (ods == null) {
            errorMsg = "外部数据源为null";
            throw new ServiceException(errorMsg);
        }
        log.debug("翻译后的whereSql:" + sheet.getTranslateWhereSql());
        // The parsed conditions are keyed by field name; the sfzh value may still carry SQL
        // quotes, which unquote removes before the value is bound.
        LinkedHashMap<String, String> maps = SqlUtils.fetchQueryCondition(sheet.getTranslateWhereSql());
        String sfzh = maps.get(SFZH);
        log.debug("查询的身份证号是" + sfzh);
        if (StringUtils.isBlank(sfzh)) {
            errorMsg = "身份证号查询条件不能为空";
            throw new ServiceException(errorMsg);
        }

        //只支持数据库方式的数据源
        if (ods.getDsType() != 0) {
            errorMsg = "警综平台快速关联索引表查询接口，目前只支持数据库方式";
            throw new ServiceException(errorMsg);
        }

        //郑州远端库
        Connection conn = null;
        //本地库
        Connection local_conn = null;

        List<String> al_indexs = new ArrayList<>();//存放关联项在码表中的索引
        List<String> al_nameids = new ArrayList<>();//存放关联项名称id
        Map<String, String> hm_flag = new HashMap<>();//标记已匹配的关联项名称id

        try {
            conn = DBConnectPool.getInstance().getConnection(ods.getId());
            String owner = StringUtils.isBlank(sheet.getCurrOutTable().getOwner()) ? "" : sheet.getCurrOutTable().getOwner() + ".";
            log.debug("表的owner:" + owner);
            String condition = sheet.getCurrOutTable().getCondition();
            log.debug("查询条件" + condition);
            // The table's condition is joined with "and", so it must be a complete boolean
            // expression; the number itself is bound as a parameter.
            String sql = "select gmsfhm,code from " + owner + "gxsys_sfhm_dzb where gmsfhm = ? and " + condition;
            log.debug("拼装的SQL" + sql);
            // queryCode closes conn. When no row matches it returns an empty string, which leaves
            // al_indexs empty and leads to the c_bs='1' branch.
            String code = queryCode(conn, sql, unquote(sfzh));
            log.debug("查询出的代码" + code);
            //根据码表值找到对应的索引
            for (int i = 0; i < code.length(); i++) {
                // Each '1' in the flag string marks a category at its 1-based position, so code
                // "0101" yields indexes 2 and 4; other characters are ignored.
                if (code.substring(i, i + 1).compareToIgnoreCase("1") == 0) {
                    al_indexs.add(Integer.toString(i + 1));//码表也从1算起
                }
            }

            // Needed because queryCode has already closed this connection.
            if (conn == null || conn.isClosed()) {
                conn = DBConnectPool.getInstance().getConnection(ods.getId());
            }
            String sql2 = "";
            List<HashMap<String, String>> resultList2;
            List<HashMap<String, String>> resultList3 = null;
            if (al_indexs.size() > 0) {
                sql2 = "select name_id from " + owner + "gxsys_value where param_id='20' and value in (";
                for (int i = 0; i < al_indexs.size(); i++) {
                    sql2 += i == 0 ? "'" + al_indexs.get(i) + "'" : ",'" + al_indexs.get(i) + "'";
                }
                sql2 += ")";
                log.debug("拼装的sql2" + sql2);
                resultList2 = DBUtil.query(conn, sql2);
                if (resultList2 != null && resultList2.size() > 0) {
                    for (Map<String, String> map : resultList2) {
                        al_nameids.add(map.get("name_id"));
                    }
                }
                // A mismatch is only logged, and processing continues with whatever names were
                // found.
                if (al_indexs.size() != al_nameids.size()) {
                    log.debug("索引表gxsys_sfhm_dzb中出现的关联项数" + al_indexs.size() + "和参数配置表gxsys_value中的名称数量" + al_nameids.size() + "不一致，将造成关联信息显示不完整");
                }
                if (al_nameids.size() > 0) {
                    local_conn = local_conn != null && !local_conn.isClosed() ? local_conn : (local_conn = DBConnectPool.getInstance().getLocalConnection());
                    String sql3 = "select c_qqlb,c_zwmc,c_gltj,c_sjyid,c_bs,c_sjy,c_tj,c_nameid,c_t_gltj from " + T_ZHCX_SFZGLXX + " where c_nameid in(";
                    for (int i = 0; i < al_nameids.size(); i++) {
                        sql3 += i == 0 ? "'" + al_nameids.get(i) + "'" : ",'" + al_nameids.get(i) + "'";
                        // hm_flag serves only as a set of matched name ids; the stored position is
                        // never read.
                        hm_flag.put(al_nameids.get(i), String.valueOf(i));
                    }
                    // Entries with c_bs='1' are included in addition to the matched ones, so
                    // resultList3 can be larger than al_nameids.
                    sql3 += " ) or c_bs='1'";
                    log.debug("拼装的sql3" + sql3);
                    resultList3 = DBUtil.query(local_conn, sql3);
                    if (resultList3 == null || resultList3.size() != al_nameids.size()) {
                        log.debug("警综平台索引中出现的关联项数" + al_nameids.size() + "和警务通本地快速查询关联配置表" + T_ZHCX_SFZGLXX + "数量" + (resultList3 == null ? 0 : resultList3.size()) + "不一致，将造成关联信息显示不完整");
                    }
                }
            } else {
                // When no category is flagged, only entries marked c_bs='1' are fetched.
                local_conn = local_conn != null && !local_conn.isClosed() ? local_conn : (local_conn = DBConnectPool.getInstance().getLocalConnection());
                String sql4 = "select c_qqlb,c_zwmc,c_gltj,c_sjyid,c_bs,c_sjy,c_tj,c_nameid,c_t_gltj from " + T_ZHCX_SFZGLXX + " where c_bs='1'";
                log.debug("拼装的sql4" + sql4);
                resultList3 = DBUtil.query(local_conn, sql4);
            }
            if (resultList3 != null && resultList3.size() > 0) {
                //可能会出现公共的表关联项该用户没有，需要去除这些空值
                HashMap<String, String> deleteRows = new HashMap<>();
                HashMap<String, String> secRows = new HashMap<>();
                // c is the row position in resultList3, and the output loop reads deleteRows and
                // secRows back by that index; every path through the loop must increment it.
                int c = 0;
                for (HashMap<String, String> hashMap : resultList3) {
                    String name_id = hashMap.get("c_nameid");
                    // Entries matched by name id are kept without probing and are neither deleted
                    // nor marked as probed.
                    if (hm_flag.get(name_id) != null) {
                        c++;
                        continue;
                    }

                    String sjy = hashMap.get("c_sjy");
                    String sfzhm = sfzh;
                    // A 15-digit number is widened to 18 digits for the probe query, but the
                    // displayed condition still uses the original sfzh.
                    if (sfzhm.length() == 15) {
                        sfzhm = fixPersonIDCode(sfzh);
                    }
                    String outtj = hashMap.get("c_tj");

                    OutsideTable outsideTable = null;
                    // The first outside table registered for c_sjy is used. A missing table, a
                    // non-database source or a null connection drops the entry.
                    List<OutsideTable> outsideTables = DaoService.getOutTableDao().getOutsideTable(sjy);
                    if (outsideTables != null && outsideTables.size() > 0) {
                        outsideTable = outsideTables.get(0);
                    }
                    if (outsideTable == null) {
                        deleteRows.put(String.valueOf(c), String.valueOf(c));
                        c++;
                        continue;
                    }

                    OutsideDataSource dataSource = DaoService.getDataSourceDao().getDS(outsideTable.getOutdsId());
                    if (dataSource.getDsType() != 0) {
                        deleteRows.put(String.valueOf(c), String.valueOf(c));
                        c++;
                        continue;
                    }

                    Connection connection = DBConnectPool.getInstance().getConnection(dataSource.getId());
                    if (connection == null) {
                        deleteRows.put(String.valueOf(c), String.valueOf(c));
                        c++;
                        continue;
                    }

                    String queryOwner = StringUtils.isBlank(outsideTable.getOwner()) ? "" : outsideTable.getOwner() + ".";
                    // Probes the source table for rows whose c_tj field equals the number; any
                    // returned row keeps the entry.
                    String querySql = "select * from " + queryOwner + outsideTable.getOutDataObject() + " where " + outtj + "='" + sfzhm + "'";
                    log.debug("querySql为" + querySql);
                    List<HashMap<String, String>> resulList5 = DBUtil.query(connection, querySql);
                    if (resulList5 == null || resulList5.size() <= 0) {
                        deleteRows.put(String.valueOf(c), String.valueOf(c));
                    } else {
                        secRows.put(String.valueOf(c), String.valueOf(c));
                    }
                    c++;
                }

                // The total counts surviving entries; for example, 5 entries with 2 dropped gives
                // 3.
                sheet.setRowTotal(resultList3.size() - deleteRows.size());
                sheet.getQueryParameters().setLocalFields(LOCALFIEDLS);
                for (int i = 0; i < resultList3.size(); i++) {
                    HashMap<String, String> hashMap2 = new HashMap<>();
                    if (deleteRows.get(String.valueOf(i)) == null) {
                        // Probed survivors take their condition field and source from c_t_gltj and
                        // c_sjy; index-matched entries take them from c_gltj and c_sjyid.
                        if (secRows.get(String.valueOf(i)) != null) {
                            hashMap2.put("c_qqlb", resultList3.get(i).get("c_qqlb"));
                            hashMap2.put("c_zwmc", resultList3.get(i).get("c_zwmc"));
                            // The condition is the field name, then "=", then sfzh as received
                            // from the where clause.
                            hashMap2.put("c_gltj", resultList3.get(i).get("c_t_gltj") + "=" + sfzh);
                            hashMap2.put("c_sjyid", resultList3.get(i).get("c_sjy"));
                            sheet.getQueryResultList().add(hashMap2);
                        } else {
                            hashMap2.put("c_qqlb", resultList3.get(i).get("c_qqlb"));
                            hashMap2.put("c_zwmc", resultList3.get(i).get("c_zwmc"));
                            hashMap2.put("c_gltj", resultList3.get(i).get("c_gltj") + "=" + sfzh);
                            hashMap2.put("c_sjyid", resultList3.get(i).get("c_sjyid"));
                            sheet.getQueryResultList().add(hashMap2);
                        }

                    }
                }
            } else {
                // When nothing is configured, one empty map is added, so the list is not empty
                // while the total is 0.
                sheet.setRowTotal(0L);
                HashMap<String, String> hashMap2 = new HashMap<>();
                sheet.getQueryParameters().setLocalFields(LOCALFIEDLS);
                sheet.getQueryResultList().add(hashMap2);
            }
        } catch (Exception e) {
            // Any failure inside the lookup is logged and rethrown as a ServiceException with its
            // message.
            log.error(e.getMessage(), e);
            throw new ServiceException(e.getMessage());
        }
    }

    //按身份证号查询索引表中的关联代码
    private static String queryCode(Connection conn, String sql, String sfzh) throws SQLException {
        // Returns code from the first matching row, or an empty string when there is none; conn is
        // closed in finally whatever the outcome, so callers must reopen it.
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setString(1, sfzh);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getString("code") : "";
            }
        } finally {
            conn.close();
        }
    }

    //去掉查询条件值两端的单引号
    private static String unquote(String value) {
        // Trims first. A quoted value such as '12''3' becomes 12'3, and an unquoted value is
        // returned trimmed.
        String v = value.trim();
        if (v.length() >= 2 && v.startsWith("'") && v.endsWith("'")) {
            return StringUtils.replace(v.substring(1, v.length() - 1), "''", "'");
        }
        return v;
    }

    //将15位身份证号扩展为18位，末位为计算出的校验码
    public String fixPersonIDCode(String personIDCode) {
        // Returns null unchanged, and also any value whose trimmed length is not 15. Otherwise it
        // inserts 19 after the first six digits to get 17 digits and appends a computed check
        // character.
        if (personIDCode == null) {
            return personIDCode;
        } else if (personIDCode.trim().length() != 15) {
            return personIDCode;
        } else {
            String id17 = personIDCode.substring(0, 6) + "19" + personIDCode.substring(6, 15);
            char[] code = new char[]{'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};
            // For i from 1 to 17, factor[i] is 2 to the power i modulo 11, giving 2, 4, 8, 5, 10,
            // 9, 7, 3, 6, 1 and repeating; factor[0] is unused.
            int[] factor = new int[]{0, 2, 4, 8, 5, 10, 9, 7, 3, 6, 1, 2, 4, 8, 5, 10, 9, 7};
            int[] idcd = new int[18];

            for (int i = 1; i < 18; ++i) {
                int j = 17 - i;
                // idcd[i] holds the digit i places from the right end, so idcd[1] is the last of
                // the 17 digits and idcd[0] stays unused; a non-digit throws
                // NumberFormatException.
                idcd[i] = Integer.parseInt(id17.substring(j, j + 1));
            }

            int sum = 0;

            int i;
            for (i = 1; i < 18; ++i) {
                sum += idcd[i] * factor[i];
            }

            // The weighted sum modulo 11 indexes code. A sum of 24 gives 2 and check X, and a sum
            // of 33 gives 0 and check 1.
            i = sum % 11;
            String lastCheckBit = String.valueOf(code[i]);
            return id17 + lastCheckBit;
        }
    }
}
