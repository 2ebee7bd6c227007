/*
 * Where an image comes from; each constant carries a fixed string code returned by getCode, and
 * StampParams holds two of these.
 */
package app.media2;

import java.io.Serializable;

public enum ImageSource implements Serializable {
    FROM_MY_COLLECTION("from_mycollection"),
    FROM_CAMERA("from_camera"),
    FROM_GALLERY("from_gallery");

    private final String code;

    private ImageSource(String code) {
        this.code = code;
    }

    public final String getCode() {
        return this.code;
    }
}
