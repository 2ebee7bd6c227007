/*
 * Stand-in for androidx.emoji's EmojiAppCompatTextView (androidx.emoji 1.1.0 is not served here):
 * an AppCompatTextView that draws emoji with whatever font the platform has, without the
 * EmojiCompat span processing the library adds.
 */
package androidx.emoji.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class EmojiAppCompatTextView extends AppCompatTextView {
    public EmojiAppCompatTextView(Context context) {
        super(context);
    }

    public EmojiAppCompatTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiAppCompatTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
