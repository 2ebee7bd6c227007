/*
 * RxJava predicate that passes only items that are ColorEvent instances.
 */
package com.elsadex.instaxbod.ui.settings

import events.ColorEvent
import io.reactivex.functions.Predicate

object ResultTypeFilter : Predicate<Any> {
    override fun test(t: Any): Boolean {
        return t is ColorEvent
    }
}
