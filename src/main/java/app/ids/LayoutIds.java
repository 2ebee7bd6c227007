package app.ids;

import com.elsadex.instaxminiLink.R;

/** Layouts under the names the colour, brush-size and eraser pickers use. */
public final class LayoutIds {
    public static final int fragment_color_picker = R.layout.fragment_color_picker;
    public static final int fragment_brush_size = R.layout.fragment_brush_size;
    public static final int fragment_eraser = R.layout.fragment_eraser;
    public static final int color_item = R.layout.color_item;
    public static final int eraser_item = R.layout.eraser_item;

    private LayoutIds() {
    }
}
