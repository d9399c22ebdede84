/*
 * Collects shared constants: result codes and messages, request and parameter keys, paging
 * defaults, status and change-kind codes, class names kept as strings, and configuration keys for
 * certificate settings. Two URLs are built at class load by appending fixed paths to
 * Const.PpcConst.SOD_URL.
 */
package com.ralvalor.drs.ppc.common;

import com.ralvalor.drs.util.Const;

/**
 * 常量
 */
public class PPCConst {

    /**
     * Result codes that SbmaResponUtil writes into ResDataBean: "200" with message "OK" for
     * success, "500" for errors.
     */
    public static final String PPC_HTTP_CODE_200  = "200";

    public static final String PPC_HTTP_CODE_500  = "500";

    public static final String PPC_HTTP_CODE_200_MESSAGE = "OK";

    public static final String PPC_QUERY_REQUEST_KEY        = "qr";

    public static final String PPC_IDU_REQUEST_KEY          = "idur";

    public static final String PPC_QUERY_PARAM_KEY          = "queryParam";

    public static final String PPC_OPERATE_PARAM_KEY        = "operateParam";

    public static final Integer DRS_STATE_1 = 1;

    public static final Integer DRS_STATE_0 = 0;

    public static final String PPC_JSON_RPC_METHOD_OPERATE = "operate";

    public static final String PPC_JSON_RPC_METHOD_QUERY = "query";

    public static final String PPC_SYSINFO_KEY = "sysInfo";

    /**
     * Not final; it is computed once at class load from Const.PpcConst.SOD_URL, so a later change
     * to SOD_URL is not reflected, and any reassignment affects every user.
     */
    public static String RCC_INTERFACE_URL = Const.PpcConst.SOD_URL + "/ppc/resource/syncDeal";

    /**
     * Default sort field, sort directions, page number and page size; page numbering starts at 1
     * here.
     */
    public static final String RCC_PARAM_ORDER_BY = "lastUpdateTime";

    public static final String RCC_PARAM_SORT_ASC = "asc";

    public static final String RCC_PARAM_SORT_DESC = "desc";

    public static final Integer RCC_PARAM_PAGE_NO = 1;

    public static final Integer RCC_PARAM_PAGE_SIZE = 10;

    public static final String RCC_PARAM_CONDITION_HEAD = "drsId";

    public static final String RCC_PARAM_FIELD = "*";

    public static final String RCC_PARAM_DATA_OBJ_ID = "sync_deal";

    public static final int RCC_STATUS_2 = 2;

    public static final int RCC_RES_BUSINESS_TYPE_1 = 1;

    public static final int RCC_RES_BUSINESS_TYPE_2 = 2;

    public static final int RCC_RES_BUSINESS_TYPE_3 = 3;

    public static final int RCC_RES_BUSINESS_TYPE_4 = 4;

    public static final String SOD_FEED_BACK_STATUS_1 = "1";

    public static final String SOD_FEED_BACK_STATUS_0 = "0";

    public static final Integer PPC_TRANSACTION_TYPE_1 = 1;

    public static final String SOD_FEED_BACK_CONDITION_KEY = "resourceId";

    public static final String SOD_FEED_BACK_DATA_OBJ_ID = "feedback";

    public static final Integer PPC_OPERATION_TYPE_2 = 2;

    public static final String SOD_FEED_BACK_STATUS_FIELD = "status";

    public static final String PPC_RELATION_OPERATE_EQUAL = "=";

    /**
     * Built the same way as RCC_INTERFACE_URL, from the same base with a different path, and
     * likewise not final.
     */
    public static String SOD_FEED_BACK_URL = Const.PpcConst.SOD_URL + "/ppc/resource/feedback";

    public static final String PPC_DRAGON_DATASOURCE_DESC = "巨龙资源";

    public static final String PPC_SIXINONE_DATASOURCE_DESC = "六合一资源";

    /**
     * Takes its value from Const.JG_FILE, so it follows whatever path that constant holds.
     */
    public static final String PPC_SIXINONE_CONFIG_FILE_PATH = Const.JG_FILE;

    public static final int PPC_DATASOURCE_TYPE_1 = 1;

    public static final String PPC_DOUBLE_DOT = "..";

    public static final String PPC_COMMA = ",";

    /**
     * Fully qualified class names kept as plain strings that the compiler does not check, so
     * renaming or moving one of these classes leaves the string stale without a build error.
     */
    public static final String PPC_DRAGON_PROCCESS_V1 = "com.ralvalor.drs.workflow.business.dragon.DragonWSAdapter";

    public static final String PPC_DRAGON_PROCCESS_V2 = "com.ralvalor.drs.business.xa.DragonSoft";

    public static final String PPC_STANDARD_PROCCESS_V1 = "com.ralvalor.drs.workflow.step.StandardNormativeWorkFlow";

    public static final String PPC_SIXONE_PROCCESS_V1 = "com.ralvalor.drs.workflow.business.traffice6in1.TrafficControl6in1Adapter";

    public static final String PPC_SIXONE_PROCCESS_V2 = "com.ralvalor.drs.business.zz.jglhy.JglhyBusiness";

    public static final String PPC_DRAGON_HANDLER_1 = "1";

    public static final String PPC_DRAGON_HANDLER_2 = "2";

    /**
     * Bare numeric values 0 to 6 with no meaning attached here; each meaning comes from where it
     * is used.
     */
    public static final int PPC_1 = 1;
    public static final int PPC_0 = 0;
    public static final int PPC_2 = 2;
    public static final int PPC_3 = 3;
    public static final int PPC_4 = 4;
    public static final int PPC_5 = 5;
    public static final int PPC_6 = 6;

    public static final String PPC_PAGE_NO_KEY = "pageNo";

    public static final String PPC_PAGE_SIZE_KEY = "pageSize";

    public static final int PPC_RES_STATUS_PUBLISH = 4;

    /**
     * Change-kind codes: 0 unchanged, 1 added, 2 edited, 3 deleted. They are boxed Integers, so
     * compare them with equals rather than ==.
     */
    public static final Integer RES_NOT_CHANGE = 0;

    public static final Integer RES_ADD = 1;

    public static final Integer RES_EDIT = 2;

    public static final Integer RES_DEL = 3;


    /**证书配置****/
    /**证书开关**/
    public final static String CERTIFICATE_SWITCH = "certificate.switch";
    /**证书服务url**/
    public final static String CERTIFICATE_URL = "certificate.url";
    /**证书尝试获取每个节点的时间**/
    public final static String CERTIFICATE_TIME = "certificate.time";
    /**获取证书允许的误差时间**/
    public final static String CERTIFICATE_ERROR_MILLIS = "certificate.error.millis";
    /**证书熔断开关**/
    public final static String CERTIFICATE_FUSING_SWITCH = "certificate.fusing.switch";
    /**证书熔断阈值**/
    public final static String CERTIFICATE_FUSING_THRESHOLD = "certificate.fusing.threshold";
    /**证书熔断时间**/
    public final static String CERTIFICATE_FUSING_TIME = "certificate.fusing.time";

}
