package com.ralvalor.drs.util;

import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

/**
 * spring的bean工具类
 */
public class BeanUtil {

    private static final WebApplicationContext WEB_APPLICATION_CONTEXT;

    /**
     * Read once at class load; a web context that becomes current later is never picked up here.
     */
    static
    {
        WEB_APPLICATION_CONTEXT = ContextLoader.getCurrentWebApplicationContext();
    }

    /**
     * 按类型获取bean
     */
    public static <T> T getBean(Class<T> clz) {
        return WEB_APPLICATION_CONTEXT.getBean(clz);
    }

    public static <T> T getBean(String beanName) {
        return (T) WEB_APPLICATION_CONTEXT.getBean(beanName);
    }

}
