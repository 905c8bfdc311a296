/*
 * Runs a call and turns any Exception into a logged error and a null result, so null also means
 * failure; Errors still propagate.
 */
package im.dart.boot.common.utils;

import java.util.concurrent.Callable;

import org.slf4j.LoggerFactory;

public class Runner {
    public static <T> T safeRun(Callable<T> callable) {
        try {
            return callable.call();
        } catch (Exception ex) {
            LoggerFactory.getLogger(Runner.class).error("Run failed", ex);
            return null;
        }
    }
}
