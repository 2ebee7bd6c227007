/*
 * Holds the views of the arc_menu layout so callers reach them by field instead of by id. The
 * static inflate method is the only way to build one. It inflates the layout and optionally adds
 * it to a parent, and the private constructor then looks up each view once under the root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.elsadex.instaxminiLink.weldevikAir.R;

/** Views of the arc_menu layout, looked up by id. */
public final class ArcMenuBinding {
    private final View rootView;
    public final ConstraintLayout arcMenu;
    public final ConstraintLayout animationLayout;
    public final ConstraintLayout activeToolButtonLayout;
    public final ImageView activeToolButtonLayoutBackground;
    public final ImageView btnOpenClose;
    public final ConstraintLayout innerToolsLayout;
    public final ImageView innerToolsLayoutBackground;
    public final View innerToolsCenter;
    public final ConstraintLayout outerToolsLayout;
    public final ImageView outerToolsLayoutBackground;
    public final View outerToolsCenter;

    private ArcMenuBinding(View root) {
        rootView = root;
        // The root itself is the arcMenu field; the cast throws ClassCastException if the layout's
        // root is not a ConstraintLayout.
        arcMenu = (ConstraintLayout) root;
        // findViewById returns null for an id the layout lacks, so these fields can be null rather
        // than failing here.
        animationLayout = root.findViewById(R.id.animationLayout);
        activeToolButtonLayout = root.findViewById(R.id.activeToolButtonLayout);
        activeToolButtonLayoutBackground = root.findViewById(R.id.activeToolButtonLayoutBackground);
        btnOpenClose = root.findViewById(R.id.btnOpenClose);
        innerToolsLayout = root.findViewById(R.id.innerToolsLayout);
        innerToolsLayoutBackground = root.findViewById(R.id.innerToolsLayoutBackground);
        innerToolsCenter = root.findViewById(R.id.innerToolsCenter);
        outerToolsLayout = root.findViewById(R.id.outerToolsLayout);
        outerToolsLayoutBackground = root.findViewById(R.id.outerToolsLayoutBackground);
        outerToolsCenter = root.findViewById(R.id.outerToolsCenter);
    }

    public static ArcMenuBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating against parent without attaching gives the root layout parameters from parent;
        // it is then added by hand only when asked.
        View root = inflater.inflate(R.layout.arc_menu, parent, false);
        // parent must be non-null when attachToParent is true.
        if (attachToParent) {
            parent.addView(root);
        }
        return new ArcMenuBinding(root);
    }

    public View getRoot() {
        return rootView;
    }
}
