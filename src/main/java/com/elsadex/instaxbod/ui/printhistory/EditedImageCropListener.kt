package com.elsadex.instaxbod.ui.printhistory

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.elsadex.instaxbod.components.CustomImageView.CropResultCallbacks
import app.log.LogHub

/**
 * Handles the crop result of the edited image: saves the larger of the original and cropped
 * bitmaps to the gallery, or reports an error when no cropped image is available.
 */
internal class EditedImageCropListener(
    private val originalBitmap: Bitmap,
    private val activity: PrintHistorySaveToGalleryActivity,
    private val overlayBitmap: Bitmap,
) : CropResultCallbacks {
    override fun onSuccess(imagePath: String?, isNullValue: Boolean) {
        imagePath?.let {
            var finalBitmap = originalBitmap

            LogHub.instance.logInfo("Save to gallery editedImagePath ucrop : $it ")
            val croppedBitmap = BitmapFactory.decodeFile(it)

            // The cropped bitmap replaces the original when it is at least as wide, so equal
            // widths favour the cropped one.
            if (finalBitmap.width <= croppedBitmap.width) {
                finalBitmap = croppedBitmap
            }
            // Videos and images are saved through different paths
            if (activity.currentMediaKind == MediaKind.VIDEO) {
                activity.saveWithBackgroundFromFile(finalBitmap, image = overlayBitmap)
            } else {
                activity.saveWithBackground(finalBitmap, image = overlayBitmap)
            }
            // Progress is dismissed only after the save call has returned.
            activity.dismissProgress()
            activity.finishSaving()
        } ?: run {
            LogHub.instance.logInfo("processBackgroundImageAndSaveToGallery :onCropped  imagePath is not available ")
            // A null path is reported as a save error instead of saving anything.
            activity.reportSaveError(true)
        }
    }

    override fun onError(error: String) {
        // Crop errors are reported the same way as a missing path.
        LogHub.instance.logError("Error in edited image $error ")
        activity.reportSaveError(true)
    }
}
