/*
 * Turns a CXF fault into a fixed SOAP error envelope and writes it straight to the servlet
 * response. XML parse and unmarshal causes become the parse-error code, and anything else becomes
 * the internal-error code. The interceptor chain is then aborted.
 */
package com.ralvalor.drs.wbs.interceptor;

import com.ralvalor.drs.api.handler.OutWarpper;
import com.ralvalor.drs.wbs.util.WbsUtils;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;
import javax.xml.bind.UnmarshalException;
import javax.xml.stream.XMLStreamException;

import org.apache.cxf.interceptor.Fault;
import org.apache.cxf.interceptor.FaultOutInterceptor;
import org.apache.cxf.interceptor.InterceptorChain;
import org.apache.cxf.message.Message;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>Title: WbsFaultOutInterceptor</p>
 *
 * <p>Description: 将异常以SOAP错误报文写回响应 </p>
 *
 */
public class WbsFaultOutInterceptor extends FaultOutInterceptor {
    private static final Logger LOG = LoggerFactory.getLogger(WbsFaultOutInterceptor.class);

    @Override
    public void handleMessage(Message message) throws Fault {
        Fault f = (Fault) message.getContent(Exception.class);
        String error = null;
        Throwable cause = f.getCause();
        if (cause != null) {
            // Malformed XML and JAXB binding failures both map to the same parse-error envelope;
            // only the direct cause is checked, not causes nested deeper.
            if (cause instanceof XMLStreamException) { // 非法工作单
                error = WbsUtils.createError(OutWarpper.PARSE_ERROR);
            } else if (cause instanceof UnmarshalException) {
                error = WbsUtils.createError(OutWarpper.PARSE_ERROR);
            }
        }

        try {
            // 如果是未捕获的异常,则以系统异常结束
            if (error == null) {
                error = WbsUtils.createError(OutWarpper.INTERNAL_ERROR);
            }
            // The bytes go to the raw servlet stream as UTF-8, which bypasses CXF's own fault
            // serialization.
            HttpServletResponse httpServletResponse = (HttpServletResponse) message.get("HTTP.RESPONSE");
            ServletOutputStream out = httpServletResponse.getOutputStream();
            out.write(error.getBytes("UTF-8"));
            out.flush();
            InterceptorChain interceptorChain = message.getInterceptorChain();
            // Aborting the chain stops later interceptors from writing a second body after the
            // envelope.
            interceptorChain.abort();
        } catch (Exception e) {
            // Failures inside this block are only logged, so they do not propagate out of
            // handleMessage.
            LOG.error(e.getMessage(), e);
        }
    }
}
