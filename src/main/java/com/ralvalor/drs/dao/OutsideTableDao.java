/*
 * Declares management of outside table definitions: lookup by local table name, by data source id
 * or by a list of ids, plus add, update and delete. It also declares several import and creation
 * operations keyed by table or data source ids; these report their outcome as a string, or as a
 * ServerResponse for spreadsheet import.
 */
package com.ralvalor.drs.dao;

import com.ralvalor.drs.common.ServerResponse;
import com.ralvalor.drs.model.OutsideTable;

import java.util.List;

import org.directwebremoting.io.FileTransfer;

public interface OutsideTableDao {
	public List<OutsideTable> getOutsideTable(String localTableName);
	public String addOutsideTable(OutsideTable table);
	public boolean updateOutsideTable(OutsideTable table);
	public boolean deleteOutsideTable(String toid);
	public List<OutsideTable> getOutTables();
	public List<OutsideTable> getOutTablesForDsid(String dsid);
	public String importMap(String fid,String lid,String fTableName,String sysFlag);
	public String importOutDataStructure(String loctablename,String outDsid,String note);
	public String createLocalImitatorTable(String toid);
	public List<OutsideTable> getOutsideTableByIds(List<String> list);
	public ServerResponse impMapFromExcel(String dsId,FileTransfer is);
}
