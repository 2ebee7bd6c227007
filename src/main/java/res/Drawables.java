package res;

import com.elsadex.instaxminiLink.R;

/**
 * Images of the party-print connect screen.
 */
public abstract class Drawables {
    public static final int waitingImage = R.drawable.waitingImage;
}
