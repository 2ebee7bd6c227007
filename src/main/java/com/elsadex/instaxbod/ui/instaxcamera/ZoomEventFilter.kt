package com.elsadex.instaxbod.ui.instaxcamera

import events.ZoomEvent
import sf.g_2

/**
 * Accepts only ZoomEvent objects, so ZoomEventMapper's unchecked cast cannot fail.
 */
internal object ZoomEventFilter : g_2<Any> {

    override fun a(o: Any): Boolean {
        if (o is ZoomEvent) {
            return true
        }
        return false
    }

}
