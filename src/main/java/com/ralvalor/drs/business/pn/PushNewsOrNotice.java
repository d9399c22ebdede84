/*
 * Broadcasts the sheet through `PnwsClient` to the URL of the outside data source held by the
 * sheet's `getIdup()`. `init` must run before `getInstance()` so the client targets that address.
 */
package com.ralvalor.drs.business.pn;

import com.ralvalor.drs.model.OutsideDataSource;
import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.drs.workflow.WorkFlow;
import com.ralvalor.drs.workflow.WorkSheet;
import com.ralvalor.drs.wsclient.pn.PnwsClient;

public class PushNewsOrNotice implements WorkFlow {

	@Override
	public void process(WorkSheet sheet) throws ServiceException {
		OutsideDataSource ods = sheet.getIdup().getOutDS();

		// 初始化接口地址后广播
		PnwsClient.init(ods.getUrl());
		PnwsClient.getInstance().broadcast(sheet);
	}

}
