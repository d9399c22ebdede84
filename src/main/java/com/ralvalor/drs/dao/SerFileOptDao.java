/*
 * Declares server file listings returned as rows of string arrays, and the reading and saving of
 * log levels by logger name.
 */
package com.ralvalor.drs.dao;

public interface SerFileOptDao {
//获取指定文件夹下的文件，返回一个二维数组	
	public String[][] getFiles(String dir);
//获取文件夹列表
	public String[][] getFiles();
	public String[] getLogLev();
	public boolean saveLogLev(String loggerName,String logLevel);
	public String[][] getFilesByLevel(String level);
}
