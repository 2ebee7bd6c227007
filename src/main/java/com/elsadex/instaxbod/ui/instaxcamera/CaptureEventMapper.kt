/*
 * Casts a bus item to CaptureEvent; it runs after CaptureEventFilter, so the cast cannot fail.
 */
package com.elsadex.instaxbod.ui.instaxcamera

import events.CaptureEvent
import io.reactivex.functions.Function

internal object CaptureEventMapper: Function<Any, CaptureEvent> {

    override fun apply(o: Any): CaptureEvent {
        return o as CaptureEvent
    }

}
