/*
 * Binds the four required views of the component_custom_toggle_button layout to final fields.
 * inflate builds the tree and optionally attaches it, then calls bind. bind looks up each ID in a
 * fixed order and throws, naming the first missing ID, before it constructs.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.elsadex.instaxminiLink.weldevikAir.R;

import views.ViewFinder;

/**
 * Exposes no getRoot and no one-argument inflate; rootView is stored but can only be read inside
 * this class.
 */
public final class ComponentCustomToggleButtonBinding {
    private final ConstraintLayout rootView;
    public final ConstraintLayout constraintLayout;
    public final ImageView toggleImageCursor;
    public final ImageView toggleImageLeft;
    public final ImageView toggleImageRight;

    private ComponentCustomToggleButtonBinding(ConstraintLayout rootView,
                                               ConstraintLayout constraintLayout, ImageView toggleImageCursor,
                                               ImageView toggleImageLeft, ImageView toggleImageRight) {
        this.rootView = rootView;
        this.constraintLayout = constraintLayout;
        this.toggleImageCursor = toggleImageCursor;
        this.toggleImageLeft = toggleImageLeft;
        this.toggleImageRight = toggleImageRight;
    }

    /**
     * parent must be non-null when attachToParent is true. Inflating with attachToRoot false
     * returns the inflated root, so bind receives that root rather than parent.
     */
    public static ComponentCustomToggleButtonBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.component_custom_toggle_button, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * id tracks the current lookup, so the throw names the first missing view in the order
     * constraintLayout, toggleImageCursor, toggleImageLeft, toggleImageRight.
     */
    public static ComponentCustomToggleButtonBinding bind(View rootView) {
        int id = R.id.constraintLayout;
        ConstraintLayout constraintLayout = (ConstraintLayout) ViewFinder.findChildViewById(rootView, id);
        if (constraintLayout != null) {
            id = R.id.toggleImageCursor;
            ImageView toggleImageCursor = (ImageView) ViewFinder.findChildViewById(rootView, id);
            if (toggleImageCursor != null) {
                id = R.id.toggleImageLeft;
                ImageView toggleImageLeft = (ImageView) ViewFinder.findChildViewById(rootView, id);
                if (toggleImageLeft != null) {
                    id = R.id.toggleImageRight;
                    ImageView toggleImageRight = (ImageView) ViewFinder.findChildViewById(rootView, id);
                    if (toggleImageRight != null) {
                        // rootView is cast to ConstraintLayout only after all four lookups
                        // succeed; a root of another class throws ClassCastException here.
                        return new ComponentCustomToggleButtonBinding((ConstraintLayout) rootView,
                                constraintLayout, toggleImageCursor, toggleImageLeft, toggleImageRight);
                    }
                }
            }
        }
        // Reached only on a null lookup; the message carries the resource name of the ID that
        // failed.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
