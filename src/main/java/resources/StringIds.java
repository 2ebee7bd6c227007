package resources;

import com.elsadex.instaxminiLink.R;

/** Texts of the stamp maker's start-over question (app.media2.DialogFactory.createYesNoDialog). */
public abstract class StringIds {
    public static final int title = R.string.revert_title;
    public static final int message = R.string.revert_message;
    public static final int positive = R.string.ok;
    public static final int negative = R.string.cancel;
}
