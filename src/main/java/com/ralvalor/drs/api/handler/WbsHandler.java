/*
 * Validates a decoded Request, transforms it, invokes the business method named by the request,
 * and transforms the result back into a Response that carries the request id. Validation, invoke
 * and output-transform failures return an error string built from OutWarpper codes, while a failed
 * input transform returns a Response with result code 2. writeAndFlushValue turns either kind of
 * result into UTF-8 text, writes it and closes the stream.
 */
package com.ralvalor.drs.api.handler;

import com.ralvalor.drs.api.context.HandlerContext;
import com.ralvalor.drs.api.transform.TransformException;
import com.ralvalor.drs.wbs.bean.Request;
import com.ralvalor.drs.wbs.bean.Response;
import com.ralvalor.drs.wbs.bean.ResultType;
import com.ralvalor.drs.wbs.util.WbsUtils;

import java.io.IOException;
import java.io.OutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Deprecated
public class WbsHandler  extends AbstractHandler{
    private static final Logger log = LoggerFactory.getLogger(WbsHandler.class);

    @Override
    protected Object handler(HandlerContext context, Object input) {
        log.debug("WbsHandler...");
        Object response = null;
        Request request = (Request)input;

		if (!hasMethod(request)) {
			log.error("请求的方法名为空!");
            return createError(OutWarpper.INVALID_REQUEST);
		} else {
			if (!hasSupportMethod(request.getMethod())) {
				log.error("请求的方法不支持!");
                return createError(OutWarpper.METHOD_NOT_FOUND);
			}
		}

		if (!hasSupportParam(request)) {
			log.error("请求的参数数据为空");
            return createError(OutWarpper.METHOD_PARAMS_INVALID);
		}
		// The method name is stored before the first transform, so transform and invoke both
		// receive a context that already has it.
		context.setMethod(request.getMethod());
        // 数据转换
        try {
            input = transform(context, request);
        } catch (TransformException e) {
            log.error("通过Transformer对象转化时出错",e);
            // A failed input transform gets a Response with result code 2 and the exception
            // message, echoing the request id, instead of an error string.
            Response r = new Response();
            r.setId(request.getId());
            ResultType rt = new ResultType();
            rt.setCode(2);
            rt.setMsg(e.getMessage());
            r.setResult(rt);
            return r;
        }
        // 通过业务标识调用具体的业务
        try{
            // setOutgoing runs only after invoke succeeds, so the second transform sees the
            // context in its outgoing state.
            response = invoke(request.getMethod(), context, input);
            //设置为输出状态
            context.setOutgoing();
        } catch (Exception e){
            log.error("调用业务处理方法出错!",e);
            return createError(OutWarpper.INTERNAL_ERROR);
        }

        // 转化为Response响应对象
        try {
            response = transform(context, response);
            // The transformed value must be a Response; the request id is copied onto it so the
            // reply matches the request.
            Response r = Response.class.cast(response);
            r.setId(request.getId());
        } catch (TransformException e) {
            log.error("将响应结果转化为Response时出现异常",e);
            return createError(OutWarpper.INTERNAL_ERROR);
        }
        return response;
  	}

	/**
	 * Params and its data must both be non-null, otherwise the request is rejected as having
	 * invalid params.
	 */
	private boolean hasSupportParam(Request request) {
		if (request.getParams() == null)
			return false;
		else {
			if (request.getParams().getData() == null)
				return false;
		}
		return true;
	}
	
	private String createError(OutWarpper warpper){
		return WbsUtils.createError(warpper.getCode(), warpper.getMessage());
	}

	private boolean hasMethod(Request request) {
		return (null == request || request.getMethod() == null) ? false : true;
	}

    @Override
    protected void writeAndFlushValue(OutputStream outputStream, Object value) {
        // A String is written unchanged and a Response as its XML; any other value, or a Response
        // whose toXml throws, is replaced by an internal-error string.
        String valueText = null;
        if(value instanceof String){
            valueText = (String) value;
        }else if(value instanceof Response) {
            Response response = (Response) value;
            try {
                valueText = response.toXml();
            } catch (Exception e) {
                log.error(e.getMessage(), e);
                valueText = createError(OutWarpper.INTERNAL_ERROR);
            }
        }else{
            valueText = createError(OutWarpper.INTERNAL_ERROR);
        }
        // Write failures are only logged, and the stream is closed in every case.
        try {
			outputStream.write(valueText.getBytes("UTF-8"));
            outputStream.flush();
		} catch (IOException e) {
			log.error(e.getMessage(),e);
		}finally{
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    log.error("关闭流出现错误",e);
                }
            }
        }
    }

}
