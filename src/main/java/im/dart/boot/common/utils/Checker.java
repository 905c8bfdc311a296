/*
 * Null and empty checks for arguments and results: only null and the empty String count as empty,
 * so blank text or an empty collection passes, and assertsNotEmpty throws a PARAMETER_IS_EMPTY
 * DartException when any argument is empty.
 */
package im.dart.boot.common.utils;

import im.dart.boot.common.constant.DartCode;
import im.dart.boot.common.data.StateBase;

import java.util.Arrays;

public class Checker {
    public static boolean isEmpty(Object obj) {
        return obj == null || "".equals(obj);
    }

    public static boolean isNotEmpty(Object obj) {
        return !isEmpty(obj);
    }

    public static boolean hasEmpty(Object... objs) {
        return Arrays.stream(objs).anyMatch(Checker::isEmpty);
    }

    public static void assertsNotEmpty(Object... objs) {
        if (hasEmpty(objs)) {
            throw DartCode.PARAMETER_IS_EMPTY.exception();
        }
    }

    public static boolean isSuccess(StateBase state) {
        // A null state counts as failure rather than throwing.
        return state != null && state.isSuccess();
    }
}
