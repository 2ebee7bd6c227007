/*
 * Receives each angle for the outer ring and adds one slot around outerToolsCenter, using the
 * outer offset ratio and the precomputed radius truncated to int.
 */
package com.elsadex.instaxair.components;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.elsadex.instaxminiLink.weldevikAir.R;

import app.ui.binding.ArcMenuBinding;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class ArcMenuOuterIconPlacer extends Lambda<Unit> implements Function1<Float, Unit> {
    final ArcMenu menu;
    final ArcMenuBinding binding;
    final float width;

    public final void addOuterIcon(float f) {
        ConstraintLayout outerToolsLayout = binding.outerToolsLayout;
        Intrinsics.checkNotNullExpressionValue(outerToolsLayout, "outerToolsLayout");
        menu.addMenuIcon(outerToolsLayout, f,
                (int) width,
                ArcMenu.getOuterOffsetRatio(menu),
                binding.outerToolsCenter.getId(),
                R.drawable.ico_palette_selected,
                "H,1:1");
        // Runs for every outer slot, so ready becomes true once the first one exists; loadMenu
        // then stops retrying and binds items to the slots.
        ArcMenu.setReady(menu, true);
    }

    @Override
    public Unit invoke(Float p1) {
        addOuterIcon(p1.floatValue());
        return Unit.INSTANCE;
    }

    ArcMenuOuterIconPlacer(ArcMenu span, ArcMenuBinding item, float f) {
        super(1);
        this.menu = span;
        this.binding = item;
        this.width = f;
    }
}
