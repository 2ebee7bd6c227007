package app.ids;

import com.elsadex.instaxminiLink.R;

/** Drawables under the names the picker lists use. */
public final class DrawableResources {
    public static final int item_background = R.drawable.item_background;
    public static final int item_background_selected = R.drawable.item_background_selected;

    private DrawableResources() {
    }
}
