/*
 * Writes a JSON string as a UTF-8 response body and logs, rather than throws, when writing fails.
 */
package com.ralvalor.drs.util;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * HTTP 响应工具
 */
public class ResponseUtil {

    private static final Logger log = LoggerFactory.getLogger(ResponseUtil.class);

    private ResponseUtil() {
    }

    /**
     * 以 application/json;charset=UTF-8 写出 JSON 字符串。写出失败只记录日志（连接已断开时无法再告知客户端）。
     */
    public static void writeUtf8JSON(HttpServletResponse response, String json) {
        // Set before getWriter, because the writer's charset is fixed when it is obtained.
        response.setCharacterEncoding("UTF-8");
        response.setContentType("application/json;charset=UTF-8");
        try {
            PrintWriter writer = response.getWriter();
            // A null json gives an empty body that still has the JSON content type.
            writer.write(json == null ? "" : json);
            writer.flush();
        } catch (IOException e) {
            log.error("写出JSON响应失败:{}", e.getMessage(), e);
        }
    }
}
