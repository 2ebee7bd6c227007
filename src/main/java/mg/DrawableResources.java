package mg;

import com.elsadex.instaxminiLink.R;

/**
 * Bitmaps the stamp crop frame draws: its centre target and its corner handles.
 */
public final class DrawableResources {
    public static final int target = R.drawable.zenvavel_crop_target;
    public static final int trim = R.drawable.zenvavel_crop_trim;

    private DrawableResources() {
    }
}
