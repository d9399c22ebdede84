/*
 * Marks methods for MyAspect; RUNTIME retention lets the aspect read the optional remark, empty by
 * default, through reflection while the program runs.
 */
package com.ralvalor.drs.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)//Retention式用来定义自定义注解的保留策略一般有保留在源码，class文件以及JVM属性信息中。
@Target(ElementType.METHOD)//Target用来定义自定义注解可以放在什么地方，如变量，方法，类等。
@Documented//指定被标注的注解被生成javadoc，@Documented用于生成javadoc文档，这些文档通常包括注解相关的信息。
public @interface MyAnnotation {
    String  remark() default "";
}
