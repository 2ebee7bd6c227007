package com.elsadex.instaxbod.ui.settings

import events.ColorEvent
import sf.e_2

object ResultCaster : e_2<Any, ColorEvent> {
    override fun a(obj: Any): ColorEvent {
        // Throws ClassCastException for anything that is not a ColorEvent.
        return obj as ColorEvent
    }
}
