/*
 * Singleton helpers for a video share link and how its QR code is shown. generateShareUrl takes a
 * uid from TokenGenerator and places it under a host chosen by the build variant and the stored
 * region. getQrColor reads a fixed color resource. The two FrameLayout helpers switch the layout's
 * foreground between a transparent fill and a dashed border.
 */
package app.share;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.elsadex.instaxbod.WeldevikApplication;
import com.elsadex.instaxminiLink.R;

import app.image.BuildVariant;
import kotlin.jvm.internal.Intrinsics;

public final class ShareLinks {

    public final static ShareLinks instance = new ShareLinks();

    private ShareLinks() {
    }

    public final int getQrColor(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        return ContextCompat.getColor(context, R.color.qr_color_1);
    }

    public final String generateUid() {
        // The connected printer's id, the phone number and the time make each video's uid; without
        // a printer's id the zero stamp is encoded.
        Object token = TokenGenerator.instance.createToken().getSecond();
        return String.valueOf(token != null ? token : TokenGenerator.instance.encodeUid("00000000000000000000000000000000"));
    }

    public final String buildShareUrl(String uid) {
        Intrinsics.checkNotNullParameter(uid, "uid");
        String url;
        // Release builds use the production hosts and all other builds the test hosts. Region CN
        // picks the east host and every other region the global one, with the uid as the last path
        // segment.
        if (BuildVariant.instance.isRelease()) {
            switch (WeldevikApplication.Companion.getPreferences().getRegion()) {
                case CN:
                    url = "https://share.east.example/" + uid;
                    break;
                default:
                    url = "https://share.global.example/" + uid;
                    break;
            }
        } else {
            switch (WeldevikApplication.Companion.getPreferences().getRegion()) {
                case CN:
                    url = "https://share-test.east.example/" + uid;
                    break;
                default:
                    url = "https://share-test.global.example/" + uid;
                    break;
            }
        }
        return url;
    }

    public final String generateShareUrl() {
        return this.buildShareUrl(this.generateUid());
    }

    /**
     * Setting a foreground replaces whatever was there, so this method and setDashedBorder undo
     * each other; with a null context nothing changes.
     */
    public final void setTransparentForeground(FrameLayout frameLayout) {
        Intrinsics.checkNotNullParameter(frameLayout, "<this>");
        Context context = frameLayout.getContext();
        if (context != null) {
            // Create a GradientDrawable with a transparent color
            GradientDrawable transparentDrawable = new GradientDrawable();
            transparentDrawable.setColor(ContextCompat.getColor(context, R.color.colorTransparent));

            // Apply the transparent drawable as the foreground
            frameLayout.setForeground(transparentDrawable);
        }
    }

    public final void setDashedBorder(FrameLayout frameLayout) {
        Intrinsics.checkNotNullParameter(frameLayout, "<this>");
        Context context = frameLayout.getContext();
        if (context != null) {
            // Apply the dashed border drawable as the foreground
            frameLayout.setForeground(ContextCompat.getDrawable(context, R.drawable.drawable_dashed_border_qr_code));
        }
    }
}
