/*
 * Shows the terms of use read from an asset file and lets the user accept them. onCreate disables
 * the accept button, starts loading the text and wires three listeners. Tapping the agree label
 * clicks the checkbox, and the checkbox state enables or disables the button through
 * applyButtonState. The button saves terms version 1 in the preferences, opens GuidanceActivity
 * and finishes. The base class's parseTerms parses the asset text, and its callback puts the
 * result into the RecyclerView.
 */
package com.elsadex.instaxbod.ui.termsandcondition;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elsadex.instaxbod.WeldevikApplication;
import com.elsadex.instaxbod.ViewIds;
import base.AssetTextActivity;
import com.elsadex.instaxbod.ui.guidance.GuidanceActivity;
import com.elsadex.instaxminiLink.R;

import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class TermsAndConditionActivity extends AssetTextActivity {
    public static final Companion companion = new Companion(null);
    private HashMap viewCache;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final void launch(Context context) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            context.startActivity(new Intent(context, TermsAndConditionActivity.class));
        }
    }

    /**
     * Static bridge so the anonymous checkbox listener in onCreate can reach the private
     * applyButtonState.
     */
    public static final void updateButtonState(TermsAndConditionActivity activity, boolean enabled) {
        activity.applyButtonState(enabled);
    }

    /**
     * Disabled gets the disable background at alpha 0.5, and enabled gets the dark fill at alpha
     * 1.0. Each view lookup goes through the cache, so repeated calls cost one map read each.
     */
    private final void applyButtonState(boolean enabled) {
        int buttonId = ViewIds.btnUnderstood;
        RelativeLayout relativeLayout = (RelativeLayout) findCachedViewById(buttonId);
        Intrinsics.checkExpressionValueIsNotNull(relativeLayout, "btnUnderstood");
        relativeLayout.setEnabled(enabled);
        // Returns early so the enabled styling below never overrides the disabled one.
        if (!enabled) {
            ((RelativeLayout) findCachedViewById(buttonId)).setBackgroundResource(R.drawable.drawable_rounded_box_disable);
            RelativeLayout relativeLayout2 = (RelativeLayout) findCachedViewById(buttonId);
            Intrinsics.checkExpressionValueIsNotNull(relativeLayout2, "btnUnderstood");
            relativeLayout2.setAlpha(0.5f);
            return;
        }
        ((RelativeLayout) findCachedViewById(buttonId)).setBackgroundResource(R.drawable.drawable_rounded_box_fill_dark);
        RelativeLayout relativeLayout3 = (RelativeLayout) findCachedViewById(buttonId);
        Intrinsics.checkExpressionValueIsNotNull(relativeLayout3, "btnUnderstood");
        relativeLayout3.setAlpha(1.0f);
    }

    private final void loadTermsText() {
        // The file name comes from a string resource, so each locale can name its own file inside
        // fg_terms.
        String termsJson = readAssetText("fg_terms/" + getString(R.string.terms_of_use_json_filename));
        if (termsJson != null) {
            // Shows the parsed terms in the list once parsing is done
            final class ShowTermsList extends Lambda<Unit> implements Function0<Unit> {
                @Override
                public Unit invoke() {
                    showTermsList();
                    return Unit.INSTANCE;
                }

                public final void showTermsList() {
                    TermsAndConditionActivity activity = TermsAndConditionActivity.this;
                    // The RecyclerView is looked up when the callback runs, not when the callback
                    // object is created.
                    RecyclerView view = (RecyclerView) activity.findCachedViewById(ViewIds.recyclerview);
                    Intrinsics.checkExpressionValueIsNotNull(view, "recyclerview");
                    activity.showTerms(view);
                }

                /**
                 * super(0) gives the Kotlin Lambda an arity of 0, matching Function0.
                 */
                ShowTermsList() {
                    super(0);
                }
            }
            parseTerms(termsJson, new ShowTermsList());
        } else {
            // With no text the list stays empty, but the checkbox and button still work, so the
            // terms can be accepted unseen.
            Log.e("TermsOfUseActivity", "Error Loading JSON string from assets");
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Must come before any findCachedViewById, since earlier lookups return null and the
        // not-null check below would throw.
        setContentView(R.layout.activity_terms_and_condition);
        int buttonId = ViewIds.btnUnderstood;
        RelativeLayout relativeLayout = (RelativeLayout) findCachedViewById(buttonId);
        Intrinsics.checkExpressionValueIsNotNull(relativeLayout, "btnUnderstood");
        // Only the enabled state is set here. The dimmed background and alpha first appear on a
        // checkbox change; until then the button looks as the layout defines it.
        relativeLayout.setEnabled(false);
        loadTermsText();
        ((TextView) findCachedViewById(ViewIds.txtAgree)).setOnClickListener(new View.OnClickListener() {
            // performClick toggles the checkbox and so fires its change listener, which keeps the
            // button state in step with label taps.
            @Override
            public final void onClick(View view) {
                ((CheckBox) TermsAndConditionActivity.this.findCachedViewById(ViewIds.cbAgree)).performClick();
            }
        });
        ((CheckBox) findCachedViewById(ViewIds.cbAgree)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                TermsAndConditionActivity.updateButtonState(TermsAndConditionActivity.this, isChecked);
            }
        });
        ((RelativeLayout) findCachedViewById(buttonId)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Stores the accepted terms version, then opens the guidance screen. finish
                // removes this screen so Back does not return to it.
                WeldevikApplication.Companion.getPreferences().setTermsOfUseVersion(1);
                GuidanceActivity.launcher.launch(TermsAndConditionActivity.this);
                TermsAndConditionActivity.this.finish();
            }
        });
        RelativeLayout relativeLayout2 = (RelativeLayout) findCachedViewById(buttonId);
        Intrinsics.checkExpressionValueIsNotNull(relativeLayout2, "btnUnderstood");
        applyPressEffect(new View[]{relativeLayout2});
    }

    @Override
    public View findCachedViewById(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(viewId));
        if (view != null) {
            return view;
        }
        View found = findViewById(viewId);
        this.viewCache.put(Integer.valueOf(viewId), found);
        return found;
    }
}
