/*
 * Exposes three endpoints that read a JSON body from the raw request stream and pass the parsed
 * value to AppManager to add, update or delete an app. Each endpoint answers with a small JSON map
 * holding "code" and "msg". Every handler starts from a failure default, so an IOException while
 * reading the body still produces a reply. Service codes are translated: "1" means success and
 * "-1" means the package name already exists.
 */
package com.ralvalor.drs.control;

import com.ralvalor.drs.model.ThirdPartyAppInfo;
import com.ralvalor.drs.service.AppManager;
import com.ralvalor.drs.util.JsonUtil;
import com.ralvalor.drs.util.ResponseUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
public class AppController{

    private static final Logger log = LoggerFactory.getLogger(AppController.class);

    @Autowired
    private AppManager appManagerService;

    /**
     * 增加应用
     * @param request
     * @param response
     */
    @RequestMapping("/app/syncAddApp.do")
    public void syncAddApp(HttpServletRequest request,HttpServletResponse response){
        // Defaults stand unless addApp returns. Only IOException is caught here, so any other
        // exception from parsing or the service leaves this method without writing a reply.
        Map<String,String> retMap = new HashMap<String,String>();
        String code = "0";
        String msg = "保存失败!";
        try {
            //获取参数
            String jsonParam = IOUtils.toString(request.getInputStream(), "UTF-8");
            ThirdPartyAppInfo appBean = JsonUtil.fastJsonStr2Obj(jsonParam,ThirdPartyAppInfo.class);
            code = appManagerService.addApp(appBean);
        } catch (IOException e) {
            log.error("添加应用出错",e);
        }
        // Only "-1" and "1" get their own messages. Any other code keeps the default failure text.
        if("-1".equals(code)){
            msg="应用包名存在,保存失败";
        }else if("1".equals(code)){
            msg = "保存成功";
        }
        // "-1" is folded into "0" for the client, with the specific message above. For example, a
        // service result of "-1" is sent as code "0" and msg "应用包名存在,保存失败".
        retMap.put("code", "-1".equals(code) ? "0" : code);
        retMap.put("msg", msg);
        ResponseUtil.writeUtf8JSON(response, JsonUtil.obj2FastJsonStr(retMap));
    }

    @RequestMapping("/app/syncUpdateApp.do")
    public void syncUpdateApp(HttpServletRequest request,HttpServletResponse response){
        Map<String,String> retMap = new HashMap<String,String>();
        String code = "0";
        String msg = "修改失败!";
        try {
            //获取参数
            String jsonParam = IOUtils.toString(request.getInputStream(), "UTF-8");
            ThirdPartyAppInfo appBean = JsonUtil.fastJsonStr2Obj(jsonParam,ThirdPartyAppInfo.class);
            // The update path follows the same code mapping as add, with update-specific messages.
            code = appManagerService.updateApp(appBean);
        } catch (IOException e) {
            log.error("修改app出错",e);
        }
        if("-1".equals(code)){
            msg="应用包名存在,修改失败!";
        }else if("1".equals(code)){
            msg = "修改成功";
        }
        // As in add, "-1" is reported as "0", and any other code is passed through unchanged.
        retMap.put("code", "-1".equals(code) ? "0" : code);
        retMap.put("msg", msg);
        ResponseUtil.writeUtf8JSON(response, JsonUtil.obj2FastJsonStr(retMap));
    }

    /**
     * 删除应用
     * @param request
     * @param response
     */
    @RequestMapping("/app/syncDelApp.do")
    public void syncDelApp(HttpServletRequest request,HttpServletResponse response){
        Map<String,String> retMap = new HashMap<String,String>();
        String code = "0";
        try {
            //获取参数
            String jsonParam = IOUtils.toString(request.getInputStream(), "UTF-8");
            // The body is parsed as a single JSON string value, such as "abc", which is the app
            // key.
            String appKey = JsonUtil.fastJsonStr2Obj(jsonParam,String.class);
            code = appManagerService.delApp(appKey);
            log.debug("删除app成功");
        } catch (IOException e) {
            log.error("删除app出错",e);
        }
        // The service code is sent unchanged, and only "1" yields the success message.
        retMap.put("code",code);
        retMap.put("msg", "1".equals(code) ? "应用删除成功" : "应用删除失败");
        ResponseUtil.writeUtf8JSON(response, JsonUtil.obj2FastJsonStr(retMap));
    }

}
