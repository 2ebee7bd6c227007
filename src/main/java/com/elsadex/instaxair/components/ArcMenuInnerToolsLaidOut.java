/*
 * Runs once innerToolsLayout has been laid out, because its measured width is needed to size the
 * ring. It places every inner slot and then chains to ArcMenuOuterToolsLaidOut, passing the
 * completion on so it runs only after both rings exist.
 */
package com.elsadex.instaxair.components;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.ui.binding.ArcMenuBinding;
import ui.helpers.ViewVisibility;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class ArcMenuInnerToolsLaidOut extends Lambda<Unit> implements Function0<Unit> {
    final ArcMenuBinding binding;
    final ArcMenu menu;
    final Function0<Unit> completion;

    public final void placeInnerIcons() {
        Function0<Unit> function0 = completion;
        // Radius comes from the measured width, so a 300 px layout with the 0.71666 default gives
        // about 215 px.
        float measuredWidth = ((float) binding.innerToolsLayout.getMeasuredWidth()) * ArcMenu.getInnerSizeRatio(menu);
        ArcMenu.distributeAnglesOf(
                menu,
                ArcMenu.getInnerStartAngle(menu),
                ArcMenu.getInnerEndAngle(menu),
                ArcMenu.getInnerItemCount(menu),
                new ArcMenuInnerIconPlacer(menu, binding, measuredWidth));
        ViewVisibility viewVisibility = ViewVisibility.instance;
        ConstraintLayout outerToolsLayout = binding.outerToolsLayout;
        Intrinsics.checkNotNullExpressionValue(outerToolsLayout, "outerToolsLayout");
        // The outer ring waits for its own layout pass, since its measured width may not be known
        // yet.
        viewVisibility.whenLaidOut(outerToolsLayout, new ArcMenuOuterToolsLaidOut(binding, menu, function0));
    }

    @Override
    public Unit invoke() {
        placeInnerIcons();
        return Unit.INSTANCE;
    }

    ArcMenuInnerToolsLaidOut(ArcMenuBinding item, ArcMenu span, Function0<Unit> function0) {
        super(0);
        this.binding = item;
        this.menu = span;
        this.completion = function0;
    }
}
