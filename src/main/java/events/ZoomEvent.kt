package events

import app.image.ZoomCommand

/** Zoom asked for by tilting the printer, by step levels. */
class ZoomEvent(val command: ZoomCommand, val step: Int)
