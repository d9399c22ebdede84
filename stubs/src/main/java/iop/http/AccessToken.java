/*
 * Stand-in for the Inspur IOP open-platform SDK (iop.*), written from its callers in this project;
 * it talks to the stand-in server in stubs/.
 */
package iop.http;

/** An OAuth2 access token of the IOP platform and its lifetime in seconds (0 when not given). */
public class AccessToken {

    private final String accessToken;
    private final long expiresIn;

    public AccessToken(String accessToken, long expiresIn) {
        this.accessToken = accessToken;
        this.expiresIn = expiresIn;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public long getExpiresIn() {
        return expiresIn;
    }
}
