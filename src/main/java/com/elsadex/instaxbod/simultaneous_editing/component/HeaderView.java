/*
 * Draws a fixed-height header bar with a back button on the left, a second image button on the
 * right and a bold, centred title between them. All children are placed by hand at density-scaled
 * coordinates rather than through RelativeLayout rules. Each constructor builds the children once
 * through initViews, onMeasure fixes the height at 63 units, and onLayout places the buttons and
 * shrinks the title font until it fits. Taps are forwarded to a HeaderCallback, which must be set
 * with setCallback before either button is pressed.
 */
package com.elsadex.instaxbod.simultaneous_editing.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.layout.SimultaneousEditingApp;

import app.resources.DrawableIds;
import app.resources.StyleableIds;

public final class HeaderView extends RelativeLayout {
   private String title;
   private ImageButton backButton;
   private ImageButton topButton;
   private TextView titleView;
   /**
    * The factor that converts design units to pixels; onMeasure and onLayout multiply by it.
    */
   private float density;
   private HeaderView.HeaderCallback callback;
   private Context context;

   public HeaderView(Context context) {
      super(context);
      this.context = context;
      this.initViews();
   }

   public HeaderView(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.context = context;
      this.initViews();
      // The title comes from the XML attribute and is also stored in the field, because onLayout
      // sizes only a non-null title.
      TypedArray attributes = context.obtainStyledAttributes(attrs, StyleableIds.HeaderView);
      String styledTitle = this.title = attributes.getString(StyleableIds.HeaderView_title);
      attributes.recycle();
      this.titleView.setText(styledTitle);
   }

   private final void initViews() {
      SimultaneousEditingApp.Companion app = SimultaneousEditingApp.Companion;
      this.density = app.getScaleFactor(this.context);
      this.titleView = new TextView(this.context);
      this.titleView.setTextColor(Color.parseColor("#3e404b"));
      this.titleView.setTypeface(Typeface.DEFAULT_BOLD);
      this.titleView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
      this.addView(this.titleView);
      this.backButton = new ImageButton(this.context);
      this.backButton.setPadding(0, 0, 0, 0);
      this.backButton.setScaleType(ImageView.ScaleType.FIT_XY);
      this.backButton.setImageResource(DrawableIds.backIcon);
      // Color.alpha(0) is 0, a fully transparent colour, so only the icon shows.
      this.backButton.setBackgroundColor(Color.alpha(0));
      this.backButton.setOnClickListener(new OnClickListener() {
         @Override
         public final void onClick(View it) {
            // The callback is called without a null check, so it must be set before a tap.
            callback.onBackPressed();
         }
      });
      this.addView(this.backButton);
      this.topButton = new ImageButton(this.context);
      this.topButton.setPadding(0, 0, 0, 0);
      this.topButton.setScaleType(ImageView.ScaleType.FIT_XY);
      this.topButton.setImageResource(DrawableIds.topIcon);
      this.topButton.setBackgroundColor(Color.alpha(0));
      this.topButton.setOnClickListener(new OnClickListener() {
         @Override
         public final void onClick(View it) {
            callback.onTopPressed();
         }
      });
      this.addView(this.topButton);
   }

   /**
    * Returns the largest size at or below startSize whose bold text width, divided by scale, is no
    * more than maxWidth. A scale of 0 is treated as 1 so that the division is defined. For
    * example, text measuring 300 px at size 80 against a maxWidth of 238 loses one size per pass
    * until it measures 238 or less; text that already fits returns startSize unchanged.
    */
   public final int fitTextSize(String text, int startSize, int maxWidth, int scale) {
      scale = scale != 0 ? scale : 1;
      float textWidth = 0.0F;
      Paint p = new Paint();
      p.setTextSize((float)startSize);
      // Style 1 is bold, matching the titleView typeface, so the measured widths agree with what
      // is drawn.
      p.setTypeface(Typeface.create(Typeface.DEFAULT, 1));

      for(textWidth = p.measureText(text); (float)maxWidth < textWidth / (float)scale; textWidth = p.measureText(text)) {
         --startSize;
         p.setTextSize((float)startSize);
      }

      return startSize;
   }

   @Override
   protected void onLayout(boolean changed, int l, int t, int r, int b) {
      float margin = (float)12;
      float scale = this.density;
      float buttonEnd = (float)49;
      // Buttons sit in fixed boxes from 12 to 49 units vertically; the back button spans 12 to 49
      // horizontally and the other 311 to 348, so at density 2 the back button covers 24 to 98 px.
      this.backButton.layout((int)(margin * scale), (int)(margin * scale), (int)(buttonEnd * scale), (int)(buttonEnd * scale));
      scale = this.density;
      this.topButton.layout((int)((float)311 * scale), (int)(margin * scale), (int)((float)348 * scale), (int)(buttonEnd * scale));
      String currentTitle = this.title;
      if (currentTitle != null) {
         scale = this.density;
         // The title column starts at 61 units and is 238 units wide, between the two buttons; at
         // density 2 that is 122 px from the left, 476 px wide, with text under 46 px tall.
         int left = (int)((float)61 * scale);
         int width = (int)((float)238 * scale);
         int maxHeight = (int)((float)23 * scale);
         // Shrink the title text until it fits within the header height
         for(int textSize = this.fitTextSize(currentTitle, 80, width, 1) - 4; ; --textSize) {
            // Unit 0 is pixels, so the sizes from fitTextSize apply directly.
            this.titleView.setTextSize(0, (float)textSize);
            // An exact width (1073741824) with an unspecified height (0) lets the text wrap, so
            // the measured height reflects every line.
            this.titleView.measure(MeasureSpec.makeMeasureSpec(width, 1073741824), MeasureSpec.makeMeasureSpec(0, 0));
            int measuredHeight = this.titleView.getMeasuredHeight();
            if (measuredHeight < maxHeight) {
               // Centres the title vertically; for example, a header 126 px high and text 40 px
               // high give top 43.
               int top = (this.getHeight() - measuredHeight) / 2;
               this.titleView.layout(left, top, width + left, top + measuredHeight);
               break;
            }
         }
      }

   }

   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      // Width follows the parent's spec, and height is always 63 units whatever heightMeasureSpec
      // asks; the children are not measured here.
      this.setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), (int)(63.0F * this.density));
   }

   public final void setBackButtonEnabled(boolean state) {
      this.backButton.setEnabled(state);
   }

   public final void setBackButtonHidden(boolean state) {
      if (state) {
         // INVISIBLE hides the button but keeps its fixed position and leaves its space empty.
         this.backButton.setVisibility(View.INVISIBLE);
      } else {
         this.backButton.setVisibility(View.VISIBLE);
      }

   }

   public final void setTopButtonHidden(boolean state) {
      if (state) {
         this.topButton.setVisibility(View.INVISIBLE);
      } else {
         this.topButton.setVisibility(View.VISIBLE);
      }

   }

   public final void setCallback(HeaderView.HeaderCallback callback) {
      this.callback = callback;
   }

   public final void setTitle(String title) {
      // Stored so that the next onLayout pass shrinks the new text to fit.
      this.title = title;
      this.titleView.setText(title);
   }

   public interface HeaderCallback {
      void onBackPressed();

      void onTopPressed();
   }
}
