/*
 * Draws a rounded pill with a contact's name and, for connection states, a status label or
 * spinner, and turns taps into connect or disconnect requests. bind copies the contact's name,
 * subtitle and sender state into fields and picks the colors. onLayout then builds the pill
 * background from those fields, shrinks the title to fit and places the children. A transparent
 * full-size button on top handles touches, rewriting the shared state field and calling the
 * ConnectListener. The touch handler uses listener and address, set in bind, and the drawable made
 * in onLayout.
 */
package app.connect;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import app.layout.SimultaneousEditingApp;
import app.resources.StringIds;
import app.resources.StringRes;

/**
 * A pill-shaped connection status view whose colors and controls depend on the connection state.
 */
public final class ConnectStatusView extends RelativeLayout {
    private ConnectListener listener;
    private TextView titleView;
    private ImageView progressIcon;

    private AutoFitTextView subtitleView;
    private ImageButton actionButton;

    /**
     * Rebuilt on every layout; the touch handler recolors this same instance for press feedback.
     */
    private GradientDrawable pillDrawable;
    private String address;
    private String title = "";
    private String textColor;
    private String fillColor = "#FFFFFF";
    /**
     * Read only for CONNECTED and DISCONNECTED, which always take the outlined branch of bind that
     * sets it.
     */
    private String pressedColor = "#FFFFFF";
    private String strokeColor;
    private final String initialFill = "#FFFFFF";
    private boolean hasStroke;
    private float density;
    /**
     * Null until bind runs; the touch handler also moves it to CONNECTING or back to DISCONNECTED.
     */
    private Contact.Sender state;
    private Context context;

    /**
     * Only sets fields and child text and visibility; the colors chosen here are applied to the
     * background and title in onLayout.
     */
    public final void bind(ConnectListener listener, Contact connectInfo) {
        this.listener = listener;
        this.title = connectInfo.getDisplayName();
        this.titleView.setText(this.title);
        this.address = connectInfo.getSubtitle();
        this.state = connectInfo.getSender();
        if (this.state == Contact.Sender.YOU) {
            this.textColor = "#ff4f66";
            this.fillColor = "#ffdce0";
            this.hasStroke = false;
        } else if (this.state == Contact.Sender.OTHER) {
            this.textColor = "#3e404b";
            this.fillColor = "#263e404b";
            this.hasStroke = false;
        } else {
            this.textColor = "#ff4f66";
            this.fillColor = "#ffffff";
            this.pressedColor = "#80ff4f66";
            this.hasStroke = true;
            this.strokeColor = "#ff4f66";
        }

        // CONNECTING sets no text, so the label keeps its old text, though it is hidden below.
        if (this.state == Contact.Sender.CONNECTED) {
            this.subtitleView.setText(this.getResources().getString(StringRes.connected));
        } else if (this.state == Contact.Sender.DISCONNECTED) {
            this.subtitleView.setText(this.getResources().getString(StringRes.disconnected));
        }

        // States other than CONNECTED, DISCONNECTED and CONNECTING leave visibility as it was. A
        // hidden view keeps its place.
        if (this.state != Contact.Sender.CONNECTED && this.state != Contact.Sender.DISCONNECTED) {
            if (this.state == Contact.Sender.CONNECTING) {
                this.subtitleView.setVisibility(View.INVISIBLE);
                this.progressIcon.setVisibility(View.VISIBLE);
            }
        } else {
            this.subtitleView.setVisibility(View.VISIBLE);
            this.progressIcon.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Half the height as radius gives fully round ends, e.g. 80 px tall yields radius 40.
        int cornerRadius = this.getHeight() / 2;
        this.pillDrawable = new GradientDrawable();
        this.pillDrawable.setCornerRadius(cornerRadius);
        this.pillDrawable.setColor(Color.parseColor(this.fillColor));
        if (this.hasStroke) {
            // The stroke is 1 dp rounded down, clamped to 1 px so densities below 1, such as 0.75,
            // still draw an outline.
            this.pillDrawable.setStroke(Math.max((int)(1.0F * this.density), 1), Color.parseColor(this.strokeColor));
        }

        this.setBackground(this.pillDrawable);
        this.titleView.setTextColor(Color.parseColor(this.textColor));
        // Connection states get a narrower title to leave room for the label from 235 dp; at
        // density 2 that is 420 px against 540 px.
        int maxWidth = this.state != Contact.Sender.YOU && this.state != Contact.Sender.OTHER ? (int)(210.0F * this.density) : (int)(270.0F * this.density);
        int minHeight = (int)(16.0F * this.density);
        // Starts at 100 px and drops 1 px per pass until the measured height is under 16 dp, e.g.
        // under 32 px at density 2.
        float textSize = 100.0F;

        // Shrink the title text until its measured height drops below the limit.
        while(true) {
            this.titleView.setTextSize(0, textSize);
            // Width is forced to exactly maxWidth (1073741824 is MeasureSpec.EXACTLY) with height
            // unspecified, so wrapping at that width sets the height.
            this.titleView.measure(MeasureSpec.makeMeasureSpec(maxWidth, 1073741824), MeasureSpec.makeMeasureSpec(0, 0));
            if (minHeight <= this.titleView.getMeasuredHeight()) {
                --textSize;
                continue;
            }

            // The last measured height becomes the title box, centered vertically with a 15 dp
            // left inset.
            minHeight = this.titleView.getMeasuredHeight();
            int paddingLeft = (int)(15.0F * this.density);
            int paddingTop = (this.getHeight() - minHeight) / 2;
            this.titleView.layout(paddingLeft, paddingTop, paddingLeft + maxWidth, paddingTop + minHeight);
            this.titleView.setGravity(3);
            // For YOU and OTHER the label and spinner keep their earlier bounds and visibility.
            if (this.state == Contact.Sender.CONNECTED || this.state == Contact.Sender.DISCONNECTED || this.state == Contact.Sender.CONNECTING) {
                this.subtitleView.setTextColor(Color.parseColor(this.textColor));
                // The label box is fixed at 235–285 dp across and 12–28 dp down, not derived from
                // this view's size.
                this.subtitleView.layout((int)(235.0F * this.density), (int)(12.0F * this.density), (int)(285.0F * this.density), (int)(28.0F * this.density));
                // Fits the label to its own 50 by 16 dp box, leaving the fourth, line-count
                // argument at its default.
                int maxPts = SimultaneousEditingApp.Companion.fitTextSize$default(SimultaneousEditingApp.Companion, this.subtitleView.getText().toString(), 100, new Point(this.subtitleView.getWidth(), this.subtitleView.getHeight()), 0, 8, null);
                this.subtitleView.setTextSize(0, maxPts);
                this.subtitleView.setTextAlignment(3);
                int iconX = (int)(261.0F * this.density);
                // The 24 dp spinner spans 261–285 dp, sharing the label's right edge, so swapping
                // visibility shows one in the other's place.
                this.progressIcon.layout(iconX, (int)(8.0F * this.density), (int)((float)iconX + 24.0F * this.density), (int)(32.0F * this.density));
            }

            // Added last and covering the whole pill, the button sits above the other children and
            // receives every touch.
            this.actionButton.layout(0, 0, this.getWidth(), this.getHeight());
            return;
        }
    }

    public ConnectStatusView(Context context) {
        super(context);
        this.strokeColor = this.fillColor;
        this.textColor = "#000000";
        this.context = context;
        this.initViews();
    }

    private void initViews() {
        // onLayout scales every dp offset by this value.
        this.density = SimultaneousEditingApp.Companion.getScaleFactor(this.context);
        this.titleView = new TextView(this.context);
        this.titleView.setTextSize(10.0F);
        this.addView(this.titleView);
        this.progressIcon = new ImageView(this.context);
        this.progressIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        this.progressIcon.setVisibility(View.INVISIBLE);
        // Glide loads the resource at StringIds.cancelLabelId into the icon, bound to the
        // application context rather than this view's.
        RequestBuilder<Drawable> progressRequest = Glide.with(this.context.getApplicationContext()).load(StringIds.cancelLabelId);
        progressRequest.into(this.progressIcon);
        this.addView(this.progressIcon);
        this.subtitleView = new AutoFitTextView(this.context);
        this.subtitleView.setTextSize(10.0F);
        this.subtitleView.setTextAlignment(3);
        this.subtitleView.setVisibility(View.INVISIBLE);
        this.addView(this.subtitleView);
        this.actionButton = new ImageButton(this.context);
        this.actionButton.setPadding(0, 0, 0, 0);
        this.actionButton.setBackgroundColor(Color.alpha(0));
        this.actionButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public final boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning false in other states, including CONNECTING, leaves the touch
                // unconsumed, so taps during a pending request do nothing.
                if (ConnectStatusView.this.state != Contact.Sender.CONNECTED && ConnectStatusView.this.state != Contact.Sender.DISCONNECTED) {
                    return false;
                } else {
                    switch(motionEvent.getAction()) {
                    // ACTION_DOWN tints the pill with the pressed color.
                    case 0:
                        ConnectStatusView.this.pillDrawable.setColor(Color.parseColor(ConnectStatusView.this.pressedColor));
                        return true;
                    // ACTION_UP shows the spinner, restores the fill, then asks the listener to
                    // act on this address.
                    case 1:
                        ConnectStatusView.this.subtitleView.setVisibility(View.INVISIBLE);
                        ConnectStatusView.this.progressIcon.setVisibility(View.VISIBLE);
                        ConnectStatusView.this.pillDrawable.setColor(Color.parseColor(ConnectStatusView.this.fillColor));
                        if (ConnectStatusView.this.state == Contact.Sender.CONNECTED) {
                            ConnectStatusView.this.listener.onDisconnect(ConnectStatusView.this.address);
                        } else if (ConnectStatusView.this.state == Contact.Sender.DISCONNECTED) {
                            if (!ConnectStatusView.this.listener.onConnect(ConnectStatusView.this.address)) {
                                // Connecting failed: stay disconnected.
                                ConnectStatusView.this.state = Contact.Sender.DISCONNECTED;
                                ConnectStatusView.this.subtitleView.setVisibility(View.VISIBLE);
                                ConnectStatusView.this.progressIcon.setVisibility(View.INVISIBLE);
                                return true;
                            }
                        }

                        // Reached after a disconnect request or an accepted connect; the label
                        // stays hidden until a later bind sets a connection state.
                        ConnectStatusView.this.state = Contact.Sender.CONNECTING;
                        return true;
                    // ACTION_CANCEL only undoes the pressed tint.
                    case 3:
                        ConnectStatusView.this.pillDrawable.setColor(Color.parseColor(ConnectStatusView.this.fillColor));
                        return true;
                    default:
                        return false;
                    }
                }
            }
        });
        this.addView(this.actionButton);
    }

    /**
     * Takes the spec sizes as given and measures no children; the title is measured in onLayout.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        this.setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    /**
     * onConnect's result decides whether the view reverts to DISCONNECTED; both calls get the
     * bound contact's subtitle as the address.
     */
    public interface ConnectListener {
        boolean onConnect(String address);

        boolean onDisconnect(String address);
    }
}
