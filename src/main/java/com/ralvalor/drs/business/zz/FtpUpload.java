/*
 * Uploads a stream to, and downloads a file from, an FTP server whose host, user and password are
 * given to the constructor. Both methods use port 21, GBK control encoding and binary transfer.
 * upMyFile stores the stream in a date/hour folder and records the resulting "JWT/..." path in
 * file, or a message in error on connection or login failure. loadMyfile fetches a file by its
 * path from the root and returns its bytes as MIME Base64 text, or null on any failure. Each call
 * opens and closes its own connection. error and file keep the outcome of the last call.
 */
package com.ralvalor.drs.business.zz;

import com.ralvalor.basecode.util.HelpFunction;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * FTP上传下载
 */
public class FtpUpload {

    private static final Logger log = LoggerFactory.getLogger(FtpUpload.class);
    /**
     * The only constructor overwrites these three values; prot stays 21.
     */
    String ip = "192.168.12.166";
    String userId = "ftpuser";
    String pwd = "PASSWORD_PLACEHOLDER";
    int prot = 21;
    /**
     * Set only on connection or login failure and never cleared. file, by contrast, is set only
     * after a successful store.
     */
    public String error = "";
    public String file ="";

    public FtpUpload(String ip, String user, String pass) {
        this.ip = ip;
        this.userId = user;
        this.pwd = pass;
    }

    /**
     * 上传文件到FTP
     */
    public boolean upMyFile(String strFileName, InputStream ins) {
        FTPClient ftpClient = new FTPClient();
        //设置文件名称编码
        ftpClient.setControlEncoding("GBK");
        try {
            ftpClient.connect(ip, prot);
            // A reply code outside the 2xx range means the server refused the connection, so it is
            // dropped and false is returned.
            int reply = ftpClient.getReplyCode();

            if (!FTPReply.isPositiveCompletion(reply)) {
                ftpClient.disconnect();
                error = "FTP连接失败";
                log.error(error);
                return false;
            }
            if (!ftpClient.login(userId, pwd)) {
                error = "FTP登录失败";
                log.error(error);
                return false;
            }
            DateFormat df = new SimpleDateFormat("yyyyMMddHH");
            String strDate = df.format(new Date());
            String hour = strDate.substring(8);    //获取小时   即时间按照小时进行存放
            strDate = strDate.substring(0, 8);
            String workDir = strDate + "/" + hour;  //存放的格式 20120608/10
            //检测FTP工作目录(路径即存放的路径)，不存在时进行创建单层目录
            if (ftpClient.cwd(strDate) == FTPReply.FILE_ACTION_OK) {
                if (ftpClient.cwd(hour) != FTPReply.FILE_ACTION_OK) {
                    ftpClient.makeDirectory(hour);
                    ftpClient.cwd(hour);
                }
            } else {   //创建多级目录并存放
                ftpClient.makeDirectory(strDate);
                ftpClient.makeDirectory(workDir);
                ftpClient.cwd(workDir);
            }
            //设置传输文件类型为二进制文件类型
            ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
            boolean flag = ftpClient.storeFile(strFileName, ins);
            if (flag) {
                // For example, "a.jpg" stored at that time gives "JWT/20120608/10/a.jpg".
                file ="JWT/"+workDir+"/"+strFileName;
                ftpClient.logout();
                ftpClient.disconnect();
                ins.close();
                return true;
            } else {
                log.error("FTP上传文件失败");
                return false;
            }
        } catch (Exception e) {
            log.error("ftp上传文件出现异常:" + e.getMessage());
            return false;
        } finally {
            // Runs on every return path, so the caller's stream is always closed (when not null),
            // whether the upload succeeded or not.
            try {
                if (ftpClient.isConnected()) {
                    ftpClient.disconnect();
                }
                if (ins != null) {
                    ins.close();
                }
            } catch (IOException e) {
                log.error(e.getMessage());
            }
        }
    }

    public String loadMyfile(String strFileName) {
        // An empty name returns null without opening a connection.
        if(HelpFunction.isEmpty(strFileName)){
            return null;
        }
        log.debug("file="+strFileName);
        FTPClient ftpClient = new FTPClient();
        ftpClient.setControlEncoding("GBK");
        try {
            ftpClient.connect(ip, prot);
            ftpClient.isConnected();

            if (!ftpClient.login(userId, pwd)) {
                log.error( "FTP登录失败");
                return null;
            }
            //设置传输文件类型为二进制文件类型
            ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
            // The name is resolved from the server root. A null stream means the server did not
            // start the transfer, for example when the file is missing.
            InputStream ins = ftpClient.retrieveFileStream("/" + strFileName);
            if (ins == null) {//表示文件不存在或为空
                return null;
            }
            // The MIME encoder breaks output into lines of 76 characters separated by "\n".
            Base64.Encoder base64encoder = Base64.getMimeEncoder(76, new byte[]{'\n'});
            byte[] b = new byte[8196];
            String lls_temp = "";
            try {
                int count1 = 0, length = 0;
                ArrayList list = new ArrayList();

                // Reads in chunks of up to 8196 bytes and boxes each byte into the list. A
                // 10000-byte file arrives as 8196 plus 1804, so length ends at 10000, the size of
                // allBytes.
                while (-1 != (count1 = ins.read(b))) {
                    for (int i = 0; i < count1; i++) {
                        list.add(b[i]);
                    }
                    length += count1;
                }
                byte[] allBytes = new byte[length];
                for (int i = 0; i < length; i++) {
                    allBytes[i] = ((Byte) list.get(i)).byteValue();

                }
                lls_temp = base64encoder.encodeToString(allBytes);
            } catch (IOException ex) {
                ex.printStackTrace();
                return null;
            }
            ins.close();
            // After retrieveFileStream, the transfer's final reply must be read with
            // completePendingCommand before further commands such as logout.
            ftpClient.completePendingCommand();
            ftpClient.logout();
            ftpClient.disconnect();
            return lls_temp;
        } catch (Exception e) {
            log.error(e.getMessage());
            return null;
        } finally {
            try {
                if (ftpClient.isConnected()) {
                    ftpClient.disconnect();
                }
            } catch (IOException e) {
                log.error(e.getMessage());
            }
        }
    }

    public static void main(String[] args) {
        // substring(4) drops the leading "jwt/" and prints
        // "20120709/14/CLYTCL410139201200000000007687.jpg".
        String file="jwt/20120709/14/CLYTCL410139201200000000007687.jpg";
        System.out.println(file.substring(4));
    }
}
