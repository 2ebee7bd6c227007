package app.event;

/**
 * The printer connection changed; the print history reloads on it.
 */
public final class ConnectionEvent {
}
