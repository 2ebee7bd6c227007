/*
 * A fixed 73 × 97 dp tile that shows a Layout2 thumbnail at full size, a one-based number badge in
 * its top-left corner and a transparent button over the whole tile. bind loads both images by
 * drawable name, and onLayout places them. A tap that passes the shared 250 ms lock, finds a
 * listener set and finds the tile unselected turns the background to the selected colour and
 * reports the tile's number. Later taps are ignored until the owner calls setSelected(false).
 */
package app.solreza;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.layout.Layout2;
import app.layout.SimultaneousEditingApp;

public final class PhotoNumberView extends RelativeLayout {

    private final Context context;
    private final float density;
    private int number;
    private ImageView iconOverlay;
    private ImageView numberIcon;
    private ImageButton clickButton;
    private Layout2 def;

    /**
     * Both colours are applied with setBackgroundColor; the grey normalColor appears only once
     * setSelected(false) has been called.
     */
    private final String selectedColor = "#FF8494";
    private final String normalColor = "#CCCCCC";
    /**
     * An accepted tap or setSelected sets this flag; while it is true the click handler drops
     * every tap.
     */
    private boolean selected;

    // Shared by all instances: blocks further clicks for 250 ms after one is accepted.
    private static boolean clickLocked = false;

    private OnNumberClickListener callback;

    public interface OnNumberClickListener {
        void onNumberClick(int number);
    }

    public final void setCallback(OnNumberClickListener onNumberClickListener) {
        callback = onNumberClickListener;
    }

    public PhotoNumberView(Context mContext) {
        super(mContext);
        this.context = mContext;
        this.density = SimultaneousEditingApp.Companion.getScaleFactor(this.context);
        initViews();
    }

    public final void bind(int number, Layout2 def) {
        this.def = def;
        this.number = number;

        // Badges are looked up by name and are one-based. Number 0 loads icon_solreza_num_pink_01,
        // and number 9 loads icon_solreza_num_pink_10.
        int ni = this.getResources().getIdentifier(String.format("icon_solreza_num_pink_%02d", this.number+1), "drawable", this.context.getPackageName());
        this.numberIcon.setImageResource(ni);

        // The thumbnail drawable is found by the name Layout2 gives; getIdentifier returns 0 if no
        // drawable has that name.
        int id = this.getResources().getIdentifier(this.def.getThumbnailName(), "drawable", this.context.getPackageName());
        this.iconOverlay.setImageResource(id);

    }

    private void initViews() {
        // It is added first, so the badge and the button draw over the thumbnail.
        this.iconOverlay = new ImageView(this.context);
        this.iconOverlay.setScaleType(ImageView.ScaleType.FIT_XY);
        this.addView(this.iconOverlay);

        this.numberIcon = new ImageView(this.context);
        this.numberIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        this.addView(this.numberIcon);

        this.clickButton = new ImageButton(this.context);
        this.clickButton.setPadding(0, 0, 0, 0);
        this.clickButton.setBackgroundColor(Color.TRANSPARENT);
        this.clickButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        if(clickLocked){
                            return;
                        }
                        if(callback == null){
                            return;
                        }
                        if(selected){
                            return;
                        }

                        // A Runnable posted on this thread's Looper clears the shared lock after
                        // 250 ms; until then every tile of this class drops taps.
                        clickLocked = true;
                        new Handler().postDelayed(
                                new Runnable() {
                                    @Override
                                    public final void run() {
                                        clickLocked = false;
                                    }
                                }, 250
                        );

                        // The flag and colour are set before the callback, so the listener can
                        // reset the other tiles with setSelected(false) while this one stays
                        // selected.
                        selected = true;
                        setBackgroundColor(Color.parseColor(selectedColor));

                        callback.onNumberClick(getNumber());

                    }
                }
        );
        this.addView(this.clickButton);

    }

    public final int getNumber() {
        return number;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // RelativeLayout places the children first, and the layout calls below then set the
        // positions of all three.
        super.onLayout(changed, left, top, right, bottom);

        int w = getWidth();
        int h = getHeight();

        // The badge is a 25 × 25 dp square, 5 dp in from the top-left.
        this.numberIcon.layout(
                (int)( 5 * this.density ),
                (int)( 5 * this.density ),
                (int)( 30 * this.density),
                (int)( 30 * this.density )
        );

        this.iconOverlay.layout(0, 0, w, h);
        this.clickButton.layout(0, 0, w, h);

    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // super.onMeasure still measures the children; the tile's own size is then replaced with a
        // fixed 73 × 97 dp, for example 146 × 194 px at a factor of 2.
        super.onMeasure(widthSpec, heightSpec);

        setMeasuredDimension(
                (int) ( 73 * this.density ),
                (int) ( 97 * this.density )
        );

    }

    @Override
    public void setSelected(boolean mSelected) {

        // This only records the flag and sets the background colour; it does not fire the
        // listener.
        this.selected = mSelected;

        if (this.selected) {
            this.setBackgroundColor(Color.parseColor(selectedColor));
        } else {
            this.setBackgroundColor(Color.parseColor(normalColor));
        }

    }

}
