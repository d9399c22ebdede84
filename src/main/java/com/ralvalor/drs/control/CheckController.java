/*
 * A GET health check probes the configured Oracle database and then Redis, and collects each
 * outcome as a CheckDataBean. It writes a ServerCheckInfo JSON holding system "drs", an overall
 * flag, the elapsed milliseconds and the per-check entries. Flag "1" only means neither probe
 * threw an exception. A probe that reports failure still returns normally and shows up as an entry
 * with status 2 and troubleshooting tips chosen by its failure state.
 */
package com.ralvalor.drs.control;

import com.alibaba.fastjson.JSON;
import com.ralvalor.agreement.config.SystemConfig;
import com.ralvalor.drs.util.DbConfig;
import com.ralvalor.drs.util.ResponseUtil;
import com.ralvalor.healthcheck.bean.CheckResult;
import com.ralvalor.healthcheck.bean.ServerCheckInfo;
import com.ralvalor.healthcheck.bean.ServerCheckInfo.CheckDataBean;
import com.ralvalor.healthcheck.handler.DBCheckHandler;
import com.ralvalor.healthcheck.handler.RedisCheckHandler;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * @description 健康检测接口
 */
@RequestMapping("/sys/health")
@Controller
public class CheckController {
	
    private static final Logger log = LoggerFactory.getLogger(CheckController.class);
	
	@RequestMapping(value = "/check.do", method = RequestMethod.GET)
	public void check(String is_check, HttpServletResponse response) {
		
		if (log.isDebugEnabled()) {
        	log.debug("检测服务开始......");
        }
		// 判断是否接受到请求参数
        if (!"1".equals(is_check)) {
        	// This runs whenever is_check is not "1", including when it is absent. With "1",
        	// nothing is written to the response body.
        	ServerCheckInfo serverCheckInfo = new ServerCheckInfo();
    		List<CheckDataBean> list = new ArrayList<>();
    		long startTime = System.currentTimeMillis();
    		try{
    			//检测数据库
    			CheckDataBean dbCheckInfo = dbCheck();
    			// The order matters: if dbCheck throws, Redis is never probed, and data holds only
    			// the entries added before the exception.
    			list.add(dbCheckInfo);
    			//检测Redis
    			CheckDataBean redisCheckInfo = redisCheck();
    			list.add(redisCheckInfo);
    			serverCheckInfo.setFlag("1");
				serverCheckInfo.setMessage("success");
    		}catch(Exception e){
    			log.error("检测接口出错：{}",e);
    			// Flag "2" marks an exception during probing, such as a non-numeric Redis port.
    			serverCheckInfo.setFlag("2");
    			serverCheckInfo.setMessage(e.getMessage());
    		}
    		long endTime = System.currentTimeMillis();
    		serverCheckInfo.setSystem("drs");
			// The duration covers both probes together. Each entry also carries its own duration.
			serverCheckInfo.setDuration((endTime - startTime));
			// The list is attached even after an exception, so a partial result is still reported.
			serverCheckInfo.setData(list);
			ResponseUtil.writeUtf8JSON(response, JSON.toJSONString(serverCheckInfo));
        }
		if (log.isDebugEnabled()) {
        	log.debug("检测服务结束......");
        }
	}
	
	private CheckDataBean dbCheck(){
		
		CheckDataBean dbCheckInfo = new CheckDataBean();
		String dbUrl = DbConfig.getInstance().getString("db.url");
		String dbUser = DbConfig.getInstance().getString("db.username");
		String dbPassword = DbConfig.getInstance().getString("db.password");
		// Credentials come from DbConfig, and the connection is always probed as Oracle.
		CheckResult checkData = DBCheckHandler.connCheck(dbUrl, dbUser, dbPassword,DBCheckHandler.DBType.ORACLE);
		
		dbCheckInfo.setCheckTitle("drs数据库");
		dbCheckInfo.setCheckType("oracle");
		dbCheckInfo.setAddress(dbUrl);
		dbCheckInfo.setConfigName("datasource.properties");
		dbCheckInfo.setDuration(checkData.getDuration());
		// On success only status 1 is set. On failure the entry gets status 2, the probe's message
		// and a list of tips.
		if (CheckResult.FLAG_SUCCESS.equals(checkData.getFlag())) {
			dbCheckInfo.setCheckStatus(1);
			
		} else {
			dbCheckInfo.setErrorMsg(checkData.getMsg());
			dbCheckInfo.setCheckStatus(2);
			List<String> tips = new ArrayList<>();
			// DBURL_ERROR and TELNET_FAIL get specific tips. Every other state is treated as a
			// credential or connection-limit problem.
			switch (checkData.getState()) {
    			case DBURL_ERROR: 
    				// The tip embeds the JVM system property "datasource.properties". When that
    				// property is unset, string concatenation inserts the text "null".
    				tips.add("1. 请排查drs服务中" + System.getProperty("datasource.properties") + "配置文件中数据库URL正确性");
    				break;
    			case TELNET_FAIL:
    				tips.add("1. 请排查drs服务中" + System.getProperty("datasource.properties") + "配置文件中IP和端口是否正确。");
    				tips.add("2. 排查" + dbUrl + "机器oracle数据库是否正常运行。");
    				tips.add("3. 排查drs到oracle服务网络是否可通。");
    				tips.add("4. 排查oracle所在服务器该端口是否处于防火墙拦截状态。");
    				break;
    			default: 
    				tips.add("1. 请排查drs服务中" + System.getProperty("datasource.properties") + "配置文件中用户名、密码是否正确");
    				// 1.连接数满；2.用户密码不正确
    				tips.add("2. 排查oracle数据库服务器是否已达到最大连接数");
			}
			dbCheckInfo.setTips(tips);
		}
		return dbCheckInfo;
	}
	
	private CheckDataBean redisCheck(){
		
		CheckDataBean redisCheckInfo = new CheckDataBean();
		String redisIp = SystemConfig.getInstance().getString("redis.host");
		String redisPort = SystemConfig.getInstance().getString("redis.port");
		String redisPass = SystemConfig.getInstance().getString("redis.pass");
	    //检测redis
		CheckResult checkResult;
	    if(StringUtils.isBlank(redisPass)){
	    	// A missing or non-numeric redis.port makes Integer.parseInt throw
	    	// NumberFormatException. That exception propagates to check() and sets flag "2".
	    	checkResult = RedisCheckHandler.connCheck(redisIp, Integer.parseInt(redisPort));
	    }else{
	    	checkResult = RedisCheckHandler.connCheck(redisIp, Integer.parseInt(redisPort), redisPass);
	    }
		// Properties with matching names are copied from the probe result in one step, whereas
		// dbCheck sets each field by hand.
		BeanUtils.copyProperties(checkResult, redisCheckInfo);
		redisCheckInfo.setConfigName("datasource.properties");
		
		if(checkResult.getFlag().equals(CheckResult.FLAG_SUCCESS)){
			redisCheckInfo.setCheckStatus(1);
		}else{
			List<String> tips = new ArrayList<>();
			redisCheckInfo.setErrorMsg(checkResult.getMsg());
			redisCheckInfo.setCheckStatus(2);
			
			// Unlike the database check, Redis distinguishes IP_ERROR and PORT_ERROR. Any other
			// failure state is treated as a password or connection-limit problem.
			switch (checkResult.getState()) {
				case TELNET_FAIL:
					tips.add("1. 排查drs服务中" + System.getProperty("datasource.properties") + "配置文件中IP和端口是否正确。");
					tips.add("2. 排查redis服务是否正常运行。");
					tips.add("3. 排查drs系统到redis服务的网络是否可通。");
					tips.add("4. 排查drs所在服务器该端口是否处于防火墙拦截状态。");
					break;
				case IP_ERROR:
					tips.add("1. 连接的redis服务IP有误，请修改");
					break;
				case PORT_ERROR:
					tips.add("1. 连接的redis服务Port有误，请修改");
					break;
				default:
					tips.add("1. 排查redis配置文件中密码是否正确。");
					tips.add("2. 排查redis服务是否已达到最大连接数。");
					break;
			}
			redisCheckInfo.setTips(tips);
		}
		return redisCheckInfo;
	}
}
