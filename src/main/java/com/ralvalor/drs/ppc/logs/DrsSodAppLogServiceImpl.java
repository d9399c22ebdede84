/*
 * Turns each query or operate call into a SodAppLog and hands it to a PpcLogService picked by the
 * appLogSaveMode setting; it also reports stored logs in batches to a remote service. The create
 * methods copy user fields from the user bill, the package name from the app bill, and the request
 * and response objects. Any failure in them is logged and swallowed, so the caller's call goes on.
 * reportLogs reads the SOD_LOG_REPORT_TIME watermark, loads a batch through the DAO and posts it
 * as JSON; it then deletes the batch and moves the watermark forward.
 */
package com.ralvalor.drs.ppc.logs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.ralvalor.agreement.config.SystemConfig;
import com.ralvalor.drs.httpClient.bean.HttpResult;
import com.ralvalor.drs.httpClient.iface.HttpClientOperate;
import com.ralvalor.drs.ppc.bean.AppBillInfoBean;
import com.ralvalor.drs.ppc.bean.UserBillInfoBean;
import com.ralvalor.drs.ppc.bean.req.ReqOperateParamBean;
import com.ralvalor.drs.ppc.bean.req.ReqParamBean;
import com.ralvalor.drs.ppc.bean.req.ReqQueryParamBean;
import com.ralvalor.drs.ppc.bean.res.ResDataBean;
import com.ralvalor.drs.ppc.bean.res.ResOperateDataBean;
import com.ralvalor.drs.ppc.bean.res.ResQueryDataBean;
import com.ralvalor.drs.ppc.dao.SodAppLogDao;
import com.ralvalor.drs.ppc.entity.SodAppLog;
import com.ralvalor.drs.ppc.enums.PpcLogEnum;
import com.ralvalor.drs.service.SysConfigService;
import com.ralvalor.drs.util.BeanUtils;
import com.ralvalor.drs.util.Const;
import com.ralvalor.drs.util.RequestUtil;
import com.ralvalor.drs.util.UUIDUtils;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * 应用调用日志接口
 */
@Service
public class DrsSodAppLogServiceImpl implements DrsSodAppLogService{
    private static Logger logger = LoggerFactory.getLogger(DrsSodAppLogServiceImpl.class);
    
    /**
     * Persists, lists and deletes log rows; add, getLogList, delList and saveQueryLog pass
     * straight through to it.
     */
    @Autowired
    private SodAppLogDao sodAppLogDao;
    
    /**
     * Holds the SOD_LOG_REPORT_TIME watermark that reportLogs reads at the start and writes at the
     * end.
     */
    @Autowired
    private SysConfigService sysConfigService;
    
    /**
     * Sends the log batch as a JSON POST in reportLogs.
     */
    @Autowired
    private HttpClientOperate httpClientOperate;

    
    @Override
    public void createQueryLog(ReqParamBean<ReqQueryParamBean> reqParamBean,
    		ResDataBean<ResQueryDataBean> resDataBean,HttpServletRequest request, UserBillInfoBean userBillBean,
				AppBillInfoBean appBillBean)
    {
        // 判断模式
        int saveMode = SystemConfig.getInstance().getInt("appLogSaveMode", 0);
        // A missing setting yields 0; when the mode equals the closed constant, no record is built
        // or passed on.
        if (saveMode == Const.PpcConst.APP_LOG_SAVE_MODE_CLOSED) {
            if (logger.isDebugEnabled()) {
                logger.debug("记录应用访问日志模式为关闭模式,提前结束");
            }
            return ;
        }
        // 具体实现
        PpcLogService instance = (PpcLogService) BeanUtils.getBean(PpcLogEnum.getInstance(saveMode));
        SodAppLog sodAppLog = new SodAppLog();
        // Any exception below, such as a null bill, credential, load or parameter in the getter
        // chains, lands in the catch and is only logged, so logging never fails the caller.
        try {
				sodAppLog.setDrsId(Const.PpcConst.DRS_ID);
				UserBillInfoBean.CredentialBean.LoadBean.UserInfoBean userInfoBean = userBillBean.getCredential().getLoad().getUserInfo();
				sodAppLog.setUserId(userInfoBean.getJh());
				sodAppLog.setName(userInfoBean.getXm());
				sodAppLog.setDeptNo(userInfoBean.getOrgId());
				sodAppLog.setIdNumber(userInfoBean.getSfzh());
			
				sodAppLog.setRequestId(reqParamBean.getMessageId());
				// Type "1" marks a query log; createOperateLog uses "0".
				sodAppLog.setLogType("1");
				sodAppLog.setReqIp(RequestUtil.getIp(request));
				AppBillInfoBean.CredentialBean.LoadBean.AppInfoBean appInfoBean = appBillBean.getCredential().getLoad().getAppInfo();
				sodAppLog.setAppPackage(appInfoBean.getPackageName());
				// Request and create times come from two separate clock reads, so they can differ
				// by a millisecond.
				sodAppLog.setReqTime(System.currentTimeMillis());
				sodAppLog.setCreateTime(System.currentTimeMillis());
				
				// A query log names a single data object, which becomes the resource id.
				String dataObjId = reqParamBean.getParameter().getDataObjId();
				sodAppLog.setResourceId(dataObjId);
				sodAppLog.setReqParamBean(reqParamBean);
				sodAppLog.setResDataBean(resDataBean);			
			
            // The bean picked above decides what happens: dbAppLog serializes the request and
            // response into text and queues the record in AppLogCache, while logbackAppLog only
            // writes it to the info log.
            instance.dealAppLog(sodAppLog);
        } catch (Exception e) {
            logger.error("查询日志创建失败:", e);
        }finally {
			sodAppLog = null;
			reqParamBean =null;
			resDataBean =null;
		}
    }
    
    @Override
    public void createOperateLog(ReqParamBean<ReqOperateParamBean> reqParamBean,
    		ResDataBean<ResOperateDataBean> resDataBean,HttpServletRequest request, UserBillInfoBean userBillBean,
				AppBillInfoBean appBillBean)
    {
        // 判断模式
        int saveMode = SystemConfig.getInstance().getInt("appLogSaveMode", 0);
        if (saveMode == Const.PpcConst.APP_LOG_SAVE_MODE_CLOSED) {
            if (logger.isDebugEnabled()) {
                logger.debug("记录应用访问日志模式为关闭模式,提前结束");
            }
            return ;
        }
        // 具体实现
        PpcLogService instance = (PpcLogService) BeanUtils.getBean(PpcLogEnum.getInstance(saveMode));
        SodAppLog sodAppLog = new SodAppLog();
        try {
			// Operate logs get a fresh UUID as their id here; createQueryLog sets none.
			sodAppLog.setId(UUIDUtils.getUUID());
			sodAppLog.setDrsId(Const.PpcConst.DRS_ID);
			UserBillInfoBean.CredentialBean.LoadBean.UserInfoBean userInfoBean = userBillBean.getCredential().getLoad().getUserInfo();
			sodAppLog.setUserId(userInfoBean.getJh());
			sodAppLog.setName(userInfoBean.getXm());
			sodAppLog.setDeptNo(userInfoBean.getOrgId());
			sodAppLog.setIdNumber(userInfoBean.getSfzh());
			
			sodAppLog.setRequestId(reqParamBean.getMessageId());
			sodAppLog.setLogType("0");
			sodAppLog.setReqIp(RequestUtil.getIp(request));
			AppBillInfoBean.CredentialBean.LoadBean.AppInfoBean appInfoBean = appBillBean.getCredential().getLoad().getAppInfo();
			sodAppLog.setAppPackage(appInfoBean.getPackageName());
			sodAppLog.setReqTime(System.currentTimeMillis());
			sodAppLog.setCreateTime(System.currentTimeMillis());
					
			List<ReqOperateParamBean.OperationsBean> operations = reqParamBean.getParameter().getOperations();
			StringBuffer resId = new StringBuffer();
			// Joins each operation's data object id with commas; for ids a and b the buffer
			// becomes "a,b,", and the substring below drops the trailing comma to give "a,b".
			for (ReqOperateParamBean.OperationsBean bean : operations) {
				resId.append(bean.getDataObjId()).append(",");
			}
			// With an empty operations list the buffer is empty and substring(0, -1) throws; the
			// catch logs it, so no record is passed on.
			sodAppLog.setResourceId(resId.substring(0, resId.length()-1));
			sodAppLog.setReqParamBean(reqParamBean);
			sodAppLog.setResDataBean(resDataBean);			
			
		
            instance.dealAppLog(sodAppLog);
        } catch (Exception e) {
            logger.error("操作日志创建失败:", e);
        }finally {
			sodAppLog = null;
			reqParamBean =null;
			resDataBean =null;
		}
    }
    
    
    @Override
    public void add(SodAppLog sodAppLog) {
    	sodAppLogDao.add(sodAppLog);
    }

	@Override
	public List<SodAppLog> getLogList(Long timeStamp, Integer pageSize) {
		return sodAppLogDao.logList(timeStamp,pageSize);
	}

	@Override
	public void delList(List<SodAppLog> logs) {
		sodAppLogDao.delList(logs);
	}

	@Override
	public void reportLogs() {
		
		// An unset or empty config value leaves the watermark at 0; a non-numeric value makes
		// parseLong throw.
		Long reportTime = 0L;
		String value = sysConfigService.getValueByCode("SOD_LOG_REPORT_TIME");
		if(!StringUtils.isEmpty(value)) {
			reportTime = Long.parseLong(value);
		}
		
		// One run sends at most SOD_LOG_REPORT_SIZE records.
		List<SodAppLog> logs = this.getLogList(reportTime,Const.PpcConst.SOD_LOG_REPORT_SIZE);
		// With nothing to send, it returns without calling the endpoint or touching the watermark.
		if(CollectionUtils.isEmpty(logs)) {
			return ;
		}
		String url = Const.PpcConst.SOD_URL+"/ppc/logReport";
		if(logger.isDebugEnabled()) {
			logger.debug("url:{} 日志params:{}",url,JSON.toJSONString(logs));
		}
    	
		// The list goes in the same envelope that requests use, with a new message id for each
		// batch.
		ReqParamBean<List<SodAppLog>> body = new ReqParamBean<>();
		body.setMessageId(UUIDUtils.getUUID());
		body.setParameter(logs);
		HttpResult httpResult = httpClientOperate.doPostJson(url,JSON.toJSONString(body));
		// Transport failure, an empty body or a rejection throws before anything is deleted, so
		// the batch stays stored and is read again on the next run.
		if(!httpResult.isSucc()) {
			throw new RuntimeException(httpResult.getErrMsg());
		}
		
		String result = httpResult.getContent();
		
		if(StringUtils.isEmpty(result)) {
			throw new RuntimeException("请求返回内容为空!");
		}
		
		ResDataBean<Object> synRst = JSON.parseObject(result, new TypeReference<ResDataBean<Object>>(){});
		
		// Only the code "500" counts as a rejection; any other code, or none, is taken as
		// accepted.
		if("500".equals(synRst.getCode())) {
			logger.error("请求ID:{} 上报日志异常:{}",synRst.getMessageId(),synRst.getMessage());
			throw new RuntimeException(synRst.getMessage());
		}
		// Deletes the batch first, then advances the watermark to the last record's createTime, so
		// the order logList returns decides where the next batch starts.
		this.delList(logs);
		//更新 上报日志的时间
		Long time = logs.get(logs.size()-1).getCreateTime();
		sysConfigService.updteValueByCode("SOD_LOG_REPORT_TIME", time+"");
	}

	@Override
	public boolean saveQueryLog(List<SodAppLog> logs) {
		// Bulk save through the DAO; its success flag is returned as is.
		return sodAppLogDao.saveList(logs);
	}

	

}
