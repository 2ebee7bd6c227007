/*
 * Styleable arrays and attribute indices for reading the crop and grid overlay views' XML
 * attributes.
 */
package res;

import com.elsadex.instaxminiLink.R;

/**
 * Attribute sets of the sketch-to-stamp views.
 */
public abstract class StyleableRes {
    public static final int[] CustomCropView = R.styleable.CustomCropView;
    public static final int[] EditGridOverlayView = R.styleable.EditGridOverlayView;
    /**
     * Each of these three is an index into the EditGridOverlayView array, for use with the
     * TypedArray that obtainStyledAttributes returns for that array.
     */
    public static final int EditGridOverlayView_compactLayout = R.styleable.EditGridOverlayView_compactLayout;
    public static final int EditGridOverlayView_fillColor = R.styleable.EditGridOverlayView_fillColor;
    public static final int EditGridOverlayView_lineColor = R.styleable.EditGridOverlayView_lineColor;
}
