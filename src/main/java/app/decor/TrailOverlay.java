/*
 * Draws a neon light trail into an ImageView that fills the container, fed by beginStroke and
 * extendStroke, which both route each point through addPoint. The first point of a stroke (last
 * point still at 0,0) saves the committed image as savedBitmap, clears the point list and starts
 * the sound player; each later point is drawn at once as a straight segment onto a new bitmap
 * layered over committedBitmap. Every point is also kept in points. On resetState, renderPoints
 * redraws the whole stroke as smoothed curves over savedBitmap, so the segment-by-segment image of
 * that stroke is replaced. The result becomes committedBitmap, the base for the next stroke.
 */
package app.decor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.brush.model.BrushStyle;
import app.image.WeldevikAccessService;
import app.camera.BrushSoundPlayer;
import app.camera.CameraController;
import weldevik.enums.SwitchState;
import util.ListUtils;

import java.util.ArrayList;
import java.util.Objects;

public final class TrailOverlay extends StrokeOverlay {

   public static final Companion Companion = new Companion();
   private static final float[] STROKE_SIZES = {8.0F, 10.0F, 12.0F};
   /**
    * Image currently shown, holding everything drawn so far; each new segment or render is built
    * on top of it.
    */
   private Bitmap committedBitmap;
   /**
    * Index into the helper's neon color table, used for the glow, weak and core colors in every
    * drawing path.
    */
   private final int colorIndex;
   private ImageView imageView;
   private int mode;
   /**
    * Points of the current stroke with capture time and pressed state, cleared when a stroke
    * starts and after it is rendered.
    */
   private ArrayList<ArPoint> points;
   private boolean restarted;
   /**
    * Image as it was when the current stroke began, used by renderPoints as the background for the
    * smoothed redraw.
    */
   private Bitmap savedBitmap;

   public TrailOverlay(Context context, ViewGroup container, int colorIndex) {
      super(context, container);
      this.colorIndex = colorIndex;
      this.points = new ArrayList();
      this.mode = 1;
      // Both -1 values are MATCH_PARENT, and FIT_XY stretches each full-canvas bitmap to the
      // container's size.
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
      this.imageView = new ImageView(context);
      this.imageView.setLayoutParams(params);
      this.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
      container.addView(this.imageView);
   }

   private final void addPoint(Point point, SwitchState state) {
      // Brush mode and image index are set again on every point, not only when a stroke starts.
      this.setBrushMode(BrushStyle.LIGHT);
      this.setImageIndex(this.colorIndex);
      // A last point of (0, 0) means no stroke is in progress yet.
      if (this.getLastPoint().x == 0 && this.getLastPoint().y == 0) {
         this.restarted = true;
         this.setLastPoint(point);
         // The snapshot is taken before this first point is appended, so the cleared list ends up
         // holding only points of the new stroke. The first point draws nothing because there is
         // no earlier point to join.
         this.snapshotTrail();
         BrushSoundPlayer player = CameraController.Companion.getInstance().getOverlay();
         if (player != null) {
            player.start(false);
         }
      } else {
         if (this.restarted) {
            this.restarted = false;
         }

         // The segment is drawn from the previous point before the last point moves forward, so
         // consecutive calls chain into one connected line.
         this.commitSegment(this.getLastPoint(), point, state);
         this.setLastPoint(point);
      }

      // Every point, including the first, is stored with the current wall-clock time, which
      // becomes ArPoint's duration value.
      this.points.add(new ArPoint(point, System.currentTimeMillis(), state));
   }

   private final void commitSegment(Point from, Point to, SwitchState state) {
      // A new full-size bitmap is allocated for each segment and the previous committed image is
      // copied in, so earlier segments stay visible under the new one.
      Bitmap bitmap = Bitmap.createBitmap(this.getCanvas().getWidth(), this.getCanvas().getHeight(), Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(bitmap);
      Bitmap previous = this.committedBitmap;
      if (previous != null) {
         canvas.drawBitmap(previous, 0.0F, 0.0F, null);
      }

      this.drawSegment(from, to, canvas, state);
      this.imageView.setImageBitmap(bitmap);
      this.committedBitmap = bitmap;
   }

   private final void drawPoints(ArrayList<ArPoint> list, Canvas canvas) {
      this.drawTrail(list, canvas);
   }

   private final void drawSegment(Point from, Point to, Canvas canvas, SwitchState state) {
      Helper helper = StrokeOverlay.Helper;
      int glowColor = Color.parseColor(helper.getNeonColors()[this.colorIndex].getGlowColor());
      int weakColor = Color.parseColor(helper.getNeonColors()[this.colorIndex].getWeakColor());
      int coreColor = Color.parseColor(helper.getNeonColors()[this.colorIndex].getCoreColor());
      // At scale 2 the glow line is 20 pixels wide and the core drawn over it is 18.
      float width = (float)((double)10.0F * this.getScale());
      // Flag 1 is Paint.ANTI_ALIAS_FLAG.
      Paint paint = new Paint(1);
      paint.setStyle(Paint.Style.STROKE);
      paint.setStrokeCap(Paint.Cap.ROUND);
      paint.setStrokeJoin(Paint.Join.ROUND);
      // The first pass draws the wide glow with SCREEN blending, which brightens what is already
      // on the canvas.
      paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
      paint.setStrokeWidth(width);
      paint.setColor(glowColor);
      paint.setShadowLayer(8.0F, 0.0F, 0.0F, glowColor);
      canvas.drawLine((float)from.x, (float)from.y, (float)to.x, (float)to.y, paint);
      // Weak presses draw their core opaquely with SRC_OVER in the weak color; any other state
      // keeps SCREEN and uses the core color with a glow-colored shadow.
      if (state == SwitchState.SW_ON_WEAK) {
         paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
         paint.setColor(weakColor);
         paint.setShadowLayer(8.0F, 0.0F, 0.0F, weakColor);
      } else {
         paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
         paint.setColor(coreColor);
         paint.setShadowLayer(8.0F, 0.0F, 0.0F, glowColor);
      }

      paint.setStrokeWidth(width * 0.9F);
      canvas.drawLine((float)from.x, (float)from.y, (float)to.x, (float)to.y, paint);
   }

   private final void drawTrail(ArrayList<ArPoint> list, Canvas canvas) {
      if (list.size() != 0) {
         Paint paint = new Paint(1);
         paint.setStyle(Paint.Style.STROKE);
         paint.setStrokeCap(Paint.Cap.ROUND);
         Helper helper = StrokeOverlay.Helper;
         paint.setStrokeJoin(Paint.Join.ROUND);
         paint.setColor(Color.parseColor(helper.getNeonColors()[this.colorIndex].getGlowColor()));
         paint.setShadowLayer((float)(8.0D * this.getScale()), 0.0F, 0.0F, Color.parseColor(helper.getNeonColors()[this.colorIndex].getGlowColor()));
         paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
         // Five points are the smallest group that forms one cubic curve; shorter lists fall back
         // to a plain polyline.
         if (list.size() >= 5) {
            int size = this.points.size();
            float maxDistance = 0.0F;

            for (int i = 1; i < size; ++i) {
               double distance = helper.distance(list.get(i - 1).getPoint(), list.get(i).getPoint());
               if (distance > maxDistance) {
                  maxDistance = (float)distance;
               }
            }

            SwitchState state = SwitchState.SW_OFF;
            Point[] segment = new Point[5];

            for (int i = 0; i < 5; ++i) {
               segment[i] = new Point();
            }

            Path path = new Path();
            int count = list.size();
            float innerWidth = 15.0F;
            float previousAverage = 0.0F;
            int index = 0;
            float outerWidth = 15.0F;

            // Glow pass: each completed group of points becomes one cubic curve whose width
            // follows the average spacing of the last four points.
            for (int i = 0; i < count; ++i) {
               segment[index] = list.get(i).getPoint();
               // Slot 4 filled means a curve is ready: segment[0] is the start, 1 and 2 are the
               // controls, and slot 3 is replaced by the midpoint of slots 2 and 4, so (10,20) and
               // (30,40) give an end of (20,30). That midpoint becomes the next start, so adjacent
               // curves meet.
               if (index == 4) {
                  Point control = segment[2];
                  Point next = segment[4];
                  segment[3] = new Point((int)((double)(control.x + next.x) / 2.0D), (int)((double)(control.y + next.y) / 2.0D));
                  Point start = segment[0];
                  path.moveTo((float)start.x, (float)start.y);
                  Point control1 = segment[1];
                  float x1 = (float)control1.x;
                  float y1 = (float)control1.y;
                  Point control2 = segment[2];
                  float x2 = (float)control2.x;
                  float y2 = (float)control2.y;
                  Point end = segment[3];
                  path.cubicTo(x1, y1, x2, y2, (float)end.x, (float)end.y);
                  int back = i;
                  float total = 0.0F;

                  // The four steps add up the gaps between point i and the four points before it;
                  // at i = 4 the walk stops at index 0, so it never goes below the list's start.
                  for (int step = 0; step < 4; ++step) {
                     Point current = list.get(back).getPoint();
                     --back;
                     total += (float)Math.abs(helper.distance(current, list.get(back).getPoint()));
                  }

                  float average = total / (float)4;
                  // Wider spacing than the previous group thins the line by 0.5 down to a floor of
                  // 10, and tighter spacing widens it up to a cap of 20. From 15, a growing
                  // average gives 14.5, which is 29 pixels at scale 2.
                  if (average > previousAverage) {
                     outerWidth = Math.max(10.0F, outerWidth - 0.5F);
                  } else if (average < previousAverage) {
                     outerWidth = Math.min(20.0F, outerWidth + 0.5F);
                  }

                  paint.setStrokeWidth((float)((double)outerWidth * this.getScale()));
                  canvas.drawPath(path, paint);
                  path.reset();
                  segment[0] = segment[3];
                  segment[1] = segment[4];
                  previousAverage = average;
                  // Index is set to 1 and then incremented to 2, so after the first curve each
                  // further curve needs only three new points to fill slots 2 to 4.
                  index = 1;
               }

               ++index;
            }

            Point last = ((ArPoint)ListUtils.last(list)).getPoint();
            Point first = segment[0];
            // A straight line from the last curve's end to the final point covers points left over
            // after the last complete group. With no curve drawn, it starts from the first point.
            canvas.drawLine((float)first.x, (float)first.y, (float)last.x, (float)last.y, paint);
            path.reset();
            int secondCount = list.size();
            int secondIndex = 0;
            float secondPreviousAverage = 0.0F;

            // Core pass: same curves, colored by the pressed state of the group.
            for (int i = 0; i < secondCount; ++i) {
               segment[secondIndex] = list.get(i).getPoint();
               // The pressed state of the point in slot 3 decides the core color of the curve
               // completed at the next point. Before the first such point, the state is SW_OFF.
               if (secondIndex == 3) {
                  state = list.get(i).getPressedState();
               }

               if (secondIndex == 4) {
                  if (state == SwitchState.SW_ON_WEAK) {
                     paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
                     paint.setColor(Color.parseColor(helper.getNeonColors()[this.colorIndex].getWeakColor()));
                     paint.setShadowLayer((float)(this.getScale() * 8.0D), 0.0F, 0.0F, Color.parseColor(helper.getNeonColors()[this.colorIndex].getWeakColor()));
                  } else {
                     paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
                     paint.setColor(Color.parseColor(helper.getNeonColors()[this.colorIndex].getCoreColor()));
                     paint.setShadowLayer((float)(this.getScale() * 8.0D), 0.0F, 0.0F, Color.parseColor(helper.getNeonColors()[this.colorIndex].getGlowColor()));
                  }

                  Point control = segment[2];
                  Point next = segment[4];
                  segment[3] = new Point((int)((double)(control.x + next.x) / 2.0D), (int)((double)(control.y + next.y) / 2.0D));
                  Point start = segment[0];
                  path.moveTo((float)start.x, (float)start.y);
                  Point control1 = segment[1];
                  float x1 = (float)control1.x;
                  float y1 = (float)control1.y;
                  Point control2 = segment[2];
                  float x2 = (float)control2.x;
                  float y2 = (float)control2.y;
                  Point end = segment[3];
                  path.cubicTo(x1, y1, x2, y2, (float)end.x, (float)end.y);
                  int back = i;
                  float total = 0.0F;

                  for (int step = 0; step < 4; ++step) {
                     Point current = list.get(back).getPoint();
                     --back;
                     total += (float)Math.abs(helper.distance(current, list.get(back).getPoint()));
                  }

                  float average = total / (float)4;
                  if (average > secondPreviousAverage) {
                     innerWidth = Math.max(10.0F, innerWidth - 0.5F);
                  } else if (average < secondPreviousAverage) {
                     innerWidth = Math.min(20.0F, innerWidth + 0.5F);
                  }

                  // The core is 0.9 of its width, so a rim of glow from the first pass stays
                  // visible on each side.
                  paint.setStrokeWidth((float)(innerWidth * this.getScale() * 0.9D));
                  canvas.drawPath(path, paint);
                  path.reset();
                  segment[0] = segment[3];
                  segment[1] = segment[4];
                  secondPreviousAverage = average;
                  secondIndex = 1;
               }

               ++secondIndex;
            }

            Point lastStart = segment[0];
            // This line uses the paint as the last curve left it, so the tail takes that curve's
            // core color. With no curve drawn, it uses the glow paint.
            canvas.drawLine((float)lastStart.x, (float)lastStart.y, (float)last.x, (float)last.y, paint);
         } else {
            // Fewer than five points all use a width of 10 and a shadow of 8, each multiplied by
            // the scale, with no width changes and no weak-state coloring.
            float width = (float)(this.getScale() * 10.0D);
            float shadow = (float)(this.getScale() * 8.0D);
            paint.setColor(Color.parseColor(helper.getNeonColors()[this.colorIndex].getGlowColor()));
            paint.setShadowLayer(shadow, 0.0F, 0.0F, Color.parseColor(helper.getNeonColors()[this.colorIndex].getGlowColor()));
            paint.setStrokeWidth(width);
            Path path = new Path();
            // The path starts at the first point and also joins every point, including the first,
            // in list order.
            path.moveTo((float)((ArPoint)ListUtils.first(list)).getPoint().x, (float)((ArPoint)ListUtils.first(list)).getPoint().y);

            for (ArPoint trailPoint : list) {
               path.lineTo((float)trailPoint.getPoint().x, (float)trailPoint.getPoint().y);
            }

            canvas.drawPath(path, paint);
            paint.setColor(Color.parseColor(helper.getNeonColors()[this.colorIndex].getCoreColor()));
            paint.setShadowLayer(shadow, 0.0F, 0.0F, Color.parseColor(helper.getNeonColors()[this.colorIndex].getGlowColor()));
            paint.setStrokeWidth(width * 0.9F);
            canvas.drawPath(path, paint);
         }

      }
   }

   private final void renderPoints() {
      // Only does work when points were collected, so calling resetState twice does not redraw or
      // clear the image.
      if (this.points.size() > 0) {
         Bitmap bitmap = Bitmap.createBitmap(this.getCanvas().getWidth(), this.getCanvas().getHeight(), Bitmap.Config.ARGB_8888);
         Canvas canvas = new Canvas(bitmap);
         Bitmap saved = this.savedBitmap;
         if (saved != null) {
            canvas.drawBitmap(saved, 0.0F, 0.0F, null);
         }

         // The stroke is redrawn over savedBitmap, not over committedBitmap, so the straight
         // segments drawn while the stroke was in progress are dropped from the result.
         this.drawPoints(this.points, canvas);
         this.imageView.setImageBitmap(bitmap);
         this.committedBitmap = bitmap;
         this.points.clear();
      }

   }

   private final void snapshotTrail() {
      // The same bitmap object is kept, not a copy. Later segments always draw into new bitmaps,
      // so this image is left unchanged.
      this.savedBitmap = this.committedBitmap;
      this.points.clear();
   }

   @Override
   public void beginStroke(Point point, SwitchState forState) {
      super.beginStroke(point, forState);
      // This check runs after the base beginStroke, and addPoint checks the same (0,0) condition
      // again to decide whether a new stroke starts.
      if (this.getLastPoint().x == 0 && this.getLastPoint().y == 0) {
         WeldevikAccessService.Companion.getInstance().getPrinterController().start();
      }

      this.addPoint(point, forState);
   }

   @Override
   public Bitmap captureBitmap() {
      return super.captureBitmap();
   }

   @Override
   public void clear() {
      // Both bitmaps and the point list are dropped, so the next stroke starts on an empty image;
      // the ImageView is then added back to the canvas.
      super.clear();
      this.committedBitmap = null;
      this.imageView.setImageBitmap(null);
      View view = this.imageView;
      this.getCanvas().addView(view);
      this.savedBitmap = null;
      this.points.clear();
   }

   @Override
   public void extendStroke(Point point) {
      super.extendStroke(point);
      // Points added while extending a stroke are always marked SW_ON_STRONG, so only the state
      // passed to beginStroke can be SW_ON_WEAK.
      this.addPoint(point, SwitchState.SW_ON_STRONG);
   }

   @Override
   public void resetState() {
      // The collected points are rendered and the restart flag cleared before the base reset runs.
      this.renderPoints();
      this.restarted = false;
      super.resetState();
   }

   /**
    * One captured trail point: its position, the time it was captured in milliseconds (stored as
    * duration) and the pressed state used to choose the core color.
    */
   public static final class ArPoint {
      private final long duration;
      private final Point point;
      private final SwitchState pressedState;

      public ArPoint(Point point, long duration, SwitchState pressedState) {
         this.point = point;
         this.duration = duration;
         this.pressedState = pressedState;
      }

      public final Point getPoint() {
         return this.point;
      }

      public final SwitchState getPressedState() {
         return this.pressedState;
      }

      @Override
      public boolean equals(Object other) {
         if (this == other) {
            return true;
         } else if (!(other instanceof ArPoint)) {
            return false;
         } else {
            ArPoint that = (ArPoint)other;
            if (!Objects.equals(this.point, that.point)) {
               return false;
            } else if (this.duration != that.duration) {
               return false;
            } else {
               return this.pressedState == that.pressedState;
            }
         }
      }

      @Override
      public int hashCode() {
         // The fields are combined with the multiplier 31, in the same order that equals compares
         // them.
         return (this.point.hashCode() * 31 + Long.hashCode(this.duration)) * 31 + this.pressedState.hashCode();
      }

      @Override
      public String toString() {
         return "ArPoint(point=" + this.point + ", duration=" + this.duration + ", pressedState=" + this.pressedState + ")";
      }
   }

   public static final class Companion {
      private Companion() {
      }
   }
}
