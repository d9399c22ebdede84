/*
 * Switches appLogSaveMode by rewriting the properties file the running program reads, then makes
 * PPC calls and checks where each audit record lands. In mode 1 a ListAppender on the logback log
 * service's logger captures the lines. In mode 2 rows appear in T_DRS_SOD_APP_LOG, and
 * ReportSodLogsTask.sync uploads them, deletes them and advances SOD_LOG_REPORT_TIME. The mode is
 * shared program state, so each test sets it first, and tearDown restores the value read in setUp.
 */
package com.ralvalor.drs.ppc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;
import com.ralvalor.agreement.config.SystemConfig;
import com.ralvalor.drs.log.manager.AppLogManager;
import com.ralvalor.drs.ppc.logs.PpcLogbackLogServiceImpl;
import com.ralvalor.drs.ppc.sync.ReportSodLogsTask;
import com.ralvalor.drs.util.BeanUtils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.slf4j.LoggerFactory;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import standin.CredentialServer;
import standin.SodCatalogServer;

/**
 * The audit log of PPC calls in both save modes of appLogSaveMode (set in datasource.properties while the
 * program runs): 1 writes a log line, 2 stores the record in T_DRS_SOD_APP_LOG, from where the scheduled
 * report uploads it to SOD and removes it.
 */
public class AppLogTest extends PpcTestBase {

    private static final String APP = "log-app-test";
    private static final String RES = "log_res_person";
    /**
     * Stays null if the key is absent, in which case tearDown leaves the file as the last test set
     * it.
     */
    private static String savedMode;

    @BeforeClass
    public static void setUp() throws Exception {
        startAll();
        CredentialServer.issue(APP, ORG);
        // One row, so a logged or stored response can be checked for that name.
        outsideTable("log_person", new String[] {"1", "张三", "北京"});
        bind(RES, "log_ds_person", "log_person");
        catalog(APP, RES);
        // Captured before any test rewrites the file.
        savedMode = SystemConfig.getInstance().getString("appLogSaveMode");
    }

    @AfterClass
    public static void tearDown() throws Exception {
        if (savedMode != null) {
            saveMode(savedMode);
        }
    }

    /** Rewrites appLogSaveMode in the program's datasource.properties and waits until the program reads it. */
    private static void saveMode(String mode) throws Exception {
        File f = new File(System.getProperty("datasource.properties"));
        String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        // (?m) lets ^ and $ match at each line, so only the appLogSaveMode line changes; with no
        // such line nothing changes, and the wait below ends in a failed assertion.
        Files.write(f.toPath(), text.replaceAll("(?m)^appLogSaveMode=.*$", "appLogSaveMode=" + mode).getBytes(StandardCharsets.UTF_8));
        // Polls at most 100 times at 200 ms, about 20 s, for the program to pick up the new value.
        for (int i = 0; i < 100 && !mode.equals(SystemConfig.getInstance().getString("appLogSaveMode")); i++) {
            Thread.sleep(200);
        }
        assertEquals(mode, SystemConfig.getInstance().getString("appLogSaveMode"));
    }

    @Test
    public void logbackModeWritesALogLine() throws Exception {
        saveMode("1");
        Logger logger = (Logger) LoggerFactory.getLogger(PpcLogbackLogServiceImpl.class);
        // The appender keeps events only once started, and it collects only what reaches this
        // logger.
        ListAppender<ILoggingEvent> lines = new ListAppender<ILoggingEvent>();
        lines.start();
        logger.addAppender(lines);
        try {
            JSONObject r = post("/ppc/v1/appQuery.do", query("log-1", RES, null, null), credentials(APP));
            assertEquals(r.toJSONString(), "200", r.getString("code"));
            // the receiver of a gateway's forward logs only when the gateway sets logFlag
            Map<String, String> forwarded = credentials(APP);
            r = post("/ppc/v1/interNetWorkQuery.do", query("log-gw-1", RES, null, null), forwarded);
            assertEquals(r.toJSONString(), "200", r.getString("code"));
            forwarded.put("logFlag", "1");
            r = post("/ppc/v1/interNetWorkQuery.do", query("log-gw-2", RES, null, null), forwarded);
            assertEquals(r.toJSONString(), "200", r.getString("code"));
        } finally {
            // Detached in finally so it stops collecting even when an assertion inside fails.
            logger.detachAppender(lines);
        }
        assertEquals(2, lines.list.size());
        assertTrue(lines.list.get(1).getFormattedMessage().contains("requestId='log-gw-2'"));
        String line = lines.list.get(0).getFormattedMessage();
        assertTrue(line, line.contains("requestId='log-1'") && line.contains("logType='1'") && line.contains("张三"));
        // In mode 1 no row is stored.
        assertNull(one("drs", "SELECT ID FROM T_DRS_SOD_APP_LOG WHERE REQUEST_ID='log-1'"));
    }

    @Test
    public void databaseModeStoresTheRecordAndTheReportUploadsIt() throws Exception {
        saveMode("2");
        // in database mode the boot starts the writer thread
        BeanUtils.getBean(AppLogManager.class).startUp();
        // Removes rows from an earlier run so the poll and the null check after the report see
        // only this run's records.
        exec("drs", "DELETE FROM T_DRS_SOD_APP_LOG WHERE REQUEST_ID IN ('log-2','log-3')");
        JSONObject r = post("/ppc/v1/appQuery.do", query("log-2", RES, null, null), credentials(APP));
        assertEquals(r.toJSONString(), "200", r.getString("code"));
        // a refused call is logged as well
        r = post("/ppc/v1/appQuery.do", query("log-3", "log_res_unknown", null, null), credentials(APP));
        assertEquals(r.toJSONString(), "500", r.getString("code"));

        // the writer thread stores the records within its 15 s pause
        String type = null;
        // Up to 50 polls of 500 ms, 25 s, outlasting the writer's pause; it waits on log-3, the
        // later of the two calls.
        for (int i = 0; i < 50 && type == null; i++) {
            Thread.sleep(500);
            type = one("drs", "SELECT LOG_TYPE FROM T_DRS_SOD_APP_LOG WHERE REQUEST_ID='log-3'");
        }
        assertEquals("1", type);
        // Package and ID number come from the headers credentials(APP) builds: "com.example." plus
        // the app id with dashes turned to dots, and the user's sfzh.
        assertEquals("com.example.log.app.test", one("drs", "SELECT APP_PACKAGE FROM T_DRS_SOD_APP_LOG WHERE REQUEST_ID='log-2'"));
        assertEquals("110101199001010011", one("drs", "SELECT ID_NUMBER FROM T_DRS_SOD_APP_LOG WHERE REQUEST_ID='log-2'"));
        assertTrue(one("drs", "SELECT PARAMS FROM T_DRS_SOD_APP_LOG WHERE REQUEST_ID='log-2'").contains(RES));
        assertTrue(one("drs", "SELECT RESPONSE FROM T_DRS_SOD_APP_LOG WHERE REQUEST_ID='log-2'").contains("张三"));
        // The stored response of the refused call holds its refusal code.
        assertTrue(one("drs", "SELECT RESPONSE FROM T_DRS_SOD_APP_LOG WHERE REQUEST_ID='log-3'").contains("[30001]"));
        // Newest creation time of the two records, compared with the report cursor at the end.
        String created = one("drs", "SELECT MAX(CREATE_TIME) FROM T_DRS_SOD_APP_LOG WHERE REQUEST_ID IN ('log-2','log-3')");

        // asScheduler sets the web application's class loader as context loader, which sync needs
        // to find the application context.
        asScheduler(new Runnable() {
            @Override
            public void run() {
                BeanUtils.getBean(ReportSodLogsTask.class).sync();
            }
        });
        boolean received2 = false;
        boolean received3 = false;
        for (JSONObject log : SodCatalogServer.receivedLogs()) {
            received2 |= "log-2".equals(log.getString("requestId"));
            received3 |= "log-3".equals(log.getString("requestId"));
        }
        assertTrue(received2 && received3);
        assertNull(one("drs", "SELECT ID FROM T_DRS_SOD_APP_LOG WHERE REQUEST_ID IN ('log-2','log-3')"));
        String cursor = one("drs", "SELECT C_VALUE FROM T_SYSTEM_CONFIG WHERE C_CODE='SOD_LOG_REPORT_TIME'");
        assertNotNull(cursor);
        // Both values are parsed as longs, so they must be numeric strings; the cursor must have
        // reached at least the newest uploaded record's creation time.
        assertTrue(cursor + " < " + created, Long.parseLong(cursor) >= Long.parseLong(created));
    }
}
