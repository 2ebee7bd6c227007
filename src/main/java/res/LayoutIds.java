/*
 * Static layout resource ids of the editor, crop, link and still screens; each value is only a
 * layout id, to be inflated with a Context, and holds no views.
 */
package res;

import com.elsadex.instaxminiLink.R;

/**
 * Layouts of the sketch-to-stamp screens.
 */
public abstract class LayoutIds {
    public static final int activityEditImage = R.layout.zenvavel_edit_image;
    public static final int customCropView = R.layout.zenvavel_custom_crop_view;
    public static final int linkIntegration = R.layout.zenvavel_link_integration;
    public static final int uCropImageView = R.layout.zenvavel_ucrop_image_view;
    public static final int activity_zenvavel_still = R.layout.zenvavel_still;
}
