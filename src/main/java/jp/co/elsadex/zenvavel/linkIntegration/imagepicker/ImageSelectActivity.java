/*
 * Subclasses the library image picker so that choosing a photo copies it to "img_for_fg.jpg" and
 * opens EditImageActivityZenvavel with request code 2. autoscaleEnabled is read from the launch
 * intent in onStart and passed on to the editor, and crop-modify mode is always false from here.
 * On an OK result the activity finishes with its own launch intent, carrying the copied file's URI
 * under the picker's image path key and the edited path. The launching flag blocks duplicate
 * selections, and capturedUri survives state save and restore so the result can still report it
 * after the activity is recreated.
 */
package jp.co.elsadex.zenvavel.linkIntegration.imagepicker;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import app.imagepicker.fragments.ImagePickerActivityConfiguration;

import imagepicker.ImagePickerUtil;

import java.util.HashMap;

import jp.co.elsadex.imagepickerlibrary.v2.ImagePickerActivity;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import app.media2.BitmapUtil;

import jp.co.elsadex.imagepickerlibrary.model.Photo;

/**
 * ImagePickerActivity is the main entry of the image picker.
 * if user has selected an image this activity will launch the EditImageActivityZenvavel
 * for editing the image.
 *
 */
public final class ImageSelectActivity extends ImagePickerActivity {
    /**
     * Copied from the launch intent's "intent_extra_autoscale_enabled" extra on every onStart.
     */
    private boolean autoscaleEnabled;
    private boolean launching;
    /**
     * URI of the copied photo, reported back alongside the edited path when the editor returns OK.
     */
    private Uri capturedUri;
    private HashMap _$_findViewCache;

    @Override
    public void onPhotoSelected(Photo photo) {
        // Stops a second selection from starting another save and editor launch before this one
        // returns. onResume, or a photo that can't be copied, clears the flag.
        if(!launching) {
            launching = true;
            // Set just for the duration of the copy and cleared again as soon as it returns.
            getWindow().setFlags(16, 16);
            // Copies the chosen photo into a file named img_for_fg.jpg; a null result means the
            // copy failed.
            Uri fileUri = ImagePickerUtil.savePhotoWithDefaults(ImagePickerUtil.Companion.getSharedInstance(), this, photo, "img_for_fg.jpg", 0, 8, (Object)null);
            capturedUri = fileUri;
            getWindow().clearFlags(16);
            // A picture that could not be copied opens nothing, and the picker takes another tap.
            if (fileUri == null) {
                launching = false;
                return;
            }
            // The editor sets this flag back to true when an edit is confirmed.
            BitmapUtil.INSTANCE.setDebugEnabled(false);
            // Request code 2 is the only code onActivityResult acts on.
            Intent intent = EditImageActivityZenvavel.Companion.createIntent(this, fileUri, autoscaleEnabled, false);
            startActivityForResult(intent, 2);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled edit changes nothing here and leaves the picker open for another selection.
        if(requestCode == 2 && resultCode == RESULT_OK) {
            // A result without data passes a null edited path.
            String editedimagePath = data != null ? data.getStringExtra("edited_image_path") :null;
            this.getIntent().putExtra(ImagePickerActivity.Companion.getImagePathKey(), String.valueOf(capturedUri));
            this.getIntent().putExtra("edited_image_path",editedimagePath);
            // Returns the picker's own launch intent, which also still holds the autoscale extra
            // and the configuration bundle.
            this.setResult(RESULT_OK, this.getIntent());
            this.finish();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs when the editor returns, including after a cancel, so a fresh selection can
        // start.
        launching = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Kept across recreation so a result that arrives after a restore can still report the
        // copied file.
        outState.putParcelable("captured_uri", capturedUri);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        capturedUri = savedInstanceState.getParcelable("captured_uri");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Intent intent = this.getIntent();
        Boolean autoscale;
        if(intent != null) {
            autoscale = intent.getBooleanExtra("intent_extra_autoscale_enabled", false);
        } else {
            autoscale = null;
        }

        Intrinsics.checkNotNull(autoscale);
        autoscaleEnabled = autoscale.booleanValue();
    }

    @Override
    public View findCachedViewById(int id) {
        if(this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        View view = (View)this._$_findViewCache.get(id);
        if(view == null) {
            view = this.findViewById(id);
            this._$_findViewCache.put(id, view);
        }

        return view;
    }

    public static final class Companion {
        /**
         * Stores the configuration as a Serializable under "configuration", next to the autoscale
         * flag that onStart reads.
         */
        public final Intent createIntent(Context context, ImagePickerActivityConfiguration configuration, boolean autoscaleEnabled) {
            Intent intent = new Intent(context, ImageSelectActivity.class);
            intent.putExtra("intent_extra_autoscale_enabled", autoscaleEnabled);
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

    public static final ImageSelectActivity.Companion Companion = new ImageSelectActivity.Companion((DefaultConstructorMarker)null);

    public static Intent createIntent(Context context, ImagePickerActivityConfiguration configuration, boolean autoscaleEnabled) {
        return Companion.createIntent(context, configuration, autoscaleEnabled);
    }
}
