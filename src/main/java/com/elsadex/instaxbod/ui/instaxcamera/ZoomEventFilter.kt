/*
 * Predicate for the shared device event bus that passes only ZoomEvent objects to the activity's
 * zoom subscription.
 */
package com.elsadex.instaxbod.ui.instaxcamera

import events.ZoomEvent
import io.reactivex.functions.Predicate

internal object ZoomEventFilter : Predicate<Any> {

    override fun test(o: Any): Boolean {
        if (o is ZoomEvent) {
            return true
        }
        return false
    }

}
