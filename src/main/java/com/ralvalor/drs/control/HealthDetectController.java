/*
 * Reports platform health over HTTP by calling HealthDetectService and turning a non-zero result
 * into the response status. The map it returns must hold an int "retCode" and a String "desc". A
 * zero code writes nothing, so the container's default response is sent.
 */
package com.ralvalor.drs.control;

import com.ralvalor.drs.service.HealthDetectService;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * 健康检测接口
 */
@Controller
public class HealthDetectController {

    private static final Logger log = LoggerFactory.getLogger(HealthDetectController.class);

    @Autowired
    private HealthDetectService healthDetectService;

    /**
     * 检测平台健康状态，
     * 检测结果非0时以该状态码及描述作为响应
     */
    @RequestMapping("/getStatus.do")
    public void detect(HttpServletResponse response) {
        log.debug("detectOracleDB...");
        // When retCode is 0, no status or body is set here.
        Map<String, Object> map = healthDetectService.asyncDetect();
        int statusCode = (int) map.get("retCode");
        String desc = (String) map.get("desc");
        // A non-zero code, for example 503, becomes the HTTP status, and desc becomes the
        // plain-text body.
        if (statusCode != 0) {
            writeResponse(response, statusCode, desc);
        }
    }

    private void writeResponse(HttpServletResponse res, int code, String message) {
        // The status is set before anything is written, since it cannot change once the body is
        // sent.
        res.setStatus(code);
        res.setContentType("text/plain; charset=utf-8");
        try {
            res.getWriter().write(message);
            res.getWriter().flush();
        } catch (Exception e) {
        } finally {
            // The writer is closed even if writing failed, and errors from both steps are
            // swallowed.
            try {
                res.getWriter().close();
            } catch (IOException e) {
            }
        }
    }
}
