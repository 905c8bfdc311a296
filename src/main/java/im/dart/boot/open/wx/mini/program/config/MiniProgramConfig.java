/*
 * Holds one app's credentials and its cached access token, with an absolute expiry in epoch
 * milliseconds. MiniProgram builds request parameters and token URLs from it and stores each
 * fetched token here.
 */
package im.dart.boot.open.wx.mini.program.config;

import im.dart.boot.common.utils.Checker;
import im.dart.boot.open.wx.mini.program.response.AccessTokenResponse;

import java.util.HashMap;
import java.util.Map;

public class MiniProgramConfig {
    private final String appId;
    private final String secret;

    private String accessToken;
    private Long expiresAt;

    public MiniProgramConfig(String appId, String secret) {
        this.appId = appId;
        this.secret = secret;
    }

    public Map<String, String> generatorParamMap() {
        Map<String, String> params = new HashMap<>();
        params.put("appid", this.appId);
        params.put("secret", this.secret);
        return params;
    }

    /**
     * Appends the token as the access_token query parameter. Returns null if the URL is empty or
     * no unexpired token is held.
     */
    public String buildUrlByToken(String url) {
        String token = this.getAccessToken();
        if (Checker.hasEmpty(url, token)) {
            return null;
        }
        return String.format("%s?access_token=%s", url, token);
    }

    public Map<String, String> idParamMap() {
        Map<String, String> params = new HashMap<>();
        params.put("appid", this.appId);
        return params;
    }

    public void setAccessTokenInfo(AccessTokenResponse response) {
        // A failed response leaves the previous token and expiry in place.
        if (Checker.isSuccess(response)) {
            this.accessToken = response.getAccessToken();
            this.expiresAt = response.getExpiresAt();
        }
    }

    public AccessTokenResponse getAccessTokenResponse() {
        String token = this.getAccessToken();
        if (Checker.isEmpty(token)) {
            return null;
        }
        AccessTokenResponse response = new AccessTokenResponse();
        response.setAccessToken(token);
        // expiresIn is the remaining lifetime in whole seconds; for example, 90,500 ms left gives
        // 90.
        response.setExpiresIn((int) ((this.expiresAt - System.currentTimeMillis()) / 1000));
        return response;
    }

    // getter
    // --------------------------------------------------------------------------------------------------------------------

    public String getAppId() {
        return appId;
    }

    public String getSecret() {
        return secret;
    }

    public String getAccessToken() {
        // A token counts only while both values are set and the current time is before expiresAt;
        // at or after that time, null is returned.
        if (Checker.hasEmpty(this.accessToken, this.expiresAt)) {
            return null;
        }
        long cur = System.currentTimeMillis();
        if (cur >= this.expiresAt) {
            return null;
        }
        return this.accessToken;
    }
}
