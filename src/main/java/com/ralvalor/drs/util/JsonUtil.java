/*
 * Converts between objects and JSON text with two libraries: one shared Jackson ObjectMapper
 * behind toJsonStr and both readValue overloads, and fastjson's static JSON class behind the
 * fastjson methods. The Jackson methods never throw to the caller; blank input or any failure
 * becomes null, and failures are logged. The static block configures the mapper once, before any
 * method can use it.
 */
package com.ralvalor.drs.util;

import com.alibaba.fastjson.JSON;

import org.apache.commons.lang.StringUtils;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JSON 工具
 * <ul>
 * <li>toJsonStr / readValue：Jackson（org.codehaus.jackson，调用方传入其 TypeReference）。
 * 转换失败时记录日志并返回 null；反序列化时忽略目标类中没有的属性。</li>
 * <li>obj2FastJsonStr / fastJsonStr2Obj：fastjson，解析失败时抛出 fastjson 的 JSONException。</li>
 * </ul>
 */
public class JsonUtil {

    private static final Logger logger = LoggerFactory.getLogger(JsonUtil.class);

    /**
     * Shared by all threads; a Jackson ObjectMapper can be used concurrently once configured, and
     * its configuration finishes during class initialisation.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    static {
        // Example: reading {"id":1,"extra":2} into a class with only id sets id and ignores extra
        // instead of failing.
        MAPPER.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    private JsonUtil() {
    }

    /**
     * 对象转 JSON 字符串（Jackson）
     * @return JSON 字符串，转换失败返回 null
     */
    public static String toJsonStr(Object obj) {
        try {
            return MAPPER.writeValueAsString(obj);
        } catch (Exception e) {
            logger.error("对象转JSON字符串出错:{}", e.getMessage(), e);
            return null;
        }
    }

    /**
     * JSON 字符串转对象（Jackson）
     * @return 对象，字符串为空或解析失败返回 null
     */
    public static <T> T readValue(String json, Class<T> clazz) {
        if (StringUtils.isBlank(json)) {
            return null;
        }
        try {
            return MAPPER.readValue(json, clazz);
        } catch (Exception e) {
            logger.error("JSON字符串转{}出错:{}", clazz.getName(), e.getMessage(), e);
            return null;
        }
    }

    /**
     * JSON 字符串转泛型对象（Jackson），如 new TypeReference&lt;ResultBean&lt;X&gt;&gt;(){}
     * @return 对象，字符串为空或解析失败返回 null
     */
    public static <T> T readValue(String json, TypeReference<T> typeReference) {
        if (StringUtils.isBlank(json)) {
            return null;
        }
        try {
            return MAPPER.<T>readValue(json, typeReference);
        } catch (Exception e) {
            logger.error("JSON字符串转{}出错:{}", typeReference.getType(), e.getMessage(), e);
            return null;
        }
    }

    /**
     * 对象转 JSON 字符串（fastjson）
     */
    public static String obj2FastJsonStr(Object obj) {
        return JSON.toJSONString(obj);
    }

    /**
     * JSON 字符串转对象（fastjson）
     */
    public static <T> T fastJsonStr2Obj(String json, Class<T> clazz) {
        return JSON.parseObject(json, clazz);
    }
}
