/*
 * Runs MiniProgram against one WeixinServer shared by all tests, covering token caching and
 * failure, cached code exchange, decryption and its errors, message sending and quota clearing,
 * plus TimeoutCache expiry and the token lifetime rule. Failures are checked by the DartCode of
 * the thrown DartException, not by its message.
 */
package im.dart.boot.open.wx.mini.program;

import static org.junit.jupiter.api.Assertions.*;

import im.dart.boot.common.cache.TimeoutCache;
import im.dart.boot.common.constant.DartCode;
import im.dart.boot.common.exception.DartException;
import im.dart.boot.open.wx.mini.program.config.MiniProgramConfig;
import im.dart.boot.open.wx.mini.program.request.SendMessageRequest;
import im.dart.boot.open.wx.mini.program.request.WxMiniAuthRequest;
import im.dart.boot.open.wx.mini.program.response.AccessTokenResponse;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import weixin.WeixinServer;

class MiniProgramTest {
    private static final String USER = "{\"nickName\":\"Ann\",\"watermark\":{\"appid\":\"wx-app\"}}";
    private static WeixinServer server;
    private final MiniProgram mini = new MiniProgram("wx-app", "secret");

    MiniProgramTest() throws Exception {
        // JUnit creates a new instance for each test, so the static field starts the server only
        // on the first construction, and later instances reuse it.
        server = server != null ? server : WeixinServer.start("wx-app", "secret");
    }

    @Test
    void accessTokenIsCachedAndAFailedFetchStoresNothing() {
        String token = mini.getAccessToken().getAccessToken();
        assertNotNull(token);
        assertEquals(token, mini.getAccessToken().getAccessToken());
        MiniProgram wrong = new MiniProgram("wx-app", "wrong");
        // The wrong secret gets an error reply, so the token is null, and clearQuota is then
        // expected to find no token and throw DATA_NOT_FOUND.
        assertNull(wrong.getAccessToken().getAccessToken());
        assertCode(DartCode.DATA_NOT_FOUND, wrong::clearQuota);
    }

    @Test
    void code2SessionIsCachedPerCode() throws Exception {
        String code = server.login("wx-app", "open-1", USER)[0];
        assertEquals("open-1", mini.code2Session(code).getOpenId());
        // The server forgets a code after one exchange, so this second call returning a session
        // key shows the first result was cached.
        assertNotNull(mini.code2Session(code).getSessionKey());
        assertNull(mini.code2Session("unknown").getOpenId());
    }

    @Test
    void authDecryptsTheUserAndChecksIt() throws Exception {
        String[] login = server.login("wx-app", "open-2", USER);
        WxMiniAuthRequest request = new WxMiniAuthRequest();
        request.setCode(login[0]);
        request.setIv(login[1]);
        request.setEncrypted(login[2]);
        assertEquals("open-2 Ann", mini.auth(request).getOpenId() + " " + mini.auth(request).getNickName());
        // The same code is reused across these calls, which again relies on the cached session; a
        // bad ciphertext, an empty iv and a watermark from another app are each expected to give
        // their own code.
        assertCode(DartCode.DECRYPTION_FAILED, () -> mini.auth(login[0], login[1], "AAAA"));
        assertCode(DartCode.PARAMETER_IS_EMPTY, () -> mini.auth(login[0], "", login[2]));
        String[] other = server.login("wx-app", "open-3", USER.replace("wx-app", "wx-other"));
        assertCode(DartCode.DATA_MISMATCH, () -> mini.auth(other[0], other[1], other[2]));
    }

    @Test
    void sendMessageFetchesATokenAndNeedsALoggedInUser() throws Exception {
        SendMessageRequest request = new SendMessageRequest();
        request.setTouser("open-4");
        request.setTemplateId("template-1");
        request.setData(Map.of("thing1", Map.of("value", "Hello")));
        // open-4 has not logged in yet, so the server refuses the send until the login below
        // registers that user for this app.
        assertFalse(mini.sendMessage(request));
        server.login("wx-app", "open-4", USER);
        assertTrue(mini.sendMessage(request));
    }

    @Test
    void clearQuotaAndEmptySecret() {
        assertTrue(mini.clearQuota());
        // An empty secret is expected to be rejected by the constructor itself.
        assertCode(DartCode.PARAMETER_IS_EMPTY, () -> new MiniProgram("wx-app", ""));
    }

    @Test
    void expiryRules() throws Exception {
        TimeoutCache<String, String> cache = TimeoutCache.create(200L, TimeUnit.MILLISECONDS);
        cache.put("key", "value");
        assertEquals("value", cache.get("key"));
        // Sleeping twice the 200 ms timeout leaves margin for timer granularity.
        Thread.sleep(400);
        assertNull(cache.get("key"));
        for (int expiresIn : new int[]{60, 7200}) {
            AccessTokenResponse response = new AccessTokenResponse();
            response.setAccessToken("token");
            response.setExpiresIn(expiresIn);
            MiniProgramConfig config = new MiniProgramConfig("wx-app", "secret");
            config.setAccessTokenInfo(response);
            // A lifetime of 60 seconds is expected to store no token, and one of 7200 to store it.
            assertEquals(expiresIn > 60, config.getAccessToken() != null);
        }
    }

    private static void assertCode(DartCode code, Executable call) {
        assertEquals(code, assertThrows(DartException.class, call).getCode());
    }
}
