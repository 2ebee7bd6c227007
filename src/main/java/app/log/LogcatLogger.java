/*
 * Sends each message to the Android log at its level under the tag DEBUG, writing null as an empty
 * string.
 */
package app.log;

import android.util.Log;

public final class LogcatLogger extends BaseLogger {
    @Override
    public void write(int level, String message, Throwable t) {
        if (message == null) {
            message = "";
        }
        Log.println(level, "DEBUG", message);
    }
}
