package app.event;

/**
 * The printer-side shutter was pressed; the camera screen captures on it.
 */
public final class CaptureEvent {
}
