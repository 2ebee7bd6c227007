/*
 * Shows the precautions text loaded from a JSON asset, plus an agree checkbox that controls the
 * agree button. Agreement is stored in the application preferences. Agree, with the box checked,
 * writes three flags, opens the method-select screen and closes this one. Disagree sends a user
 * who has not yet agreed back to the terms-of-use screen. On start, the checkbox and the button
 * are set from the stored isPrecautionsAgreed flag, so a user who agreed before sees them already
 * checked and enabled.
 */
package com.elsadex.instaxbod.zenvavel.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import base.AssetTextActivity;
import app.res2.ResourceIds;
import analytics4.ScreenTracker;
import kotlin.Unit;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.elsadex.instaxbod.WeldevikApplication;
import com.elsadex.instaxminiLink.R;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ZenvavelPrecautionsActivity extends AssetTextActivity {
   public static final ZenvavelPrecautionsActivity.Launcher launcher = new ZenvavelPrecautionsActivity.Launcher((DefaultConstructorMarker)null);
   public Map _$_findViewCache = (Map)(new LinkedHashMap());

   /**
    * Reads "fg_terms/" followed by the file name held in a string resource. The text goes to
    * parseTerms together with a callback, and the callback binds the RecyclerView through
    * showTerms. If the read returns null, an error is logged and the list is never bound.
    */
   private final void loadPolicy() {
      String policy = this.readAssetText("fg_terms/" + this.getString(R.string.privacy_policy_json_filename));
      if (policy != null) {
         this.parseTerms(policy, (kotlin.jvm.functions.Function0)(new kotlin.jvm.functions.Function0() {
            @Override
            public Object invoke() {
               this.bindRecycler();
               return Unit.INSTANCE;
            }

            public final void bindRecycler() {
               RecyclerView recyclerView = (RecyclerView)ZenvavelPrecautionsActivity.this._$_findCachedViewById(ResourceIds.recyclerview);
               Intrinsics.checkNotNullExpressionValue(recyclerView, "recyclerview");
               ZenvavelPrecautionsActivity.this.showTerms(recyclerView);
            }
         }));
      } else {
         Log.e("FGPrecautionsActivity", "Error Loading JSON string from assets");
      }

   }

   /**
    * The tap does nothing unless the checkbox is checked. The three preference writes happen
    * before the method-select screen starts and before this activity finishes.
    */
   private static final void onAgreeClick(ZenvavelPrecautionsActivity activitythisthis, View view) {
      Intrinsics.checkNotNullParameter(activitythisthis, "this$0");
      if (((CheckBox)activitythisthis._$_findCachedViewById(ResourceIds.checkbox_agree)).isChecked()) {
         WeldevikApplication.Companion companion = WeldevikApplication.companion;
         companion.getPreferences().setTermsAgreementPending(false);
         companion.getPreferences().setPrecautionsAgreed(true);
         companion.getPreferences().setZenvavelAgreed(true);
         ZenvavelMethodSelectActivity.launcher.start((Context)activitythisthis);
         activitythisthis.finish();
      }

   }

   /**
    * If precautions were already agreed, the tap only closes the screen and the stored flags stay
    * as they are. Otherwise the terms are marked pending, the agreement is cleared and the terms
    * screen opens again. The screen closes in both cases.
    */
   private static final void onDisagreeClick(ZenvavelPrecautionsActivity activitythisthis, View view) {
      Intrinsics.checkNotNullParameter(activitythisthis, "this$0");
      WeldevikApplication.Companion companion = WeldevikApplication.companion;
      if (!companion.getPreferences().isPrecautionsAgreed()) {
         companion.getPreferences().setTermsAgreementPending(true);
         companion.getPreferences().setPrecautionsAgreed(false);
         ZenvavelTermsOfUseActivity.launcher.start((Context)activitythisthis);
      }

      activitythisthis.finish();
   }

   /**
    * Passes the new checked state to updateButtonState so the agree button follows the checkbox.
    */
   private static final void onAgreeCheckChanged(ZenvavelPrecautionsActivity activitythisthis, CompoundButton buttonView, boolean isChecked) {
      Intrinsics.checkNotNullParameter(activitythisthis, "this$0");
      Button agreeButton = (Button)activitythisthis._$_findCachedViewById(ResourceIds.button_agree);
      Intrinsics.checkNotNullExpressionValue(agreeButton, "button_agree");
      activitythisthis.updateButtonState(isChecked, (View)agreeButton);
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
      this.setContentView(R.layout.activity_zenvavel_precautions);
      (new ScreenTracker()).trackZenvavelPrecautions();
      // The policy is loaded before the views are set up, so the list may be bound later through
      // the parse callback.
      this.loadPolicy();
      ((Button)this._$_findCachedViewById(ResourceIds.button_agree)).setEnabled(WeldevikApplication.companion.getPreferences().isPrecautionsAgreed());
      ((CheckBox)this._$_findCachedViewById(ResourceIds.checkbox_agree)).setChecked(WeldevikApplication.companion.getPreferences().isPrecautionsAgreed());
      // updateButtonState is called explicitly here because setChecked runs before the change
      // listener is registered, so that listener does not see this initial value.
      boolean checked = ((CheckBox)this._$_findCachedViewById(ResourceIds.checkbox_agree)).isChecked();
      Button agreeButton = (Button)this._$_findCachedViewById(ResourceIds.button_agree);
      Intrinsics.checkNotNullExpressionValue(agreeButton, "button_agree");
      this.updateButtonState(checked, (View)agreeButton);
      ((Button)this._$_findCachedViewById(ResourceIds.button_agree)).setOnClickListener(view -> onAgreeClick(this, view));
      ((Button)this._$_findCachedViewById(ResourceIds.button_disagree)).setOnClickListener(view -> onDisagreeClick(this, view));
      ((CheckBox)this._$_findCachedViewById(ResourceIds.checkbox_agree)).setOnCheckedChangeListener((buttonView, isChecked) -> onAgreeCheckChanged(this, buttonView, isChecked));
   }

   public static final class Launcher {
      public Launcher(DefaultConstructorMarker $constructor_marker) {
         this();
      }

      public final void start(Context context) {
         Intrinsics.checkNotNullParameter(context, "context");
         Intent intent = new Intent(context, ZenvavelPrecautionsActivity.class);
         // setFlags replaces any flags already on the intent with this fixed value. The
         // terms-of-use launcher uses the same value.
         intent.setFlags(268435456);
         context.startActivity(intent);
      }

      private Launcher() {
      }
   }
}
