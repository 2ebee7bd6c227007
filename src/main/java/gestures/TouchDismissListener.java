package gestures;

import android.view.MotionEvent;
import android.view.View;

/**
 * Dismisses a view on a touch gesture: when the finger is lifted, the callback is asked whether
 * the token may go and, if so, told to dismiss it.
 */
public final class TouchDismissListener implements View.OnTouchListener {

    /** Decides on and performs the dismissal. */
    public interface TouchCallback {
        boolean canDismiss(Object token);

        void onDismiss(View view, Object token);
    }

    private final View view;
    private final Object token;
    private final TouchCallback callback;

    public TouchDismissListener(View view, Object token, TouchCallback callback) {
        this.view = view;
        this.token = token;
        this.callback = callback;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && callback.canDismiss(token)) {
            callback.onDismiss(view, token);
        }
        return true;
    }
}
