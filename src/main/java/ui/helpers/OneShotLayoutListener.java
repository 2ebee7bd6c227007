/*
 * Runs a callback once, on the first global layout after registration: onGlobalLayout removes this
 * listener from the view's current tree observer before invoking, so later layouts never call it.
 */
package ui.helpers;

import android.view.View;
import android.view.ViewTreeObserver;

import kotlin.jvm.functions.Function0;

public final class OneShotLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
  final View view;
  final Function0 callback;

  OneShotLayoutListener(View view, Function0 callback) {
    this.view = view;
    this.callback = callback;
  }

  @Override
  public void onGlobalLayout() {
    ViewTreeObserver observer = this.view.getViewTreeObserver();
    observer.removeOnGlobalLayoutListener(this);
    callback.invoke();
  }
}
