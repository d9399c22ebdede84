/*
 * Logs activity around methods marked with MyAnnotation. Before the call it reads the annotation's
 * remark into a field and logs it, after a normal return it logs the result as JSON, and after an
 * exception it logs a fixed message. All output is at debug level and is skipped when debug is
 * off. The remark is held in instance state between advice calls.
 */
package com.ralvalor.drs.annotation;

import com.alibaba.fastjson.JSON;

import java.lang.reflect.Method;

import javax.servlet.http.HttpServletRequest;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.AfterThrowing;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Aspect
@Scope("prototype")
@Component
public class MyAspect {
    private static final Logger logger = LoggerFactory.getLogger(MyAspect.class);

    /**
     * Written by before on each matched call; if the method found has no MyAnnotation, the value
     * from the previous call stays.
     */
    private String remark;

    private static final String[] QUERY_KEYS = {"query", "select", "list", "get", "find"};
    private static final String[] CREATE_KEYS = {"save", "add", "create"};
    private static final String[] MODIFY_KEYS = {"update", "edit", "modify", "change", "reset"};
    private static final String[] DELETE_KEYS = {"del", "delete", "remove"};
    private static final String[] BUSINE_KEYS = {"export", "import", "report"};//业务相关



    @Pointcut("@annotation(com.ralvalor.drs.annotation.MyAnnotation)")
    public void controllerAspect() {
    }

    // 进入注解的方法
    @Before("controllerAspect()")
    public void before(JoinPoint joinPoint) {
        MethodSignature methodSignature = (MethodSignature) joinPoint.getSignature();
        Method method = methodSignature.getMethod();

        MyAnnotation auditLogAnn = method.getAnnotation(MyAnnotation.class);
        if (auditLogAnn != null) {
            remark = auditLogAnn.remark();
        }

        if (logger.isDebugEnabled()) {
            logger.debug("操作自定义注解参数:{}", remark);
        }
    }

    //进入afterAspect切面方法后的returning行
    @AfterReturning(pointcut = "controllerAspect()", returning = "returnValue")//使用@AfterReturning后，除了使用method切点表达式，还可以通过在切面方法中指定returning的变量方式得到目标方法的返回值。
    public void afterReturn(Object returnValue) {
        if (logger.isDebugEnabled()) {
            // The return value becomes JSON only inside the debug check, so the serialization cost
            // is paid only when the line is actually written.
            logger.debug("操作返回参数:{}",JSON.toJSONString(returnValue));
        }
    }

    //进入afterAspect切面方法发生异常时的throwing行
    @AfterThrowing(pointcut = "controllerAspect()", throwing = "ex")
    public void excp(Throwable ex) {
        if (logger.isDebugEnabled()) {
            // The exception passed in is not included in this message.
            logger.debug("操作异常信息!");
        }
    }


    private HttpServletRequest getRequest() {
        ServletRequestAttributes sra = (ServletRequestAttributes) RequestContextHolder.currentRequestAttributes();
        return sra.getRequest();
    }
}
