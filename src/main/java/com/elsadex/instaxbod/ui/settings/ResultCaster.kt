/*
 * RxJava mapper that casts each item to ColorEvent; other items throw ClassCastException.
 */
package com.elsadex.instaxbod.ui.settings

import events.ColorEvent
import io.reactivex.functions.Function

object ResultCaster : Function<Any, ColorEvent> {
    override fun apply(obj: Any): ColorEvent {
        return obj as ColorEvent
    }
}
