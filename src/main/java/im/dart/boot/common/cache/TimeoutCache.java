/*
 * Keeps each value with an absolute expiry time in milliseconds, set on put to now plus the fixed
 * timeout; get hides expired entries, but only put removes them from the map.
 */
package im.dart.boot.common.cache;

import java.util.AbstractMap.SimpleEntry;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class TimeoutCache<K, V> {
    private final long timeoutMillis;
    private final Map<K, SimpleEntry<V, Long>> map = new ConcurrentHashMap<>();

    private TimeoutCache(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    public static <K, V> TimeoutCache<K, V> create(long timeout, TimeUnit unit) {
        return new TimeoutCache<>(unit.toMillis(timeout));
    }

    public void put(K key, V value) {
        long now = System.currentTimeMillis();
        map.values().removeIf(entry -> entry.getValue() <= now);
        map.put(key, new SimpleEntry<>(value, now + timeoutMillis));
    }

    public V get(K key) {
        SimpleEntry<V, Long> entry = map.get(key);
        // An entry expiring exactly now counts as expired: with a 200 ms timeout, a put at 1000
        // expires at 1200, and a get at 1200 returns null.
        return entry == null || entry.getValue() <= System.currentTimeMillis() ? null : entry.getKey();
    }
}
