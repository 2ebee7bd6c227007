package events

/** Link event of the alternative printer screens. */
class AltLinkEvent
