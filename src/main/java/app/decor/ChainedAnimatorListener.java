/*
 * Starts two stored animators together when the animation it listens to ends, so one animation can
 * hand off to a second, two-part phase.
 */
package app.decor;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;

public final class ChainedAnimatorListener extends AnimatorListenerAdapter {

  final ObjectAnimator first;
  final ObjectAnimator second;

  ChainedAnimatorListener(ObjectAnimator first, ObjectAnimator second) {
    this.first = first;
    this.second = second;
  }

  @Override
  public void onAnimationEnd(Animator animation) {
    first.start();
    second.start();
  }
}
