package com.elsadex.instaxbod.ui.printhistory

/**
 * Callback taking an int value that intentionally does nothing.
 */
internal object IgnoreIntCallback : (Int) -> Unit {

    /**
     * The int argument is received and discarded; no state is changed.
     */
    override fun invoke(state: Int) = Unit
}
