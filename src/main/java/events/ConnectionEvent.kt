package events

/** The printer link came up or went down. */
class ConnectionEvent
