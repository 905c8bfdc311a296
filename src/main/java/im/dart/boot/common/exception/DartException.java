/*
 * Unchecked exception carrying a DartCode beside its message, so callers and tests can branch on
 * getCode instead of the text.
 */
package im.dart.boot.common.exception;

import im.dart.boot.common.constant.DartCode;

public class DartException extends RuntimeException {
    private final DartCode code;

    public DartException(DartCode code, String message) {
        super(message);
        this.code = code;
    }

    public DartCode getCode() {
        return code;
    }
}
