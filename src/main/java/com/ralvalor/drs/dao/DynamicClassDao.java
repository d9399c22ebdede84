package com.ralvalor.drs.dao;

import com.ralvalor.drs.model.DynamicClass;

import java.util.List;

/**
 * IDs are Long here, while the dictionary DAOs use String IDs.
 */
public interface DynamicClassDao {
	/**
	 * 获取动态类列表
	 * 
	 * @return
	 */
	public List<DynamicClass> getDynamicClasses();

	/**
	 * 新增动态类
	 * 
	 * @param dc
	 * @return
	 */
	public boolean addDynamicClass(DynamicClass dc);

	/**
	 * 修改动态类
	 * 
	 * @param dc
	 * @return
	 */
	public boolean modifyDynamicClass(DynamicClass dc);

	/**
	 * 删除动态类
	 * 
	 * @param id
	 * @return
	 */
	public boolean delDynamicClass(Long id);
}
