/*
 * Answers WeChat API requests from a MockWebServer, using one TLS context for both the server and
 * the default HTTPS client; login records a one-time code with its app, openid and session key,
 * and answer checks secrets, tokens, codes and logged-in users before replying with data or an
 * errcode.
 */
package weixin;

import im.dart.boot.common.utils.JsonUtil;
import im.dart.boot.common.utils.Runner;

import java.io.File;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.*;
import javax.net.ssl.*;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.*;

// A stand-in of the WeChat API server: set as the JVM's https proxy, it answers for api.weixin.qq.com.
public class WeixinServer extends Dispatcher {
    private final Map<String, String> secrets = new ConcurrentHashMap<>();
    private final Map<String, String> tokenApps = new ConcurrentHashMap<>();
    private final Map<String, String[]> codes = new ConcurrentHashMap<>(); // {appid, openid, session key}
    private final Set<String> logins = ConcurrentHashMap.newKeySet();
    private final MockWebServer server = new MockWebServer();

    public static WeixinServer start(String appId, String secret) throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore store = KeyStore.getInstance(new File("stubs/weixin.p12"), password);
        KeyManagerFactory keys = KeyManagerFactory.getInstance("PKIX");
        keys.init(store, password);
        TrustManagerFactory trust = TrustManagerFactory.getInstance("PKIX");
        trust.init(store);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
        WeixinServer wx = new WeixinServer();
        wx.secrets.put(appId, secret);
        wx.server.setDispatcher(wx);
        wx.server.useHttps(ssl.getSocketFactory(), true);
        wx.server.start();
        System.setProperty("https.proxyHost", wx.server.getHostName());
        System.setProperty("https.proxyPort", "" + wx.server.getPort());
        return wx;
    }

    public void stop() throws Exception {
        server.shutdown();
    }

    // The phone side: {a one-time code, iv, userJson encrypted under a new session key}.
    public String[] login(String appId, String openId, String userJson) throws Exception {
        byte[] key = new byte[16];
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(key);
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        Base64.Encoder base64 = Base64.getEncoder();
        String code = UUID.randomUUID().toString();
        codes.put(code, new String[]{appId, openId, base64.encodeToString(key)});
        logins.add(appId + "/" + openId);
        return new String[]{code, base64.encodeToString(iv), base64.encodeToString(cipher.doFinal(userJson.getBytes("UTF-8")))};
    }

    // Each connection opens with the CONNECT, then turns to TLS.
    @Override
    public MockResponse peek() {
        return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        if (request.getMethod().equals("CONNECT")) {
            return new MockResponse();
        }
        String body = request.getBody().readUtf8();
        Map<String, Object> params = Runner.safeRun(() -> JsonUtil.toObj(body.isEmpty() ? "{}" : body, Map.class));
        HttpUrl url = request.getRequestUrl();
        for (String name : url.queryParameterNames()) {
            params.put(name, url.queryParameter(name));
        }
        return new MockResponse().setBody(JsonUtil.safeToJson(answer(url.encodedPath(), params)));
    }

    private Map<String, Object> answer(String path, Map<String, Object> params) {
        Object appId = params.get("appid");
        boolean appOk = secrets.getOrDefault(appId + "", "").equals(params.get("secret"));
        String tokenApp = tokenApps.get(params.getOrDefault("access_token", ""));
        if (path.equals("/cgi-bin/token")) {
            if (!appOk || !"client_credential".equals(params.get("grant_type"))) {
                return error(40125, "invalid secret");
            }
            String token = UUID.randomUUID().toString();
            tokenApps.put(token, (String) appId);
            return Map.of("access_token", token, "expires_in", 7200);
        }
        if (path.equals("/sns/jscode2session")) {
            String[] login = codes.remove(params.getOrDefault("js_code", ""));
            if (!appOk || login == null || !login[0].equals(appId) || !"authorization_code".equals(params.get("grant_type"))) {
                return error(40029, "invalid code");
            }
            return Map.of("openid", login[1], "session_key", login[2]);
        }
        if (tokenApp == null) {
            return error(40001, "invalid token");
        }
        if (path.equals("/cgi-bin/clear_quota")) {
            return tokenApp.equals(appId) ? error(0, "ok") : error(40013, "invalid appid");
        }
        // Any other path with a valid token is treated as a subscribe-message send, and issued
        // tokens never expire although expires_in says 7200, unlike the WeChat API, which has
        // separate endpoints and expires tokens.
        if (!logins.contains(tokenApp + "/" + params.get("touser")) || params.get("template_id") == null || params.get("data") == null) {
            return error(40003, "invalid touser or data");
        }
        System.out.println("[weixin] subscribe message: " + params);
        return error(0, "ok");
    }

    private static Map<String, Object> error(int errcode, String errmsg) {
        return Map.of("errcode", errcode, "errmsg", errmsg);
    }
}
