/*
 * Shows a two-page guide to print history, then opens PrintHistoryActivity. onCreate sets the
 * layout, logs the screen and calls setupGuidance, which gives the arrows, dots, proceed button
 * and ViewPager from that layout to GuidanceBaseActivity and then runs SetUpPagerAction. That
 * action attaches the adapter, whose pages bindPage fills, and a page listener that passes
 * selections to onPageSelected. A tap on the proceed button that counts opens print history, marks
 * the guide completed in the preferences and closes this screen.
 */
package com.elsadex.instaxbod.ui.printhistory;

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

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import kotlin.jvm.functions.Function0;

import analytics4.ScreenTracker;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;

public final class PrintHistoryGuidanceActivity extends GuidanceBaseActivity {
    public static final PrintHistoryGuidanceActivity.Companion companion = new PrintHistoryGuidanceActivity.Companion(null);
    public Map viewCache;

    /**
     * The views come from findViewById, so this must follow setContentView. onReady runs last
     * because SetUpPagerAction reads the pager and button set here.
     */
    private final void setupGuidance(Function0 onReady) {
        this.setGuidanceType(GuidanceType.PRINT_HISTORY);
        // Both pages use the same layout, and bindPage tells them apart by position.
        this.setLayouts(new int[]{R.layout.item_guidance_print_history, R.layout.item_guidance_print_history});
        this.setDotsLayout((LinearLayout) findViewById(R.id.layoutDots));
        this.setLeftArrow((ImageView) this.findViewById(R.id.leftArrow));
        this.setRightArrow((ImageView) this.findViewById(R.id.rightArrow));
        this.setBtnProceed(this.findViewById(R.id.btnOkPrintHistoryGuidance));
        this.setViewPager((ViewPager) this.findViewById(R.id.viewPager));
        onReady.invoke();
    }

    private final void onPageSelected(int position) {
        View proceedButton;
        // With two layouts the last position is 1, so reaching the second page enables the proceed
        // button. Swiping back to position 0 leaves it enabled.
        if (position == this.getLayouts().length - 1 && (proceedButton = this.getBtnProceed()) != null) {
            this.enable(proceedButton);
        }

        // The helpers take one-based pages, so position 1 becomes page 2 and gets the screen 2
        // title.
        int page = position + 1;
        this.updateArrows(page);
        this.updateDots(page);
        this.updateTitle(page);
    }

    private final void updateTitle(int currentPage) {
        String title;
        // Pages 1 and 2 have titles, and any other number gives an empty title.
        switch (currentPage) {
        case 1:
            title = this.getString(R.string.print_history_guidance_screen1_title);
            break;
        case 2:
            title = this.getString(R.string.print_history_guidance_screen2_title);
            break;
        default:
            title = "";
        }

        this.setToolbarTitle(title);
    }

    private final void bindPage(View view, int position) {
        int imageRes;
        String content;
        // Any position past 1 falls back to the first image with no text.
        switch (position) {
        case 0:
            content = this.getString(R.string.print_history_guidance_screen1_content);
            imageRes = R.drawable.icon_introduction_history_01;
            break;
        case 1:
            content = this.getString(R.string.print_history_guidance_screen2_content);
            imageRes = R.drawable.icon_introduction_history_02;
            break;
        default:
            content = "";
            imageRes = R.drawable.icon_introduction_history_01;
        }

        TextView txtDescription = (TextView) view.findViewById(R.id.txtDescription);
        ImageView imgIntroduction = (ImageView) view.findViewById(R.id.imgIntroduction);
        // Disk caching is off for these images. clearOnDetach lets Glide clear the request when
        // the image view leaves its window.
        Glide.with(this).load(imageRes).apply(new RequestOptions().fitCenter().diskCacheStrategy(DiskCacheStrategy.NONE)).into(imgIntroduction).clearOnDetach();
        txtDescription.setText(content);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_print_history_guidance);
        new ScreenTracker().trackPrintHistoryGuidance();
        Function0 setUpAction = new PrintHistoryGuidanceActivity.SetUpPagerAction();
        this.setupGuidance(setUpAction);
    }

    /**
     * These static methods give PageBindFunction and PageSelectedFunction, which sit outside this
     * class, a way to reach its private methods.
     */
    public static final void access$onPageSelected(PrintHistoryGuidanceActivity activity, int position) {
        activity.onPageSelected(position);
    }

    public static final void access$updateTitle(PrintHistoryGuidanceActivity activity, int currentPage) {
        activity.updateTitle(currentPage);
    }

    public static final void access$bindPage(PrintHistoryGuidanceActivity activity, View view, int position) {
        activity.bindPage(view, position);
    }

    @Override
    public View findViewCached(int id) {
        Map cache = this.viewCache;
        // Only views that are found get cached, so an id with no view is searched again on each
        // call.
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

    public PrintHistoryGuidanceActivity() {
        this.viewCache = new LinkedHashMap<>();
    }

    public static final class Companion {
        public final void start(Context context) {
            // Launches at once and passes no extras.
            context.startActivity(new Intent(context, PrintHistoryGuidanceActivity.class));
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    final class SetUpPagerAction extends Lambda implements Function0 {
        private static final void onNextClicked(PrintHistoryGuidanceActivity activity, View view) {
            // The tap counts only when shouldHandleClick allows it. PrintHistoryActivity is
            // started first, and the preference is written before this screen finishes.
            if (activity.shouldHandleClick()) {
                PrintHistoryActivity.COMPANION.start(activity);
                WeldevikApplication.Companion.getPreferences().setPrintHistoryGuidanceCompleted(true);
                activity.finish();
            }
        }

        public final void setUpPager() {
            // Arrows and dots are set up again before the new adapter is attached.
            PrintHistoryGuidanceActivity.this.setUpArrows();
            PrintHistoryGuidanceActivity.this.setUpDots();
            // The page 1 title is shown before the adapter exists.
            PrintHistoryGuidanceActivity.this.updateTitle(1);
            ViewPager pager = PrintHistoryGuidanceActivity.this.getViewPager();
            if (pager != null) {
                // ConfirmDialog serves as the pager adapter and is given PageBindFunction to fill
                // each page view.
                pager.setAdapter(PrintHistoryGuidanceActivity.this.new ConfirmDialog(new PageBindFunction(PrintHistoryGuidanceActivity.this)));
            }

            // The arrows and dots for page 1 are set directly, because the page listener is added only after
            // the adapter.
            PrintHistoryGuidanceActivity.this.updateArrows(1);
            PrintHistoryGuidanceActivity.this.updateDots(1);
            ViewPager listenedPager = PrintHistoryGuidanceActivity.this.getViewPager();
            if (listenedPager != null) {
                PrintHistoryGuidanceActivity.this.addPageListener(listenedPager, new PageSelectedFunction(PrintHistoryGuidanceActivity.this));
            }

            View proceedButton = PrintHistoryGuidanceActivity.this.getBtnProceed();
            if (proceedButton != null) {
                PrintHistoryGuidanceActivity activity = PrintHistoryGuidanceActivity.this;
                // The lambda captures this activity and sends taps to onNextClicked.
                proceedButton.setOnClickListener(clicked -> onNextClicked(activity, clicked));
            }

            PrintHistoryGuidanceActivity activity = PrintHistoryGuidanceActivity.this;
            View button = PrintHistoryGuidanceActivity.this.getBtnProceed();
            View[] views = new View[]{button};
            // Touch-alpha listeners are set on the proceed button alone.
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
