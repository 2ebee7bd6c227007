package events

import printer.PrinterType

/** The connected printer's type changed. */
class LinkEvent(val printerType: PrinterType)
