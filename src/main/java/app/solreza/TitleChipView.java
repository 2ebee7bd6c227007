/*
 * A text chip that takes whatever size its parent gives it, with a background whose fill, outline
 * and text colour show an unselected, pressed or selected state. setTitle stores the text, and
 * onLayout places it and fits its size. Touches on a transparent button over the chip drive the
 * states: a press shows the translucent accent, a release selects the chip and calls the listener,
 * and a cancel goes back to the unselected colours. While the chip is selected or has no listener,
 * every touch is consumed with no change, until the owner calls setSelected(false).
 */
package app.solreza;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import app.layout.SimultaneousEditingApp;

public final class TitleChipView extends RelativeLayout {

    private final Context context;
    private final float density;

    private final String selectedBackgroundColor = "#FF4F66";
    /**
     * This is ARGB form: the leading 80 makes the accent about half opaque while the chip is
     * pressed.
     */
    private final String pressedBackgroundColor = "#80FF4F66";
    private final String unselectedBackgroundColor = "#FFFFFF";

    private final String selectedTextColor = "#FFFFFF";
    private final String unselectedTextColor = "#FF4F66";

    public interface OnChipClickListener {
        void onChipClick();
    }

    private OnChipClickListener callback;
    private TextView titleView;
    private ImageButton clickButton;
    private GradientDrawable background;
    /**
     * onLayout fits the text size to this stored value, so setTitle needs to run before the chip
     * is laid out.
     */
    private String title;

    private boolean selected;

    public final void setCallback(OnChipClickListener onChipClickListener) {
        callback = onChipClickListener;
    }

    public TitleChipView(Context mContext) {
        super(mContext);
        this.context = mContext;
        this.density = SimultaneousEditingApp.Companion.getScaleFactor(this.context);
        initViews();
    }

    public final void setTitle(String title) {
        this.title = title;

        this.titleView.setText(this.title);

    }

    private void initViews() {
        this.background = new GradientDrawable();

        // This one GradientDrawable is recoloured in place for every state and then set as the
        // background again.
        this.setBackground(this.background);

        this.titleView = new AppCompatTextView(this.context);
        // This is the starting size in sp; onLayout replaces it with a fitted size in pixels.
        titleView.setTextSize(10.0F);
        this.titleView.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        this.titleView.setGravity(Gravity.CENTER_VERTICAL);
        this.addView(this.titleView);

        this.clickButton = new ImageButton(this.context);
        this.clickButton.setPadding(0, 0, 0, 0);
        this.clickButton.setBackgroundColor(Color.TRANSPARENT);
        // A touch listener is used so the pressed colour can show on ACTION_DOWN; returning true
        // consumes the event, so the button's own click handling never runs.
        this.clickButton.setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public final boolean onTouch(View view, MotionEvent motionEvent) {
                        // With no listener, or when the chip is already selected, the touch is
                        // consumed and nothing changes.
                        if(callback == null){
                            return true;
                        }

                        if(selected){
                            return true;
                        }

                        switch(motionEvent.getAction()){
                            case MotionEvent.ACTION_DOWN:
                                background.setColor(Color.parseColor(pressedBackgroundColor));
                                titleView.setTextColor(Color.parseColor(selectedTextColor));
                                setBackground(background);
                                return true;
                            // ACTION_UP selects the chip without checking where the finger was
                            // lifted.
                            case MotionEvent.ACTION_UP:
                                background.setColor(Color.parseColor(selectedBackgroundColor));
                                // The stroke is at least 1 px: at density 0.75 the cast gives 0,
                                // so 1 is used, and at density 3 it is 3 px.
                                background.setStroke(Math.max( (int)( 1 * density ), 1), Color.parseColor(selectedBackgroundColor));
                                setBackground(background);
                                titleView.setTextColor(Color.parseColor(selectedTextColor));

                                // The flag is set before the callback runs, so the callback may
                                // still call setSelected(false) on this chip.
                                selected = true;
                                callback.onChipClick();

                                return true;
                            // A cancel sets the fill and text back to the unselected colours but
                            // leaves any earlier stroke as it was.
                            case MotionEvent.ACTION_CANCEL:
                                background.setColor(Color.parseColor(unselectedBackgroundColor));
                                titleView.setTextColor(Color.parseColor(unselectedTextColor));
                                setBackground(background);
                                return true;
                            // Other actions, such as ACTION_MOVE, return false and change nothing.
                            default:
                                return false;
                        }

                    }
                }
        );
        this.addView(this.clickButton);

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        this.titleView.layout(
                (int)( 15 * this.density ),
                (int)( 10 * this.density ),
                (int)( 165 * this.density ),
                (int)( 30 * this.density )
        );

        // Shrink the title's text so it fits inside its laid-out bounds.
        Point tp = new Point((this.titleView.getWidth()), (this.titleView.getHeight() - (int)( 2 * this.density )));
        // The fit uses the stored title, not the TextView's text, within 300 × 36 px at a factor
        // of 2, and the result is applied in pixels.
        int tfs = SimultaneousEditingApp.Companion.fitTextSize$default(
                SimultaneousEditingApp.Companion,
                this.title,
                100,
                tp,
                0, 8, null
        );
        this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tfs);

        this.clickButton.layout(0, 0, getWidth(), getHeight());

    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // The chip takes the sizes from the parent's specs whatever their mode, so its size is set
        // entirely by the parent.
        setMeasuredDimension(
                View.MeasureSpec.getSize(widthSpec),
                View.MeasureSpec.getSize(heightSpec)
        );
    }

    @Override
    public void setSelected(boolean mSelected) {

        this.selected = mSelected;

        // Both branches keep the accent outline, so an unselected chip is white with an accent
        // border and accent text; unlike a tap, this never calls the listener.
        if (this.selected) {
            this.background.setColor(Color.parseColor(selectedBackgroundColor));
            this.background.setStroke(Math.max( (int)( 1 * density ), 1), Color.parseColor(selectedBackgroundColor));
            this.setBackground(background);
            this.titleView.setTextColor(Color.parseColor(selectedTextColor));

        } else {
            this.background.setColor(Color.parseColor(unselectedBackgroundColor));
            this.background.setStroke(Math.max( (int)( 1 * density ), 1), Color.parseColor(selectedBackgroundColor));
            this.setBackground(background);
            this.titleView.setTextColor(Color.parseColor(unselectedTextColor));

        }

    }

}
