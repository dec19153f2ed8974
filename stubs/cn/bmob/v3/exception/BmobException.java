package cn.bmob.v3.exception;

/**
 * Stand-in for the Bmob user service's error (not served by any registry).
 */
public class BmobException extends Exception {
    private final int errorCode;

    public BmobException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
