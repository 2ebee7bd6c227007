/*
 * Forwards a fixed index, setting function and flag unchanged to the activity's applyS4 each time
 * it is invoked.
 */
package com.elsadex.instaxbod.ui

internal class DeferredUpdateAction(
    private val activity: EditScreenActivity,
    private val index: Int,
    private val setting: (Any?, Any?) -> Unit,
    private val flag: Boolean,
) : () -> Unit {
    override operator fun invoke() {
        activity.applyS4(index, setting, flag)
    }
}
