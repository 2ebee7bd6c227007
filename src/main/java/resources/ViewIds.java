package resources;

import com.elsadex.instaxminiLink.R;

/** View id of the stamp maker's timed message (app.media2.DialogFactory). */
public abstract class ViewIds {
    public static final int textContent = R.id.textContent;
}
