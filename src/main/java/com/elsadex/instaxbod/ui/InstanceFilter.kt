/*
 * RxJava predicate that keeps only items that are LinkEvent instances.
 */
package com.elsadex.instaxbod.ui

import events.LinkEvent
import io.reactivex.functions.Predicate

object InstanceFilter : Predicate<Any> {
    override fun test(item: Any): Boolean = item is LinkEvent
}
