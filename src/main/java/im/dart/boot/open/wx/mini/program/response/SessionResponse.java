/*
 * Reply of the code-to-session exchange with its snake_case keys mapped by annotation; a failed
 * exchange carries only errcode and errmsg, leaving these fields null, as MiniProgramTest expects
 * for an unknown code.
 */
package im.dart.boot.open.wx.mini.program.response;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SessionResponse extends BaseResponse {
    @JsonProperty("openid")
    private String openId;
    @JsonProperty("session_key")
    private String sessionKey;
    @JsonProperty("unionid")
    private String unionId;

    public String getOpenId() {
        return openId;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public String getUnionId() {
        return unionId;
    }
}
