/*
 * Beginning a stroke places a larger image when the switch is strongly on, and later points place
 * normal-sized ones. Both go through one placement step that also hands the style and wrapped
 * image index to the base overlay.
 */
package app.decor;

import android.content.Context;
import android.graphics.Point;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.brush.model.BrushStyle;
import weldevik.enums.SwitchState;

/**
 * Image-based effect overlay (bubbles, glitter, blossoms): each point of a stroke drops one image
 * of the chosen kind, centred on the point and sized by the canvas scale.
 */
public final class DecorOverlay extends StrokeOverlay {
    private static final int SIZE = 24;
    private final DecorKind kind;
    /**
     * Any int works because it is wrapped onto the chosen list: with 4 images, 5 picks 1 and -1
     * picks 3. An empty list makes floorMod throw ArithmeticException.
     */
    private final int index;

    public DecorOverlay(Context context, ViewGroup canvas, DecorKind kind, int index) {
        super(context, canvas);
        this.kind = kind;
        this.index = index;
    }

    @Override
    public void beginStroke(Point point, SwitchState forState) {
        super.beginStroke(point, forState);
        place(point, forState == SwitchState.SW_ON_STRONG ? 2 : 1);
    }

    @Override
    public void extendStroke(Point point) {
        super.extendStroke(point);
        place(point, 1);
    }

    private void place(Point point, int weight) {
        Integer[] images;
        BrushStyle style;
        switch (kind) {
            case GLITTER:
                images = Helper.getGlitterImages();
                style = BrushStyle.GLITTER;
                break;
            case BLOSSOM:
                images = Helper.getFlowerImages();
                style = BrushStyle.BLOSSOM;
                break;
            default:
                images = Helper.getBubbleImages();
                style = BrushStyle.BUBBLE;
                break;
        }
        int imageIndex = Math.floorMod(index, images.length);
        setBrushMode(style);
        setImageIndex(imageIndex);
        // The cast truncates: 24 x 2 x 1.5 gives 72, and weight 1 at scale 0.9 gives 21.6, so 21.
        // The margins then subtract half the size (10) to centre the image on the point.
        int size = (int) (SIZE * weight * getScale());
        ImageView view = new ImageView(getContext());
        view.setImageResource(images[imageIndex]);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        params.leftMargin = point.x - size / 2;
        params.topMargin = point.y - size / 2;
        getCanvas().addView(view, params);
        setLastPoint(point);
    }
}
