/*
 * Animates a small view in two independent ways. animateAlongPath builds one Path in view x/y
 * coordinates before anything moves: first a wobbling vertical drift toward a random target, then
 * an accelerating sideways run. An ObjectAnimator then drives the view's x and y along that path
 * and hands the view to the callback when the animator ends. startPulse opens an endless chain of
 * ViewPropertyAnimator steps in which each step's end action starts the next, so the pulse keeps
 * cycling while that chain is not interrupted.
 */
package app.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.graphics.Path;
import android.graphics.Point;
import android.util.Size;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import kotlin.random.Random;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

public abstract class BubbleAnimations {

    /**
     * Moves the view vertically away from the nearer screen edge along a wavy path, then lets it
     * accelerate sideways off the canvas and passes the view to the completion callback at the end.
     */
    public static final void animateAlongPath(View view, Point point, Size canvasSize, int speed, Function1 completion) {
        Intrinsics.checkNotNullParameter(view, "<this>");
        Intrinsics.checkNotNullParameter(point, "point");
        Intrinsics.checkNotNullParameter(canvasSize, "canvasSize");
        Intrinsics.checkNotNullParameter(completion, "completion");
        int yDirection;

        // A point in the upper half drifts down (+1) and one in the lower half drifts up (-1);
        // with height 1000, y 300 gives +1.
        if (point.y < canvasSize.getHeight() / 2) {
            yDirection = 1;
        } else {
            yDirection = -1;
        }

        int rndHeight = RangesKt.random(new IntRange(20, 80), Random.Default);
        // IntRange is inclusive, so the target is 20 to 80 px away; y 300 with a draw of 50 gives
        // targetY 350.
        int targetY = point.y + yDirection * rndHeight;

        Path path = new Path();
        path.moveTo(point.x, point.y);

        float coordinatePercentage = RangesKt.random(new IntRange(3, 10), Random.Default) / 100f;
        int stepX = RangesKt.random(new IntRange(2, 5), Random.Default);
        int accY2 = 0;
        float currentX = point.x;
        float currentY = point.y;

        // Each pass closes a fixed 3–10% share of the remaining gap, so the gap shrinks
        // geometrically and the loop ends once it is within 10 px. The first gap is at least 20,
        // so at least one point is added. With 5% and a 50 px gap, the first step moves 2.5 px.
        while (true) {
            float diff = targetY - currentY;
            if (diff < -10 || diff > 10) {

                currentY = currentY + diff * coordinatePercentage;

                // convertedY is the remaining gap as a positive distance whatever the direction,
                // so both the sine phase step and the sideways amplitude shrink as the view nears
                // its target.
                float convertedY = yDirection * (targetY - currentY);

                accY2 += (int) (stepX + (convertedY / 5));

                int accX = (int) (stepX + (convertedY / 10));

                // x is not accumulated: it swings around point.x by a sine of the accumulated
                // phase, scaled by accX, so the wobble stays centred on the start x.
                currentX = (float) (point.x - Math.sin(0.017444444444444446 * accY2) * accX);

                path.lineTo(currentX, currentY);
            } else {
                break;
            }
        }

        // Generate one more slope
        float accY = RangesKt.random(new IntRange(2, 10), Random.Default) / 100f;
        // From here the view accelerates. Each step adds accY (0.02–0.10) to velocity and moves x
        // by speed*velocity, while y keeps drifting by 0.5 + velocity*strength px in the same
        // vertical direction. With accY 0.05 and speed 10, x moves 0.5, 1.0 and then 1.5 px on the
        // first steps.
        float strength = RangesKt.random(new IntRange(0, 5), Random.Default) / 10f;

        float velocity = 0f;
        // The run stops once x passes twice the canvas width or drops below minus the width, so
        // the sign of speed picks which side the view leaves by.
        while (currentX < 2 * canvasSize.getWidth() && currentX + canvasSize.getWidth() > 0) {
            velocity += accY;
            float step = speed * velocity;
            currentX += step;
            currentY += (float) ((0.5 + (velocity * strength)) * yDirection);
            path.lineTo(currentX, currentY);
        }
        // This ofFloat overload reads each path point as an (x, y) pair and animates both
        // properties together.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "x", "y", path);
        Intrinsics.checkNotNullExpressionValue(objectAnimator, "ofFloat(this, \"x\", \"y\", path)");
        objectAnimator.setDuration(RangesKt.random(new IntRange(4000, 8000), Random.Default));
        objectAnimator.setInterpolator(new AccelerateInterpolator());
        // Android calls onAnimationEnd after a cancel as well, so the callback runs however the
        // animator stops.
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                completion.invoke(view);
            }
        });
        objectAnimator.start();
    }

    public static final void startPulse(View view) {
        Intrinsics.checkNotNullParameter(view, "<this>");
        // The pulse amount is 25% of the current scaleX; at scaleX 1.0 it is 0.25, and startPulse
        // first raises scaleY by that amount over 50 ms.
        float pulseScale = (25F * view.getScaleX()) / 100F;
        view.animate()
                .scaleYBy(pulseScale)
                .setDuration(50)
                .withEndAction(() -> pulseOutLoop(view, pulseScale));
    }

    /**
     * Widens by pulseScale while flattening by the same amount over one second, and pulseIn
     * reverses it. After startPulse with pulseScale 0.25, this swings the view between (X, Y+0.25)
     * and (X+0.25, Y).
     */
    private static final void pulseOut(View view, float pulseScale) {
        view.animate()
                .scaleXBy(pulseScale)
                .scaleYBy(-pulseScale)
                .setDuration(1000)
                .withEndAction(() -> pulseIn(view, pulseScale));
    }

    private static final void pulseIn(View view, float pulseScale) {
        Intrinsics.checkNotNullParameter(view, "$this_bubbleAnimationPulse");
        view.animate()
                .scaleXBy(-pulseScale)
                .scaleYBy(pulseScale)
                .setDuration(1000)
                .withEndAction(() -> pulseInLoop(view, pulseScale));
    }

    /**
     * Both loop helpers simply re-enter pulseOut, closing the cycle pulseOut, pulseIn,
     * pulseInLoop, pulseOut.
     */
    private static final void pulseInLoop(View view, float pulseScale) {
        Intrinsics.checkNotNullParameter(view, "$this_bubbleAnimationPulse");
        pulseOut(view, pulseScale);
    }

    private static final void pulseOutLoop(View view, float pulseScale) {
        Intrinsics.checkNotNullParameter(view, "$this_bubbleAnimationPulse");
        pulseOut(view, pulseScale);
    }
}
