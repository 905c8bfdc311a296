/*
 * Error kinds that build, but do not throw, a DartException tagged with themselves; without a
 * message the constant's name is used, such as PARAMETER_IS_EMPTY.
 */
package im.dart.boot.common.constant;

import im.dart.boot.common.exception.DartException;

public enum DartCode {
    PARAMETER_IS_EMPTY, DATA_NOT_FOUND, SERVER_ERROR, DATA_MISMATCH, DECRYPTION_FAILED;

    public DartException exception() {
        return this.exception(this.name());
    }

    public DartException exception(String message) {
        return new DartException(this, message);
    }
}
