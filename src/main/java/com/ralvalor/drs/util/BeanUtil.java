package com.ralvalor.drs.util;

import org.springframework.context.ApplicationContext;
import org.springframework.web.context.ContextLoader;

/**
 * spring的bean工具类
 */
public class BeanUtil {

    /**
     * Looked up on each call: the context that is starting (handed to SpringContextUtil before its
     * refresh), else the current web application context.
     */
    private static ApplicationContext context() {
        ApplicationContext ctx = SpringContextUtil.getApplicationContext();
        return ctx != null ? ctx : ContextLoader.getCurrentWebApplicationContext();
    }

    /**
     * 按类型获取bean
     */
    public static <T> T getBean(Class<T> clz) {
        return context().getBean(clz);
    }

    public static <T> T getBean(String beanName) {
        return (T) context().getBean(beanName);
    }

}
