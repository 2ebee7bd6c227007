/*
 * Lets the user pick one photo for a template print, copies it to a local file and opens the edit
 * screen for the chosen template. createIntent stores the template id under "param1" beside the
 * serialized picker configuration. onPhotoSelected reads the id back and keeps the window
 * untouchable during the copy. It then passes the file URI and the id to
 * EditScreenActivity.launchTemplate, or stops quietly if the copy returned null.
 */
package com.elsadex.instaxbod.ui.templateprint;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.elsadex.instaxbod.ui.EditScreenActivity;

import java.util.HashMap;

import imagepicker.ImagePickerUtil;
import jp.co.elsadex.imagepickerlibrary.model.Photo;
import jp.co.elsadex.imagepickerlibrary.v2.ImagePickerActivity;
import app.imagepicker.fragments.ImagePickerActivityConfiguration;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ImageSelectionForTemplateActivity extends ImagePickerActivity {
    public static final Companion companion = new Companion(null);
    private HashMap viewCache;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * "param1" is the key onPhotoSelected reads, so both sides must change together.
         */
        public final Intent createIntent(Context context, ImagePickerActivityConfiguration configuration, int templateId) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            Intrinsics.checkParameterIsNotNull(configuration, "configuration");
            Intent intent = new Intent(context, ImageSelectionForTemplateActivity.class);
            intent.putExtra("param1", templateId);
            Bundle bundle = new Bundle();
            bundle.putSerializable("configuration", configuration);
            intent.putExtras(bundle);
            return intent;
        }
    }

    @Override
    public void onPhotoSelected(Photo photo) {
        Intrinsics.checkParameterIsNotNull(photo, "photo");
        // 0 is used when the intent has no "param1" extra.
        int intExtra = getIntent().getIntExtra("param1", 0);
        // Block touches while the selected image is written to a file
        getWindow().setFlags(16, 16);
        Uri imageUri = ImagePickerUtil.savePhotoWithDefaults(ImagePickerUtil.getInstance(), this, photo, "imgtoedit.png", 0, 8, null);
        // Cleared straight after the copy and before the null check, so input comes back when the
        // copy fails too.
        getWindow().clearFlags(16);
        // A picture that could not be copied opens nothing.
        if (imageUri == null) {
            return;
        }
        String uri = imageUri.toString();
        Intrinsics.checkExpressionValueIsNotNull(uri, "uri.toString()");
        EditScreenActivity.launchTemplate(this, uri, intExtra);
    }

    @Override
    public View findCachedViewById(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(viewId));
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(viewId);
        this.viewCache.put(Integer.valueOf(viewId), findViewById);
        return findViewById;
    }
}
