package events

/** The connected printer's body colour was read. */
class PrinterColorEvent(val color: Int)
