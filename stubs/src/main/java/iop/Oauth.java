/*
 * Stand-in for the Inspur IOP open-platform SDK (iop.*), written from its callers in this project;
 * it talks to the stand-in server in stubs/.
 */
package iop;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import iop.http.AccessToken;
import iop.model.IopException;
import iop.model.PostParameter;

import java.util.ArrayList;
import java.util.List;

/**
 * Gets access tokens from the IOP platform with the application credentials of the SDK
 * configuration (see {@link IopConfig}).
 *
 * <p>Wire format: {@code POST <iop.oauth.url>}, form body
 * {@code client_id=..&client_secret=..&grant_type=client_credentials}; reply 200 with JSON
 * {@code {"access_token":"…","expires_in":7200}}. A reply without access_token is an error
 * (its {@code error_description}/{@code error}, if any, is the message).
 */
public class Oauth {

    public AccessToken getAccessTokenByCredentials() throws IopException {
        List<PostParameter> form = new ArrayList<PostParameter>();
        form.add(new PostParameter("client_id", IopConfig.get("iop.client.id")));
        form.add(new PostParameter("client_secret", IopConfig.get("iop.client.secret")));
        form.add(new PostParameter("grant_type", "client_credentials"));
        String reply;
        try {
            reply = IopConfig.http("POST", IopConfig.get("iop.oauth.url"), IopConfig.form(form));
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IopException(e.getMessage(), e);
        }
        JSONObject json;
        try {
            json = JSON.parseObject(reply);
        } catch (RuntimeException e) {
            throw new IopException("IOP token reply is not JSON: " + reply, e);
        }
        String token = json == null ? null : json.getString("access_token");
        if (token == null || token.length() == 0) {
            String why = json == null ? reply
                    : (json.getString("error_description") != null ? json.getString("error_description") : json.getString("error"));
            throw new IopException("IOP token request refused: " + why);
        }
        Long expires = json.getLong("expires_in");
        return new AccessToken(token, expires == null ? 0L : expires.longValue());
    }
}
