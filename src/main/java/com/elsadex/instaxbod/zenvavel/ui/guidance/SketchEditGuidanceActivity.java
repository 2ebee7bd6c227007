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
import gh.p_2;
import com.elsadex.instaxbod.ui.guidance.GuidanceBaseActivity;
import q2.f_2;
import rh.l_2;
import app.lanvoro.g_2;
import app.lanvoro.i_2;

import com.elsadex.instaxbod.zenvavel.ui.ZenvavelTermsOfUseActivity;
import com.elsadex.instaxminiLink.R;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Four-page guidance for sketch editing. The proceed button becomes usable on the last page and
 * leads to the terms of use.
 */
public final class SketchEditGuidanceActivity extends GuidanceBaseActivity {
   public static final SketchEditGuidanceActivity.Launcher launcher = new SketchEditGuidanceActivity.Launcher((g_2)null);
   public Map _$_findViewCache = (Map)(new LinkedHashMap());

   /**
    * All views are bound before the callback runs, because the callback reads the view pager and
    * the proceed button set here. The page count is the array length, four, even though every
    * entry uses the same layout.
    */
   private final void setupGuidance(rh.a_2 callback) {
      this.setGuidanceType(GuidanceBaseActivity.GuidanceType.SKETCH_EDIT);
      this.setPageLayouts(new int[]{R.layout.item_guidance_sketch_edit, R.layout.item_guidance_sketch_edit,
              R.layout.item_guidance_sketch_edit, R.layout.item_guidance_sketch_edit});
      this.setDotsLayout((LinearLayout)this.findViewById(R.id.layoutDots));
      this.setLeftArrow((ImageView)this.findViewById(R.id.leftArrow));
      this.setRightArrow((ImageView)this.findViewById(R.id.rightArrow));
      this.setBtnProceed(this.findViewById(R.id.btnOkSketchEditGuidance));
      this.setViewPager((ViewPager)this.findViewById(R.id.viewPager));
      callback.a();
   }

   /**
    * position is zero-based and page is one-based. For example, position 3 is the last of four
    * layouts, so proceed is enabled and page 4 is shown. Nothing here disables the button again.
    */
   private final void onPageChanged(int position) {
      // The proceed button is enabled once the last page is reached
      if (position == this.getPageLayouts().length - 1) {
         View proceedButton = this.getProceedButton();
         if (proceedButton != null) {
            this.enable(proceedButton);
         }
      }

      int page = position + 1;
      this.setCurrentPage(page);
      this.updateIndicators(page);
      this.updateTitle(page);
   }

   /**
    * Takes the one-based page number. Any value outside 1 to 4 gives an empty title.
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

      i_2.e(title, "when (currentPage) {\n   …     else -> \"\"\n        }");
      this.setTitleText(title);
   }

   /**
    * Takes the zero-based index, unlike updateTitle. The image starts as the first drawable, so
    * index 0 and any index out of range show it. An out-of-range index also gets an empty body.
    */
   private final void bindPage(View view, int pageNo) {
      int imageRes = R.drawable.icon_introduction_sketch_01;
      String body;
      switch(pageNo) {
      case 0:
         body = this.getString(R.string.sketch_edit_guidance_screen1_content);
         i_2.e(body, "getString(R.string.sketc…guidance_screen1_content)");
         break;
      case 1:
         body = this.getString(R.string.sketch_edit_guidance_screen2_content);
         i_2.e(body, "getString(R.string.sketc…guidance_screen2_content)");
         imageRes = R.drawable.icon_introduction_sketch_02;
         break;
      case 2:
         body = this.getString(R.string.sketch_edit_guidance_screen3_content);
         i_2.e(body, "getString(R.string.sketc…guidance_screen3_content)");
         imageRes = R.drawable.icon_introduction_sketch_03;
         break;
      case 3:
         body = this.getString(R.string.sketch_edit_guidance_screen4_content);
         i_2.e(body, "getString(R.string.sketc…guidance_screen4_content)");
         imageRes = R.drawable.icon_introduction_sketch_04;
         break;
      default:
         body = "";
      }

      TextView txtTitle = (TextView)view.findViewById(R.id.txtDescription);
      ImageView imgIntroduction = (ImageView)view.findViewById(R.id.imgIntroduction);
      com.bumptech.glide.b_2.x(this).x(imageRes).a(((f_2)(new f_2()).d()).i(b2.a_2.b)).K0(imgIntroduction).n();
      txtTitle.setText(body);
   }

   /**
    * The terms screen opens only through runWithCheck, so whether it starts depends on that check.
    */
   private final void openTerms() {
      this.runWithCheck((rh.a_2)(new rh.a_2() {
         @Override
         public Object a() {
            this.bindTerms();
            return p_2.a;
         }

         public final void bindTerms() {
            ZenvavelTermsOfUseActivity.launcher.start((Context)SketchEditGuidanceActivity.this);
         }
      }));
   }

   @Override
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
      // Any result for request code 100 reopens the terms, whatever resultCode or data hold.
      if (requestCode == 100) {
         this.openTerms();
      }

   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_sketch_edit_guidance);
      (new ScreenTracker()).trackSketchEditGuidance();
      this.setupGuidance((rh.a_2)(new rh.a_2() {
         private static final void onOkClick(SketchEditGuidanceActivity activitythisthis, View view) {
            i_2.f(activitythisthis, "this$0");
            // Taps are acted on only when canClick allows them.
            if (activitythisthis.canClick()) {
               activitythisthis.openTerms();
            }

         }

         @Override
         public Object a() {
            // Arrows and the first title are set up before the adapter is attached.
            SketchEditGuidanceActivity.this.initGuidance();
            SketchEditGuidanceActivity.this.setupArrows();
            SketchEditGuidanceActivity.this.updateTitle(1);
            ViewPager pager = SketchEditGuidanceActivity.this.getViewPager();
            if (pager != null) {
               // The adapter hands each page view and its zero-based index to bindPage.
               pager.setAdapter(SketchEditGuidanceActivity.this.new ConfirmDialog((rh.p_2)(new rh.p_2() {
                  public final void bindPage(View view, int pageNo) {
                     i_2.f(view, "view");
                     SketchEditGuidanceActivity.this.bindPage(view, pageNo);
                  }

                  @Override
                  public Object g(Object page, Object position) {
                     this.bindPage((View)page, ((Number)position).intValue());
                     return p_2.a;
                  }
               })));
            }

            // The first page is set by hand before the change listener is registered, so the
            // listener is not relied on for the initial state.
            SketchEditGuidanceActivity.this.setCurrentPage(1);
            SketchEditGuidanceActivity.this.updateIndicators(1);
            ViewPager listenedPager = SketchEditGuidanceActivity.this.getViewPager();
            if (listenedPager != null) {
               SketchEditGuidanceActivity.this.setOnPageChanged(listenedPager, (l_2)(new l_2() {
                  public final void pageChanged(int page) {
                     SketchEditGuidanceActivity.this.onPageChanged(page);
                  }

                  @Override
                  public Object j(Object page) {
                     this.pageChanged(((Number)page).intValue());
                     return p_2.a;
                  }
               }));
            }

            View proceedButton = SketchEditGuidanceActivity.this.getProceedButton();
            if (proceedButton != null) {
               proceedButton.setOnClickListener(view -> onOkClick(SketchEditGuidanceActivity.this, view));
            }

            SketchEditGuidanceActivity activity = SketchEditGuidanceActivity.this;
            View[] views = new View[1];
            View proceed = SketchEditGuidanceActivity.this.getProceedButton();
            // The proceed button must exist here. setupGuidance bound it from
            // btnOkSketchEditGuidance.
            i_2.c(proceed);
            views[0] = proceed;
            activity.registerClickViews(views);
            return p_2.a;
         }
      }));
   }

   public static final class Launcher {
      public Launcher(g_2 $constructor_marker) {
         this();
      }

      public final void start(Context context) {
         i_2.f(context, "context");
         context.startActivity(new Intent(context, SketchEditGuidanceActivity.class));
      }

      private Launcher() {
      }
   }
}
