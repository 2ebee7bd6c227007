/*
 * Shows a one-page guide before video printing, then sends the user on to video selection.
 * onCreate sets the layout, logs the screen and calls setupGuidance, which gives the arrows, dots,
 * proceed button and ViewPager from that layout to GuidanceBaseActivity before it runs
 * SetUpPagerAction. That action attaches the adapter, whose pages bindPage fills, and a listener
 * that passes selections to onPageSelected. The proceed button and a result for request code 100
 * both lead to finishGuidance, which passes OnExitAction to checkLocationPermissions. OnExitAction
 * opens video-only media selection, records the guide as completed and closes this screen.
 */
package com.elsadex.instaxbod.ui.movieprint;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.elsadex.instaxbod.WeldevikApplication;
import com.elsadex.instaxminiLink.R;

import kotlin.Unit;

import com.elsadex.instaxbod.ui.guidance.GuidanceBaseActivity;

import java.util.LinkedHashMap;
import java.util.Map;

import app.imagepicker.fragments.MediaType;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import kotlin.jvm.functions.Function0;

import analytics4.ScreenTracker;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;

public final class VideoPrintGuidanceActivity extends GuidanceBaseActivity {
    public static final VideoPrintGuidanceActivity.Companion companion = new VideoPrintGuidanceActivity.Companion(null);
    public Map viewCache;

    /**
     * The views come from findViewById, so this must run after setContentView. onReady runs last
     * because SetUpPagerAction reads the pager and proceed button stored here.
     */
    private final void setupGuidance(Function0 onReady) {
        this.setGuidanceType(GuidanceType.VIDEO_PRINT);
        this.setLayouts(new int[]{R.layout.item_guidance_video_print});
        this.setDotsLayout((LinearLayout) findViewById(R.id.layoutDots));
        this.setLeftArrow((ImageView) this.findViewById(R.id.leftArrow));
        this.setRightArrow((ImageView) this.findViewById(R.id.rightArrow));
        this.setBtnProceed(this.findViewById(R.id.btnOkVideoPrintGuidance));
        this.setViewPager((ViewPager) this.findViewById(R.id.viewPager));
        onReady.invoke();
    }

    private final void onPageSelected(int position) {
        View proceedButton;
        // position is zero-based and there is one layout, so selecting position 0 enables the
        // proceed button. Nothing here disables it again.
        if (position == this.getLayouts().length - 1 && (proceedButton = this.getBtnProceed()) != null) {
            this.enable(proceedButton);
        }

        // The arrow, dot and title helpers take a one-based page number, so position 0 becomes
        // page 1.
        int page = position + 1;
        this.updateArrows(page);
        this.updateDots(page);
        this.updateTitle(page);
    }

    private final void updateTitle(int currentPage) {
        String title;
        // Only page 1 has a title, and any other page number sets an empty toolbar title.
        switch (currentPage) {
        case 1:
            title = this.getString(R.string.video_print_guidance_screen1_title);
            break;
        default:
            title = "";
        }

        this.setToolbarTitle(title);
    }

    private final void bindPage(View view, int position) {
        String content;
        // Only position 0 gets text, and every page loads the same introduction image.
        if (position == 0) {
            content = this.getString(R.string.video_print_guidance_screen1_content);
        } else {
            content = "";
        }

        TextView txtDescription = (TextView) view.findViewById(R.id.txtDescription);
        ImageView imgIntroduction = (ImageView) view.findViewById(R.id.imgIntroduction);
        // The image skips Glide's disk cache. clearOnDetach lets Glide clear the request when the
        // image view is detached from its window.
        Glide.with(this).load(R.drawable.icon_introduction_video_01).apply(new RequestOptions().fitCenter().diskCacheStrategy(DiskCacheStrategy.NONE)).into(imgIntroduction).clearOnDetach();
        txtDescription.setText(content);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result for request code 100 ends the guide, whatever its resultCode.
        if (requestCode == 100) {
            this.finishGuidance();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_video_print_guidance);
        new ScreenTracker().trackVideoPrintGuidance();
        Function0 setUpAction = new VideoPrintGuidanceActivity.SetUpPagerAction();
        this.setupGuidance(setUpAction);
    }

    private final void finishGuidance() {
        // The empty text and OnExitAction go to checkLocationPermissions, and OnExitAction holds
        // the steps that leave the guide.
        String text = "";
        Function0 exitAction = new VideoPrintGuidanceActivity.OnExitAction();
        this.checkLocationPermissions(text, exitAction);
    }

    /**
     * These static methods let code outside this class, such as PageBindFunction and
     * PageSelectedFunction, reach its private methods.
     */
    public static final void access$finishGuidance(VideoPrintGuidanceActivity activity) {
        activity.finishGuidance();
    }

    public static final void access$onPageSelected(VideoPrintGuidanceActivity activity, int position) {
        activity.onPageSelected(position);
    }

    public static final void access$updateTitle(VideoPrintGuidanceActivity activity, int currentPage) {
        activity.updateTitle(currentPage);
    }

    public static final void access$bindPage(VideoPrintGuidanceActivity activity, View view, int position) {
        activity.bindPage(view, position);
    }

    @Override
    public View findViewCached(int id) {
        Map cache = this.viewCache;
        // Only views that are found get cached, so a missing id is looked up again on each call.
        View view = (View) cache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            if (view != null) {
                cache.put(id, view);
            } else {
                view = null;
            }
        }

        return view;
    }

    public VideoPrintGuidanceActivity() {
        this.viewCache = new LinkedHashMap<>();
    }

    public static final class Companion {
        public final void start(Context context) {
            // Unlike MovieSelectionActivity's Companion, this launches at once and passes no
            // extras.
            context.startActivity(new Intent(context, VideoPrintGuidanceActivity.class));
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    final class OnExitAction extends Lambda implements Function0 {
        public final void onExit() {
            // Media selection is started before this screen finishes, and the completed flag is
            // written between the two.
            MediaType mediaType = MediaType.VIDEO_ONLY;
            VideoPrintGuidanceActivity.this.startMediaSelection(mediaType);
            WeldevikApplication.companion.getPreferences().setVideoGuidanceCompleted(true);
            VideoPrintGuidanceActivity.this.finish();
        }

        @Override
        public Object invoke() {
            this.onExit();
            return Unit.INSTANCE;
        }

        OnExitAction() {
            super(0);
        }
    }

    final class SetUpPagerAction extends Lambda implements Function0 {
        private static final void onNextClicked(VideoPrintGuidanceActivity activity, View view) {
            // shouldHandleClick from the base class decides whether a tap counts. A counted tap
            // ends the guide the same way as a result for request code 100.
            if (activity.shouldHandleClick()) {
                activity.finishGuidance();
            }
        }

        public final void setUpPager() {
            // Arrows and dots are set up before the new adapter is attached.
            VideoPrintGuidanceActivity.this.setUpArrows();
            VideoPrintGuidanceActivity.this.setUpDots();
            // The page 1 title is shown before the adapter is attached.
            VideoPrintGuidanceActivity.this.updateTitle(1);
            ViewPager pager = VideoPrintGuidanceActivity.this.getViewPager();
            if (pager != null) {
                // ConfirmDialog serves as the pager adapter and is given PageBindFunction to fill
                // each page view.
                pager.setAdapter(VideoPrintGuidanceActivity.this.new ConfirmDialog(new PageBindFunction(VideoPrintGuidanceActivity.this)));
            }

            // The page listener is added only below, so page 1's arrows and dots are set here
            // directly and not through onPageSelected.
            VideoPrintGuidanceActivity.this.updateArrows(1);
            VideoPrintGuidanceActivity.this.updateDots(1);
            ViewPager listenedPager = VideoPrintGuidanceActivity.this.getViewPager();
            if (listenedPager != null) {
                VideoPrintGuidanceActivity.this.addPageListener(listenedPager, new PageSelectedFunction(VideoPrintGuidanceActivity.this));
            }

            View proceedButton = VideoPrintGuidanceActivity.this.getBtnProceed();
            if (proceedButton != null) {
                // The click lambda captures this activity and sends taps to onNextClicked.
                VideoPrintGuidanceActivity activity = VideoPrintGuidanceActivity.this;
                proceedButton.setOnClickListener(clicked -> onNextClicked(activity, clicked));
            }

            VideoPrintGuidanceActivity activity = VideoPrintGuidanceActivity.this;
            View button = VideoPrintGuidanceActivity.this.getBtnProceed();
            View[] views = new View[]{button};
            activity.setTouchAlphaListeners(views);
        }

        @Override
        public Object invoke() {
            this.setUpPager();
            return Unit.INSTANCE;
        }

        SetUpPagerAction() {
            super(0);
        }
    }
}
