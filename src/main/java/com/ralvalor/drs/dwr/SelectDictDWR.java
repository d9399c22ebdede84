/*
 * Exposes the local dictionary tables and their items to DWR callers by passing each call
 * unchanged to the SelectDictDao bean, which is resolved once at class load.
 */
package com.ralvalor.drs.dwr;

import com.ralvalor.drs.dao.SelectDictDao;
import com.ralvalor.drs.model.GydmItem;
import com.ralvalor.drs.model.GydmTable;
import com.ralvalor.drs.util.BeanUtils;

import java.util.List;

public class SelectDictDWR implements SelectDictDao {
	/**
	 * Shared by all instances, because DWR may create this class separately from the bean
	 * container.
	 */
	private static final SelectDictDao sdDao = BeanUtils.getBean(SelectDictDao.class);

	@Override
	public List<GydmTable> getAllLocalDict() {
		return sdDao.getAllLocalDict();
	}

	@Override
	public List<GydmItem> getLocalDict(String id) {
		return sdDao.getLocalDict(id);
	}
}
