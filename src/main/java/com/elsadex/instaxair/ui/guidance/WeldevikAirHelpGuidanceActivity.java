/*
 * Shows a five-page help guide built on the guidance base class. onCreate inflates the binding and
 * calls setupHelpScreens, which registers page layouts and views with the base class and then runs
 * SetupAction to wire arrows, dots, the pager adapter and the page listener. Each page view is
 * filled by bindHelpPage through HelpViewClickAdapter, and page changes update only dots and
 * arrows through HelpPageChangeAdapter. Unlike the start-up guidance, there is no preference or
 * permission step. The proceed button is usable from the first page and simply finishes this
 * activity. Other screens open it through Companion.start.
 */
package com.elsadex.instaxair.ui.guidance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.elsadex.instaxbod.ui.guidance.GuidanceBaseActivity;

import binding.HelpGuidanceBinding;

import com.bumptech.glide.Glide;
import com.elsadex.instaxminiLink.weldevikAir.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import com.bumptech.glide.request.RequestOptions;

import app.image.AppUtils;

public final class WeldevikAirHelpGuidanceActivity extends GuidanceBaseActivity {

    /**
     * Holds the launcher; callers use WeldevikAirHelpGuidanceActivity.Companion.start(activity).
     */
    public static final Launcher Companion = new Launcher();
    /**
     * Set in onCreate before setupHelpScreens reads it.
     */
    private HelpGuidanceBinding viewBinding;

    public static final void handlePageChange(final WeldevikAirHelpGuidanceActivity activity, final int position) {
        activity.onHelpPageChanged(position);
    }

    public static final void bindHelpPageStatic(final WeldevikAirHelpGuidanceActivity activity, final View view, final int position) {
        activity.bindHelpPage(view, position);
    }

    /**
     * The layout array sets the page count to five. Page 4 uses its own layout and the rest share
     * the first one, so bindHelpPage must set every text and image that differs between them.
     */
    private final void setupHelpScreens(final Function0 onReady) {
        final int[] pageLayoutIds = new int[] { R.layout.item_weldevik_air_help_guidance_01, R.layout.item_weldevik_air_help_guidance_01, R.layout.item_weldevik_air_help_guidance_01, R.layout.item_weldevik_air_help_guidance_04, R.layout.item_weldevik_air_help_guidance_01 };
        this.setGuidanceType(GuidanceType.WELDEVIK_AIR_HELP);
        this.setLayouts(pageLayoutIds);

        HelpGuidanceBinding helpGuidanceBinding = this.viewBinding;
        if (helpGuidanceBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewBinding");
            helpGuidanceBinding = null;
        }
        this.setDotsLayout(helpGuidanceBinding.indicatorView);
        this.setLeftArrow(helpGuidanceBinding.skipView);
        this.setViewPager(helpGuidanceBinding.contentView);
        this.setBtnProceed(helpGuidanceBinding.proceedButton);
        this.setRightArrow(helpGuidanceBinding.closeView);
        // onReady runs last so SetupAction can read the pager and proceed button back from the
        // base class.
        onReady.invoke();
    }

    /**
     * Pages are numbered from 1 for dots and arrows, so position 0 becomes page 1; unlike the
     * start-up guide, the title and proceed button are left unchanged here.
     */
    private final void onHelpPageChanged(final int position) {
        this.updateDots(position + 1);
        this.updateArrows(position + 1);
    }

    /**
     * Fills the title, description and illustration of one help page by zero-based position, then
     * loads the chosen drawable into previewImage. Position 0 embeds the logo in both title and
     * description. Positions 1 and 2 embed switch-button drawables 01 and 02 at 60 by 20 dp.
     * Position 3 clears the description, and position 4 sets a plain title and description.
     */
    private final void bindHelpPage(final View view, final int position) {
        final TextView titleTxtView = (TextView) view.findViewById(R.id.txtTitle);
        final TextView txtViewDescription = (TextView) view.findViewById(R.id.txtDescription);
        int illustrationId;
        if (position != 0) {
            if (position != 1) {
                if (position != 2) {
                    if (position != 3) {
                        // Illustration 05 is the default for position 4 and any higher value; only
                        // position 4 also sets texts, so other values keep the layout's own texts.
                        illustrationId = R.drawable.icon_air_help_illust_05;
                        if (position == 4) {
                            titleTxtView.setText(this.getString(R.string.weldevik_air_help_guidance_screen5_title));
                            txtViewDescription.setText(this.getString(R.string.weldevik_air_help_guidance_screen5_content));
                        }
                    } else {
                        titleTxtView.setText(this.getString(R.string.weldevik_air_help_guidance_screen4_title));
                        // The description is emptied rather than left as the layout defines it.
                        txtViewDescription.setText("");
                        illustrationId = R.drawable.icon_air_help_illust_04;
                    }
                } else {
                    titleTxtView.setText(this.getString(R.string.weldevik_air_help_guidance_screen3_title));
                    Intrinsics.checkNotNullExpressionValue(txtViewDescription, "txtViewDescription");
                    String content = this.getString(R.string.weldevik_air_help_guidance_screen3_content);
                    Intrinsics.checkNotNullExpressionValue(content, "getString(R.string.insta…guidance_screen3_content)");
                    AppUtils appUtils = AppUtils.INSTANCE;
                    this.setTextWithImage(txtViewDescription, this, content, "#{PLACEHOLDER}", R.drawable.icon_introduction_air_switchbtn_02, appUtils.dpToPx(60f), appUtils.dpToPx(20f));
                    illustrationId = R.drawable.icon_air_help_illust_03;
                }
            } else {
                titleTxtView.setText(this.getString(R.string.weldevik_air_help_guidance_screen2_title));
                Intrinsics.checkNotNullExpressionValue(txtViewDescription, "txtViewDescription");
                String content = this.getString(R.string.weldevik_air_help_guidance_screen2_content);
                Intrinsics.checkNotNullExpressionValue(content, "getString(R.string.insta…guidance_screen2_content)");
                AppUtils appUtils = AppUtils.INSTANCE;
                this.setTextWithImage(txtViewDescription, this, content, "#{PLACEHOLDER}", R.drawable.icon_introduction_air_switchbtn_01, appUtils.dpToPx(60f), appUtils.dpToPx(20f));
                illustrationId = R.drawable.icon_air_help_illust_02;
            }
        } else {
            Intrinsics.checkNotNullExpressionValue(titleTxtView, "titleTxtView");
            String titleText = this.getString(R.string.weldevik_air_help_guidance_screen1_title);
            Intrinsics.checkNotNullExpressionValue(titleText, "getString(R.string.insta…p_guidance_screen1_title)");
            AppUtils appUtils = AppUtils.INSTANCE;
            this.setTextWithImage(titleTxtView, this, titleText, "#{WELDEVIK_AiR_LOGO}", R.drawable.icon_introduction_air_airlogo_01, appUtils.dpToPx(68f), appUtils.dpToPx(16f));
            Intrinsics.checkNotNullExpressionValue(txtViewDescription, "txtViewDescription");
            String descriptionText = this.getString(R.string.weldevik_air_help_guidance_screen1_content);
            Intrinsics.checkNotNullExpressionValue(descriptionText, "getString(R.string.insta…guidance_screen1_content)");
            this.setTextWithImage(txtViewDescription, this, descriptionText, "#{WELDEVIK_AiR_LOGO}", R.drawable.icon_introduction_air_airlogo_01, appUtils.dpToPx(68f), appUtils.dpToPx(16f));
            illustrationId = R.drawable.icon_air_help_illust_01;
        }

        // Glide ties the load to this activity's lifecycle. fitCenter scales the drawable to fit
        // the view, and DiskCacheStrategy.NONE keeps nothing on disk for these local resources.
        // clearOnDetach releases the request when the pager detaches the page view.
        ImageView imgView = (ImageView) view.findViewById(R.id.previewImage);
        Glide.
            with(this).
            load(Integer.valueOf(illustrationId)).
            apply(new RequestOptions().fitCenter().diskCacheStrategy(DiskCacheStrategy.NONE)).
            into(imgView).
            clearOnDetach();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.viewBinding = HelpGuidanceBinding.inflate(this.getLayoutInflater());
        Intrinsics.checkNotNullExpressionValue(this.viewBinding, "inflate(layoutInflater)");
        HelpGuidanceBinding helpGuidanceBinding = this.viewBinding;
        if (helpGuidanceBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewBinding");
            helpGuidanceBinding = null;
        }
        this.setContentView(helpGuidanceBinding.getRoot());
        // Local class reaching the activity through WeldevikAirHelpGuidanceActivity.this;
        // setupHelpScreens runs it once the views are registered.
        final class SetupAction extends Lambda implements Function0 {
            private static final void onSkipClick(WeldevikAirHelpGuidanceActivity activity, View view) {
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // Acts only when shouldHandleClick returns true; finishing returns the user to the
                // screen that started this activity.
                if (activity.shouldHandleClick()) {
                    activity.finish();
                }
            }

            public final void setup() {
                final WeldevikAirHelpGuidanceActivity helpGuidanceActivity = WeldevikAirHelpGuidanceActivity.this;
                helpGuidanceActivity.setUpArrows();
                helpGuidanceActivity.setUpDots();
                final ViewPager pager = helpGuidanceActivity.getViewPager();
                if (pager != null) {
                    // HelpViewClickAdapter routes each page view and its position to bindHelpPage.
                    pager.setAdapter(helpGuidanceActivity.new ConfirmDialog(new HelpViewClickAdapter(helpGuidanceActivity)));
                }
                // Dots and arrows start at page 1 before the page listener is attached.
                helpGuidanceActivity.updateDots(1);
                helpGuidanceActivity.updateArrows(1);
                final ViewPager pager1 = helpGuidanceActivity.getViewPager();
                if (pager1 != null) {
                    helpGuidanceActivity.addPageListener(pager1, new HelpPageChangeAdapter(helpGuidanceActivity));
                }

                final View proceedView = helpGuidanceActivity.getBtnProceed();
                if (proceedView != null) {
                    proceedView.setOnClickListener(clicked -> onSkipClick(helpGuidanceActivity, clicked));
                }

                // The disable call is followed at once by enable, so the proceed button is active
                // from the first page on.
                helpGuidanceActivity.disable(helpGuidanceActivity.getBtnProceed());
                final View currentView = helpGuidanceActivity.getBtnProceed();
                if (currentView != null) {
                    helpGuidanceActivity.enable(currentView);
                }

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
        this.setupHelpScreens(new SetupAction());
    }

    /**
     * Starter for this screen; it needs an Activity as context and starts the help guide with a
     * plain intent, without flags or extras.
     */
    public static final class Launcher {
        private Launcher() {
            super();
        }

        public final void start(final Activity context) {
            Intrinsics.checkNotNullParameter(context, "context");
            context.startActivity(new Intent(context, WeldevikAirHelpGuidanceActivity.class));
        }

        /**
         * Ignores its argument and delegates to the private constructor.
         */
        public Launcher(DefaultConstructorMarker marker) {
            this();
        }
    }
}
