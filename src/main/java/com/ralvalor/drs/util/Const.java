/*
 * Holds the shared constants of the data resource service: file paths built from the appWorkPath
 * system property and AppUtil.getBasePath(), user-facing error and status texts, numeric codes,
 * configuration keys, relative endpoint paths, paired date regex/format tables and SOAP envelope
 * templates. Top-level static fields initialize in textual order when Const is first loaded, so
 * each derived path must stay below the fields it uses. The nested PpcConst class reads
 * SystemConfig only when PpcConst itself is first initialized, so its config-backed values are
 * fixed for the life of the JVM. The two collections are built once in static blocks and exposed
 * read-only.
 */
package com.ralvalor.drs.util;

import com.ralvalor.agreement.config.SystemConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 存放常量
 */
public final class Const {

    // 应用工作路径（war包所在目录）
    public static final String APP_WORK_PATH = System.getProperty("appWorkPath");
    // 应用基准路径（安装包所在目录）
    public static final String BASE_PATH = AppUtil.getBasePath();

    /**
     * Derived from APP_WORK_PATH. With appWorkPath set to /opt/app on Unix this gives
     * /opt/app/WEB-INF/classes. If the property is unset, System.getProperty returns null and
     * string concatenation yields a path starting with the text "null".
     */
    public static final String CLASS_PATH = APP_WORK_PATH + File.separator + "WEB-INF" + File.separator + "classes";
    /**
     * Sits under BASE_PATH rather than CLASS_PATH, so the system config lives beside the
     * installation package instead of inside the unpacked web application.
     */
    public static final String SYS_CFG_FILE = BASE_PATH + File.separator + "sysConfig.xml";
    /**
     * Like the Hibernate file below, this is resolved inside the web application's classes
     * directory.
     */
    public static final String WORK_FLOW_FILE = CLASS_PATH + File.separator + "workFlow.xml";
    /**
     * Adds a conf subdirectory under CLASS_PATH, so its parent differs from CONFIG_PATH.
     */
    public static final String HIBERNATE_CFG_FILE = CLASS_PATH + File.separator + "conf" + File.separator + "hibernate.cfg.xml";

    /**
     * Parent directory of every *_ERR_DESC_FILE below. Changing it moves all of them together.
     */
    public static final String CONFIG_PATH = CLASS_PATH + File.separator + "config";

    /**
     * Resolved against BASE_PATH, the same directory as SYS_CFG_FILE.
     */
    public static final String JG_FILE = BASE_PATH + File.separator + "jg.xml";

    /**
     * A fixed absolute path. Unlike the paths above, it does not depend on APP_WORK_PATH or
     * BASE_PATH.
     */
    public static final String DRAGONSOFT_SL = "/root/dragonsoft_sl";

    /**
     * Charset name for String and stream APIs that take a charset by name.
     */
    public static final String UTF_8 = "UTF-8";

    /**
     * 存放业务系统错误信息描述的配置文件
     */
    public static final String DRAGON_ERR_DESC_FILE = CONFIG_PATH
            + File.separator + "dragon-err-desc.xml";
    /**
     * Each error-description file is CONFIG_PATH plus a file name, so all of them share one
     * directory.
     */
    public static final String TC_SERVICE_ERR_DESC_FILE = CONFIG_PATH
            + File.separator + "tc-service-err-desc.xml";

    /**
     * Same layout as the other error-description files, under CONFIG_PATH.
     */
    public static final String JLBDCX_ERR_DESC_FILE = CONFIG_PATH
            + File.separator + "jlbdcx-err-desc.xml";

    /**
     * Same layout, under CONFIG_PATH.
     */
    public static final String DRAGON_XZ_ERR_DESC_FILE = CONFIG_PATH
            + File.separator + "dragon-xz-err-desc.xml";

    /**
     * This file name is mixed case, which matters on case-sensitive file systems.
     */
    public static final String JSONRPC_ERR_DESC_FILE = CONFIG_PATH
            + File.separator + "JsonRpc-err-desc.xml";

    /**
     * Character class for every separator used in dateFormat: hyphen, slash, colon, space and the
     * Chinese year, month, day, hour, minute and second characters. Removing its matches from
     * "12:30:45" leaves "123045".
     */
    public static final Pattern dataPatternKey = Pattern.compile("[-/: 年月日时分秒]");

    /**
     * Parallel to dateFormat: entry i here describes text that dateFormat[i] parses, and both
     * arrays hold 20 entries. The digit-only patterns differ by length (8, 14, 6, 12, 4). A bare
     * four-digit string such as "1230" therefore matches index 16 and is read as HHmm, not as a
     * year.
     */
    public static final String[] datePattern = {"^\\d{8}$", "^\\d{4}-\\d{1,2}-\\d{1,2}$",
            "^\\d{4}/\\d{1,2}/\\d{1,2}$", "^\\d{4}年\\d{1,2}月\\d{1,2}日$",
            "^\\d{14}$", "^\\d{4}-\\d{1,2}-\\d{1,2} \\d{1,2}:\\d{1,2}:\\d{1,2}$",
            "^\\d{4}/\\d{1,2}/\\d{1,2} \\d{1,2}/\\d{1,2}/\\d{1,2}$", "^\\d{4}年\\d{1,2}月\\d{1,2}日 \\d{1,2}时\\d{1,2}分\\d{1,2}秒$",
            "^\\d{6}$", "^\\d{1,2}:\\d{1,2}:\\d{1,2}$", "^\\d{1,2}/\\d{1,2}/\\d{1,2}$", "^\\d{1,2}时\\d{1,2}分\\d{1,2}秒$",
            "^\\d{12}$", "^\\d{4}-\\d{1,2}-\\d{1,2} \\d{1,2}:\\d{1,2}$",
            "^\\d{4}/\\d{1,2}/\\d{1,2} \\d{1,2}/\\d{1,2}$", "^\\d{4}年\\d{1,2}月\\d{1,2}日 \\d{1,2}时\\d{1,2}分$",
            "^\\d{4}$", "^\\d{1,2}:\\d{1,2}$", "^\\d{1,2}/\\d{1,2}$", "^\\d{1,2}时\\d{1,2}分$"};

    /**
     * Kept index-aligned with datePattern, so adding, removing or reordering an entry in one array
     * requires the same change in the other. The slash-separated time formats (HH/mm/ss, HH/mm)
     * are intentional counterparts of the slash time patterns.
     */
    public static final String[] dateFormat = {"yyyyMMdd", "yyyy-MM-dd",
            "yyyy/MM/dd", "yyyy年MM月dd日", "yyyyMMddHHmmss",
            "yyyy-MM-dd HH:mm:ss", "yyyy/MM/dd HH/mm/ss", "yyyy年MM月dd日 HH时mm分ss秒",
            "HHmmss", "HH:mm:ss", "HH/mm/ss", "HH时mm分ss秒",
            "yyyyMMddHHmm", "yyyy-MM-dd HH:mm", "yyyy/MM/dd HH/mm",
            "yyyy年MM月dd日 HH时mm分", "HHmm", "HH:mm", "HH/mm", "HH时mm分"};

    /**
     * 开关1为开，0为关
     */
    public static final int SWITCH_ON = 1;

    /**
     * 网络分区开关
     */
    public static final int NETWORK_AREA_SWITCH = 2;

    /**
     * 时间格式化
     */
    public static final String DATE_FORMAT_YYYY_MM_DD = "yyyy-MM-dd";

    /**
     * 元数据属性数据类型为Date
     */
    public static final String TYPE_OF_DATE = "class java.util.Date";

    /**
     * 基于MVC解决方案Jsonobject 的返回状态 1为成功
     */
    public static final String MVC_RETURN_SUCCESS = "1";
    /**
     * 基于MVC解决方案Jsonobject 的返回状态 0为失败
     */
    public static final String MVC_RETURN_ERROR = "0";

    /**
     * 查询全部数据源返回的状态
     */
    public static final String ALL_DATA_SUCCESS = "SUCCESS";


    /**
     * 基础资源配置管理服务器描述
     */
    /*前台或者错误提示*/
    public static final String CONTROL_UPDATEDS_ERROR = "更新资源错误: ";
    /**
     * The error prefixes that end in a colon and space are meant to have a detail appended. Texts
     * without the trailing colon are complete on their own.
     */
    public static final String CONTROL_DELETEDS_ERROR = "删除资源错误: ";
    /**
     * Same prefix style as the two above.
     */
    public static final String CONTROL_DELETESTATE_ERROR = "更改资源状态错误: ";
    /*
    调用verification的返回值
    */
    public static final String ALL_CHECKDS_ERROR = "数据源不可连通";
    /**
     * Ends with a colon and space, so the missing resource's detail can follow.
     */
    public static final String ALL_NODS_ERROR = "不存在该数据源资源: ";
    /**
     * Prefix form, with room for the connection failure detail.
     */
    public static final String ALL_DBCONN_ERROR = "数据库连接失败: ";
    /**
     * Complete message with no trailing separator.
     */
    public static final String ALL_NOOPURL_ERROR = "对端机地址不存在";
    /**
     * Complete message with no trailing separator.
     */
    public static final String ALL_CANTREACH_ERROR = "对端机服务不可达";
    /**
     * Mixed-case name; refer to it exactly as spelled.
     */
    public static final String All_GET_OP_PARAM_ERROR = "封装对端机调用参数错误";
    /**
     * Prefix form; the failing validation detail follows it.
     */
    public static final String ALL_REQUEST_PARAMS_ERROR = "请求参数校验不通过: ";
    /**
     * Names the request parameter locTabName literally, so renaming that parameter leaves this
     * text stale.
     */
    public static final String REQUEST_LOCTABNAME_ERROR = "请求参数locTabName不可为空";
    /**
     * Complete message covering missing or out-of-range dataSourceBean fields.
     */
    public static final String REQUEST_DATASOURCEBEAN_PARAM_ERROR = "请求对象dataSourceBean参数不完整,必填项及值范围请查阅接口文档";
    /**
     * The text tells callers that 0 is the default value for ifExe.
     */
    public static final String REQUEST_IFEXE_ERROR = "请求参数ifExe不可为空或值错误:请填默认值0";
    /**
     * The text spells out the allowed tabState values: 0 disabled, 1 enabled.
     */
    public static final String REQUEST_TABSTATE_ERROR = "请求参数tabState不可为空或值错误:0/禁用;1/启用";

    /**
     * 请求对端的方法名
     */
    public static final String ADD_DATASOURCE_URL = "addDataSource.do";
    /**
     * Peer method names are relative, with no leading slash, unlike the slash-prefixed PpcConst
     * and InterfaceAddress paths.
     */
    public static final String UPDATE_DATASOURCE_URL = "updateDataSource.do";
    /**
     * Relative name in the same style as the other peer methods.
     */
    public static final String DELETE_DATASOURCE_URL = "deleteDataSource.do";
    /**
     * Relative name in the same style.
     */
    public static final String UPDATE_DATASOURCE_STATE_URL = "updateDataSourceState.do";
    /**
     * Relative name in the same style.
     */
    public static final String GET_OUT_TAB_COLS_URL = "getOutTabCols.do";
    /**
     * Relative name in the same style.
     */
    public static final String CHECK_DBSOURCE_URL = "checkDbSource.do";
    /**
     * Follows the .do naming of the others, although its constant name lacks the _URL suffix.
     */
    public static final String GET_LOC_TABLE = "getLocTable.do";

    /**
     * Hex codes: 0x0200 is 512, 0x0201 is 513, 0x0204 is 516 and 0x0205 is 517.
     */
    public static final int ERR_DB_CODE = 0x0200;
    /**
     * Has a text in errMap.
     */
    public static final int ERR_REDIS_CODE = 0x0201;
    /**
     * No entry is put into errMap for this code, so errMap.get(ERR_MUTI_CODE) returns null.
     */
    public static final int ERR_MUTI_CODE = 0x0204;
    /**
     * Has a text in errMap.
     */
    public static final int ERR_DRS_CODE = 0x0205;
    /**
     * Blank final, assigned exactly once by the static block below.
     */
    public static final Map<Integer, String> errMap;

    static {
        // Filled as a local map and only then published, so no caller ever sees a partly filled
        // errMap.
        Map<Integer, String> tempMap = new HashMap<Integer, String>();
        // Integer keys are autoboxed, so lookups must also use int or Integer values.
        tempMap.put(ERR_DB_CODE, "数据库连接异常");
        tempMap.put(ERR_REDIS_CODE, "redis服务连接异常");
        // ERR_REDIS_CODE and ERR_DRS_CODE each get their own description.
        tempMap.put(ERR_DRS_CODE, "drs后置服务连接异常");
        // The unmodifiable view makes put and remove throw UnsupportedOperationException. Because
        // tempMap never escapes, the contents are effectively fixed.
        errMap = Collections.unmodifiableMap(tempMap);
    }


    /**
     * 返回信息
     */
    public static final String DEFAULT_SYSTEM_ERROR = "系统错误";
    /**
     * Same text as OPERATE_SUCC_DESC, but kept as a separate constant.
     */
    public static final String DEFAULT_OPERATOR = "操作成功";

    /*应用鉴权结果*/
    public static final int APPPOWER_CHECK_SCC = 0;
    /**
     * Together with the neighbouring constants: 0 is the pass result, 1 to 3 are the distinct
     * not-found outcomes, and -1 is a separate forwarding outcome. Keep them unique.
     */
    public static final int APPPOWER_CHECK_NOTFOUND_APP = 1;
    /**
     * Outcome value 2 in the application power check set.
     */
    public static final int APPPOWER_CHECK_NOTFOUND_POWER = 2;
    /**
     * Outcome value 3 in the same set.
     */
    public static final int APPPOWER_CHECK_NOTFOUND_LOCALTABLE = 3;
    /**
     * Negative, so it cannot collide with the non-negative check results.
     */
    public static final int APPPOWER_CHECK_FORWARD_AFTER = -1;

    /*代理标识*/
    public static final int AGENT_NOT_PROXY = 0;
    /**
     * Proxy flags take 0, 1 or 2.
     */
    public static final int AGENT_FULL_PROXY = 1;
    /**
     * The third proxy flag value.
     */
    public static final int AGENT_SOME_PROXY = 2;

    /*中间件调用方法名*/
    public static final String METHOD_NAME_CONNECT = "connect";
    /**
     * Matches the <method> text in REQUEST_QUERY_SOUP_XML, as "connect" and "operate" do in their
     * templates.
     */
    public static final String METHOD_NAME_QUERY = "query";
    /**
     * Matches the <method> element of REQUEST_OPERATE_SOUP_XML.
     */
    public static final String METHOD_NAME_OPERATE = "operate";
    /**
     * Method name in the same set; no SOAP template is defined for it here.
     */
    public static final String METHOD_NAME_QUERY_APPPOWER = "queryAppPower";
    /**
     * Method name in the same set; no SOAP template is defined for it here.
     */
    public static final String METHOD_NAME_QUERY_APPID = "queryAppId";

    /*表数据更新类型*/
    public static final int DATA_OPERATETYPE_INSERT = 1;
    /**
     * Operation types run 1 = insert, 2 = update, 3 = delete, so 0 is not a valid type.
     */
    public static final int DATA_OPERATETYPE_UPDATE = 2;
    /**
     * Last of the three operation types.
     */
    public static final int DATA_OPERATETYPE_DELETE = 3;

    /*数据源类型*/
    public static final int DATASOURCE_TYPE_WEBSERVICE = 2;
    /**
     * JSONRPC is 1 and WEBSERVICE is 2, so the combined value 3 equals 1 | 2.
     */
    public static final int DATASOURCE_TYPE_JSONRPC = 1;
    /**
     * Combined type; numerically 1 | 2.
     */
    public static final int DATASOURCE_TYPE_WEBSERVICE_JSONRPC = 3;

    /*中间件返回信息*/
    public static final String SESSION_SUCC_DESC = "会话创建成功";
    /**
     * Success text for the query method.
     */
    public static final String QUERY_SUCC_DESC = "查询成功";
    /**
     * Success text for the operate method.
     */
    public static final String OPERATE_SUCC_DESC = "操作成功";

    /*权限校验返回状态*/
    public static final String SESSION_CHECK_PASS = "1";
    /**
     * Check results are the strings "1" and "0", so compare them with equals, not against the int
     * SWITCH_ON.
     */
    public static final String SESSION_CHECK_NOTPASS = "0";
    /**
     * Same "1"/"0" string convention as the session check.
     */
    public static final String APP_POWDER_CHECK_PASS = "1";
    /**
     * String form, compared with equals.
     */
    public static final String APP_POWDER_CHECK_NOTPASS = "0";

    /*
     * 启用状态
     */
    public static final String APP_ENABLE_1 = "1";


    /**
     * A literal static final String is a compile-time constant and is copied into the classes that
     * use it, so changing it requires recompiling those classes.
     */
    public static final String VERSION = "20180523";

    /**
     * The operate request template already carries <transaction>1</transaction>, which equals
     * TRANSACTION_ON.
     */
    public static final int TRANSACTION_ON = 1;
    /**
     * Paired with TRANSACTION_ON.
     */
    public static final int TRANSACTION_OFF = 0;


    /*
     *  资源表信息导出
     */

    public static final String LOCAL_TABLE_EXCEL_TITLE_NAME = "资源表信息";
    /**
     * Export file name for table data; the column export uses its own name below.
     */
    public static final String LOCAL_TABLE_EXCEL_FILE_NAME = "exp_localtable.xls";
    /**
     * Title for the column-level export sheet.
     */
    public static final String LOCAL_COLUMN_EXCEL_TITLE_NAME = "资源表#字段信息";
    /**
     * Column export file name, distinct from the table export file.
     */
    public static final String LOCAL_COLUMN_EXCEL_FILE_NAME = "exp_localcolum.xls";
    /**
     * Blank final, set by the static block below to an unmodifiable list of six headers.
     */
    public static final List<String> IMP_EXCEL_COLUMN_TITLE;

    static {
        // Insertion order fixes each header's index, from 表名 at 0 to 长度 at 5, so reordering these
        // lines changes column positions.
        List<String> tempList = new ArrayList<String>();
        tempList.add("表名");
        tempList.add("表中文名");
        tempList.add("字段");
        tempList.add("名称");
        tempList.add("类型");
        tempList.add("长度");
        // Read-only view; add or remove calls on it throw UnsupportedOperationException.
        IMP_EXCEL_COLUMN_TITLE = Collections.unmodifiableList(tempList);
    }

    /*
     * 系统配置项的键
     */
    public static class ResourcProperties {
        /**
         * Unlike the dotted drs.* and sod.* keys, this key is upper case and has no prefix.
         */
        public static final String DS_CHECK_TIME_KEY = "DS_CHECK_TIME";
        /**
         * Read by PpcConst.DRS_ID through SystemConfig.
         */
        public static final String DRS_ID_KEY = "drs.drsId";
        /**
         * Read by PpcConst.DRS_IS_GATEWAY.
         */
        public static final String DRS_IS_GATEWAY_KEY = "drs.isGateway";
        /**
         * Read by PpcConst.DRS_REGIONALISMCODE.
         */
        public static final String DRS_REGIONALISMCODE_KEY = "drs.regionalismCode";
        /**
         * Read by PpcConst.DRS_NETWORKCODE.
         */
        public static final String DRS_NETWORKCODE_KEY = "drs.networkCode";

        /**
         * Read by PpcConst.SOD_URL.
         */
        public static final String SOD_URL_KEY = "sod.url";
    }

    /**
     * 登录相关配置项的键
     */
    public static final String LOGIN_SINGLE_SWITCH = "login.single.switch";

    /**
     * Lock-related keys share the login.lock prefix.
     */
    public static final String LOGIN_LOCK_SWITCH = "login.lock.switch";
    /**
     * Lock threshold key.
     */
    public static final String LOGIN_LOCK_THRESHOLD = "login.lock.threshold";
    /**
     * Lock time key.
     */
    public static final String LOGIN_LOCK_TIME = "login.lock.time";

    /**
     * Password edit time key.
     */
    public static final String LOGIN_PWD_EDIT_TIME = "login.pwd.edit.time";

    /**
     * Compile-time constant key name.
     */
    public static final String DRS_TOKEN_KEY = "DRS_TOKEN";
    /**
     * Key spelled token.expira, exactly as the configuration must spell it.
     */
    public static final String DRS_TOKEN_EXPIRE_KEY = "token.expira";
    /**
     * Compile-time constant key name.
     */
    public static final String DRS_USER_INFO = "DRS_USER_INFO";

    /**
     * Lower camel-case name; use it exactly as spelled.
     */
    public static final String xCsrfToken = "xCsrfToken";
    /**
     * WAF switch keys share the waf prefix.
     */
    public static final String WAF_CSRF_SWITCH = "waf.csrf.switch";
    /**
     * Second WAF switch key.
     */
    public static final String WAF_XSS_SWITCH = "waf.xss.switch";

    /**
     * Key for the XSS white list setting.
     */
    public static final String WAF_XSS_WHITE_LIST = "waf.xss.white.list";

    /**
     * appLog memory keys share the appLog.memory prefix.
     */
    public static final String APPLOG_MEMORY_RATIO_KEY = "appLog.memory.ratio";
    /**
     * Second appLog memory key.
     */
    public static final String APPLOG_MEMORY_SIZE_KEY = "appLog.memory.size";


    /**
     * 与ppc系统对接常量数据
     */
    public static class PpcConst {
        /**
         * Plain string literals such as this one are compile-time constants, so reading them does
         * not initialize PpcConst or touch SystemConfig.
         */
        public static final String MESSAGE_ID = "messageId";
        /**
         * Field name and string value differ; the value is appCredential.
         */
        public static final String APP_BILL = "appCredential";
        /**
         * Value is userCredential.
         */
        public static final String USER_BILL = "userCredential";
        /**
         * Compile-time constant key name.
         */
        public static final String LOG_FLAG = "logFlag";
        /**
         * HTTP-style status codes stored as strings, so compare them with equals.
         */
        public static final String RESPONSE_SUCCESS = "200";
        /**
         * String form of the failure status code.
         */
        public static final String RESPONSE_FAIL = "500";

        /**
         * String "1", compared with equals.
         */
        public static final String SOD_JOB_SWITCH_ON = "1";
        /**
         * Evaluated when PpcConst is first initialized, for example on the first read of DRS_ID or
         * SOD_LOG_REPORT_SIZE. Changes to the configuration after that point are not picked up.
         */
        public static final String DRS_ID = SystemConfig.getInstance().getString(
                ResourcProperties.DRS_ID_KEY);
        /**
         * @deprecated
         * 1 是接入网关 0 是后置机
         */
        @Deprecated
        public static final String DRS_IS_GATEWAY = SystemConfig.getInstance().getString(
                ResourcProperties.DRS_IS_GATEWAY_KEY);
        //定义常量drs_is_gateway_value
        public static final String DRS_IS_GATEWAY_VALUE = "1";

        /**
         * @deprecated
         */
        @Deprecated
        public static final String DRS_REGIONALISMCODE = SystemConfig.getInstance().getString(
                ResourcProperties.DRS_REGIONALISMCODE_KEY);
        /**
         * Read once from SystemConfig at PpcConst initialization, like DRS_ID.
         */
        public static final String DRS_NETWORKCODE = SystemConfig.getInstance().getString(
                ResourcProperties.DRS_NETWORKCODE_KEY);

        //sod的资源同步地址和资源日志上报地址
        public static final String SOD_URL = SystemConfig.getInstance().getString(
                ResourcProperties.SOD_URL_KEY);
        /**
         * @deprecated
         */
        @Deprecated
        public static final String SOD_DRS_2_5 = SystemConfig.getInstance().getString("drs_2.5.url");

        /**
         * Slash-prefixed relative path, unlike the relative peer method names in Const.
         */
        public static final String SOD_SYNC_RES_URL = "/ppc/resource/syncAll";

        /**
         * Slash-prefixed relative path.
         */
        public static final String SOD_SYNC_APP_URL = "/ppc/syncApps";

        /**
         * Slash-prefixed relative path.
         */
        public static final String SOD_SYNC_APP_RES_URL = "/ppc/syncAppResource";


        //一次上报日志的数量
        public static final Integer SOD_LOG_REPORT_SIZE = 100;

        //资源日志上报: 处理日志方法上注解的value应该与SOD_LOG_REPORT_URL相同
        public static final String SOD_LOG_REPORT_URL = "/ppc/logReport";


        ////////////////////////ppc接口地址相关/////////////////////////
        public static final String PPC_APP_QUERY_URL = "/ppc/v1/appQuery.do";
        /**
         * PPC endpoint paths all sit under /ppc/v1 and end in .do.
         */
        public static final String PPC_APP_OPERATE_URL = "/ppc/v1/appOperate.do";
        /**
         * Mixed-case path segment; keep the spelling exactly as written.
         */
        public static final String PPC_CASCADE_QUERY_URL = "/ppc/v1/casCadeQuery.do";
        /**
         * Same /ppc/v1 layout.
         */
        public static final String PPC_CASCADE_OPERATE_URL = "/ppc/v1/casCadeOperate.do";

        /**
         * The gateway query and operate paths form a pair.
         */
        public static final String PPC_GATEWAY_QUERY_URL = "/ppc/v1/interNetWorkQuery.do";
        /**
         * Operate counterpart of PPC_GATEWAY_QUERY_URL.
         */
        public static final String PPC_GATEWAY_OPERATE_URL = "/ppc/v1/interNetWorkOperate.do";

        /**
         * 记录到ppc的统一符号: 解决： A表 join B 表的时候，同时存在DRS和民安表，导致表名重复
         * <p>
         * 例如： t_f_data_archive   定义为  F_t_f_data_archive
         * t_drs_data_archive   定义为  DRS_t_f_data_archive
         */
        public static final String PPC_SYMBOL_F = "F";
        /**
         * Second prefix in the pair used to keep joined table names distinct.
         */
        public static final String PPC_SYMBOL_DRS = "DRS";


        /**
         * 是否采集应用日志标识
         */
        public static final String KEY_APP_LOG_SAVE_MODE = "appLogSaveMode";

        /**
         * 0 不采集日志
         * 1 存放在文件 为1时，记录日志开关关闭，并且日志要发给sod，否则发给sod，下同
         * 2 存放到数据库 为2时，记录日志开关打开，并且日志数据要发给sod
         */
        public static final Integer APP_LOG_SAVE_MODE_CLOSED = 0;
        /**
         * Boxed Integer constants, so compare them with equals rather than ==.
         */
        public static final Integer APP_LOG_SAVE_MODE_FILE = 1;
        /**
         * Value 2 in the log save mode set.
         */
        public static final Integer APP_LOG_SAVE_MODE_DATA_BASE = 2;


    }

    /**
     * Holds only one traffic-related constant.
     */
    public static class Traffic {
        /**
         * The value equals the field name.
         */
        public static final String ERROR_INVOKE_TRAFFIC = "ERROR_INVOKE_TRAFFIC";
    }

    /**
     * drs提供 探测接口地址声明
     */
    public static class InterfaceAddress {
        /**
         * Slash-prefixed paths under /annoy.
         */
        public static final String PING = "/annoy/ping.do";

        /**
         * Both cache-clearing paths share the /annoy prefix with PING.
         */
        public static final String CLEAR_ALL_CACHE = "/annoy/clearCache.do";
        /**
         * Paired with CLEAR_ALL_CACHE.
         */
        public static final String CLEAR_SOD_CACHE = "/annoy/clearSodCache.do";
    }

    /**
     * 结构化数据访问接口 webservice常量
     */
    public static class WebServiceConst {
        /**
         * Equals PREX plus ":Response", matching the root element of every response template.
         */
        public static final String RESPONSE_ROOT_El = "ns2:Response";
        /**
         * Equals PREX plus ":Request", matching the root element of every request template.
         */
        public static final String REQUEST_ROOT_El = "ns2:Request";
        /**
         * Namespace prefix used by all six templates.
         */
        public static final String PREX = "ns2";
        /**
         * The same URI is bound to ns2 in every template, so changing it requires editing the
         * templates too.
         */
        public static final String NAME_SPACE = "http://service.drs.vendor.example/";

        /**
         * Connect request skeleton: <method> holds "connect", the same text as
         * METHOD_NAME_CONNECT, and the id, version, appId, timestamp and nonce elements are left
         * empty.
         */
        public static final String REQUEST_CONNECT_SOUP_XML = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + "\n" +
                "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">\n" +
                "  <soap:Body>\n" +
                "    <ns2:Request xmlns:ns2=\"http://service.drs.vendor.example/\">\n" +
                "      <id></id>\n" +
                "      <method>connect</method>\n" +
                "      <params>\n" +
                "        <data>\n" +
                "          <version></version>\n" +
                "          <appId></appId>\n" +
                "          <timestamp></timestamp>\n" +
                "          <nonce></nonce>\n" +
                "        </data>\n" +
                "      </params>\n" +
                "    </ns2:Request>\n" +
                "  </soap:Body>\n" +
                "</soap:Envelope>";
        /**
         * Connect response skeleton with code 1 and msg ok. Its data block adds sessionId to the
         * fields echoed from the request.
         */
        public static final String RESPONSE_CONNECT_SOUP_XML = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + "\n" +
                "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">\n" +
                "  <soap:Body>\n" +
                "    <ns2:Response xmlns:ns2=\"http://service.drs.vendor.example/\">\n" +
                "      <id></id>\n" +
                "      <result>\n" +
                "        <code>1</code>\n" +
                "        <msg>ok</msg>\n" +
                "        <data>\n" +
                "          <appId></appId>\n" +
                "          <timestamp></timestamp>\n" +
                "          <nonce></nonce>\n" +
                "          <sessionId></sessionId>\n" +
                "        </data>\n" +
                "        <sign/>\n" +
                "      </result>\n" +
                "    </ns2:Response>\n" +
                "  </soap:Body>\n" +
                "</soap:Envelope>\n";

        /**
         * Query request skeleton: <method> is "query", and the page element defaults to pageSize
         * 10 and pageNo 1.
         */
        public static final String REQUEST_QUERY_SOUP_XML = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + "\n" +
                "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">\n" +
                "  <soap:Body>\n" +
                "    <ns2:Request xmlns:ns2=\"http://service.drs.vendor.example/\">\n" +
                "      <id></id>  \n" +
                "      <method>query</method>  \n" +
                "      <params> \n" +
                "        <data> \n" +
                "          <version></version>  \n" +
                "          <sessionId></sessionId>  \n" +
                "          <userInfo> \n" +
                "            <userId></userId>  \n" +
                "            <userName></userName>  \n" +
                "            <userDeptNo></userDeptNo>  \n" +
                "            <sn></sn>  \n" +
                "            <sfzh></sfzh>  \n" +
                "            <extAttr> \n" +
                "            </extAttr> \n" +
                "          </userInfo>  \n" +
                "          <source> \n" +
                "            <sourceId></sourceId> \n" +
                "          </source>  \n" +
                "          <dataObjId></dataObjId>  \n" +
                "          <condition></condition>  \n" +
                "          <fields></fields>  \n" +
                "          <orderBy></orderBy>  \n" +
                "          <page> \n" +
                "            <pageSize>10</pageSize>  \n" +
                "            <pageNo>1</pageNo> \n" +
                "          </page> \n" +
                "        </data>  \n" +
                "        <sign></sign> \n" +
                "      </params> \n" +
                "    </ns2:Request>\n" +
                "  </soap:Body>\n" +
                "</soap:Envelope>\n";

        /**
         * Query response skeleton: code 1 plus a page block whose total is preset to 1.
         */
        public static final String RESPONSE_QUERY_SOUP_XML = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + "\n" +
                "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">\n" +
                "  <soap:Body>\n" +
                "    <ns2:Response xmlns:ns2=\"http://service.drs.vendor.example/\">\n" +
                "      <id></id>  \n" +
                "      <result> \n" +
                "        <code>1</code>  \n" +
                "        <msg>ok</msg>  \n" +
                "        <data> \n" +
                "          <sourceId></sourceId>  \n" +
                "        </data>  \n" +
                "        <page> \n" +
                "          <pageSize>10</pageSize>  \n" +
                "          <pageNo>1</pageNo>  \n" +
                "          <total>1</total> \n" +
                "        </page>  \n" +
                "        <sign></sign> \n" +
                "      </result>\n" +
                "    </ns2:Response>\n" +
                "  </soap:Body>\n" +
                "</soap:Envelope>\n";

        /**
         * Operate request skeleton: unlike the other request templates, id, extAttr, transaction
         * and sign already carry values, and transaction is 1, equal to TRANSACTION_ON.
         */
        public static final String REQUEST_OPERATE_SOUP_XML = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + "\n" +
                "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">\n" +
                "  <soap:Body>\n" +
                "    <ns2:Request xmlns:ns2=\"http://service.drs.vendor.example/\">\n" +
                "      <id>1</id>  \n" +
                "      <method>operate</method>  \n" +
                "      <params> \n" +
                "        <data> \n" +
                "          <version></version>  \n" +
                "          <sessionId></sessionId>  \n" +
                "          <userInfo> \n" +
                "            <userId></userId>  \n" +
                "            <userName></userName>  \n" +
                "            <userDeptNo></userDeptNo>  \n" +
                "            <sn></sn>  \n" +
                "            <sfzh></sfzh>  \n" +
                "            <extAttr> \n" +
                "              <ip>192.168.18.12</ip>  \n" +
                "              <port>80</port> \n" +
                "            </extAttr> \n" +
                "          </userInfo>  \n" +
                "          <transaction>1</transaction>  \n" +
                "        </data>  \n" +
                "        <sign>1qqqqwwwwwwwwwwwwww</sign> \n" +
                "      </params>\n" +
                "    </ns2:Request>\n" +
                "  </soap:Body>\n" +
                "</soap:Envelope>\n";
        /**
         * Operate response skeleton: msg is upper-case OK, while the other responses use ok, and
         * there is no data block.
         */
        public static final String RESPONSE_OPERATE_SOUP_XML = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + "\n" +
                "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">\n" +
                "  <soap:Body>\n" +
                "    <ns2:Response xmlns:ns2=\"http://service.drs.vendor.example/\">\n" +
                "      <id>1</id>  \n" +
                "      <result> \n" +
                "        <code>1</code>  \n" +
                "        <msg>OK</msg>  \n" +
                "        <sign>1qqqqwwwwwwwwwwwwww</sign> \n" +
                "      </result>\n" +
                "    </ns2:Response>\n" +
                "  </soap:Body>\n" +
                "</soap:Envelope>\n";

    }

}
