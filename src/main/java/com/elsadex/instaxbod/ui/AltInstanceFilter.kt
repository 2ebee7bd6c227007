package com.elsadex.instaxbod.ui

import events.AltLinkEvent
import sf.g_2

object AltInstanceFilter : g_2<Any> {
    /**
     * True only for AltLinkEvent instances.
     */
    override fun a(item: Any): Boolean = item is AltLinkEvent
}
