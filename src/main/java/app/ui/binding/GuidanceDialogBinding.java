/*
 * Holds the image, title and button of the dialog_air_effect_guidance layout, built only through
 * inflate, which looks each view up once under the root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elsadex.instaxminiLink.weldevikAir.R;

/** Views of the dialog_air_effect_guidance layout, looked up by id. */
public final class GuidanceDialogBinding {
    private final View rootView;
    public final ImageView image;
    public final TextView title;
    public final Button button;

    private GuidanceDialogBinding(View root) {
        rootView = root;
        image = root.findViewById(R.id.image);
        title = root.findViewById(R.id.title);
        button = root.findViewById(R.id.button);
    }

    public static GuidanceDialogBinding inflate(LayoutInflater inflater) {
        // With a null parent the root gets no layout parameters from its XML attributes; whatever
        // later hosts it supplies them.
        return new GuidanceDialogBinding(inflater.inflate(R.layout.dialog_air_effect_guidance, null, false));
    }

    public View getRoot() {
        return rootView;
    }
}
