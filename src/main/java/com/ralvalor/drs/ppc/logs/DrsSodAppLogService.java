/*
 * Declares the application call log service: it builds query and operate log records from a
 * request, its response and the user and app bills. It also stores, lists and deletes those
 * records, and pushes a batch of them to a remote endpoint.
 */
package com.ralvalor.drs.ppc.logs;

import com.ralvalor.drs.ppc.bean.AppBillInfoBean;
import com.ralvalor.drs.ppc.bean.UserBillInfoBean;
import com.ralvalor.drs.ppc.bean.req.ReqOperateParamBean;
import com.ralvalor.drs.ppc.bean.req.ReqParamBean;
import com.ralvalor.drs.ppc.bean.req.ReqQueryParamBean;
import com.ralvalor.drs.ppc.bean.res.ResDataBean;
import com.ralvalor.drs.ppc.bean.res.ResOperateDataBean;
import com.ralvalor.drs.ppc.bean.res.ResQueryDataBean;
import com.ralvalor.drs.ppc.entity.SodAppLog;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public interface DrsSodAppLogService {
	
	void createQueryLog(ReqParamBean<ReqQueryParamBean> reqParamBean,
			ResDataBean<ResQueryDataBean> resDataBean,HttpServletRequest request, UserBillInfoBean userBillBean,
				AppBillInfoBean appBillBean);
	
	void createOperateLog(ReqParamBean<ReqOperateParamBean> reqParamBean,
			ResDataBean<ResOperateDataBean> resDataBean,HttpServletRequest request, UserBillInfoBean userBillBean,
				AppBillInfoBean appBillBean);
	
	void add(SodAppLog sodAppLog);

	/**
	 * The time stamp is the report watermark, and the size caps how many records one call returns.
	 */
	List<SodAppLog> getLogList(Long timeStamp, Integer sodLogReportSize);

	void delList(List<SodAppLog> logs);

	void reportLogs() throws Exception;

	boolean saveQueryLog(List<SodAppLog> logs);

}
