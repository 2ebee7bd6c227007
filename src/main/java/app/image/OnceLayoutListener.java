/*
 * Global-layout listener that unregisters itself from the view's ViewTreeObserver before running
 * its callback, so the callback fires on the first layout pass only;
 * ViewExtensions.onGlobalLayoutOnce() creates it.
 */
package app.image;

import android.view.View;
import android.view.ViewTreeObserver;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class OnceLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final Function0<Unit> callback;
    final View view;

    OnceLayoutListener(View view, Function0<Unit> function0) {
        this.view = view;
        this.callback = function0;
    }

    @Override // android.view.ViewTreeObserver.OnGlobalLayoutListener
    public void onGlobalLayout() {
        this.view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        this.callback.invoke();
    }
}
