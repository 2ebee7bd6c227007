/*
 * Glide listener that loadUri attaches, holding the view and a MediaStore id for falling back to a
 * video thumbnail. On failure it clears the view and, when videoId is set, posts a
 * BitmapPostRunnable to the main looper, which reads the thumbnail through ImagePickerUtil and
 * sets it. Returning true tells Glide the failure is handled, so no error drawable is set.
 */
package imagepicker;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.GlideException;

import app.imagepicker.fragments.ColorTheme;

public final class ThumbnailLoadListener implements com.bumptech.glide.request.RequestListener {

    final ImagePickerUtil util;
    final Context context;
    final ColorTheme colorTheme;
    final ImageView view;
    final String videoId;

    ThumbnailLoadListener(ImagePickerUtil util, Context context, ColorTheme colorTheme, ImageView view, String videoId) {
        this.util = util;
        this.context = context;
        this.colorTheme = colorTheme;
        this.view = view;
        this.videoId = videoId;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, com.bumptech.glide.request.target.Target target, boolean isFirstResource) {
        this.view.setImageBitmap(null);
        if (this.videoId != null) {
            new Handler(Looper.getMainLooper()).post(new BitmapPostRunnable(this));
        }
        util.getCallback();
        return true;
    }

    @Override
    public boolean onResourceReady(Object resource, Object model, com.bumptech.glide.request.target.Target target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
        return onDrawableReady((Drawable) resource, model, target, dataSource, isFirstResource);
    }

    /**
     * Returning false lets Glide set the loaded drawable on the view itself.
     */
    public boolean onDrawableReady(Drawable drawable, Object model, com.bumptech.glide.request.target.Target target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
        return false;
    }
}
