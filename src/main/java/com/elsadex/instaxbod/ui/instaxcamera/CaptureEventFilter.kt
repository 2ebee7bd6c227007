/*
 * Predicate for the shared device event bus that passes only CaptureEvent objects to the
 * activity's capture subscription.
 */
package com.elsadex.instaxbod.ui.instaxcamera

import events.CaptureEvent
import io.reactivex.functions.Predicate

internal object CaptureEventFilter : Predicate<Any> {

    override fun test(o: Any): Boolean {
        if (o is CaptureEvent) {
            return true
        }
        return false
    }

}
