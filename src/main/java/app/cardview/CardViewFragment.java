/*
 * Shows one image inside a card view as a print screen and hands a compressed copy of that image
 * to the print flow. The static Factory builds the fragment with an image path and an optional
 * second path in its arguments. onCreateView shows the second path when it is given, or else the
 * first, and hands the card to the listener for swipe-to-print. requestPrint compresses the first
 * path, not the displayed one. Views found through findViewCached are kept in viewCache until
 * onDestroyView clears it.
 */
package app.cardview;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.elsadex.instaxbod.WeldevikApplication;
import com.elsadex.instaxbod.components.WeldevikCardView;
import com.elsadex.instaxbod.model.PrintedImageData;
import com.elsadex.instaxminiLink.R;

import app.compress.ImageCompressor;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import app.print.PrintFragment;

import app.res2.ResourceIds;

import app.image.ImageUtils;
import app.image.MediaSaver;
import app.image.VideoStatus;

public final class CardViewFragment extends PrintFragment {
    public CardViewFragment() {
        super();
    }

    /**
     * Sole Factory instance; callers use Factory.newInstance to get a fragment with its arguments
     * already set.
     */
    public static final CardViewFragment.Factory Factory = new CardViewFragment.Factory(null);
    /**
     * Set from the imagePath argument in onCreateView; stays null if the fragment has no arguments
     * or its view was never created.
     */
    private Uri imageUri;
    /**
     * Maps a resource id to the view found for it in the current hierarchy; only hits are stored,
     * so a missing id is searched again on each call.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    @Override
    public void clearViewCache() {
        this.viewCache.clear();
    }

    @Override
    public View findViewCached(int resId) {
        View view = this.viewCache.get(resId);
        // On a miss the id is searched in the root view; before the view is created or after it is
        // gone, getView() is null and so is the result.
        if(view == null) {
            View root = this.getView();
            if(root == null) {
                return null;
            }

            view = root.findViewById(resId);
            if(view != null) {
                this.viewCache.put(resId, view);
            }
        }

        return view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        View view = inflater.inflate(R.layout.fragment_weldevik_cardview, container, false);
        Bundle arguments = this.getArguments();
        if(arguments != null) {
            String imagePath = arguments.getString("imagePath");
            imageUri = Uri.parse("file://" + imagePath);
            Log.e("MLKit", String.valueOf(imagePath));
            PrintFragment.Listener callback = this.getListener();
            if(callback != null) {
                String title = this.getResources().getString(R.string.collaborative_print);
                Intrinsics.checkNotNullExpressionValue(title, "resources.getString(R.string.collaborative_print)");
                callback.setTitle(title);
            }

            // The image view is built in code and swapped into the card, and its placeholder
            // background shows until Glide finishes loading.
            ImageView imageView = new ImageView(this.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setBackgroundResource(R.drawable.place_holder);
            int cardViewId = ResourceIds.weldevikCardView;
            ((WeldevikCardView)view.findViewById(cardViewId)).replaceWithView(imageView);
            // prefer the secret image when one was passed
            String displayPath = arguments.getString("secretImagePath");
            if(displayPath == null) {
                displayPath = imagePath;
            }

            FragmentActivity activity = this.getActivity();
            Intrinsics.checkNotNull(activity);
            // Both Glide caches are skipped, so a file rewritten at the same path is decoded again
            // rather than served from an earlier load; checkNotNull throws if no activity is
            // attached.
            Glide.with(activity).load(displayPath).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)).into(imageView);
            PrintFragment.Listener swipeCallback = this.getListener();
            if(swipeCallback != null) {
                // The card view is looked up again by the same id after replaceWithView and given
                // to the listener as the swipe target.
                swipeCallback.setSwipeToPrintToView(((WeldevikCardView)view.findViewById(cardViewId)).getCardView());
            }
        }

        return view;
    }

    @Override
    public void requestPrint(boolean isFromGalleryImageCaptured, String qrCode, VideoStatus printHistoryType, boolean saveVideoToLocal, Function1 completion) {
        Intrinsics.checkNotNullParameter(printHistoryType, "printHistoryType");
        Intrinsics.checkNotNullParameter(completion, "completion");
        // With no arguments nothing is compressed and completion is not invoked.
        Bundle arguments = this.getArguments();
        if(arguments != null) {
            String sourcePath = arguments.getString("imagePath");
            int imageQuality = WeldevikApplication.Companion.getPreferences().getImageQuality();
            MediaSaver mediaSaver = MediaSaver.INSTANCE;
            Context context = this.getContext();
            Intrinsics.checkNotNull(context);
            // Compresses the imagePath argument, not secretImagePath, at the quality stored in the
            // app preferences, into the temp directory; checkNotNull throws without a context.
            String imagePath = ImageCompressor.compress(sourcePath, imageQuality, mediaSaver.getTempDirectory(context));
            completion.invoke(new PrintedImageData(imagePath, null, false, null, 12, null));
        }

    }

    public void onVisibilityChanged(boolean visible) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared once the view is destroyed, so findViewCached cannot return views from the old
        // hierarchy after a new one is created.
        this.clearViewCache();
    }

    public boolean isSwipeToPrintEnabled() {
        return true;
    }

    @Override
    public void changeFilter(ColorMatrix colorMatrix, ImageUtils.FilterType type, Function0 completion) {
        Intrinsics.checkNotNullParameter(type, "type");
        Intrinsics.checkNotNullParameter(completion, "completion");
    }

    @Override
    public void applyColours(ColorMatrix colorMatrix, Integer brightness, Integer contrast, Integer saturation) {
        Intrinsics.checkNotNullParameter(colorMatrix, "colorMatrix");
    }

    @Override
    public void setCardRotation(int rotation) {
    }

    @Override
    public void setCardZoom(int cropAdjust) {
    }

    public void setFlipped(boolean flip) {
    }

    public final Uri getImageUri() {
        return this.imageUri;
    }


    public static final class Factory {
        private Factory() {
        }

        public Factory(DefaultConstructorMarker marker) {
            this();
        }

        public final CardViewFragment newInstance(String imagePath,String imageUri) {
            CardViewFragment fragment = new CardViewFragment();
            Bundle args = new Bundle();
            args.putString("imagePath", imagePath);
            // May be null, in which case onCreateView displays imagePath instead.
            args.putString("secretImagePath", imageUri);
            fragment.setArguments(args);
            return fragment;
        }
    }
}
