/*
 * Shows one of two stacked image buttons that switch editing on and off, and keeps the current
 * state in status. Tapping the enable button switches to the on state and calls onEditStart;
 * tapping the disable button switches back and calls onEditStop. setStatus changes the visible
 * button and the flag without calling the listener, and taps do nothing until setCallback supplies
 * a listener.
 */
package app.editor;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.layout.SimultaneousEditingApp;
import app.resources.DrawableIds;

public final class ToggleButtonView extends RelativeLayout {
    private ImageButton enableButton;
    private ImageButton disableButton;
    /**
     * true while the disable button is showing, that is, after an edit has started.
     */
    private boolean status;
    private final Context context;
    private  ToggleListener callback;
    private float scale;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Both buttons cover the whole view, and only their visibility decides which one receives
        // taps.
        this.enableButton.layout(0, 0, this.getWidth(), this.getHeight());
        this.disableButton.layout(0, 0, this.getWidth(), this.getHeight());
    }

    /**
     * Changes the state without calling the listener, so it can mirror a state that was set
     * elsewhere.
     */
    public final void setStatus(boolean status) {
        this.status = status;
        if (status) {
            this.disableButton.setVisibility(View.VISIBLE);
            this.enableButton.setVisibility(View.INVISIBLE);
        } else {
            this.disableButton.setVisibility(View.INVISIBLE);
            this.enableButton.setVisibility(View.VISIBLE);
        }

    }

    public final boolean getStatus() {
        return this.status;
    }

    public final void setCallback(ToggleListener callback) {
        this.callback = callback;
    }

    public ToggleButtonView( Context mContext) {
        super(mContext);
        this.context = mContext;
        this.initButtons();
    }

    private final void initButtons() {
        SimultaneousEditingApp.Companion companion = SimultaneousEditingApp.Companion;
        this.scale = companion.getScaleFactor(this.context);
        this.enableButton = new ImageButton(this.context);
        this.enableButton.setPadding(0, 0, 0, 0);
        // Color.alpha(0) returns 0, a fully transparent colour, so only the icon shows.
        this.enableButton.setBackgroundColor(Color.alpha(0));
        this.enableButton.setScaleType(ImageView.ScaleType.FIT_XY);
        this.enableButton.setImageResource(DrawableIds.ENABLE_ICON);
        this.enableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick( View it) {
                // With no listener set, the tap does nothing, not even the visual switch.
                if(ToggleButtonView.this.callback==null) return;

                status = true;
                disableButton.setVisibility(View.VISIBLE);
                enableButton.setVisibility(View.INVISIBLE);
                // The state and the visibility change before the listener runs, so getStatus
                // already returns true inside onEditStart.
                callback.onEditStart();
            }
        });
        this.addView(this.enableButton);
        this.disableButton = new ImageButton(this.context);
        this.disableButton.setPadding(0, 0, 0, 0);
        this.disableButton.setBackgroundColor(Color.alpha(0));
        this.disableButton.setScaleType(ImageView.ScaleType.FIT_XY);
        this.disableButton.setImageResource(DrawableIds.DISABLE_ICON);
        this.disableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick( View it) {
                if(ToggleButtonView.this.callback==null) return;

                status=false;
                disableButton.setVisibility(View.INVISIBLE);
                enableButton.setVisibility(View.VISIBLE);
                // status is already false here, so getStatus returns false inside onEditStop.
                callback.onEditStop();
            }
        });
        this.addView(this.disableButton);
        // Starts in the off state: the enable button shows and status is false.
        this.disableButton.setVisibility(View.INVISIBLE);
    }


    /**
     * Receives one call for each tap that changes the state.
     */
    public interface ToggleListener {
        void onEditStart();
        void onEditStop();
    }
}
