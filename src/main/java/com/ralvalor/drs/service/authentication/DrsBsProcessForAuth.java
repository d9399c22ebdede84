/*
 * Serves data-resource requests: listing outside data sources, queries, and insert/update/delete.
 * It also authenticates callers. Each operation branches on the configured agent mode. Full proxy
 * forwards to the remote DrsServiceClient, and partial proxy forwards only when the local table
 * has no cached configuration. Otherwise a WorkSheet is filled and run through
 * ExecuteWorkFlowStep, and the result is read back from the sheet. SysInfo and the client are
 * static and shared by all instances; the first constructor sets them, and they stay until
 * clearSysInfo resets them. A caller passes authentication when the account IP for its user id
 * matches the request IP; otherwise AuthInit's authenticator decides.
 */
package com.ralvalor.drs.service.authentication;

import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.drs.dao.DaoService;
import com.ralvalor.drs.dao.FieldMappingDao;
import com.ralvalor.drs.dao.LocalTableDao;
import com.ralvalor.drs.init.AuthInit;
import com.ralvalor.drs.init.SysInfo;
import com.ralvalor.drs.model.OutsideTable;
import com.ralvalor.drs.parser.TransIDURequest;
import com.ralvalor.drs.service.DrsCacheService;
import com.ralvalor.drs.service.DrsServiceClient;
import com.ralvalor.drs.service.IDURequest;
import com.ralvalor.drs.service.IDUResult;
import com.ralvalor.drs.service.IfaceTable;
import com.ralvalor.drs.service.QueryRequest;
import com.ralvalor.drs.service.QueryResult;
import com.ralvalor.drs.service.impl.IDUParameters;
import com.ralvalor.drs.service.impl.Table;
import com.ralvalor.drs.util.BeanUtils;
import com.ralvalor.drs.util.Const;
import com.ralvalor.drs.util.DataOperateType;
import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.drs.workflow.ExecuteWorkFlowStep;
import com.ralvalor.drs.workflow.WorkSheet;
import com.ralvalor.powermanager.UserPowerDao;
import com.ralvalor.powermanager.bean.WsAccount;
import com.ralvalor.powermanager.impl.UserPowerImpl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DrsBsProcessForAuth {
	private static final Logger log = LoggerFactory.getLogger(DrsBsProcessForAuth.class);

	// 本地表DAO
	private static LocalTableDao ltDao = DaoService.getLocalTableDao();

	// 字段映射DAO
	private static FieldMappingDao fmDao = DaoService.getFieldMappingDao();

	// 用户信息工具接口，用于获取接口账号信息
	private static final UserPowerDao upd = new UserPowerImpl();

	private static SysInfo sysInfo = null;
	
	private static final DrsCacheService DRS_CACHE_SERVICE = BeanUtils.getBean(DrsCacheService.class);

	// 接口程序直通DRS
	private static DrsServiceClient drs = null;
	

	/**
	 * Only the first construction, or the first after clearSysInfo, stores sif and builds the
	 * client. Later arguments are ignored, so new settings need clearSysInfo before a new instance
	 * is made.
	 */
	public DrsBsProcessForAuth(SysInfo sif) {
		if (sysInfo == null) {
			sysInfo = sif;
			
			drs = DrsServiceClient.getInstance(sysInfo.getHzjUrl(), sysInfo.getHzjWsUserID(),
					sysInfo.getExeType());
		}
		
	}
	
	
	/**
	 * 取可用的外部数据资源
	 * 
	 * @param localTableName
	 *            本地表名
	 * @return 执行结果 【成功】可以使用的外部数据集合（字符类型，id#name#grade&id#name#grade&...） <br>
	 *         【失败】<br>
	 *         -1 错误信息
	 */
	public String getDS(String localTableName) {
		// 完全代理，直接调用后置机
		if(sysInfo.getAgent() == Const.AGENT_FULL_PROXY){
			log.info("完全代理，直接访问后置机");
			return drs.getDS(localTableName);
		
		// 部分代理，检查本地系统表配置
		} else if(sysInfo.getAgent() == Const.AGENT_SOME_PROXY){
			log.info("部分代理，检查本地系统表配置");
			// A null lookup means the table has no local configuration, so the request goes to the
			// remote side instead.
			if(DRS_CACHE_SERVICE.getLocalTable(localTableName) == null){
				log.info("本地系统表没有任何配置，或者没有配置【" + localTableName + "】表，访问后置机");
				return drs.getDS(localTableName);
			}else{
				// 取可用的外部数据集(不做转换)
				return getDS(localTableName, DRS_CACHE_SERVICE.getAvailableOutDS(localTableName));
			}
		
		// 非代理，走本地完整处理流程
		} else {
			log.info("非代理，走本地完整处理流程");
			// 取可用的外部数据集(不做转换)
			return getDS(localTableName, DRS_CACHE_SERVICE.getAvailableOutDS(localTableName));
		}
		
	}


	/**
	 * 查询数据：完全代理时直接访问后置机，否则按本地系统表配置提交工作流处理
	 * 
	 * @param queryParam
	 * @return
	 */
	public QueryResult query(QueryRequest queryParam) {
		log.info("localTable:" + queryParam.getLocalTable());
		log.info("localFields:" + queryParam.getLocalFields());
		log.info("condition:" + queryParam.getCondition());
		log.info("dsid:" + queryParam.getDsid());
		log.info("pageNumber:" + queryParam.getPageNumber());
		log.info("pageSize:" + queryParam.getPageSize());
		String userName = "UserName:";
		String userIdCard = "UserIDCard:";
		String deptNo = "DeptNo:";
		
		// Caller identity is optional; without it the three log lines below carry only their
		// labels.
		if(queryParam.getUuInfo() != null){
		    userName += queryParam.getUuInfo().getPoliceName();
		    userIdCard += queryParam.getUuInfo().getPoliceSfzh();
		    deptNo += queryParam.getUuInfo().getUnitCode();
		}
		
		log.info(userName);
		log.info(userIdCard);
		log.info(deptNo);

		WorkSheet sheet = new WorkSheet();
		sheet.setDoType(DataOperateType.query);
		
		// The fields are lower-cased in place on the caller's request object, before the workflow
		// sees them.
		queryParam.setLocalFields(queryParam.getLocalFields().toLowerCase());
		sheet.setQueryParameters(queryParam);
		// This overwrites the caller's user id with the configured one. queryAuthenticate reads
		// that id for its whitelist check, so it must be called before query.
		queryParam.setUserId(sysInfo.getHzjWsUserID());

		String err = null;
		QueryResult result = new QueryResult();
		
		try{
			// 完全代理，直接调用后置机
			if(sysInfo.getAgent() == Const.AGENT_FULL_PROXY){
				log.info("完全代理，直接访问后置机");
				// Exceptions from the remote call are also caught below and turned into state 1.
				return drs.query(queryParam);
			
			// 部分代理，检查本地系统表配置
			} else if(sysInfo.getAgent() == Const.AGENT_SOME_PROXY){
				log.info("部分代理，检查本地系统表配置");
				if(DRS_CACHE_SERVICE.getLocalTable(queryParam.getLocalTable()) == null){
					log.info("本地系统表没有任何配置，或者没有配置【" + queryParam.getLocalTable() + "】表，访问后置机");
					return drs.query(queryParam);
				}else{
					new ExecuteWorkFlowStep().execute(sheet);
				}
			
			// 非代理，走本地完整处理流程
			} else {
				log.info("非代理，走本地完整处理流程");
				new ExecuteWorkFlowStep().execute(sheet);
			}
			
			// The workflow leaves its result on the sheet, so reading it here covers both the
			// partial-proxy and the local branch.
			result = sheet.getQueryResult();
		}catch (ServiceException e){
			// State 1 marks failure, and the message is prefixed with the kind of error.
			result.setState(1);
			err = "处理时错误：" + e.getMessage();
			log.error(err, e);
			result.setErrMsg(err);
		}catch (Exception ex){
			result.setState(1);
			err = "错误：" + ex.getMessage();
			log.error(err, ex);
			result.setErrMsg("系统错误:" + ex.getMessage());
		}
		
		return result;
	}

	/**
	 * 执行录入（增删改）请求：完全代理时直接访问后置机，否则按主表的本地系统表配置提交工作流处理
	 * 
	 * @param iduRequest
	 * @return
	 */
	public IDUResult executeIDU(IDURequest iduRequest) {
		
		log.info("接收到录入数据：" + iduRequest.toString());
		
		WorkSheet sheet = new WorkSheet();
		IDUResult idur = new IDUResult();
		
		try{
			// Conversion and main-table validation run before the agent check. A request with no
			// tables, or without exactly one main table, is therefore rejected locally even under
			// full proxy.
			IDUParameters idu = TransIDURequest.trans(iduRequest);
			sheet.setIdup(idu);
			String mainTable = checkMainTable(idu);
	
			iduRequest.setUserId(sysInfo.getHzjWsUserID());
			// The insert operation type is set for every IDU request, whatever its content.
			sheet.setDoType(DataOperateType.insert);
			
			// 完全代理，直接调用后置机
			if(sysInfo.getAgent() == Const.AGENT_FULL_PROXY){
				log.info("完全代理，直接访问后置机");
				return drs.executeIDU(iduRequest);
			
			// 部分代理，检查本地系统表配置
			} else if(sysInfo.getAgent() == Const.AGENT_SOME_PROXY){
				log.info("部分代理，检查本地系统表配置");
				// Partial proxy routes by the main table only; the other tables in the request do
				// not affect where it goes.
				if(DRS_CACHE_SERVICE.getLocalTable(mainTable) == null){
					log.info("本地系统表没有任何配置，或者没有配置【" + mainTable + "】表，访问后置机");
					return drs.executeIDU(iduRequest);
				}else{
					new ExecuteWorkFlowStep().execute(sheet);
				}
			
			// 非代理，走本地完整处理流程
			} else {
				log.info("非代理，走本地完整处理流程");
				new ExecuteWorkFlowStep().execute(sheet);
			}
			
			idur = sheet.getIduResult();
		}catch (ServiceException e){
			idur.setState(1);
			log.error(e.getMessage(), e);
			idur.setErrMsg(e.getMessage());
		}catch (Exception ex){
			idur.setState(1);
			log.error(ex.getMessage(), ex);
			idur.setErrMsg(ex.getMessage());
		}
		
		return idur;
	}

	/**
	 * Returns the name of the single main table, and marks a lone table as main. Example: [A] gets
	 * A marked main and returns A; [A main, B main] counts 2 and throws; [A, B] with neither
	 * marked counts 0 and throws.
	 */
	private String checkMainTable(IDUParameters idu) throws ServiceException {
		String localMainTable = null;
		List<Table> tables = idu.getTables();
		
		if(HelpFunction.isEmpty(tables)){
			throw new ServiceException("格式错误，缺少 Tables 元素");
		}
		
		// 只有一张表时默认作为主表
		if(tables.size() == 1){
			Table table = tables.get(0);
			localMainTable = table.getName();
			if(!table.isMainTable()){
				table.setMainTable(true);
			}
		}
		
		int mainTableCount = 0;
		for(Table tab : tables){
			if(tab.isMainTable()){
				localMainTable = tab.getName();
				mainTableCount++;
			}
		}
		
		if(mainTableCount == 0){
			throw new ServiceException("格式错误，未设置主表");
		}
		if(mainTableCount > 1){
			throw new ServiceException("格式错误，主表只能有一个");
		}
		
		return localMainTable;
	}

	/**
	 * 取本地表可用的外部数据源集合
	 * 
	 * @param localTableName 本地表名
	 * @param list
	 * @return 执行结果 【成功】可以使用的外部数据集合（字符类型，id#name#grade&id#name#grade&...） <br>
	 *         【失败】<br>
	 *         -1 错误信息
	 */
	private String getDS(String localTableName, List<OutsideTable> list) {
		// Errors use the "-1 message" form from the public getDS contract.
		if(list == null || list.isEmpty()){
			return "-1 本地表【" + localTableName + "】未绑定外部数据对象";
		}
		
		StringBuilder str = new StringBuilder();
		
		Iterator<OutsideTable> it = list.iterator();
		while(it.hasNext()){
			OutsideTable ot = it.next();
			str.append(ot.getId());
			str.append("#");
			str.append(ot.getOutDataObjectName());
			str.append("#");
			str.append(ot.getDsGrade());
			str.append("&");
		}
		// Drops the trailing ampersand, which is safe because the list is known to be non-empty
		// here. Example: entries (3,X,1) and (5,Y,2) give "3#X#1&5#Y#2".
		str.deleteCharAt(str.length() - 1);
		
		return str.toString();
	}
	
	
    /**
     * 查询认证
     * @param remoteIp 远程IP
     * @param remotePort 远程端口
     * @param queryParam
     * @return
     */
    public boolean queryAuthenticate(String remoteIp, int remotePort, QueryRequest queryParam){
        // Whitelisted callers skip authentication entirely. Others are checked against the
        // requested local table, passed as a one-element array.
        String userId = queryParam.getUserId();
        if(!ifWhiteList(remoteIp, userId)){
            return AuthInit.iAuthenticate.authenticate(null, remoteIp, remotePort, 
                new Object[]{queryParam.getLocalTable()});
        }
        return true;
    }

    /**
     * 录入删除 认证
     * @param remoteIp 远程IP
     * @param remotePort 远程端口
     * @param iduRequest
     * @return
     */
    public boolean iduAuthenticate(String remoteIp, int remotePort, IDURequest iduRequest){
        String userId = iduRequest.getUserId();
        if(!ifWhiteList(remoteIp, userId)){
            List<String> tabNameList = new ArrayList<String>();
            // Table names reach the authenticator in request order.
            for(IfaceTable it : iduRequest.getTable()){
                tabNameList.add(it.getName());
            }
            Object[] tabNameArr = tabNameList.toArray(new String[tabNameList.size()]);
            return AuthInit.iAuthenticate.authenticate(null, remoteIp, remotePort, tabNameArr);
        }
        return true;
    }
    
    
    /**
     * 判断IP是否在白名单内，如果在，不鉴权
     * @param remoteIp 远程IP
     * @param userId
     * @return
     */
    private boolean ifWhiteList(String remoteIp, String userId){
        // True only when a non-empty user id has an account whose stored IP exactly equals the
        // request IP. Every other case falls through to false, which leads to full authentication.
        if(!HelpFunction.isEmpty(userId)){
            log.debug("带userId请求IP: " + remoteIp + "; userId: " + userId);
            WsAccount wa = upd.getWsAccount(userId);
            if(wa != null){
                if(remoteIp.equals(wa.getUserIP())) {
                    log.debug("DRS白名单不鉴权通过...");
                    return true;
                }
                
            }
        }
        return false;
    }
	
    
	/**
	 * Lets the next constructor install a new SysInfo and rebuild the client; the client field
	 * itself is left as it is until then.
	 */
	public static void clearSysInfo()
	{
		sysInfo = null;
	}
	
	
}
