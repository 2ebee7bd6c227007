/*
 * Shows one picked image on a card, lets the user pan, zoom, rotate, recolour and filter it, and
 * turns the result into a file that is passed to a print completion. onCreateView builds the image
 * view, puts it in the card, works out the starting URI from the arguments and hands the card's
 * sub-views to the listener. loadImage then waits for layout before it corrects orientation and
 * loads the image. The fields originalUri, croppedUri and printType are shared state: changeFilter
 * caches an AUTO result in croppedUri and switches back to originalUri for other filters, and
 * onActivityResult replaces the image after the picker returns. requestPrint either decodes a
 * given path or captures and crops the card, then sendPrintData compresses the file and builds the
 * PrintedImageData for the completion.
 */
package simpleprint;


import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import com.elsadex.instaxbod.WeldevikApplication;
import com.elsadex.instaxbod.components.CustomImageView;
import com.elsadex.instaxbod.components.DialogHelper;
import com.elsadex.instaxbod.components.WeldevikCardView;
import com.elsadex.instaxbod.model.PrintedImageData;
import com.elsadex.instaxbod.ui.imagepicker.ImageAndVideoSelectActivity;
import com.elsadex.instaxminiLink.R;

import app.analytics.AnalyticsTracker;
import app.image.AnalyticsEvent;
import app.image.ImageRotator;
import app.image.ImageUtils;
import app.image.MediaSaver;
import app.image.PrintCategory;
import app.image.VideoStatus;
import app.imagepicker.fragments.ImagePickerActivityConfiguration;
import kotlin.jvm.internal.Intrinsics;
import app.res2.ResourceIds;

import printer.PrinterType;

import app.compress.ImageCompressor;

import app.print.PrintFragment;

import kotlin.Unit;
import androidx.core.view.ViewKt;

import print.PrintTypeInfo;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;

/**
 * A simple [Fragment] subclass.
 */
public final class SimplePrintFragment extends PrintFragment {

    /**
     * Factory instance whose newInstance stores "param1" and "param2" in the arguments bundle;
     * onCreateView, loadImage and prepareImage read those two keys.
     */
    public static final SimplePrintFragment.Factory factory = new SimplePrintFragment.Factory((DefaultConstructorMarker) null);

    /**
     * Holds views by id for findViewCached. onDestroyView clears it, so views from a destroyed
     * hierarchy are not returned later.
     */
    public Map viewCache = new LinkedHashMap();

    /**
     * URI of the image now on the card. Null means no image: hasImage returns false and
     * changeFilter completes at once. It is set from the arguments and from the picker result, and
     * it is cleared when loading fails.
     */
    private Uri originalUri;


    /**
     * URI of the AUTO-filtered image from ImageRotator. It is null until AUTO has run for the
     * current originalUri, and loadImage resets it so a new image gets its own AUTO result.
     */
    private Uri croppedUri;

    /**
     * Created in onCreateView and set as the card's content. Every use checks it and throws if it
     * is read before onCreateView has run.
     */
    private CustomImageView cardImageView;
    /**
     * Cache copy of the image named by param1, made in onCreateView and returned by
     * getUserSelectedUri.
     */
    private Uri userSelectedUri;

    /**
     * Last filter type applied. restoreOnUi reports it to the listener when an AUTO run is
     * dropped, so it still names the filter in effect.
     */
    private ImageUtils.FilterType printType = ImageUtils.FilterType.NONE;


    /**
     * Draws printBitmap on a white ARGB_8888 base the same size, then lays a capture of container
     * over it, stretched to the full image rectangle, and returns the result cut by cropTo34.
     * Example: with a 900x1200 print and a 300x400 container, the capture is scaled to 900x1200,
     * so the overlay lines up with the image edges.
     */
    private Bitmap composeBitmap(Bitmap printBitmap, RelativeLayout container) {
        Rect imageDimensions = new Rect(0, 0, printBitmap.getWidth(), printBitmap.getHeight());

        Bitmap bitmapBaseLayer = Bitmap.createBitmap(printBitmap.getWidth(), printBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmapBaseLayer);
        // The white fill makes any transparent pixels of the print bitmap come out white in the
        // composite.
        canvas.drawColor(Color.WHITE);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        canvas.drawBitmap(printBitmap, 0, 0, paint);
        // The container is captured with a transparent background (true), so only its drawn
        // content covers the image.
        canvas.drawBitmap(captureView(container, true), null, imageDimensions, paint);

        ImageUtils imageUtils1 = ImageUtils.INSTANCE;
        Intrinsics.checkNotNullExpressionValue(bitmapBaseLayer, "bitmap");
        return imageUtils1.cropTo34(bitmapBaseLayer);
    }

    /**
     * For air video prints, imagePath is replaced by a saved composite of croppingResult and the
     * QR overlay, and the plain path is kept as originalImagePath; for other types
     * originalImagePath is null. The chosen path is compressed at the preference quality into the
     * temp directory. With duplicateForGallery, the compressed file is copied under a UUID name,
     * and the data gets the copy's path first, the flag true and the compressed path last. Either
     * branch calls completion once before returning.
     */
    private void sendPrintData(boolean duplicateForGallery, VideoStatus printHistoryType, String imagePath, Bitmap croppingResult, final Function1 completion) {
        String originalImagePath;
        if (printHistoryType == VideoStatus.WELDEVIK_AIR_VIDEO) {
            // Air video prints use the card with its QR code overlay; the plain image path is passed along separately
            MediaSaver mediaSaver = MediaSaver.INSTANCE;
            Bitmap playerBitmap = composeBitmap(croppingResult, ((WeldevikCardView) this.findViewCached(ResourceIds.weldevikCardView)).getQRCodeViewHolder());
            Context it = this.getContext();
            Intrinsics.checkNotNull(it);
            // The composite is saved under "img_qr_print" in the temp directory, and its path is
            // what gets compressed from here on.
            String playerImagePath = String.valueOf(mediaSaver.saveBitmapToFile(playerBitmap, mediaSaver.getTempDirectory(it), "img_qr_print").getPath());
            originalImagePath = imagePath;
            imagePath = playerImagePath;
        } else {
            originalImagePath = null;
        }
        // Quality is read from preferences on each call, so a changed setting takes effect on the
        // next print.
        int imageQuality = WeldevikApplication.Companion.getPreferences().getImageQuality();
        MediaSaver mediaSaver = MediaSaver.INSTANCE;
        Context it = this.getContext();
        Intrinsics.checkNotNull(it);

        String compressPath = ImageCompressor.compress(imagePath, imageQuality, mediaSaver.getTempDirectory(it));
        if (duplicateForGallery) {
            Intrinsics.checkNotNullExpressionValue(compressPath, "compressedImgUri");
            String galleryIdentifier = createCopyPath(compressPath, UUID.randomUUID());
            PrintedImageData galleryData = new PrintedImageData(galleryIdentifier, originalImagePath, true, compressPath);
            completion.invoke(galleryData);
        } else {
            // The mask 12 sets the bits for the third and fourth parameters, so the false and null
            // passed there are replaced by the constructor's default values.
            PrintedImageData printData = new PrintedImageData(compressPath, originalImagePath, false, null, 12, (DefaultConstructorMarker) null);
            completion.invoke(printData);
        }

    }

    /**
     * Renders view at its measured size into a new ARGB_8888 bitmap, then draws each extra view on
     * top at the same origin with no offset. The view must already be measured: a width or height
     * of 0 makes Bitmap.createBitmap throw. With isBackgroundTransparent false the bitmap is
     * filled white first.
     */
    private Bitmap captureView(View view, boolean isBackgroundTransparent, View... otherViews) {
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (!isBackgroundTransparent) {
            canvas.drawColor(Color.WHITE);
        }
        view.draw(canvas);

        // Extra views are drawn in argument order, so later ones cover earlier ones. requestPrint
        // relies on this to put the drawing layer and then the text layer over the content.
        for (View anyView : otherViews) {
            anyView.draw(canvas);
        }

        Intrinsics.checkNotNullExpressionValue(bitmap, "bitmap");
        return bitmap;
    }

    /** Copies the file at [path] beside it under a name made from [id] and returns the copy's path. */
    private String createCopyPath(String path, UUID id) {
        java.io.File source = new java.io.File(path);
        java.io.File copy = new java.io.File(source.getParentFile(), id + "_" + source.getName());
        // true allows an existing file with the same name to be overwritten. 8192 is the copy
        // buffer size in bytes.
        kotlin.io.FilesKt.copyTo(source, copy, true, 8192);
        return copy.getPath();
    }

    /**
     * Saves a bitmap to the temp directory and returns its file path.
     */
    private String saveCaptureToPath(Bitmap bitmap) {
        MediaSaver mediaSaver = MediaSaver.INSTANCE;
        Context context = this.getContext();
        Intrinsics.checkNotNull(context);

        // The same fixed name "print_img_view" is passed for every capture.
        return String.valueOf(mediaSaver.saveBitmapToFile(bitmap, mediaSaver.getTempDirectory(context), "print_img_view").getPath());
    }

    /**
     * Shows the AUTO-filtered image. It turns off the card's loading state, switches the view to
     * croppedUri, sets the listener's current colours again, applies the matrix, records the type
     * and then calls completion. croppedUri must be non-null here: one caller reaches this only
     * when it is already cached, and the other only after AutoFilterCallback has set it.
     */
    private static final void applyColorFilter(final SimplePrintFragment fragment, ColorMatrix colorMatrix, final ImageUtils.FilterType type, final Function0 completion) {
        ((WeldevikCardView) fragment.findViewCached(ResourceIds.weldevikCardView)).setLoading(false);
        CustomImageView imageView = fragment.cardImageView;
        if (imageView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("cardImageView");
            imageView = null;
        }

        Uri cropped = fragment.croppedUri;
        Intrinsics.checkNotNull(cropped);
        imageView.setImageUri(cropped);
        PrintFragment.Listener listener = fragment.getListener();
        if (listener != null) {
            CustomImageView colourView = fragment.cardImageView;
            if (colourView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("cardImageView");
                colourView = null;
            }

            // Colours are set again after the URI change, using whatever values the listener holds
            // now.
            colourView.setColours(listener.getColours());
        }

        imageView = fragment.cardImageView;
        if (imageView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("cardImageView");
            imageView = null;
        }

        imageView.setFilter(colorMatrix);
        fragment.printType = type;
        completion.invoke();
    }

    /**
     * Clears the previous AUTO result and queues preparation on the image view, so it runs once
     * the view is laid out at the card's shape (after the card's pending layout changes). Tap and
     * placeholder handlers are attached only on the simple print screen.
     */
    private void loadImage(Uri filePath) {
        this.croppedUri = null;
        CustomImageView imageView = this.cardImageView;
        if (imageView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("cardImageView");
            imageView = null;
        }
        SimplePrintFragment pf = this;
        imageView.post(() -> ViewKt.doOnLayout(pf.cardImageView, view -> {
            prepareImage(pf, filePath);
            return Unit.INSTANCE;
        }));

        Context context = this.getContext();
        if (context == null) {
            return;
        }
        Resources res = context.getResources();
        if (res == null) {
            return;
        }
        Bundle arguments = this.getArguments();
        Intrinsics.checkNotNull(arguments);
        // When param2 is missing, it falls back to the simple_print string, so a missing title
        // also counts as the simple print screen and gets the handlers.
        if (Intrinsics.areEqual(arguments.getString("param2", res.getString(R.string.simple_print)), res.getString(R.string.simple_print))) {
            imageView = this.cardImageView;
            if (imageView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("cardImageView");
                imageView = null;
            }

            imageView.setImageClickListner(view -> onImageClick(pf, view));
            imageView = this.cardImageView;
            if (imageView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("cardImageView");
                imageView = null;
            }

            imageView.setPlaceHolderTouchListner(view -> onPlaceholderClick(pf, view));
        }
    }

    /**
     * Unless param2 equals the movie_print string, the URI is replaced by one with orientation
     * corrected for the image view. A missing param2 defaults to simple_print, so it is corrected
     * too, while movie prints keep the URI unchanged. If the fragment has no context at this
     * point, nothing is loaded.
     */
    private static final void prepareImage(SimplePrintFragment fragment, Uri filePath) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        Intrinsics.checkNotNullParameter(filePath, "$filePath");
        Context context = fragment.getContext();
        if (context != null) {
            Bundle arguments = fragment.getArguments();
            Intrinsics.checkNotNull(arguments);
            if (!Intrinsics.areEqual(arguments.getString("param2", context.getResources().getString(R.string.simple_print)), context.getResources().getString(R.string.movie_print))) {
                CustomImageView imageView = fragment.cardImageView;
                if (imageView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("cardImageView");
                    imageView = null;
                }

                filePath = ImageUtils.INSTANCE.fixOrientationForView(filePath, imageView);
            }

            // The final URI is copied into a local so the delayed lambda captures the corrected
            // value.
            Uri uri = filePath;
            (new Handler(Looper.getMainLooper())).postDelayed(() -> showImage(fragment, uri), 300L);

        }
    }

    /**
     * Loads uri into the image view and forwards scale and rotation changes to the listener as
     * card zoom and rotation values. If loading fails, originalUri is cleared, so hasImage turns
     * false and changeFilter short-circuits. If it succeeds, crop bounds are wrapped again 100 ms
     * later. Crop bounds are also wrapped right after the load starts.
     */
    private static final void showImage(final SimplePrintFragment fragment, Uri uri) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        Intrinsics.checkNotNullParameter(uri, "$fPath");
        CustomImageView loadedView = null;
        CustomImageView imageView = fragment.cardImageView;
        if (imageView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("cardImageView");
            imageView = null;
        }

        imageView.load(uri, new CustomImageView.ScaleRotateListener() {
            @Override
            public void onScaleChanged(int scaleFactor) {
                // The listener is looked up on every event rather than captured once, so a
                // listener attached or removed later is still respected.
                PrintFragment.Listener listener = SimplePrintFragment.access$getListener(fragment);
                if (listener != null) {
                    listener.onCardZoomChanged(scaleFactor);
                }

            }

            @Override
            public void onRotateChanged(int rotateFactor) {
                PrintFragment.Listener listener = SimplePrintFragment.access$getListener(fragment);
                if (listener != null) {
                    listener.onCardRotationChanged(rotateFactor);
                }

            }
        }, new CustomImageView.LoadListener() {
            private void resetCrop(SimplePrintFragment printFragment) {
                Intrinsics.checkNotNullParameter(printFragment, "this$0");
                CustomImageView cardImageView1 = SimplePrintFragment.access$getCardImageView$p(printFragment);
                if (cardImageView1 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("cardImageView");
                    cardImageView1 = null;
                }

                cardImageView1.wrapCropBounds(true);
            }

            @Override
            public void onLoadResult(boolean loaded) {
                if (!loaded) {
                    // Clearing originalUri marks the card as empty even though the view was
                    // already handed the URI.
                    SimplePrintFragment.access$setOriginalUri$p(fragment, (Uri) null);
                } else {
                    (new Handler(Looper.getMainLooper())).postDelayed(() -> resetCrop(fragment), 100L);
                }

            }
        });
        CustomImageView currentView = fragment.cardImageView;
        if (currentView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("cardImageView");
        } else {
            loadedView = currentView;
        }

        // This first wrap happens as soon as load is called; resetCrop repeats it after a
        // successful load.
        loadedView.wrapCropBounds(true);
    }

    /**
     * If there is no listener or hasEdits(false, false) returns true, a discard confirmation is
     * shown and choosing yes opens the picker. If hasEdits returns false, the picker opens at once
     * without asking.
     */
    private static final void handleBackPress(final SimplePrintFragment fragment) {

        PrintFragment.Listener listener = fragment.getListener();
        boolean mayLeave;
        boolean skipWarning;
        // Worked cases: with no listener, mayLeave is true and skipWarning false, so the dialog
        // shows. With a listener reporting no edits, mayLeave is false and skipWarning true, so
        // the picker opens directly.
        label30: {
            if (listener != null && !listener.hasEdits(false, false)) {
                mayLeave = false;
            } else {
                mayLeave = true;
            }
            if (!mayLeave) {
                skipWarning = true;
                break label30;
            }

            skipWarning = false;
        }

        if (!skipWarning) {
            DialogHelper dialogHelper = DialogHelper.INSTANCE;
            FragmentActivity activity = fragment.getActivity();
            Intrinsics.checkNotNull(activity);
            String warning = fragment.getString(R.string.image_edit_discard_warning);
            Intrinsics.checkNotNullExpressionValue(warning, "getString(R.string.image_edit_discard_warning)");
            String yes = fragment.getString(R.string.yes);
            Intrinsics.checkNotNullExpressionValue(yes, "getString(R.string.yes)");
            final class DiscardCallback extends Lambda implements Function0 {
                DiscardCallback() {
                    super(0);
                }

                @Override
                public Object invoke() {
                    discard();
                    return Unit.INSTANCE;
                }

                public final void discard() {
                    SimplePrintFragment.access$launchImagePicker(fragment);
                }
            }
            // The dialog has an empty title. Yes runs DiscardCallback, which opens the picker; no
            // runs NoOpCallback, so the dialog only closes and the current image stays.
            dialogHelper.createAlertDialog(activity, "", warning, yes, fragment.getString(R.string.no), new DiscardCallback(), NoOpCallback.INSTANCE).show();
        } else {
            launchImagePicker(fragment);
        }
    }

    /**
     * Taps on the image only lead anywhere while the fragment takes input; otherwise they are ignored.
     */
    private static final void onImageClick(SimplePrintFragment fragment, View view) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        if (fragment.isInteractive()) {
            SimplePrintFragment.handleBackPress(fragment);
        }
    }

    /**
     * Placeholder taps follow the same path as image taps: only while interactive, and through the
     * same discard check.
     */
    private static final void onPlaceholderClick(SimplePrintFragment fragment, View view) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        if (fragment.isInteractive()) {
            SimplePrintFragment.handleBackPress(fragment);
        }
    }

    /**
     * Lets the listener react before the picker opens, then starts the picker for a result with
     * the SIMPLE_PRINT category and 0. The chosen image is read back in onActivityResult from the
     * extra "dataImagePickUri".
     */
    private static final void launchImagePicker(SimplePrintFragment fragment) {
        PrintFragment.Listener listener = fragment.getListener();
        if (listener != null) {
            listener.onBeforeImagePick();
        }

        ImagePickerActivityConfiguration pickerConfig = fragment.buildPickerConfig(null);
        PrintTypeInfo printOptions = new PrintTypeInfo(PrintCategory.SIMPLE_PRINT, 0);
        ImageAndVideoSelectActivity.companion.startForResult(fragment, pickerConfig, printOptions);
    }


    /**
     * Shows the induction dialog; accepting it opens the 3D LUT option dialog with true. Only
     * onCreateView calls this, and only when its setup conditions hold.
     */
    private void showMiniLinkDialog() {
        DialogHelper dialogHelper = DialogHelper.INSTANCE;
        Context context = this.requireContext();
        Intrinsics.checkNotNullExpressionValue(context, "requireContext()");

        final class MiniLinkCallback extends Lambda implements Function0 {
            MiniLinkCallback() {
                super(0);
            }

            @Override
            public Object invoke() {
                openSetup();
                return Unit.INSTANCE;
            }

            public final void openSetup() {
                DialogHelper helper = DialogHelper.INSTANCE;
                Context setupContext = SimplePrintFragment.this.requireContext();
                Intrinsics.checkNotNullExpressionValue(setupContext, "requireContext()");
                helper.show3DLutOptionDialog(setupContext, true);
            }
        }
        dialogHelper.createRichModeInductionDialog(context, new MiniLinkCallback()).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1001 with RESULT_OK is handled here; everything else, including a
        // cancelled pick, goes to the superclass. A missing or unparsable extra leaves the current
        // image unchanged with no message. A URI that is not a valid bitmap shows the source error
        // instead.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            CustomImageView imageView = null;
            String path = data != null ? data.getStringExtra("dataImagePickUri") : null;
            ImageUtils imageUtils = ImageUtils.INSTANCE;
            Uri file = imageUtils.parseUriOrNull(path);
            if (file != null) {
                if (imageUtils.isValidBitmap(file)) {
                    this.originalUri = file;
                    CustomImageView current = this.cardImageView;
                    if (current == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("cardImageView");
                    } else {
                        imageView = current;
                    }
                    // The order is: reset the view, notify the listener, then call loadImage.
                    // loadImage also clears croppedUri, so the next AUTO filter is computed for
                    // the new file.
                    imageView.reset();
                    PrintFragment.Listener listener = getListener();
                    if (listener != null) {
                        listener.onImageChanged();
                    }
                    this.loadImage(file);
                } else {
                    showSourceError(false);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * The image view is created in code rather than inflated and is set as the card's content
     * before any arguments are read. Without arguments the card stays empty: no image, no title
     * and no listener wiring.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        View simple = inflater.inflate(R.layout.fragment_weldevik_cardview, container, false);
        Context context = getContext();
        Intrinsics.checkNotNull(context);
        this.cardImageView = new CustomImageView(context, null);
        int cardViewId = ResourceIds.weldevikCardView;
        WeldevikCardView cardView = (WeldevikCardView) simple.findViewById(cardViewId);
        CustomImageView imageView = this.cardImageView;
        if (imageView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("cardImageView");
            imageView = null;
        }
        cardView.setContentView(imageView);

        Bundle arguments = getArguments();
        if (arguments != null) {
            String imagePath = arguments.getString("param1");
            Uri uri;
            // An empty param1 selects the application's shared media URI. That URI must be set, or
            // checkNotNull throws.
            if (!Intrinsics.areEqual(imagePath, "")) {
                uri = Uri.parse(imagePath);
            } else {
                uri = WeldevikApplication.Companion.getMediaUri();
                Intrinsics.checkNotNull(uri);
            }
            this.originalUri = uri;

            PrintFragment.Listener listener = getListener();
            if (listener != null) {
                String title = arguments.getString("param2", getResources().getString(R.string.simple_print));
                Intrinsics.checkNotNullExpressionValue(title, "it.getString(param2, res\u2026g(R.string.simple_print))");
                listener.setTitle(title);
            }
            Context it = getContext();
            Uri userSelectedOriginal;
            if (it != null) {
                MediaSaver mediaSaver = MediaSaver.INSTANCE;
                Intrinsics.checkNotNullExpressionValue(it, "it");
                Uri parsedPath = Uri.parse(imagePath);
                Intrinsics.checkNotNullExpressionValue(parsedPath, "parse(imagePath)");
                // The cache copy is taken from param1 as given, not from originalUri, so the
                // fallback media URI is never copied here.
                userSelectedOriginal = mediaSaver.copyUriToCache(it, parsedPath, "userSelectedOriginal.png");
            } else {
                userSelectedOriginal = null;
            }
            userSelectedUri = userSelectedOriginal;
            Uri original = this.originalUri;
            if (original != null) {
                // loadImage only queues its layout work, so the image actually loads after this
                // view has been returned and laid out.
                loadImage(original);
            }
            // The listener is read again before each call. Each part of the card is passed on so
            // the host can attach swipe-to-print, editing, text, QR and air drawing behaviour.
            listener = getListener();
            if (listener != null) {
                listener.setSwipeToPrintToView(((WeldevikCardView) simple.findViewById(cardViewId)).getCardView());
            }
            listener = getListener();
            if (listener != null) {
                listener.setupEditViews(
                        ((WeldevikCardView) simple.findViewById(cardViewId)).getTextContainerLayout(),
                        ((WeldevikCardView) simple.findViewById(cardViewId)).getTextGuidelineView(),
                        ((WeldevikCardView) simple.findViewById(cardViewId)).getImageMagnifierLayout(),
                        ((WeldevikCardView) simple.findViewById(cardViewId)).getContentHolder());
            }
            listener = getListener();
            if (listener != null) {
                listener.setTextContainer(((WeldevikCardView) simple.findViewById(cardViewId)).getTextContainerLayout());
            }
            listener = getListener();
            if (listener != null) {
                listener.setQrView(((WeldevikCardView) simple.findViewById(cardViewId)).getQRCodeViewHolder());
            }
            listener = getListener();
            if (listener != null) {
                listener.setAirDrawingView(((WeldevikCardView) simple.findViewById(cardViewId)).getWeldevikAirDrawingHolder());
            }


            // The setup prompt is considered only when param2 is null or the simple print title.
            // It appears only if setup is incomplete, the printer type is WELDEVIK_MINI_LINK2, and
            // no printer is paired.
            if (kotlin.text.StringsKt.equals(arguments.getString("param2"), null, false)
                    || kotlin.text.StringsKt.equals(arguments.getString("param2"),
                    getResources().getString(R.string.simple_print), false)) {
                WeldevikApplication.Companion application = WeldevikApplication.Companion;
                if (!application.getPreferences().getSetupComplete()
                        && application.getPreferences().getPrinterType() == PrinterType.WELDEVIK_MINI_LINK2
                        && !application.getPreferences().getPrinterPaired()) {
                    showMiniLinkDialog();
                }
            }
        }

        return simple;
    }

    /**
     * Wraps crop bounds first. If imagePath decodes, that bitmap and path are printed directly.
     * Otherwise the card content is captured on white, with the drawing and text layers on top,
     * saved to a temp file, and the view is asked to save its crop together with the card. Each
     * callback path ends in one completion call: either print data, or empty data with a logged
     * error.
     */
    @Override
    public void requestPrint(boolean keepOriginal, String imagePath, final VideoStatus printHistoryType, final boolean duplicateForGallery, final Function1 completion) {
        Intrinsics.checkNotNullParameter(printHistoryType, "printHistoryType");
        Intrinsics.checkNotNullParameter(completion, "completion");
        CustomImageView imageView = this.cardImageView;
        if (imageView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("cardImageView");
            imageView = null;
        }

        imageView.wrapCropBounds(true);
        // A path that cannot be decoded is treated like no path, so it falls through to the
        // capture-and-crop branch.
        Bitmap bitmap = imagePath != null ? ImageUtils.INSTANCE.decodeOriented(imagePath) : null;
        if (imagePath != null && bitmap != null) {
            this.sendPrintData(duplicateForGallery, printHistoryType, imagePath, bitmap, completion);
        } else {
            int cardViewId = ResourceIds.weldevikCardView;
            // false gives a white background. The drawing holder and then the text container are
            // drawn over the content holder.
            final Bitmap contentBitmap = this.captureView(((WeldevikCardView) this.findViewCached(cardViewId)).getContentHolder(), false, ((WeldevikCardView) this.findViewCached(cardViewId)).getWeldevikAirDrawingHolder(), ((WeldevikCardView) this.findViewCached(cardViewId)).getTextContainerLayout());
            final String contentPath = saveCaptureToPath(contentBitmap);
            imageView = this.cardImageView;
            if (imageView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("cardImageView");
                imageView = null;
            }

            CustomImageView.CropResultCallbacks callbacks = new CustomImageView.CropResultCallbacks() {
                @Override
                public void onSuccess(String croppedPath, boolean isFailure) {

                    Unit result;
                    if (isFailure) {
                        // When isFailure is set, the uncropped capture and its saved file are
                        // printed instead.
                        SimplePrintFragment.access$sendPrintData(SimplePrintFragment.this, duplicateForGallery, printHistoryType, contentPath, contentBitmap, completion);
                        return;
                    }
                    if (croppedPath != null) {
                        Bitmap croppedBitmap = ImageUtils.INSTANCE.decodeOriented(croppedPath);
                        // If the cropped file cannot be decoded, the pre-crop capture becomes the
                        // bitmap while croppedPath is still used as the file path.
                        Bitmap finalBitmap = croppedBitmap == null ? contentBitmap : croppedBitmap;
                        SimplePrintFragment.access$sendPrintData(SimplePrintFragment.this, duplicateForGallery, printHistoryType, croppedPath, finalBitmap, completion);
                        result = Unit.INSTANCE;
                    } else {
                        result = null;
                    }

                    // result stays null only when croppedPath was null and no failure was flagged.
                    // That case reports empty data, so the caller still gets a completion.
                    if (result == null) {
                        PrintedImageData emptyData = new PrintedImageData(null, null, false, null, 12, (DefaultConstructorMarker) null);

                        AnalyticsTracker.logNativeError(AnalyticsEvent.UCROP_CROP_ERROR.getCode(), "Error on Ucrop cropping image. imagePath is null");
                        completion.invoke(emptyData);
                    }

                }

                @Override
                public void onError(String error) {
                    Intrinsics.checkNotNullParameter(error, "error");
                    int errorCode = AnalyticsEvent.UCROP_CROP_ERROR.getCode();
                    AnalyticsTracker.logNativeError(errorCode, "Error on Ucrop cropping image in simple print error: " + error);
                    PrintedImageData emptyData = new PrintedImageData(null, null, false, null, 12, (DefaultConstructorMarker) null);
                    completion.invoke(emptyData);
                }
            };
            CustomImageView cropView = imageView;
            WeldevikCardView cardView = (WeldevikCardView) this.findViewCached(cardViewId);
            Intrinsics.checkNotNullExpressionValue(cardView, "weldevikCardView");


            // keepOriginal is passed through unchanged; the outcome arrives only through the
            // callbacks above.
            cropView.saveCropWithCard(keepOriginal, callbacks, cardView, null, false);
        }

    }

    /**
     * Handles three cases. With no image, it completes at once. For AUTO, a cached croppedUri is
     * reused through applyColorFilter; otherwise it shows loading and runs ImageRotator on
     * originalUri. For any other type, it records the type, switches the view back to the original
     * if it shows the AUTO image, clears loading, applies the matrix and completes.
     */
    @Override
    public void changeFilter(final ColorMatrix colorMatrix, final ImageUtils.FilterType type, final Function0 completion) {
        Intrinsics.checkNotNullParameter(type, "type");
        Intrinsics.checkNotNullParameter(completion, "completion");
        if (this.originalUri == null) {
            completion.invoke();
        } else if (type == ImageUtils.FilterType.AUTO) {
            if (this.croppedUri == null) {
                ((WeldevikCardView) this.findViewCached(ResourceIds.weldevikCardView)).setLoading(true);
                ImageRotator imageRotator = ImageRotator.INSTANCE;
                FragmentActivity activity = this.getActivity();
                Intrinsics.checkNotNull(activity);
                Uri original = this.originalUri;
                Intrinsics.checkNotNull(original);

                final class AutoFilterCallback extends Lambda implements Function1 {
                    private void applyFilterOnUi(SimplePrintFragment fragment, ColorMatrix matrix, ImageUtils.FilterType filterType, Function0 onDone) {
                        Intrinsics.checkNotNullParameter(fragment, "this$0");
                        Intrinsics.checkNotNullParameter(filterType, "$type");
                        Intrinsics.checkNotNullParameter(onDone, "$completion");
                        SimplePrintFragment.access$applyColorFilter(fragment, matrix, filterType, onDone);
                    }

                    /**
                     * Used when AUTO produced nothing or the image changed meanwhile. It clears
                     * loading, completes, and reports printType, which still holds the earlier
                     * filter because it was not updated.
                     */
                    private void restoreOnUi(SimplePrintFragment fragment, Function0 onDone) {
                        Intrinsics.checkNotNullParameter(fragment, "this$0");
                        Intrinsics.checkNotNullParameter(onDone, "$completion");
                        ((WeldevikCardView) fragment.findViewCached(ResourceIds.weldevikCardView)).setLoading(false);
                        onDone.invoke();
                        PrintFragment.Listener listener = SimplePrintFragment.access$getListener(fragment);
                        if (listener != null) {
                            listener.setFilterType(SimplePrintFragment.access$getPrintType$p(fragment));
                        }
                    }

                    public final void handleResult(Uri uri) {
                        // original is the URI captured when the run started. Example: AUTO starts
                        // on image A, the user then picks B, and A's result arrives. A does not
                        // equal B, so the result is dropped and restoreOnUi runs instead.
                        if (uri != null && Intrinsics.areEqual(original, SimplePrintFragment.this.originalUri)) {
                            SimplePrintFragment.access$setCroppedUri$p(SimplePrintFragment.this, uri);
                            Activity currentActivity = SimplePrintFragment.this.getActivity();
                            if (currentActivity != null) {
                                SimplePrintFragment fragment = SimplePrintFragment.this;
                                // The work is moved to the UI thread because it changes views. If
                                // the activity is gone, neither helper runs and completion is not
                                // called.
                                currentActivity.runOnUiThread(() -> applyFilterOnUi(fragment, colorMatrix, type, completion));
                            }
                        } else {
                            Activity currentActivity = SimplePrintFragment.this.getActivity();
                            if (currentActivity != null) {
                                SimplePrintFragment fragment = SimplePrintFragment.this;
                                currentActivity.runOnUiThread(() -> restoreOnUi(fragment, completion));
                            }
                        }
                    }

                    AutoFilterCallback() {
                        super(1);
                    }

                    @Override
                    public Object invoke(Object value) {
                        handleResult((Uri) value);
                        return Unit.INSTANCE;
                    }
                }
                imageRotator.applyAutoFilter(activity, original, new AutoFilterCallback());
            } else {
                applyColorFilter(this, colorMatrix, type, completion);
            }

        } else {
            this.printType = type;
            CustomImageView imageView = this.cardImageView;

            if (imageView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("cardImageView");
                imageView = null;
            }

            // The view only switches back when it currently shows the AUTO image. If both URIs are
            // null, they compare equal and the original is set again.
            if (Intrinsics.areEqual(imageView.getCurrentUri(), this.croppedUri)) {
                imageView = this.cardImageView;
                if (imageView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("cardImageView");
                    imageView = null;
                }
                Uri originalUri = this.originalUri;
                Intrinsics.checkNotNull(originalUri);
                imageView.setImageUri(originalUri);

                PrintFragment.Listener listener = this.getListener();
                if (listener != null) {
                    imageView = this.cardImageView;
                    if (imageView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("cardImageView");
                        imageView = null;
                    }
                    imageView.setColours(listener.getColours());
                }
            }
            ((WeldevikCardView) this.findViewCached(ResourceIds.weldevikCardView)).setLoading(false);
            imageView = this.cardImageView;
            if (imageView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("cardImageView");
                imageView = null;
            }
            imageView.setFilter(colorMatrix);
            completion.invoke();
        }
    }

    @Override
    public void applyColours(ColorMatrix colorMatrix, Integer hue, Integer saturation, Integer luminance) {
        Intrinsics.checkNotNullParameter(colorMatrix, "colorMatrix");
        CustomImageView cardImageView = this.cardImageView;
        if (cardImageView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("cardImageView");
            cardImageView = null;
        }
        cardImageView.setColours(colorMatrix);
    }

    /**
     * These static accessors let the anonymous and local classes above reach the fragment's
     * private fields and methods.
     */
    public static final void access$sendPrintData(SimplePrintFragment fragment, boolean duplicateForGallery, VideoStatus printHistoryType, String imagePath, Bitmap croppingResult, Function1 completion) {
        fragment.sendPrintData(duplicateForGallery, printHistoryType, imagePath, croppingResult, completion);
    }

    public static final CustomImageView access$getCardImageView$p(SimplePrintFragment fragment) {
        return fragment.cardImageView;
    }

    public static final ImageUtils.FilterType access$getPrintType$p(SimplePrintFragment fragment) {
        return fragment.printType;
    }

    public static final PrintFragment.Listener access$getListener(SimplePrintFragment fragment) {
        return fragment.getListener();
    }

    public static final void access$setCroppedUri$p(SimplePrintFragment fragment, Uri uri) {
        fragment.croppedUri = uri;
    }

    public static final void access$applyColorFilter(SimplePrintFragment fragment, ColorMatrix colorMatrix, ImageUtils.FilterType type, Function0 completion) {
        applyColorFilter(fragment, colorMatrix, type, completion);
    }

    public static final void access$launchImagePicker(SimplePrintFragment fragment) {
        launchImagePicker(fragment);
    }

    public static final void access$setOriginalUri$p(SimplePrintFragment fragment, Uri uri) {
        fragment.originalUri = uri;
    }

    /**
     * enabled is passed straight through as the wrapCropBounds flag.
     */
    @Override
    public void setSwipeEnabled(boolean enabled) {
        CustomImageView imageView = this.cardImageView;
        if (imageView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("cardImageView");
            imageView = null;
        }

        imageView.wrapCropBounds(enabled);
    }

    /**
     * Null when the fragment had no arguments or no context in onCreateView.
     */
    public final Uri getUserSelectedUri() {
        return this.userSelectedUri;
    }

    @Override
    public void clearViewCache() {
        this.viewCache.clear();
    }

    /**
     * On a miss it searches the current root view and caches only views it finds. If there is no
     * root or no match, it returns null without caching, so a later call searches again. Ids are
     * stored as boxed Integer keys.
     */
    @Override
    public View findViewCached(int id) {
        Map cache = this.viewCache;
        View view = (View) cache.get(id);
        if (view == null) {
            View root = this.getView();
            if (root == null) {
                return null;
            }

            View found = root.findViewById(id);
            if (found == null) {
                return null;
            }

            cache.put(id, found);
            view = found;
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after the superclass, so the next findViewCached searches the new hierarchy instead
        // of returning old views.
        this.clearViewCache();
    }

    @Override
    public boolean hasImage() {
        // True as soon as originalUri is set, even while loading is still pending; false again
        // after a failed load.
        return this.originalUri != null;
    }

    @Override
    public void setCardZoom(int progress) {
        CustomImageView imageView = this.cardImageView;
        if (imageView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("cardImageView");
            imageView = null;
        }

        // The progress value is passed to the view unchanged; showImage reports changes back
        // through onCardZoomChanged.
        imageView.setScaleProgress(progress);
    }

    @Override
    public void setCardRotation(int progress) {
        CustomImageView imageView = this.cardImageView;
        if (imageView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("cardImageView");
            imageView = null;
        }

        // The progress value is passed unchanged; changes come back through onCardRotationChanged.
        imageView.setRotationProgress(progress);
    }

    @Override
    public void setImageTouchBlocked(boolean blocked) {
        CustomImageView imageView = this.cardImageView;
        if (imageView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("cardImageView");
            imageView = null;
        }

        // The blocked flag is passed straight through to the image view.
        imageView.setImageTouchBlocked(blocked);
    }


    /**
     * Its public constructor takes an unused marker and delegates to the private one. newInstance
     * always stores param1, even when null, but stores param2 only when it is non-null, so readers
     * fall back to their simple_print default.
     */
    public static final class Factory {

        public Factory(DefaultConstructorMarker marker) {
            this();
        }

        public final SimplePrintFragment newInstance(String param1, String param2) {
            SimplePrintFragment fragment = new SimplePrintFragment();
            Bundle args = new Bundle();
            args.putString("param1", param1);
            if (param2 != null) {
                args.putString("param2", param2);
            }
            fragment.setArguments(args);
            return fragment;
        }

        private Factory() {
        }
    }

}
