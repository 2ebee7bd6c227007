/*
 * Names the two captured media kinds, each with a lowercase label, and derives one from the main
 * screen's shooting mode.
 */
package app.camera.settings;

import com.elsadex.instaxair.ui.MainActivity;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public enum MediaType {
    IMAGE("image"),
    VIDEO("video");

    private final String label;

    MediaType(String label) {
        this.label = label;
    }

    public final String getLabel() {
        return label;
    }

    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public final MediaType fromPreviewType(MainActivity.ShootMode previewType) {
            Intrinsics.checkNotNullParameter(previewType, "previewType");
            // STILL maps to IMAGE and MOVIE maps to VIDEO. Any other shooting-mode value reaches
            // the default branch and throws NoWhenBranchMatchedException instead of picking a
            // type.
            switch (previewType) {
                case STILL:
                    return IMAGE;
                case MOVIE:
                    return VIDEO;
                default:
                    throw new NoWhenBranchMatchedException();
            }
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
