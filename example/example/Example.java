/*
 * Walks one client session against a local WeixinServer: two access-token fetches, a phone-side
 * login, the code exchange, auth decrypting the user, a subscribe message and a quota clear. Each
 * result is printed as JSON, which shows null if serialization fails.
 */
package example;

import im.dart.boot.common.utils.JsonUtil;
import im.dart.boot.open.wx.mini.program.MiniProgram;
import im.dart.boot.open.wx.mini.program.request.SendMessageRequest;
import im.dart.boot.open.wx.mini.program.request.WxMiniAuthRequest;

import java.util.Map;

import weixin.WeixinServer;

public class Example {
    public static void main(String[] args) throws Exception {
        WeixinServer server = WeixinServer.start("wx-app", "secret");
        MiniProgram mini = new MiniProgram("wx-app", "secret");
        System.out.println(JsonUtil.safeToJson(mini.getAccessToken()));
        System.out.println(JsonUtil.safeToJson(mini.getAccessToken()));
        // login returns {code, base64 iv, base64 ciphertext}; the server accepts a code in one
        // exchange only, and auth below reuses the code already spent at code2Session.
        String[] login = server.login("wx-app", "open-1", "{\"nickName\":\"Ann\",\"watermark\":{\"appid\":\"wx-app\"}}");
        System.out.println(JsonUtil.safeToJson(mini.code2Session(login[0])));
        WxMiniAuthRequest auth = new WxMiniAuthRequest();
        auth.setCode(login[0]);
        auth.setIv(login[1]);
        auth.setEncrypted(login[2]);
        System.out.println(JsonUtil.safeToJson(mini.auth(auth)));
        SendMessageRequest message = new SendMessageRequest();
        message.setTouser("open-1");
        message.setTemplateId("template-1");
        message.setData(Map.of("thing1", Map.of("value", "Hello")));
        System.out.println(mini.sendMessage(message) + " " + mini.clearQuota());
        server.stop();
    }
}
