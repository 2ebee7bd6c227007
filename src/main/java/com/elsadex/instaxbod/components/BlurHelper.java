/*
 * Blurs a snapshot of one view into an ImageView. Callers start from the shared INSTANCE, call
 * createBuilder with a Context, capture the source view, then call blurInto with the target. The
 * builder fixes a BlurFactor of radius 9, and the request renders the view into a bitmap, hands it
 * to BitmapBlurrer with that radius and shows the result as the target's drawable.
 */
package com.elsadex.instaxbod.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import android.graphics.Canvas;

import app.image.BitmapBlurrer;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * A helper to assist with applying a blur to a View.
 */
public final class BlurHelper {

    public static final BlurHelper INSTANCE = new BlurHelper();

    private BlurHelper() {

    }

    public final BlurBuilder createBuilder(Context context) {
        return new BlurBuilder(context);
    }

    public static final class BlurFactor {
        private final float radius;

        public BlurFactor(float radius) {
            this.radius = radius;
        }

        /**
         * Default-argument form: when bit 1 of mask is set the radius argument is ignored and 9 is
         * used, so (0, 1, null) gives radius 9; otherwise the given radius is kept.
         */
        public BlurFactor(float radius, int mask, DefaultConstructorMarker marker) {
            this((mask & 1) != 0 ? 9.0F : radius);
        }

        public final float getRadius() {
            return this.radius;
        }


        public boolean equals(Object other) {
            if (this == other) {
                return true;
            } else if (!(other instanceof BlurFactor)) {
                return false;
            } else {
                // Float.compare treats NaN as equal to itself and tells 0.0 from -0.0, matching
                // Float.hashCode below.
                return Float.compare(this.radius, ((BlurFactor) other).radius) == 0;
            }
        }

        public int hashCode() {
            return Float.hashCode(this.radius);
        }

        public String toString() {
            return "BlurFactor(radius=" + this.radius + ")";
        }
    }

    public static final class BlurBuilder {
        private final BlurFactor blurFactor;
        private final Context context;

        public BlurBuilder(Context context) {
            this.context = context;
            // Mask 1 selects the default, so every request made by a builder blurs with radius 9.
            this.blurFactor = new BlurFactor(0.0F, 1, (DefaultConstructorMarker) null);
        }

        public final BlurHelper.BlurRequest capture(View view) {
            return new BlurHelper.BlurRequest(this.context, view, this.blurFactor);
        }
    }

    public static final class BlurRequest {
        private final BlurFactor blurFactor;
        private final Context context;
        private final View view;

        public BlurRequest(Context context, View view, BlurFactor blurFactor) {
            this.context = context;
            this.view = view;
            this.blurFactor = blurFactor;
        }

        public final void blurInto(ImageView targetView) {
            // The source view must already be laid out, because a zero width or height makes
            // createBitmap throw.
            Bitmap snapshot = Bitmap.createBitmap(this.view.getWidth(), this.view.getHeight(), Bitmap.Config.ARGB_8888);
            this.view.draw(new Canvas(snapshot));
            Bitmap bitmap = new BitmapBlurrer(this.context).blur(snapshot, this.blurFactor.getRadius());
            targetView.setImageDrawable(new BitmapDrawable(this.context.getResources(), bitmap));
        }
    }
}
