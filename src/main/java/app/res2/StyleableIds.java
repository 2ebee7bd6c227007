package app.res2;

import com.elsadex.instaxminiLink.R;

/**
 * Attribute set of the crop image view.
 */
public abstract class StyleableIds {
    public static final int[] CustomImageView = R.styleable.CustomImageView;
}
