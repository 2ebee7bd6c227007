/*
 * Runs the five-page introduction shown at first start and leads into the main screen. onCreate
 * inflates the binding, records that guidance was shown, and calls setupIntroScreens.
 * setupIntroScreens hands the page layouts and bound views to the base class before running
 * SetupAction; this order matters because SetupAction reads the pager and proceed button back from
 * the base class. Page changes flow from PageChangeAdapter into onGuidancePageChanged, and page
 * views are filled by ViewClickAdapter through bindPageDescription. The proceed button, enabled on
 * the last page, goes through openMainScreen, which asks for the required permissions before
 * marking guidance complete and opening MainActivity.
 */
package com.elsadex.instaxair.ui.guidance;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import analytics4.ScreenTracker;

import com.elsadex.instaxbod.ui.guidance.GuidanceBaseActivity;

import binding.GuidanceBinding;

import com.elsadex.instaxair.ui.MainActivity;
import com.elsadex.instaxbod.WeldevikApplication;
import com.elsadex.instaxbod.ui.BaseActivity;
import com.elsadex.instaxminiLink.R;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import app.image.AppUtils;

public final class GuidanceActivity extends GuidanceBaseActivity {

    /**
     * Set in onCreate before setupIntroScreens reads it; reading it earlier throws an
     * uninitialized-property exception.
     */
    private GuidanceBinding viewBinding;

    /**
     * Static entry points like this one let the adapter and local action classes reach the
     * activity's private members.
     */
    public static final void handlePageChange(final GuidanceActivity activity, final int position) {
        activity.onGuidancePageChanged(position);
    }

    public static final void updateTitleStatic(final GuidanceActivity activity, final int page) {
        activity.updateTitle(page);
    }

    public static final void finishGuidance(final GuidanceActivity activity) {
        activity.openMainScreen();
    }

    public static final void bindPageDescriptionStatic(final GuidanceActivity activity, final View view, final int position) {
        activity.bindPageDescription(view, position);
    }

    /**
     * The message string and request code 1201 are reused by onRequestPermissionsResult, which
     * keys its retry on the same code. onGranted is wrapped in GrantedCallback and handed to the
     * base class as the callback for the granted case.
     */
    private final void showPermissionDialog(final Function0 onGranted) {
        ArrayList permissions = AppUtils.INSTANCE.getRequiredPermissions();
        String message = this.getString(R.string.weldevik_air_permission_required_dialog_text);
        Intrinsics.checkNotNullExpressionValue(message, "this.getString(com.fujif…ion_required_dialog_text)");
        Function0 callback = new GrantedCallback(onGranted);

        this.requestPermissionsOrGoToSettings(permissions, 1201, message, true, callback);
    }

    /**
     * Configures the base class for the start-up guidance. The layout array decides the page
     * count, five here. Each bound view is registered before onReady runs, so that SetupAction
     * finds them through the getters.
     */
    private final void setupIntroScreens(final Function0 onReady) {
        final int[] pageLayoutIds = new int[] {
                com.elsadex.instaxminiLink.weldevikAir.R.layout.item_weldevik_air_guidance_01,
                com.elsadex.instaxminiLink.weldevikAir.R.layout.item_weldevik_air_guidance_02,
                com.elsadex.instaxminiLink.weldevikAir.R.layout.item_weldevik_air_guidance_03,
                com.elsadex.instaxminiLink.weldevikAir.R.layout.item_weldevik_air_guidance_04,
                com.elsadex.instaxminiLink.weldevikAir.R.layout.item_weldevik_air_guidance_05 };
        this.setGuidanceType(GuidanceType.WELDEVIK_AIR_START_UP);
        this.setLayouts(pageLayoutIds);

        GuidanceBinding guidanceBinding = this.viewBinding;
        if (guidanceBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewBinding");
            guidanceBinding = null;
        }
        this.setDotsLayout(guidanceBinding.indicatorView);
        this.setLeftArrow(guidanceBinding.skipView);
        this.setViewPager(guidanceBinding.contentView);
        this.setBtnProceed(guidanceBinding.proceedButton);
        this.setRightArrow(guidanceBinding.closeView);
        onReady.invoke();
    }

    /**
     * Receives the pager's zero-based position and converts it to the one-based page number used
     * by dots, arrows and title. For example, position 4 of five layouts equals length - 1, so the
     * proceed button becomes enabled and page 5 is shown. Nothing here disables the button again,
     * so paging back from the end leaves it enabled.
     */
    private final void onGuidancePageChanged(final int position) {
        if (position == this.getLayouts().length - 1) {
            final View proceedView = this.getBtnProceed();
            if (proceedView != null) {
                this.enable(proceedView);
            }
        }

        this.updateDots(position + 1);
        this.updateArrows(position + 1);
        this.updateTitle(position + 1);
    }

    // The first page shows the logo inside the title view instead of a toolbar title.
    private final void updateTitle(final int page) {
        // Pages 2 to 5 each take their own toolbar title; any other number except 1, such as 0 or
        // 6, falls back to the screen-one title string.
        if (page != 1) {
            final String title;
            if (page != 2) {
                if (page != 3) {
                    if (page != 4) {
                        if (page != 5) {
                            title = this.getString(com.elsadex.instaxminiLink.weldevikAir.R.string.weldevik_air_guidance_screen1_title);
                        } else {
                            title = this.getString(com.elsadex.instaxminiLink.weldevikAir.R.string.weldevik_air_guidance_screen5_title);
                        }
                    } else {
                        title = this.getString(com.elsadex.instaxminiLink.weldevikAir.R.string.weldevik_air_guidance_screen4_title);
                    }
                } else {
                    title = this.getString(com.elsadex.instaxminiLink.weldevikAir.R.string.weldevik_air_guidance_screen3_title);
                }
            } else {
                title = this.getString(com.elsadex.instaxminiLink.weldevikAir.R.string.weldevik_air_guidance_screen2_title);
            }
            Intrinsics.checkNotNullExpressionValue(title, "when (currentPage) {\n   …_screen1_title)\n        }");
            this.setToolbarTitle(title);
            return;
        }

        // The logo path needs a title view; if titleView returns null, page 1 sets no title at all
        // and the toolbar keeps whatever it showed before.
        final TextView titleView = this.titleView();
        if (titleView != null) {
            String titleText = this.getString(com.elsadex.instaxminiLink.weldevikAir.R.string.weldevik_air_guidance_screen1_title);
            Intrinsics.checkNotNullExpressionValue(titleText, "getString(R.string.insta…r_guidance_screen1_title)");
            final AppUtils appUtils = AppUtils.INSTANCE;
            this.setTextWithImage(titleView, this, titleText, "#{WELDEVIK_AiR_LOGO}", com.elsadex.instaxminiLink.weldevikAir.R.drawable.icon_introduction_air_airlogo_01, appUtils.dpToPx(68.0f), appUtils.dpToPx(16.0f));
        }
    }

    /**
     * Fills the description of a page view created by the pager adapter; positions are zero-based.
     * Positions 1 and 2 pass the #{PLACEHOLDER} token with switch-button drawables 01 and 02 at 60
     * by 20 dp. Position 4 sets plain text. Position 3, or any other value, leaves the description
     * as the layout defines it.
     */
    private final void bindPageDescription(final View view, final int position) {
        final TextView txtViewDescription = (TextView) view.findViewById(com.elsadex.instaxminiLink.weldevikAir.R.id.txtDescription);
        if (position != 0) {
            if (position != 1) {
                if (position != 2) {
                    if (position == 4) {
                        txtViewDescription.setText(this.getString(com.elsadex.instaxminiLink.weldevikAir.R.string.weldevik_air_guidance_screen5_content));
                    }
                } else {
                    Intrinsics.checkNotNullExpressionValue(txtViewDescription, "txtViewDescription");
                    String content = this.getString(com.elsadex.instaxminiLink.weldevikAir.R.string.weldevik_air_guidance_screen3_content);
                    Intrinsics.checkNotNullExpressionValue(content, "getString(R.string.insta…guidance_screen3_content)");
                    AppUtils appUtils = AppUtils.INSTANCE;
                    this.setTextWithImage(txtViewDescription, this, content, "#{PLACEHOLDER}", com.elsadex.instaxminiLink.weldevikAir.R.drawable.icon_introduction_air_switchbtn_02, appUtils.dpToPx(60f), appUtils.dpToPx(20f));
                }
            } else {
                Intrinsics.checkNotNullExpressionValue(txtViewDescription, "txtViewDescription");
                String content = this.getString(com.elsadex.instaxminiLink.weldevikAir.R.string.weldevik_air_guidance_screen2_content);
                Intrinsics.checkNotNullExpressionValue(content, "getString(R.string.insta…guidance_screen2_content)");
                AppUtils appUtils = AppUtils.INSTANCE;
                this.setTextWithImage(txtViewDescription, this, content, "#{PLACEHOLDER}", com.elsadex.instaxminiLink.weldevikAir.R.drawable.icon_introduction_air_switchbtn_01, appUtils.dpToPx(60f), appUtils.dpToPx(20f));
            }
        } else {
            // Plain text is set first, then setTextWithImage runs on the same view with the same
            // string, the logo drawable and a 68 by 16 dp size, matching the page-one title.
            txtViewDescription.setText(this.getString(com.elsadex.instaxminiLink.weldevikAir.R.string.weldevik_air_guidance_screen1_content));
            Intrinsics.checkNotNullExpressionValue(txtViewDescription, "txtViewDescription");
            String content = this.getString(com.elsadex.instaxminiLink.weldevikAir.R.string.weldevik_air_guidance_screen1_content);
            Intrinsics.checkNotNullExpressionValue(content, "getString(R.string.insta…guidance_screen1_content)");
            AppUtils appUtils = AppUtils.INSTANCE;
            this.setTextWithImage(txtViewDescription, this, content, "#{WELDEVIK_AiR_LOGO}", com.elsadex.instaxminiLink.weldevikAir.R.drawable.icon_introduction_air_airlogo_01, appUtils.dpToPx(68f), appUtils.dpToPx(16f));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        GuidanceBinding guidanceBinding;

        super.onCreate(savedInstanceState);
        guidanceBinding = GuidanceBinding.inflate(this.getLayoutInflater());
        Intrinsics.checkNotNullExpressionValue(guidanceBinding, "inflate(layoutInflater)");
        this.viewBinding = guidanceBinding;
        if (this.viewBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewBinding");
            guidanceBinding = null;
        }
        this.setContentView(guidanceBinding.getRoot());
        // Marked as shown as soon as the screen is created, whereas guidance is marked completed
        // only in OpenMainAction, after the user proceeds and the permission step calls back.
        WeldevikApplication.Companion.getPreferences().setGuidanceShown(true);
        // Local class so it can reach the activity through GuidanceActivity.this;
        // setupIntroScreens runs it once the views are registered.
        final class SetupAction extends Lambda implements Function0 {
            private static final void onSkipClick(GuidanceActivity activity, View view) {
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // The click is acted on only when the base class's shouldHandleClick returns true;
                // otherwise it is dropped.
                if (activity.shouldHandleClick()) {
                    GuidanceActivity.finishGuidance(activity);
                }
            }

            public final void setup() {
                final GuidanceActivity guidance = GuidanceActivity.this;
                guidance.setUpArrows();
                guidance.setUpDots();
                // Title, dots and arrows are set for page 1 directly, since this first state is
                // drawn before the page listener is attached.
                GuidanceActivity.updateTitleStatic(guidance, 1);
                final ViewPager pager = guidance.getViewPager();
                if (pager != null) {
                    // The adapter gets ViewClickAdapter, which routes each page view and its
                    // position to bindPageDescription.
                    pager.setAdapter(guidance.new ConfirmDialog(new ViewClickAdapter(guidance)));
                }
                guidance.updateDots(1);
                guidance.updateArrows(1);
                final ViewPager pagerOrNull = guidance.getViewPager();
                if (pagerOrNull != null) {
                    guidance.addPageListener(pagerOrNull, new PageChangeAdapter(guidance));
                }

                final View proceedView = guidance.getBtnProceed();
                if (proceedView != null) {
                    // Clicking proceed calls finishGuidance, which goes through openMainScreen and
                    // its permission request.
                    proceedView.setOnClickListener(clicked -> onSkipClick(guidance, clicked));
                }

                // Stays disabled until onGuidancePageChanged reaches the last page.
                guidance.disable(guidance.getBtnProceed());
            }

            SetupAction() {
                super(0);
            }

            @Override
            public Object invoke() {
                this.setup();
                return Unit.INSTANCE;
            }
        }
        setupIntroScreens(new SetupAction());
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        Intrinsics.checkNotNullParameter(permissions, "permissions");
        Intrinsics.checkNotNullParameter(grantResults, "grantResults");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1201 && grantResults.length != 0) {
            final ArrayList requiredPermissions = AppUtils.INSTANCE.getRequiredPermissions();
            final String message = this.getString(R.string.weldevik_air_permission_required_dialog_text);

            final class FinishAction extends Lambda implements Function0 {
                FinishAction() {
                    super(0);
                }

                @Override
                public Object invoke() {
                    this.run();
                    return Unit.INSTANCE;
                }

                public final void run() {
                    GuidanceActivity.finishGuidance(GuidanceActivity.this);
                }
            }

            // FinishAction goes back through finishGuidance and openMainScreen, so the main screen
            // is still opened only through the permission dialog in showPermissionDialog.
            final Function0 onGranted = new FinishAction();
            // Same request code as showPermissionDialog.
            this.requestPermissionsOrGoToSettings(requiredPermissions, 1201, message, true, onGranted);
        }
    }

    /**
     * Defers all side effects to OpenMainAction, which is passed to showPermissionDialog as its
     * granted callback. Until that callback runs, the completion flag, the tracking event and the
     * move to MainActivity do not happen.
     */
    private final void openMainScreen() {
        final class OpenMainAction extends Lambda implements Function0 {
            public final void run() {
                // The completion flag is written before MainActivity starts, and finish removes
                // this activity so back navigation does not return to the guidance.
                WeldevikApplication.Companion.getPreferences().setGuidanceCompleted(true);
                new ScreenTracker().trackWeldevikAirMain();
                Intent intent = new Intent(GuidanceActivity.this, MainActivity.class);
                final GuidanceActivity guidance = GuidanceActivity.this;
                intent.addFlags(33554432);
                guidance.startActivity(intent);
                guidance.finish();
            }

            OpenMainAction() {
                super(0);
            }

            @Override
            public Object invoke() {
                this.run();
                return Unit.INSTANCE;
            }
        }
        showPermissionDialog(new OpenMainAction());
    }
}
