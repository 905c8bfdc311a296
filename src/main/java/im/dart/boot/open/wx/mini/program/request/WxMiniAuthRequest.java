/*
 * Holds the one-time login code, the base64 iv and the base64 encrypted user data, filled in that
 * order from the array WeixinServer.login returns in the example and tests.
 */
package im.dart.boot.open.wx.mini.program.request;

public class WxMiniAuthRequest {
    private String code;
    private String iv;
    private String encrypted;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getIv() {
        return iv;
    }

    public void setIv(String iv) {
        this.iv = iv;
    }

    public String getEncrypted() {
        return encrypted;
    }

    public void setEncrypted(String encrypted) {
        this.encrypted = encrypted;
    }
}
