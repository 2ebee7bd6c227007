package res;

import com.elsadex.instaxminiLink.R;

/**
 * Undo, redo and revert button images of the sketch-to-stamp editor.
 */
public abstract class DrawableResources {
    public static final int redoDisabled = R.drawable.redoDisabled;
    public static final int redoEnabled = R.drawable.redoEnabled;
    public static final int redo_off = R.drawable.redo_off;
    public static final int redo_on = R.drawable.redo_on;
    public static final int revertDisabled = R.drawable.revertDisabled;
    public static final int revertEnabled = R.drawable.revertEnabled;
    public static final int revert_off = R.drawable.revert_off;
    public static final int revert_on = R.drawable.revert_on;
    public static final int undoDisabled = R.drawable.undoDisabled;
    public static final int undoEnabled = R.drawable.undoEnabled;
    public static final int undo_off = R.drawable.undo_off;
    public static final int undo_on = R.drawable.undo_on;
}
