/*
 * Stand-in for the PicHub image cloud (PicHubInfoCloudServicePlugin over Hprose HTTP) that
 * business.zz ImageShowHandler (getSSYTHJZXX) and ImageUploadHandler (addSSYTHJZXXWithOutHkey) call
 * through HproseHttpClient. Served by hprose-java's own HproseServlet on an embedded Jetty. Only the
 * application "drs-zz" is served (others get an exception); images are kept in memory under
 * generated keys, the initial ones from stubs/data/zz/zz.json ("images").
 */
package stubs.zz;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import com.alibaba.fastjson.JSONObject;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

import hprose.common.HproseMethods;
import hprose.server.HproseServlet;

public final class ZzPicHubServer {

    public static final String APPLICATION = "drs-zz";

    private final Map<String, byte[]> images = new ConcurrentHashMap<String, byte[]>();
    private final AtomicInteger seq = new AtomicInteger();

    ZzPicHubServer(JSONObject initial) {
        for (String k : initial.keySet()) {
            images.put(k, initial.getString(k).getBytes(StandardCharsets.UTF_8));
        }
    }

    void start(int port) throws Exception {
        Server server = new Server();
        ServerConnector c = new ServerConnector(server);
        c.setHost("127.0.0.1");
        c.setPort(port);
        server.addConnector(c);
        ServletContextHandler ctx = new ServletContextHandler();
        ctx.setContextPath("/pichub");
        final Service remote = new Service();
        ctx.addServlet(new ServletHolder(new HproseServlet() {
            private static final long serialVersionUID = 1L;

            @Override
            protected void setGlobalMethods(HproseMethods methods) {
                methods.addInstanceMethods(remote, Service.class);
            }
        }), "/service");
        server.setHandler(ctx);
        server.start();
    }

    /** the image kept under a key, or null */
    public byte[] image(String key) {
        return images.get(key);
    }

    /** The remote methods (names as the plugin interface has them). */
    public final class Service {

        /** the image of a key, null when there is none */
        public byte[] getSSYTHJZXX(String applicationId, String userId, String key) {
            check(applicationId);
            return key == null ? null : images.get(key);
        }

        /** keeps an image under a new key; JSON {responseCode, responseContent: key} */
        public String addSSYTHJZXXWithOutHkey(String applicationId, String userId, byte[] content) {
            check(applicationId);
            JSONObject reply = new JSONObject(true);
            if (content == null || content.length == 0) {
                reply.put("responseCode", "0");
                reply.put("responseMsg", "图片内容为空");
                return reply.toJSONString();
            }
            String key = "SSYT" + userId + "-" + seq.incrementAndGet();
            images.put(key, content);
            reply.put("responseCode", "1");
            reply.put("responseContent", key);
            return reply.toJSONString();
        }

        private void check(String applicationId) {
            if (!APPLICATION.equals(applicationId)) {
                throw new IllegalArgumentException("应用[" + applicationId + "]未注册");
            }
        }
    }
}
