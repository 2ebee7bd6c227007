package com.elsadex.instaxbod.ui

import events.AltLinkEvent
import sf.e_2

object AltInstanceCast : e_2<Any, AltLinkEvent> {
    /**
     * Throws ClassCastException for any item that is not an AltLinkEvent.
     */
    override fun a(item: Any): AltLinkEvent = item as AltLinkEvent
}
