/*
 * An ImageView that adds no behaviour; its only constructor is the one layout inflation calls.
 */
package jp.co.elsadex.zenvavel.still.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public final class StillImageView extends ImageView {

    public StillImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
