/*
 * Static drawable ids for the undo, redo and revert buttons, each with a disabled (off) and an
 * enabled (on) image.
 */
package res;

import com.elsadex.instaxminiLink.R;

/**
 * Undo, redo and revert button images of the sketch-to-stamp editor.
 */
public abstract class DrawableResources {
    public static final int redoDisabled = R.drawable.zenvavel_redo_off;
    public static final int redoEnabled = R.drawable.zenvavel_redo_on;
    public static final int revertDisabled = R.drawable.zenvavel_revert_off;
    public static final int revertEnabled = R.drawable.zenvavel_revert_on;
    public static final int undoDisabled = R.drawable.zenvavel_undo_off;
    public static final int undoEnabled = R.drawable.zenvavel_undo_on;
    /**
     * The next six fields repeat the six above under underscore names: redo_off is the same id as
     * redoDisabled, undo_on the same as undoEnabled, and so on, so either name gives the same
     * image.
     */
    public static final int redo_off = R.drawable.zenvavel_redo_off;
    public static final int redo_on = R.drawable.zenvavel_redo_on;
    public static final int revert_off = R.drawable.zenvavel_revert_off;
    public static final int revert_on = R.drawable.zenvavel_revert_on;
    public static final int undo_off = R.drawable.zenvavel_undo_off;
    public static final int undo_on = R.drawable.zenvavel_undo_on;
}
