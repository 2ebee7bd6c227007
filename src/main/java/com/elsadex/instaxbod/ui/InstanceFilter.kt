package com.elsadex.instaxbod.ui

import events.LinkEvent
import sf.g_2

object InstanceFilter : g_2<Any> {
    /**
     * True only for LinkEvent instances; every other item, including subclasses of other types, is
     * false.
     */
    override fun a(item: Any): Boolean = item is LinkEvent
}
