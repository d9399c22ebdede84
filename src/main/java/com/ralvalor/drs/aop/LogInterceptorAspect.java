/*
 * Logs each request-mapped controller call at info level. Before the method runs, it tags the
 * current HTTP request with a random message ID and logs the URL, HTTP method, client IP and the
 * arguments as JSON. After a normal return, it logs the result under the same ID. The ID passes
 * between the two advice methods as a request attribute, so both need the request bound to the
 * current thread. Servlet objects are filtered out of the argument list before serialization.
 */
package com.ralvalor.drs.aop;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralvalor.drs.util.IpUtils;
import com.ralvalor.drs.util.RandomUtil;
import com.ralvalor.drs.util.RequestUtil;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Component
@Aspect
public class LogInterceptorAspect {
    private static final Logger logger = LoggerFactory.getLogger(LogInterceptorAspect.class);

    @Pointcut("@annotation(org.springframework.web.bind.annotation.RequestMapping)")
    public void controllerAspect() {

    }

    @Before("controllerAspect()")
    public void doBefore(JoinPoint joinPoint){
        if(logger.isInfoEnabled()){
            // getRequestAttributes returns null when no web request is bound to the thread, so
            // this advice relies on running inside request handling.
            ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
            HttpServletRequest request = attributes.getRequest();
            //生成请求ID
            String messageId = RandomUtil.getUUID();
            //请求地址
            String url = request.getRequestURL().toString();

            // Stored on the request so that doAfter, which has no other link to this call, can log
            // the same ID.
            request.setAttribute("REQ_LOG_MESSAGE_ID", messageId);
            logger.info("---------->请求messageId：{}", messageId);
            logger.info("---------->请求地址：{}", url);
            logger.info("---------->请求方式：{}", request.getMethod());
            logger.info("---------->请求方IP：{}", IpUtils.getIpAddr(request));
            logger.info("---------->传入参数：{}", JSONObject.toJSONString(argsFilter(joinPoint.getArgs())));
        }
    }

    @AfterReturning(value = "controllerAspect()",returning = "result")
    public void doAfter(Object result){
        if(logger.isInfoEnabled()){
            ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
            HttpServletRequest request = attributes.getRequest();
            String messageId = (String) request.getAttribute("REQ_LOG_MESSAGE_ID");

            logger.info("---------->返回messageId：{}", messageId);
            logger.info("---------->返回参数：{}", JSON.toJSONString(result));
        }
    }

    /**
     * Keeps arguments in order but drops servlet request, response and MyHttpRequest objects: for
     * args [request, "abc", 5] it returns ["abc", 5]. Null or empty input gives an empty array,
     * and null elements are kept because instanceof is false for them.
     */
    private Object[] argsFilter(Object[] args){
        List<Object> result = new ArrayList<>();
        if(args!=null && args.length>0){
            for (Object obj : args){
                if(obj instanceof HttpServletRequest
                        || obj instanceof HttpServletResponse
                        || obj instanceof RequestUtil.MyHttpRequest){
                    //如果传入的参数类型是这几种，略过处理
                }else{
                    result.add(obj);
                }
            }
        }
        return result.toArray();
    }
}
