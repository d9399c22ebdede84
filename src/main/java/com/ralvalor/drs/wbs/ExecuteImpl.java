/*
 * Serves the execute operation by pulling the servlet request and response out of the current CXF
 * message and aborting the remaining interceptor chain. It then hands the Request, the raw servlet
 * output stream and a HandlerContext built from the client address and SysInfo to a new
 * WbsHandler. The reply is whatever that handler writes to the stream, and the method itself
 * returns null.
 */
package com.ralvalor.drs.wbs;

import com.ralvalor.drs.api.context.HandlerContext;
import com.ralvalor.drs.api.handler.AbstractHandler;
import com.ralvalor.drs.api.handler.WbsHandler;
import com.ralvalor.drs.init.SysInfo;
import com.ralvalor.drs.util.UUIDUtils;
import com.ralvalor.drs.wbs.bean.Request;
import com.ralvalor.drs.wbs.bean.Response;

import java.io.IOException;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.cxf.message.Message;
import org.apache.cxf.phase.PhaseInterceptorChain;
import org.apache.cxf.transport.http.AbstractHTTPDestination;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StopWatch;

public class ExecuteImpl implements Execute {
	private static final Logger LOG = LoggerFactory
			.getLogger(ExecuteImpl.class);
	private static final String ID_PREFIX = "drs";
	private static final String ID_SEPARATOR = "_";

	@Override
	public Response execute(Request request1) {
		Message message = PhaseInterceptorChain.getCurrentMessage();
		HttpServletRequest request = (HttpServletRequest) message
				.get(AbstractHTTPDestination.HTTP_REQUEST);
		try {
			String destTraceId = null;
			// The trace id exists only when info logging is on. For example, request id 7 on
			// thread 42 gives drs_7_42_ followed by a UUID. When info logging is off it stays null
			// and is never stored.
			if (LOG.isInfoEnabled()) {
				destTraceId = ID_PREFIX + ID_SEPARATOR
						+ request1.getId() + ID_SEPARATOR
						+ Thread.currentThread().getId()
						+ ID_SEPARATOR + UUIDUtils.getUUID();
			}

			AbstractHandler handler = new WbsHandler();
			StopWatch watch = new StopWatch();
			watch.start();
			// 拦截器链终断
			message.getInterceptorChain().abort();

			if (LOG.isInfoEnabled()) {
				request.getSession().setAttribute("traceId",
						destTraceId);
			}

			HttpServletResponse response = (HttpServletResponse) message
					.get(AbstractHTTPDestination.HTTP_RESPONSE);
			// SysInfo is read from a servlet context attribute, so every call sees the same shared
			// object.
			SysInfo si = (SysInfo) request.getSession().getServletContext()
					.getAttribute("SysInfo");
			ServletOutputStream out = null;
			try {
				out = response.getOutputStream();
			} catch (IOException e) {
				LOG.error(e.getMessage(), e);
			}
			// This first stop covers only the setup work done before the handler runs.
			watch.stop();
			if (LOG.isInfoEnabled()) {
				LOG.info("TraceId:{}webservice在调用handler处理前耗时：{}毫秒", destTraceId,
						watch.getTotalTimeMillis());
			}

			// StopWatch totals are cumulative, so the second logged figure uses only the last task. For
			// example, 5 ms before the handler plus 40 ms inside it logs 40.
			watch.start();
			HandlerContext context = new HandlerContext();
			context.setType(HandlerContext.Type.WebServices);
			context.setRemoteAddr(request.getRemoteAddr());
			context.setRemotePort(request.getRemotePort());
			context.setSysInfo(si);
			context.setCheckSession(true);
			if (LOG.isInfoEnabled()) {
				context.setTraceId(destTraceId);
			}
			request.getSession().setAttribute("requestMethod", request1.getMethod());
			handler.handler(out, context, request1);
			watch.stop();
			if (LOG.isInfoEnabled()) {
				LOG.info("TraceId:{}webservice handler处理耗时：{}毫秒", destTraceId,
						watch.getLastTaskTimeMillis());
			}
		} finally {
			// Invalidating the session in finally drops the traceId and requestMethod attributes
			// after every call, even when the handler throws.
			request.getSession().invalidate();
		}
		return null;
	}

}
