/*
 * Base for request handlers that keeps a static registry mapping request method names to service
 * classes, plus an ordered list of parameter transformers. The public handler entry asks the
 * subclass to compute a result and then asks the subclass's writeAndFlushValue to write it, and if
 * either step throws, the exception object is written instead. Subclasses use hasSupportMethod,
 * getClassType, transform and invoke in that order. invoke reflectively calls
 * execute(HandlerContext, Object) on one lazily created instance per service class, and that
 * instance is shared by every request and thread.
 */
package com.ralvalor.drs.api.handler;

import com.ralvalor.drs.api.context.HandlerContext;
import com.ralvalor.drs.api.service.ConnectService;
import com.ralvalor.drs.api.service.OperateService;
import com.ralvalor.drs.api.service.QueryAppIdService;
import com.ralvalor.drs.api.service.QueryAppPowerService;
import com.ralvalor.drs.api.service.QueryService;
import com.ralvalor.drs.api.transform.ConnectToResponseTransformer;
import com.ralvalor.drs.api.transform.JsonRpcConnectTransformer;
import com.ralvalor.drs.api.transform.JsonRpcOperateTransformer;
import com.ralvalor.drs.api.transform.JsonRpcQueryAppIdTransformer;
import com.ralvalor.drs.api.transform.JsonRpcQueryAppPowerTransformer;
import com.ralvalor.drs.api.transform.JsonRpcQueryTransformer;
import com.ralvalor.drs.api.transform.OperateToResponceTransformer;
import com.ralvalor.drs.api.transform.QueryAppIdToResponseTransformer;
import com.ralvalor.drs.api.transform.QueryAppPowerToResponseTransformer;
import com.ralvalor.drs.api.transform.QueryToResponceTransformer;
import com.ralvalor.drs.api.transform.RequestToConnectTransformer;
import com.ralvalor.drs.api.transform.RequestToOperateTransformer;
import com.ralvalor.drs.api.transform.RequestToQueryAppIdTransformer;
import com.ralvalor.drs.api.transform.RequestToQueryAppPowerTransformer;
import com.ralvalor.drs.api.transform.RequestToQueryTransformer;
import com.ralvalor.drs.api.transform.TransformException;
import com.ralvalor.drs.api.transform.Transformer;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.StopWatch;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * json的rpc处理器寄存器中的处理器实现的抽象类
 * <p/>
 * - 处理指定http请求或其他请求中的业务处理对象
 *
 */
public abstract class AbstractHandler {

    private static final Logger log = LoggerFactory.getLogger(AbstractHandler.class);

    /**
     * Keys are exact, case-sensitive method names fixed in the static block, and each value is the
     * service class that handles that method.
     */
    private static final ConcurrentHashMap<String, Class> METHOD_CLASS_MAP = new ConcurrentHashMap<String, Class>();
    /**
     * Filled on first use, so each service class ends up with one instance whose state every
     * request shares.
     */
    private static final ConcurrentHashMap<Class, Object> CLASS_INSTANCE_MAP = new ConcurrentHashMap<Class, Object>();
    /**
     * Order matters: transform uses the first transformer whose support accepts, so an earlier
     * entry wins when two could match.
     */
    private static List<Transformer> transformers = new ArrayList<Transformer>();

    static {
        METHOD_CLASS_MAP.put("connect", ConnectService.class);
        METHOD_CLASS_MAP.put("query", QueryService.class);
        METHOD_CLASS_MAP.put("operate", OperateService.class);
        METHOD_CLASS_MAP.put("queryAppPower", QueryAppPowerService.class);
        METHOD_CLASS_MAP.put("queryAppId", QueryAppIdService.class);
        transformers.add(new JsonRpcConnectTransformer());
        transformers.add(new RequestToConnectTransformer());
        transformers.add(new ConnectToResponseTransformer());
        transformers.add(new JsonRpcQueryTransformer());
        transformers.add(new RequestToQueryTransformer());
        transformers.add(new QueryToResponceTransformer());
        transformers.add(new JsonRpcOperateTransformer());
        transformers.add(new RequestToOperateTransformer());
        transformers.add(new OperateToResponceTransformer());
        transformers.add(new JsonRpcQueryAppIdTransformer());
        transformers.add(new JsonRpcQueryAppPowerTransformer());
        transformers.add(new RequestToQueryAppIdTransformer());
        transformers.add(new QueryAppIdToResponseTransformer());
        transformers.add(new RequestToQueryAppPowerTransformer());
        transformers.add(new QueryAppPowerToResponseTransformer());
    }

    protected boolean hasSupportMethod(String method) {
        // Null and blank names are rejected before the lookup, because
        // ConcurrentHashMap.containsKey throws NullPointerException on a null key.
        if (StringUtils.isBlank(method)) {
            return false;
        }
        return METHOD_CLASS_MAP.containsKey(method);
    }

    protected Class getClassType(Class clz) {
        // Takes the first type argument of the class's first generic interface, so a class
        // implementing Foo<A, B> yields A. The class must directly implement a parameterized
        // interface listed first, or the cast or index fails.
        Type[] types = clz.getGenericInterfaces();

        ParameterizedType type = (ParameterizedType) types[0];
        return (Class) (type.getActualTypeArguments()[0]);
    }

    /**
     * 子类实现的handler
     *
     * @param outputStream   请求处理结果响应json数据的返回流
     * @param handlerContext handler处理器对象
     * @param object         请求参数对象
     */
    public void handler(OutputStream outputStream, HandlerContext handlerContext, Object object) {
        // Errors from both the subclass handler and the write are caught here and passed to
        // writeAndFlushValue as the value, so the subclass decides how an error is rendered.
        try {
            // 业务处理
            Object result = handler(handlerContext, object);
            if (log.isDebugEnabled()) {
                log.debug("业务处理响应结果result:【{}】", result);
            }

            // 写入结果
            StopWatch sw = new StopWatch();
            sw.start();
            writeAndFlushValue(outputStream, result);
            sw.stop();

            if (log.isInfoEnabled()) {
                // This log line needs a servlet request bound to the thread, and the no-argument
                // getSession() creates a session if none exists.
                log.info("abstractHandler write({})耗时,{}", ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest().getSession()
                        .getAttribute("traceId"), sw.getTime());
            }

        } catch (Exception e) {
            log.error("业务处理失败：{}", e);
            writeAndFlushValue(outputStream, e);
        } finally {
            /* 释放引用 */
            handlerContext = null;
            object = null;
        }
    }

    protected abstract Object handler(HandlerContext handlerContext, Object object);

    protected abstract void writeAndFlushValue(OutputStream outputStream, Object object);

    /**
     * 通过Transformer完成请求参数对象的转化
     *
     * @param handlerContext handler处理器对象
     * @param object         请求参数对象
     * @return java.lang.Object
     * @throws TransformException 转换异常
     */
    protected Object transform(HandlerContext handlerContext, Object object) throws TransformException {
        // 查找支持处理解析和转化hilo类请求参数对象的转化器
        for (Transformer t : transformers) {
            // Each transformer is asked in list order, and if none accepts the object, it is
            // returned unchanged.
            if (t.support(handlerContext, object)) {
                // 处理并返回
                return t.transform(handlerContext, object);
            }
        }
        // 无法转换，返回相同对象，最后参看handler是否提供支持
        return object;
    }

    /**
     * 反射调用对象方法
     *
     * @param method         执行方法
     * @param handlerContext handler处理器对象
     * @param arg            方法调用的参数
     * @return 执行方法后的返回值
     * @throws Exception 执行异常
     */
    protected Object invoke(String method, HandlerContext handlerContext, Object arg) throws Exception {
        // An unregistered name gives a null class and a NullPointerException on the next line,
        // which is why JsonRpcHandler checks hasSupportMethod before calling this.
        Class clz = getMethodClass(method);
        // Service classes must declare a public execute(HandlerContext, Object), or getMethod
        // throws NoSuchMethodException. Exceptions thrown inside execute arrive wrapped in
        // InvocationTargetException.
        Method m = clz.getMethod("execute", HandlerContext.class, Object.class);
        Object instance = getInstance(clz);
        Object o = m.invoke(instance, handlerContext, arg);
        return o;
    }

    protected Class getMethodClass(String method) {
        Class clz = METHOD_CLASS_MAP.get(method);
        return clz;
    }

    protected Object getInstance(Class clz) throws Exception {
        // Two threads that miss the cache together can each build an instance. putIfAbsent stores
        // only the first, while each thread returns the instance it built for that call.
        if (CLASS_INSTANCE_MAP.containsKey(clz)) {
            return CLASS_INSTANCE_MAP.get(clz);
        }

        try {
            // Requires a public no-argument constructor. The object is created with newInstance
            // rather than by Spring, so no injection is applied to it.
            Object instance = clz.newInstance();
            CLASS_INSTANCE_MAP.putIfAbsent(clz, instance);
            return instance;
        } catch (Exception e) {
            log.error("实例化对象{}失败：{}", clz.getName(), e);
            throw e;
        }
    }

}
