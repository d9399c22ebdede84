/*
 * Reads dictionary data through named HQL queries. It returns either the list of all local
 * dictionary tables or the items of one dictionary chosen by id, with that id passed as the single
 * query parameter. Results are cast unchecked to GydmTable and GydmItem lists.
 */
package com.ralvalor.drs.dao.impl;

import com.ralvalor.basecode.db.HibernateUtil;
import com.ralvalor.drs.dao.SelectDictDao;
import com.ralvalor.drs.model.GydmItem;
import com.ralvalor.drs.model.GydmTable;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class SelectDictImpl implements SelectDictDao
{
	@Autowired
	private HibernateUtil hu;

	private static final Logger log = LoggerFactory.getLogger(SelectDictImpl.class);

	@Override
	public List<GydmTable> getAllLocalDict()
	{
		log.debug("...进入getAllLocalDict()");
		
		return (List<GydmTable>)hu.getBeansByNamedHql("hql_getAllLocalDict"); 
	}

	@Override
	public List<GydmItem> getLocalDict(String id) {
		return (List<GydmItem>)hu.getBeansByNamedHql("hql_getLocalDict", new Object[]{id});
	}
}
