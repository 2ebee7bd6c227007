/*
 * Shows a two-page camera help walkthrough in a ViewPager, with dot and arrow indicators and a
 * proceed button that closes the screen. onCreate sets the content view and then calls setUpViews,
 * which stores the page layouts and the looked-up views in the base class before it runs the setup
 * callback, so the callback's getters already return them. The adapter's binder loads an animated
 * image for each page through Glide, and the page listener moves the indicators. When the last
 * page is reached, the listener enables the proceed button and saves that the camera help was
 * shown. The proceed button starts disabled unless that flag is already saved.
 */
package com.elsadex.instaxbod.ui.guidance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.elsadex.instaxbod.WeldevikApplication;
import com.elsadex.instaxminiLink.R;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function1;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Unit;

public final class CameraGuidanceActivity extends GuidanceBaseActivity {
    /**
     * Shared entry point for opening this screen; callers use launcher.launch(activity) instead of
     * building the intent themselves.
     */
    public static final Launcher launcher = new Launcher(null);
    /**
     * View cache keyed by boxed view id, filled lazily by findViewCached; entries are never
     * removed while the activity lives.
     */
    public Map views = new LinkedHashMap();

    public static final class Launcher {
        private Launcher() {
        }

        /**
         * The marker argument is ignored and null is passed at creation; it only routes to the
         * private no-argument constructor.
         */
        public Launcher(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Starts the screen with no extras; a null context fails the check before any intent is
         * built.
         */
        public final void launch(Activity context) {
            Intrinsics.checkNotNullParameter(context, "context");
            context.startActivity(new Intent(context, CameraGuidanceActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_guidance);
        // Zero-argument callback run by setUpViews once the views are assigned; setUpDots and
        // setUpArrows must run before the first updateDots and updateArrows calls.
        final class SetupCallback extends Lambda implements Function0 {
            public final void configure() {
                CameraGuidanceActivity.this.setUpDots();
                CameraGuidanceActivity.this.setUpArrows();
                ViewPager pager = CameraGuidanceActivity.this.getViewPager();
                if (pager != null) {
                    CameraGuidanceActivity activity;
                    // The adapter gets a binder that, when invoked with a page view and its index,
                    // loads that page's illustration.
                    pager.setAdapter((activity = CameraGuidanceActivity.this).new ConfirmDialog(new PagerItemBinder(activity)));
                }
                // The indicator methods take 1-based page numbers, so 1 marks the first page;
                // advancePage passes i + 1 for the same reason.
                CameraGuidanceActivity.this.updateDots(1);
                CameraGuidanceActivity.this.updateArrows(1);
                ViewPager pager1 = CameraGuidanceActivity.this.getViewPager();
                if (pager1 != null) {
                    CameraGuidanceActivity activity = CameraGuidanceActivity.this;
                    activity.addPageListener(pager1, new PageChangeListener(activity));
                }
                View view = CameraGuidanceActivity.this.getBtnProceed();
                if (view != null) {
                    CameraGuidanceActivity activity = CameraGuidanceActivity.this;
                    view.setOnClickListener(view3 -> handleCloseClick(activity, view3));
                }
                CameraGuidanceActivity activity = CameraGuidanceActivity.this;
                // The button is wrapped in a one-element array for disable; checkNotNull throws if
                // btnUnderstood is missing from the layout.
                View[] views = new View[1];
                View view1 = activity.getBtnProceed();
                Intrinsics.checkNotNull(view1);
                views[0] = view1;
                activity.disable(views);
                // The proceed button stays enabled once the camera help was seen before
                if (WeldevikApplication.Companion.getPreferences().isCameraGuidanceShown()) {
                    View view2 = CameraGuidanceActivity.this.getBtnProceed();
                    if (view2 != null) {
                        CameraGuidanceActivity.this.enable(view2);
                    }
                }
            }

            SetupCallback() {
                super(0);
            }

            @Override
            public Object invoke() {
                configure();
                return Unit.INSTANCE;
            }
        }
        // setUpViews runs the callback at once, so all wiring is finished before onCreate returns.
        setUpViews(new SetupCallback());
    }

    /**
     * Assigns the guidance type, the page layouts and every view the callback reads, then invokes
     * the callback; reversing this order would leave the getters returning null.
     */
    private final void setUpViews(Function0 function0) {
        setGuidanceType(GuidanceType.WELDEVIK_CAMERA_HELP);
        // Two layouts, so the last page index that advancePage checks against is 1.
        setLayouts(new int[]{R.layout.item_guidance_6, R.layout.item_guidance_7});
        setDotsLayout((LinearLayout) findViewById(R.id.layoutDots));
        setLeftArrow((ImageView) findViewById(R.id.leftArrow));
        setRightArrow((ImageView) findViewById(R.id.rightArrow));
        setBtnProceed(findViewById(R.id.btnUnderstood));
        setViewPager((ViewPager) findViewById(R.id.viewPager));
        function0.invoke();
    }

    /**
     * Receives the 0-based page position. For example, with two layouts, i = 1 enables proceed,
     * saves the shown flag so the next visit starts with proceed enabled, and sets the indicators
     * to page 2; i = 0 only sets them to page 1.
     */
    private final void advancePage(int i) {
        if (i == getLayouts().length - 1) {
            View view = getBtnProceed();
            if (view != null) {
                enable(view);
            }
            WeldevikApplication.Companion.getPreferences().setCameraGuidanceShown(true);
        }
        updateDots(i + 1);
        updateArrows(i + 1);
    }

    private final void loadSampleImage(View view, int i) {
        // Index 0 gets the first illustration and every other index the second, which covers both
        // pages of this walkthrough.
        int drawableId = i == 0 ? R.drawable.icon_camera_help_illust_01 : R.drawable.icon_camera_help_illust_02;
        // Loads the drawable as a GIF, center-cropped and with disk caching off; clearOnDetach
        // releases the request when the image view detaches.
        Glide.with(this).asGif().load(drawableId).apply(new RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.NONE)).into((ImageView) view.findViewById(R.id.sample_image)).clearOnDetach();
    }

    /**
     * Only finishes the screen when shouldHandleClick() returns true; no other navigation happens,
     * so the screen below in the back stack is shown again.
     */
    private static final void handleCloseClick(CameraGuidanceActivity this$0, View it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        if (this$0.shouldHandleClick()) {
            this$0.finish();
        }
    }

    // Looks views up by id once and caches them
    @Override
    public View findViewCached(int i) {
        // A null lookup is not cached, so an id missing from the layout is searched again on every
        // call.
        Map map = this.views;
        View view = (View) map.get(Integer.valueOf(i));
        if (view == null) {
            view = findViewById(i);
            if (view != null) {
                map.put(Integer.valueOf(i), view);
            } else {
                view = null;
            }
        }
        return view;
    }

    /**
     * Two-argument function that unboxes the page index through Number and forwards the view and
     * index to the image loader.
     */
    final class PagerItemBinder extends Lambda implements Function2 {
        final CameraGuidanceActivity activity;

        PagerItemBinder(CameraGuidanceActivity activity) {
            super(2);
            this.activity = activity;
        }

        public final void bindItem(View view, int i) {
            Intrinsics.checkNotNullParameter(view, "view");
            CameraGuidanceActivity.loadSampleImageFor(activity, view, i);
        }

        @Override
        public Object invoke(Object p1, Object p2) {
            bindItem((View) p1, ((Number) p2).intValue());
            return Unit.INSTANCE;
        }
    }

    /**
     * One-argument function that unboxes the selected position and forwards it to advancePage
     * through onPageSelected.
     */
    final class PageChangeListener extends Lambda implements Function1 {
        final CameraGuidanceActivity activity;

        PageChangeListener(CameraGuidanceActivity activity) {
            super(1);
            this.activity = activity;
        }

        public final void notifyPage(int i) {
            CameraGuidanceActivity.onPageSelected(activity, i);
        }

        @Override
        public Object invoke(Object p1) {
            notifyPage(((Number) p1).intValue());
            return Unit.INSTANCE;
        }
    }

    /**
     * Static bridges let the inner function classes reach the private advancePage and
     * loadSampleImage methods.
     */
    public static final void onPageSelected(CameraGuidanceActivity activity, int i) {
        activity.advancePage(i);
    }

    public static final void loadSampleImageFor(CameraGuidanceActivity activity, View view, int i) {
        activity.loadSampleImage(view, i);
    }
}
