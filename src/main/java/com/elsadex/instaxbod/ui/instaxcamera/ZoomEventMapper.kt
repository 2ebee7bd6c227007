/*
 * Casts a bus item to ZoomEvent; it runs after ZoomEventFilter, so the cast cannot fail.
 */
package com.elsadex.instaxbod.ui.instaxcamera

import events.ZoomEvent
import io.reactivex.functions.Function

internal object ZoomEventMapper: Function<Any, ZoomEvent> {

    override fun apply(o: Any): ZoomEvent {
        return o as ZoomEvent
    }

}
