package com.ralvalor.drs.business.prov;

import static com.ralvalor.drs.TypeFourBinding.assertFails;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.alibaba.fastjson.JSONObject;
import com.ralvalor.drs.DrsTestServer;

import standin.AdapterStandIns;
import stubs.prov.ProvStandIns;

/**
 * The handlers of business.gd (relay), henan (Henan data center), hlj (Heilongjiang PageQuery), htjs (HTJS person service),
 * jz (Jiaozuo resource bus), ln (Liaoning IOP), xa and xian (Xi'an traffic service, Dragon RBSP query) and xz (Tibet RBSP
 * search, eagle search) as type-4 outside data objects, queried through the JSON-RPC data interface; the outside
 * services are the stand-ins of stubs.prov and the Dragon RBSP node of standin.AdapterStandIns.
 */
public class ProvHandlersTest extends ProvHandlersBase {

    @BeforeClass
    public static void seed() throws Exception {
        String b = ProvStandIns.BASE;
        String wsdl = ProvStandIns.HTJS_URL + "?wsdl";
        setUp(new String[] {"GD", b + "/gd", "", ""}, new String[] {"HN", b + "/henan/dc", "hn-dc-token-01", ""},
                new String[] {"HN_X", b + "/henan/dc", "old-token", ""}, new String[] {"HLJ", b + "/hlj/dataquery", "HLJ_DRS", ""},
                new String[] {"HLJ_X", b + "/hlj/dataquery", "HLJ_OTHER", ""}, new String[] {"HTJS", wsdl, "htjs_drs", "Htjs@2020"},
                new String[] {"HTJS_X", wsdl, "htjs_drs", "wrong"}, new String[] {"JZ", b + "/jz", "", ""}, new String[] {"LN", "", "", ""},
                new String[] {"XA", b + "/xa/emcs", "", ""}, new String[] {"DRAGON", "127.0.0.1:" + AdapterStandIns.DRAGON_RBSP_PORT, "XA_DRS", ""},
                new String[] {"XZ_NODE", "127.0.0.1:" + ProvStandIns.HTTP_PORT, "XZ_DRS", ""}, new String[] {"XZ", b + "/xz/eagle", "", ""});
        bind("GD_RELAY", "gd.InvokeHttpBusiness", "GD", "", "c_param,result");
        bind("HN_DC", "henan.HeNanDataCenterAdapter", "HN", "河南省公安厅", "XM,SFZH/C_SFZH,XB,HJDZ");
        bind("HN_DC_X", "henan.HeNanDataCenterAdapter", "HN_X", "河南省公安厅", "XM,SFZH/C_SFZH");
        String tjxh = "S_RK,{\"GMSFHM\":\"01\",\"XM\":\"02\"}";
        bind("HLJ", "hlj.DataQueryWebServiceFlow", "HLJ", tjxh, "GMSFHM,XM,XB,ZZ");
        bind("HLJ_X", "hlj.DataQueryWebServiceFlow", "HLJ_X", tjxh, "GMSFHM,XM");
        bind("HTJS", "htjs.HtjsRkcx", "HTJS", "320100000000", "gmsfhm,xm,xb,mz,csrq");
        bind("HTJS_X", "htjs.HtjsRkcx", "HTJS_X", "320100000000", "gmsfhm,xm");
        bind("JZ", "jz.JzServiceBusiness", "JZ", "rkxx", "xm,sfzh,xb,zz");
        bind("JZ_X", "jz.JzServiceBusiness", "JZ", "czrk", "xm,sfzh");
        bind("LN", "ln.LngatBusiness", "LN", "/api/case/ajxx,1.0,AJBH_P:ajbh", "ajbh,xm,sfzh,ajlb,lasj");
        bind("XA_LOGIN", "xian.jg.common.SessionQuery", "XA", "login", "session,username");
        bind("XA_DT", "xian.jg.dt.DtQuery", "XA", "buffer", "id,type,name,distance");
        bind("XA_JQ", "xian.jg.jq.JqQuery", "XA", "query", "eventid,policeid,statusid,calltime,address");
        bind("XA_DRAGON:OT_PV.A001", "xa.DragonSoft", "DRAGON", "GA-RK-NODE", "XM,SFZH,XB");
        bind("XA_DRAGON_X:OT_PV.A001X", "xa.DragonSoft", "DRAGON", "NO-SUCH-NODE", "XM,SFZH");
        bind("XZ_DRAGON:OT_PV.RKXX", "xz.DragonSoftXZ", "XZ_NODE", "XZ-SEARCH", "sfzh,xm,xb,zz");
        bind("XZ_DRAGON_X:OT_PV.JDCXX", "xz.DragonSoftXZ", "XZ_NODE", "XZ-SEARCH", "sfzh,xm");
        bind("XZ_SEARCH", "xz.InSearchXZ", "XZ", "8a3c7abb661fc9ef01662a79f07a7e44", "XM,GMSFHM,XBDM,ZJHM");
        bind("XZ_SEARCH_X", "xz.InSearchXZ", "XZ", "nosuchtable", "XM");
        clearCache();
    }

    @Test
    public void gdRelayAndHenanDataCenter() throws Exception {
        // the relay posts the JSON value, or the form map, to the URL inside the condition and returns the reply as it is
        String u = ProvStandIns.BASE;
        assertEquals("RESULT={\"code\":\"0\",\"data\":{\"sfzh\":\"440103199001011234\",\"xm\":\"陈一\",\"dz\":\"广州市荔湾区中山七路1号\"}};#1",
                query("GD_RELAY", "RESULT", "C_PARAM='{\"url\":\"" + u + "/gd/person\",\"paramValue\":\"{\\\"sfzh\\\":\\\"440103199001011234\\\"}\"}'"));
        int before = ProvStandIns.http().files().size();
        assertEquals("RESULT={\"code\":\"0\",\"fileId\":\"F" + (before + 1) + "\"};#1", query("GD_RELAY", "RESULT", "C_PARAM='{\"url\":\"" + u
                + "/gd/file\",\"map\":{\"fileName\":\"a\",\"fileFormat\":\"txt\",\"fileSize\":\"8\",\"fileContent\":\"YWJjZGVm\"}}'"));
        List<JSONObject> files = ProvStandIns.http().files();
        assertEquals("YWJjZGVm", files.get(files.size() - 1).getString("fileContent"));
        assertFails(query("GD_RELAY", "RESULT", "C_PARAM='{\"url\":\"" + u + "/gd/person\",\"paramValue\":\"not json\"}'"), "调用接口失败");
        assertFails(query("GD_RELAY", "RESULT", "C_PARAM='not a bean'"), "请求参数不正确");
        // only the data source's server is relayed to
        assertFails(query("GD_RELAY", "RESULT", "C_PARAM='{\"url\":\"" + DrsTestServer.start() + "/public/getMemory.do\",\"paramValue\":\"{}\"}'"),
                "请求参数不正确");

        // the data center: number from c_sfzh (else c_zjhm) as the caller writes it; header row then the value row
        assertEquals("XM=刘一,C_SFZH=410105199003031234,XB=男,HJDZ=郑州市金水区经三路10号;#1",
                query("HN_DC", "XM,C_SFZH,XB,HJDZ", "c_sfzh='410105199003031234'"));
        assertEquals("XM=孙二,C_SFZH=410302198808082345;#1", query("HN_DC", "XM,C_SFZH", "c_zjhm='410302198808082345'"));
        // every failure (refused token, no such person) is only logged: no rows
        assertEquals("#0", query("HN_DC_X", "XM,C_SFZH", "c_sfzh='410105199003031234'"));
        assertEquals("#0", query("HN_DC", "XM", "c_sfzh='410100000000000000'"));
    }

    @Test
    public void heilongjiangPageQuery() throws Exception {
        // one condition: its number and match type (like = 2); several: "#" with each column; unmapped columns dropped
        assertEquals("GMSFHM=230102199001011234,XM=赵龙,ZZ=哈尔滨市道里区中央大街1号;GMSFHM=230103198506062345,XM=赵虎,ZZ=哈尔滨市南岗区西大直街2号;#2",
                query("HLJ", "GMSFHM,XM,ZZ", "XM like '%赵%'"));
        assertEquals("GMSFHM=230104197707073456,XM=钱凤;#1", query("HLJ", "GMSFHM,XM", "XM='钱凤' and GMSFHM='230104197707073456' and ZZ='x'"));
        assertFails(query("HLJ", "XM", "ZZ='哈尔滨'"), "没有有效查询条件");
        assertFails(query("HLJ", "XM", "XM > '赵'"), "不支持的操作");
        // the service's fault for a sender it does not know comes as an HTTP 500
        assertFails(query("HLJ_X", "GMSFHM,XM", "XM='钱凤'"), "黑龙江webService,http接口调用失败");
    }

    @Test
    public void htjsPersonAndJiaozuoBus() throws Exception {
        assertEquals("GMSFHM=320102199001011234,XM=周一,XB=男,MZ=汉族;#1", query("HTJS", "GMSFHM,XM,XB,MZ", "GMSFHM='320102199001011234'"));
        assertEquals("GMSFHM=320103198802022345,XM=吴二,CSRQ=19880202;#1", query("HTJS", "GMSFHM,XM,CSRQ", "GMSFHM='320103198802022345'"));
        // a person registered under another authority: none
        assertEquals("#0", query("HTJS", "XM", "GMSFHM='320205197503033456'"));
        assertFails(query("HTJS_X", "GMSFHM,XM", "GMSFHM='320103198802022345'"), "查询航天金穗人口信息接口失败：用户名或密码错误");

        assertEquals("XM=冯一,SFZH=410802199001011234,ZZ=焦作市解放区民主路1号;XM=冯一,SFZH=410803198502022345,ZZ=焦作市中站区站前路2号;#2",
                query("JZ", "XM,SFZH,ZZ", "XM='冯一'"));
        assertEquals("XM=陈二,XB=女;#1", query("JZ", "XM,XB", "SFZH='410804197803033456' and XB='女'"));
        assertFails(query("JZ_X", "XM,SFZH", "XM='冯一'"), "调用焦作资源服务总线接口失败！");
    }

    @Test
    public void liaoningIop() throws Exception {
        // conditions go as upper-case parameters, or under the owner's mapped name (AJBH_P for ajbh); total = count
        assertEquals("AJBH=A2101020000001,XM=张三,AJLB=03050600;AJBH=A2101020000002,XM=张三,AJLB=03010100;#2",
                query("LN", "AJBH,XM,AJLB", "XM='张三'"));
        assertEquals("AJBH=A2101030000003,SFZH=210103198505052345,LASJ=2019-03-15;#1", query("LN", "AJBH,SFZH,LASJ", "AJBH='A2101030000003'"));
        assertFails(query("LN", "AJBH", "AJLB='03050600'"), "调用辽宁浪潮服务接口出错：不支持的参数[AJLB]");
    }

    @Test
    public void xianTraffic() throws Exception {
        // the login gives the session the other operations need
        assertFails(query("XA_LOGIN", "SESSION", "{\"system\":\"DRS\",\"username\":\"xajg\",\"password\":\"x\"}"), "FAIL");
        String login = query("XA_LOGIN", "SESSION,USERNAME", "{\"system\":\"DRS\",\"version\":\"1.0\",\"username\":\"xajg\",\"password\":\"Xa@2019\"}");
        assertTrue(login, login.matches("SESSION=\\w{32},USERNAME=xajg;#1"));
        String session = login.substring(8, 40);
        // devices of a type around a point; the total is always 1
        assertEquals("ID=V001,NAME=钟楼西北角监控,DISTANCE=135;ID=V002,NAME=钟楼东南角监控,DISTANCE=177;#1", query("XA_DT", "ID,NAME,DISTANCE",
                "{\"session\":\"" + session + "\",\"type\":\"video\",\"longitude\":\"108.9410\",\"latitude\":\"34.2605\",\"distance\":\"500\"}"));
        assertFails(query("XA_DT", "ID", "{\"session\":\"gone\",\"type\":\"video\"}"), "FAIL");
        // events of a policeman in a time range
        assertEquals("EVENTID=JQ20190301001,STATUSID=1;EVENTID=JQ20190301002,STATUSID=2;#1", query("XA_JQ", "EVENTID,STATUSID",
                "{\"session\":\"" + session + "\",\"policeId\":\"P1001\",\"callTimeStart\":\"2019-03-01 00:00:00\"}"));
        assertEquals("EVENTID=JQ20190302001,ADDRESS=新城区解放路;#1", query("XA_JQ", "EVENTID,ADDRESS", "{\"session\":\"" + session
                + "\",\"callTimeStart\":\"2019-03-02 00:00:00\"}"));
        assertFails(query("XA_JQ", "EVENTID", "{\"session\":\"gone\",\"policeId\":\"P1001\"}"), "FAIL");
    }

    @Test
    public void dragonRbspNodes() throws Exception {
        // Xi'an: Query of the data object named by the outside table id's last part
        assertEquals("XM=张三,SFZH=410102199001011234,XB=1;XM=张三,SFZH=410205200002024567,XB=1;#2", query("XA_DRAGON", "XM,SFZH,XB", "XM='张三'"));
        assertEquals("XM=李四,SFZH=410102198505052345;#1", query("XA_DRAGON", "XM,SFZH", "SFZH='410102198505052345'"));
        assertFails(query("XA_DRAGON_X", "XM,SFZH", "XM='张三'"), "巨龙接口错误：101,服务[NO-SUCH-NODE]不存在");
        // Tibet: full-text search by the values, then only the rows that hold each value in its own column
        assertEquals("SFZH=540102198001011234,XM=扎西,ZZ=拉萨市城关区北京中路1号;SFZH=540102198202022345,XM=扎西顿珠,ZZ=拉萨市城关区林廓北路2号;#2",
                query("XZ_DRAGON", "SFZH,XM,ZZ", "XM='扎西'"));
        assertEquals("SFZH=540121199003033456,XM=央金,XB=女;#1", query("XZ_DRAGON", "SFZH,XM,XB", "XM='央金' and XB='女'"));
        assertEquals("XM=扎西顿珠;#1", query("XZ_DRAGON", "XM", "XM like '%顿珠%'"));
        // the search's return code 010 (no such scope); config/dragon-xz-err-desc.xml describes no code yet
        assertFails(query("XZ_DRAGON_X", "SFZH,XM", "XM='扎西'"), "未知错误代码");
    }

    @Test
    public void tibetEagleSearch() throws Exception {
        assertEquals("XM=李明华,GMSFHM=540102197001011234,ZJHM=G00000001;XM=李明远,GMSFHM=540102197001022345,ZJHM=E00000002;#2",
                query("XZ_SEARCH", "XM,GMSFHM,ZJHM", "XM='李明'"));
        assertEquals("XM=次仁卓玛,XBDM=女;#1", query("XZ_SEARCH", "XM,XBDM", "GMSFHM='540103198503033456'"));
        assertFails(query("XZ_SEARCH_X", "XM", "XM='李明'"), "资源[nosuchtable]不存在");
    }
}
