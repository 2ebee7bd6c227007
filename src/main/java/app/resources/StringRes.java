package app.resources;

import com.elsadex.instaxminiLink.R;

/**
 * String ids of the party-print screens, by the names their code uses.
 */
public final class StringRes {
    public static final int you = R.string.se_you;
    public static final int other = R.string.se_other;

    private StringRes() {
    }
}
