package com.ralvalor.drs.business.misc;

import static com.ralvalor.drs.TypeFourBinding.assertFails;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import stubs.misc.MiscStandIns;

/**
 * The handlers of business.cq (Chongqing Inspur data service), business.xn (one-key search, face comparison, highway
 * checkpoints, GPS), business.sl (traffic query) and business.yc (warnings) as type-4 outside data objects, through the JSON-RPC
 * data interface; the outside services are the stand-ins of stubs.misc, the checkpoint records a table of the outside
 * database drs_ext_misc.
 */
public class ProvinceHandlersTest extends MiscHandlersBase {

    static final String EXT = "jdbc:mysql://127.0.0.1:3306/drs_ext_misc?useSSL=false&useUnicode=true&characterEncoding=utf8";

    @BeforeClass
    public static void seed() throws Exception {
        String b = MiscStandIns.BASE;
        // The existing DS-MS-* rows are deleted before the insert, so a rerun does not add them a
        // second time. The third checkpoint row points at gone.jpg, which is the image the
        // checkpoint test expects to come back as null.
        setUp("create database if not exists drs_ext_misc default character set utf8mb4",
                "drop table if exists drs_ext_misc.t_gskk",
                "create table drs_ext_misc.t_gskk (hphm varchar(20), jgsj varchar(20), kkmc varchar(50), pic_vehicle varchar(200))",
                "insert into drs_ext_misc.t_gskk values ('吉A12345', '2024-01-02 08:00:00', '长春南收费站', '" + b + "/img/kk/JA12345-01.jpg'),"
                        + " ('吉B67890', '2024-01-02 09:00:00', '长春南收费站', '" + b + "/img/kk/JB67890-02.jpg'),"
                        + " ('吉C00001', '2024-01-02 10:00:00', '吉林西收费站', '" + b + "/img/kk/gone.jpg')",
                "delete from T_OUTSIDE_DATASOURCE where C_ID like 'DS-MS-%'",
                "insert into T_OUTSIDE_DATASOURCE (C_ID, C_DATASOURCE_NAME, C_URL, C_DB_USER, C_DB_PASS, C_DBMS_TYPE, C_DATASOURCE_TYPE,"
                        + " C_RES_DATA_TYPE) values ('DS-MS-CQ', 'cq inspur', '" + b + "/cq/oauth/token', 'cq-drs', 'Cq@2019+01', null, 1, 0),"
                        + " ('DS-MS-XN', 'xn search', '" + MiscStandIns.XN_URL + "?wsdl', '', '', null, 1, 0),"
                        + " ('DS-MS-FACE', 'face', '" + b + "/face', 'face', 'Face@2019', null, 1, 0),"
                        + " ('DS-MS-GSKK', 'gskk db', '" + EXT + "', 'drs', 'drs', 2, 0, 0),"
                        + " ('DS-MS-GPS', 'gps', '127.0.0.1:" + MiscStandIns.GPS_PORT + "', '', '', null, 1, 0),"
                        + " ('DS-MS-SL', 'sl traffic', '" + MiscStandIns.SL_URL + "', '', '', null, 1, 0),"
                        + " ('DS-MS-YC', 'yc warning', '" + b + "/yc/gjxx?', '', '', null, 1, 0)");
        // The owner is the resource URL. The columns are given in lower case, so the local columns
        // are their upper-case names (XM, GMSFHM, HJDZ, ZT).
        bind("CQ_RK", "cq.CqLCDataServiceBusiness", "DS-MS-CQ", b + "/cq/api/rk", null, "xm,gmsfhm,hjdz,zt");
        // The owner URL already carries a fixed type parameter, and the test expects the query
        // condition to be sent with it as given.
        bind("CQ_ZP", "cq.CqLCZPDataServiceBusiness", "DS-MS-CQ", b + "/cq/photo?type=rxzp", null, "gmsfhm,zp");
        // The three xn search bindings have an empty owner. The user name, password and keyword
        // arrive in the query condition as name=value pairs.
        bind("XN_SEARCH", "xn.OneKeySearch", "DS-MS-XN", "", null, "c_username,c_password,c_keyword,c_tablename,c_pageno,retxml");
        bind("XN_COUNT", "xn.OneKeyCount", "DS-MS-XN", "", null, "c_username,c_password,c_keyword,tablename,translat,count");
        bind("XN_DETAIL", "xn.OneKeyDetail", "DS-MS-XN", "", null, "c_username,c_password,c_tablename,c_id,retxml");
        // This is the only binding here with a condition (n=5); the others pass null.
        bind("XN_FACE", "xn.DetectFace", "DS-MS-FACE", "", "n=5", "c_zp,c_featureid,dbid,featureid,score,strname,stridcard,zp");
        // Here the owner names the outside table t_gskk in drs_ext_misc, not a URL.
        bind("XN_GSKK", "xn.GskkServer", "DS-MS-GSKK", "t_gskk", null, "hphm,jgsj,kkmc,pic_vehicle");
        bind("XN_GPS", "xn.GPS", "DS-MS-GPS", "", null, "c_data");
        // The owner 01C21 is the interface id; it reappears in the failure message for an
        // unsupported condition.
        bind("SL_VEH", "sl.TrafficeQuery", "DS-MS-SL", "01C21", null, "hphm,hpzl,syr,clpp1,zt");
        bind("YC_WARN", "yc.CheckWarning", "DS-MS-YC", "", null, "sfzh,xm,state,yjlx,bdfknr");
        // Called after every bind, so the tests see the binding rows just written.
        clearCache();
    }

    @Test
    public void chongqingDataAndPhoto() throws Exception {
        // a token by client credentials (the secret's '+' arrives), then the resource with upper-case conditions and paging
        assertEquals("XM=张三,GMSFHM=500101199001011234,HJDZ=重庆市渝中区解放碑街道1号;XM=张三,GMSFHM=500102198502022345,"
                + "HJDZ=重庆市江北区观音桥街道2号;#2", query("CQ_RK", "XM,GMSFHM,HJDZ", "XM='张三'"));
        // ZT is a bound column, yet as a condition it is refused, and the failure names it.
        assertFails(query("CQ_RK", "XM", "ZT='1'"), "调用重庆浪潮服务接口出错：不支持的查询条件[ZT]");
        // the photo: the owner's fixed type plus the condition as given; no photo gives total 0
        assertEquals("ZP=UEhPVE86NTAwMTAxOjAwMDAx;#1", query("CQ_ZP", "ZP", "GMSFHM='500101199001011234'"));
        assertEquals("ZP=UEhPVE86NTAwMTAyOjAwMDAy;#1", query("CQ_ZP", "ZP", "GMSFHM='500102198502022345'"));
        // A person without a photo is not an error: one row comes back with ZP null and the total
        // 0.
        assertEquals("ZP=null;#0", query("CQ_ZP", "ZP", "GMSFHM='500103197003033456'"));
        assertFails(query("CQ_ZP", "ZP", "GMSFHM='500109000000000000'"), "调用重庆浪潮服务接口出错");
    }

    @Test
    public void oneKeySearchCountDetail() throws Exception {
        // the raw condition is read as name=value pairs: values go without quotes
        String acc = "C_USERNAME=xnuser and C_PASSWORD=Xn@2019 and ";
        // Both the credentials and the search terms travel in the raw condition as unquoted
        // name=value pairs joined by "and".
        String search = query("XN_SEARCH", "RETXML", acc + "C_KEYWORD=张三 and C_TABLENAME=T_GAT_HCP_JCZ_GATHER");
        // The reply is a single RETXML row that wraps the service's XML in CDATA. The XML lists
        // total="2" and both records.
        assertTrue(search, search.startsWith("RETXML=<![CDATA[") && search.endsWith("]]>;#1") && search.contains("total=\"2\"")
                && search.contains("<record id=\"HCP001\">") && search.contains("<record id=\"HCP002\">"));
        // The count service returns one row per table that has hits, with the table's display name
        // and count, so the total is 2.
        assertEquals("TABLENAME=T_GAT_HCP_JCZ_GATHER,TRANSLAT=火车窗口售票,COUNT=2;TABLENAME=T_XJBC_PERSON_INFO,TRANSLAT=标采人员信息,COUNT=1;#2",
                query("XN_COUNT", "TABLENAME,TRANSLAT,COUNT", acc + "C_KEYWORD=张三"));
        String detail = query("XN_DETAIL", "RETXML", acc + "C_TABLENAME=T_XJBC_PERSON_INFO and C_ID=BC001");
        assertTrue(detail, detail.contains("<record id=\"BC001\"><sfzh>510101199001011234</sfzh>") && detail.endsWith("#1"));
        // the service's <error>, and a missing value found before any call
        assertFails(query("XN_COUNT", "COUNT", "C_USERNAME=xnuser and C_PASSWORD=x and C_KEYWORD=张三"), "用户名或密码错误");
        // An unknown record id gives the service's own error text.
        assertFails(query("XN_DETAIL", "RETXML", acc + "C_TABLENAME=T_XJBC_PERSON_INFO and C_ID=BC009"), "记录[BC009]不存在");
        // C_PASSWORD is missing here, so the handler fails with its own message, naming the field,
        // before any call.
        assertFails(query("XN_SEARCH", "RETXML", "C_USERNAME=xnuser and C_KEYWORD=张三 and C_TABLENAME=T_LG_ZSXX"), "C_Password字段值为空");
    }

    @Test
    public void faceListAndDetail() throws Exception {
        assertEquals("DBID=DB-QG,FEATUREID=F0001,SCORE=100;DBID=DB-ZT,FEATUREID=F0002,SCORE=94;#2",
                query("XN_FACE", "DBID,FEATUREID,SCORE", "C_ZP='RkFDRTpaSEFOR1NBTjowMDAx'"));
        // a photo whose Base64 ends in padding is sent whole
        assertEquals("DBID=DB-QG,FEATUREID=F0001,SCORE=94;DBID=DB-ZT,FEATUREID=F0002,SCORE=89;#2",
                query("XN_FACE", "DBID,FEATUREID,SCORE", "C_ZP='RkFDRTpaSEFOR1NBTjowMDAxMQ=='"));
        // Querying by C_FEATUREID instead of C_ZP gives the person detail: name, id card and
        // photo.
        assertEquals("STRNAME=张叁,STRIDCARD=630101199102021234,ZP=RkFDRTpaSEFOR1NBTjowMDAy;#1",
                query("XN_FACE", "STRNAME,STRIDCARD,ZP", "C_FEATUREID='F0002'"));
        assertFails(query("XN_FACE", "STRNAME", "C_FEATUREID='F0009'"), "获取人员信息错误");
    }

    @Test
    public void checkpointImagesAndGps() throws Exception {
        // each row's image URL is replaced by the image (base64); an image the server does not have by nothing
        assertEquals("HPHM=吉A12345,PIC_VEHICLE=S0s6SU1HOkpBMTIzNDU6MDE=;HPHM=吉B67890,PIC_VEHICLE=S0s6SU1HOkpCNjc4OTA6MDI=;"
                + "HPHM=吉C00001,PIC_VEHICLE=null;#3", query("XN_GSKK", "HPHM,PIC_VEHICLE", "KKMC like '%收费站%'"));
        // one datagram per write: the decoded first column
        int before = MiscStandIns.gps().received(0, 0).size();
        // Each successful insert returns "1", the count of operated rows.
        assertEquals("1", write("XN_GPS", 1, null, "C_DATA=R1BTLEpMMDAxLDEyNS4zMiw0My44OA=="));
        assertEquals("1", write("XN_GPS", 1, null, "C_DATA=R1BTLEpMMDAyLDEyNS4zMyw0My44OQ=="));
        // Any failure passes here, since the expected message is empty.
        assertFails(write("XN_GPS", 1, null, "C_DATA=not base64!"), "");
        // The list is read only after the invalid write. The subList check below then shows that
        // the invalid value sent no datagram.
        List<String> got = MiscStandIns.gps().received(before + 2, 5000);
        // Starting the subList at before drops datagrams left from earlier calls, so only this
        // test's two writes are compared.
        assertEquals("[GPS,JL001,125.32,43.88, GPS,JL002,125.33,43.89]", got.subList(before, got.size()).toString());
    }

    @Test
    public void slTrafficAndYcWarning() throws Exception {
        // One plate can return several vehicles; here plate types 02 and 01 give two rows.
        assertEquals("HPHM=吉A12345,HPZL=02,SYR=张三,CLPP1=一汽大众;HPHM=吉A12345,HPZL=01,SYR=长春运输有限公司,CLPP1=解放;#2",
                query("SL_VEH", "HPHM,HPZL,SYR,CLPP1", "HPHM='吉A12345'"));
        // Only the plate is accepted as a condition; the failure names the refused column in lower
        // case.
        assertFails(query("SL_VEH", "HPHM", "SYR='张三'"), "接口[01C21]不支持查询条件[syr]");
        assertEquals("STATE=1,XM=马五,YJLX=在逃人员;#1", query("YC_WARN", "STATE,XM,YJLX", "SFZH='640101199001011234'"));
        // A second condition next to SFZH is accepted and still returns one row.
        assertEquals("STATE=1,XM=丁六,YJLX=重点人员;#1", query("YC_WARN", "STATE,XM,YJLX", "SFZH='640101198502022345' and XM='丁六'"));
        // a refused call comes back as the client's own state-0 reply
        assertEquals("STATE=0,BDFKNR=封装接口地址错误;#1", query("YC_WARN", "STATE,BDFKNR", "XM='丁六'"));
    }
}
