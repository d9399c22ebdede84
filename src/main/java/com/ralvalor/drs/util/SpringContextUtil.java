/*
 * Keeps the context Spring injects in a static field so static code can fetch beans by type;
 * getApplicationContext returns null until then.
 */
package com.ralvalor.drs.util;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * 持有 Spring 容器上下文，供非 Spring 管理的类按类型取 bean。
 * 容器创建本组件时注入上下文，之前调用 getBean 会抛出 IllegalStateException。
 */
@Component
public class SpringContextUtil implements ApplicationContextAware {

    /**
     * volatile so that a lookup on any thread sees the context once the container thread has
     * stored it.
     */
    private static volatile ApplicationContext applicationContext;

    public static ApplicationContext getApplicationContext() {
        return applicationContext;
    }

    @Override
    public void setApplicationContext(ApplicationContext context) throws BeansException {
        applicationContext = context;
    }

    /**
     * 按类型获取bean
     */
    public static <T> T getBean(Class<T> clz) {
        // Reads the field once, so the null check and the lookup use the same context.
        ApplicationContext context = applicationContext;
        if (context == null) {
            throw new IllegalStateException("Spring ApplicationContext 尚未注入, 无法获取 " + clz.getName());
        }
        // Spring throws if no bean, or more than one, matches the type.
        return context.getBean(clz);
    }
}
