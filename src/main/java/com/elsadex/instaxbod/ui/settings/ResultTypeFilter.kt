package com.elsadex.instaxbod.ui.settings

import events.ColorEvent
import sf.g_2

object ResultTypeFilter : g_2<Any> {
    override fun a(t: Any): Boolean {
        // Accepts only ColorEvent instances, so other event types are dropped.
        return t is ColorEvent
    }
}
