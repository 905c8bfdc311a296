/*
 * Binds the decrypted user JSON; nickName and watermark have getters only and are filled from the
 * JSON, and the watermark's "appid" key maps to appId, which the tests expect auth to compare with
 * the client's own app.
 */
package im.dart.boot.open.wx.mini.program.data;

import com.fasterxml.jackson.annotation.JsonProperty;

public class UserInfo {
    private String openId;
    private String unionId;
    private String nickName;
    private Watermark watermark;

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getUnionId() {
        return unionId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public String getNickName() {
        return nickName;
    }

    public Watermark getWatermark() {
        return watermark;
    }

    public static class Watermark {
        @JsonProperty("appid")
        private String appId;

        public String getAppId() {
            return appId;
        }
    }
}
