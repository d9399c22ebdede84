/*
 * Stand-in for the Zhengzhou photo FTP server that business.zz.FtpUpload (used by
 * business.zz.Kshc) uploads to: Apache FtpServer (org.apache.ftpserver:ftpserver-core) on
 * 127.0.0.1, one user whose home is a temporary folder (write access); FtpUpload always uses
 * port 21.
 */
package stubs.zz;

import java.io.File;
import java.util.Collections;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

public final class ZzFtpServer {

    private final File home;
    private final String user;
    private final String password;

    ZzFtpServer(File home, String user, String password) {
        this.home = home;
        this.user = user;
        this.password = password;
    }

    void start(int port) throws Exception {
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(port);
        factory.addListener("default", listener.createListener());
        BaseUser u = new BaseUser();
        u.setName(user);
        u.setPassword(password);
        u.setHomeDirectory(home.getAbsolutePath());
        u.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        factory.getUserManager().save(u);
        FtpServer server = factory.createServer();
        server.start();
    }

    /** the uploaded file at a path FtpUpload returned ("JWT/yyyyMMdd/HH/name": relative to the user's home after "JWT/") */
    public File file(String path) {
        return new File(home, path.startsWith("JWT/") ? path.substring(4) : path);
    }
}
