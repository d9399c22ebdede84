package com.ralvalor.drs.util;

/**
 * spring的bean工具类：按类型 getBean(Class) 或按名称 getBean(String) 获取bean。
 * 与 {@link BeanUtil} 是同一个工具（取当前 Web 应用的根上下文），这里只沿用调用方使用的类名。
 */
public class BeanUtils extends BeanUtil {

    private BeanUtils() {
    }
}
