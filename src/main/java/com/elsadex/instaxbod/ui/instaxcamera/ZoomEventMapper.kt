package com.elsadex.instaxbod.ui.instaxcamera

import events.ZoomEvent
import sf.e_2

/**
 * Plain cast that relies on ZoomEventFilter having accepted the object first.
 */
internal object ZoomEventMapper: e_2<Any, ZoomEvent> {

    override fun a(o: Any): ZoomEvent {
        return o as ZoomEvent
    }

}
