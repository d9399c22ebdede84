/*
 * Implements the configuration view lookups as named queries run through the injected
 * HibernateUtil, returning raw row arrays without mapping them to entities.
 */
package com.ralvalor.drs.dao.impl;

import com.ralvalor.basecode.db.HibernateUtil;
import com.ralvalor.drs.dao.AllDrsCfgViewDao;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class AllDrsCfgViewDaoImpl implements AllDrsCfgViewDao {
	private static final Logger log = LoggerFactory
			.getLogger(AllDrsCfgViewDaoImpl.class);	
	@Autowired
	private HibernateUtil hu;
	@Override
	public List<Object[]> getDsInfoByDsId(String dsid) {
		log.debug("getDsInfoByDsId()....");
		List<Object[]> list= this.hu.getBeansByNamedHql("sql_getDsInfoByDsId",dsid);
		log.debug(" query finish");
		return list;
	}

	@Override
	public List<Object[]> getColumnInfo(String localtablename,String outtablename) {
		// The parameter array holds four values in the order first, first, second, second, each
		// lowercased. A null argument throws NullPointerException at toLowerCase. The range 0 to
		// Integer.MAX_VALUE asks for every row.
		List<Object[]> list= this.hu.getBeansByNamedSql("sql_getDsInfoFullJoin",new Object[]{localtablename.toLowerCase(),
				localtablename.toLowerCase(),
				outtablename.toLowerCase(),
				outtablename.toLowerCase()
				},0,Integer.MAX_VALUE);
		return list;
	}

}
