/*
 * Runs once outerToolsLayout has been laid out, then sizes the outer radius from its measured
 * width times the outer size ratio and places every outer slot.
 */
package com.elsadex.instaxair.components;

import app.ui.binding.ArcMenuBinding;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ArcMenuOuterToolsLaidOut extends Lambda<Unit> implements Function0<Unit> {
    final ArcMenuBinding binding;
    final ArcMenu menu;
    final Function0<Unit> completion;

    public final void placeOuterIcons() {
        Function0<Unit> function0 = completion;
        float measuredWidth = ((float) binding.outerToolsLayout.getMeasuredWidth()) * ArcMenu.getOuterSizeRatio(menu);
        ArcMenu.distributeAnglesOf(
                menu,
                ArcMenu.getOuterStartAngle(menu),
                ArcMenu.getOuterEndAngle(menu),
                ArcMenu.getOuterItemCount(menu),
                new ArcMenuOuterIconPlacer(menu, binding, measuredWidth));
        // Invoked only after the loop, when all inner and outer slots already exist.
        function0.invoke();
    }

    @Override
    public Unit invoke() {
        placeOuterIcons();
        return Unit.INSTANCE;
    }

    ArcMenuOuterToolsLaidOut(ArcMenuBinding item, ArcMenu span, Function0<Unit> function0) {
        super(0);
        this.binding = item;
        this.menu = span;
        this.completion = function0;
    }
}
