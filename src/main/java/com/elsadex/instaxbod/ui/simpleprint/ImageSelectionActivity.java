/*
 * Lets the user pick one photo for a simple print, copies it to a local file and opens the edit
 * screen with its URI. The pickerOpen flag admits one selection at a time: onPhotoSelected sets
 * it, and a failed copy or onResume clears it, so taps made while the edit screen is starting are
 * dropped. onStart also reports the device's media count, rounded to hundreds. It does this only
 * while the application's isDemoMode flag is still false, and it sets that flag.
 */
package com.elsadex.instaxbod.ui.simpleprint;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.elsadex.instaxbod.WeldevikApplication;
import analytics2.AnalyticsTracker2;
import app.weldevik.state.ImagePickCounter;
import com.elsadex.instaxbod.ui.EditScreenActivity;

import java.util.HashMap;

import imagepicker.ImagePickerUtil;
import jp.co.elsadex.imagepickerlibrary.model.Photo;
import jp.co.elsadex.imagepickerlibrary.v2.ImagePickerActivity;
import app.imagepicker.fragments.ImagePickerActivityConfiguration;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ImageSelectionActivity extends ImagePickerActivity {
    public static final Companion companion = new Companion(null);
    /**
     * True from an accepted selection until the activity resumes or the copy returns null.
     */
    private boolean pickerOpen;
    private HashMap viewCache;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Carries only the picker configuration, as a Serializable under "configuration"; no print
         * type is needed here.
         */
        public final Intent createIntent(Context context, ImagePickerActivityConfiguration configuration) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            Intrinsics.checkParameterIsNotNull(configuration, "configuration");
            Intent intent = new Intent(context, ImageSelectionActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("configuration", configuration);
            intent.putExtras(bundle);
            return intent;
        }
    }

    @Override
    public void onPhotoSelected(Photo photo) {
        Intrinsics.checkParameterIsNotNull(photo, "photo");
        // Ignore further selections until the activity resumes again or the copy fails
        if (!this.pickerOpen) {
            this.pickerOpen = true;
            // Block touches while the selected image is written to a file
            getWindow().setFlags(16, 16);
            Uri imageUri = ImagePickerUtil.getInstance().savePhoto(this, photo, "imgtoedit.png", 1600);
            getWindow().clearFlags(16);
            // A picture that could not be copied opens nothing, and the picker takes another tap.
            if (imageUri == null) {
                this.pickerOpen = false;
                return;
            }
            String uri = imageUri.toString();
            Intrinsics.checkExpressionValueIsNotNull(uri, "uri1.toString()");
            // pickerOpen stays true here, so any selection made before this activity resumes again
            // is ignored.
            EditScreenActivity.launchSimplePrint(this, uri);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from the edit screen, or any other resume, lets the next selection through.
        this.pickerOpen = false;
    }

    @Override
    protected void onStart() {
        WeldevikApplication.Companion app = WeldevikApplication.companion;
        // Record the number of images on the device, in hundreds, only once
        if (!app.isDemoMode()) {
            // The flag is set before tracking, so later onStart calls skip the count even if the
            // tracking call throws.
            app.setDemoMode(true);
            // The count is divided by 100 as a float and rounded half-to-even by Math.rint. For
            // example, 1,250 items gives 12.5 and reports 12, while 1,350 gives 13.5 and reports
            // 14.
            AnalyticsTracker2.INSTANCE.trackImagePickerCount(ImagePickCounter.IMAGES_COUNT_BY_100, (int) ((float) Math.rint(((float) ImagePickerUtil.getInstance().countMedia(this, false)) / 100.0f)));
        }
        super.onStart();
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
