package com.elsadex.instaxbod.ui.instaxcamera

import events.CaptureEvent
import sf.e_2

/**
 * Plain cast that relies on CaptureEventFilter having accepted the object first.
 */
internal object CaptureEventMapper: e_2<Any, CaptureEvent> {

    override fun a(o: Any): CaptureEvent {
        return o as CaptureEvent
    }

}
