package res;

import com.elsadex.instaxminiLink.R;

/**
 * Attribute sets of the shared custom views.
 */
public abstract class Styleables {
    public static final int[] BorderTextView = R.styleable.BorderTextView;
    public static final int[] CurvedTextView = R.styleable.CurvedTextView;
    public static final int[] RoundedShadowView = R.styleable.RoundedShadowView;
}
