/*
 * Picks the adapter for the current outside table's data source from its data object type, and
 * hands the whole work sheet to it. Types 2 and 7 go to the Dragon adapters, 3 to the six-in-one
 * traffic adapter, and 5 and 6 to the two normative workflows. Type 4 loads the class named by the
 * table's outside data object, and any other type goes to DatabaseAdapter. A new adapter is
 * created on every call, so none keeps state between sheets.
 */
package com.ralvalor.drs.workflow.step;

import com.ralvalor.basecode.config.SysConfigInfo;
import com.ralvalor.basecode.xml.XmlHelper;
import com.ralvalor.drs.model.OutsideTable;
import com.ralvalor.drs.util.Const;
import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.drs.workflow.WorkFlow;
import com.ralvalor.drs.workflow.WorkSheet;
import com.ralvalor.drs.workflow.business.common.DatabaseAdapter;
import com.ralvalor.drs.workflow.business.common.NormativeApiWorkFlow;
import com.ralvalor.drs.workflow.business.common.StandardNormativeWorkFlow;
import com.ralvalor.drs.workflow.business.dragon.DragonHttpJsonAdapter;
import com.ralvalor.drs.workflow.business.dragon.DragonWSAdapter;
import com.ralvalor.drs.workflow.business.dragon.DragonWSAdapterSL;
import com.ralvalor.drs.workflow.business.traffice6in1.TrafficControl6in1Adapter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DynamicInvokeProcessingClassImpl implements WorkFlow {
	private static final Logger log = LoggerFactory.getLogger(DynamicInvokeProcessingClassImpl.class);

	@Override
	public void process(WorkSheet sheet) throws ServiceException {
		if (log.isDebugEnabled()) {
			log.debug("DynamicInvokeProcessingClass[根据目标数据源类型动态调用处理类]process>>>");
		}

		OutsideTable outsideTable = sheet.getCurrOutTable();
		if (log.isDebugEnabled()) {
			log.debug("DynamicInvokeProcessingClass外部数据对象类型:{}（0-表或视图,1-SQL语句,2-巨龙接口,"
					+ "3-交管六合一接口,4-动态处理类,5-资源接口,6 服务总线接口,7 巨龙http+json）", 
					outsideTable.getDataObjectType());
		}

		WorkFlow workFlow = null;
		if(outsideTable.getDataObjectType() == 2) { // 巨龙
			// For type 2, the DRAGONSOFT_SL switch in the system configuration chooses between the
			// SL adapter and the plain web-service adapter.
			if(XmlHelper.getValue(SysConfigInfo.getInstance().getDoc(), Const.DRAGONSOFT_SL, 0) == Const.SWITCH_ON) {
				workFlow = new DragonWSAdapterSL();
			} else {
				workFlow = new DragonWSAdapter();
			}
		} else if(outsideTable.getDataObjectType() == 7) { // 巨龙 http+json
			workFlow = new DragonHttpJsonAdapter();
		} else if(outsideTable.getDataObjectType() == 3) { // 交管六合一
			workFlow = new TrafficControl6in1Adapter();
		} else if(outsideTable.getDataObjectType() == 4) { // 自定义动态处理类
			workFlow = getWorkFlow(outsideTable);
		} else if(outsideTable.getDataObjectType() == 5) {
			workFlow = new NormativeApiWorkFlow();
		} else if(outsideTable.getDataObjectType() == 6) { // 服务总线接口
			workFlow = new StandardNormativeWorkFlow();
		} else { // 默认按数据库处理
			workFlow = new DatabaseAdapter();
		}
		// The adapter works on the same sheet, and its ServiceException propagates unchanged.
		workFlow.process(sheet);

		if (log.isDebugEnabled()) {
			log.debug("DynamicInvokeProcessingClass[根据目标数据源类型动态调用处理类]process<<<");
		}
	}

	private WorkFlow getWorkFlow(OutsideTable outsideTable) throws ServiceException {
		// The class must be loadable by this class's loader and have an accessible no-argument
		// constructor. A class that does not implement WorkFlow fails at the cast with
		// ClassCastException, not ServiceException. A null outside data object fails at trim.
		String dClass = outsideTable.getOutDataObject().trim();
		Class<?> processClass = null;
		try {
			if (log.isDebugEnabled()) {
				log.debug("自定义业务处理类:{}", dClass);
			}
			processClass = getClass().getClassLoader().loadClass(dClass);
		} catch (ClassNotFoundException e) {
			log.error("未找到动态处理类【" + dClass + "】：" + e);
			throw new ServiceException("未找到动态处理类【" + dClass + "】");
		}
		try {
			return (WorkFlow) processClass.newInstance();
		} catch (InstantiationException e) {
			log.error("实例化类【" + dClass + "】异常：" + e);
			throw new ServiceException("实例化类【" + dClass + "】异常");
		} catch (IllegalAccessException e) {
			log.error("非法访问类【" + dClass + "】" + e);
			throw new ServiceException("非法访问类【" + dClass + "】");
		}
	}

}
