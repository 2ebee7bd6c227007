/*
 * Shows a four-page swipeable guide to sketch editing built on GuidanceBaseActivity. setupGuidance
 * hands the layout list and views to the base class and then runs a callback that builds the dots,
 * arrows, title, page adapter and page listener. The proceed button starts disabled and is enabled
 * when the last page is shown. Proceeding goes through checkCameraPermission to the terms-of-use
 * screen, and a result for request code 100 runs that path again. The pager reports 0-based
 * positions, which become 1-based page numbers for the arrows, dots and title.
 */
package com.elsadex.instaxbod.zenvavel.ui.guidance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import analytics4.ScreenTracker;
import kotlin.Unit;
import com.elsadex.instaxbod.ui.guidance.GuidanceBaseActivity;
import com.bumptech.glide.request.RequestOptions;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.elsadex.instaxbod.zenvavel.ui.ZenvavelTermsOfUseActivity;
import com.elsadex.instaxminiLink.R;

import java.util.LinkedHashMap;
import java.util.Map;

public final class SketchEditGuidanceActivity extends GuidanceBaseActivity {
   public static final SketchEditGuidanceActivity.Launcher launcher = new SketchEditGuidanceActivity.Launcher((DefaultConstructorMarker)null);
   public Map _$_findViewCache = (Map)(new LinkedHashMap());

   /**
    * The base class has to receive these views before the callback runs, because the callback
    * reads them back through getViewPager and getBtnProceed.
    */
   private final void setupGuidance(kotlin.jvm.functions.Function0 callback) {
      this.setGuidanceType(GuidanceBaseActivity.GuidanceType.SKETCH_EDIT);
      // Four entries, so the last position is 3. The entries all use the same layout, and bindPage
      // supplies each page's own text and image.
      this.setLayouts(new int[]{R.layout.item_guidance_sketch_edit, R.layout.item_guidance_sketch_edit,
              R.layout.item_guidance_sketch_edit, R.layout.item_guidance_sketch_edit});
      this.setDotsLayout((LinearLayout)this.findViewById(R.id.layoutDots));
      this.setLeftArrow((ImageView)this.findViewById(R.id.leftArrow));
      this.setRightArrow((ImageView)this.findViewById(R.id.rightArrow));
      this.setBtnProceed(this.findViewById(R.id.btnOkSketchEditGuidance));
      this.setViewPager((ViewPager)this.findViewById(R.id.viewPager));
      callback.invoke();
   }

   /**
    * Receives the pager's 0-based position. With four layouts, position 3 equals length - 1 and
    * enables proceed, and page 4 is passed to the update methods. Nothing here disables the button
    * again when the user swipes back.
    */
   private final void onPageChanged(int position) {
      // The proceed button is enabled once the last page is reached
      if (position == this.getLayouts().length - 1) {
         View proceedButton = this.getBtnProceed();
         if (proceedButton != null) {
            this.enable(proceedButton);
         }
      }

      int page = position + 1;
      this.updateArrows(page);
      this.updateDots(page);
      this.updateTitle(page);
   }

   /**
    * Takes a 1-based page number. Any value outside 1 to 4 sets an empty toolbar title.
    */
   private final void updateTitle(int currentPage) {
      String title;
      switch(currentPage) {
      case 1:
         title = this.getString(R.string.sketch_edit_guidance_screen1_title);
         break;
      case 2:
         title = this.getString(R.string.sketch_edit_guidance_screen2_title);
         break;
      case 3:
         title = this.getString(R.string.sketch_edit_guidance_screen3_title);
         break;
      case 4:
         title = this.getString(R.string.sketch_edit_guidance_screen4_title);
         break;
      default:
         title = "";
      }

      Intrinsics.checkNotNullExpressionValue(title, "when (currentPage) {\n   …     else -> \"\"\n        }");
      this.setToolbarTitle(title);
   }

   /**
    * Takes a 0-based page index. The image starts as the first sketch drawable, so page 0 and any
    * out-of-range index use it, and an out-of-range index also gets empty text.
    */
   private final void bindPage(View view, int pageNo) {
      int imageRes = R.drawable.icon_introduction_sketch_01;
      String body;
      switch(pageNo) {
      case 0:
         body = this.getString(R.string.sketch_edit_guidance_screen1_content);
         Intrinsics.checkNotNullExpressionValue(body, "getString(R.string.sketc…guidance_screen1_content)");
         break;
      case 1:
         body = this.getString(R.string.sketch_edit_guidance_screen2_content);
         Intrinsics.checkNotNullExpressionValue(body, "getString(R.string.sketc…guidance_screen2_content)");
         imageRes = R.drawable.icon_introduction_sketch_02;
         break;
      case 2:
         body = this.getString(R.string.sketch_edit_guidance_screen3_content);
         Intrinsics.checkNotNullExpressionValue(body, "getString(R.string.sketc…guidance_screen3_content)");
         imageRes = R.drawable.icon_introduction_sketch_03;
         break;
      case 3:
         body = this.getString(R.string.sketch_edit_guidance_screen4_content);
         Intrinsics.checkNotNullExpressionValue(body, "getString(R.string.sketc…guidance_screen4_content)");
         imageRes = R.drawable.icon_introduction_sketch_04;
         break;
      default:
         body = "";
      }

      TextView txtTitle = (TextView)view.findViewById(R.id.txtDescription);
      ImageView imgIntroduction = (ImageView)view.findViewById(R.id.imgIntroduction);
      // The image loads with fitCenter and no disk cache. clearOnDetach ties the request to the
      // view's attachment.
      com.bumptech.glide.Glide.with(this).load(imageRes).apply(new RequestOptions().fitCenter().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)).into(imgIntroduction).clearOnDetach();
      txtTitle.setText(body);
   }

   /**
    * The terms screen opens only through checkCameraPermission, so whether it starts depends on that check.
    */
   private final void openTerms() {
      this.checkCameraPermission("", (kotlin.jvm.functions.Function0)(new kotlin.jvm.functions.Function0() {
         @Override
         public Object invoke() {
            this.bindTerms();
            return Unit.INSTANCE;
         }

         public final void bindTerms() {
            ZenvavelTermsOfUseActivity.launcher.start((Context)SketchEditGuidanceActivity.this);
         }
      }));
   }

   /**
    * The same lazy id-to-view cache as the other screens: it returns the cached view or calls
    * findViewById, and caches only non-null results.
    */
   public View getCachedViewById(int iResourceIds) {
      Map cache = this._$_findViewCache;
      View cached = (View)cache.get(iResourceIds);
      View view = cached;
      if (cached == null) {
         view = this.findViewById(iResourceIds);
         if (view != null) {
            cache.put(iResourceIds, view);
         } else {
            view = null;
         }
      }

      return view;
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // Every result goes to super, but only request code 100 retries openTerms.
      if (requestCode == 100) {
         this.openTerms();
      }

   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_sketch_edit_guidance);
      (new ScreenTracker()).trackSketchEditGuidance();
      this.setupGuidance((kotlin.jvm.functions.Function0)(new kotlin.jvm.functions.Function0() {
         private static final void onOkClick(SketchEditGuidanceActivity activitythisthis, View view) {
            Intrinsics.checkNotNullParameter(activitythisthis, "this$0");
            // Taps are acted on only when shouldHandleClick allows them.
            if (activitythisthis.shouldHandleClick()) {
               activitythisthis.openTerms();
            }

         }

         @Override
         public Object invoke() {
            // Dots and arrows are set up before the page-1 updates below use them.
            SketchEditGuidanceActivity.this.setUpDots();
            SketchEditGuidanceActivity.this.setUpArrows();
            SketchEditGuidanceActivity.this.updateTitle(1);
            ViewPager pager = SketchEditGuidanceActivity.this.getViewPager();
            if (pager != null) {
               // The adapter gets a two-argument function that passes each page's view and 0-based
               // index to bindPage.
               pager.setAdapter(SketchEditGuidanceActivity.this.new ConfirmDialog((kotlin.jvm.functions.Function2)(new kotlin.jvm.functions.Function2() {
                  public final void bindPage(View view, int pageNo) {
                     Intrinsics.checkNotNullParameter(view, "view");
                     SketchEditGuidanceActivity.this.bindPage(view, pageNo);
                  }

                  @Override
                  public Object invoke(Object page, Object position) {
                     this.bindPage((View)page, ((Number)position).intValue());
                     return Unit.INSTANCE;
                  }
               })));
            }

            // The arrows and dots are set for page 1 explicitly, to match the title set above.
            SketchEditGuidanceActivity.this.updateArrows(1);
            SketchEditGuidanceActivity.this.updateDots(1);
            ViewPager listenedPager = SketchEditGuidanceActivity.this.getViewPager();
            if (listenedPager != null) {
               // The listener turns each page change into a call to onPageChanged with the
               // reported position.
               SketchEditGuidanceActivity.this.addPageListener(listenedPager, (Function1)(new Function1() {
                  public final void pageChanged(int page) {
                     SketchEditGuidanceActivity.this.onPageChanged(page);
                  }

                  @Override
                  public Object invoke(Object page) {
                     this.pageChanged(((Number)page).intValue());
                     return Unit.INSTANCE;
                  }
               }));
            }

            View proceedButton = SketchEditGuidanceActivity.this.getBtnProceed();
            if (proceedButton != null) {
               // Taps on proceed are wired only when the base class has a proceed view.
               proceedButton.setOnClickListener(view -> onOkClick(SketchEditGuidanceActivity.this, view));
            }

            SketchEditGuidanceActivity activity = SketchEditGuidanceActivity.this;
            View[] views = new View[1];
            View proceed = SketchEditGuidanceActivity.this.getBtnProceed();
            // checkNotNull throws if the base class has no proceed view, even though the earlier
            // null check skipped that case. The button stays disabled until onPageChanged reaches
            // the last page.
            Intrinsics.checkNotNull(proceed);
            views[0] = proceed;
            activity.disable(views);
            return Unit.INSTANCE;
         }
      }));
   }

   public static final class Launcher {
      public Launcher(DefaultConstructorMarker $constructor_marker) {
         this();
      }

      public final void start(Context context) {
         Intrinsics.checkNotNullParameter(context, "context");
         // Plain explicit intent with no flags, unlike the terms and precautions launchers.
         context.startActivity(new Intent(context, SketchEditGuidanceActivity.class));
      }

      private Launcher() {
      }
   }
}
