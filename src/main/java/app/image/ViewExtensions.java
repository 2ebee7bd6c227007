/*
 * Kotlin-style extension helpers, called through the INSTANCE singleton, that change a View's
 * visibility, enabled state or translation, or defer a callback to its next layout. Each rejects a
 * null receiver, which Kotlin reports under the name "<this>".
 */
package app.image;

import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class ViewExtensions {
    public static final ViewExtensions INSTANCE = new ViewExtensions();

    private ViewExtensions() {
    }

    /**
     * Registers a OnceLayoutListener, which removes itself after the first global layout, so the
     * callback runs once.
     */
    public final void onGlobalLayoutOnce(View view, Function0<Unit> callback) {
        Intrinsics.checkNotNullParameter(view, "<this>");
        Intrinsics.checkNotNullParameter(callback, "callback");
        view.getViewTreeObserver().addOnGlobalLayoutListener(new OnceLayoutListener(view, callback));
    }

    /**
     * GONE: the view is hidden and takes no layout space.
     */
    public final void hide(View view) {
        Intrinsics.checkNotNullParameter(view, "<this>");
        view.setVisibility(View.GONE);
    }

    /**
     * INVISIBLE: the view is hidden but keeps its layout space.
     */
    public final void makeInvisible(View view) {
        Intrinsics.checkNotNullParameter(view, "<this>");
        view.setVisibility(View.INVISIBLE);
    }

    /**
     * Clears only the X and Y offsets; Z translation and layout position stay as they were.
     */
    public final void resetTranslation(View view) {
        Intrinsics.checkNotNullParameter(view, "<this>");
        view.setTranslationX(0.0f);
        view.setTranslationY(0.0f);
    }

    public final void enable(View view) {
        Intrinsics.checkNotNullParameter(view, "<this>");
        view.setEnabled(true);
    }

    public final void show(View view) {
        Intrinsics.checkNotNullParameter(view, "<this>");
        view.setVisibility(View.VISIBLE);
    }
}
