/*
 * Collects view id constants as int fields; four are fixed literals and headerViewId is taken from
 * R.id.
 */
package app.resources;

import com.elsadex.instaxminiLink.R;

public abstract class ViewIds {
    public static final int editOptionsViewId = 2131362279;
    public static final int confirmButtonViewId = 2131362280;
    public static final int qrEditRecyclerViewId = 2131362547;
    public static final int bottomMenuViewId = 2131362925;
    public static final int headerViewId = R.id.headerViewId;
}
