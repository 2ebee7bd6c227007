/*
 * Maps the picker screens' view names onto the generated R.id values, so callers refer to these
 * views through this class rather than through R.
 */
package app.ids;

import com.elsadex.instaxminiLink.R;

/** View ids under the names the colour, brush-size and eraser pickers use. */
public final class ViewIds {
    public static final int color_list = R.id.color_list;
    public static final int color_image = R.id.color_image;
    public static final int color_container = R.id.color_container;
    public static final int color_badge = R.id.color_badge;
    public static final int eraser_list = R.id.eraser_list;
    public static final int eraser_image = R.id.eraser_image;
    public static final int eraser_container = R.id.eraser_container;
    public static final int seekBar = R.id.seekBar;

    /**
     * Private constructor: the class holds only constants and is never instantiated.
     */
    private ViewIds() {
    }
}
