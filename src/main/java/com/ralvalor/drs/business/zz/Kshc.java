/*
 * Implements a workflow step that stores a record whose photo column carries Base64 image data.
 * The output table's owner string is split on '#' into a target table name, an FTP host, a user
 * and a password, and the table name becomes the first table's output data object. Every c_zp
 * column in the first row is decoded, uploaded over FTP under a generated name and replaced by the
 * uploader's reported file value. Only after that swap does OrganizeSql build the statements,
 * which then run as one batch on the output data source.
 */
package com.ralvalor.drs.business.zz;

import com.ralvalor.drs.service.impl.Column;
import com.ralvalor.drs.service.impl.IDUParameters;
import com.ralvalor.drs.service.impl.Row;
import com.ralvalor.drs.service.impl.Table;
import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.drs.workflow.WorkFlow;
import com.ralvalor.drs.workflow.WorkSheet;
import com.ralvalor.drs.workflow.tools.OrganizeSql;
import com.ralvalor.basecode.db.DBUtil;
import com.ralvalor.drs.util.DBConnectPool;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.Base64;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Kshc implements WorkFlow {

	private static final Logger log = LoggerFactory.getLogger(Kshc.class);
	
	@SuppressWarnings("restriction")
    public void process(WorkSheet sheet) throws ServiceException {
		log.debug("process...");
		// owner 格式: 表名#ftp地址#ftp用户#ftp密码
		String owner = sheet.getCurrOutTable().getOwner();
		// The owner string needs at least four '#' fields, or the indexing throws
		// ArrayIndexOutOfBoundsException. Only the first table's output data object is
		// overwritten.
		sheet.getIdup().getTables().get(0).getOutTable().setOutDataObject(owner.split("#")[0]);
		String ftpIp = owner.split("#")[1];
		String ftpUser = owner.split("#")[2];
		String ftpPasswd = owner.split("#")[3];
		
		log.debug("ftpIp=" + ftpIp);
		log.debug("ftpUser=" + ftpUser);
		log.debug("ftpPasswd=******");
		
		log.debug("table=" + owner.split("#")[0]);
		IDUParameters cudp = sheet.getIdup();
	    // Only the first row of the first table is scanned, so photo columns in any later row or
	    // table keep their Base64 text.
	    List<Column> columnList = cudp.getTables().get(0).getRows().get(0).getColumns();
	    
		for (Column column : columnList) {
			if ("c_zp".equalsIgnoreCase(column.getName())) {
				// A failed upload returns "", which is written into the column, so the batch still
				// runs with an empty photo value.
				String temp = upLoadPhoto(ftpIp, ftpUser, ftpPasswd, column.getValue());
				log.debug("temp=" + temp);
				column.setValue(temp);
			}
		}
		
		
		// 组装录入语句(照片列已换成FTP路径)并执行；DatabaseAdapter 对 JSON-RPC 的扩展工作单只执行
		// 数据对象类型 0/5 组装的语句，动态处理类(类型4)的语句在 pSqls 中，同 Clyt 直接批量执行
		new OrganizeSql().process(sheet);
		// pSqls and parameters are filled by OrganizeSql.process just above, so this call must
		// follow it. "0||ok" is set only when the batch reports true; a false return leaves the
		// result unset and throws nothing.
		try {
			if (DBUtil.executeBatchUpdate(DBConnectPool.getInstance().getConnection(sheet.getCurrOutTable().getOutdsId()),
					cudp.getpSqls(), cudp.getParameters())) {
				sheet.setReturnResult("0||ok");
			}
		} catch (SQLException e) {
			throw new ServiceException(e.getMessage());
		}
		
	}
	
	
	@SuppressWarnings("restriction")
    private String upLoadPhoto(String ftpIp, String ftpUser, String ftpPasswd, String photoBase64){
		log.debug("upLoadPhoto...");
		
		log.debug("photoBase64=" + photoBase64);
		
		InputStream is = null;
		String fileName = getFileName();
		log.info("fileName: " + fileName);
		
		// The MIME decoder skips characters outside the Base64 alphabet, such as line breaks,
		// which the basic decoder would reject.
		Base64.Decoder decoder = Base64.getMimeDecoder();
		FtpUpload ftpUpload = new FtpUpload(ftpIp, ftpUser, ftpPasswd);
		
		try {
			is = new ByteArrayInputStream(decoder.decode(photoBase64)); 
			if(!ftpUpload.upMyFile(fileName, is)){
				log.error("上传文件出错: " + ftpUpload.error);
				return "";
			}
		}catch (Exception e) {
			log.error("上传文件出现异常: " + e.getMessage());
			return "";
		}
		
		return ftpUpload.file;
	}
	
   /**
     * 保存文件名称
     * @return
     */
    private String getFileName() {
        String id = "";
        // For example, a random draw of 0.5 rounds to 50000000, giving "KSHC" + the millisecond
        // clock + "50000000.jpg". The random part has no padding, so the name length varies.
        id = "KSHC" + System.currentTimeMillis() +  Math.round((Math.random() * 100000000)) + ".jpg";
        return id;
    }

	

}
