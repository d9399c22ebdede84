/*
 * Groups the program's fixed strings and numbers into nested static classes, one per concern:
 * status codes, HTTP paths and messages, property keys, sys_config codes, database drivers and
 * table types, API field and paging names, and symbols. Nothing here holds state or runs logic;
 * each value is read by name through its nested class, such as Const.HttpConstant.ADMIN_PREF. Some
 * ideas appear in more than one Java type, so a caller must compare in the type the constant
 * declares.
 */
package com.ralvalor.drs.constant;

public class Const {

    /**
     * 系统常量
     */
    public static class SystemConstant {
        /**
         * MD5_SALT and ADMIN_DEFAULT_PWD hold dotted names in the same style as the keys in
         * PropertiesConstant.
         */
        public static final String MD5_SALT = "md5.salt";
        public static final String ADMIN_DEFAULT_PWD = "admin.default.pwd";
        public static final String BANNER_FILE_NAME = "banner.txt";
        /** 状态 0 删除 */
        public static final Integer STATUS_DELETE = 0;
        /** 状态 1 正常*/
        public static final Integer STATUS_NORMAL = 1;
        /** 状态 2 停止 */
        public static final Integer STATUS_STOP = 2;
    }

    /**
     * Http 相关常量
     */
    public static class HttpConstant {
        public static final String REQ_LOG_MESSAGE_ID = "REQ_LOG_MESSAGE_ID";
        public static final String ADMIN_PREF = "/admin";
        /**
         * Built from ADMIN_PREF at class initialisation: "/admin" + "/public" gives
         * "/admin/public", so changing ADMIN_PREF moves this path too.
         */
        public static final String ADMIN_PUBLIC_PREF = ADMIN_PREF + "/public";
        public static final String THIRD_PREF = "/api";
        /**
         * 登录验证码前缀
         */
        public static final String VERIFY_CODE_PREF = "verify-code:";
        /**
         *  请求成功提示
         */
        public static final String QUERY_SUCCESS = "请求成功";
        /**
         *  请求失败提示
         */
        public static final String QUERY_FAIL = "请求失败";
        public static final String SERVER_ERROR_MESSAGE = "系统错误";

        /**
         * Result flags are strings, "1" for success and "0" for failure, so they compare with
         * equals against string values, not against ints.
         */
        public static final String RESPONSE_SUCCESS = "1";
        public static final String RESPONSE_FAIL = "0";

        /**
         * Method names are lowercase, so matching an upper-case "POST" needs equalsIgnoreCase;
         * ApiManagerConstant carries the same choice as Integer codes 0 and 1.
         */
        public static final String POST_METHOD = "post";
        public static final String GET_METHOD = "get";
    }

    /**
     * properties 相关常量
     */
    public static class PropertiesConstant {
        /**
         * Dotted property key names for the HTTP connection pool and the data source pool sizes;
         * each names a setting, not its value.
         */
        public static final String HTTP_MAXTOTAL_KEY = "http.pool.maxTotal";
        public static final String HTTP_MAXPERROUTE_KEY = "http.pool.defaultMaxPerRoute";
        public static final String HTTP_MAXIDLETIME_KEY = "http.maxIdleTime";
        public static final String DATASOURCE_MINIMUMIDLE_KEY = "dataSource.minimumIdle";
        public static final String DATASOURCE_MAXIMUMPOOLSIZE_KEY = "dataSource.maximumPoolSize";
    }

    /**
     * sys_config 相关常量
     */
    public static class SysConfigConstant {
        public static final String SYSTEM_CONFIG_ROOT_CODE = "ROOT";
        /** 系统版本号 CODE */
        public static final String SYSTEM_VERSION_CODE = "system-version";


        /** 系统类型 CODE */
        public static final String SYSTEM_TYPE = "SYSTEM_TYPE";
        /** 系统类型值 CODE */
        public static final String SYSTEM_TYPE_VALUE_CODE = "SYSTEM_TYPE_VALUE";
        /** 系统类型URL CODE */
        public static final String SYSTEM_TYPE_URL_CODE = "SYSTEM_TYPE_URL";


        /** API 配置 CODE */
        public static final String API_CONFIG_CODE = "API_CONFIG";
        // API 配置 鉴权检查 CODE
        public static final String API_AUTH_CHECK_CODE = "API_AUTH_CHECK_CODE";
        // API 配置 是否检查字段存在 CODE
        public static final String API_FIELD_EXIST_CHECK_CODE = "API_FIELD_EXIST_CHECK";
        // API 配置 是否检查字段错位 CODE
        public static final String API_FIELD_ORDER_CHECK_CODE = "API_FIELD_ORDER_CHECK";
        // API 配置 检查 开
        public static final String API_CHECK_VALUE_ON = "1";
        // API 配置 检查 关
        public static final String API_CHECK_VALUE_OFF = "0";

    }

    /**
     * SYS_TYPE 系统类型
     */
    public static class SystemTypeConstant {
        /** 完全禁用其他系统类型 */
        public static final Integer SYS_TYPE_FORBIDDEN = 0;
        /** 完全使用其他系统类型 */
        public static final Integer SYS_TYPE_COMPLETELY = 1;
    }

    /**
     * 接口描述Constant
     */
    public static class ApiInterfaceConstant {
        /**
         * The gateway path begins with HttpConstant.THIRD_PREF "/api" but is written out as a
         * literal, so changing THIRD_PREF does not move it.
         */
        public static final String API_GATEWAY_URL = "/api/toDrs";
        /**
         * The header key appId matches the name of the appId field in HandlerContext.
         */
        public static final String API_HEADER_BILL_KEY = "appId";
        public static final String API_REQUEST_PARAM_KEY = "API_REQUEST_PARAM_KEY";
    }

    /**
     * Database type codes are ints 1 to 3 (Oracle, MySQL, SQL Server), each followed by its JDBC
     * driver class name strings; Oracle has two driver names listed.
     */
    public static class DataBaseConstant {
        /**
         * oracle
         */
        public static final int DB_TYPE_ORACLE = 1;
        /**
         * oracle 引用类名
         */
        public static final String ORACLE_DRIVER_CLASS1 = "oracle.jdbc.driver.OracleDriver";
        public static final String ORACLE_DRIVER_CLASS2 = "oracle.jdbc.OracleDriver";
        /**
         * mysql
         */
        public static final int DB_TYPE_MYSQL = 2;
        /**
         * mysql 引用类名
         */
        public static final String MYSQL_DRIVER_CLASS = "com.mysql.jdbc.Driver";
        /**
         * SQLServer
         */
        public static final int DB_TYPE_SQLSERVER = 3;
        /**
         * sqlserver 引用类名
         */
        public static final String SQLSERVER_DRIVER_CLASS = "net.sourceforge.jtds.jdbc.Driver";
        /**
         * 测试链接地址语句
         */
        public static final String DB_SQL_TEST = "select 1 from dual";
        /**
         * 表类型 TABLE
         */
        public static final int TABLE_TYPE_TABLE = 1;
        /**
         * 表类型 VIEW
         */
        public static final int TABLE_TYPE_VIEW = 2;
        /**
         *表类型 ALL
         */
        public static final int TABLE_TYPE_ALL = 3;

    }

    /**
     * serviceType 服务类型
     */
    public static class ServiceManagerConstant {
        /**
         * Service type codes: 0 for a database service, 1 for an HTTP service, boxed as Integer.
         */
        public static final Integer DB_SERVICE_TYPE = 0;
        public static final Integer HTTP_SERVICE_TYPE = 1;
    }

    /**
     * @desc 接口管理Constant
     */
    public static class ApiManagerConstant {
        /**
         * API types are String codes "0" and "1", while HandlerContext stores apiType as an
         * Integer, so comparing the two needs a conversion.
         */
        public static final String API_TYPE_0 = "0";
        public static final String API_TYPE_1 = "1";

        /**
         * The Integer codes below compare by value with equals; == on boxed values only happens to
         * work inside the Integer cache range of -128 to 127.
         */
        public static final Integer OPERATE_TYPE_0 = 0;
        public static final Integer OPERATE_TYPE_1 = 1;
        public static final Integer OPERATE_TYPE_2 = 2;
        public static final Integer OPERATE_TYPE_3 = 3;

        public static final Integer STATUS_1 = 1;
        public static final String JSON_OBJECT = "JSONObject";
        public static final String JSON_ARRAY = "JSONArray";

        public static final Integer PARAM_TYPE_0 = 0;
        public static final Integer PARAM_TYPE_1 = 1;

        /**
         * Request method codes: POST is 0 and GET is 1, the Integer form of HttpConstant's "post"
         * and "get", and the same type as HandlerContext.reqMethod.
         */
        public static final Integer API_REQ_METHOD_POST = 0;
        public static final Integer API_REQ_METHOD_GET = 1;
    }

    /**
     * 数据库 API
     */
    public static class DataBaseApiConstant {
        /**
         * Java字段类型
         */
        public static final String JAVA_LONG_TYPE = "Long";
        /**
         * Java字段类型
         */
        public static final String JAVA_INTEGER_TYPE = "Integer";
        /**
         * Java字段类型
         */
        public static final String JAVA_DOUBLE_TYPE = "Double";
        /**
         * Java字段类型
         */
        public static final String JAVA_STRING_TYPE = "String";
        /**
         * Java字段类型
         */
        public static final String JAVA_BOOLEAN_TYPE = "Boolean";
        /**
         * 关系运算符
         */
        public static final String RELATION_OPERATE_LIKE = "%";
        /**
         * 关系运算符
         */
        public static final String RELATION_OPERATE_IN = "in";
        /**
         * 关系运算符
         */
        public static final String RELATION_OPERATE_LIKE_STR = "like";

        /**
         * Key names for paging and the result payload: page, pageNo, pageSize and data.
         */
        public static final String PAGE_STR = "page";

        public static final String PAGE_NO_STR = "pageNo";

        public static final String PAGE_SIZE_STR = "pageSize";

        public static final String DATA_STR = "data";

    }

    /** 特殊字符  */
    public static class SymbolConstant {
        public static final String FORWARD_SLASH = "/";
        public static final String UNDERLINE = "_";
        public static final String QUESTION = "?";
        public static final String SPOT = ".";
        public static final String ASC = "asc";
        public static final String DESC = "desc";
        /**
         * EMPTY_STR is a non-empty placeholder word, so isEmpty checks on it return false.
         */
        public static final String EMPTY_STR = "无";
    }
}
