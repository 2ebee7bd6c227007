/*
 * Renders a text string as a QR code bitmap: ZXing encodes it into a bit matrix using the fixed
 * size, version, error-correction level and margin held in the fields, then each module is painted
 * with one of two caller-given colors. A failed encoding is logged to analytics and yields null
 * instead of a bitmap.
 */
package app.qrbitmap;

import android.graphics.Bitmap;
import android.view.View;

import app.analytics.AnalyticsTracker;
import app.image.AnalyticsEvent;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class QrCodeGenerator {
    private ErrorCorrectionLevel errorCorrectionLevel = ErrorCorrectionLevel.M;
    private int height = 180;
    private int margin = 4;
    private int version = 5;
    private int width = 180;

    // Bits in mask mark arguments that take their default colors.
    public static Bitmap generate$default(QrCodeGenerator qrCodeGenerator, String qrContent, int darkColor, int lightColor, int mask, Object marker) {
        // Only bits 2 and 4 are read; the marker is ignored and qrContent passes through
        // unchanged.
        if ((mask & 2) != 0) {
            darkColor = View.MEASURED_STATE_MASK;
        }
        if ((mask & 4) != 0) {
            lightColor = -1;
        }
        return qrCodeGenerator.generate(qrContent, darkColor, lightColor);
    }

    public final Bitmap generate(String qrContent, int darkColor, int lightColor) {
        Intrinsics.checkNotNullParameter(qrContent, "qrContent");
        Map enumMap = new EnumMap(EncodeHintType.class);
        enumMap.put((Object) EncodeHintType.CHARACTER_SET, "utf-8");
        // With the version pinned, content too long for that version at the chosen correction
        // level makes encode throw WriterException, which ends in the null return below.
        enumMap.put((Object) EncodeHintType.QR_VERSION, Integer.valueOf(this.version));
        enumMap.put((Object) EncodeHintType.ERROR_CORRECTION, this.errorCorrectionLevel);
        enumMap.put((Object) EncodeHintType.MARGIN, Integer.valueOf(this.margin));
        try {
            BitMatrix bitMatrix = new QRCodeWriter().encode(qrContent, BarcodeFormat.QR_CODE, this.width, this.height, enumMap);
            Intrinsics.checkNotNullExpressionValue(bitMatrix, "QRCodeWriter().encode(\n …intsMap\n                )");
            int pixelWidth = this.width;
            int pixelHeight = this.height;
            int[] pixels = new int[(pixelWidth * pixelHeight)];
            int y = 0;
            while (y < pixelHeight) {
                int rowWidth = this.width;
                for (int x = 0; x < rowWidth; x++) {
                    if (bitMatrix.get(x, y)) {
                        // Pixels are stored row by row, so module (x, y) lands at width*y + x;
                        // with width 180, x 5 and y 2 that is index 365.
                        pixels[(this.width * y) + x] = darkColor;
                    } else {
                        pixels[(this.width * y) + x] = lightColor;
                    }
                }
                y++;
            }
            int stride = this.width;
            // RGB_565 stores no alpha, so any transparency in the two colors is dropped in the
            // bitmap.
            return Bitmap.createBitmap(pixels, 0, stride, stride, this.height, Bitmap.Config.RGB_565);
        } catch (WriterException e) {
            e.printStackTrace();
            AnalyticsTracker.INSTANCE.logNativeError(AnalyticsEvent.QR_CODE_CREATION_FAILED.getCode(), String.valueOf(e.getMessage()));
            return null;
        }
    }
}
