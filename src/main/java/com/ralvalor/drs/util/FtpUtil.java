/*
 * Holds one shared FTPClient for the process; the first getInstance call creates, connects and
 * logs it in, and closeFtp releases it. Setup sets the control encoding, connects, logs in and
 * sets the file type. Any failure becomes a ServiceException after the connection is dropped.
 */
package com.ralvalor.drs.util;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.net.ftp.FTPClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ftp相关操作
 */
public class FtpUtil {
    private static final Logger log = LoggerFactory.getLogger(FtpUtil.class);

    // 共享的Ftp连接实例，不存在时重新创建
    private static FTPClient ftpClient = null;

    /**
     * 获取Ftp连接的单例实例
     */
    public static synchronized FTPClient getInstance(String ip, int port, String userName, String passWord, String charSet,
            int transType) throws ServiceException {
        // The arguments are used only when no client exists. Later calls return the existing
        // client even when they pass another host or user.
        if (ftpClient == null) {
            ftpClient = FtpUtil.connClient(ip, port, userName, passWord, charSet, transType);
        }
        return ftpClient;
    }

    /**
     * 连接ftp
     */
    private static FTPClient connClient(String ip, int port, String userName, String passWord,
            String charSet, int transType) throws ServiceException {

        FTPClient client = new FTPClient();
        //设置控制连接编码
        client.setControlEncoding(charSet);

        try {
            //连接ftp服务器
            client.connect(ip, port);
            if (!client.isConnected()) {
                log.debug("创建FTP连接失败: ip=" + ip + ", port=" + port);
                throw new ServiceException("无法创建FTP连接");
            }
            //登录ftp
            if (!client.login(userName, passWord)) {
                log.debug(
                        "用户名密码错误: userName=" + userName);
                throw new ServiceException("用户名密码错误");
            }

            //设置文件传输方式
            client.setFileType(transType);
            return client;
        } catch (Exception e) {
            // Also catches the ServiceExceptions thrown above, rethrowing them with the same
            // message after closing the socket.
            if (client.isConnected()) {
                try {
                    client.disconnect();
                } catch (IOException ignored) {
                }
            }
            throw new ServiceException(e.getMessage());
        }
    }

    // 上传文件（未实现）
    private void upLoad(InputStream is, String fileName, String path) {

    }

    // 下载文件（未实现）
    @SuppressWarnings("unused")
    private void downLoad() {
    }

    // 读取ftp文件（未实现）
    @SuppressWarnings("unused")
    private void getFiles() {
    }

    // 删除ftp文件（未实现）
    @SuppressWarnings("unused")
    private void deleteFiles() {
    }

    /**
     * Logout and disconnect errors are ignored, so the field is always cleared and the next
     * getInstance creates a fresh client.
     */
    public static void closeFtp() {
        if (ftpClient == null) {
            return;
        }
        try {
            ftpClient.logout();
        } catch (IOException e) {
        }
        try {
            ftpClient.disconnect();
        } catch (IOException e) {
        }
        ftpClient = null;
    }
}
