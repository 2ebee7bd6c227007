package com.elsadex.instaxbod.ui.compatibility;

import android.view.View;

import kotlin.Unit;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

// Page binder for the intro pager that leaves each page view as it is.
final class NoOpPageListener extends Lambda implements Function2 {
    public static final NoOpPageListener INSTANCE = new NoOpPageListener();

    NoOpPageListener() {
        super(2);
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        // The page index arrives boxed and is accepted as any Number.
        invoke((View) obj, ((Number) obj2).intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(View view, int position) {
        Intrinsics.checkNotNullParameter(view, "view");
    }
}
