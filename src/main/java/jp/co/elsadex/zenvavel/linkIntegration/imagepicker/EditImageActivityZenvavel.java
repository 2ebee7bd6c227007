/*
 * Lets the user rotate and crop the image whose file URI arrives in the "image_uri" extra, then
 * returns the result path under "edited_image_path". There are two editors. With
 * "image_autoscale_enabled", the image is decoded down to a longest side near 2048, saved as a
 * temp PNG and loaded into UCropImageView; otherwise CustomCropView loads the file as given. In
 * "image_is_modify_crop_mode", the editor starts from a Matrix built from
 * BitmapUtil.INSTANCE.getMatrixValues(), and on confirm the editor's matrix is written back into
 * that same array. The processing flag makes back, cancel, rotate and confirm do nothing while the
 * UCrop save is running.
 */
package jp.co.elsadex.zenvavel.linkIntegration.imagepicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.HashMap;

import jp.co.elsadex.zenvavel.linkIntegration.components.CustomCropView;
import jp.co.elsadex.zenvavel.linkIntegration.components.UCropImageView;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import app.media2.BitmapUtil;
import app.media2.ImageFileStore;

import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

/**
 * EditImageActivityZenvavel is called when user has selected an image.
 * This allows the user to edit the selected image: rotate and scale or crop image.
 *
 */
public final class EditImageActivityZenvavel extends AppCompatActivity {

    /**
     * Chooses the editor for the whole session. It is read from the intent once in onCreate and
     * checked again by each rotate and confirm handler.
     */
    private boolean autoscaleEnabled;
    /**
     * Read in onCreate only, to decide whether the editor starts from the stored matrix values.
     */
    private boolean cropModifyMode;
    /**
     * Set only on the autoscale confirm path, and cleared by both the success and the failure crop
     * callbacks.
     */
    private boolean processing; // This is used to wait for UCrop save to finish before exiting activity
    /**
     * Maps each view id to the view found for it; created lazily by findViewCached.
     */
    private HashMap _$_findViewCache;

    /**
     * Finishes with RESULT_CANCELED and an empty intent, so the caller receives no path.
     */
    private final void finishWithCancel() {
        Intent intent = new Intent();
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    /**
     * Reads only the bounds first, then decodes either at full size or with a power-of-two sample
     * size followed by a resize to maxSize by maxSize.
     */
    private final Bitmap decodeScaledBitmap(String filePath, int maxSize) {
        Bitmap b;
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, o);
        o.inJustDecodeBounds = false;
        // An image already within maxSize on both sides is decoded without sampling or resizing.
        if (o.outWidth <= maxSize && o.outHeight <= maxSize) {
            b = BitmapFactory.decodeFile(filePath, o);
        } else {
            int longest = Math.max(o.outWidth, o.outHeight);
            int sample = 1;
            // Doubles the sample size only while the halved image would still be at least maxSize,
            // so sampling never takes the longest side below maxSize. Example: 6000x4000 with 2048
            // gives sample 2, a 3000x2000 decode, and then the resize.
            while (longest / (sample * 2) >= maxSize) {
                sample *= 2;
            }
            o.inSampleSize = sample;
            b = BitmapFactory.decodeFile(filePath, o);
            b = BitmapUtil.INSTANCE.resizeBitmap(b, (float)maxSize, (float)maxSize);
        }
        // EXIF rotation is applied after scaling on both branches, so it works on the smaller
        // bitmap.
        b = BitmapUtil.INSTANCE.applyExifRotation(filePath, b);
        return b;
    }

    /**
     * Runs from onCreate and again on every window focus gain, through onWindowFocusChanged.
     */
    private final void hideSystemUi() {
        // This snippet hides the system bars.
        Window win = this.getWindow();
        View decorView;
        if (win != null) {
            decorView = win.getDecorView();
        } else {
            decorView = null;
        }

        if (decorView != null) {
            decorView.setSystemUiVisibility(4102);
        }

    }

    @Override
    public void onBackPressed() {
        // Back is ignored while a UCrop save is pending, so the activity stays open until a crop
        // callback finishes it.
        if(processing){
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView, which comes a few lines
        // below.
        requestWindowFeature(1);
        getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
        this.hideSystemUi();
        setContentView(LayoutIds.activityEditImage);
        ProgressBar loadingCircle = (ProgressBar)findViewCached(ViewIds.loadingCircle);
        // The spinner stays hidden until an autoscale confirm starts the save.
        loadingCircle.setVisibility(View.GONE);
        Intent intent = getIntent();
        String imagePath = null;
        // The string comes from Companion.createIntent, which stores String.valueOf of the file
        // Uri.
        Uri uri = Uri.parse(intent != null ? intent.getStringExtra("image_uri") : null);
        Intent modeIntent = getIntent();
        if(modeIntent != null) {
            this.autoscaleEnabled = modeIntent.getBooleanExtra("image_autoscale_enabled", false);
            this.cropModifyMode = modeIntent.getBooleanExtra("image_is_modify_crop_mode", false);
        }
        // An unreadable file returns before any click listener is attached, so the dialog's OK
        // button is the only control that does anything.
        if(!isImageReadable(uri)) {
            showInvalidImageDialog();
            return;
        }
        Matrix matrix = null;
        // Rebuilds the previous transform from the shared matrix values, so the editor reopens in
        // the state saved at the last confirm.
        if(cropModifyMode) {
            matrix = new Matrix();
            matrix.setValues(BitmapUtil.INSTANCE.getMatrixValues());
        }

        // Autoscale path: hides CustomCropView and feeds UCropImageView a downscaled copy saved as
        // temp.png in the temp folder instead of the original file.
        if (autoscaleEnabled) {
            CustomCropView cropView = (CustomCropView)findViewCached(ViewIds.cropView);
            cropView.setVisibility(View.GONE);
            if (uri != null) {
                imagePath = uri.getPath();
            }
            // Throws when the URI has no path, since decodeScaledBitmap needs a file path.
            Intrinsics.checkNotNull(imagePath);
            Bitmap scaledownbitmap = this.decodeScaledBitmap(imagePath, 2048);
            if(scaledownbitmap != null) {
                UCropImageView ucropView = (UCropImageView)findViewCached(ViewIds.ucropImageView);

                Uri scaledown =
                        ImageFileStore.INSTANCE.saveBitmap(scaledownbitmap,
                                ImageFileStore.INSTANCE.getTempFolder(this), "temp.png");

                ucropView.setImageUri(scaledown, matrix, null);
                View ucropContainer = findViewCached(ViewIds.ucropImageView);
                ucropContainer.setVisibility(View.VISIBLE);

            }else{
                // Unlike the unreadable-file case, this branch still falls through to
                // setupClickListeners.
                Log.i("xxy", "scaledownbitmap null: ");
                showInvalidImageDialog();
            }

        } else {
            CustomCropView cropView = (CustomCropView)findViewCached(ViewIds.cropView);
            // CustomCropView reports load failure through its boolean result, which triggers the
            // same dialog.
            if(!cropView.loadImage(uri, matrix)) {
                showInvalidImageDialog();
            }
        }
        this.setupClickListeners();
    }

    /**
     * A bounds-only decode leaves outWidth and outHeight at -1 when BitmapFactory cannot decode
     * the file, so any non-negative pair counts as readable.
     */
    private final boolean isImageReadable(Uri fileuri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        String imagePath = fileuri != null ? fileuri.getPath() : null;
        BitmapFactory.decodeFile(imagePath, options);
        return options.outHeight >= 0 && options.outWidth >= 0;
    }

    /**
     * The dialog cannot be cancelled by back or by an outside touch. OK finishes without setting a
     * result, so the caller sees RESULT_CANCELED.
     */
    private final void showInvalidImageDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder((Context)this);
        builder.setTitle((CharSequence)"");
        builder.setMessage(StringIds.invalidImageMessage);
        builder.setPositiveButton((CharSequence)this.getString(StringIds.ok), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int which) {
                finish();
            }
        });
        builder.setCancelable(false);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Each of the four handlers returns at once while processing is true. Rotate and confirm act
     * on whichever editor autoscaleEnabled selected.
     */
    private final void setupClickListeners() {
        ((ImageButton)findViewCached(ViewIds.cancelButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                if(processing){
                    return;
                }
                finishWithCancel();
            }
        });
        ((ImageButton)findViewCached(ViewIds.rotateLeftButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                if (processing) {
                    return;
                }
                // Rotates in 90-degree steps; a negative angle turns left and a positive angle
                // turns right.
                if(autoscaleEnabled) {
                    ((UCropImageView)findViewCached(ViewIds.ucropImageView)).rotateImage(-90);
                    return;
                }
                ((CustomCropView) findViewCached(ViewIds.cropView)).rotateImage(-90);
            }
        });
        ((ImageButton)findViewCached(ViewIds.rotateRightButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                if (processing) {
                    return;
                }
                if(autoscaleEnabled) {
                    ((UCropImageView)findViewCached(ViewIds.ucropImageView)).rotateImage(90);
                    return;
                }
                ((CustomCropView)findViewCached(ViewIds.cropView)).rotateImage(90);
            }
        });
        ((ImageButton)findViewCached(ViewIds.confirmButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                if (processing) {
                    return;
                }

                ImageButton confirmButton = (ImageButton)EditImageActivityZenvavel.this.findViewCached(ViewIds.confirmButton);
                // The confirm listener is removed before any work starts, so a second tap cannot
                // start another crop; each path below then finishes the activity.
                confirmButton.setOnClickListener(null);

                if(autoscaleEnabled){
                    ProgressBar loadingCircle =
                            (ProgressBar)EditImageActivityZenvavel.this.findViewCached(ViewIds.loadingCircle);
                    loadingCircle.setVisibility(View.VISIBLE);
                    // Blocks back and every button until one of the crop callbacks clears the
                    // flag.
                    EditImageActivityZenvavel.this.processing = true;

                    ConstraintLayout constraintLayout = (ConstraintLayout)
                            EditImageActivityZenvavel.this.findViewCached(ViewIds.constraintLayout);
                    // The measured height of the root constraint layout is passed to
                    // cropAndSaveImage along with the callback.
                    int height = constraintLayout.getMeasuredHeight();
                    ((UCropImageView)
                            findViewCached(ViewIds.ucropImageView)).cropAndSaveImage(
                        height, new UCropImageView.CropCallback() {
                        @Override
                        public void onCropSuccess(String it) {
                            ProgressBar loadingCircle =
                                    (ProgressBar)EditImageActivityZenvavel.this.findViewCached(ViewIds.loadingCircle);
                            loadingCircle.setVisibility(View.GONE);

                            Matrix imgMatrix = ((UCropImageView)findViewCached(ViewIds.ucropImageView)).getImgMatrix();
                            BitmapUtil instance = BitmapUtil.INSTANCE;
                            // Copies the editor's final matrix into the shared values array, where
                            // a later crop-modify launch reads its starting transform.
                            imgMatrix.getValues(instance.getMatrixValues());
                            // ImageSelectActivity sets this flag false before launching the
                            // editor, and each confirmed edit sets it true.
                            BitmapUtil.INSTANCE.setDebugEnabled(true);

                            EditImageActivityZenvavel.this.processing = false;

                            Intent intent = new Intent();
                            String imagePath = it;
                            intent.putExtra("edited_image_path", imagePath);
                            EditImageActivityZenvavel.this.setResult(RESULT_OK, intent);
                            EditImageActivityZenvavel.this.finish();
                        }

                        @Override
                        public void onCropFailure2(String error) {
                            ProgressBar loadingCircle = (ProgressBar)EditImageActivityZenvavel.this.findViewCached(ViewIds.loadingCircle);
                            loadingCircle.setVisibility(View.GONE);
                            // On failure the flag is cleared and the activity finishes as
                            // cancelled, so the caller receives no path.
                            EditImageActivityZenvavel.this.processing = false;

                            Log.i("CROP", ": onCropped Error " + error);
                            EditImageActivityZenvavel.this.finishWithCancel();
                        }
                    });
                }else{
                    // The CustomCropView path gets the cropped image URI and the matrix in place
                    // and finishes immediately, without the spinner or the processing flag.
                    String imagePath = ((CustomCropView)findViewCached(ViewIds.cropView)).getCroppedImageUri();
                    Intent intent = new Intent();
                    Matrix imgMatrix = ((CustomCropView)findViewCached(ViewIds.cropView)).getImgMatrix();
                    BitmapUtil instance = BitmapUtil.INSTANCE;

                    imgMatrix.getValues(instance.getMatrixValues());

                    BitmapUtil.INSTANCE.setDebugEnabled(true);

                    intent.putExtra("edited_image_path", imagePath);
                    EditImageActivityZenvavel.this.setResult(RESULT_OK, intent);
                    EditImageActivityZenvavel.this.finish();
                }
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            this.hideSystemUi();
        }

    }

    /**
     * Boxes the int id as a map key. A view that is not found is stored as null, so it is looked
     * up again on the next call.
     */
    public View findViewCached(int id) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        View view = (View)this._$_findViewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this._$_findViewCache.put(id, view);
        }

        return view;
    }

    public static final class Companion {
        /**
         * Puts the three extras that onCreate reads, with the Uri stored as its string form.
         */
        public final Intent createIntent(Context context, Uri fileUri, boolean autoscaleEnabled, boolean cropModifyMode) {
            Intent intent = new Intent(context, EditImageActivityZenvavel.class);
            intent.putExtra("image_uri", String.valueOf(fileUri));
            intent.putExtra("image_autoscale_enabled", autoscaleEnabled);
            intent.putExtra("image_is_modify_crop_mode", cropModifyMode);
            return intent;
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Single shared instance used by the static createIntent below and by callers such as
     * ImageSelectActivity.
     */
    public static final EditImageActivityZenvavel.Companion Companion = new EditImageActivityZenvavel.Companion((DefaultConstructorMarker)null);

    public static Intent createIntent(Context context, Uri fileUri, boolean autoscaleEnabled, boolean cropModifyMode) {
        return Companion.createIntent(context, fileUri, autoscaleEnabled, cropModifyMode);
    }
}
