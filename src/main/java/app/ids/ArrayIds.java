package app.ids;

import com.elsadex.instaxminiLink.R;

/** Arrays under the names the colour picker uses. */
public final class ArrayIds {
    public static final int colors_array = R.array.colors_array;

    private ArrayIds() {
    }
}
