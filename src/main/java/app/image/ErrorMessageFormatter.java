/*
 * Turns a ResultCode, plus an ErrorDetail when the code is WELDEVIK_ERROR, into a localized
 * message built from string resources. Most branches append a number in parentheses, taken from
 * the result code for plain results and from the detail for WELDEVIK_ERROR. A missing detail,
 * NOW_PRINTING_ERROR and any detail not listed return the bare resource text instead. The
 * formatter keeps no state and is reached through its INSTANCE singleton.
 */
package app.image;

import android.content.Context;

import com.elsadex.instaxminiLink.R;

import app.bluetooth.device.ResultCode;
import weldevik.enums.ErrorDetail;
import kotlin.jvm.internal.Intrinsics;

public final class ErrorMessageFormatter {
    /**
     * The private constructor keeps this the only instance.
     */
    public static final ErrorMessageFormatter INSTANCE = new ErrorMessageFormatter();

    private ErrorMessageFormatter() {
    }

    /**
     * Builds a localized message, normally in the form "message(code)". For WELDEVIK_ERROR the code
     * comes from errorDetail, not from the result code. errorDetail is read only in that case and
     * may be null elsewhere.
     */
    public final String formatError(Context context, ResultCode weldevikErrorCode, ErrorDetail errorDetail) {
        String string;
        // Both required parameters are rejected when null, before any resource lookup.
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(weldevikErrorCode, "weldevikErrorCode");
        // Each case builds resource text plus "(" + code + ")"; e.g. a CANCELLED code whose
        // getCode() is 3 gives the cancel_request_error text followed by "(3)".
        switch (weldevikErrorCode) {
            case CANCELLED:
                return context.getString(R.string.cancel_request_error) + "(" + weldevikErrorCode.getCode() + ")";
            case CONCURRENT_REQUEST:
                return context.getString(R.string.concurrent_request_error) + "(" + weldevikErrorCode.getCode() + ")";
            case CONNECTION_LOSE:
                return context.getString(R.string.connection_lost_error) + "(" + weldevikErrorCode.getCode() + ")";
            case WELDEVIK_ERROR:
                // With no detail there is no detail code to show, so only the generic message is
                // returned.
                if (errorDetail == null) {
                    string = context.getString(R.string.weldevik_error);
                    // Asserts the resource string is non-null before it is returned unchanged as
                    // the method's result.
                    Intrinsics.checkNotNullExpressionValue(string, "context.getString(R.string.weldevik_error)");
                    return string;
                }
                // Every branch of this inner switch returns, so control never falls through into
                // the INVALID_CHECKSUM case below.
                switch (errorDetail) {
                    case PRINTER_BUSY:
                        // From here on the number comes from errorDetail.getCode(), so a given
                        // detail always shows the same suffix.
                        return context.getString(R.string.printer_busy_error) + "(" + errorDetail.getCode() + ")";
                    case CAMERA_BUSY:
                        return context.getString(R.string.camera_busy_error) + "(" + errorDetail.getCode() + ")";
                    case PENDING_RESPONSE:
                        return context.getString(R.string.pending_response_error) + "(" + errorDetail.getCode() + ")";
                    case SID_NOT_SUPPORTED:
                        return context.getString(R.string.invalid_sid_error) + "(" + errorDetail.getCode() + ")";
                    case PARAMETER_ERROR:
                        return context.getString(R.string.parameter_request_error) + "(" + errorDetail.getCode() + ")";
                    case SEQUENCE_ERROR:
                        return context.getString(R.string.sequence_error) + "(" + errorDetail.getCode() + ")";
                    case OTHER_USED_ERROR:
                        return context.getString(R.string.other_used_error) + "(" + errorDetail.getCode() + ")";
                    case SECURITY_CODE_ERROR:
                        return context.getString(R.string.security_code_error) + "(" + errorDetail.getCode() + ")";
                    case TIME_OUT_ERROR:
                        return context.getString(R.string.time_out_error) + "(" + errorDetail.getCode() + ")";
                    case LOW_POWER_ERROR:
                        return context.getString(R.string.low_power_error) + "(" + errorDetail.getCode() + ")";
                    case BATTERY_NO_MOUNT_ERROR:
                        return context.getString(R.string.battery_mount_error) + "(" + errorDetail.getCode() + ")";
                    case BATTERY_OVERHEAT_ERROR:
                        return context.getString(R.string.battery_overheat_error) + "(" + errorDetail.getCode() + ")";
                    case BATTERY_CHARGE_FAULT_ERROR:
                        return context.getString(R.string.battery_charge_fault_error) + "(" + errorDetail.getCode() + ")";
                    case FIRMWARE_NO_UPDATE_DATA_ERROR:
                        return context.getString(R.string.firmware_no_update_data_error) + "(" + errorDetail.getCode() + ")";
                    case FIRMWARE_UPDATE_DATA_ERROR:
                        return context.getString(R.string.firmware_update_data_error) + "(" + errorDetail.getCode() + ")";
                    case FIRMWARE_UPDATE_DATA_FAILURE_ERROR:
                        return context.getString(R.string.firmware_update_data__fault_error) + "(" + errorDetail.getCode() + ")";
                    case CAMERA_NO_FILM_ERROR:
                        return context.getString(R.string.camera_no_film_error) + "(" + errorDetail.getCode() + ")";
                    case CAMERA_NO_PAPER_ERROR:
                        return context.getString(R.string.camera_no_paper_error) + "(" + errorDetail.getCode() + ")";
                    case CAMERA_IMAGE_ERROR:
                        return context.getString(R.string.camera_image_error) + "(" + errorDetail.getCode() + ")";
                    case CAMERA_JAMMED_ERROR:
                        return context.getString(R.string.camera_jammed_error) + "(" + errorDetail.getCode() + ")";
                    case CAMERA_PRINT_FAULT_ERROR:
                        return context.getString(R.string.camera_print_fail_error) + "(" + errorDetail.getCode() + ")";
                    case MEMORY_FULL_ERROR:
                        // The memory-full, now-printing and post-view details use the
                        // camera_error_one, camera_error_three and camera_error_two resources
                        // rather than resources named after the detail.
                        return context.getString(R.string.camera_error_one) + "(" + errorDetail.getCode() + ")";
                    case CAMERA_COVER_OPEN_ERROR:
                        return context.getString(R.string.camera_cover_open_error) + "(" + errorDetail.getCode() + ")";
                    // Unlike its neighbours, this detail returns the message with no code suffix.
                    case NOW_PRINTING_ERROR:
                        string = context.getString(R.string.camera_error_three);
                        Intrinsics.checkNotNullExpressionValue(string, "context.getString(R.string.camera_error_three)");
                        return string;
                    case POST_VIEW_PRINT_ERROR:
                        return context.getString(R.string.camera_error_two) + "(" + errorDetail.getCode() + ")";
                    case SW_ABNORMALITY_ERROR:
                        return context.getString(R.string.sw_abnormal_error) + "(" + errorDetail.getCode() + ")";
                    case HW_ABNORMALITY_ERROR:
                        return context.getString(R.string.hw_abnormal_error) + "(" + errorDetail.getCode() + ")";
                    case MECHA_ABNORMALITY_ERROR:
                        return context.getString(R.string.mecha_abnormal_error) + "(" + errorDetail.getCode() + ")";
                    // UNKNOWN still shows its detail code beside the generic message, while the
                    // default branch below drops the code entirely.
                    case UNKNOWN:
                        return context.getString(R.string.weldevik_error) + "(" + errorDetail.getCode() + ")";
                    default:
                        string = context.getString(R.string.weldevik_error);
                        Intrinsics.checkNotNullExpressionValue(string, "context.getString(R.string.weldevik_error)");
                        return string;
                }
            // These validation and state failures each use a dedicated resource with the result
            // code's own number, never the detail's.
            case INVALID_CHECKSUM:
                return context.getString(R.string.invalid_checksum_error) + "(" + weldevikErrorCode.getCode() + ")";
            case INVALID_RESPONSE:
                return context.getString(R.string.invalid_response_error) + "(" + weldevikErrorCode.getCode() + ")";
            case NOT_INITIALIZE:
                return context.getString(R.string.not_initialised_error) + "(" + weldevikErrorCode.getCode() + ")";
            case NOT_SUPPORTED:
                return context.getString(R.string.not_supported_error) + "(" + weldevikErrorCode.getCode() + ")";
            case OPERATION_TIMEOUT:
                return context.getString(R.string.operation_timeout_error) + "(" + weldevikErrorCode.getCode() + ")";
            // Result codes not listed above fall back to the generic message but, unlike unlisted
            // details, keep their code suffix.
            default:
                return context.getString(R.string.weldevik_error) + "(" + weldevikErrorCode.getCode() + ")";
        }
    }
}
