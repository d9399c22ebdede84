/*
 * Stand-in for the Inspur IOP open-platform SDK (iop.*), written from its callers in this project;
 * it talks to the stand-in server in stubs/.
 */
package iop;

import iop.model.IopException;
import iop.model.PostParameter;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Calls IOP services with the token set on {@link #client}.
 *
 * <p>Wire format of {@link #sendCommand}: the service URL is used as it is when absolute, else it
 * is resolved against {@code iop.api.url}. Parameters are {@code access_token}, {@code version}
 * and the given ones, URL-encoded UTF-8: for GET in the query string
 * ({@code <service>?access_token=..&version=..&k=v…}), for POST (and other methods) as a form body.
 * The 200 reply body (the service's JSON) is returned as text; other statuses throw.
 */
public class OpenApi {

    /** Holds the access token the calls are made with. */
    public final Client client = new Client();

    public String sendCommand(String serviceUrl, String version, String method, List<PostParameter> params)
            throws IopException {
        if (client.getToken() == null) {
            throw new IopException("no access token set on OpenApi.client");
        }
        if (serviceUrl == null || serviceUrl.trim().length() == 0) {
            throw new IopException("no service url");
        }
        String url = serviceUrl.trim();
        if (!url.matches("(?i)^https?://.*")) {
            String base = IopConfig.get("iop.api.url");
            url = (base.endsWith("/") ? base : base + "/") + (url.startsWith("/") ? url.substring(1) : url);
        }
        List<PostParameter> all = new ArrayList<PostParameter>();
        all.add(new PostParameter("access_token", client.getToken()));
        if (version != null) {
            all.add(new PostParameter("version", version));
        }
        if (params != null) {
            all.addAll(params);
        }
        String verb = method == null ? "GET" : method.trim().toUpperCase();
        String form;
        try {
            form = IopConfig.form(all);
        } catch (UnsupportedEncodingException e) {
            throw new IopException(e.getMessage(), e);
        }
        if ("GET".equals(verb)) {
            return IopConfig.http("GET", url + (url.indexOf('?') >= 0 ? "&" : "?") + form, null);
        }
        return IopConfig.http(verb, url, form);
    }

    /** The HTTP client state of an OpenApi: the bearer token. */
    public static class Client {
        private volatile String token;

        public void setToken(String token) {
            this.token = token;
        }

        public String getToken() {
            return token;
        }
    }
}
