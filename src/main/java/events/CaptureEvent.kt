package events

/** The printer's shutter was pressed. */
class CaptureEvent
