/*
 * Runs on the main looper after ThumbnailLoadListener posts it, fetching the MediaStore thumbnail
 * for the listener's video id into its view and printing any exception.
 */
package imagepicker;

final class BitmapPostRunnable implements Runnable {

    final ThumbnailLoadListener listener;

    BitmapPostRunnable(ThumbnailLoadListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        try {
            ThumbnailLoadListener loader = this.listener;
            loader.view.setImageBitmap(ImagePickerUtil.getVideoThumbnail(loader.util, loader.context, loader.videoId));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
