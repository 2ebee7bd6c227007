/*
 * A two-page intro for the compatibility test, built on IntroActivity. onCreate sets the layout
 * and toolbar title, then setupViews hands the page layouts and the dots, arrow, proceed-button
 * and pager views to the base class before running the page setup callback. That callback creates
 * the indicators, attaches an adapter whose page binder leaves pages unchanged, sets both arrows
 * for page 1, registers a PageTitleUpdater and disables the proceed button. Each page change then
 * reaches updateArrowsFor through dispatchPageChanged.
 */
package com.elsadex.instaxbod.ui.compatibility;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.elsadex.instaxbod.WeldevikApplication;
import com.elsadex.instaxminiLink.R;

import kotlin.Unit;

import java.util.LinkedHashMap;
import java.util.Map;

import analytics4.ScreenTracker;
import intro.IntroActivity;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class CompatibilityIntroActivity extends IntroActivity {
    public static final Launcher Companion = new Launcher(null);
    /**
     * Cache of views by resource id, filled by findCachedView.
     */
    public Map map;

    /**
     * Only acts when shouldHandleClick allows it. It switches off the intro and guide preferences,
     * opens the diagnosis selection, then finishes so that back does not return to the intro.
     */
    private static final void onProceedClick(CompatibilityIntroActivity this$0, View v) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        if (this$0.shouldHandleClick()) {
            WeldevikApplication.Companion.getPreferences().setShowIntro(false);
            WeldevikApplication.Companion.getPreferences().setShowGuide(false);
            CompDiagnoseSelectActivity.Companion.start(this$0);
            this$0.finish();
        }
    }

    /**
     * The views must be registered with the base class before the callback runs, because the setup
     * it performs reads them back through the getters.
     */
    private final void setupViews(Function0 function0) {
        setPageType(IntroActivity.PageType.COMPATIBILITY);
        setLayoutIds(new int[]{R.layout.item_compo_intro1_layout, R.layout.item_compo_intro2_layout});
        setDotsLayout((LinearLayout) findViewById(R.id.layoutDots));
        setLeftArrow((ImageView) findViewById(R.id.leftArrow));
        setRightArrow((ImageView) findViewById(R.id.rightArrow));
        setBtnProceed(findViewById(R.id.btnUnderstood));
        setViewPager((ViewPager) findViewById(R.id.intro_view_pager));
        function0.invoke();
    }

    private final void updateArrowsFor(int pageIndex) {
        // Reaching the last page enables proceed, and nothing here disables it again when the user
        // pages back.
        if (pageIndex == getLayoutIds().length - 1) {
            View proceedButton = getProceedButton();
            if (proceedButton != null) {
                enable(proceedButton);
            }
        }
        // The arrow updaters take a 1-based page number, so index 0 becomes 1; setupPages also
        // passes 1 for the first page.
        int next = pageIndex + 1;
        updateLeftArrow(next);
        updateRightArrow(next);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compatability_intro);
        new ScreenTracker().trackCompatibilityIntro();
        String string = getString(R.string.what_is_match_test_guidence_question1);
        Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.what_\u2026_test_guidence_question1)");
        setToolbarTitle(string);
        setupViews(new Function0() {
            @Override
            public Object invoke() {
                setupPages();
                return Unit.INSTANCE;
            }

            public final void setupPages() {
                CompatibilityIntroActivity.this.initViews();
                CompatibilityIntroActivity.this.initIndicators();
                ViewPager pager = CompatibilityIntroActivity.this.getViewPager();
                if (pager != null) {
                    pager.setAdapter(CompatibilityIntroActivity.this.new IntroPagerAdapter(NoOpPageListener.INSTANCE));
                }
                // The arrows start in their page-1 state before any page-change event arrives.
                CompatibilityIntroActivity.this.updateLeftArrow(1);
                CompatibilityIntroActivity.this.updateRightArrow(1);
                ViewPager pager1 = CompatibilityIntroActivity.this.getViewPager();
                if (pager1 != null) {
                    CompatibilityIntroActivity activity = CompatibilityIntroActivity.this;
                    activity.addPageChangeListener(pager1, new PageTitleUpdater(activity));
                }
                View proceedButton = CompatibilityIntroActivity.this.getProceedButton();
                if (proceedButton != null) {
                    CompatibilityIntroActivity activity = CompatibilityIntroActivity.this;
                    proceedButton.setOnClickListener(clicked -> onProceedClick(activity, clicked));
                }
                // The proceed button stays disabled until the last page is reached.
                CompatibilityIntroActivity activity = CompatibilityIntroActivity.this;
                View[] views = new View[1];
                View button = activity.getProceedButton();
                Intrinsics.checkNotNull(button);
                views[0] = button;
                activity.disableViews(views);
            }
        });
    }

    public CompatibilityIntroActivity() {
        super();
        this.map = new LinkedHashMap();
    }

    /**
     * Static bridge through which PageTitleUpdater reaches the private updateArrowsFor.
     */
    public static final void dispatchPageChanged(CompatibilityIntroActivity activity, int pageIndex) {
        activity.updateArrowsFor(pageIndex);
    }

    /**
     * Same lookup as the selection screen: found views are cached by id, and a missing one returns
     * null without being cached.
     */
    @Override
    public View findCachedView(int i) {
        Map map = this.map;
        View view = (View) map.get(Integer.valueOf(i));
        if (view == null) {
            View viewFindViewById = findViewById(i);
            if (viewFindViewById != null) {
                map.put(Integer.valueOf(i), viewFindViewById);
                view = viewFindViewById;
            } else {
                view = null;
            }
        }
        return view;
    }

    /**
     * Opens the intro from any context with a plain explicit intent.
     */
    public static final class Launcher {
        private Launcher() {
        }

        public Launcher(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final void start(Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            context.startActivity(new Intent(context, (Class<?>) CompatibilityIntroActivity.class));
        }
    }
}
