/*
 * Two public GET endpoints: one issues a random token, stores it in the session under "xCsrfToken"
 * and returns it as "_token". The other reports the JVM's maximum and used memory in MiB.
 */
package com.ralvalor.drs.control;

import com.ralvalor.drs.util.RandomUtil;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/public")
public class CommonController{
	
	private static final Logger logger = LoggerFactory.getLogger(CommonController.class);
	
    /**
     * csrfToken(保存在当前会话中)
     * @return
     */
    @ResponseBody
	@RequestMapping(value="/getCsrfToken.do", method = RequestMethod.GET)
    public Object resourceDownload(HttpSession session) {
    	
    	// Each call overwrites any token already in the session, so only the most recently issued
    	// token stays stored.
    	String _token = RandomUtil.getUUID();
    	session.setAttribute("xCsrfToken", _token);
    	Map<String,String> result = new HashMap<String,String>(1);
    	result.put("_token", _token);
		return result;
    }
	
	@ResponseBody
	@RequestMapping(value = "/getMemory.do", method = RequestMethod.GET)
	public Map<String,String> getMemory(){
		Map<String,String> result = new HashMap<String,String>(2);
		Runtime r = Runtime.getRuntime();
		BigDecimal max = new BigDecimal(r.maxMemory());
		// Used memory is the allocated heap minus its free part, not the maximum.
		BigDecimal use = new BigDecimal(r.totalMemory() - r.freeMemory());
		// Dividing by 1048576 (2^20) always gives a terminating decimal, so divide() without a
		// scale cannot throw. For example, 268435456 bytes becomes "256" and 1572864 becomes
		// "1.5".
		result.put("Jvm最大内存", max.divide(new BigDecimal(1024*1024)).toString());
		result.put("Jvm已使用内存", use.divide(new BigDecimal(1024*1024)).toString());
		return result;
	}
	
}
