package com.elsadex.instaxbod.ui.instaxcamera

import events.CaptureEvent
import sf.g_2

/**
 * Accepts only CaptureEvent objects, so CaptureEventMapper's unchecked cast cannot fail.
 */
internal object CaptureEventFilter : g_2<Any> {

    override fun a(o: Any): Boolean {
        if (o is CaptureEvent) {
            return true
        }
        return false
    }

}
