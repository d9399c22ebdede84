/*
 * Lists dictionary type codes as plain String constants: demo value codes, the API field type code
 * with one code per field kind, and the DB field mapping code. Each value spells its own constant
 * name.
 */
package com.ralvalor.drs.constant;

public class DictType {
    /**
     * demo
     */
    public static final String DEMO_VALUE = "DEMO_VALUE";
    /**
     * The typed demo codes add a type suffix to DEMO_VALUE; the suffix is part of the key text.
     */
    public static final String DEMO_VALUE_BOOLEAN = "DEMO_VALUE_BOOLEAN";
    public static final String DEMO_VALUE_DOUBLE = "DEMO_VALUE_DOUBLE";
    public static final String DEMO_VALUE_LONG = "DEMO_VALUE_LONG";
    public static final String DEMO_VALUE_STRING = "DEMO_VALUE_STRING";

    /**
     * Api 字段说明
     */
    public static final String API_FIELD_TYPE = "API_FIELD_TYPE";
    /** 字符串型 */
    public static final String API_FIELD_STRING = "API_FIELD_STRING";
    /** 长整型 */
    public static final String API_FIELD_LONG = "API_FIELD_LONG";
    /** 浮点数型 */
    public static final String API_FIELD_DOUBLE = "API_FIELD_DOUBLE";
    /** 是非型 */
    public static final String API_FIELD_BOOLEAN = "API_FIELD_BOOLEAN";
    /** JSON对象型 */
    public static final String API_FIELD_JSONOBJECT = "API_FIELD_JSONOBJECT";
    /** JSON数组型 */
    public static final String API_FIELD_JSONARRAY = "API_FIELD_JSONARRAY";

    /**
     * DB 字段类型映射
     */
    public static final String DB_FIElD_MAPPING = "DB_FIElD_MAPPING";
}
