/*
 * Singleton helpers that set a view's visibility or defer work until the view's next layout.
 */
package ui.helpers;

import android.view.View;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class ViewVisibility {
  public static final ViewVisibility instance = new ViewVisibility();

  private ViewVisibility() {}

  public final void whenLaidOut(View view, Function0 callback) {
    Intrinsics.checkNotNullParameter(view, "<this>");
    Intrinsics.checkNotNullParameter(callback, "callback");
    // Registers a OneShotLayoutListener, so the callback runs once on the next global layout pass
    // and is then removed.
    view.getViewTreeObserver().addOnGlobalLayoutListener(new OneShotLayoutListener(view, callback));
  }

  public final void makeGone(View view) {
    Intrinsics.checkNotNullParameter(view, "<this>");
    // GONE frees the layout space, while makeInvisible keeps it.
    view.setVisibility(View.GONE);
  }

  public final void makeInvisible(View view) {
    Intrinsics.checkNotNullParameter(view, "<this>");
    view.setVisibility(View.INVISIBLE);
  }

  public final void makeVisible(View view) {
    Intrinsics.checkNotNullParameter(view, "<this>");
    view.setVisibility(View.VISIBLE);
  }
}
