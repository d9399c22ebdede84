/*
 * Implements dictionary table and item maintenance over HibernateUtil, using named queries for
 * reads and deletes and entity add or update calls for writes. A new dictionary table gets its id
 * from getDictTableNextId before it is saved. Spreadsheet import reads the first sheet of an .xls
 * upload and builds an item from the first four cells of each row after the header. It drops rows
 * whose value and name repeat an earlier row and saves the rest in one batch through addGydmItems.
 */
package com.ralvalor.drs.dao.impl;

import com.ralvalor.basecode.db.HibernateUtil;
import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.drs.dao.DictManageDao;
import com.ralvalor.drs.model.GydmItem;
import com.ralvalor.drs.model.GydmTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.directwebremoting.io.FileTransfer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class DictManageDaoImpl implements DictManageDao {
	private static final Logger log = LoggerFactory.getLogger(DictManageDaoImpl.class);	
	
	@Autowired
	private HibernateUtil hu;
	
	@Override
	public List<GydmTable> getAllGydmTable() {
		log.debug("开始查询字典类型信息");
		return hu.getBeansByNamedHql("hql_getAllLocalDict");
	}

	@Override
	public List<GydmItem> getAllGydmItemByTableId(String id) {
		return hu.getBeansByNamedHql("hql_getLocalDict", new Object[]{id});
	}

	@Override
	public boolean addGydmTable(GydmTable gt) {
		// The id is assigned here, overriding any id the caller set. A save that returns null, or
		// an entity with an empty id, counts as failure.
		gt.setId(this.getDictTableNextId());
		GydmTable g=(GydmTable) this.hu.addBean(gt);
		if(g==null||HelpFunction.isEmpty(g.getId())){
			return false;
		}
		return true;
	}
	@Override
	public boolean deleteGydmTable(String id) {
		// Both statements run in one call, each with the table id as its only parameter: first the
		// dictionary table, then its items.
		String[] hqls={"hql_deleteLocalDict", "hql_deleteLocalDictItem"};
		Object[] pvs={id};
		Object[][] paramValus={pvs,pvs};
		int rows= hu.executeHql(hqls, paramValus);
		// Any count above -1 is success, so deleting an id that matches nothing still returns
		// true.
		return rows>-1;
	}
	@Override
	public boolean modifyGydmTable(GydmTable gt) {
		return hu.updateBean(gt);
	}
	@Override
	public boolean addGydmItem(GydmItem gi) {
		GydmItem g=(GydmItem) this.hu.addBean(gi);
		if(g==null||HelpFunction.isEmpty(g.getId())){
			return false;
		}
		return true;
	}
	@Override
	public boolean addGydmItems(List<GydmItem> list) {
		// The list is handed over as an Object array, so an empty list becomes an empty batch.
		return this.hu.addBeans(list.toArray());
	}

	@Override
	public boolean deleteGydmItem(String id, String itemid) {
		  Object[] pvs={id, itemid};
		  // Parameters are the dictionary table id, then the item id, so only one item of that
		  // table is removed.
		  int rows= hu.executeHql("hql_deleteLocalDictItemOne", pvs);
		 return rows>-1;	
	}
	@Override
	public boolean modifyGydmItem(GydmItem gi) {
		return hu.updateBean(gi);
	}
	/**
	 * Takes the first row of a named SQL query as text to get the next table id. A result of "1"
	 * is replaced by "5001": a query value of 1 gives 5001, while 5002 stays 5002. An empty result
	 * throws IndexOutOfBoundsException.
	 */
	public String getDictTableNextId(){
	   List<?> list= this.hu.getBeansByNamedSql("sql_getDictTableNextId");
	   String nextId=list.get(0).toString();
	   if("1".equals(nextId)){
		   nextId="5001";
	   }
	   return nextId;
	}

	@Override
	public String impGydmItemFromExcel(String id, FileTransfer is) {
		try{
		String filename=is.getFilename();
        // With no file name, the method returns before opening any stream.
        if(HelpFunction.isEmpty(filename)){
        	log.debug("未选择文件");
        	return "未选择文件!";
        }
        log.debug("上传字典项文件名为:["+filename+"]");
        // Only names ending in .xls, in any letter case, pass, because the workbook is read with
        // the HSSF reader for that format.
        if(HelpFunction.isEmpty(is.getFilename())||
    			(!filename.toLowerCase().endsWith(".xls"))){
    		return	"上传文件格式不正确，请上传[xls]类型文件";
    	}
		// Only the first sheet is read; any other sheets are ignored.
		HSSFWorkbook book=new HSSFWorkbook(is.getInputStream());
	    HSSFSheet sheetAt = book.getSheetAt(0);
	    List<GydmItem> list=new ArrayList<GydmItem>();
	    HashMap<String,String> map=new HashMap<String,String>();
	    // Starting at index 1 skips the first row, which is treated as a header.
	    for(int i=1;i<sheetAt.getPhysicalNumberOfRows();i++){
	    	GydmItem gi=new GydmItem();
	    	Row row = sheetAt.getRow(i);
	    	// A missing row or cell throws here, and the catch turns that into the failure text
	    	// with nothing saved.
	    	Cell cell = row.getCell(0);
	    	//必须显式设置为string型
	    	cell.setCellType(Cell.CELL_TYPE_STRING);
	    	String result = cell.getStringCellValue();
	    	log.debug("1:"+result);
	    	gi.setItemValue(result);
	    	cell = row.getCell(1);
	    	cell.setCellType(Cell.CELL_TYPE_STRING);
	    	result = cell.getStringCellValue();
	    	log.debug("2:"+result);
	    	gi.setItemName(result);
	    	cell = row.getCell(2);
	    	cell.setCellType(Cell.CELL_TYPE_STRING);
	    	result = cell.getStringCellValue();
	    	log.debug("3:"+result);
	    	gi.setExplain_1(result);
	    	cell = row.getCell(3);
	    	cell.setCellType(Cell.CELL_TYPE_STRING);
	    	result = cell.getStringCellValue();
	    	log.debug("4:"+result);
	    	gi.setExplain_2(result);
	    	// Duplicates are judged by item value joined to item name within this file only. For
	    	// example, two rows both holding 01 and Red keep just the first.
	    	if(!map.containsKey(gi.getItemValue()+gi.getItemName())){
	    		map.put(gi.getItemValue()+gi.getItemName(), "");
	    	    // Every imported item gets the dictionary table id passed by the caller.
	    	    gi.setId(id);
	    	    list.add(gi);
	    	}
	    }
	    log.debug("list.size():"+list.size());
	    if(!this.addGydmItems(list)){
	    	return "录入失败";
	    }
	    // "00" signals success; every other return is a message text.
	    return "00";
		}
		catch (Exception e) {
			// Any exception, including an unreadable workbook, is logged and reported with the
			// same text as a failed batch save.
			log.error(e.getMessage(), e);
			return "录入失败";
		}
	}
}
