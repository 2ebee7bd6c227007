/*
 * Updates stickers according to print type: combination prints redraw their fragment's stickers,
 * and any other type removes the selected sticker.
 */
package com.elsadex.instaxbod.ui

import app.combination.CombinationPrintFragment
import app.image.PrintCategory

internal class PrintTypeDispatchAction(
    private val activity: EditScreenActivity,
) : () -> Unit {
    override operator fun invoke() {
        // For COMBINATION the fragment must be a CombinationPrintFragment, or the cast throws.
        if (activity.printType == PrintCategory.COMBINATION) {
            (activity.fragment as CombinationPrintFragment).redrawStickers()
        } else {
            activity.stickerEditor.removeSelected()
        }
    }
}
