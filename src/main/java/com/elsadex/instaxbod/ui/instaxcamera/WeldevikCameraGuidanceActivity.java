/*
 * Shows a paged guidance screen and then sends the user on to the camera. onCreate sets the layout
 * and gives a ProceedAction to initViews. initViews first registers the layout ids and widgets
 * with the GuidanceBaseActivity superclass and then runs the action, which wires pages, indicators,
 * adapter, page listener and proceed button. Page numbers given to the superclass are 1-based,
 * while pager positions are 0-based. The move to the camera goes through checkCameraPermission, and a result
 * with request code 100 calls that step again.
 */
package com.elsadex.instaxbod.ui.instaxcamera;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.elsadex.instaxbod.WeldevikApplication;
import com.elsadex.instaxminiLink.R;

import kotlin.Unit;

import com.elsadex.instaxbod.ui.guidance.GuidanceBaseActivity;

import java.util.LinkedHashMap;
import java.util.Map;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import analytics4.ScreenTracker;

import kotlin.jvm.internal.Lambda;

public final class WeldevikCameraGuidanceActivity extends GuidanceBaseActivity {

    public static final class Companion {

        /**
         * Starts the guidance with no extras.
         */
        public final void start(final Context context) {
            final Intent intent = new Intent(context, WeldevikCameraGuidanceActivity.class);
            context.startActivity(intent);
        }

        private Companion() {}

    }

    /**
     * Pager content callback that forwards each page view and its 0-based index to bindPage.
     */
    private final class PageBinder extends Lambda implements kotlin.jvm.functions.Function2 {

        public final void showPage(final View view, final int index) {
            activity.bindPage(view, index);
        }

        PageBinder(final WeldevikCameraGuidanceActivity activity) {
            super(2);
            this.activity = activity;
        }

        @Override
        public Object invoke(Object item, Object position) {
            showPage((View) item, ((Number) position).intValue());
            return Unit.INSTANCE;
        }

        final WeldevikCameraGuidanceActivity activity;

    }

    /**
     * Pager callback that forwards the selected 0-based position to onPageSelected.
     */
    private final class PageSelectListener extends Lambda implements Function1 {

        public final void selectPage(final int page) {
            activity.onPageSelected(page);
        }

        @Override
        public Object invoke(Object item) {
            selectPage(((Number) item).intValue());
            return Unit.INSTANCE;
        }

        PageSelectListener(final WeldevikCameraGuidanceActivity activity) {
            super(1);
            this.activity = activity;
        }

        final WeldevikCameraGuidanceActivity activity;

    }

    /**
     * Builds the pager once initViews has registered the widgets it reads through the getters.
     */
    private final class ProceedAction extends Lambda implements Function0 {

        /**
         * The first page's title, current page and indicators are set directly as page 1, because
         * the page listener is only attached afterwards.
         */
        public final void execute() {
            setUpArrows();
            setUpDots();
            updateTitle(1);

            final ViewPager viewPager = getViewPager();
            if (viewPager != null) {
                viewPager.setAdapter(WeldevikCameraGuidanceActivity.this.new ConfirmDialog(new PageBinder(WeldevikCameraGuidanceActivity.this)));
            }

            updateArrows(1);
            updateDots(1);

            final ViewPager pager = getViewPager();
            if (pager != null) {
                addPageListener(pager, new PageSelectListener(WeldevikCameraGuidanceActivity.this));
            }

            // A click opens the camera only when shouldHandleClick returns true.
            final View proceedButton = getBtnProceed();
            if (proceedButton != null) {
                proceedButton.setOnClickListener(this::onProceedButtonClick);
            }

            // The proceed button is passed to enable in a one-element array.
            final View[] views = new View[1];
            views[0] = getBtnProceed();

            enable(views);
        }

        private final void onProceedButtonClick(View view) {
            if (shouldHandleClick()) {
                openCameraScreen();
            }
        }

        ProceedAction() {
            super(0);
        }

        @Override
        public Object invoke() {
            execute();
            return Unit.INSTANCE;
        }

    }

    /**
     * Views found by findViewCached, keyed by resource id.
     */
    public Map viewCache;

    public WeldevikCameraGuidanceActivity() {
        viewCache = new LinkedHashMap();
    }

    /**
     * Registers the guidance type, its single page layout and the widgets, then runs callback. The
     * callback reads these widgets, so it must run last.
     */
    private final void initViews(final Function0 callback) {
        setGuidanceType(GuidanceType.WELDEVIK_CAMERA_HELP);
        setLayouts(new int[] {R.layout.item_guidance_weldevik_camera});
        setDotsLayout((LinearLayout) findViewById(R.id.layoutDots));
        setLeftArrow((ImageView) findViewById(R.id.leftArrow));
        setRightArrow((ImageView) findViewById(R.id.rightArrow));
        setBtnProceed(findViewById(R.id.btnOkWeldevikCameraGuidance));
        setViewPager((ViewPager) findViewById(R.id.viewPager));

        callback.invoke();
    }

    /**
     * Turns the 0-based position into the 1-based page used by the current page, indicators and
     * title; for example, position 0 becomes page 1. Reaching the last position enables the
     * proceed button.
     */
    private final void onPageSelected(final int position) {
        if (position == getLayouts().length - 1) {
            final View proceedButton = getBtnProceed();
            if (proceedButton != null) {
                enable(proceedButton);
            }
        }

        updateArrows(position + 1);
        updateDots(position + 1);
        updateTitle(position + 1);
    }

    /**
     * Only page 1 has a title; any other page clears it.
     */
    private final void updateTitle(final int currentPage) {
        final String title;

        if (currentPage == 1) {
            title = getString(R.string.weldevik_camera_guidance_screen1_title);
        }
        else {
            title = "";
        }

        setToolbarTitle(title);
    }

    /**
     * Only index 0 gets description text. Every page loads the same introduction icon through
     * Glide with the request options built here.
     */
    private final void bindPage(final View view, final int index) {
        final String text;

        if (index == 0) {
            text = getString(R.string.weldevik_camera_guidance_screen1_content);
        }
        else {
            text = "";
        }

        final TextView label = (TextView) view.findViewById(R.id.txtDescription);
        final ImageView icon = (ImageView) view.findViewById(R.id.imgIntroduction);

        final int introductionCamera = R.drawable.icon_introduction_camera_01;

        com.bumptech.glide.Glide.with(this)
                .load(introductionCamera)
                .apply(new RequestOptions().fitCenter().diskCacheStrategy(DiskCacheStrategy.NONE))
                .into(icon)
                .clearOnDetach();

        label.setText(text);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the base handling, request code 100 moves on to the camera whatever the result
        // code is.
        if (requestCode == 100) {
            openCameraScreen();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weldevik_camera_guidance);

        final ScreenTracker tracker = new ScreenTracker();
        tracker.trackWeldevikCameraGuidance();

        initViews(new ProceedAction());
    }

    /**
     * Wraps the camera launch in an action and passes it to checkCameraPermission instead of launching
     * directly.
     */
    private final void openCameraScreen() {
        final class OpenCameraAction extends Lambda implements Function0 {
            /**
             * Records that the guidance has been shown and finishes, so going back from the camera
             * skips this screen.
             */
            public final void openCamera() {
                CameraActivity.Launcher.start(WeldevikCameraGuidanceActivity.this);
                WeldevikApplication.companion.getPreferences().setCameraGuidanceShown(true);
                finish();
            }

            OpenCameraAction() {
                super(0);
            }

            @Override
            public Object invoke() {
                openCamera();
                return Unit.INSTANCE;
            }
        }
        checkCameraPermission("", new OpenCameraAction());
    }

    /**
     * Looks a view up once and caches it. A view that is not found is not cached, so later calls
     * search again.
     */
    @Override
    public View findViewCached(final int id) {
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
    /**
     * Single instance through which callers launch this screen.
     */
    public static final Companion companion = new Companion();

}
