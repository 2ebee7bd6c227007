/*
 * Builds a log line from a message, optional printf-style arguments and an optional exception's
 * stack trace, then passes it to the subclass's write. error, warn and info use the Android log
 * levels 6, 5 and 4 and never pass a throwable.
 */
package app.log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;

public abstract class BaseLogger {
    public abstract void write(int level, String message, Throwable throwable);

    /**
     * If String.format fails, for example on a bad pattern or a wrong argument type, the
     * exception's message is returned instead of throwing.
     */
    private final String formatMessage(String format, Object[] args) {
        try {
            Object[] copyOf = Arrays.copyOf(args, args.length);
            String formatted = String.format(format, Arrays.copyOf(copyOf, copyOf.length));
            return formatted;
        } catch (Exception e) {
            String localizedMessage = e.getLocalizedMessage();
            return localizedMessage;
        }
    }

    private final String stackTraceToString(Throwable throwable) {
        StringWriter sw = new StringWriter(256);
        PrintWriter pw = new PrintWriter(sw, false);
        throwable.printStackTrace(pw);
        pw.flush();
        String stringWriter = sw.toString();
        return stringWriter;
    }

    private final void log(int level, Throwable throwable, String format, Object... args) {
        // An empty message counts as none; then only the stack trace is written.
        boolean isEmpty = true;
        // A null format also leaves message null, so it takes the same path as an empty one.
        if (format == null || format.length() != 0) {
            isEmpty = false;
        }
        String message = isEmpty ? null : format;
        if (message == null) {
            if (throwable == null)
                return;
            message = stackTraceToString(throwable);
        } else {
            // Arguments are applied only when some are given, so a lone message containing % is
            // written as it is.
            if (!(args.length == 0)) {
                message = formatMessage(message, args);
            }
            if (throwable != null) {
                message = message + "\n" + stackTraceToString(throwable);
            }
        }
        write(level, message, throwable);
    }

    /**
     * Since no throwable is passed, a null or empty message writes nothing.
     */
    public final void error(String message, Object... args) {
        log(6, null, message, args);
    }

    public final void info(String message, Object... args) {
        log(4, null, message, args);
    }

    public final void warn(String message, Object... args) {
        log(5, null, message, args);
    }
}
