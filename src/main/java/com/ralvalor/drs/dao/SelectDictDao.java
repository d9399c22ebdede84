/*
 * Declares read-only access to all local dictionary tables and to the items of one table by id.
 */
package com.ralvalor.drs.dao;

import com.ralvalor.drs.model.GydmItem;
import com.ralvalor.drs.model.GydmTable;

import java.util.List;

public interface SelectDictDao {
	public List<GydmTable> getAllLocalDict();
	public List<GydmItem> getLocalDict(String id);
}
