/*
 * Token response bound from JSON, with the server's lifetime in seconds turned into an absolute
 * expiry time.
 */
package im.dart.boot.open.wx.mini.program.response;

import com.fasterxml.jackson.annotation.JsonProperty;

import im.dart.boot.common.data.StateBase;
import im.dart.boot.common.utils.Checker;

public class AccessTokenResponse extends StateBase {
    @JsonProperty("access_token")
    private String accessToken;
    @JsonProperty("expires_in")
    private Integer expiresIn;
    private Long expiresAt;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public Integer getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(Integer expiresIn) {
        this.expiresIn = expiresIn;
        this.updateExpiresAt();
    }

    public Long getExpiresAt() {
        return expiresAt;
    }

    private void updateExpiresAt() {
        // expiresAt is fixed the first time expiresIn is set. For example, 7200 seconds gives now
        // + 7,200,000 - 60,000 ms, which is 119 minutes from now.
        if (Checker.isNotEmpty(this.expiresIn) && Checker.isEmpty(this.expiresAt)) {
            // 过期时间提前 60 秒
            this.expiresAt = System.currentTimeMillis() + this.expiresIn * 1000 - 60000;
        }
    }

    @Override
    public boolean isSuccess() {
        // Success requires both the token and its lifetime to be present.
        return !Checker.hasEmpty(accessToken, expiresIn);
    }
}
