/*
 * Base for results that report success; Checker.isSuccess treats a null one as failure.
 */
package im.dart.boot.common.data;

public abstract class StateBase {
    public abstract boolean isSuccess();
}
