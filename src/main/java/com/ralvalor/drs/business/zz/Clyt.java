/*
 * Routes a work sheet to a query, a batch insert or a batch update against the sheet's outside
 * data source. process takes the part of the current out table's owner before the first "#". For
 * writes it sets that part as the target of the first table before OrganizeSql builds the SQL and
 * parameters. For a query it swaps the owner and out data object for the call to DatabaseAdapter
 * and restores both afterwards, on success or on failure. Inserts and updates run the prepared SQL
 * list as one batch and report "0||ok". It also holds a helper that stores a stream on FTP under a
 * date and hour folder.
 */
package com.ralvalor.drs.business.zz;

import com.ralvalor.basecode.db.DBUtil;
import com.ralvalor.drs.service.impl.Row;
import com.ralvalor.drs.service.impl.Table;
import com.ralvalor.drs.util.DBConnectPool;
import com.ralvalor.drs.util.DataOperateType;
import com.ralvalor.drs.util.FtpUtil;
import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.drs.workflow.WorkFlow;
import com.ralvalor.drs.workflow.WorkSheet;
import com.ralvalor.drs.workflow.business.common.DatabaseAdapter;
import com.ralvalor.drs.workflow.tools.OrganizeSql;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 涉车员工基础信息
 *
 *
 */
public class Clyt implements WorkFlow {

    private static final Logger log = LoggerFactory.getLogger(Clyt.class);


    public void process(WorkSheet sheet) throws ServiceException {
        // When the owner has no "#", owner[0] is the whole string, so "A" and "A#B" both yield
        // "A".
        String[] owner = sheet.getCurrOutTable().getOwner().split("#");
        if (sheet.getDoType() != DataOperateType.query) {
            // Set before OrganizeSql runs, so anything it builds from the first table already sees
            // the shortened target.
            sheet.getIdup().getTables().get(0).getOutTable().setOutDataObject(owner[0]);
        }
        new OrganizeSql().process(sheet);
        if (sheet.getDoType() == DataOperateType.query) {
            String ownerStr = sheet.getCurrOutTable().getOwner();
            String outDataObject = sheet.getCurrOutTable().getOutDataObject();

            // For the query only, the owner is blanked and the out data object becomes the first
            // segment. For example, owner "A#B" is queried as object "A" with an empty owner.
            sheet.getCurrOutTable().setOwner("");
            sheet.getCurrOutTable().setOutDataObject(owner[0]);
            try {
                query(sheet);
            } catch (Exception e) {
                // Restores the sheet before rethrowing so later steps do not see the temporary
                // values. Only the message of the original exception is carried over.
                sheet.getCurrOutTable().setOwner(ownerStr);
                sheet.getCurrOutTable().setOutDataObject(outDataObject);
                throw new ServiceException(e.getMessage());
            }
            sheet.getCurrOutTable().setOwner(ownerStr);
            sheet.getCurrOutTable().setOutDataObject(outDataObject);
        } else if (sheet.getIdup().getTables().get(0).getRows().get(0).getType() == DataOperateType.insert) {
            executeInsert(sheet);
        } else {
            executeUpdate(sheet);
        }
    }

    /**
     * 查询
     *
     * @param sheet
     * @throws ServiceException
     */
    private void query(WorkSheet sheet) throws ServiceException {
        log.debug("查询: " + sheet.getQueryParameters().getLocalTable());
        DatabaseAdapter dataBaseAdapter = new DatabaseAdapter();
        dataBaseAdapter.process(sheet);
    }

    /**
     * 执行里数据插入
     *
     * @param sheet
     * @throws ServiceException
     */
    private void executeInsert(WorkSheet sheet) throws ServiceException {
        log.debug("录入基础数据");
        Connection con = getConnection(sheet);
        try {
            // The return result is set only when the batch reports true. A false result leaves it
            // unchanged and throws nothing.
            if (DBUtil.executeBatchUpdate(con, sheet.getIdup().getpSqls(), sheet.getIdup().getParameters())) {
                sheet.setReturnResult("0||ok");
            }
        } catch (SQLException e) {
            throw new ServiceException(e.getMessage());
        }
    }

    /**
     * 执行里数据更新
     *
     * @param sheet
     * @throws ServiceException
     */
    private void executeUpdate(WorkSheet sheet) throws ServiceException {
        Connection con = getConnection(sheet);
        try {
            if (DBUtil.executeBatchUpdate(con, sheet.getIdup().getpSqls(), sheet.getIdup().getParameters())) {
                sheet.setReturnResult("0||ok");
            }
        } catch (SQLException e) {
            throw new ServiceException(e.getMessage());
        }

    }

    /**
     * 获取连接
     *
     * @param sheet
     * @return
     */
    private Connection getConnection(WorkSheet sheet) {
        // The pooled connection is looked up by the current out table's outds id, the same id for
        // insert and update.
        return DBConnectPool.getInstance().getConnection(sheet.getCurrOutTable().getOutdsId());
    }


    /**
     * 图片上传ftp
     *
     * @param ftps ftp登录信息
     * @param is   文件流
     * @return 图片链接
     * @throws java.io.IOException
     * @throws com.ralvalor.drs.util.ServiceException
     */
    private String updataFtp(String[] ftps, InputStream is, String fileName) throws IOException, ServiceException {
        // ftps[1], ftps[2] and ftps[3] supply host, user and password. Port 21, GBK encoding and
        // binary transfer are fixed.
        String path = "";
        //创建ftp连接
        FTPClient ftpClient = FtpUtil.getInstance(ftps[1], 21, ftps[2], ftps[3], "GBK", FTPClient.BINARY_FILE_TYPE);
        DateFormat df = new SimpleDateFormat("yyyyMMddHH");//格式化时间
        String strDate = df.format(new Date());
        // "yyyyMMddHH" yields ten characters, for example "2012070914". substring(8) is the hour
        // "14", the first eight give "20120709", and workDir becomes "20120709/14".
        String hour = strDate.substring(8);    //获取小时   即时间按照小时进行存放
        strDate = strDate.substring(0, 8);
        String workDir = strDate + "/" + hour;  //存放的格式 20120608/10
        // If the date folder can be entered, only the hour folder may need creating. Otherwise
        // both levels are created relative to the current directory and entered in one cwd. The
        // return codes of makeDirectory are not checked.
        if (ftpClient.cwd(strDate) == FTPReply.FILE_ACTION_OK) {  //检测FTP工作目录(路径即存放的路径)，不存在时进行创建单层目录
            if (ftpClient.cwd(hour) != FTPReply.FILE_ACTION_OK) {
                ftpClient.makeDirectory(hour);
                ftpClient.cwd(hour);
            }
        } else {   //创建多级目录并存放
            ftpClient.makeDirectory(strDate);
            ftpClient.makeDirectory(workDir);
            ftpClient.cwd(workDir);
        }
        //上传图片
        if (ftpClient.storeFile(fileName, is)) {   //执行ftp上传
            // The returned path is the FTP folder prefixed with "JWT/". The FtpUtil connection is
            // closed here only on success.
            path = "JWT/" + workDir + "/" + fileName;    //返回的图片链接
            FtpUtil.closeFtp();        //关闭连接
        } else {
            log.error("指定文件上传失败！");
            throw new ServiceException("指定文件上传失败！");
        }
        return path;
    }

}
