/*
 * Holds Redis key prefixes, a verify-code expiry number and cache names and key parts in two
 * nested classes. Nothing here builds keys or talks to Redis; the classes only supply values.
 */
package com.ralvalor.drs.constant;

public class RedisConst {
    public static class RedisConstant {
        /**
         * Stored as a bare int 30; this class fixes no unit for it.
         */
        public static final int VERIFY_CODE_EXPIRE = 30;
        /**
         * Both prefixes start with drs: and differ only in the middle segment, user versus app.
         */
        public static final String SYSTEM_USER_PREFIX = "drs:user:token";
        public static final String THIRD_APP_PREFIX = "drs:app:token";
    }

    public static class SysCacheConst {
        public static final String SYS_CACHE_NAME = "sysCache";
        public static final String CACHE_SYSTEM_TYPE = "systemType";
        /**
         * Many keys here share a value: "one" appears for config, dict, third app, service and
         * field entries, and "childList" and "apiId" repeat too, so these values alone do not tell
         * the entries apart.
         */
        public static final String CACHE_SYS_CONFIG_ONE = "one";
        public static final String CACHE_SYS_CONFIG_CHILD_LIST = "childList";
        public static final String CACHE_SYS_CONFIG_ROOT_LIST = "rootList";
        public static final String CACHE_SYS_DICT_ONE = "one";
        public static final String CACHE_SYS_DICT_CHILD_LIST = "childList";
        public static final String CACHE_THIRD_APP_ONE = "one";
        public static final String CACHE_THIRD_APP_ALL = "all";
        public static final String CACHE_THIRD_APP_API = "one";
        public static final String CACHE_DB_USERS = "dbUsers";
        public static final String CACHE_DB_TABLES = "dbTables";
        public static final String CACHE_DB_FIELDS = "dbFields";
        public static final String CACHE_SERVICE_HTTP_ONE = "one";
        public static final String CACHE_SERVICE_HTTP_EX_ONE = "one";
        public static final String CACHE_SERVICE_HTTP_EX_API_ID = "apiId";
        public static final String CACHE_SERVICE_DB_ONE = "one";
        public static final String CACHE_SERVICE_DB_EX_ONE = "one";
        public static final String CACHE_SERVICE_DB_EX_API_ID = "apiId";
        public static final String CACHE_SERVICE_FIELD_ONE = "one";
        public static final String CACHE_SERVICE_FIELD_LIST = "list";
        public static final String CACHE_SERVICE_FIELD_LIST_API_ID = "apiId";
        /**
         * Class and method names stored as plain strings; the compiler does not link them to any
         * class, so a rename elsewhere leaves them unchanged.
         */
        public static final String CACHE_API_CLASSNAME = "ApiCacheServiceImpl";
        public static final String CACHE_API_METHOD_NAME_1 = "getApiDbInfoByApiId";
        public static final String CACHE_API_METHOD_NAME_2 = "selectReqParamList";
        public static final String CACHE_API_METHOD_NAME_3 = "selectResParamList";
        public static final String CACHE_API_METHOD_NAME_4 = "selectOrderParamList";
        public static final String CACHE_API_METHOD_NAME_5 = "selectByApiId";
        public static final String CACHE_API_METHOD_NAME_6 = "getApiHttpByApiId";
        /**
         * CACHE_API_CONFIG_VO_CLASS and CACHE_HTTP_VO_CLASS hold the same class name.
         */
        public static final String CACHE_API_CONFIG_VO_CLASS = "HttpCacheServiceImpl";
        public static final String CACHE_API_CONFIG_VO = "apiConfigVo";
        public static final String CACHE_HTTP_VO_CLASS = "HttpCacheServiceImpl";
        public static final String CACHE_HTTP_VO = "httpVo";
    }
}
