/*
 * Receives each angle that ArcMenu.distributeAnglesOf produces for the inner ring and adds one
 * slot at that angle around innerToolsCenter. The radius is the precomputed width truncated to
 * int, and the slot width uses the inner offset ratio, so a 215.4 px radius becomes 215.
 */
package com.elsadex.instaxair.components;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.elsadex.instaxminiLink.weldevikAir.R;

import app.ui.binding.ArcMenuBinding;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class ArcMenuInnerIconPlacer extends Lambda<Unit> implements Function1<Float, Unit> {
    final ArcMenu menu;
    final ArcMenuBinding binding;
    final float width;

    public final void addInnerIcon(float f) {
        ArcMenu arcMenu = menu;
        ConstraintLayout innerToolsLayout = binding.innerToolsLayout;
        Intrinsics.checkNotNullExpressionValue(innerToolsLayout, "innerToolsLayout");
        // The slot's selection-mark drawable is fixed to ico_palette2_selected, and "H,1:1" makes
        // its height equal its width.
        arcMenu.addMenuIcon(innerToolsLayout, f,
                (int) width,
                ArcMenu.getInnerOffsetRatio(menu),
                binding.innerToolsCenter.getId(),
                R.drawable.ico_palette2_selected,
                "H,1:1");
    }

    @Override
    public Unit invoke(Float p1) {
        addInnerIcon(p1.floatValue());
        return Unit.INSTANCE;
    }

    ArcMenuInnerIconPlacer(ArcMenu span, ArcMenuBinding item, float f) {
        super(1);
        this.menu = span;
        this.binding = item;
        this.width = f;
    }
}
