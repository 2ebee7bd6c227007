/*
 * Keeps one process-wide list of loggers and forwards each error, info or warning call to every
 * logger in the order they were added.
 */
package app.log;

import java.util.ArrayList;

public final class LogHub {
    public static final LogHub instance = new LogHub();
    private static ArrayList<BaseLogger> loggers = new ArrayList<>();

    /**
     * Loggers are never removed, and a logger added twice receives every message twice.
     */
    public final void addLogger(BaseLogger logger) {
        loggers.add(logger);
    }

    public final void logError(String message, Object... args) {
        for (BaseLogger it : loggers) {
            it.error(message, args);
        }
    }

    public final void logInfo(String message, Object... args) {
        for (BaseLogger it : loggers) {
            it.info(message, args);
        }
    }

    public final void logWarn(String message, Object... args) {
        for (BaseLogger it : loggers) {
            it.warn(message, args);
        }
    }

    private LogHub() {
        super();
    }
}
