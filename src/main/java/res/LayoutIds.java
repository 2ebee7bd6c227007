package res;

import com.elsadex.instaxminiLink.R;

/**
 * Layouts of the sketch-to-stamp screens.
 */
public abstract class LayoutIds {
    public static final int activityEditImage = R.layout.activityEditImage;
    public static final int activity_zenvavel_still = R.layout.activity_zenvavel_still;
    public static final int customCropView = R.layout.customCropView;
    public static final int linkIntegration = R.layout.linkIntegration;
    public static final int uCropImageView = R.layout.uCropImageView;
}
