/*
 * Casts items to AltLinkEvent; other types throw ClassCastException.
 */
package com.elsadex.instaxbod.ui

import events.AltLinkEvent
import io.reactivex.functions.Function

object AltInstanceCast : Function<Any, AltLinkEvent> {
    override fun apply(item: Any): AltLinkEvent = item as AltLinkEvent
}
