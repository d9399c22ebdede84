/*
 * Spring MVC interceptor that gates every request on two headers, appCredential and
 * userCredential. Each header is URL-decoded as UTF-8, parsed from JSON into a bean, and checked
 * for its required nested nodes. On success the parsed beans and the raw header strings are stored
 * as request attributes for handlers to read. Any failure is written back as a JSON error body
 * whose message starts with a bracketed code, and the handler is not run. postHandle and
 * afterCompletion do nothing.
 */
package com.ralvalor.drs.ppc.intercept;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;
import com.ralvalor.drs.ppc.bean.AppBillInfoBean;
import com.ralvalor.drs.ppc.bean.UserBillInfoBean;
import com.ralvalor.drs.ppc.common.SbmaResponUtil;
import com.ralvalor.drs.util.ResponseUtil;

import java.net.URLDecoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.ModelAndView;

/**
 * @Title: PPCInterceptor
 */
public class PPCInterceptor implements HandlerInterceptor {

    private static final Logger LOGGER = LoggerFactory.getLogger(PPCInterceptor.class);

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        // Each check throws a RuntimeException whose message is the text the client receives,
        // because the outer catch copies e.getMessage() into the error body.
        try {
            //获取应用凭证
            String appCredentialRaw = request.getHeader("appCredential");
            // isEmpty treats a missing header (null) and an empty one the same way, so both
            // produce code 11001.
            if (StringUtils.isEmpty(appCredentialRaw)) {
                throw new RuntimeException("[11001]: Header中字段 appCredential(应用凭证)为空");
            }

            //URL解码应用凭证
            String appBill;
            try {
                // Decoding turns "+" into a space and %XX escapes into bytes. A malformed escape
                // throws, and that becomes code 11002 after the raw header is logged at error
                // level.
                appBill = URLDecoder.decode(appCredentialRaw, "UTF-8");
            } catch (Exception e) {
                LOGGER.error("[11002]: 应用凭证解码异常:{}", appCredentialRaw);
                throw new RuntimeException("[11002]: 应用凭证解码异常");
            }
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("应用凭证:{}", appBill);
            }

            //获取用户凭证
            String userCredentialRaw = request.getHeader("userCredential");
            // The user header goes through the same empty and decode steps, using codes 12001 and
            // 12002.
            if (StringUtils.isEmpty(userCredentialRaw)) {
                throw new RuntimeException("[12001]: Header中字段 userCredential(用户凭证)为空");
            }

            //URL解码用户凭证
            String userBill;
            try {
                userBill = URLDecoder.decode(userCredentialRaw, "UTF-8");
            } catch (Exception e) {
                LOGGER.error("[12002]: 用户凭证解码异常:{}", userCredentialRaw);
                throw new RuntimeException("[12002]: 用户凭证解码异常");
            }
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("用户凭证:{}", userBill);
            }

            //解析应用凭证
            AppBillInfoBean appBillInfoBean = null;
            try {
                // The anonymous TypeReference captures the target type, and the empty Feature
                // array adds no parser options. Any parse exception becomes 11003, while a parse
                // that yields null is reported separately as 11004.
                appBillInfoBean = JSON.parseObject(appBill, new TypeReference<AppBillInfoBean>() {
                }, new Feature[0]);
            } catch (Exception e) {
                throw new RuntimeException("[11003]: 应用凭证格式不是JSON");
            }
            if (appBillInfoBean == null) {
                throw new RuntimeException("[11004]: 应用凭证JSON内容格式不正确");
            }

            // The checks walk the tree from the top down, so every getter chain used by a later
            // check is already known to be non-null. For that reason the head and duration checks
            // (11010, 11011) must stay ahead of the field checks (11008–11013).
            if (appBillInfoBean.getCredential() == null) {
                throw new RuntimeException("[11005]: 应用凭证credential节点为空");
            }

            if (appBillInfoBean.getCredential().getLoad() == null) {
                throw new RuntimeException("[11006]: 应用凭证credential节点中的load节点为空");
            }

            if (appBillInfoBean.getCredential().getLoad().getAppInfo() == null) {
                throw new RuntimeException("[11007]: 应用凭证credential节点中load节点中的appInfo节点为空");
            }

            if (appBillInfoBean.getCredential().getHead() == null) {
                throw new RuntimeException("[11010]: 应用凭证credential节点中的head节点为空");
            }

            if (appBillInfoBean.getCredential().getHead().getDuration() == null) {
                throw new RuntimeException("[11011]: 应用凭证credential节点中head节点中的duration节点为空");
            }

            if (StringUtils.isEmpty(appBillInfoBean.getCredential().getLoad().getAppInfo().getAppId())) {
                throw new RuntimeException("[11008]: 应用凭证credential节点中load节点中的appInfo节点的appId为空");
            }

            if (StringUtils.isEmpty(appBillInfoBean.getCredential().getLoad().getAppInfo().getOrgId())) {
                throw new RuntimeException("[11009]: 应用凭证credential节点中load节点中的appInfo节点的orgId为空");
            }

            // startTime and endTime are checked here only for being non-empty.
            if (StringUtils.isEmpty(appBillInfoBean.getCredential().getHead().getDuration().getStartTime())) {
                throw new RuntimeException("[11012]: 应用凭证credential节点中load节点中的appInfo节点的startTime为空");
            }

            if (StringUtils.isEmpty(appBillInfoBean.getCredential().getHead().getDuration().getEndTime())) {
                throw new RuntimeException("[11013]: 应用凭证credential节点中load节点中的appInfo节点的endTime为空");
            }

            //解析用户凭证
            UserBillInfoBean userBillInfoBean = null;
            try {
                userBillInfoBean = JSON.parseObject(userBill, new TypeReference<UserBillInfoBean>() {
                }, new Feature[0]);
            } catch (Exception e) {
                throw new RuntimeException("[12003]: 用户凭证格式不是JSON");
            }
            if (userBillInfoBean == null) {
                throw new RuntimeException("[12004]: 用户凭证JSON内容格式不正确");
            }

            if (userBillInfoBean.getCredential() == null) {
                throw new RuntimeException("[12005]: 用户凭证credential节点为空");
            }

            if (userBillInfoBean.getCredential().getLoad() == null) {
                throw new RuntimeException("[12006]: 用户凭证credential节点中的load节点为空");
            }

            // The user credential is checked only down to userInfo; none of its own fields are
            // checked.
            if (userBillInfoBean.getCredential().getLoad().getUserInfo() == null) {
                throw new RuntimeException("[12007]: 用户凭证credential节点中load节点中的userInfo节点为空");
            }

            //放进相应resquest中
            request.setAttribute("appCredential", appBillInfoBean);
            request.setAttribute("userCredential", userBillInfoBean);
            //未解码的原始凭证请求头
            request.setAttribute("app_bill_str", appCredentialRaw);
            request.setAttribute("user_bill_str", userCredentialRaw);

            return true;
        } catch (Exception e) {
            // This catches every Exception, including unexpected ones thrown by the getters. The
            // error body is written as UTF-8 JSON, and returning false stops the chain so the
            // controller never runs.
            ResponseUtil.writeUtf8JSON(response, JSON.toJSONString(SbmaResponUtil.resError(null, e.getMessage())));
            return false;
        }
    }

    @Override
    public void postHandle(HttpServletRequest request, HttpServletResponse response, Object handler, ModelAndView modelAndView)
            throws Exception {

    }

    @Override
    public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex)
            throws Exception {

    }

}
