/*
 * Serves JSON-RPC 2.0 requests. handler validates the parsed JSONObject step by step: it must be
 * non-null, within the size limit, carry jsonrpc and method, name a registered method, and have
 * params.data convertible to the service's input type. It then transforms the parameter,
 * reflectively invokes the service, and wraps the return value in a success envelope. Each
 * validation failure returns an error envelope with a fixed OutWarpper code and the string "null"
 * as id, while the success and transform-failure paths echo the request id. writeAndFlushValue
 * serializes whatever handler produced, turns an Exception into an internal-error envelope, and
 * closes the stream in its finally block.
 */
package com.ralvalor.drs.api.handler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.ralvalor.drs.api.context.HandlerContext;
import com.ralvalor.drs.api.transform.TransformException;
import com.ralvalor.drs.bean.res.ResultBaseBean;
import com.ralvalor.drs.init.SysInfo;
import com.ralvalor.drs.util.StopWatchUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StopWatch;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 请求为标准的json rpc 2.0协议的实现
 *
 */
public class JsonRpcHandler extends AbstractHandler {

    private static final Logger log = LoggerFactory.getLogger(JsonRpcHandler.class);

    private static final String PARAMS = "params";

    private static final String METHOD = "method";

    private static final String JSONRPC = "jsonrpc";

    private static final String ID = "id";

    private static final String ERROR = "error";

    private static final String ERROR_MESSAGE = "message";

    private static final String ERROR_CODE = "code";

    private static final String DATA = "data";

    private static final String RESULT = "result";

    private static final String VERSION = "2.0";

    /**
     * Used as the id of error responses, which therefore carry the string "null" rather than JSON
     * null.
     */
    private static final String NULL = "null";

    /**
     * 处理请求参数并获取对参数Data节点所映射的对象
     *
     * @param reqJSONObject 请求参数对象
     * @return java.lang.Object
     */
    private Object hasSupportParam(JSONObject reqJSONObject) {
        // A missing params, or params without a data entry, yields null, which handler reports as
        // METHOD_PARAMS_INVALID.
        JSONObject paramsJSONObject = reqJSONObject.getJSONObject(PARAMS);
        if (paramsJSONObject == null) {
            return null;
        }

        if (paramsJSONObject.get(DATA) == null) {
            return null;
        }

        String method = reqJSONObject.getString(METHOD);
        Class clz = getMethodClass(method);
        // Relies on the method having passed hasSupportMethod, since an unregistered name gives a
        // null class here.
        Class type = getClassType(clz);
        Object bean;
        try {
            // Only params.data is checked above, but the whole request object (jsonrpc, method,
            // params, id) is converted to the service's first generic type, so that type must
            // match the full request shape.
            bean = reqJSONObject.toJavaObject(type);
        } catch (Exception e) {
            log.error("请求数据转为业务处理类中第一个泛型参数类型对象失败:{}", e);
            return null;
        }
        return bean;
    }

    /**
     * 创建JsonRpc请求成功响应对象
     *
     * @param jsonRpc JsonRpc版本
     * @param id      请求参数传递过来的id
     * @param result  响应数据对象
     * @return com.alibaba.fastjson.JSONObject
     */
    private JSONObject createResponseSuccess(String jsonRpc, Object id, Object result) {
        JSONObject response = new JSONObject();
        response.put(JSONRPC, jsonRpc);
        // Numeric ids keep their type, so the response echoes the id as it was sent. Any other
        // value is cast to String, so a missing id becomes null, and an array or object id throws
        // ClassCastException.
        if (id instanceof Integer) {
            response.put(ID, ((Integer) id).intValue());
        } else if (id instanceof Long) {
            response.put(ID, ((Long) id).longValue());
        } else if (id instanceof Float) {
            response.put(ID, ((Float) id).floatValue());
        } else if (id instanceof Double) {
            response.put(ID, ((Double) id).doubleValue());
        } else if (id instanceof BigDecimal) {
            response.put(ID, (BigDecimal) id);
        } else {
            response.put(ID, (String) id);
        }
        response.put(RESULT, result);
        return response;
    }

    /**
     * 创建JsonRpc请求失败响应对象
     *
     * @param jsonRpc     JsonRpc版本
     * @param id          请求参数传递过来的id
     * @param errorObject 失败响应对象
     * @return ErrorObjectWithJsonError
     */
    private ErrorObjectWithJsonError createResponseError(String jsonRpc, Object id, OutWarpper errorObject) {
        JSONObject response = new JSONObject();
        JSONObject error = new JSONObject();
        error.put(ERROR_CODE, errorObject.getCode());
        error.put(ERROR_MESSAGE, errorObject.getMessage());
        // Data is added only when present, and every predefined OutWarpper constant has null data,
        // so their error objects hold just code and message.
        if (errorObject.getData() != null) {
            error.put(DATA, JSON.toJSON(errorObject.getData()));
        }
        response.put(JSONRPC, jsonRpc);
        // Uses the same id typing as createResponseSuccess, and every caller in this class passes
        // NULL.
        if (id instanceof Integer) {
            response.put(ID, ((Integer) id).intValue());
        } else if (id instanceof Long) {
            response.put(ID, ((Long) id).longValue());
        } else if (id instanceof Float) {
            response.put(ID, ((Float) id).floatValue());
        } else if (id instanceof Double) {
            response.put(ID, ((Double) id).doubleValue());
        } else if (id instanceof BigDecimal) {
            response.put(ID, (BigDecimal) id);
        } else {
            response.put(ID, (String) id);
        }
        response.put(ERROR, error);
        return new ErrorObjectWithJsonError(response, errorObject);
    }

    /**
     * Pairs the JSON error envelope with its OutWarpper, and callers take only node, which becomes
     * the response body.
     */
    private static class ErrorObjectWithJsonError {
        private final JSONObject node;
        private final OutWarpper error;

        public ErrorObjectWithJsonError(JSONObject node, OutWarpper error) {
            this.node = node;
            this.error = error;
        }

        @Override
        public String toString() {
            return "ErrorObjectWithJsonError{" + "node=" + node + ", error=" + error + '}';
        }

    }

    /**
     * 判断请求参数对象是否包含jsonrpc版本信息和请求的方法
     *
     * @param object 请求参数对象
     * @return boolean
     */
    private boolean hasMethodAndVersion(JSONObject object) {
        // isEmpty treats missing keys and empty strings alike. A whitespace-only method passes
        // here, but hasSupportMethod's isBlank rejects it later.
        if (StringUtils.isEmpty(object.getString(JSONRPC)) || StringUtils.isEmpty(object.getString(METHOD))) {
            return false;
        }
        return true;
    }

    /**
     * 真正处理请求的方法
     *
     * @param handlerContext handler处理器对象
     * @param obj            请求参数对象
     * @return com.alibaba.fastjson.JSONObject
     */
    @Override
    protected Object handler(HandlerContext handlerContext, Object obj) {
        Object result;
        JSONObject reqJSONObject = null;
        // An argument that is not a JSONObject throws ClassCastException here, which reaches the
        // catch in AbstractHandler.handler and is written as INTERNAL_ERROR.
        reqJSONObject = (JSONObject) obj;
        if (reqJSONObject == null) {
            log.error("请求参数对象为空!");
            return createResponseError(VERSION, NULL, OutWarpper.PARSE_ERROR).node;
        }
        if (log.isDebugEnabled()) {
            log.debug("jsonRpc业务处理>>>reqBean:【{}】", reqJSONObject.toJSONString());
        }

        StopWatch clock = new StopWatch();
        // The clock starts before validation but is stopped and logged only in the finally of the
        // invoke block, so early returns skip the timing log.
        clock.start();
        SysInfo sysInfo = handlerContext.getSysInfo();
        Double maxSize = sysInfo.getMaxRequestSize();
        // A null or non-positive limit disables the check. Otherwise the limit is multiplied by
        // 1024 and compared with paramLength: a limit of 2.0 gives 2048, and since the test is <=,
        // a length of 2048 or more is rejected.
        if (maxSize != null && maxSize > 0) {
            if (maxSize * 1024 <= handlerContext.getParamLength()) {
                log.error("请求体大小：【{}】超出大小限制【{}】", handlerContext.getParamLength(), maxSize * 1024);
                return createResponseError(VERSION, NULL, OutWarpper.PARAMETER_TOO_LARGE).node;
            }
        }

        // 判断请求中是否存在json rpc和method节点
        if (!hasMethodAndVersion(reqJSONObject)) {
            log.error("请求的json字符串格式中不含有jsonrpc或method节点!");
            return createResponseError(VERSION, NULL, OutWarpper.INVALID_REQUEST).node;
        }
        String method = reqJSONObject.getString(METHOD);
        if (log.isDebugEnabled()) {
            log.debug("请求的方法method={}", method);
        }
        // 判断请求的method在支持集合中是否存在
        if (!hasSupportMethod(method)) {
            log.error("请求的方法[{}]不支持!", method);
            return createResponseError(VERSION, NULL, OutWarpper.METHOD_NOT_FOUND).node;
        }

        // 将请求参数中data节点映射为业务处理的预输入对象
        Object methodClassParam = hasSupportParam(reqJSONObject);
        if (methodClassParam == null) {
            log.error("请求参数转化为对象失败!");
            return createResponseError(VERSION, NULL, OutWarpper.METHOD_PARAMS_INVALID).node;
        }

        // 响应的id
        Object id = reqJSONObject.get(ID);
        // The method name is stored on the context before transform, so the transformers and the
        // invoked service both see it.
        handlerContext.setMethod(method);

        // 将请求参数经过转化器进行转化获取真正处理的参数对象
        Object transform = null;
        try {
            transform = transform(handlerContext, methodClassParam);
        } catch (TransformException e) {
            log.error("通过Transformer对象转化时出错{}", e);
            // A transformer error is answered as a success envelope echoing the request id, whose
            // result is a failure ResultBaseBean holding the exception message.
            return createResponseSuccess(VERSION, id, ResultBaseBean.failResultBaseBean(e.getMessage()));
        }
        try {
            // 反射调用业务处理的方法
            result = invoke(method, handlerContext, transform);
            // 组织响应结果
            JSONObject responseSuccess = createResponseSuccess(VERSION, id, result);
            if (log.isDebugEnabled()) {
                log.debug("jsonRpc业务处理<<<responseSuccess:【{}】", responseSuccess.toJSONString());
            }
            return responseSuccess;
        } catch (Exception e) {
            log.error("调用业务处理方法出错{}", e);
            // Any invocation failure, including reflection errors, produces INTERNAL_ERROR with
            // the id "null" instead of the request id.
            return createResponseError(VERSION, NULL, OutWarpper.INTERNAL_ERROR).node;
        } finally {
            clock.stop();
            if (log.isInfoEnabled()) {
                String traceId = (String) ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes())
                        .getRequest().getSession().getAttribute("traceId");
                log.info(StopWatchUtil.getMethodTimeStr("jsonRpcHandler invoke", traceId, clock));
            }
        }
    }

    @Override
    protected void writeAndFlushValue(OutputStream outputStream, Object object) {
        int writeLength = 0;
        org.apache.commons.lang.time.StopWatch clock1 = new org.apache.commons.lang.time.StopWatch();
        clock1.start();
        try {

            if (object instanceof Exception) {
                // Exceptions handed over by AbstractHandler.handler become a generic
                // INTERNAL_ERROR envelope, and no exception detail is written.
                object = createResponseError(VERSION, NULL, OutWarpper.INTERNAL_ERROR).node;
            }

            // WriteMapNullValue keeps null-valued keys, so a null result is written as
            // "result":null instead of being dropped. The returned byte count is logged below.
            writeLength = JSON.writeJSONString(outputStream, StandardCharsets.UTF_8, object, SerializerFeature.WriteMapNullValue);

        } catch (Exception ex) {
            log.error("写出响应结果失败{}", ex);
        } finally {
            clock1.stop();
            if (outputStream != null) {
                try {
                    // Closing here ends the response body, so nothing may write to this stream
                    // after this method returns.
                    outputStream.close();
                } catch (IOException e) {
                    log.error("关闭流出现错误", e);
                }
            }
            if (log.isInfoEnabled()) {
                log.info("writeResponse write({})耗时,{},flush {} byte",
                        ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest().getSession().getAttribute("traceId"),
                        clock1.getTime(), writeLength);
            }
        }
    }
}
