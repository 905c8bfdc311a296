/*
 * Blocking HTTP helpers over HttpURLConnection: get builds a URL-encoded query string and post
 * sends a UTF-8 JSON body. Both hand the connection to read, which wraps the status, plus the body
 * for statuses under 300, in an HttpResponse whose isSuccess accepts only 2xx.
 */
package im.dart.boot.common.utils;

import com.fasterxml.jackson.core.JsonProcessingException;

import im.dart.boot.common.data.StateBase;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.StringJoiner;

public class WebClient {
    public static HttpResponse get(String url, Map<String, String> params) throws IOException {
        // The prefix always adds a question mark, so an empty map gives url?, and {appid=wx-app,
        // secret=s} gives url?appid=wx-app&secret=s in the map's iteration order.
        StringJoiner query = new StringJoiner("&", url + "?", "");
        for (Map.Entry<String, String> entry : params.entrySet()) {
            query.add(URLEncoder.encode(entry.getKey(), "UTF-8") + "=" + URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return read((HttpURLConnection) new URL(query.toString()).openConnection());
    }

    public static HttpResponse post(String url, String jsonBody) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        con.setDoOutput(true);
        con.setRequestProperty("Content-Type", "application/json");
        con.getOutputStream().write(jsonBody.getBytes("UTF-8"));
        return read(con);
    }

    private static HttpResponse read(HttpURLConnection con) throws IOException {
        int status = con.getResponseCode();
        // The input stream is read only below 300, since HttpURLConnection throws on it for error
        // statuses; otherwise body is null, so check isSuccess before bodyJsonToObject.
        return new HttpResponse(status, status < 300 ? new String(con.getInputStream().readAllBytes(), "UTF-8") : null);
    }

    public static class HttpResponse extends StateBase {
        private final int status;
        private final String body;

        public HttpResponse(int status, String body) {
            this.status = status;
            this.body = body;
        }

        public <T> T bodyJsonToObject(Class<T> clazz) throws JsonProcessingException {
            return JsonUtil.toObj(body, clazz);
        }

        @Override
        public boolean isSuccess() {
            return status >= 200 && status < 300;
        }
    }
}
