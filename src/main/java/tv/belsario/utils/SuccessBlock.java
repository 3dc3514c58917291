/*
 * Immutable pair of a pass/fail flag and an untyped payload. Callers cast info to whatever the
 * check put there, and it may be null.
 */
package tv.belsario.utils;

/**
 * The outcome of an eligibility check: whether it passed, and what it found (e.g. the device to
 * install the app on).
 */
public class SuccessBlock {

    private final boolean successStatus;
    private final Object info;

    public SuccessBlock(boolean successStatus, Object info) {
        this.successStatus = successStatus;
        this.info = info;
    }

    public boolean isSuccessStatus() {
        return successStatus;
    }

    public Object getInfo() {
        return info;
    }
}
