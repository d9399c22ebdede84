package com.ralvalor.drs.util.excel;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Excel 属性
 * @see ExcelCell 注解标识属性是否为excel字段，默认的读取规则是（字段名 -> sheet中标题名）
 * @see ExcelCell#title()
 * 如果为空，默认标题名和字段名相同
 * @see ExcelCell#width()
 * 列宽
 * @see ExcelCell#isDate()
 * 属性值是否为时间类型
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface ExcelCell {

    String title() default "";

    int width() default 20;

    boolean isDate() default false;
}
