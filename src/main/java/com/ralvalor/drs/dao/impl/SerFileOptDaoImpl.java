/*
 * Lists the entries of the folder from AppUtil.getLogPath, optionally keeping them by modification
 * day (yyyy-MM-dd) or by whether the name contains "error". It sorts them newest first and turns
 * them into rows of name, size, timestamp and, in the capped lists, a Base64 name. It also reads
 * the XML file named by the logback.xml system property to report the root level and console
 * output. It rewrites the root's appender references and level, and getLogXmlDoc is the one reader
 * both XML methods use.
 */
package com.ralvalor.drs.dao.impl;

import com.ralvalor.basecode.xml.XmlHelper;
import com.ralvalor.drs.dao.SerFileOptDao;
import com.ralvalor.drs.log.enums.LogModule;
import com.ralvalor.drs.log.enums.LogType;
import com.ralvalor.drs.log.service.SysLogService;
import com.ralvalor.drs.util.AppUtil;
import com.ralvalor.drs.util.BeanUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Repository;

@Repository
public class SerFileOptDaoImpl implements SerFileOptDao {
	
	private static final Logger log = LoggerFactory.getLogger(SerFileOptDaoImpl.class);
	/**
	 * Read once at class initialisation; both XML methods use this path, so later changes to the
	 * property are not seen.
	 */
	private static final String logXml = System.getProperty("logback.xml");
	private static final SysLogService sysLogService = BeanUtils.getBean(SysLogService.class);

	/**
	 * 搜索指定目录下的所有文件
	 * 
	 * @param file 目录
	 * @param date 日期(yyyy-MM-dd)，为空串时不按日期过滤
	 * @return 按修改时间倒序排列的文件列表
	 */
	public List<File> getFilesOverFolder(File file, String date) {
		// A missing or empty folder gives an empty list, never null.
		List<File> filesList = new ArrayList<File>();
		if (!file.exists()) {
			log.debug("\u8981\u67e5\u8be2\u7684\u76ee\u5f55:" + file + " \u4e0d\u5b58\u5728\uff01");
			return filesList;
		}
		File[] files = file.listFiles();// 获取文件夹下所有文件
		if (files.length == 0) {
			log.debug(file + "\u4e3a\u7a7a\u76ee\u5f55");
			return filesList;
		} else {
			// An empty date turns day filtering off; otherwise the text must exactly match the
			// yyyy-MM-dd day, which is taken in the default time zone.
			if("".equals(date)){
				for (File f : files) {
					filesList.add(f);
				}
			}else{
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				for (File f : files) {
					String fdate = sdf.format(new Date(f.lastModified()));
					if(date.equals(fdate)){
						filesList.add(f);
					}
				}
			}
		}
		
		// Compares the decimal text of lastModified, f2 against f1, so larger text sorts first;
		// for timestamps with the same digit count this puts the newest file at index 0, which the
		// ten-row caps rely on.
		Collections.sort(filesList, new Comparator<File>() {
			public int compare(File f1, File f2) {
				return (String.valueOf(f2.lastModified())).compareTo((String.valueOf(f1.lastModified())));
			}
		});
			

		return filesList;
	}

	@Override
	public String[][] getFiles(String date) {
		String file = AppUtil.getLogPath();
		List<File> f = this.getFilesOverFolder(new File(file),date);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String[][] files = new String[f.size()][3];
		for (int i = 0; i < f.size(); i++) {
			files[i][0] = f.get(i).getName();
			files[i][1] = changMerType(f.get(i).length());
			String fdate = sdf.format(new Date(f.get(i).lastModified()));
			files[i][2] = fdate;
		}
		return files;
	}
	
	@Override
	public String[][] getFiles() {
		String file = AppUtil.getLogPath();
		List<File> f = this.getFilesOverFolder(new File(file),"");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String[][] files = new String[Math.min(f.size(), 10)][4];
		// MIME encoder with 76-character lines: a name over 57 UTF-8 bytes yields a value with an
		// embedded newline, and no separator follows the last line.
		Base64.Encoder encoder = Base64.getMimeEncoder(76, new byte[]{'\n'}); 
		// Only the first ten files in sorted order are filled, and the array is sized to match,
		// so it holds no empty rows.
		for(int i=0;i<f.size() && (i!=10);i++){
			files[i][0] = f.get(i).getName();
			files[i][1] = changMerType(f.get(i).length());
			String fdate = sdf.format(new Date(f.get(i).lastModified()));
			files[i][2] = fdate;
			// BASE64编码
			try
			{
				files[i][3] = encoder.encodeToString(f.get(i).getName().getBytes("UTF-8"));
			}
			catch (UnsupportedEncodingException e)
			{
				// UTF-8一般不会报错
			}
		}
		return files;
	}
	
	/**
	 * 单位换算
	 * @param length 文件大小字节
	 * @return 根据大小返回单位
	 */
	private static String changMerType(Long length){
		// Integer division truncates each unit: 500 gives "500 B", 5000 gives 5000/1024 = 4, "4
		// K", and 3000000 gives 2929 before the second division, so "2 M"; M is the largest unit.
		String afterFormat = "";
		if(((length) / 1024) == 0){
			afterFormat = length+" B";
		} else if ((length / 1024) > 0 && (length / 1024) < 1024) {
			afterFormat = (length / 1024)+" K";
		} else {
			afterFormat = ((length / 1024) / (1024))+" M";
		}
		return afterFormat;
	}
	
	@Override
	public String[] getLogLev(){
		String[] logLev = new String[3];
		String osName = System.getProperty("os.name").toLowerCase();
		if(osName.indexOf("windows") > -1){
			logLev[0] = "windows";
		}else{
			logLev[0] = "linux";
		}
		Document doc = this.getLogXmlDoc();
		if(doc == null){
			return null;
		}
		Element rootEle = doc.getRootElement();
		List cosTypes =rootEle.selectNodes("root"); 
		// The console entry becomes an empty string when the first root element references STDOUT,
		// else it stays "none"; that root must carry a level attribute, since a null value would
		// fail on toLowerCase.
		String consloLevel = "none";
		String level = "none";
		if(cosTypes.size() > 0){
			level = ((Element)cosTypes.get(0)).attributeValue("level").toLowerCase();
			if(((Element) cosTypes.get(0)).selectNodes("appender-ref[@ref='STDOUT']").size() > 0){
				consloLevel = "";
			}
		}
		logLev[1] = consloLevel;
		logLev[2] = level;
		return logLev;
	}
	
	@Override
	public synchronized boolean saveLogLev(String cosLog, String fileLog) {
		Document doc = this.getLogXmlDoc();
		if(doc == null){
			return false;
		}
		Element rootEle = doc.getRootElement();
		Node logType = rootEle.selectSingleNode("root");
		
		// cosLog "none" (any case) drops the first STDOUT reference; any other value adds one only
		// if none exists, so repeated saves do not duplicate it.
		List cosTypes = logType.selectNodes("appender-ref[@ref='STDOUT']"); 
		if("none".equalsIgnoreCase(cosLog)){
			if(cosTypes.size() != 0){
				((Element)logType).remove((Node) cosTypes.get(0));
			}
		}else{
			if(cosTypes.size() == 0){
				((Element)logType).addElement("appender-ref").addAttribute("ref", "STDOUT");
			}
		}
		
		List fileTypes = logType.selectNodes("appender-ref[@ref='NORMAL_LOG']"); 
		if(fileTypes.size() != 0){
			((Element)logType).remove((Node) fileTypes.get(0));
		}
		
		fileTypes = logType.selectNodes("appender-ref[@ref='ERROR_LOG']"); 
		if(fileTypes.size() != 0){
			((Element)logType).remove((Node) fileTypes.get(0));
		}
		
		// Both file references were just cleared; exactly "error" re-adds ERROR_LOG, "none" in any
		// case adds nothing, and anything else, "ERROR" included, adds NORMAL_LOG.
		if(!"none".equalsIgnoreCase(fileLog)){
			if("error".equals(fileLog)){
				((Element)logType).addElement("appender-ref").addAttribute("ref", "ERROR_LOG");
			}else{
				((Element)logType).addElement("appender-ref").addAttribute("ref", "NORMAL_LOG");
			}
		}
		
		((Element)logType).attribute("level").setText(fileLog.toUpperCase());
		// The level attribute was set to fileLog upper-cased, so "none" is stored as NONE; the
		// audit record is written only after the file is written.
		XmlHelper.writerDoc(logXml, doc);
		sysLogService.createSysLog(LogType.MODIFY, LogModule.LOG4J_MANAGE, "DRS\u65e5\u5fd7\u914d\u7f6e\u4fee\u6539", "1", "");
		return true;
	}
	
	/**
	 * Parses the file afresh on every call; a parse failure is logged and returned as null, which
	 * both callers check.
	 */
	private Document getLogXmlDoc(){
		SAXReader sr = new SAXReader();
		Document doc = null;
		try {
			doc = sr.read(new File(logXml));
		} catch (DocumentException e) {
			log.error("\u8bfb\u53d6log4j\u914d\u7f6exml\u6587\u4ef6\u9519\u8bef\uff1a"+e.getMessage());
			return null;
		}
		return doc;
	}

	@Override
	public String[][] getFilesByLevel(String level) {
		// "none" returns null rather than an empty array; otherwise rows are built as in
		// getFiles(), with no day filter.
		if("none".equals(level)){
			return null;
		}
		String file = AppUtil.getLogPath();
		List<File> f = this.getFilesOverFolder(new File(file), "", level);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String[][] files = new String[Math.min(f.size(), 10)][4];
		Base64.Encoder encoder = Base64.getMimeEncoder(76, new byte[]{'\n'}); 
		for(int i=0;i<f.size() && (i!=10);i++){
			files[i][0] = f.get(i).getName();
			files[i][1] = changMerType(f.get(i).length());
			String fdate = sdf.format(new Date(f.get(i).lastModified()));
			files[i][2] = fdate;
			// BASE64编码
			try
			{
				files[i][3] = encoder.encodeToString(f.get(i).getName().getBytes("UTF-8"));
			}
			catch (UnsupportedEncodingException e)
			{
				// UTF-8一般不会报错
			}
		}
		return files;
	}
	
	/**
	 * 搜索指定目录下的所有文件
	 * 
	 * @param file 文件
	 * @param date 日期
	 * @param typeLevel  日志文件类型(error 还是 normal)
	 * @return
	 */
	public List<File> getFilesOverFolder(File file, String date, String typeLevel) {
		// typeLevel "error" keeps names containing "error", such as app-error.log; any other
		// value, null included, keeps only names without it, such as app.log, so the two cases
		// split the folder.
		List<File> filesList = new ArrayList<File>();
		if (!file.exists()) {
			log.debug("\u8981\u67e5\u8be2\u7684\u76ee\u5f55:" + file + " \u4e0d\u5b58\u5728\uff01");
			return filesList;
		}
		File[] files = file.listFiles();// 获取文件夹下所有文件
		if (files.length == 0) {
			log.debug(file + "\u4e3a\u7a7a\u76ee\u5f55");
			return filesList;
		} else {
			if("".equals(date)){
				for (File f : files) {
					if("error".equals(typeLevel)){
						if(f.getName().indexOf(typeLevel) != -1){
							filesList.add(f);
						}
					}else{
						if(f.getName().indexOf("error") == -1){
							filesList.add(f);
						}
					}
				}
			}else{
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				for (File f : files) {
					String fdate = sdf.format(new Date(f.lastModified()));
					if(date.equals(fdate)){
						if("error".equals(typeLevel)){
							if(f.getName().indexOf(typeLevel) != -1){
								filesList.add(f);
							}
						}else{
							if(f.getName().indexOf("error") == -1){
								filesList.add(f);
							}
						}
					}
				}
			}
		}
		
		Collections.sort(filesList, new Comparator<File>() {
			public int compare(File f1, File f2) {
				return (String.valueOf(f2.lastModified())).compareTo((String.valueOf(f1.lastModified())));
			}
		});
		
		
		return filesList;
	}

}
