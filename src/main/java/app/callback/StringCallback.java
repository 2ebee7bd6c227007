/*
 * Callback pair for string results: onCompleted delivers the code and the text, and onError
 * delivers only the code. The helper forwards to onCompleted and swaps in an empty string when bit
 * 2 of flags is set.
 */
package app.callback;

public interface StringCallback {

    void onCompleted(int httpCode, String result);

    void onError(int httpCode);

    abstract class StringCallbackDefaults {
        // Bit 2 of flags selects the default (empty) result
        public static void onCompleted(StringCallback stringCallback, int httpCode, String str, int flags, Object obj) {

            if (obj == null) {
                if ((flags & 2) != 0) {
                    str = "";
                }
                stringCallback.onCompleted(httpCode, str);
                return;
            }
            // A non-null obj always throws instead of calling back.
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: onCompleted");
        }
    }
}
