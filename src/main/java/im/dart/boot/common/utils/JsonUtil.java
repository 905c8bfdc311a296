/*
 * Shares one Jackson mapper that ignores unknown properties, so API replies with extra fields
 * still bind; safeToJson logs failures and returns null, while toObj throws them.
 */
package im.dart.boot.common.utils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

public class JsonUtil {
    private static final ObjectMapper mapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public static String safeToJson(Object obj) {
        return Runner.safeRun(() -> mapper.writeValueAsString(obj));
    }

    public static <T> T toObj(String json, Class<T> clazz) throws JsonProcessingException {
        return mapper.readValue(json, clazz);
    }
}
