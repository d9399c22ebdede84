package com.ralvalor.basecode.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.zaxxer.hikari.HikariDataSource;

/**
 * DBUtil against the local MariaDB (user drs/drs, created by scripts/services.sh), through a HikariCP pool
 * built the way drs.util.DBConnectPool builds one for a MySQL outside data source.
 */
public class DBUtilTest {

    private static final String TABLE = "dbutil_test_t";

    private static HikariDataSource ds;

    /**
     * Opens an unpooled connection with no default database, so statements through it must qualify
     * the table with drs_ext.
     */
    private static Connection direct() throws Exception {
        Class.forName(DBConnectionPool.getDriverClass(DBConnectionPool.DB_TYPE_MYSQL));
        return DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/?useSSL=false", "drs", "drs");
    }

    @BeforeClass
    public static void createTable() throws Exception {
        Connection c = direct();
        try {
            Statement st = c.createStatement();
            st.execute("create database if not exists drs_ext");
            st.execute("drop table if exists drs_ext." + TABLE);
            st.execute("create table drs_ext." + TABLE
                    + " (id int primary key, xm varchar(20), xb char(1), csrq date) engine=InnoDB");
            // Row i gets xm "p" + i and csrq 2000-01-i; for i = 5 that is (5, 'p5', '1',
            // '2000-01-05').
            for (int i = 1; i <= 10; i++) {
                st.execute(String.format("insert into drs_ext.%s values (%d, 'p%d', '1', '2000-01-%02d')", TABLE, i, i, i));
            }
        } finally {
            c.close();
        }
        ds = new HikariDataSource();
        ds.setDriverClassName(DBConnectionPool.getDriverClass(DBConnectionPool.DB_TYPE_MYSQL));
        ds.setJdbcUrl(DBConnectionPool.getDBLinkUrl(DBConnectionPool.DB_TYPE_MYSQL, "127.0.0.1", 3306, "drs_ext", true,
                "UTF-8") + "&useSSL=false");
        ds.setUsername("drs");
        ds.setPassword("drs");
        ds.setAutoCommit(false);
        // With at most two connections, tests that take a fresh pooled connection for each DBUtil
        // call only keep running if those calls hand the connections back.
        ds.setMaximumPoolSize(2);
        ds.setConnectionTestQuery(DBConnectionPool.getTestSqlWithDB(DBConnectionPool.DB_TYPE_MYSQL));
    }

    @AfterClass
    public static void dropTable() throws Exception {
        if (ds != null) {
            ds.close();
        }
        Connection c = direct();
        try {
            c.createStatement().execute("drop table if exists drs_ext." + TABLE);
        } finally {
            c.close();
        }
    }

    /**
     * Collects the "id" value of each row as a string, in row order, for list comparisons.
     */
    private static List<String> ids(List<HashMap<String, String>> rows) {
        List<String> ids = new ArrayList<String>();
        for (HashMap<String, String> row : rows) {
            ids.add(row.get("id"));
        }
        return ids;
    }

    @Test
    public void countThenSecondPageOnOneConnectionAsDatabaseAdapterDoes() throws Exception {
        Connection con = ds.getConnection();
        // Nine ids, 2 through 10, fall in this range, hence a total of 9; the batch test's ids 20,
        // 21 and 30 lie outside it.
        Object[] params = { 2, 10 }; // rows 2..10 of the table; the batch test adds others
        // The connection must stay open after this count, since the paged query below reuses it.
        ArrayList<HashMap<String, String>> rs = DBUtil.query(con, false,
                "select count(0) total from " + TABLE + " where id between ? and ?", params, null, 1, 1);
        assertEquals("9", rs.get(0).get("total"));

        HashMap<String, String> dateFormat = new HashMap<String, String>();
        dateFormat.put("CSRQ", "yyyyMMdd");
        // Over ids 2..10 ordered by id, arguments 2 and 3 give rows 5, 6 and 7, the second group
        // of three. Keys come back lower-case ("xm" though selected as XM), and the CSRQ format
        // turns 2000-01-05 into "20000105".
        rs = DBUtil.query(con, "select id, XM, csrq from " + TABLE + " where id between ? and ? order by id", params, dateFormat, 2,
                3, true);
        assertEquals(Arrays.asList("5", "6", "7"), ids(rs));
        assertEquals("p5", rs.get(0).get("xm"));
        assertEquals("20000105", rs.get(0).get("csrq"));
        assertTrue("the paged query closes the connection", con.isClosed());
    }

    @Test
    public void batchUpdateCommitsAllOrNothing() throws Exception {
        // Statements and parameter arrays pair by position; the update takes its values in the
        // order (xm, id).
        ArrayList<String> sqls = new ArrayList<String>(Arrays.asList("insert into " + TABLE + " (id, xm) values (?, ?)",
                "insert into " + TABLE + " (id, xm) values (?, ?)", "update " + TABLE + " set xm = ? where id = ?"));
        ArrayList<Object[]> params = new ArrayList<Object[]>();
        params.add(new Object[] { 20, "a" });
        params.add(new Object[] { 21, "b" });
        params.add(new Object[] { "c", 1 });
        // Inserts ids 20 and 21 and renames id 1 to 'c', so the lookup of xm a, b and c returns 1,
        // 20 and 21.
        assertTrue(DBUtil.executeBatchUpdate(ds.getConnection(), sqls, params));
        assertEquals(Arrays.asList("1", "20", "21"),
                ids(DBUtil.query(ds.getConnection(), "select id from " + TABLE + " where xm in ('a','b','c') order by id")));

        // The second statement repeats the key 20: nothing of the batch remains.
        params.set(0, new Object[] { 30, "d" });
        // Key 20 already exists, so the second insert fails after the first has run; the check
        // below expects neither id 30 nor the rename of id 2 to 'f' to survive.
        params.set(1, new Object[] { 20, "e" });
        params.set(2, new Object[] { "f", 2 });
        try {
            DBUtil.executeBatchUpdate(ds.getConnection(), sqls, params);
            fail("duplicate key must fail the batch");
        } catch (SQLException expected) {
            // rolled back
        }
        assertEquals(Arrays.asList(),
                ids(DBUtil.query(ds.getConnection(), "select id from " + TABLE + " where xm in ('d','e','f') or id = 30")));

        try {
            Connection con = ds.getConnection();
            con.setAutoCommit(true);
            // Runs without parameters; the third statement names a missing table, so the batch
            // fails after the delete and the update have executed.
            DBUtil.executeBatchUpdate(con, new ArrayList<String>(Arrays.asList(
                    "delete from " + TABLE + " where id >= 20", "update " + TABLE + " set xm = 'p1' where id = 1",
                    "update no_such_table set x = 1")));
            fail("missing table must fail the batch");
        } catch (SQLException expected) {
            // The pool's close already rolls back a connection that is not in auto-commit mode;
            // in auto-commit mode only DBUtil's own rollback keeps the delete from being committed.
        }
        // Same rows as after the first batch: 20 and 21 still exist, so the delete was undone, and
        // id 1 is still 'c', so the rename to 'p1' was undone too.
        assertEquals(Arrays.asList("1", "20", "21"),
                ids(DBUtil.query(ds.getConnection(), "select id from " + TABLE + " where xm in ('a','b','c') order by id")));
    }
}
