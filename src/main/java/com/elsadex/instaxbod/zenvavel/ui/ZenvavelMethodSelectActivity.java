/*
 * Shows a two-option menu: one option crops a font and the other uses one. Each tap first logs its
 * FontAction and then opens the next screen. For cropping, a stored preference decides whether the
 * extraction guidance screen comes first or the link-integration screen opens straight away. The
 * back button, the top button and the system back key all open MainActivity instead of only
 * closing this screen. Other screens open this one through the static launcher.
 */
package com.elsadex.instaxbod.zenvavel.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import app.analytics.AnalyticsTracker;
import app.base.BaseActivity;
import app.weldevik.state.FontAction;
import app.res2.ResourceIds;
import analytics4.ScreenTracker;
import configuration.FontgenicConfiguration;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.elsadex.instaxbod.WeldevikApplication;
import com.elsadex.instaxbod.zenvavel.ui.guidance.ExtractionGuidanceActivity;
import com.elsadex.instaxbod.ui.MainActivity;
import com.elsadex.instaxminiLink.R;

import java.util.LinkedHashMap;
import java.util.Map;

import jp.co.elsadex.zenvavel.linkIntegration.LinkIntegrationActivity;

public final class ZenvavelMethodSelectActivity extends BaseActivity {
   /**
    * Shared entry point that other screens use to open this activity, for example the precautions
    * screen after the user agrees.
    */
   public static final ZenvavelMethodSelectActivity.Launcher launcher = new ZenvavelMethodSelectActivity.Launcher((DefaultConstructorMarker)null);
   /**
    * Maps a resource id to its view and is filled lazily by _$_findCachedViewById, so each id is
    * looked up in the layout at most once after it is found.
    */
   public Map _$_findViewCache = (Map)(new LinkedHashMap());

   /**
    * Crop tap handler. It logs FONT_CROP and then checks shouldShowExtractionGuidance. If that is
    * true, only the guidance screen opens. If it is false, a new configuration is built and
    * LinkIntegrationActivity starts with it and this activity's image callback.
    */
   private static final void onCtaClick(ZenvavelMethodSelectActivity activitythisthis, View view) {
      Intrinsics.checkNotNullParameter(activitythisthis, "this$0");
      AnalyticsTracker.INSTANCE.trackZenvavelMenu(FontAction.FONT_CROP);
      if (WeldevikApplication.companion.getPreferences().shouldShowExtractionGuidance()) {
         ExtractionGuidanceActivity.Companion.launch((Context)activitythisthis);
      } else {
         // Mask 6: the second and third arguments take their defaults
         FontgenicConfiguration analyticsConfig = activitythisthis.createZenvavelConfigFile(false);
         (new ScreenTracker()).trackLinkIntegration();
         LinkIntegrationActivity.Launcher.start((Context)activitythisthis, analyticsConfig, activitythisthis.getImageCallback());
      }
   }

   private static final void onUseClick(ZenvavelMethodSelectActivity activitythisthis, View view) {
      Intrinsics.checkNotNullParameter(activitythisthis, "this$0");
      AnalyticsTracker.INSTANCE.trackZenvavelMenu(FontAction.FONT_USE);
      MyCollectionActivity.Companion.launch((Context)activitythisthis, utils.NavigationAction.DEFAULT);
   }

   /**
    * Returns the cached view when there is one, otherwise calls findViewById. Only non-null
    * results are cached, so an id that is missing from the layout is searched again on every call.
    */
   public View _$_findCachedViewById(int iResourceIds) {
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
   public void backClick(View view) {
      Intrinsics.checkNotNullParameter(view, "view");
      // Opens MainActivity but does not finish this activity.
      MainActivity.start((Context)this);
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_zenvavel_method_select);
      String text = this.getResources().getString(R.string.zenvavel_title);
      Intrinsics.checkNotNullExpressionValue(text, "resources.getString(R.string.zenvavel_title)");
      // The title comes from a string resource and is passed to the base class after
      // setContentView has inflated the layout.
      this.setTitleText(text);
      (new ScreenTracker()).trackZenvavelMethodSelect();
      ((LinearLayout)this._$_findCachedViewById(ResourceIds.layout_font_crop)).setOnClickListener(view -> onCtaClick(this, view));
      ((LinearLayout)this._$_findCachedViewById(ResourceIds.layout_font_use)).setOnClickListener(view -> onUseClick(this, view));
   }

   @Override
   public void topClick(View view) {
      Intrinsics.checkNotNullParameter(view, "view");
      MainActivity.start((Context)this);
   }

   @Override
   public void onBackPressed() {
      // super is not called, so the back key does not close this screen by default and opens
      // MainActivity instead.
      MainActivity.start((Context)this);
   }

   public static final class Launcher {
      public Launcher(DefaultConstructorMarker $constructor_marker) {
         this();
      }

      public final void start(Context context) {
         Intrinsics.checkNotNullParameter(context, "context");
         // Starts the screen with a plain explicit intent and no extra flags.
         context.startActivity(new Intent(context, ZenvavelMethodSelectActivity.class));
      }

      private Launcher() {
      }
   }
}
