/*
 * A fixed-size card, 300 × 150 dp at the app's scale factor, that shows a photo-count label, a
 * one-based number badge, two images named by a Layout2 and a small frame icon, all under a
 * transparent button. bind fills in the label and images, and onLayout puts every child at fixed
 * offsets and shrinks the label text to fit. An accepted tap marks the card selected, recolours it
 * and reports its number to the listener. After that the card ignores taps until the owner calls
 * setSelected(false). Taps are also dropped when no listener is set or while the shared 250 ms
 * lock is held.
 */
package app.solreza;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.resources.DrawableIds;
import app.resources.StringRes;

import app.layout.Layout2;
import app.layout.SimultaneousEditingApp;

public final class CountCardView extends RelativeLayout {

    private final Context context;
    private final float density;
    private TextView countText;
    private ImageView numberIcon;
    private ImageView photoIcon;
    private ImageView extraIcon;
    private ImageView frameIcon;
    private ImageButton clickButton;

    /**
     * Opaque RGB fills parsed with Color.parseColor: normalColor is for an unselected card, and
     * selectedColor is used after a tap or setSelected(true).
     */
    private final String normalColor = "#FF4F66";
    private final String selectedColor = "#FF8494";
    /**
     * An accepted tap or setSelected sets this flag; while it is true the click handler returns
     * early, so only setSelected(false) lets the card take taps again.
     */
    private boolean selected;

    // Shared by all instances: blocks further clicks for 250 ms after one is accepted.
    private static boolean clickLocked = false;

    private GradientDrawable cardBackground;
    private Layout2 photoDef;
    private int number;

    private OnCountClickListener callback;

    public interface OnCountClickListener {
        void onCountClick(int cardNum);
    }

    public final void setCallback(OnCountClickListener onCountClickListener) {
        callback = onCountClickListener;
    }

    public CountCardView(Context mContext) {
        super(mContext);
        this.context = mContext;
        // Every dp offset and size in onLayout and onMeasure is multiplied by density; with a
        // factor of 2, the 300 dp width becomes 600 px.
        this.density = SimultaneousEditingApp.Companion.getScaleFactor(this.context);
        initViews();
    }

    public final void bind(int number, Layout2 def) {
        this.photoDef = def;
        this.number = number;

        // The label is the SELECTLAYOUTVIEW_PHOTOS string, with the Layout2's photo count put into
        // it by String.format.
        this.countText.setText(
                String.format(this.getResources().getString(StringRes.SELECTLAYOUTVIEW_PHOTOS), def.getPhotoCount())
        );

        // Badges are one-based, so number 0 loads icon_solreza_num_pink_01.
        int ni = this.getResources().getIdentifier(String.format("icon_solreza_num_pink_%02d", this.number+1), "drawable", this.context.getPackageName());
        this.numberIcon.setImageResource(ni);

        // getIdentifier looks up a drawable by the name the Layout2 supplies, and returns 0 when
        // no drawable has that name.
        int pi = this.getResources().getIdentifier(this.photoDef.getIconName(), "drawable", this.context.getPackageName());
        this.photoIcon.setImageResource(pi);

        int ei = this.getResources().getIdentifier(this.photoDef.getPreviewName(), "drawable", this.context.getPackageName());
        this.extraIcon.setImageResource(ei);

    }

    private void initViews() {
        this.cardBackground = new GradientDrawable();

        this.countText = new TextView(this.context);
        this.countText.setTextColor(Color.WHITE);
        this.countText.setTextAlignment(TEXT_ALIGNMENT_TEXT_START);
        this.addView(this.countText);

        this.numberIcon = new ImageView(this.context);
        this.numberIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        this.addView(this.numberIcon);

        this.photoIcon = new ImageView(this.context);
        this.photoIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        this.addView(this.photoIcon);

        this.extraIcon = new ImageView(this.context);
        this.extraIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        this.addView(this.extraIcon);

        this.frameIcon = new ImageView(this.context);
        this.frameIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        this.frameIcon.setImageResource(DrawableIds.frame_icon);
        this.addView(this.frameIcon);

        this.clickButton = new ImageButton(this.context);
        this.clickButton.setPadding(0, 0, 0, 0);
        this.clickButton.setBackgroundColor(Color.TRANSPARENT);
        this.clickButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        // The checks run in this order: shared lock, missing listener, already
                        // selected; any one of them drops the tap with no colour change.
                        if(clickLocked){
                            return;
                        }
                        if(callback == null){
                            return;
                        }
                        if(selected){
                            return;
                        }

                        // A Runnable posted on this thread's Looper releases the lock 250 ms
                        // later, so in that window a tap on any card of this class is dropped.
                        clickLocked = true;
                        new Handler().postDelayed(
                                new Runnable() {
                                    @Override
                                    public final void run() {
                                        clickLocked = false;
                                    }
                                }, 250
                        );

                        // The card is selected and recoloured before the callback runs, so the
                        // listener already sees it selected and can call setSelected(false) on the
                        // other cards.
                        selected = true;
                        cardBackground.setColor(Color.parseColor(selectedColor));

                        callback.onCountClick(getmNumber());

                    }
                }
        );
        // It is added last so it lies above the icons and gets taps anywhere on the card.
        this.addView(this.clickButton);

    }

    public final int getmNumber() {
        return number;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        this.cardBackground.setCornerRadius(
                15 * this.density
        );
        this.setBackground(this.cardBackground);

        this.countText.layout(
                (int)( 39 * this.density ),
                (int)( 14 * this.density ),
                (int)( 140 * this.density ),
                (int)( 30 * this.density )
        );

        // Shrink the label's text so it fits inside its laid-out bounds.
        Point cp = new Point((this.countText.getWidth()), (this.countText.getHeight() - (int)( 2 * this.density )));
        // At a factor of 2 the label spans 280−78 = 202 px and 60−28 = 32 px, so the fit area is
        // 202 × 28 px after 4 px of height is removed; the returned size is applied in pixels, not
        // sp.
        int cfs = SimultaneousEditingApp.Companion.fitTextSize$default(
                SimultaneousEditingApp.Companion,
                this.countText.getText().toString(),
                50,
                cp,
                0, 8, null
        );
        this.countText.setTextSize(TypedValue.COMPLEX_UNIT_PX, cfs);

        // The badge is a 24 × 24 dp square, 10 dp in from the top-left corner.
        this.numberIcon.layout(
                (int)( 10 * this.density ),
                (int)( 10 * this.density ),
                (int)( 34 * this.density),
                (int)( 34 * this.density )
        );

        this.photoIcon.layout(
                (int)( 30 * this.density ),
                (int)( 48 * this.density ),
                (int)( 92 * this.density),
                (int)( 130 * this.density )
        );

        // extraIcon runs from 140 dp to the full 300 dp width and fills the whole 150 dp height.
        this.extraIcon.layout(
                (int)( 140 * this.density ),
                0,
                (int)( 300 * this.density),
                (int)( 150 * this.density )
        );

        this.frameIcon.layout(
                (int)( 114 * this.density ),
                (int)( 77 * this.density ),
                (int)( 138 * this.density ),
                (int)( 101 * this.density )
        );

        // The button spans the whole card, using the size set in onMeasure.
        this.clickButton.layout(0, 0, getWidth(), getHeight());

    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        setMeasuredDimension(
                (int) ( 300 * this.density ),
                (int) ( 150 * this.density )
        );
    }

    @Override
    public void setSelected(boolean mSelected) {
        this.selected = mSelected;

        if (this.selected) {
            cardBackground.setColor(Color.parseColor(selectedColor));
        } else {
            cardBackground.setColor(Color.parseColor(normalColor));
        }
    }

}
