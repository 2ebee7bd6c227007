/*
 * A pill-shaped button drawn as a RelativeLayout holding a centered label, an optional icon at the
 * right edge and a transparent ImageButton that covers the whole view and takes every touch.
 * Colors are kept as hex strings and parsed with Color.parseColor only when used, in onLayout,
 * setEnabled and the touch listener. onLayout applies the radius, colors, stroke, title and fitted
 * text size, and positions each child in density-scaled units. setColors and setTitle only store
 * values, so they show at the next layout pass. A completed tap calls the Callback and then blocks
 * touches for two seconds.
 */
package app.connect;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import app.layout.SimultaneousEditingApp;

import app.resources.DrawableIds;

public final class ActionButton extends RelativeLayout {
   /**
    * The one drawable set as this view's background; every color change mutates it in place.
    */
   private GradientDrawable background;
   private Context context;
   private String title;
   /**
    * Color.parseColor throws IllegalArgumentException on a string it cannot parse, and that
    * happens at layout or touch time, not in setColors.
    */
   private String bgNormal;
   private String bgPress;
   private String bgDisabled;
   private String textColor;
   /**
    * Null means onLayout adds no stroke; setting it back to null does not remove a stroke that is
    * already drawn.
    */
   private String strokeColor;
   private ImageButton button;
   private TextView label;
   private ImageView icon;
   private ActionButton.Callback callback;
   private boolean enabled;
   private boolean iconVisible;
   /**
    * True for two seconds after a tap; while it is true the listener swallows every touch.
    */
   private boolean pressed;
   private long createdAt;
   /**
    * Scale factor from getScaleFactor that multiplies every offset in onLayout; with 2, the
    * 15-unit label inset is 30 px.
    */
   private float density;

   /**
    * Stores the values only; the background changes at the next onLayout, setEnabled call or
    * touch.
    */
   public final void setColors(String bgNormal, String bgPress, String bgDisabled, String textColor, String strokeColor) {
      this.bgNormal = bgNormal;
      this.bgPress = bgPress;
      this.bgDisabled = bgDisabled;
      this.textColor = textColor;
      this.strokeColor = strokeColor;
   }

   public final void setColors(String bgNormal, String bgPress, String bgDisabled, String textColor) {
      setColors(bgNormal, bgPress, bgDisabled, textColor, null);
   }

   // Bit 16 of the mask means the stroke color was omitted and defaults to null.
   public static void setColors$default(ActionButton target, String bgNormal, String bgPress, String bgDisabled, String textColor, String strokeColor, int mask, Object marker) {
      if ((mask & 16) != 0) {
         strokeColor = null;
      }

      target.setColors(bgNormal, bgPress, bgDisabled, textColor, strokeColor);
   }

   /**
    * INVISIBLE rather than GONE, and onLayout places the icon either way, so hiding it never
    * shifts the label.
    */
   public final void setIconVisible(boolean visible) {
      this.iconVisible = visible;
      ImageView iconView;
      if (visible) {
         iconView = this.icon;
         iconView.setVisibility(View.VISIBLE);
      } else {
         iconView = this.icon;
         iconView.setVisibility(View.INVISIBLE);
      }

   }

   @Override
   protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
      int height = this.getHeight();
      int factor = 2;
      // Half the height rounds the ends fully: a height of 40 px gives a radius of 20.
      int radius = height / factor;
      GradientDrawable drawable = this.background;
      drawable.setCornerRadius((float)radius);
      if (this.enabled) {
         drawable = this.background;
         drawable.setColor(Color.parseColor(this.bgNormal));
      } else {
         GradientDrawable disabledDrawable = this.background;
         disabledDrawable.setColor(Color.parseColor(this.bgDisabled));
      }

      GradientDrawable strokeDrawable;
      TextView text;
      if (this.strokeColor != null) {
         strokeDrawable = this.background;
         // The stroke is one density unit wide but never under 1 px: density 0.75 gives 1, density
         // 3 gives 3.
         strokeDrawable.setStroke((int)Math.max((float)1 * this.density, 1.0F), Color.parseColor(this.strokeColor));
      }

      text = this.label;
      text.setText((CharSequence)this.title);
      text = this.label;
      text.setTextColor(Color.parseColor(this.textColor));
      SimultaneousEditingApp.Companion companion = SimultaneousEditingApp.Companion;
      int width = this.getWidth();
      int inset = 15;
      int labelRight = width - (int)((float)inset * this.density);
      View view = this.label;
      // With density 2 and width 300 the label gets left 30, top 20, right 270 and bottom 60.
      view.layout((int)((float)inset * this.density), (int)((float)10 * this.density), labelRight, (int)((float)30 * this.density));
      view = this.label;
      // layout() sets the frame at once, so these reads return the new bounds; in the example
      // above that is 240 by 40, less 4 for the 2-unit height trim, giving 36.
      int labelWidth = view.getWidth();
      text = this.label;
      int labelHeight = text.getHeight() - (int)(this.density * (float)factor);
      Point bounds = new Point(labelWidth, labelHeight);
      String currentTitle = this.title;
      // The fitted size is recomputed on every layout, so a new title gets its own size.
      int textSize = SimultaneousEditingApp.Companion.fitTextSize$default(companion, currentTitle, 100, bounds, 0, 8, (Object)null);
      text = this.label;
      // Unit 0 is raw pixels.
      text.setTextSize(0, (float)textSize);
      int iconAreaRight = this.getWidth();
      int iconLeftOffset = (int)(36.0F * this.density);
      int iconAreaEnd = this.getWidth();
      int iconRightOffset = (int)(12.0F * this.density);
      view = this.icon;
      // The icon takes a 24-unit square 12 units in from the right; with density 2 and width 300
      // that is left 228, top 16, right 276 and bottom 64.
      view.layout(iconAreaRight - iconLeftOffset, (int)(8.0F * this.density), iconAreaEnd - iconRightOffset, (int)(32.0F * this.density));
      view = this.button;
      // The transparent button covers the whole view and, as the last child added, sits on top for
      // both drawing and touches.
      view.layout(0, 0, this.getWidth(), this.getHeight());
   }

   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      // Takes the spec sizes whatever their mode and measures no child; the children are sized
      // only by their layout() calls in onLayout.
      this.setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
   }

   @Override
   public void setEnabled(boolean enabled) {
      // Does not call super; only this field and the background color change, and the touch
      // listener reads the field.
      this.enabled = enabled;
      GradientDrawable drawable;
      if (enabled) {
         drawable = this.background;
         drawable.setColor(Color.parseColor(this.bgNormal));
      } else {
         drawable = this.background;
         drawable.setColor(Color.parseColor(this.bgDisabled));
      }

   }

   /**
    * Shown, and its text size refitted, only at the next onLayout.
    */
   public final void setTitle(String title) {
      this.title = title;
   }

   /**
    * These static accessors let the anonymous touch listener reach the private state.
    */
   public static final String getBgNormal(ActionButton target) {
      return target.bgNormal;
   }

   public static final String getBgPress(ActionButton target) {
      return target.bgPress;
   }

   public static final ActionButton.Callback getCallback(ActionButton target) {
      return target.callback;
   }

   public static final GradientDrawable getBackground(ActionButton target) {
      return target.background;
   }

   public static final boolean isEnabledState(ActionButton target) {
      boolean state = target.enabled;
      return state;
   }

   public static final boolean isPressedState(ActionButton target) {
      boolean state = target.pressed;
      return state;
   }

   public static final void setPressedState(ActionButton target, boolean value) {
      target.pressed = value;
   }

   public final void setCallback(ActionButton.Callback callback) {
      this.callback = callback;
   }

   public ActionButton(Context context) {
      super(context);
      // The defaults make every state white with black text and no stroke, so a press shows no
      // color change until setColors is called.
      this.title = "";
      this.bgNormal = "#FFFFFF";
      this.bgPress = "#FFFFFF";
      this.bgDisabled = "#FFFFFF";
      this.textColor = "#000000";
      this.enabled = true;
      this.createdAt = System.currentTimeMillis();
      this.context = context;
      this.initViews();
   }

   private void initViews() {
      // Keeps a multi-finger gesture from being split among the child views.
      this.setMotionEventSplittingEnabled(false);
      SimultaneousEditingApp.Companion companion = SimultaneousEditingApp.Companion;
      Context ctx = this.context;
      this.density = companion.getScaleFactor(ctx);
      this.background = new GradientDrawable();
      this.setBackground(this.background);
      ctx = this.context;
      this.label = (TextView)(new AppCompatTextView(ctx));
      TextView text = this.label;
      // This 10sp size lasts only until the first onLayout replaces it with a fitted size in
      // pixels.
      text.setTextSize(10.0F);
      text = this.label;
      text.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
      text = this.label;
      text.setGravity(Gravity.CENTER_VERTICAL);
      this.addView((View)this.label);
      ctx = this.context;
      this.icon = new ImageView(ctx);
      ImageView image = this.icon;
      image.setImageResource(DrawableIds.buttonIcon);
      image = this.icon;
      image.setScaleType(ImageView.ScaleType.FIT_XY);
      this.addView((View)this.icon);
      image = this.icon;
      // The icon stays hidden until setIconVisible(true).
      image.setVisibility(View.INVISIBLE);
      ctx = this.context;
      this.button = new ImageButton(ctx);
      ImageButton imageButton = this.button;
      imageButton.setPadding(0, 0, 0, 0);
      imageButton = this.button;
      // Color.alpha(0) is 0, a fully transparent color, so the pill background shows through the
      // button.
      imageButton.setBackgroundColor(Color.alpha(0));
      imageButton = this.button;
      // After a completed tap the button ignores touches for two seconds.
      imageButton.setOnTouchListener(new OnTouchListener() {
         @Override
         public final boolean onTouch(View view, MotionEvent event) {
            // Lockout, missing callback and disabled state each return true, which consumes the
            // touch with no color change.
            if (ActionButton.isPressedState(ActionButton.this)) {
               return true;
            } else if (ActionButton.getCallback(ActionButton.this) == null) {
               return true;
            } else if (!ActionButton.isEnabledState(ActionButton.this)) {
               return true;
            } else {
               switch (event.getAction()) {
                  // ACTION_DOWN shows the pressed color, ACTION_UP fires, and ACTION_CANCEL
                  // restores the normal color. Any other action returns false.
                  case MotionEvent.ACTION_DOWN:
                     GradientDrawable pressDrawable = ActionButton.getBackground(ActionButton.this);
                     pressDrawable.setColor(Color.parseColor(ActionButton.getBgPress(ActionButton.this)));
                     return true;
                  case MotionEvent.ACTION_UP:
                     // The lockout is set before the callback runs, and the Handler posts to the
                     // calling thread's looper, so pressed clears 2000 ms later; a second
                     // ACTION_UP inside that window is ignored.
                     ActionButton.setPressedState(ActionButton.this, true);
                     (new Handler()).postDelayed((Runnable)(new Runnable() {
                        @Override
                        public final void run() {
                           ActionButton.setPressedState(ActionButton.this, false);
                        }
                     }), 2000L);
                     GradientDrawable normalDrawable = ActionButton.getBackground(ActionButton.this);
                     normalDrawable.setColor(Color.parseColor(ActionButton.getBgNormal(ActionButton.this)));
                     ActionButton.Callback listener = ActionButton.getCallback(ActionButton.this);
                     listener.onTrigger();
                     return true;
                  case MotionEvent.ACTION_CANCEL:
                     GradientDrawable cancelDrawable = ActionButton.getBackground(ActionButton.this);
                     cancelDrawable.setColor(Color.parseColor(ActionButton.getBgNormal(ActionButton.this)));
                     return true;
                  // Returning false, for example on ACTION_MOVE, lets the ImageButton's own touch
                  // handling see the event.
                  default:
                     return false;
               }
            }
         }
      });
      this.addView((View)this.button);
   }

   /**
    * Called from the touch listener on ACTION_UP, after the background has returned to its normal
    * color.
    */
   public interface Callback {
      void onTrigger();
   }
}
