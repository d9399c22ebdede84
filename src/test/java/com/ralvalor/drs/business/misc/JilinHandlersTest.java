package com.ralvalor.drs.business.misc;

import static com.ralvalor.drs.TypeFourBinding.assertFails;
import static org.junit.Assert.assertEquals;

import java.util.List;

import com.alibaba.fastjson.JSONObject;

import org.junit.BeforeClass;
import org.junit.Test;

import stubs.misc.MiscStandIns;

/**
 * The Jilin handlers (business.jl) as type-4 outside data objects, through the JSON-RPC data interface: the DSP
 * QueryToXml service (Axis2 RPC), the AR gateway over HTTPS, the Tiancheng service (query and report; JLTCBusiness
 * finds it by region in the shipped business/jl/config.properties) and the person-check
 * result service, all stand-ins of stubs.misc.
 */
public class JilinHandlersTest extends MiscHandlersBase {

    @BeforeClass
    public static void seed() throws Exception {
        String b = MiscStandIns.BASE;
        setUp("delete from T_OUTSIDE_DATASOURCE where C_ID like 'DS-MSJ-%'",
                "insert into T_OUTSIDE_DATASOURCE (C_ID, C_DATASOURCE_NAME, C_URL, C_DB_USER, C_DB_PASS, C_DATASOURCE_TYPE, C_RES_DATA_TYPE)"
                        + " values ('DS-MSJ-DSP', 'jl dsp', '" + MiscStandIns.DSP_URL + "', 'JL-DRS', '220100000000', 1, 0),"
                        + " ('DS-MSJ-AR', 'jl ar', '" + MiscStandIns.AR_URL + "', 'JL-AR-DRS', '', 1, 0),"
                        + " ('DS-MSJ-AR-X', 'jl ar, other', '" + MiscStandIns.AR_URL + "', 'JL-AR-OTHER', '', 1, 0),"
                        + " ('DS-MSJ-TC', 'tiancheng', '" + MiscStandIns.TC_URL + "?wsdl', '', '', 1, 0),"
                        + " ('DS-MSJ-PCHK', 'person check', '" + b + "/jl/personCheck', '', '', 1, 0)");
        // the outside table id names t_zdryjbxx: only valid records (yxx='1')
        bind("JL_BDCX:OT_MS_JL_T_ZDRYJBXX", "jl.JLBDCXBusiness", "DS-MSJ-DSP", "S10-00000101,DS-RK-JBXX", null, "xm,sfzh,xb,hjdz,zt");
        bind("JL_AR", "jl.JlArBusiness", "DS-MSJ-AR", "长春市公安局", null, "XM,GMSFHM,XB,HJDZ,RYLB");
        bind("JL_AR_X", "jl.JlArBusiness", "DS-MSJ-AR-X", "长春市公安局", null, "XM,GMSFHM");
        bind("JL_TC", "jl.JLTCBusiness", "DS-MSJ-TC", "C-YDJWPT-001,DSjwzhxt,QG_RK_ZT", null, "xm,sfzh,ajlb,xdjadwdm/C_XDJADWDM");
        bind("JL_TC_HC", "jl.JLTCBusiness", "DS-MSJ-TC", "C-YDJWPT-001,DSjwzhxt,T_HCJL", null, "hcbh,xm,hcjg,xdjadwdm/C_XDJADWDM");
        bind("JL_TCSB", "jl.TcReport", "DS-MSJ-TC", "T_TCSB", null, "sbbh,xm,sbnr");
        bind("JL_PCHK", "jl.PersonCheckResultBusiness", "DS-MSJ-PCHK", "", null, "hcxx");
        clearCache();
    }

    @Test
    public void dspQueryToXmlKeepsValidRecords() throws Exception {
        // three 张三 in the data set, one no longer valid (yxx 0); the requesting user goes as end user with the unit code
        assertEquals("XM=张三,SFZH=220102199001011234,HJDZ=长春市朝阳区;XM=张三,SFZH=220203198502022345,HJDZ=吉林市船营区;#2",
                query("JL_BDCX", "XM,SFZH,HJDZ", "XM='张三'"));
        // status 004 of the service (a field it does not have); jlbdcx-err-desc.xml lists no codes yet
        assertFails(query("JL_BDCX", "XM,SFZH", "ZT='1'"), "未知错误代码");
    }

    @Test
    public void arGatewayOverHttps() throws Exception {
        // the gateway's self-signed key is in the JVM trust store (DrsTestServer), so the HTTPS call goes through
        assertEquals("XM=王五,GMSFHM=220102199505051234,RYLB=在逃;XM=王五,GMSFHM=220104199606062345,RYLB=吸毒;#2",
                query("JL_AR", "XM,GMSFHM,RYLB", "XM='王五'"));
        assertFails(query("JL_AR_X", "XM", "XM='王五'"), "接口返回错误消息:第三方标识[JL-AR-OTHER]未授权");
    }

    @Test
    public void tianchengQueryByRegionAndReport() throws Exception {
        // region 220102 by its six digits, 220203 by the four-digit entry 2202; the header ROW is no record
        assertEquals("XM=张三,SFZH=220102199001011234,AJLB=盗窃;XM=张三,SFZH=220203198502022345,AJLB=诈骗;#2",
                query("JL_TC", "XM,SFZH,AJLB", "XM='张三' and C_XDJADWDM='2201020000'"));
        assertEquals("XM=张三;XM=李四;#2", query("JL_TC", "XM", "AJLB='盗窃' and C_XDJADWDM='2202030000'"));
        assertFails(query("JL_TC", "XM", "XM='张三' and C_XDJADWDM='2299000000'"), "请求警综ip地址为空！");
        assertFails(query("JL_TC", "XM", "XM='张三'"), "缺少xdjaDwdm查询条件！");
        // JLTCBusiness reports to the region of the first row; no row sends its unit code
        assertEquals("1", write("JL_TC_HC", 1, null, "HCBH=HC001;XM=张三;HCJG=1;C_XDJADWDM=2201020000",
                "HCBH=HC002;XM=李四;HCJG=0;C_XDJADWDM=2201020000"));
        assertEquals("[{HCBH=HC001, XM=张三, HCJG=1}, {HCBH=HC002, XM=李四, HCJG=0}]", MiscStandIns.tc().rows("T_HCJL").toString());
        // a refusal (key already present): tc-service-err-desc.xml lists no codes yet
        assertFails(write("JL_TC_HC", 1, null, "HCBH=HC002;XM=李四;HCJG=0;C_XDJADWDM=2201020000"), "未知错误代码");
        // TcReport: to the data source's service, insert then update by condition
        assertEquals("1", write("JL_TCSB", 1, null, "SBBH=SB001;XM=张三;SBNR=A", "SBBH=SB002;XM=李四;SBNR=B"));
        assertEquals("1", write("JL_TCSB", 2, "SBBH='SB002'", "SBNR=C"));
        assertEquals("[{SBBH=SB001, XM=张三, SBNR=A}, {SBBH=SB002, XM=李四, SBNR=C}]", MiscStandIns.tc().rows("T_TCSB").toString());
        assertFails(write("JL_TCSB", 1, null, "SBBH=SB001;XM=张三;SBNR=A"), "未知错误代码");
    }

    @Test
    public void personCheckResultsEachPosted() throws Exception {
        int before = MiscStandIns.http().checks().size();
        assertEquals("1", write("JL_PCHK", 1, null,
                "HCXX={\"sfzh\":\"220102199001011234\",\"xm\":\"张三\",\"hcjg\":\"无异常\",\"hcdw\":\"长春市公安局\",\"hcsj\":\"2024-01-02 08:00\"}",
                "HCXX={\"sfzh\":\"220102198808084567\",\"xm\":\"李四\",\"hcjg\":\"在逃+比中\",\"hcdw\":\"长春市公安局\",\"hcsj\":\"2024-01-02 09:00\"}"));
        List<JSONObject> checks = MiscStandIns.http().checks();
        assertEquals(before + 2, checks.size());
        // the value is sent URL-encoded: its '+' arrives
        assertEquals("张三|李四|在逃+比中", checks.get(before).getString("xm") + "|" + checks.get(before + 1).getString("xm") + "|"
                + checks.get(before + 1).getString("hcjg"));
        assertFails(write("JL_PCHK", 1, null, "HCXX={\"sfzh\":\"220102198808084567\",\"xm\":\"\"}"), "录入失败！必填项[xm]为空");
    }
}
