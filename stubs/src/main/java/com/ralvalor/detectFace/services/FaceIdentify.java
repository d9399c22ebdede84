/*
 * Stand-in for the face identification client library (com.ralvalor.detectFace.*), written from
 * its callers in this project; it talks to the stand-in server in stubs/. A plain client: the
 * matching itself is done by the server.
 */
package com.ralvalor.detectFace.services;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralvalor.detectFace.bean.ArrCandidate;
import com.ralvalor.detectFace.bean.Person;
import com.ralvalor.detectFace.utils.Content;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client of the face identification server at the base URL given to {@link #init}.
 *
 * <p>Wire format: {@code POST <base>/queryList} and {@code POST <base>/queryDetail}, JSON body and
 * JSON reply (UTF-8, {@code Content-Type: application/json}):
 * <ul>
 * <li>queryList request {@code {"username","password","image":"<base64 photo>","candidateNum":"10","timeout":"30"}};
 * reply {@code {"code":"0","msg":"…","candidates":[{"strLogicDBID","strFeatureID","nScore"}…]}}.</li>
 * <li>queryDetail request {@code {"username","password","featureId"}}; reply
 * {@code {"code":"0","msg":"…","person":{"strFeatureID","strLogicDBID","strName","strSex","strBirthday","strIDCard","strAddress","strImageInfo"}}}.</li>
 * </ul>
 * A code other than "0", an HTTP error or a transport failure is logged and gives null (the
 * callers treat null as a failed search).
 */
public class FaceIdentify {

    private static final Logger log = LoggerFactory.getLogger(FaceIdentify.class);

    private volatile String baseUrl;
    private volatile String username;
    private volatile String password;

    /** Sets the server's base URL and the account the calls are made with. */
    public void init(String baseUrl, String username, String password) {
        this.baseUrl = baseUrl == null ? null : baseUrl.trim().replaceAll("/+$", "");
        this.username = username;
        this.password = password;
    }

    /**
     * 1:N search of a photo.
     * @param imageBase64 the photo, base64
     * @param timeout     seconds to wait for the answer
     * @return the candidates, best first as the server sends them; null on failure
     */
    public List<ArrCandidate> queryList(String imageBase64, String timeout) {
        JSONObject req = account();
        req.put("image", imageBase64);
        req.put("candidateNum", Content.nCandidateNum);
        req.put("timeout", timeout);
        JSONObject reply = post("queryList", req, seconds(timeout));
        if (reply == null) {
            return null;
        }
        List<ArrCandidate> list = new ArrayList<ArrCandidate>();
        JSONArray arr = reply.getJSONArray("candidates");
        if (arr != null) {
            for (int i = 0; i < arr.size(); i++) {
                JSONObject o = arr.getJSONObject(i);
                ArrCandidate c = new ArrCandidate();
                c.setStrLogicDBID(o.getString("strLogicDBID"));
                c.setStrFeatureID(o.getString("strFeatureID"));
                c.setNScore(o.getString("nScore"));
                list.add(c);
            }
        }
        return list;
    }

    /**
     * The person a face feature id belongs to; null on failure or when the server knows none.
     */
    public Person queryDetail(String featureId) {
        JSONObject req = account();
        req.put("featureId", featureId);
        JSONObject reply = post("queryDetail", req, 0);
        if (reply == null) {
            return null;
        }
        JSONObject person = reply.getJSONObject("person");
        return person == null ? null : person.toJavaObject(Person.class);
    }

    private JSONObject account() {
        JSONObject req = new JSONObject(true);
        req.put("username", username);
        req.put("password", password);
        return req;
    }

    private static int seconds(String s) {
        try {
            return s == null ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private JSONObject post(String op, JSONObject body, int timeoutSeconds) {
        if (baseUrl == null || baseUrl.length() == 0) {
            log.error("FaceIdentify.{}: init was not called with a server address", op);
            return null;
        }
        String url = baseUrl + "/" + op;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(timeoutSeconds > 0 ? timeoutSeconds * 1000 : 60000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            try {
                out.write(body.toJSONString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                log.error("FaceIdentify.{}: HTTP {} from {}: {}", op, status, url, read(conn.getErrorStream()));
                return null;
            }
            JSONObject reply = JSON.parseObject(read(conn.getInputStream()));
            if (reply == null || !"0".equals(reply.getString("code"))) {
                log.error("FaceIdentify.{}: server refused: {}", op, reply == null ? "empty reply" : reply.getString("msg"));
                return null;
            }
            return reply;
        } catch (IOException e) {
            log.error("FaceIdentify." + op + ": call to " + url + " failed: " + e.getMessage(), e);
            return null;
        } catch (RuntimeException e) {
            log.error("FaceIdentify." + op + ": unreadable reply from " + url + ": " + e.getMessage(), e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream i = in) {
            return in == null ? "" : IOUtils.toString(i, "UTF-8");
        }
    }
}
