/*
 * Lets the user pick a video with the inherited picker and sends it on to MoviePreviewActivity. A
 * selection is saved through ImagePickerUtil to a fixed file name, and the returned URI, as a
 * string, starts the preview. photoPending stops a second selection from starting another save
 * until the screen resumes. onStart logs the media count in tens, but only while the
 * application-wide flag is unset. Companion.start builds the launch Intent with the picker
 * configuration but does not launch it.
 */
package com.elsadex.instaxbod.ui.movieprint;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import analytics2.AnalyticsTracker2;
import app.weldevik.state.ImagePickCounter;

import com.elsadex.instaxbod.WeldevikApplication;

import imagepicker.ImagePickerUtil;

import java.util.LinkedHashMap;
import java.util.Map;

import jp.co.elsadex.imagepickerlibrary.v2.ImagePickerActivity;

import jp.co.elsadex.imagepickerlibrary.model.Photo;

import app.imagepicker.fragments.ImagePickerActivityConfiguration;

import analytics4.ScreenTracker;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class MovieSelectionActivity extends ImagePickerActivity {
    public static final MovieSelectionActivity.Companion companion = new MovieSelectionActivity.Companion(null);
    private boolean photoPending;
    public Map viewCache;

    @Override
    public void onPhotoSelected(Photo photo) {
        // photoPending is set here and cleared only in onResume, so taps before the user returns
        // to this screen are dropped.
        if (!this.photoPending) {
            this.photoPending = true;
            // Ignore touches while the video is being copied
            this.getWindow().setFlags(16, 16);
            // The save runs synchronously on this thread, so touches come back only after it has
            // returned a URI.
            Uri uri = ImagePickerUtil.getInstance().savePhoto(this, photo, "videotoedit.mp4", 0);
            this.getWindow().clearFlags(16);
            String path = uri.toString();
            MoviePreviewActivity.Companion.startMovie(this, path, null, true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-arms onPhotoSelected each time the screen returns to the front.
        this.photoPending = false;
    }

    @Override
    protected void onStart() {
        WeldevikApplication.Companion appCompanion = WeldevikApplication.companion;
        if (!appCompanion.isVideoCountLogged()) {
            appCompanion.setVideoCountLogged(true);
            // Divides the count by ten and rounds to the nearest integer: 47 items gives 4.7,
            // which is logged as 5. Math.rint rounds halves to even, so 45 gives 4.
            int count = (int) (float) Math.rint((float) ImagePickerUtil.getInstance().countMedia(this, true) / 10);
            AnalyticsTracker2.INSTANCE.trackImagePickerCount(ImagePickCounter.VIDEOS_COUNT_BY_10, count);
        }
        super.onStart();
    }

    @Override
    public View findCachedViewById(int id) {
        Map cache = this.viewCache;
        // Only views that are found get cached, so an id with no view is searched again on every
        // call.
        View view = (View) cache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            if (view != null) {
                cache.put(id, view);
            } else {
                view = null;
            }
        }

        return view;
    }

    public MovieSelectionActivity() {
        this.viewCache = new LinkedHashMap<>();
    }

    public static final class Companion {
        public final Intent start(Context context, ImagePickerActivityConfiguration configuration) {
            new ScreenTracker().trackMovieSelection();
            // The configuration is stored as a Serializable extra under the key configuration, and
            // the caller must launch the returned Intent.
            Intent intent = new Intent(context, MovieSelectionActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("configuration", configuration);
            intent.putExtras(bundle);
            return intent;
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
