/*
 * RxJava predicate that keeps only items that are AltLinkEvent instances.
 */
package com.elsadex.instaxbod.ui

import events.AltLinkEvent
import io.reactivex.functions.Predicate

object AltInstanceFilter : Predicate<Any> {
    override fun test(item: Any): Boolean = item is AltLinkEvent
}
