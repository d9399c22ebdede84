/*
 * Checks the health of the database, Redis and, in the async path, a remote DRS interface, and
 * turns the results into a map holding retCode and desc. detect runs the database and Redis probes
 * one after the other on the calling thread. asyncDetect submits DetectDBTask, DetectRedisTask
 * and, if enabled, DetectDrsTask to the shared Executor pool and waits on each with a timeout read
 * from SysInfo. Both record one code per probe, 200 for success or a Const error code, and
 * getRetMap folds that list into one code and a comma-joined description. detectInterfaceUrl is a
 * standalone probe that reports whether a URL answers with HTTP 200.
 */
package com.ralvalor.drs.service.impl;

import com.ralvalor.basecode.db.HibernateUtil;
import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.drs.init.SysInfo;
import com.ralvalor.drs.multiThread.Executor;
import com.ralvalor.drs.multiThread.task.DetectDBTask;
import com.ralvalor.drs.multiThread.task.DetectDrsTask;
import com.ralvalor.drs.multiThread.task.DetectRedisTask;
import com.ralvalor.drs.service.HealthDetectService;
import com.ralvalor.drs.token.TokenFactory;
import com.ralvalor.drs.util.BeanUtils;
import com.ralvalor.drs.util.Const;
import com.ralvalor.drs.util.ServiceException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.context.ContextLoader;

/**
 * 服务健康度检测实现类
 * 
 */
@Service
public class HealthDetectServiceImpl implements HealthDetectService{

    /**
     * 日志对象
     */
    private static final Logger log = LoggerFactory.getLogger(HealthDetectServiceImpl.class);

    @Autowired
    private HibernateUtil hu;

    /**
     * Succeeds only when the named query testDB returns at least one row; any exception is logged
     * and reported as false.
     */
    @Override
    public boolean detectOracleDB() {
	boolean flag = false;
	try{
	    List<?> list = hu.getBeansByNamedSql("testDB");
	    if(!HelpFunction.isEmpty(list)){
		flag = true;
	    }
	}catch(Exception e){
	    log.error("执行数据库查询出错:"+ e.getMessage(),e);
	}
	return flag;
    }

    /**
     * Writes testKey with the current time through the TokenFactory operator; success means only
     * that the write did not throw, and any exception gives false.
     */
    @Override
    public boolean detectRedis() {
	boolean flag = false;
	Socket socket = null;
	try{
	    TokenFactory tokenFactory = BeanUtils.getBean(TokenFactory.class);
	    //服务健康性检查
	    tokenFactory.getOperator().add("testKey", System.currentTimeMillis());
	    log.debug("连接redis成功!");
	    flag = true;
	}catch(Exception e){
	    log.error("连接redis出错:"+ e.getMessage(),e);
	}finally{
	    if(socket != null){
		try {
		    socket.close();
		} catch (IOException e) {
		}
	    }
	}
	return flag;
    }

    /**
     * Runs both probes in sequence with no timeout of its own, so a hanging query blocks this
     * method; codes go in database first, then Redis.
     */
    @Override
    public Map<String, Object> detect() {
	List<Integer> codeList = new ArrayList<Integer>();
	//检测数据库
	boolean dbFlag = detectOracleDB();
	log.debug("dbFlag="+dbFlag);
	codeList.add(dbFlag?200:Const.ERR_DB_CODE);
	//检测redis
	boolean redisFlag = detectRedis();
	log.debug("redisFlag="+redisFlag);
	codeList.add(redisFlag?200:Const.ERR_REDIS_CODE);
	//封装返回
	return getRetMap(codeList);
    }

    @Override
    public Map<String, Object> asyncDetect() {
	log.debug("asyncDetect...");
	List<Integer> codeList = new ArrayList<Integer>();
	
	// The timeouts below are in seconds and come from the SysInfo servlet-context attribute, so a
	// current web application context is required.
	ExecutorService service = Executor.getES();
	
	SysInfo sysInfo = (SysInfo)ContextLoader.getCurrentWebApplicationContext().getServletContext().getAttribute("SysInfo");
	
	int dbTimeout = sysInfo.getDbTimeout();
	
	int redisTimeout = sysInfo.getRedisTimeout();
	
	int drsTimeout = sysInfo.getDrsInterfaceTimeout();
	
	int agentType = sysInfo.getAgent();
	
	String hzjUrl = sysInfo.getHzjUrl();
	
	log.debug("dbTimeout="+dbTimeout);
	log.debug("redisTimeout="+redisTimeout);
	log.debug("drsTimeout="+drsTimeout);
	log.debug("agentType="+agentType);
	log.debug("hzjUrl="+hzjUrl);
	
	Future<Boolean> dbFuture = service.submit(new DetectDBTask());
	
	Future<Boolean> redisFuture = service.submit(new DetectRedisTask());
	
	Future<Boolean> drsFuture = null;
	// The DRS probe runs only when agent is non-zero; otherwise drsFuture stays null and no DRS
	// code is added.
	if(agentType != 0){
	    drsFuture = service.submit(new DetectDrsTask(hzjUrl));
	}
	
	int dbCode = 200;
	int redisCode = 200;
	
	// The tasks run in parallel but are awaited one after another, so the longest wait is about
	// dbTimeout + redisTimeout + drsTimeout, e.g. 3 + 2 + 5 = 10 seconds; a timeout, interruption
	// or task exception goes to the catch and sets the error code, and a null result also counts
	// as failure.
	try{
	    Boolean dbOk = dbFuture.get(dbTimeout, TimeUnit.SECONDS);
	    if(dbOk == null ||!dbOk){
		log.error("检测数据库返回失败!");
		dbCode = Const.ERR_DB_CODE;
	    }
	}catch(Exception e){
	    log.error("检测数据库出现异常:"+e.getMessage(),e);
	    dbCode = Const.ERR_DB_CODE;
	}
	
	try{
	    Boolean redisOk = redisFuture.get(redisTimeout, TimeUnit.SECONDS);
	    if(redisOk == null || !redisOk){
		log.error("检测redis返回失败!");
		redisCode = Const.ERR_REDIS_CODE;
	    }
	}catch(Exception e){
	    log.error("检测redis出现异常:"+e.getMessage(),e);
	    redisCode = Const.ERR_REDIS_CODE;
	}
	
	if(drsFuture != null){
	    int drsCode = 200;
	    try{
		Boolean drsOk = drsFuture.get(drsTimeout, TimeUnit.SECONDS);
		if(drsOk == null || !drsOk){
		    log.error("检测drs返回失败!");
		    drsCode = Const.ERR_DRS_CODE;
		}
	    }catch(Exception e){
		log.error("检测drs出现异常:"+e.getMessage(),e);
		drsCode = Const.ERR_DRS_CODE;
	    }
	    codeList.add(drsCode);
	}
	
	// The order differs from detect: DRS, when present, comes first, then database, then Redis,
	// and getRetMap's description follows this order.
	codeList.add(dbCode);
	codeList.add(redisCode);
	
	return getRetMap(codeList);
    }
   
    
    
    /**
     * Only codes found in Const.errMap count as errors: the first sets retCode to itself, any
     * later one switches it to ERR_MUTI_CODE, and each non-empty message is appended with a comma.
     * A database error followed by a Redis error gives ERR_MUTI_CODE with desc "dbMsg,redisMsg";
     * with no error codes retCode stays 0 and desc stays empty.
     */
    private Map<String,Object> getRetMap(List<Integer> codeList){
	int retCode = 0;
	String desc = "";
	StringBuffer sb = new StringBuffer();
	for(int code : codeList){
	    if(Const.errMap.containsKey(code)){
		if(retCode != 0){
		    retCode = Const.ERR_MUTI_CODE;//多项检测出错
		}else{
		    retCode = code;
		}
		String s = HelpFunction.isEmpty(Const.errMap.get(code))
			?"":Const.errMap.get(code)+",";
		sb.append(s);
	    }
	}
	desc = sb.toString();
	// Removes the trailing comma left by the last appended message.
	if(!HelpFunction.isEmpty(desc)){
	    desc = desc.substring(0,desc.length()-1);
	}
	
	Map<String,Object> map = new HashMap<String,Object>();
	map.put("retCode", retCode);
	map.put("desc", desc);
	return map;
    }

    /**
     * Opening the connection sends nothing; getResponseCode performs the request, a GET by
     * default, and only status 200 counts as available. The ServiceException for a null connection
     * is caught by the same catch, so every failure returns false, and the connection is
     * disconnected in every case.
     */
    @Override
    public boolean detectInterfaceUrl(String url) {
        boolean flag = false;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            if(connection == null){
                log.error("接口"+url+"不可用!");
                throw new ServiceException("建立连接失败");
            }
            if(200 == connection.getResponseCode()){
                log.debug("接口"+url+"连接成功!");
                flag = true;
            }else{
                log.error("接口"+url+"不可用!");
            }
        } catch (Exception e) {
            log.error("接口"+url+"不可用,访问时出错:"+e.getMessage(),e);
        } finally{
            if(connection != null){
                connection.disconnect();
            }
        }
        return flag;
    }
}
