/*
 * Static helpers for calling a JSON web API: GET sends a parameter map, POST serializes any object
 * into a JSON body, and both bind the response body to the requested class. Each call runs inside
 * Runner.safeRun.
 */
package im.dart.boot.open.wx.common;

import im.dart.boot.common.utils.Checker;
import im.dart.boot.common.utils.JsonUtil;
import im.dart.boot.common.utils.Runner;
import im.dart.boot.common.utils.WebClient;

import java.util.Map;

public class HttpUtil {
    public static <T> T get(String url, Map<String, String> params, Class<T> responseClazz) {
        return Runner.safeRun(() -> {
            WebClient.HttpResponse res = WebClient.get(url, params);
            // A response that Checker rejects yields null rather than a parsed object, so callers
            // must handle null.
            if (!Checker.isSuccess(res)) {
                return null;
            }
            return res.bodyJsonToObject(responseClazz);
        });
    }

    public static <T> T post(String url, Object params, Class<T> responseClazz) {
        return Runner.safeRun(() -> {
            WebClient.HttpResponse res = WebClient.post(url, JsonUtil.safeToJson(params));
            if (!Checker.isSuccess(res)) {
                return null;
            }
            return res.bodyJsonToObject(responseClazz);
        });
    }

}
