/*
 * Completion hook that printer requests report to, with a result code and an optional error
 * detail.
 */
package app.bluetooth.device;

import weldevik.enums.ErrorDetail;

public interface ResultCallback {
    void onCompleted(ResultCode resultCode, ErrorDetail errorDetail);
}
