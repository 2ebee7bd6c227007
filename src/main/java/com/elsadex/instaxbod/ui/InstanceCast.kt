package com.elsadex.instaxbod.ui

import events.LinkEvent
import sf.e_2

object InstanceCast : e_2<Any, LinkEvent> {
    /**
     * Throws ClassCastException for any item that is not a LinkEvent.
     */
    override fun a(item: Any): LinkEvent = item as LinkEvent
}
