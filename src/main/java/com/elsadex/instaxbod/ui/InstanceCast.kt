/*
 * Casts items to LinkEvent; other types throw ClassCastException.
 */
package com.elsadex.instaxbod.ui

import events.LinkEvent
import io.reactivex.functions.Function

object InstanceCast : Function<Any, LinkEvent> {
    override fun apply(item: Any): LinkEvent = item as LinkEvent
}
