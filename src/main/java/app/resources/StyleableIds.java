package app.resources;

import com.elsadex.instaxminiLink.R;

/**
 * Attribute set of the party-print header view.
 */
public abstract class StyleableIds {
    public static final int[] HeaderView = R.styleable.HeaderView;
    public static final int HeaderView_title = R.styleable.HeaderView_title;
}
