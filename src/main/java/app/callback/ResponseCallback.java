/*
 * Declares a completion callback that takes an HTTP code and a response model. It also adds a
 * static helper that forwards to that callback and puts null in place of the model when bit 2 of
 * flags is set.
 */
package app.callback;

import com.elsadex.instaxbod.api.responsemodel.ServerResponseModel;

public interface ResponseCallback {

    void onCompleted(int httpCode, ServerResponseModel serverResponseModel);

    abstract class ResponseCallbackDefaults {
        // Bit 2 of flags selects the default (null) response model
        public static void onCompleted(ResponseCallback responseCallback, int httpCode, ServerResponseModel serverResponseModel, int flags, Object obj) {

            if (obj == null) {
                if ((flags & 2) != 0) {
                    serverResponseModel = null;
                }
                responseCallback.onCompleted(httpCode, serverResponseModel);
                return;
            }
            // Any non-null obj ends here, so callers must pass null to reach the callback at all.
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: onCompleted");
        }
    }
}
