/*
 * Implements dynamic class storage over HibernateUtil. Listing runs a named HQL query, add and
 * modify use the entity save and update calls, and delete runs a named HQL statement with the id
 * as its only parameter.
 */
package com.ralvalor.drs.dao.impl;

import com.ralvalor.basecode.db.HibernateUtil;
import com.ralvalor.drs.dao.DynamicClassDao;
import com.ralvalor.drs.model.DynamicClass;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class DynamicClassDaoImpl implements DynamicClassDao {
	private static final Logger log = LoggerFactory
			.getLogger(DynamicClassDaoImpl.class);
	@Autowired
	private HibernateUtil hu;

	@Override
	public List<DynamicClass> getDynamicClasses() {
		log.debug("获取已注册动态处理类");
		return hu.getBeansByNamedHql("hql_getAllDynamicClass");
	}

	@Override
	public boolean addDynamicClass(DynamicClass dc) {
		// Success means the save returned a non-null entity.
		return hu.addBean(dc)!=null;
	}

	@Override
	public boolean modifyDynamicClass(DynamicClass dc) {
		return hu.updateBean(dc);
	}

	@Override
	public boolean delDynamicClass(Long id) {
		Object[] ddc={id};
		int rows= this.hu.executeHql("hql_deleteLocalDynamicClass", ddc);
		// Any count above -1 is success, so a count of 0 for an unknown id still returns true.
		return rows>-1;
	}
}
