/*
 * Declares maintenance of dictionary tables and their items: listing, adding, deleting and
 * modifying at both levels, plus bulk item insertion and item import from an uploaded spreadsheet,
 * which reports a status string.
 */
package com.ralvalor.drs.dao;

import com.ralvalor.drs.model.GydmItem;
import com.ralvalor.drs.model.GydmTable;

import java.util.List;

import org.directwebremoting.io.FileTransfer;

public interface DictManageDao {
	public List<GydmTable> getAllGydmTable();
	public List<GydmItem> getAllGydmItemByTableId(String id);
	public boolean addGydmTable(GydmTable gt);
	public boolean deleteGydmTable(String id);
	public boolean modifyGydmTable(GydmTable gt);

	public boolean addGydmItem(GydmItem gi);
	public boolean deleteGydmItem(String id,String itemid);
	public boolean modifyGydmItem(GydmItem gi);

	public String impGydmItemFromExcel(String id,FileTransfer is);
	public boolean addGydmItems(List<GydmItem> items);
}
