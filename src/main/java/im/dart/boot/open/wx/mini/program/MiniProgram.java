/*
 * Client for the WeChat mini-program server API, built on HttpUtil and MiniProgramConfig. The
 * config holds the app credentials and the cached access token. getAccessToken refreshes that
 * token when it is missing or expired, and sendMessage and clearQuota call it first so that
 * buildUrlByToken finds a live token. Login codes are exchanged for sessions through code2Session,
 * which caches successful results per code. auth then decrypts the user's data with the session
 * key and checks that the data belongs to this app.
 */
package im.dart.boot.open.wx.mini.program;

import im.dart.boot.common.cache.TimeoutCache;
import im.dart.boot.common.constant.DartCode;
import im.dart.boot.common.exception.DartException;
import im.dart.boot.common.utils.AESUtil;
import im.dart.boot.common.utils.Checker;
import im.dart.boot.common.utils.JsonUtil;
import im.dart.boot.open.wx.common.HttpUtil;
import im.dart.boot.open.wx.mini.program.config.MiniProgramConfig;
import im.dart.boot.open.wx.mini.program.data.UserInfo;
import im.dart.boot.open.wx.mini.program.request.SendMessageRequest;
import im.dart.boot.open.wx.mini.program.request.WxMiniAuthRequest;
import im.dart.boot.open.wx.mini.program.response.AccessTokenResponse;
import im.dart.boot.open.wx.mini.program.response.BaseResponse;
import im.dart.boot.open.wx.mini.program.response.SessionResponse;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.apache.commons.codec.binary.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class MiniProgram {
    private static final Logger log = LoggerFactory.getLogger(MiniProgram.class);

    private final MiniProgramConfig config;

    // 按 code 缓存 code2Session 的结果，30 分钟后过期
    private TimeoutCache<String, SessionResponse> codeCache = TimeoutCache.create(30L, TimeUnit.MINUTES);

    public MiniProgram(String appId, String secret) {
        // Both credentials are required up front, because the token and session requests copy them
        // from the config.
        if (Checker.hasEmpty(appId, secret)) {
            throw DartCode.PARAMETER_IS_EMPTY.exception("AppId or Secret can not be empty");
        }
        this.config = new MiniProgramConfig(appId, secret);
    }

    // 发送小程序的订阅消息
    public boolean sendMessage(SendMessageRequest request) {
        // Refreshes the cached token when needed. The return value is not used, because
        // buildUrlByToken reads the token back from the config.
        this.getAccessToken();
        String url = config.buildUrlByToken("https://api.weixin.qq.com/cgi-bin/message/subscribe/send");
        // A null URL means no unexpired token could be obtained, for example because the token
        // request failed.
        if (Checker.isEmpty(url)) {
            throw DartCode.DATA_NOT_FOUND.exception("token is empty");
        }
        BaseResponse response = HttpUtil.post(url, request, BaseResponse.class);
        return Checker.isSuccess(response);
    }

    public AccessTokenResponse getAccessToken() {
        AccessTokenResponse response = config.getAccessTokenResponse();
        // A live cached token is returned without any request; the rebuilt response carries the
        // remaining lifetime in seconds.
        if (Checker.isNotEmpty(response)) {
            return response;
        }
        Map<String, String> params = config.generatorParamMap();
        params.put("grant_type", "client_credential");
        response = HttpUtil.get("https://api.weixin.qq.com/cgi-bin/token", params, AccessTokenResponse.class);
        // Only a successful response replaces the cached token, but the response is returned
        // either way so the caller can see the failure.
        config.setAccessTokenInfo(response);
        return response;
    }

    public SessionResponse code2Session(String code) {
        Checker.assertsNotEmpty(code);
        SessionResponse response = this.codeCache.get(code);
        if (Checker.isNotEmpty(response)) {
            return response;
        }
        Map<String, String> params = config.generatorParamMap();
        params.put("grant_type", "authorization_code");
        params.put("js_code", code);
        response = HttpUtil.get("https://api.weixin.qq.com/sns/jscode2session", params, SessionResponse.class);
        // Failed exchanges are not cached, so the same code can be tried again.
        if (Checker.isSuccess(response)) {
            this.codeCache.put(code, response);
        }
        return response;
    }

    // 用户进行授权
    public UserInfo auth(String code, String iv, String encrypted) {
        SessionResponse response = code2Session(code);
        // A failed code exchange is logged and reported as a generic server error.
        if (!Checker.isSuccess(response)) {
            log.info("Auth Fail : {}", response);
            throw DartCode.SERVER_ERROR.exception();
        }
        UserInfo info = this.decode(response.getSessionKey(), iv, encrypted);
        // The session's openId overwrites any value from the payload. A unionId is copied only
        // when the session has one; otherwise the decrypted value is kept.
        info.setOpenId(response.getOpenId());
        if (Checker.isNotEmpty(response.getUnionId())) {
            info.setUnionId(response.getUnionId());
        }
        return info;
    }

    public UserInfo auth(WxMiniAuthRequest request) {
        return this.auth(request.getCode(), request.getIv(), request.getEncrypted());
    }

    // 清理API接口的调用次数
    public boolean clearQuota() {
        this.getAccessToken();
        String url = config.buildUrlByToken("https://api.weixin.qq.com/cgi-bin/clear_quota");
        if (Checker.isEmpty(url)) {
            throw DartCode.DATA_NOT_FOUND.exception("token is empty");
        }
        // The quota request body is a JSON object holding only the appid.
        Map<String, String> params = config.idParamMap();
        BaseResponse response = HttpUtil.post(url, params, BaseResponse.class);
        return Checker.isSuccess(response);
    }

    private UserInfo decode(String sessionKey, String iv, String encryptData) {
        if (Checker.hasEmpty(sessionKey, iv, encryptData)) {
            throw DartCode.PARAMETER_IS_EMPTY.exception();
        }
        try {
            // Key, IV and ciphertext arrive Base64-encoded. All three are decoded, decrypted with
            // AESUtil and read as UTF-8 JSON.
            byte[] sessionKeyBytes = Base64.decodeBase64(sessionKey);
            byte[] ivBytes = Base64.decodeBase64(iv);
            byte[] encryptedBytes = Base64.decodeBase64(encryptData);
            byte[] result = AESUtil.decrypt(ivBytes, sessionKeyBytes, encryptedBytes);
            String json = new String(result, "UTF-8");
            if (Checker.isEmpty(json)) {
                return null;
            }
            UserInfo info = JsonUtil.toObj(json, UserInfo.class);
            // 判断 watermark 属性下的 appId 是否为当前appId
            UserInfo.Watermark watermark = info.getWatermark();
            // A payload without a watermark passes; one whose watermark names another appId is
            // rejected.
            if (Checker.isNotEmpty(watermark) && !Objects.equals(watermark.getAppId(), this.config.getAppId())) {
                throw DartCode.DATA_MISMATCH.exception();
            }
            return info;
        } catch (DartException ex) {
            throw ex;
        } catch (Exception ex) {
            throw DartCode.DECRYPTION_FAILED.exception();
        }
    }
}
