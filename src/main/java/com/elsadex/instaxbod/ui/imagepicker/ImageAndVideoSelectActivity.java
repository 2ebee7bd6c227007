/*
 * Lets the user pick a still image or a video and passes it on. It either opens an editor or a
 * movie preview, or, when launched for a result, returns a URI to the caller. onPhotoSelected
 * reads the for-result flag from the launching intent and then takes the photo path or the video
 * path. isHandlingPhoto blocks repeat selections until onResume, or a photo that can't be
 * copied, clears it. The Companion builds the launching intents. onStart reports a rounded media
 * count and switches demo mode on, so the count is not reported again while that mode stays on.
 */
package com.elsadex.instaxbod.ui.imagepicker;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import com.elsadex.instaxbod.WeldevikApplication;
import com.elsadex.instaxbod.ui.EditScreenActivity;
import com.elsadex.instaxbod.ui.movieprint.MoviePreviewActivity;

import jp.co.elsadex.imagepickerlibrary.model.Photo;
import imagepicker.ImagePickerUtil;
import analytics3.ShootMode;
import app.imagepicker.fragments.ImagePickerActivityConfiguration;
import print.PrintTypeInfo;
import app.image.PrintCategory;
import analytics4.ScreenTracker;
import analytics2.AnalyticsTracker2;
import app.weldevik.state.ImagePickCounter;

import java.util.LinkedHashMap;
import java.util.Map;

import jp.co.elsadex.imagepickerlibrary.v2.ImagePickerActivity;

/**
 * Handles image/video selection from picker
 */
public final class ImageAndVideoSelectActivity extends ImagePickerActivity {

    /**
     * Single instance through which callers launch this screen.
     */
    public static final Companion companion = new Companion();

    /**
     * Set when a selection starts to be handled and cleared in onResume (or when the photo can't
     * be copied), so a second tap during the copy or the screen launch is ignored.
     */
    private boolean isHandlingPhoto = false;
    /**
     * Refreshed from the paramIsForResult extra on each selection; that extra is set only by
     * Companion.startForResult.
     */
    private boolean isForResult = false;
    /**
     * Views found by findViewCached, keyed by resource id.
     */
    public Map viewCache;

    public ImageAndVideoSelectActivity() {
        viewCache = new LinkedHashMap<>();
    }

    /**
     * Copies the chosen image to a file, then either returns its URI or opens the matching editor.
     * The file name comes from the print type, or is imgtoedit.png when the extra or its file name
     * is null.
     */
    private final void openEditorForPhoto(final Photo photo) {
        final PrintTypeInfo typeInfo = (PrintTypeInfo) getIntent().getParcelableExtra("paramPrintTypeInfo");
        String fileName = (typeInfo != null) ? typeInfo.getFileName() : null;
        if (fileName == null) {
            fileName = "imgtoedit.png";
        }

        // Block touches while the picked image is being copied
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        final Uri copiedUri = ImagePickerUtil.getInstance().savePhoto(this, photo, fileName, 1600);
        // The flag is cleared as soon as savePhoto returns, so touches are blocked only while the
        // copy runs on this thread.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        // A picture that could not be copied opens nothing, and the picker takes another tap.
        if (copiedUri == null) {
            isHandlingPhoto = false;
            return;
        }

        // In result mode the copied URI goes back under dataImagePickUri with STILL as its source,
        // and no editor is opened.
        if (isForResult) {
            final Intent outIntent = new Intent();
            outIntent.putExtra("dataImagePickUri", copiedUri.toString());
            outIntent.putExtra("imageSource", ShootMode.STILL);
            setResult(RESULT_OK, outIntent);
            finish();
            return;
        }

        if (typeInfo == null) {
            EditScreenActivity.launchSimplePrint(this, copiedUri.toString(), null, ShootMode.STILL);
            return;
        }

        // COMBINATION and TEMPLATE pass the print type's id to their own editor entry points.
        // Every other category opens the generic edit screen, as a missing print type does.
        switch (typeInfo.getCategory()) {
            case COMBINATION:
                final int combinationId = typeInfo.getId();
                EditScreenActivity.launchCombination(this, copiedUri.toString(), combinationId, ShootMode.STILL);
                break;
            case TEMPLATE:
                final int templateId = typeInfo.getId();
                EditScreenActivity.launchTemplate(this, copiedUri.toString(), templateId, ShootMode.STILL);
                break;
            default:
                EditScreenActivity.launchSimplePrint(this, copiedUri.toString(), null, ShootMode.STILL);
        }
    }

    /**
     * Gets a path for the chosen video and opens the movie preview, launching it for a result when
     * this screen was opened for one. A video with a URI is first copied to videotoedit.mp4 and
     * the copy's result is used as the path. Without a URI, the photo's own path is used.
     */
    private final void openVideoPreview(final Photo photo) {
        final Uri originalUri = photo.getUri();
        final String videoPath;

        if (originalUri != null) {
            final ImagePickerUtil helper = ImagePickerUtil.getInstance();
            videoPath = String.valueOf(helper.saveImage(this, originalUri, "videotoedit.mp4", false, 0));
        }
        else {
            videoPath = photo.getPath();
        }

        final PrintTypeInfo typeInfo = (PrintTypeInfo) getIntent().getParcelableExtra("paramPrintTypeInfo");

        if (isForResult) {
            MoviePreviewActivity.Companion.startMovieForResult(this, videoPath, typeInfo);
        }
        else {
            MoviePreviewActivity.Companion.startMovie(this, videoPath, typeInfo, false);
        }
    }

    @Override
    public void onPhotoSelected(final Photo photo) {
        if (isHandlingPhoto) return;

        // The flag is read per selection, just before either path needs it.
        isForResult = getIntent().getBooleanExtra("paramIsForResult", false);
        isHandlingPhoto = true;

        if (photo.isVideo()) {
            openVideoPreview(photo);
        }
        else {
            openEditorForPhoto(photo);
        }

    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // An OK result with request code 1002 carries a frame taken from a video, and it is passed
        // on as the picked image with VIDEO as its source. When the extra is missing, the screen
        // still finishes but sets no result. All other results go to the superclass.
        if ((requestCode == 1002) && (resultCode == RESULT_OK)) {
            final String videoFrameUri = (data != null) ? data.getStringExtra("dataVideoFrameUri") : null;

            if (videoFrameUri != null) {
                final Intent outIntent = new Intent();
                outIntent.putExtra("dataImagePickUri", videoFrameUri);
                outIntent.putExtra("imageSource", ShootMode.VIDEO);
                setResult(RESULT_OK, outIntent);
            }
            finish();
        }
        else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables selection whenever this screen comes back to the foreground.
        isHandlingPhoto = false;
    }

    @Override
    protected void onStart() {
        final PrintTypeInfo typeInfo = (PrintTypeInfo) getIntent().getParcelableExtra("paramPrintTypeInfo");

        final WeldevikApplication.Companion app = WeldevikApplication.companion;

        // Runs only when demo mode is off and the print type's category is SIMPLE_PRINT. Turning
        // demo mode on here stops it from running again while that mode stays on.
        if (!app.isDemoMode() && ((typeInfo != null) ? typeInfo.getCategory() : null) == PrintCategory.SIMPLE_PRINT) {
            app.setDemoMode(true);

            final ImagePickerUtil helper = ImagePickerUtil.getInstance();

            // The count is reported in hundreds, rounded half to even by rint. For example, 250
            // items gives 2.5, which becomes 2, and 149 gives 1.49, which becomes 1.
            final float countOf100 = helper.countMedia(this, false) / 100.0f;
            final int countOf100Int = (int) (float) Math.rint(countOf100);

            AnalyticsTracker2.INSTANCE.trackImagePickerCount(ImagePickCounter.IMAGES_COUNT_BY_100, countOf100Int);
        }

        super.onStart();
    }

    /**
     * Looks a view up once and caches it. A view that is not found is not cached, so later calls
     * search again.
     */
    @Override
    public View findCachedViewById(final int id) {
        final Map cache = viewCache;
        View view = (View) cache.get(id);
        if (view == null) {
            view = findViewById(id);
            if (view != null) {
                cache.put(id, view);
            }
            else {
                view = null;
            }
        }

        return view;
    }

    public static final class Companion {

        /**
         * Opens the picker as a normal screen. Without paramIsForResult, a selection starts an
         * editor or a preview instead of returning a result.
         */
        public final void start(final Context context,
                                final ImagePickerActivityConfiguration config,
                                final PrintTypeInfo typeInfo) {

            final Intent intent = new Intent(context, ImageAndVideoSelectActivity.class);

            final ScreenTracker tracker = new ScreenTracker();
            tracker.trackImageAndVideoSelection();

            final Bundle bundle = new Bundle();
            bundle.putSerializable("configuration", config);

            intent.putExtras(bundle);
            intent.putExtra("paramPrintTypeInfo", typeInfo);
            context.startActivity(intent);
        }

        /**
         * Opens the picker from a fragment with request code 1001 and paramIsForResult set, so the
         * picked URI comes back to that fragment's result callback.
         */
        public final void startForResult(final Fragment fragment,
                                         final ImagePickerActivityConfiguration config,
                                         final PrintTypeInfo typeInfo) {

            final ScreenTracker tracker = new ScreenTracker();
            tracker.trackImageAndVideoSelection();

            final Intent intent = new Intent(fragment.getActivity(), ImageAndVideoSelectActivity.class);
            final Bundle bundle = new Bundle();
            bundle.putSerializable("configuration", config);

            intent.putExtras(bundle);
            intent.putExtra("paramPrintTypeInfo", typeInfo);
            intent.putExtra("paramIsForResult", true);
            fragment.startActivityForResult(intent, 1001);
        }
        private Companion() {}

    }

}
