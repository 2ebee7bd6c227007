/*
 * Resets the shared LUT filter while MainActivity.isHoldingLut is set, then clears the flag and
 * requests garbage collection.
 */
package com.elsadex.instaxbod.ui

import app.lut.WeldevikLutFilter

class ReleaseThread internal constructor() : Thread() {
    override fun run() {
        MainActivity.isHoldingLut = true
        val lutFilters = WeldevikLutFilter.Companion
        lutFilters.instance.reset()
        MainActivity.isHoldingLut = false
        System.gc()
    }
}
