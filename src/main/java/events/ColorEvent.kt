package events

/** The printer reports the firmware program number that the last update installed. */
class ColorEvent(val value: Int)
