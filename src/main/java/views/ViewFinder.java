package views;

import android.view.View;
import android.view.ViewGroup;

/**
 * Look-up used by the hand-written view bindings: the view with the id among rootView's
 * descendants, rootView itself not counted. Null when rootView is not a group or has no such view.
 */
public final class ViewFinder {
    private ViewFinder() {
    }

    public static View findChildViewById(View rootView, int id) {
        if (!(rootView instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) rootView;
        for (int i = 0; i < group.getChildCount(); i++) {
            View found = group.getChildAt(i).findViewById(id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
