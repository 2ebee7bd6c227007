/*
 * Holds the page indicator, skip and close images, ViewPager and proceed button of the
 * activity_weldevik_air_guidance layout. It is built only through inflate, which inflates without
 * a parent, and the private constructor looks each view up once under the root.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.elsadex.instaxminiLink.weldevikAir.R;

/** Views of the activity_weldevik_air_guidance layout, looked up by id. */
public final class GuidanceBinding {
    private final View rootView;
    public final LinearLayout indicatorView;
    public final ImageView skipView;
    public final ViewPager contentView;
    public final Button proceedButton;
    public final ImageView closeView;

    private GuidanceBinding(View root) {
        rootView = root;
        // An id missing from the layout leaves its field null instead of failing here.
        indicatorView = root.findViewById(R.id.indicatorView);
        skipView = root.findViewById(R.id.skipView);
        contentView = root.findViewById(R.id.contentView);
        proceedButton = root.findViewById(R.id.proceedButton);
        closeView = root.findViewById(R.id.closeView);
    }

    public static GuidanceBinding inflate(LayoutInflater inflater) {
        return new GuidanceBinding(inflater.inflate(R.layout.activity_weldevik_air_guidance, null, false));
    }

    public View getRoot() {
        return rootView;
    }
}
