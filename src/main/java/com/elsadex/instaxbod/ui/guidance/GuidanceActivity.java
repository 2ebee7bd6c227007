/*
 * Runs the five-page start-up walkthrough, choosing one of two layout sets by the stored printer
 * type. onCreate logs the screen, sets a slide-from-bottom transition and runs the same setup
 * sequence as the other guidance screens, but its page binder does nothing beyond a null check. A
 * page tracker updates the indicators and sends an analytics event the first time each page after
 * the first is reached. Reaching the last page enables proceed. Proceed logs the page count, saves
 * a per-printer shown flag, continues any pending setup or connection, and finishes. Back closes
 * the whole task rather than returning.
 */
package com.elsadex.instaxbod.ui.guidance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.viewpager.widget.ViewPager;

import app.analytics.AnalyticsTracker;

import com.elsadex.instaxbod.WeldevikApplication;
import com.elsadex.instaxbod.ui.MainActivity;
import com.elsadex.instaxminiLink.R;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Unit;

import printer.PrinterType;

import res.ViewIds;

import app.weldevik.state.InitialStep;

import analytics4.ScreenTracker;

public final class GuidanceActivity extends GuidanceBaseActivity {
    public static final Launcher launcher = new Launcher(null);
    /**
     * Both layout arrays hold five pages, matching the fixed size of the seen-page flag list built
     * in onCreate.
     */
    private int[] guidanceLayouts = new int[]{R.layout.item_guidance_1, R.layout.item_guidance_2, R.layout.item_guidance_3, R.layout.item_guidance_4, R.layout.item_guidance_5};
    private int[] linkGuidanceLayouts = new int[]{R.layout.item_guidance_1_link_2, R.layout.item_guidance_2_link_2, R.layout.item_guidance_3_link_2, R.layout.item_guidance_4_link_2, R.layout.item_guidance_5_link_2};
    /**
     * View cache keyed by view id and filled lazily by findViewCached.
     */
    public Map views = new LinkedHashMap();

    public static final class Launcher {
        private Launcher() {
        }

        public Launcher(DefaultConstructorMarker marker) {
            this();
        }

        public final void launch(Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            context.startActivity(new Intent(context, GuidanceActivity.class));
        }
    }

    /**
     * Forwards to the dispatcher so the callback added by registerBackHandler decides what back
     * does.
     */
    @Override
    public void onBackPressed() {
        getOnBackPressedDispatcher().onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guidance);
        new ScreenTracker().trackGuidance();
        // Sets the enter and exit animations used for this screen's transition.
        overridePendingTransition(R.anim.slide_from_bottom_up, R.anim.slide_to_bottom_down);
        final class SetupCallback extends Lambda implements Function0 {
            public final void configure() {
                GuidanceActivity.this.setUpDots();
                GuidanceActivity.this.setUpArrows();
                ViewPager pager = GuidanceActivity.this.getViewPager();
                if (pager != null) {
                    // Uses the shared stateless binder, so pages show only what their layouts
                    // contain.
                    pager.setAdapter((GuidanceActivity.this).new ConfirmDialog(PagerItemBinder.INSTANCE));
                }
                GuidanceActivity.this.updateDots(1);
                GuidanceActivity.this.updateArrows(1);
                // One flag per page, so each page view is reported only once
                Boolean[] seenPages = new Boolean[5];
                boolean seen = false;
                // Every flag starts false; page i uses entry i - 1, so the five entries cover
                // pages 1 to 4 and page 0 has no flag.
                for (int i = 0; i < 5; ++i) {
                    seenPages[i] = (Boolean) seen;
                }
                // The flags are copied into a mutable list that the tracker keeps and updates, so
                // they persist across swipes for this activity instance.
                ArrayList list = CollectionsKt.arrayListOf(seenPages);
                ViewPager pager1 = GuidanceActivity.this.getViewPager();
                if (pager1 != null) {
                    GuidanceActivity activity = GuidanceActivity.this;
                    // The tracker both moves the indicators and sends each page's first-view
                    // event.
                    activity.addPageListener(pager1, new PageChangeTracker(activity, list));
                }
                View view = GuidanceActivity.this.getBtnProceed();
                if (view != null) {
                    GuidanceActivity activity = GuidanceActivity.this;
                    view.setOnClickListener(view2 -> handleProceedClick(activity, view2));
                }
                GuidanceActivity activity = GuidanceActivity.this;
                View[] views = new View[1];
                View view1 = activity.getBtnProceed();
                Intrinsics.checkNotNull(view1);
                views[0] = view1;
                // Unlike the camera screen, proceed is never re-enabled from a saved flag, so the
                // user must reach the last page on every visit.
                activity.disable(views);
                // Only the Link 2 printer type gets its own proceed button text; other types keep
                // the layout's text.
                if (WeldevikApplication.Companion.getPreferences().getPrinterType() == PrinterType.WELDEVIK_MINI_LINK2) {
                    ((TextView) GuidanceActivity.this.findViewCached(ViewIds.proceedText)).setText(GuidanceActivity.this.getString(R.string.link2_guidance_screen_ok_btn_txt));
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
        setUpViews(new SetupCallback());
        // Registered after setup; the back callback is active from the moment it is added.
        registerBackHandler();
    }

    private final void setUpViews(Function0 function0) {
        setGuidanceType(GuidanceType.START_UP);
        // The printer type read here must match the one handleProceedClick uses to pick which
        // shown flag to save.
        setLayouts(WeldevikApplication.Companion.getPreferences().getPrinterType() == PrinterType.WELDEVIK_MINI_LINK2 ? linkGuidanceLayouts : guidanceLayouts);
        setDotsLayout((LinearLayout) findViewById(R.id.layoutDots));
        setLeftArrow((ImageView) findViewById(R.id.leftArrow));
        setRightArrow((ImageView) findViewById(R.id.rightArrow));
        setBtnProceed(findViewById(R.id.btnUnderstood));
        setViewPager((ViewPager) findViewById(R.id.guidanceViewPager));
        function0.invoke();
    }

    /**
     * Enables proceed at the last index (4 with five layouts) but, unlike the camera screen, saves
     * nothing; the shown flag is saved only on proceed.
     */
    private final void advancePage(int i) {
        if (i == getLayouts().length - 1) {
            View view = getBtnProceed();
            if (view != null) {
                enable(view);
            }
        }
        updateDots(i + 1);
        updateArrows(i + 1);
    }

    public final void navigateToMain() {
        MainActivity.start(this);
        finish();
    }

    /**
     * Ignored unless shouldHandleClick() returns true. The event value is the total page count,
     * for example "5". The Link 2 shown flag or the general shown flag is saved depending on
     * printer type; continueSetup runs only when setup or connection is pending, and the screen
     * finishes in every case.
     */
    private static final void handleProceedClick(GuidanceActivity this$0, View it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        if (this$0.shouldHandleClick()) {
            AnalyticsTracker.INSTANCE.trackEventMaybeDelayed(
                    InitialStep.VIEW_WALK_THROUGH.getScreen(),
                    InitialStep.VIEW_WALK_THROUGH.getKey(),
                    String.valueOf(this$0.getLayouts().length),
                    true
            );
            WeldevikApplication.Companion app = WeldevikApplication.Companion;
            if (app.getPreferences().getPrinterType() == PrinterType.WELDEVIK_MINI_LINK2) {
                app.getPreferences().setLink2GuidanceShown(true);
            } else {
                app.getPreferences().setGuidanceShown(true);
            }
            if (app.getPreferences().hasPendingSetup() || app.getPreferences().hasPendingConnection()) {
                this$0.continueSetup();
            }
            this$0.finish();
        }
    }

    /**
     * finishAffinity closes this activity and those below it in the same task, so back exits the
     * walkthrough instead of returning to an earlier screen.
     */
    private final void registerBackHandler() {
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finishAffinity();
            }
        });
    }

    // Looks views up by id once and caches them
    @Override
    public View findViewCached(int i) {
        // The int id is autoboxed to an Integer key; null lookups are not cached and are searched
        // again.
        Map map = this.views;
        View view = (View) map.get(i);
        if (view == null) {
            view = findViewById(i);
            if (view != null) {
                map.put(i, view);
            } else {
                view = null;
            }
        }
        return view;
    }

    /**
     * Holds the activity and the shared flag list, so each page's event is sent at most once per
     * activity instance.
     */
    final class PageChangeTracker extends Lambda implements Function1 {
        final GuidanceActivity activity;
        final ArrayList list;

        PageChangeTracker(GuidanceActivity activity, ArrayList list) {
            super(1);
            this.activity = activity;
            this.list = list;
        }

        /**
         * Example: swiping to i = 2 sends value "2" and sets entry 1; swiping back to 1 and then
         * to 2 again sends nothing new. The indicator update runs first, for every position
         * including 0.
         */
        public final void trackPage(int i) {
            onPageSelected(activity, i);
            if (i > 0 && !(Boolean) this.list.get(i - 1)) {
                AnalyticsTracker.INSTANCE.trackEventMaybeDelayed(
                        InitialStep.VIEW_WALK_THROUGH.getScreen(),
                        InitialStep.VIEW_WALK_THROUGH.getKey(),
                        String.valueOf(i),
                        true
                );
                this.list.set(i - 1, true);
            }
        }

        @Override
        public Object invoke(Object p1) {
            trackPage(((Number) p1).intValue());
            return Unit.INSTANCE;
        }
    }

    /**
     * Stateless, so one static instance serves every adapter; binding only checks that the view is
     * non-null.
     */
    static final class PagerItemBinder extends Lambda implements Function2 {
        public static final PagerItemBinder INSTANCE;

        static {
            INSTANCE = new PagerItemBinder();
        }

        PagerItemBinder() {
            super(2);
        }

        public final void bindItem(View view, int i) {
            Intrinsics.checkNotNullParameter(view, "view");
        }

        @Override
        public Object invoke(Object p1, Object p2) {
            bindItem((View) p1, ((Number) p2).intValue());
            return Unit.INSTANCE;
        }
    }

    /**
     * Static bridge giving the tracker access to the private advancePage.
     */
    public static final void onPageSelected(GuidanceActivity activity, int i) {
        activity.advancePage(i);
    }
}
