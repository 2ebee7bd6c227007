/*
 * Shows one picture split across a two-cell combination layout and lets each half carry its own
 * text and sticker overlays. The halves are cropped one per print request. onCreateView reads the
 * image and layout index, loads the layouts into a thumbnail strip and, after 500 ms, calls
 * showCombination. showCombination inflates the chosen layout and passes the image to
 * processImage, which splits the bitmap on a worker thread and loads the pieces on the UI thread.
 * updateImageMargins then rebuilds both editor pairs from measured spacer views. Views are reached
 * through findViewCached, and selectedView decides which half's editors the editing methods use.
 */
package app.combination;

import app.analytics.AnalyticsTracker;
import selmenia.GuidelineView;
import app.weldevik.state.CollageAndSplitEvent;
import app.image.AppUtils;
import app.image.ImageRotator;
import app.image.ImageUtils;
import app.image.MediaSaver;
import app.image.PrintCategory;
import app.image.VideoStatus;
import app.imagepicker.fragments.ImagePickerActivityConfiguration;
import print.PrintTypeInfo;
import app.print.PrintFragment;
import sectionlist.ThumbnailAdapter;
import app.sticker.StickerController;
import app.sticker.StickerIcon;
import app.textedit.menu.TextEditorOverlay;
import textedit.TextFilter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.elsadex.instaxbod.components.CustomImageView;
import com.elsadex.instaxbod.components.DialogHelper;
import com.elsadex.instaxbod.model.CombinationModel;
import com.elsadex.instaxbod.model.PrintedImageData;
import com.elsadex.instaxbod.ui.imagepicker.ImageAndVideoSelectActivity;
import com.elsadex.instaxminiLink.R;
import com.yalantis.ucrop.view.UCropView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class CombinationPrintFragment extends PrintFragment {
    /**
     * Builds fragments with the image path and layout index stored in their arguments, the two
     * values onCreateView reads back.
     */
    public static final Factory FACTORY = new Factory(null);

    /**
     * Maps view ids to views already found by findViewCached. onDestroyView clears it so a
     * recreated view hierarchy is not served views from the old one.
     */
    public Map viewCache = new LinkedHashMap();

    /**
     * Combination layouts loaded in onCreateView. selectedIndex indexes into it, and each entry
     * supplies the row and column split, layout file, thumbnail and name. getModels throws while
     * it is unset.
     */
    public ArrayList models;


    /**
     * Cached copy of the argument image made in onCreateView, or null when no image path was
     * given. It is only read through getOriginalUri.
     */
    private Uri originalUri;

    /**
     * Source picture of the current combination. Null means no picture: hasImage reports false and
     * requestPrint asks the user for images instead of cropping.
     */
    private Uri imageUri;


    /**
     * Thumbnail strip of layouts. showCombination refreshes it so the selection border follows
     * selectedIndex.
     */
    private ThumbnailAdapter adapter;


    /**
     * Text overlay of the first half, created in initTextEditors once the layout is measured.
     * Methods that reach it before then throw UninitializedPropertyAccessException.
     */
    private TextEditorOverlay textEditor1;

    /**
     * Text overlay of the second half, created together with textEditor1.
     */
    private TextEditorOverlay textEditor2;

    /**
     * Sticker controller of the first half, created in initStickerEditors on the same holder
     * layout as textEditor1.
     */
    private StickerController stickerEditor1;

    /**
     * Sticker controller of the second half, created together with stickerEditor1.
     */
    private StickerController stickerEditor2;

    /**
     * Index into models of the shown layout, set from the "id" argument and by showCombination. It
     * also picks the crop rotation in requestPrint.
     */
    private int selectedIndex;

    /**
     * Last filter applied through changeFilter. An AUTO request only stores it once the auto
     * filter succeeds.
     */
    private ImageUtils.FilterType filterType = ImageUtils.FilterType.NONE;

    /**
     * Half currently being edited, or null. The text and sticker helpers use editor 1 when this
     * equals img_1 and editor 2 for any other non-null view.
     */
    private CustomImageView selectedView;

    /**
     * Most recent status dialog from showLoadingDialog. Each call replaces it, and
     * dismissLoadingDialog cancels it.
     */
    private Dialog loadingDialog;

    /**
     * Auto-filtered version of imageUri, kept so that choosing AUTO again skips reprocessing. It
     * is cleared when a new image is picked or the image is discarded.
     */
    private Uri processedUri;

    // FALSE: the first image is printed next, TRUE: the second one, null: both are done
    private Boolean pendingRotation = Boolean.FALSE;

    /**
     * Set when the rotation control changes the selected half. Cleared when a split is loaded with
     * reset, and reported by getPrintCounts.
     */
    private boolean rotateChanged;

    /**
     * Set when the zoom control changes the selected half. Cleared by a reset load, like
     * rotateChanged.
     */
    private boolean scaleChanged;

    /**
     * Empties both halves and forgets the source and auto-filtered images. It then clears
     * selection and tells the listener to reset its controls.
     */
    private static final void discardImages(CombinationPrintFragment fragment) {
        ((CustomImageView) ((LinearLayout) fragment.findViewCached(R.id.combinationView)).findViewById(R.id.img_1)).reset();
        ((CustomImageView) ((LinearLayout) fragment.findViewCached(R.id.combinationView)).findViewById(R.id.img_2)).reset();
        // With imageUri null, hasImage becomes false, so the next layout switch skips the discard
        // prompt.
        fragment.imageUri = null;
        fragment.processedUri = null;
        fragment.clearSelection();
        PrintFragment.Listener callbacks = fragment.getListener();
        if (callbacks != null) {
            callbacks.reset();
        }
    }

    /**
     * Discards straight away when the listener reports no edits. Otherwise it shows a yes/no
     * warning whose yes button discards and whose no button does nothing.
     */
    private static final void confirmDiscard(final CombinationPrintFragment fragment) {
        PrintFragment.Listener callbacks = fragment.getListener();
        // Without a listener the user is always asked before discarding.
        if (callbacks == null || callbacks.hasEdits(false, false)) {
            DialogHelper dialogHelper = DialogHelper.INSTANCE;
            FragmentActivity activity = fragment.getActivity();
            Intrinsics.checkNotNull(activity);
            String string = fragment.getString(R.string.image_edit_discard_warning);
            Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.image_edit_discard_warning)");
            String string1 = fragment.getString(R.string.yes);
            Intrinsics.checkNotNullExpressionValue(string1, "getString(R.string.yes)");
            // Wraps the discard as a Function0 for the yes button of the warning dialog.
            final class DiscardAction extends Lambda implements Function0 {
                DiscardAction() {
                    super(0);
                }

                @Override
                public Object invoke() {
                    discard();
                    return Unit.INSTANCE;
                }

                public final void discard() {
                    discardImages(fragment);
                }
            }
            // The title is empty; EmptyActionB handles the no button.
            dialogHelper.createTwoButtonDialog(activity, "", string, string1, fragment.getString(R.string.no), new DiscardAction(), EmptyActionB.INSTANCE).show();
        } else {
            discardImages(fragment);
        }
    }

    /**
     * Makes one half the active one: only that half shows selection and accepts touches. The
     * listener's rotation and zoom controls and its text and sticker panes are pointed at that
     * half. second picks img_2; false picks img_1.
     */
    private static final void selectImage(CombinationPrintFragment fragment, boolean second) {
        CustomImageView view;
        if (second) {
            ((CustomImageView) ((LinearLayout) fragment.findViewCached(R.id.combinationView)).findViewById(R.id.img_1)).setSelection(false);
            ((CustomImageView) ((LinearLayout) fragment.findViewCached(R.id.combinationView)).findViewById(R.id.img_1)).setTouchEnabled(false);
            ((CustomImageView) ((LinearLayout) fragment.findViewCached(R.id.combinationView)).findViewById(R.id.img_2)).setSelection(true);
            ((CustomImageView) ((LinearLayout) fragment.findViewCached(R.id.combinationView)).findViewById(R.id.img_2)).setTouchEnabled(true);
            view = (CustomImageView) ((LinearLayout) fragment.findViewCached(R.id.combinationView)).findViewById(R.id.img_2);
        } else {
            ((CustomImageView) ((LinearLayout) fragment.findViewCached(R.id.combinationView)).findViewById(R.id.img_1)).setSelection(true);
            ((CustomImageView) ((LinearLayout) fragment.findViewCached(R.id.combinationView)).findViewById(R.id.img_1)).setTouchEnabled(true);
            ((CustomImageView) ((LinearLayout) fragment.findViewCached(R.id.combinationView)).findViewById(R.id.img_2)).setSelection(false);
            ((CustomImageView) ((LinearLayout) fragment.findViewCached(R.id.combinationView)).findViewById(R.id.img_2)).setTouchEnabled(false);
            view = (CustomImageView) ((LinearLayout) fragment.findViewCached(R.id.combinationView)).findViewById(R.id.img_1);
        }
        fragment.selectedView = view;
        // If the layout has no such view, findViewById gives null, selectedView becomes null and
        // the listener is left as it was.
        if (view != null) {
            PrintFragment.Listener callbacks = fragment.getListener();
            if (callbacks != null) {
                // The controls are loaded with this half's own rotation and scaling, so switching
                // halves does not show the other half's values.
                callbacks.onCardRotationChanged(view.getCurrentRotation());
            }
            PrintFragment.Listener callbacks2 = fragment.getListener();
            if (callbacks2 != null) {
                callbacks2.onCardZoomChanged(view.getCurrentScaling());
            }
            PrintFragment.Listener callbacks3 = fragment.getListener();
            StickerController stickerController = null;
            if (callbacks3 != null) {
                TextEditorOverlay textEditorOverlay;
                // The editors must already exist. updateImageMargins creates them after an image
                // loads, and an unset editor throws here.
                if (second) {
                    textEditorOverlay = fragment.textEditor2;
                    if (textEditorOverlay == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("textEditor2");
                        textEditorOverlay = null;
                    }
                } else {
                    textEditorOverlay = fragment.textEditor1;
                    if (textEditorOverlay == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("textEditor1");
                        textEditorOverlay = null;
                    }
                }
                callbacks3.setTextEditor(textEditorOverlay);
            }
            PrintFragment.Listener callbacks4 = fragment.getListener();
            if (callbacks4 != null) {
                StickerController stickerController2;
                if (second) {
                    stickerController2 = fragment.stickerEditor2;
                    if (stickerController2 != null) {
                        stickerController = stickerController2;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("stickerEditor2");
                    }
                } else {
                    stickerController2 = fragment.stickerEditor1;
                    if (stickerController2 != null) {
                        stickerController = stickerController2;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("stickerEditor1");
                    }
                }
                callbacks4.setStickerEditor(stickerController);
            }
        }
    }

    /**
     * Reads the measured sizes of the spacer views around each half and passes them to that half
     * as overlay margins (left, top, right, bottom). It then rebuilds both editor pairs. Measured
     * sizes are 0 before layout, so callers run this from a Handler after the split images are
     * loaded.
     */
    private final void updateImageMargins() {
        int leftMargin2 = ((LinearLayout) findViewCached(R.id.combinationView)).findViewById(R.id.img2_space_left).getMeasuredWidth();
        int rightMargin2 = ((LinearLayout) findViewCached(R.id.combinationView)).findViewById(R.id.img2_space_right).getMeasuredWidth();
        int topMargin2 = ((LinearLayout) findViewCached(R.id.combinationView)).findViewById(R.id.img2_space_top).getMeasuredHeight();
        int bottomMargin2 = ((LinearLayout) findViewCached(R.id.combinationView)).findViewById(R.id.img2_space_bottom).getMeasuredHeight();
        ((CustomImageView) ((LinearLayout) findViewCached(R.id.combinationView)).findViewById(R.id.img_2)).setOverlayMargins(leftMargin2, topMargin2, rightMargin2, bottomMargin2);
        int leftMargin1 = ((LinearLayout) findViewCached(R.id.combinationView)).findViewById(R.id.img1_space_left).getMeasuredWidth();
        int rightMargin1 = ((LinearLayout) findViewCached(R.id.combinationView)).findViewById(R.id.img1_space_right).getMeasuredWidth();
        int topMargin1 = ((LinearLayout) findViewCached(R.id.combinationView)).findViewById(R.id.img1_space_top).getMeasuredHeight();
        int bottomMargin1 = ((LinearLayout) findViewCached(R.id.combinationView)).findViewById(R.id.img1_space_bottom).getMeasuredHeight();
        ((CustomImageView) ((LinearLayout) findViewCached(R.id.combinationView)).findViewById(R.id.img_1)).setOverlayMargins(leftMargin1, topMargin1, rightMargin1, bottomMargin1);
        // New editor objects are bound to the holders of the layout now in combinationView,
        // replacing any built for an earlier layout. The listener is pointed at the first half's
        // editors.
        initTextEditors();
        initStickerEditors();
    }

    /**
     * Builds one sticker controller per half on that half's text edit holder layout and hands the
     * first to the listener. Without a context nothing is built, and later editor calls throw.
     */
    private final void initStickerEditors() {
        Context context = getContext();
        if (context != null) {
            this.stickerEditor1 = new StickerController(context, ((CustomImageView) ((LinearLayout) findViewCached(R.id.combinationView)).findViewById(R.id.img_1)).getTextEditHolderLayout(), null);
            this.stickerEditor2 = new StickerController(context, ((CustomImageView) ((LinearLayout) findViewCached(R.id.combinationView)).findViewById(R.id.img_2)).getTextEditHolderLayout(), null);
            PrintFragment.Listener callbacks = getListener();
            if (callbacks != null) {
                StickerController stickerController = this.stickerEditor1;
                if (stickerController == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("stickerEditor1");
                    stickerController = null;
                }
                callbacks.setStickerEditor(stickerController);
            }
        }
    }

    /**
     * Builds one text overlay per half from its holder layout, guideline, colour magnifier holder
     * and crop view, then hands the first to the listener. A layout whose half has no ucrop view
     * fails the not-null check.
     */
    private final void initTextEditors() {
        Context context = getContext();
        if (context != null) {
            RelativeLayout textEditHolderLayout = ((CustomImageView) ((LinearLayout) findViewCached(R.id.combinationView)).findViewById(R.id.img_1)).getTextEditHolderLayout();
            GuidelineView textEditGuideline = ((CustomImageView) ((LinearLayout) findViewCached(R.id.combinationView)).findViewById(R.id.img_1)).getTextEditGuideline();
            RelativeLayout imageColorMagnifierHolder = ((CustomImageView) ((LinearLayout) findViewCached(R.id.combinationView)).findViewById(R.id.img_1)).getImageColorMagnifierHolder();
            UCropView viewCached = (UCropView) ((CustomImageView) ((LinearLayout) findViewCached(R.id.combinationView)).findViewById(R.id.img_1)).findViewById(R.id.ucrop);
            Intrinsics.checkNotNullExpressionValue(viewCached, "combinationView.img_1.ucrop");
            this.textEditor1 = new TextEditorOverlay.Builder(context, textEditHolderLayout, textEditGuideline, imageColorMagnifierHolder, viewCached).build();
            RelativeLayout textEditHolderLayout2 = ((CustomImageView) ((LinearLayout) findViewCached(R.id.combinationView)).findViewById(R.id.img_2)).getTextEditHolderLayout();
            GuidelineView textEditGuideline2 = ((CustomImageView) ((LinearLayout) findViewCached(R.id.combinationView)).findViewById(R.id.img_2)).getTextEditGuideline();
            RelativeLayout imageColorMagnifierHolder2 = ((CustomImageView) ((LinearLayout) findViewCached(R.id.combinationView)).findViewById(R.id.img_2)).getImageColorMagnifierHolder();
            UCropView viewCached2 = (UCropView) ((CustomImageView) ((LinearLayout) findViewCached(R.id.combinationView)).findViewById(R.id.img_2)).findViewById(R.id.ucrop);
            Intrinsics.checkNotNullExpressionValue(viewCached2, "combinationView.img_2.ucrop");
            this.textEditor2 = new TextEditorOverlay.Builder(context, textEditHolderLayout2, textEditGuideline2, imageColorMagnifierHolder2, viewCached2).build();
            PrintFragment.Listener callbacks = getListener();
            if (callbacks != null) {
                TextEditorOverlay textEditorOverlay = this.textEditor1;
                if (textEditorOverlay == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("textEditor1");
                    textEditorOverlay = null;
                }
                callbacks.setTextEditor(textEditorOverlay);
            }
        }
    }

    /**
     * Both alert lines of the shared printing-status dialog are hidden, since
     * neither applies while splitting.
     */
    private final Dialog createPrintingStatusWithCancelDialog() {
        FragmentActivity activity = getActivity();
        // Without an activity no dialog is built and null is returned. showLoadingDialog then
        // stores null, and dismissLoadingDialog does nothing.
        Dialog dialog = activity != null ? DialogHelper.INSTANCE.createPrintingStatusWithCancelDialog(activity, DialogDismissAction.INSTANCE) : null;
        if (dialog != null) {
            TextView textView = (TextView) dialog.findViewById(R.id.black_alert);
            if (textView != null) {
                textView.setVisibility(View.GONE);
            }
            TextView textView2 = (TextView) dialog.findViewById(R.id.err_alert);
            if (textView2 != null) {
                textView2.setVisibility(View.GONE);
            }
        }
        return dialog;
    }

    /**
     * Cancels the stored dialog only while it is showing. With no dialog, or one already closed,
     * it does nothing.
     */
    private final void dismissLoadingDialog() {
        Dialog dialog = this.loadingDialog;
        if (dialog != null && dialog.isShowing()) {
            Dialog dialog2 = this.loadingDialog;
            if (dialog2 != null) {
                dialog2.cancel();
            }
        }
    }

    /**
     * Sticker controller of the selected half, or null when no half is selected. Callers treat
     * null as "do nothing".
     */
    private final StickerController currentStickerEditor() {
        StickerController stickerController;
        StickerController stickerController2 = null;
        CustomImageView customImageView = this.selectedView;
        if (customImageView != null) {
            if (Intrinsics.areEqual(customImageView, (CustomImageView) ((LinearLayout) findViewCached(R.id.combinationView)).findViewById(R.id.img_1))) {
                stickerController = this.stickerEditor1;
                if (stickerController == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("stickerEditor1");
                    return null;
                }
            } else {
                stickerController = this.stickerEditor2;
                if (stickerController == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("stickerEditor2");
                    return null;
                }
            }
            stickerController2 = stickerController;
        }
        return stickerController2;
    }

    /**
     * Text overlay of the selected half, or null when no half is selected. It uses the same img_1
     * test as currentStickerEditor.
     */
    private final TextEditorOverlay currentTextEditor() {
        TextEditorOverlay textEditorOverlay;
        TextEditorOverlay textEditorOverlay2 = null;
        CustomImageView customImageView = this.selectedView;
        if (customImageView != null) {
            if (Intrinsics.areEqual(customImageView, (CustomImageView) ((LinearLayout) findViewCached(R.id.combinationView)).findViewById(R.id.img_1))) {
                textEditorOverlay = this.textEditor1;
                if (textEditorOverlay == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("textEditor1");
                    return null;
                }
            } else {
                textEditorOverlay = this.textEditor2;
                if (textEditorOverlay == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("textEditor2");
                    return null;
                }
            }
            textEditorOverlay2 = textEditorOverlay;
        }
        return textEditorOverlay2;
    }

    /**
     * Decodes source with its orientation applied on a new thread and splits it by the selected
     * layout's rows and columns. The pieces are saved as files, and the first two are shown in
     * img_1 and img_2 on the UI thread. reset chooses a fitted load that also clears the change
     * flags. completion runs on the UI thread on both success and failure.
     */
    private final void processImage(final Uri source, final ColorMatrix filters, final boolean reset, final Function0 completion) {
        Thread uriToBitmapThread = new Thread() {
            @Override
            public void run() {
                String path = source.getPath();
                // A URI without a path fails this check and throws on the worker thread, so
                // completion is not called.
                Intrinsics.checkNotNull(path);
                Bitmap bitmap = ImageUtils.INSTANCE.decodeOriented(path);
                if (bitmap != null) {
                    // The model is read when the thread runs, so a layout switched in the meantime
                    // decides the split.
                    final ArrayList splittedImages = splitBitmap(bitmap, ((CombinationModel) getModels().get(getSelectedIndex())).getRow(), ((CombinationModel) getModels().get(getSelectedIndex())).getColumn());

                    Activity activity = getActivity();
                    if (activity != null) {
                        // Views may only be changed on the UI thread, so the loading work is
                        // posted there.
                        activity.runOnUiThread(() -> showSplitImages(splittedImages, filters, completion, reset));
                        // Only a decoded bitmap with an attached activity returns here. A failed
                        // decode falls through to the failure branch, which also needs an activity
                        // to run.
                        return;
                    }
                }
                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(() -> onSplitFailed(completion));
                }
            }

            private void showSplitImages(final ArrayList splittedImages, final ColorMatrix filters,
                        final Function0 completion,
                        final boolean reset) {
                // Pieces are taken by position in row-major order: 0 goes to img_1 and 1 to img_2.
                // A 1×2 model therefore gives left then right, a 2×1 model top then bottom. The
                // model must yield at least two pieces.
                loadSplitImage(reset, CombinationPrintFragment.this, (CustomImageView) ((LinearLayout) findViewCached(R.id.combinationView)).findViewById(R.id.img_1),
                        (Uri) splittedImages.get(0));

                loadSplitImage(reset, CombinationPrintFragment.this, (CustomImageView) ((LinearLayout) findViewCached(R.id.combinationView)).findViewById(R.id.img_2),
                        (Uri) splittedImages.get(1));

                // Clears selection so both halves take touches again and no editing call targets a
                // half.
                clearSelection();

                PrintFragment.Listener callbacks = getListener();
                if (callbacks != null) {
                    // The listener's current colour matrix is reapplied to both new pictures
                    // before the filter. filters is null for plain loads and for auto-filtered
                    // ones.
                    ColorMatrix colorMatrix = callbacks.getColours();
                    ((CustomImageView) ((LinearLayout) findViewCached(R.id.combinationView)).findViewById(R.id.img_1)).setColours(colorMatrix);
                    ((CustomImageView) ((LinearLayout) findViewCached(R.id.combinationView)).findViewById(R.id.img_2)).setColours(colorMatrix);
                }
                ((CustomImageView) ((LinearLayout) findViewCached(R.id.combinationView)).findViewById(R.id.img_1)).setFilter(filters);
                ((CustomImageView) ((LinearLayout) findViewCached(R.id.combinationView)).findViewById(R.id.img_2)).setFilter(filters);

                // The dialog closes 500 ms later on the main looper, while completion runs at
                // once.
                new Handler(Looper.getMainLooper()).postDelayed(() -> dismissLoadingDialog(), 500L);
                completion.invoke();
            }

            // Treats the image as absent: with imageUri null, hasImage is false and requestPrint
            // asks for images.
            private void onSplitFailed(final Function0 completion) {
                setImageUri(null);
                clearSelection();

                new Handler(Looper.getMainLooper()).postDelayed(() -> dismissLoadingDialog(), 500L);
                completion.invoke();
            }
        };
        uriToBitmapThread.start();
    }

    /**
     * With reset, both change flags are cleared and the piece is loaded fitted to the view's
     * current width and height. Gesture zoom and rotation are forwarded to the listener's
     * controls. Without reset, only setImageUri is called and the flags are kept, which is the
     * path used for filter changes.
     */
    private static final void loadSplitImage(boolean reset, final CombinationPrintFragment fragment, CustomImageView view, Uri uri) {
        if (reset) {
            fragment.scaleChanged = false;
            fragment.rotateChanged = false;
            // getWidth and getHeight are 0 before layout, so this relies on the layout already
            // being attached when the split finishes.
            view.loadWithAspect(uri, view.getWidth(), view.getHeight(), new CustomImageView.ScaleRotateListener() {
                @Override
                public void onScaleChanged(int scale) {
                    PrintFragment.Listener callbacks = fragment.getListener();
                    if (callbacks != null) {
                        callbacks.onCardZoomChanged(scale);
                    }
                }

                @Override
                public void onRotateChanged(int rotation) {
                    PrintFragment.Listener callbacks = fragment.getListener();
                    if (callbacks != null) {
                        callbacks.onCardRotationChanged(rotation);
                    }
                }
            }, null);
        } else {
            view.setImageUri(uri);
        }
    }

    /**
     * Acts on the selected half only; with none selected nothing happens. The flag goes to
     * wrapCropBounds.
     */
    @Override
    public void setSwipeEnabled(boolean wrap) {
        CustomImageView customImageView = this.selectedView;
        if (customImageView != null) {
            customImageView.wrapCropBounds(wrap);
        }
    }

    /**
     * Removes rootView from the selected half's text overlay. It does nothing when no half is
     * selected.
     */
    public final void moveTextEditor(View rootView) {
        Intrinsics.checkNotNullParameter(rootView, "rootView");
        TextEditorOverlay currentTextEditor = currentTextEditor();
        if (currentTextEditor != null) {
            currentTextEditor.removeTextView(rootView);
        }
    }

    public final void setFilterType(ImageUtils.FilterType filterType) {
        Intrinsics.checkNotNullParameter(filterType, "<set-?>");
        this.filterType = filterType;
    }

    public final void setModels(ArrayList arrayList) {
        Intrinsics.checkNotNullParameter(arrayList, "<set-?>");
        this.models = arrayList;
    }

    /**
     * Selects an existing sticker in whichever half holds it, marks that half as selected with its
     * close icon hidden, and hands that half's controller to the listener. Returns false when
     * neither half holds the sticker or it is already selected.
     */
    public final boolean addSticker(StickerIcon sticker) {
        Intrinsics.checkNotNullParameter(sticker, "sticker");
        StickerController currentStickerEditor = currentStickerEditor();
        if (currentStickerEditor != null) {
            // The current half's selection is cleared first, even when false is returned later.
            currentStickerEditor.deselect();
        }
        StickerController stickerController = null;
        StickerController stickerController7 = this.stickerEditor1;
        if (stickerController7 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("stickerEditor1");
            stickerController7 = null;
        }
        // The first half is tested first, so a sticker known to both controllers is handled there.
        if (stickerController7.containsIcon(sticker)) {
            StickerController stickerController8 = this.stickerEditor1;
            if (stickerController8 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("stickerEditor1");
                stickerController8 = null;
            }
            if (stickerController8.isSelected(sticker)) {
                return false;
            }
            StickerController stickerController9 = this.stickerEditor1;
            if (stickerController9 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("stickerEditor1");
                stickerController9 = null;
            }
            stickerController9.select(sticker);
            View combinationView = (LinearLayout) findViewCached(R.id.combinationView);
            CustomImageView newSelection;
            // Only the selection marks change here; touch enabling is left as it was, unlike in
            // selectImage.
            if (combinationView != null) {
                CustomImageView customImageView = (CustomImageView) combinationView.findViewById(R.id.img_1);
                if (customImageView != null) {
                    customImageView.setSelection(true);
                }
                CustomImageView customImageView2 = (CustomImageView) combinationView.findViewById(R.id.img_1);
                if (customImageView2 != null) {
                    customImageView2.hideCloseIcon();
                }
                CustomImageView customImageView3 = (CustomImageView) combinationView.findViewById(R.id.img_2);
                if (customImageView3 != null) {
                    customImageView3.setSelection(false);
                }
                newSelection = (CustomImageView) combinationView.findViewById(R.id.img_1);
            } else {
                newSelection = null;
            }
            this.selectedView = newSelection;
            PrintFragment.Listener callbacks = getListener();
            if (callbacks != null) {
                StickerController stickerController10 = this.stickerEditor1;
                if (stickerController10 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("stickerEditor1");
                } else {
                    stickerController = stickerController10;
                }
                callbacks.setStickerEditor(stickerController);
            }
        } else {
            // The sticker is not in the first half, so only the second half can hold it.
            StickerController stickerController11 = this.stickerEditor2;
            if (stickerController11 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("stickerEditor2");
                stickerController11 = null;
            }
            if (!stickerController11.containsIcon(sticker)) {
                return false;
            }
            StickerController stickerController12 = this.stickerEditor2;
            if (stickerController12 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("stickerEditor2");
                stickerController12 = null;
            }
            if (stickerController12.isSelected(sticker)) {
                return false;
            }
            StickerController stickerController13 = this.stickerEditor2;
            if (stickerController13 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("stickerEditor2");
                stickerController13 = null;
            }
            stickerController13.select(sticker);
            View combinationView = (LinearLayout) findViewCached(R.id.combinationView);
            CustomImageView newSelection;
            if (combinationView != null) {
                CustomImageView customImageView = (CustomImageView) combinationView.findViewById(R.id.img_1);
                if (customImageView != null) {
                    customImageView.setSelection(false);
                }
                CustomImageView customImageView2 = (CustomImageView) combinationView.findViewById(R.id.img_2);
                if (customImageView2 != null) {
                    customImageView2.setSelection(true);
                }
                CustomImageView customImageView3 = (CustomImageView) combinationView.findViewById(R.id.img_2);
                if (customImageView3 != null) {
                    customImageView3.hideCloseIcon();
                }
                newSelection = (CustomImageView) combinationView.findViewById(R.id.img_2);
            } else {
                newSelection = null;
            }
            this.selectedView = newSelection;
            PrintFragment.Listener callbacks2 = getListener();
            if (callbacks2 != null) {
                StickerController stickerController14 = this.stickerEditor2;
                if (stickerController14 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("stickerEditor2");
                } else {
                    stickerController = stickerController14;
                }
                callbacks2.setStickerEditor(stickerController);
            }
        }
        return true;
    }

    /**
     * Selects an existing text view in whichever half holds it, in the same way addSticker does
     * for stickers. Returns false when rootView belongs to neither overlay or is already selected.
     */
    public final boolean addText(View rootView) {
        Intrinsics.checkNotNullParameter(rootView, "rootView");
        TextEditorOverlay currentTextEditor = currentTextEditor();
        if (currentTextEditor != null) {
            currentTextEditor.deselect();
        }
        TextEditorOverlay textEditorOverlay = null;
        TextEditorOverlay textEditorOverlay2 = this.textEditor1;
        if (textEditorOverlay2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("textEditor1");
            textEditorOverlay2 = null;
        }
        // The first half's overlay is tested first, so a view known to both is handled there.
        if (textEditorOverlay2.isTextView(rootView)) {
            TextEditorOverlay textEditorOverlay3 = this.textEditor1;
            if (textEditorOverlay3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("textEditor1");
                textEditorOverlay3 = null;
            }
            if (textEditorOverlay3.isSelected(rootView)) {
                return false;
            }
            TextEditorOverlay textEditorOverlay4 = this.textEditor1;
            if (textEditorOverlay4 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("textEditor1");
                textEditorOverlay4 = null;
            }
            textEditorOverlay4.selectTextView(rootView);
            View combinationView = (LinearLayout) findViewCached(R.id.combinationView);
            CustomImageView newSelection;
            if (combinationView != null) {
                CustomImageView customImageView = (CustomImageView) combinationView.findViewById(R.id.img_1);
                if (customImageView != null) {
                    customImageView.setSelection(true);
                }
                CustomImageView customImageView2 = (CustomImageView) combinationView.findViewById(R.id.img_1);
                if (customImageView2 != null) {
                    customImageView2.hideCloseIcon();
                }
                CustomImageView customImageView3 = (CustomImageView) combinationView.findViewById(R.id.img_2);
                if (customImageView3 != null) {
                    customImageView3.setSelection(false);
                }
                newSelection = (CustomImageView) combinationView.findViewById(R.id.img_1);
            } else {
                newSelection = null;
            }
            this.selectedView = newSelection;
            PrintFragment.Listener callbacks = getListener();
            if (callbacks != null) {
                TextEditorOverlay textEditorOverlay5 = this.textEditor1;
                if (textEditorOverlay5 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("textEditor1");
                } else {
                    textEditorOverlay = textEditorOverlay5;
                }
                callbacks.setTextEditor(textEditorOverlay);
            }
        } else {
            // rootView is not in the first half, so only the second half's overlay can hold it.
            TextEditorOverlay textEditorOverlay6 = this.textEditor2;
            if (textEditorOverlay6 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("textEditor2");
                textEditorOverlay6 = null;
            }
            if (!textEditorOverlay6.isTextView(rootView)) {
                return false;
            }
            TextEditorOverlay textEditorOverlay7 = this.textEditor2;
            if (textEditorOverlay7 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("textEditor2");
                textEditorOverlay7 = null;
            }
            if (textEditorOverlay7.isSelected(rootView)) {
                return false;
            }
            TextEditorOverlay textEditorOverlay8 = this.textEditor2;
            if (textEditorOverlay8 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("textEditor2");
                textEditorOverlay8 = null;
            }
            textEditorOverlay8.selectTextView(rootView);
            View combinationView = (LinearLayout) findViewCached(R.id.combinationView);
            CustomImageView newSelection;
            if (combinationView != null) {
                CustomImageView customImageView = (CustomImageView) combinationView.findViewById(R.id.img_1);
                if (customImageView != null) {
                    customImageView.setSelection(false);
                }
                CustomImageView customImageView2 = (CustomImageView) combinationView.findViewById(R.id.img_2);
                if (customImageView2 != null) {
                    customImageView2.setSelection(true);
                }
                CustomImageView customImageView3 = (CustomImageView) combinationView.findViewById(R.id.img_2);
                if (customImageView3 != null) {
                    customImageView3.hideCloseIcon();
                }
                newSelection = (CustomImageView) combinationView.findViewById(R.id.img_2);
            } else {
                newSelection = null;
            }
            this.selectedView = newSelection;
            PrintFragment.Listener callbacks2 = getListener();
            if (callbacks2 != null) {
                TextEditorOverlay textEditorOverlay9 = this.textEditor2;
                if (textEditorOverlay9 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("textEditor2");
                } else {
                    textEditorOverlay = textEditorOverlay9;
                }
                callbacks2.setTextEditor(textEditorOverlay);
            }
        }
        return true;
    }

    /**
     * Adds an icon to the selected half's stickers and hides that half's close icon. With no half
     * selected the icon is null and the not-null check throws, so a half must be selected first.
     */
    public final StickerIcon addStickerIcon(String iconPath, int size, String ratio, Integer color) {
        StickerIcon addIcon;
        Intrinsics.checkNotNullParameter(iconPath, "iconPath");
        StickerController currentStickerEditor = currentStickerEditor();
        if (currentStickerEditor != null) {
            addIcon = currentStickerEditor.addIcon(iconPath, size, ratio, color);
        } else {
            addIcon = null;
        }
        CustomImageView customImageView = this.selectedView;
        if (customImageView != null) {
            if (Intrinsics.areEqual(customImageView, (CustomImageView) ((LinearLayout) findViewCached(R.id.combinationView)).findViewById(R.id.img_1))) {
                ((CustomImageView) ((LinearLayout) findViewCached(R.id.combinationView)).findViewById(R.id.img_1)).hideCloseIcon();
            } else {
                ((CustomImageView) ((LinearLayout) findViewCached(R.id.combinationView)).findViewById(R.id.img_2)).hideCloseIcon();
            }
        }
        Intrinsics.checkNotNull(addIcon);
        return addIcon;
    }

    /**
     * Adds styled text to the selected half and hides its close icon. With no half selected
     * nothing is added.
     */
    public final void addTextWithStyle(String inputText, TextFilter styleBuilder) {
        Intrinsics.checkNotNullParameter(inputText, "inputText");
        Intrinsics.checkNotNullParameter(styleBuilder, "styleBuilder");
        TextEditorOverlay currentTextEditor = currentTextEditor();
        if (currentTextEditor != null) {
            currentTextEditor.addText(inputText, styleBuilder);
        }
        CustomImageView customImageView = this.selectedView;
        if (customImageView != null) {
            if (Intrinsics.areEqual(customImageView, (CustomImageView) ((LinearLayout) findViewCached(R.id.combinationView)).findViewById(R.id.img_1))) {
                ((CustomImageView) ((LinearLayout) findViewCached(R.id.combinationView)).findViewById(R.id.img_1)).hideCloseIcon();
            } else {
                ((CustomImageView) ((LinearLayout) findViewCached(R.id.combinationView)).findViewById(R.id.img_2)).hideCloseIcon();
            }
        }
    }

    /**
     * Replaces the text of rootView in the selected half's overlay. It does nothing when no half
     * is selected.
     */
    public final void editText(View rootView, String inputText) {
        Intrinsics.checkNotNullParameter(rootView, "rootView");
        Intrinsics.checkNotNullParameter(inputText, "inputText");
        TextEditorOverlay currentTextEditor = currentTextEditor();
        if (currentTextEditor != null) {
            currentTextEditor.updateText(rootView, inputText);
        }
    }

    /**
     * Hides the border of the selected half's active text view and deselects it.
     */
    public final void refreshTextEditor() {
        TextEditorOverlay currentTextEditor = currentTextEditor();
        if (currentTextEditor != null) {
            currentTextEditor.hideBorder(currentTextEditor.getActiveView());
            currentTextEditor.deselect();
        }
    }

    /**
     * Removes the selected sticker of the selected half.
     */
    public final void redrawStickers() {
        StickerController currentStickerEditor = currentStickerEditor();
        if (currentStickerEditor != null) {
            currentStickerEditor.removeSelected();
        }
    }

    /**
     * Unselects both halves, re-enables touch on both and clears selectedView. After this the
     * helpers that need a current half do nothing. Before the view exists only selectedView is
     * cleared.
     */
    public final void clearSelection() {
        View combinationView = (LinearLayout) findViewCached(R.id.combinationView);
        if (combinationView != null) {
            CustomImageView customImageView = (CustomImageView) combinationView.findViewById(R.id.img_1);
            if (customImageView != null) {
                customImageView.setSelection(false);
            }
            CustomImageView customImageView2 = (CustomImageView) combinationView.findViewById(R.id.img_1);
            if (customImageView2 != null) {
                customImageView2.setTouchEnabled(true);
            }
            CustomImageView customImageView3 = (CustomImageView) combinationView.findViewById(R.id.img_2);
            if (customImageView3 != null) {
                customImageView3.setSelection(false);
            }
            CustomImageView customImageView4 = (CustomImageView) combinationView.findViewById(R.id.img_2);
            if (customImageView4 != null) {
                customImageView4.setTouchEnabled(true);
            }
        }
        this.selectedView = null;
    }

    /**
     * Deselects stickers in both halves and redraws each half. Both controllers must already
     * exist.
     */
    public final void resetStickers() {
        StickerController stickerController = null;
        StickerController stickerController2 = this.stickerEditor1;
        if (stickerController2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("stickerEditor1");
            stickerController2 = null;
        }
        stickerController2.deselect();
        ((CustomImageView) ((LinearLayout) findViewCached(R.id.combinationView)).findViewById(R.id.img_1)).invalidate();
        StickerController stickerController3 = this.stickerEditor2;
        if (stickerController3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("stickerEditor2");
        } else {
            stickerController = stickerController3;
        }
        stickerController.deselect();
        ((CustomImageView) ((LinearLayout) findViewCached(R.id.combinationView)).findViewById(R.id.img_2)).invalidate();
    }

    /**
     * Hides the active text border and deselects text in both halves, then redraws each half. Both
     * overlays must already exist.
     */
    public final void resetTexts() {
        TextEditorOverlay textEditorOverlay = null;
        TextEditorOverlay textEditorOverlay2 = this.textEditor1;
        if (textEditorOverlay2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("textEditor1");
            textEditorOverlay2 = null;
        }
        textEditorOverlay2.hideBorder(textEditorOverlay2.getActiveView());
        textEditorOverlay2.deselect();
        ((CustomImageView) ((LinearLayout) findViewCached(R.id.combinationView)).findViewById(R.id.img_1)).invalidate();
        TextEditorOverlay textEditorOverlay3 = this.textEditor2;
        if (textEditorOverlay3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("textEditor2");
        } else {
            textEditorOverlay = textEditorOverlay3;
        }
        textEditorOverlay.hideBorder(textEditorOverlay.getActiveView());
        textEditorOverlay.deselect();
        ((CustomImageView) ((LinearLayout) findViewCached(R.id.combinationView)).findViewById(R.id.img_2)).invalidate();
    }

    /**
     * Icon keys of the first half followed by those of the second. The list is empty when neither
     * half has icons.
     */
    public final ArrayList getStickerItems() {
        ArrayList arrayList = new ArrayList();
        StickerController stickerController = null;
        StickerController stickerController2 = this.stickerEditor1;
        if (stickerController2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("stickerEditor1");
            stickerController2 = null;
        }
        if (stickerController2.hasIcons()) {
            StickerController stickerController3 = this.stickerEditor1;
            if (stickerController3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("stickerEditor1");
                stickerController3 = null;
            }
            arrayList.addAll(stickerController3.getIconKeys());
        }
        StickerController stickerController4 = this.stickerEditor2;
        if (stickerController4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("stickerEditor2");
            stickerController4 = null;
        }
        if (stickerController4.hasIcons()) {
            StickerController stickerController5 = this.stickerEditor2;
            if (stickerController5 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("stickerEditor2");
            } else {
                stickerController = stickerController5;
            }
            arrayList.addAll(stickerController.getIconKeys());
        }
        return arrayList;
    }

    /**
     * Icon ids of the first half followed by those of the second, collected the same way as
     * getStickerItems.
     */
    public final ArrayList getStickerRects() {
        ArrayList arrayList = new ArrayList();
        StickerController stickerController = null;
        StickerController stickerController2 = this.stickerEditor1;
        if (stickerController2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("stickerEditor1");
            stickerController2 = null;
        }
        if (stickerController2.hasIcons()) {
            StickerController stickerController3 = this.stickerEditor1;
            if (stickerController3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("stickerEditor1");
                stickerController3 = null;
            }
            arrayList.addAll(stickerController3.getIconIds());
        }
        StickerController stickerController4 = this.stickerEditor2;
        if (stickerController4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("stickerEditor2");
            stickerController4 = null;
        }
        if (stickerController4.hasIcons()) {
            StickerController stickerController5 = this.stickerEditor2;
            if (stickerController5 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("stickerEditor2");
            } else {
                stickerController = stickerController5;
            }
            arrayList.addAll(stickerController.getIconIds());
        }
        return arrayList;
    }

    /**
     * Text count of the selected half only, or 0 when no half is selected.
     */
    public final int getSelectedTextCount() {
        TextEditorOverlay textEditorOverlay;
        CustomImageView customImageView = this.selectedView;
        if (customImageView != null) {
            if (Intrinsics.areEqual(customImageView, (CustomImageView) ((LinearLayout) findViewCached(R.id.combinationView)).findViewById(R.id.img_1))) {
                textEditorOverlay = this.textEditor1;
                if (textEditorOverlay == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("textEditor1");
                    return 0;
                }
            } else {
                textEditorOverlay = this.textEditor2;
                if (textEditorOverlay == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("textEditor2");
                    return 0;
                }
            }
            return textEditorOverlay.getTextCount();
        }
        return 0;
    }

    /**
     * Text states of the first half followed by the second. Overlays not built yet are skipped,
     * and a new list is returned.
     */
    public final List getTextItems() {
        List arrayList = new ArrayList();
        TextEditorOverlay textEditorOverlay = this.textEditor1;
        if (textEditorOverlay != null) {
            if (textEditorOverlay == null) {
                Intrinsics.throwUninitializedPropertyAccessException("textEditor1");
                textEditorOverlay = null;
            }
            arrayList.addAll((Collection) textEditorOverlay.getTextStates());
        }
        TextEditorOverlay textEditorOverlay2 = this.textEditor2;
        if (textEditorOverlay2 != null) {
            if (textEditorOverlay2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("textEditor2");
                textEditorOverlay2 = null;
            }
            arrayList.addAll((Collection) textEditorOverlay2.getTextStates());
        }
        return kotlin.collections.CollectionsKt.toList(arrayList);
    }

    /**
     * True only when the selected half's controller has this sticker selected. It is false with no
     * half selected.
     */
    public final boolean hasSticker(StickerIcon sticker) {
        Intrinsics.checkNotNullParameter(sticker, "sticker");
        StickerController currentStickerEditor = currentStickerEditor();
        boolean z = false;
        if (currentStickerEditor != null) {
            z = currentStickerEditor.isSelected(sticker);
        }
        return z;
    }

    /**
     * Sums text counts over both halves, counting only overlays already built. For example, 0
     * texts on the first half and 2 on the second give 2, so it returns true.
     */
    public final boolean hasText() {
        TextEditorOverlay textEditorOverlay = this.textEditor1;
        int textCount = 0;
        if (textEditorOverlay != null) {
            if (textEditorOverlay == null) {
                Intrinsics.throwUninitializedPropertyAccessException("textEditor1");
                textEditorOverlay = null;
            }
            textCount = 0 + textEditorOverlay.getTextCount();
        }
        TextEditorOverlay textEditorOverlay2 = this.textEditor2;
        if (textEditorOverlay2 != null) {
            if (textEditorOverlay2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("textEditor2");
                textEditorOverlay2 = null;
            }
            textCount += textEditorOverlay2.getTextCount();
        }
        if (textCount <= 0) {
            return false;
        }
        return true;
    }

    /**
     * Tells whether the selected half has any icons, not whether one of them is selected. It is
     * false with no half selected.
     */
    public final boolean isStickerSelected() {
        StickerController stickerController;
        CustomImageView customImageView = this.selectedView;
        boolean z = false;
        if (customImageView != null) {
            if (Intrinsics.areEqual(customImageView, (CustomImageView) ((LinearLayout) findViewCached(R.id.combinationView)).findViewById(R.id.img_1))) {
                stickerController = this.stickerEditor1;
                if (stickerController == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("stickerEditor1");
                    return false;
                }
            } else {
                stickerController = this.stickerEditor2;
                if (stickerController == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("stickerEditor2");
                    return false;
                }
            }
            z = stickerController.hasIcons();
        }
        return z;
    }

    /**
     * Re-splits the picture for a new filter without reset, so the change flags stay. AUTO runs
     * the auto filter once per image, keeps the result in processedUri and splits that, and later
     * AUTO choices reuse it. Other types split imageUri with filterColor. Without an image,
     * completion runs at once.
     */
    @Override
    public void changeFilter(ColorMatrix filterColor, final ImageUtils.FilterType type, final Function0 completion) {
        Intrinsics.checkNotNullParameter(type, "type");
        Intrinsics.checkNotNullParameter(completion, "completion");
        Uri uri = this.imageUri;
        if (uri != null) {
            if (type == ImageUtils.FilterType.AUTO) {
                Uri uri2 = this.processedUri;
                if (uri2 == null) {
                    showLoadingDialog();
                    ImageRotator imageRotator = ImageRotator.INSTANCE;
                    FragmentActivity activity = getActivity();
                    Intrinsics.checkNotNull(activity);

                    Uri uri3 = this.imageUri;
                    Intrinsics.checkNotNull(uri3);
                    final class AutoFilterResult extends Lambda implements Function1 {
                        AutoFilterResult() {
                            super(1);
                        }

                        /**
                         * Both outcomes post their work with runOnUiThread before touching views.
                         */
                        public final void onResult(Uri result) {
                            if (result != null) {
                                // The filter type is stored only on success.
                                CombinationPrintFragment.this.setFilterType(type);
                                CombinationPrintFragment.this.processedUri = result;
                                Activity activity1 = CombinationPrintFragment.this.getActivity();
                                if (activity1 != null) {
                                    activity1.runOnUiThread(() -> {
                                        Uri processed = CombinationPrintFragment.this.processedUri;
                                        Intrinsics.checkNotNull(processed);
                                        // The auto-filtered copy is split like the original, with
                                        // no colour filter on top.
                                        CombinationPrintFragment.this.processImage(processed, null, false, completion);
                                    });
                                }
                            } else {
                                Activity activity1 = CombinationPrintFragment.this.getActivity();
                                if (activity1 != null) {
                                    activity1.runOnUiThread(() -> {
                                        CombinationPrintFragment.this.dismissLoadingDialog();
                                        PrintFragment.Listener callbacks = CombinationPrintFragment.this.getListener();
                                        if (callbacks != null) {
                                            // On failure the listener is set back to the type in
                                            // effect before AUTO was chosen.
                                            callbacks.setFilterType(CombinationPrintFragment.this.getFilterType());
                                        }
                                        completion.invoke();
                                    });
                                }
                            }
                        }

                        @Override
                        public Object invoke(Object obj) {
                            onResult((Uri) obj);
                            return Unit.INSTANCE;
                        }
                    }
                    // The callback treats a null result as failure.
                    imageRotator.applyAutoFilter(activity, uri3, new AutoFilterResult());
                    return;
                } else {
                    // The cached auto result is split without opening the loading dialog.
                    this.filterType = type;
                    Intrinsics.checkNotNull(uri2);
                    processImage(uri2, null, false, completion);
                    return;
                }
            }
            this.filterType = type;
            showLoadingDialog();
            Uri uri4 = this.imageUri;
            Intrinsics.checkNotNull(uri4);
            processImage(uri4, filterColor, false, completion);
            return;
        }
        completion.invoke();
    }

    /**
     * Sets the colour matrix on both halves, but only while an image is loaded.
     */
    @Override
    public void applyColours(ColorMatrix colorMatrix, Integer brightness, Integer saturation, Integer contrast) {
        Intrinsics.checkNotNullParameter(colorMatrix, "colorMatrix");
        if (this.imageUri != null) {
            ((CustomImageView) ((LinearLayout) findViewCached(R.id.combinationView)).findViewById(R.id.img_1)).setColours(colorMatrix);
            ((CustomImageView) ((LinearLayout) findViewCached(R.id.combinationView)).findViewById(R.id.img_2)).setColours(colorMatrix);
        }
    }

    /**
     * Blocks or unblocks image touches on both halves together.
     */
    @Override
    public void setImageTouchBlocked(boolean blocked) {
        ((CustomImageView) ((LinearLayout) findViewCached(R.id.combinationView)).findViewById(R.id.img_1)).setImageTouchBlocked(blocked);
        ((CustomImageView) ((LinearLayout) findViewCached(R.id.combinationView)).findViewById(R.id.img_2)).setImageTouchBlocked(blocked);
    }


    /**
     * Zooms the selected half to progress and sets scaleChanged. It is ignored when no half is
     * selected.
     */
    @Override
    public void setCardZoom(int progress) {
        CustomImageView customImageView = this.selectedView;
        if (customImageView != null) {
            this.scaleChanged = true;
            customImageView.setScaleProgress(progress);
        }
    }

    /**
     * Rotates the selected half to progress and sets rotateChanged. It is ignored when no half is
     * selected.
     */
    @Override
    public void setCardRotation(int progress) {
        CustomImageView customImageView = this.selectedView;
        if (customImageView != null) {
            this.rotateChanged = true;
            customImageView.setRotationProgress(progress);
        }
    }

    /**
     * Builds a new status dialog, stores it for dismissLoadingDialog and shows it when one could
     * be built.
     */
    private final void showLoadingDialog() {
        this.loadingDialog = createPrintingStatusWithCancelDialog();
        Dialog dialog = this.loadingDialog;
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * Switches to layout index. It clears selection, moves the thumbnail highlight and inflates
     * the model's layout file into combinationView. The current image is then split again with
     * reset, and the close, placeholder and click handlers of both halves are wired. Editors built
     * for the old views are replaced by the updateImageMargins call that follows the split.
     */
    public void showCombination(int index) {
        this.selectedView = null;
        this.selectedIndex = index;
        PrintFragment.Listener callbacks = getListener();
        if (callbacks != null) {
            callbacks.highlightIndex(index);
        }
        ThumbnailAdapter adapterVar = this.adapter;
        if (adapterVar != null) {
            // Rebinding the strip moves the border, since bindItem compares each index with
            // selectedIndex.
            adapterVar.notifyDataSetChanged();
        }
        PrintFragment.Listener callbacks2 = getListener();
        if (callbacks2 != null) {
            callbacks2.highlightIndex(this.selectedIndex);
        }
        ((LinearLayout) findViewCached(R.id.combinationView)).removeAllViews();
        Resources resources = getResources();
        // getModels throws if models is unset; onCreateView sets it before scheduling the first
        // call.
        String layoutFile = ((CombinationModel) getModels().get(this.selectedIndex)).getLayoutFile();
        Context context = getContext();
        // The layout is looked up by the model's file name in this app's package. An unknown name
        // gives 0.
        int resourceId = resources.getIdentifier(layoutFile, "layout", context != null ? context.getPackageName() : null);
        View inflate = getLayoutInflater().inflate(resourceId, null);
        ((LinearLayout) findViewCached(R.id.combinationView)).addView(inflate);
        final Uri uri = this.imageUri;
        if (uri != null) {
            Dialog dialog = this.loadingDialog;
            boolean isShowing = dialog != null ? dialog.isShowing() : false;
            // Opens the dialog only if none is showing, for example when the delayed start in
            // onCreateView has already opened it.
            if (this.loadingDialog == null || !isShowing) {
                showLoadingDialog();
            }
            PrintFragment.Listener callbacks3 = getListener();
            if (callbacks3 != null) {
                callbacks3.onImageChanged();
            }

            final class RefreshAction extends Lambda implements Function0 {
                RefreshAction() {
                    super(0);
                }

                @Override
                public Object invoke() {
                    runDelayed();
                    return Unit.INSTANCE;
                }

                /**
                 * Margins are measured 100 ms after the split is loaded, so the new layout has
                 * been measured by then.
                 */
                public final void runDelayed() {
                    Handler handler = new Handler();
                    CombinationPrintFragment fragment = CombinationPrintFragment.this;
                    handler.postDelayed(() -> fragment.updateImageMargins(), 100L);
                }
            }

            Function0 refreshAction = new RefreshAction();
            // reset is true, so a newly shown layout loads both halves fitted to their views and
            // clears the change flags.
            processImage(uri, null, true, refreshAction);
        }
        // Closing either half asks to discard the whole picture, because both halves come from one
        // source.
        final CombinationPrintFragment fragment = this;
        ((CustomImageView) ((LinearLayout) findViewCached(R.id.combinationView)).findViewById(R.id.img_1)).setCloseSelectionListner(v -> confirmDiscard(fragment));
        ((CustomImageView) ((LinearLayout) findViewCached(R.id.combinationView)).findViewById(R.id.img_2)).setCloseSelectionListner(v -> confirmDiscard(fragment));
        ((CustomImageView) ((LinearLayout) findViewCached(R.id.combinationView)).findViewById(R.id.img_1)).setPlaceHolderTouchListner(v -> fragment.pickImage());
        ((CustomImageView) ((LinearLayout) findViewCached(R.id.combinationView)).findViewById(R.id.img_2)).setPlaceHolderTouchListner(v -> fragment.pickImage());
        ((CustomImageView) ((LinearLayout) findViewCached(R.id.combinationView)).findViewById(R.id.img_1)).setImageClickListner(v -> {
            // A tap selects the half when a picture is loaded and opens the picker otherwise.
            if (((CustomImageView) ((LinearLayout) fragment.findViewCached(R.id.combinationView)).findViewById(R.id.img_1)).getCurrentUri() != null) {
                selectImage(fragment, false);
            } else {
                fragment.pickImage();
            }
        });
        ((CustomImageView) ((LinearLayout) findViewCached(R.id.combinationView)).findViewById(R.id.img_2)).setImageClickListner(v -> {
            // This also tests img_1's picture, as the first half's handler does.
            if (((CustomImageView) ((LinearLayout) fragment.findViewCached(R.id.combinationView)).findViewById(R.id.img_1)).getCurrentUri() != null) {
                selectImage(fragment, true);
            } else {
                fragment.pickImage();
            }
        });
    }

    /**
     * Resets the listener's controls and opens the image and video picker configured for the
     * template category.
     */
    private final void pickImage() {
        PrintFragment.Listener callbacks = getListener();
        if (callbacks != null) {
            callbacks.reset();
        }
        ImagePickerActivityConfiguration createPickerConfiguration = buildPickerConfig(null);
        PrintTypeInfo pickerOptions = new PrintTypeInfo(PrintCategory.TEMPLATE, 0);
        // The result comes back through onActivityResult, which handles request 1001.
        ImageAndVideoSelectActivity.companion.startForResult(CombinationPrintFragment.this, createPickerConfiguration, pickerOptions);
    }

    public final ThumbnailAdapter getAdapter() {
        return this.adapter;
    }

    public final Uri getOriginalUri() {
        return this.originalUri;
    }

    public final ImageUtils.FilterType getFilterType() {
        return this.filterType;
    }

    /**
     * Pair of (rotation changed, zoom changed) since the last reset load.
     */
    public final Pair getPrintCounts() {
        return new Pair(this.rotateChanged, this.scaleChanged);
    }

    @Override
    public void clearViewCache() {
        this.viewCache.clear();
    }

    /**
     * Throws UninitializedPropertyAccessException when models has not been set yet.
     */
    public final ArrayList getModels() {
        ArrayList arrayList = this.models;
        if (arrayList != null) {
            return arrayList;
        }
        Intrinsics.throwUninitializedPropertyAccessException("models");
        return null;
    }

    /**
     * Returns the cached view for id, otherwise looks it up in the fragment's view and caches it.
     * Returns null before the view exists or when the id is absent.
     */
    @Override
    public View findViewCached(int id) {
        View view2 = (View) this.viewCache.get(Integer.valueOf(id));
        if (view2 != null) {
            return view2;
        }
        View view3 = getView();
        if (view3 == null) {
            return null;
        }
        View findViewById = view3.findViewById(id);
        if (findViewById == null) {
            return null;
        }
        // Only views that were found are cached, so a miss is looked up again next time.
        this.viewCache.put(Integer.valueOf(id), findViewById);
        return findViewById;
    }

    /** Copies the crop at path beside it under a name made from id, for the gallery copy, and returns the copy's path. */
    private String copyToPrintDir(String path, UUID id) {
        java.io.File source = new java.io.File(path);
        // For example, dir/crop.png with id abc gives dir/abc_crop.png. An existing file of that
        // name is overwritten.
        java.io.File copy = new java.io.File(source.getParentFile(), id + "_" + source.getName());
        kotlin.io.FilesKt.copyTo(source, copy, true, 8192);
        return copy.getPath();
    }

    public final CustomImageView getSelectedView() {
        return this.selectedView;
    }

    public final int getSelectedIndex() {
        return this.selectedIndex;
    }

    /**
     * Clears the cache so views of the destroyed hierarchy are not reused.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    @Override
    public boolean hasImage() {
        return this.imageUri != null;
    }

    public final void setImageUri(Uri uri) {
        this.imageUri = uri;
    }

    public final void setPendingRotation(Boolean bool) {
        this.pendingRotation = bool;
    }

    /**
     * After this the next requestPrint crops the first half again.
     */
    public final void resetPendingRotation() {
        this.pendingRotation = Boolean.FALSE;
    }

    /**
     * Deselects the sticker of the selected half, if a half is selected.
     */
    public final void clearStickerSelection() {
        StickerController currentStickerEditor = currentStickerEditor();
        if (currentStickerEditor != null) {
            currentStickerEditor.deselect();
        }
    }

    /**
     * Inflates the container and sets the title. It reads the layout index and image from the
     * arguments, caches a copy of the image, and loads the combination list and its thumbnail
     * adapter. It then schedules the first showCombination. Touches on the container clear
     * selection unless the listener reports edits.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        View inflate = inflater.inflate(R.layout.fragment_combination, container, false);
        PrintFragment.Listener callbacks = getListener();
        if (callbacks != null) {
            String string = getResources().getString(R.string.combination_print);
            Intrinsics.checkNotNullExpressionValue(string, "resources.getString(R.string.combination_print)");
            callbacks.setTitle(string);
        }
        Bundle arguments2 = getArguments();
        // Missing arguments fall back to the first layout.
        this.selectedIndex = arguments2 != null ? arguments2.getInt("id") : 0;

        Bundle arguments = getArguments();
        String imagePath = null;
        if (arguments != null) {
            imagePath = arguments.getString("image");
        }
        // A separate layout opens the editor with no image yet: its halves show their placeholders.
        this.imageUri = imagePath != null ? Uri.parse(imagePath) : null;

        Context context = getContext();
        // The original is copied only when both a context and a path exist.
        if (context != null && imagePath != null) {
            Uri parsedUri = Uri.parse(imagePath);
            Intrinsics.checkNotNullExpressionValue(parsedUri, "parse(imagePath)");
            originalUri = MediaSaver.INSTANCE.copyUriToCache(context, parsedUri, "userSelectedOriginal.png");
        } else {
            originalUri = null;
        }

        Context context2 = getContext();
        Intrinsics.checkNotNull(context2);
        // The context must be non-null here; loadCombinations fills models before the adapter
        // reads them.
        setModels(AppUtils.INSTANCE.loadCombinations(context2));
        this.adapter = new ThumbnailAdapter(getModels(), R.layout.item_circular_combination, new ThumbnailAdapter.ItemClickListener<CombinationModel>() {
            @Override
            public void onItemClick(int index) {
                // With a picture loaded, a switch is confirmed first when there are edits or no
                // listener. Otherwise it switches immediately.
                if (CombinationPrintFragment.this.hasImage()) {
                    PrintFragment.Listener callbacks = CombinationPrintFragment.this.getListener();
                    if (callbacks == null || callbacks.hasEdits(false, false)) {
                        DialogHelper dialogHelper = DialogHelper.INSTANCE;
                        FragmentActivity activity = CombinationPrintFragment.this.getActivity();
                        Intrinsics.checkNotNull(activity);
                        String string = CombinationPrintFragment.this.getString(R.string.image_edit_discard_warning);
                        Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.image_edit_discard_warning)");
                        String string1 = CombinationPrintFragment.this.getString(R.string.yes);
                        Intrinsics.checkNotNullExpressionValue(string1, "getString(R.string.yes)");
                        // The yes button runs ItemSelectAction for this index, and the no button
                        // does nothing.
                        dialogHelper.createTwoButtonDialog(activity, "", string, string1, CombinationPrintFragment.this.getString(R.string.no),
                                new ItemSelectAction(CombinationPrintFragment.this, index), EmptyActionA.INSTANCE).show();
                        return;
                    }
                }
                CombinationPrintFragment.this.showCombination(index);
            }

            public void bindItem(View itemView, CombinationModel model, int index) {
                Intrinsics.checkNotNullParameter(itemView, "itemView");
                Intrinsics.checkNotNullParameter(model, "model");
                View titleView = itemView.findViewById(R.id.title);
                Intrinsics.checkNotNullExpressionValue(titleView, "itemView.findViewById(R.id.title)");
                TextView title = (TextView) titleView;
                View imageView = itemView.findViewById(R.id.image);
                Intrinsics.checkNotNullExpressionValue(imageView, "itemView.findViewById(R.id.image)");
                ImageView image = (ImageView) imageView;
                View borderView = itemView.findViewById(R.id.border);
                Intrinsics.checkNotNullExpressionValue(borderView, "itemView.findViewById(R.id.border)");
                ImageView border = (ImageView) borderView;
                // The title is hidden but still takes up space. The border marks the selected
                // layout.
                title.setVisibility(View.INVISIBLE);
                // Image and border are drawn in software layers with anti-aliasing and bitmap
                // filtering.
                Paint paintRender = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
                image.setLayerType(View.LAYER_TYPE_SOFTWARE, paintRender);
                border.setLayerType(View.LAYER_TYPE_SOFTWARE, paintRender);
                // Only the selected layout's thumbnail shows its border.
                if (index == CombinationPrintFragment.this.getSelectedIndex()) {
                    border.setVisibility(View.VISIBLE);
                } else {
                    border.setVisibility(View.GONE);
                }
                // Thumbnails are loaded from the app's assets using the model's thumbnail path.
                Glide.with(CombinationPrintFragment.this).load(Uri.parse("file:///android_asset/" + model.getThumbnail()))
                        .into(image);
            }

            // Untyped entry point used by the adapter; it casts the item and forwards to bindItem.
            public void onBindItem(View view, Object item, int index) {
                bindItem(view, (CombinationModel) item, index);
            }
        });
        // The first layout is shown after a delay, so the fragment's view is attached and
        // findViewCached can reach combinationView.
        new Handler().postDelayed(new Runnable() {
            public final void run() {
                if (hasImage()) {
                    showLoadingDialog();
                }
                // Runs even without an image, so the chosen layout shows its placeholders.
                showCombination(selectedIndex);
            }
        }, 500);
        // Returning false leaves the touch to other handlers.
        inflate.setOnTouchListener(new View.OnTouchListener() {
             public final boolean onTouch(View view, MotionEvent event) {
                   PrintFragment.Listener callbacks = getListener();
                   if (callbacks != null && callbacks.hasEdits(false, false)) {
                       return false;
                   }
                   clearSelection();
                   return false;
             }
        });
        return inflate;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for request 1001 is handled; a cancelled picker keeps the
        // current image.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            // The picker returns the path under dataImagePickUri. When parseUriOrNull yields null,
            // the result is ignored.
            String imagePath = data != null ? data.getStringExtra("dataImagePickUri") : null;
            Uri newImageUri = ImageUtils.INSTANCE.parseUriOrNull(imagePath);
            if (newImageUri != null) {
                // An unreadable picture shows the source error and keeps the previous image.
                if (!ImageUtils.INSTANCE.isValidBitmap(newImageUri)) {
                    showSourceError(false);
                    return;
                }
                this.imageUri = newImageUri;
                showLoadingDialog();
                // The cached auto result belongs to the old picture, so it is dropped.
                this.processedUri = null;
                PrintFragment.Listener callbacks = getListener();
                if (callbacks != null) {
                    ImageUtils.FilterType filterType2 = ImageUtils.FilterType.NONE;
                    Uri uri2 = this.imageUri;
                    Intrinsics.checkNotNull(uri2);
                    // The listener learns of the new image before the split starts.
                    callbacks.onImageChanged();
                }
                Uri uri3 = this.imageUri;
                Intrinsics.checkNotNull(uri3);
                // Runs after the split and waits 100 ms, so updateImageMargins sees measured
                // spacers before it rebuilds the editors.
                Function0 remeasure = new Function0() {
                    public Unit invoke() {
                         new Handler().postDelayed(new Runnable() {
                            public final void run() {
                                remeasure();
                            }
                         }, 100);
                         return Unit.INSTANCE;
                    }

                    private void remeasure() {
                        updateImageMargins();
                    }
                };
                // reset is true, so the new halves start fitted and the change flags are cleared.
                processImage(uri3, null, true, remeasure);
            }
        }
    }

    /**
     * Cuts image into rows × columns chunks of equal size in row-major order, saves each in the
     * temp directory and returns their URIs. Integer division drops leftover pixels: a 1001×600
     * image with 1 row and 2 columns gives two 500×600 chunks, and the last pixel column is lost.
     * Zero rows or columns throw ArithmeticException.
     */
    private final ArrayList splitBitmap(Bitmap image, int rows, int columns) {
        int chunkHeight = image.getHeight() / rows;
        int chunkWidth = image.getWidth() / columns;

        ArrayList<Bitmap> chunkedImages = new ArrayList<>(rows * columns);

        // The chunks are cut from this same-size filtered copy rather than from image.
        Bitmap imageResized = Bitmap.createScaledBitmap(image, image.getWidth(), image.getHeight(), true);

        int yCoord = 0;
        // x counts rows and moves down by chunkHeight; the inner y counts columns and moves right
        // by chunkWidth.
        for (int x = 0; x < rows; x++) {
            int xCoord = 0;
            for (int y = 0; y < columns; y++) {
                // The chunk at row x, column y starts at (y·chunkWidth, x·chunkHeight). In a 2×1
                // split of a 400×600 image, row 1 starts at height 300.
                chunkedImages.add(Bitmap.createBitmap(imageResized, xCoord, yCoord, chunkWidth, chunkHeight));
                xCoord += chunkWidth;
            }
            yCoord += chunkHeight;
        }
        // The source is recycled here, so callers must not use it after this call.
        image.recycle();
        ArrayList<Uri> savedUrisFiles = new ArrayList<>();
        for (int u = 0; u < chunkedImages.size(); u++) {
            MediaSaver mediaSaver = MediaSaver.INSTANCE;
            Bitmap chunk = chunkedImages.get(u);
            Context context = getContext();
            Intrinsics.checkNotNull(context);
            // Names depend only on position, so every split writes comb0.png, comb1.png and so on.
            savedUrisFiles.add(mediaSaver.saveBitmapToFile(chunk, mediaSaver.getTempDirectory(context), "comb" + u + ".png"));
            // Each chunk is recycled once its file is written, to release its pixels.
            chunkedImages.get(u).recycle();
        }
        return savedUrisFiles;
    }

    /**
     * True only when rootView is selected in the selected half's text overlay.
     */
    public final boolean hasTextAt(View rootView) {
        Intrinsics.checkNotNullParameter(rootView, "rootView");
        TextEditorOverlay current = currentTextEditor();
        return current != null ? current.isSelected(rootView) : false;
    }

    /**
     * Crops one half per call, in the order kept by pendingRotation: img_1, then img_2, then an
     * empty result that restarts the cycle. Without an image it shows an alert asking for images
     * and passes an empty result to completion.
     */
    @Override
    public void requestPrint(boolean saveCopy, String path, VideoStatus printHistoryType, final boolean updateImage, final Function1 completion) {
        Intrinsics.checkNotNullParameter(printHistoryType, "printHistoryType");
        Intrinsics.checkNotNullParameter(completion, "completion");
        clearSelection();
        if (this.imageUri == null) {
            Context context = getContext();
            if (context != null) {
                final class ShowEmptyImageAlert extends Lambda implements Function1 {
                    public final void configure(AlertDialog.Builder $this$showAlertDialog) {
                        Intrinsics.checkNotNullParameter($this$showAlertDialog, "$this$showAlertDialog");
                        $this$showAlertDialog.setTitle("");
                        $this$showAlertDialog.setMessage(CombinationPrintFragment.this.getString(R.string.select_more_images));
                        $this$showAlertDialog.setCancelable(true);
                    }

                    ShowEmptyImageAlert() {
                        super(1);
                    }

                    @Override
                    public Object invoke(Object obj) {
                        configure((AlertDialog.Builder) obj);
                        return Unit.INSTANCE;
                    }
                }
                AppUtils.INSTANCE.showAlertDialog(context, new ShowEmptyImageAlert());
            }
            completion.invoke(new PrintedImageData(null, null, false, null, 12, null));
        } else {
            Integer rotationAngle;
            // The layout picks one rotation for both crops. For example, layout 2 turns each crop
            // by 90 degrees, and layouts other than 1 and 2 get none.
            switch (selectedIndex) {
            case 1:
                rotationAngle = -90;
                break;
            case 2:
                rotationAngle = 90;
                break;
            default:
                rotationAngle = null;
            }

            Boolean pending = this.pendingRotation;
            if (Intrinsics.areEqual(pending, Boolean.FALSE)) {
                    ((CustomImageView) ((LinearLayout) findViewCached(R.id.combinationView)).findViewById(R.id.img_1)).saveCrop(new CustomImageView.CropResultCallbacks() {
                        @Override
                        public void onSuccess(String path, boolean saved) {
                            // With updateImage and a path, the crop is copied under a random-id
                            // name and completion receives both paths with the flag true.
                            // Otherwise it receives only the crop path with the flag false.
                            if (updateImage) {
                                Unit lastPath = null;
                                if (path != null) {
                                    String savePath = copyToPrintDir(path, UUID.randomUUID());
                                    completion.invoke(new PrintedImageData(savePath, null, true, path));
                                    lastPath = Unit.INSTANCE;
                                }
                                // Reached only when saveCrop gave no path; completion receives
                                // that null path with the flag false.
                                if (lastPath == null) {
                                    completion.invoke(new PrintedImageData(path, null, false, null, 12, null));
                                }
                            } else {
                                completion.invoke(new PrintedImageData(path, null, false, null, 12, null));
                            }
                        }

                        @Override
                        public void onError(String string) {
                            Intrinsics.checkNotNullParameter(string, "string");
                            // A failed crop yields an empty result.
                            completion.invoke(new PrintedImageData(null, null, false, null, 12, null));
                        }
                    }, rotationAngle, true);
                    // The state moves on as soon as the crop is requested, before its callback
                    // fires.
                    pendingRotation = Boolean.TRUE;
            } else if (Intrinsics.areEqual(pending, Boolean.TRUE)) {
                    ((CustomImageView) ((LinearLayout) findViewCached(R.id.combinationView)).findViewById(R.id.img_2)).saveCrop(new CustomImageView.CropResultCallbacks() {
                        @Override
                        public void onSuccess(String path, boolean saved) {
                            if (updateImage) {
                                Unit lastPath = null;
                                if (path != null) {
                                    String savePath = copyToPrintDir(path, UUID.randomUUID());
                                    completion.invoke(new PrintedImageData(savePath, null, true, path));
                                    lastPath = Unit.INSTANCE;
                                }
                                if (lastPath == null) {
                                    completion.invoke(new PrintedImageData(path, null, false, null, 12, null));
                                }
                            } else {
                                completion.invoke(new PrintedImageData(path, null, false, null, 12, null));
                            }
                        }

                        @Override
                        public void onError(String string) {
                            Intrinsics.checkNotNullParameter(string, "string");
                            completion.invoke(new PrintedImageData(null, null, false, null, 12, null));
                        }
                    }, rotationAngle, true);
                    // After the second half, the next call ends the cycle.
                    pendingRotation = null;
            } else if (pending == null) {
                // The third call reports an empty result and returns the state to the first half.
                completion.invoke(new PrintedImageData(null, null, false, null, 12, null));
                pendingRotation = Boolean.FALSE;
            }
        }
    }

    /**
     * Sends the name of the shown layout to analytics.
     */
    public final void logLayoutSelected() {
        AnalyticsTracker.trackCollageLayout(CollageAndSplitEvent.SELECTED_LAYOUT, ((CombinationModel) getModels().get(selectedIndex)).getName());
    }

    /**
     * Creator for the fragment, reached through FACTORY.
     */
    public static final class Factory {
        /**
         * Ignores its marker and delegates to the private constructor.
         */
        public Factory(DefaultConstructorMarker marker) {
            this();
        }

        private Factory() {
        }

        /**
         * Stores image under "image" and the layout index under "id", the keys that onCreateView
         * reads.
         */
        public final CombinationPrintFragment create(String image, int id) {
            CombinationPrintFragment fragment = new CombinationPrintFragment();
            Bundle args = new Bundle();
            args.putString("image", image);
            args.putInt("id", id);
            fragment.setArguments(args);
            return fragment;
        }
    }
}
