package app.bluetooth.device;

public enum ResultCode {

    OK(0),

    CANCELLED(1),

    NOT_INITIALIZE(1000),

    CONCURRENT_REQUEST(1001),

    CONNECTION_LOSE(1003),

    INVALID_CHECKSUM(1004),

    INVALID_RESPONSE(1005),

    NOT_SUPPORTED(1006),

    APP_UPDATE_REQUIRED(1007),

    WELDEVIK_ERROR(1100),

    OPERATION_TIMEOUT(1009);

    /**
     * Fixed numeric codes, not ordinals. OPERATION_TIMEOUT is declared last, yet its 1009 lies
     * below WELDEVIK_ERROR's 1100.
     */
    private final int code;

    public final int getCode() {
        return this.code;
    }

    ResultCode(int code) {
        this.code = code;
    }
}
