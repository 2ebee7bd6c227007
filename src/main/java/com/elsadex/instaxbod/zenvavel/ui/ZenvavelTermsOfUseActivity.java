/*
 * Shows the terms of use, loaded from a JSON asset, in a RecyclerView with accept and decline
 * buttons. Accepting opens the precautions screen and closes this one. Declining only closes it.
 * Nothing is written to preferences here; agreement is recorded on the precautions screen.
 */
package com.elsadex.instaxbod.zenvavel.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import base.AssetTextActivity;
import app.res2.ResourceIds;
import analytics4.ScreenTracker;
import kotlin.Unit;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.elsadex.instaxminiLink.R;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ZenvavelTermsOfUseActivity extends AssetTextActivity {
   public static final ZenvavelTermsOfUseActivity.Launcher launcher = new ZenvavelTermsOfUseActivity.Launcher((DefaultConstructorMarker)null);
   public Map _$_findViewCache = (Map)(new LinkedHashMap());

   /**
    * Builds the asset path from "fg_terms/" and a string-resource file name and passes the text to
    * parseTerms. The callback binds the RecyclerView with showTerms. If the read returns null,
    * only an error is logged.
    */
   private final void loadTerms() {
      String terms = this.readAssetText("fg_terms/" + this.getString(R.string.terms_of_use_json_filename));
      if (terms != null) {
         this.parseTerms(terms, (kotlin.jvm.functions.Function0)(new kotlin.jvm.functions.Function0() {
            @Override
            public Object invoke() {
               this.bindRecycler();
               return Unit.INSTANCE;
            }

            public final void bindRecycler() {
               RecyclerView recyclerView = (RecyclerView)ZenvavelTermsOfUseActivity.this._$_findCachedViewById(ResourceIds.recyclerview);
               Intrinsics.checkNotNullExpressionValue(recyclerView, "recyclerview");
               ZenvavelTermsOfUseActivity.this.showTerms(recyclerView);
            }
         }));
      } else {
         Log.e("FGTermsOfUse", "Error Loading JSON string from assets");
      }

   }

   private static final void onAcceptClick(ZenvavelTermsOfUseActivity activitythisthis, View view) {
      Intrinsics.checkNotNullParameter(activitythisthis, "this$0");
      // The precautions screen starts before this activity finishes, so the flow moves on to it.
      ZenvavelPrecautionsActivity.launcher.start((Context)activitythisthis);
      activitythisthis.finish();
   }

   private static final void onDeclineClick(ZenvavelTermsOfUseActivity activitythisthis, View view) {
      Intrinsics.checkNotNullParameter(activitythisthis, "this$0");
      // Only closes the screen and records no refusal.
      activitythisthis.finish();
   }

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
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_zenvavel_terms_of_use);
      (new ScreenTracker()).trackZenvavelTermsOfUse();
      // The terms load before the buttons are wired, and the list itself may fill in later when
      // the parse callback runs.
      this.loadTerms();
      ((Button)this._$_findCachedViewById(ResourceIds.button_agree)).setOnClickListener(view -> onAcceptClick(this, view));
      ((Button)this._$_findCachedViewById(ResourceIds.button_disagree)).setOnClickListener(view -> onDeclineClick(this, view));
   }

   public static final class Launcher {
      public Launcher(DefaultConstructorMarker $constructor_marker) {
         this();
      }

      public final void start(Context context) {
         Intrinsics.checkNotNullParameter(context, "context");
         Intent intent = new Intent(context, ZenvavelTermsOfUseActivity.class);
         // Sets the same fixed flag value as the precautions launcher, replacing any flags already
         // on the intent.
         intent.setFlags(268435456);
         context.startActivity(intent);
      }

      private Launcher() {
      }
   }
}
