/*
 * Draws a list of Layout2.PrintLine shapes onto the canvas, scaling every coordinate, stroke width
 * and dash length by one factor. setLines must run before the first draw, because onDraw iterates
 * the stored list without a null check. For each line, onDraw sets the shared paint's colour,
 * width, style and dash effect, builds a path from the line's flat coordinate list, closes the
 * path for types 1 and 3, and draws it.
 */
package app.editor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import java.util.Iterator;
import java.util.List;

import app.layout.Layout2;

public final class StrokeOverlayView extends View {

    private final Context context;

    private final Paint paint=new Paint();

    private List lines;

    private float scale;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * Stores the list reference and the scale without copying them and without invalidating the
     * view, so the change shows only at the next draw pass.
     */
    public final void setLines( List lines, float scale) {
        this.lines = lines;
        this.scale = scale;
    }

    @Override
    protected void onDraw( Canvas canvas) {
        super.onDraw(canvas);
        Iterator iterator = this.lines.iterator();

        while(iterator.hasNext()) {
            Layout2.PrintLine line = (Layout2.PrintLine)iterator.next();
            // Color.parseColor throws IllegalArgumentException on a colour string it does not
            // recognise, which stops the whole draw.
            this.paint.setColor(Color.parseColor(line.getColor()));
            // Stroke width never drops below one pixel; for example, width 0.5 at scale 1.5 gives
            // 0.75, which is raised to 1.
            this.paint.setStrokeWidth(Math.max(line.getWidth() * this.scale, 1.0F));
            this.paint.setStyle(Paint.Style.STROKE);
            // The paint is shared by all lines, so a dash pattern must not carry over
            if (line.getDash() == 1) {
                this.paint.setPathEffect(new DashPathEffect(new float[]{20 * this.scale, 10 * this.scale}, 0.0F));
            } else {
                this.paint.setPathEffect(null);
            }

            if (line.getType() == 3) {
                // Type 3 is filled as well as stroked.
                this.paint.setStyle(Paint.Style.FILL_AND_STROKE);
            }

            // The path holds x, y pairs in unscaled coordinates
            final Path path = new Path();
            path.moveTo(((Number)line.getPath().get(0)).floatValue() * this.scale, ((Number)line.getPath().get(1)).floatValue() * this.scale);

            // The path must hold an even number of values, at least two, because the moveTo above
            // and get(i + 1) here read them in x, y pairs.
            for(int i = 2; i < line.getPath().size(); i += 2) {
                final float x = ((Number)line.getPath().get(i)).floatValue();
                final float y = ((Number)line.getPath().get(i + 1)).floatValue();
                path.lineTo(x * this.scale, y * this.scale);
            }

            // Types 1 and 3 are closed back to the first point; lines of any other type stay open.
            if (line.getType() == 1 || line.getType() == 3) {
                path.close();
            }

            canvas.drawPath(path, this.paint);
        }
    }

    public StrokeOverlayView( Context mContext) {
        super(mContext);
        this.context = mContext;
    }
}
