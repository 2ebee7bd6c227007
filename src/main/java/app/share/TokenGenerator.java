/*
 * Builds a share token from the connected printer's device id, the stored phone number and the
 * current UTC time. createToken fixes the three parts to widths of 8, 10 and 14 characters, joins
 * them into a 32-character stamp, turns every non-digit into '0', and passes the result to
 * encodeUid. encodeUid packs digit pairs into 16 bytes, reverses them and encodes them with
 * ByteEncoder. The result is a Pair of the raw device id and the token, or two nulls when no
 * printer model or device id is present.
 */
package app.share;

import codec.ByteEncoder;

import kotlin.collections.ArraysKt;

import com.elsadex.instaxbod.WeldevikApplication;

import weldevik.model.DeviceInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import kotlin.jvm.internal.Intrinsics;

import app.bluetooth.device.WeldevikPrinter;

import kotlin.text.Regex;
import kotlin.text.StringsKt;

import kotlin.Pair;

public final class TokenGenerator {

    public final static TokenGenerator instance = new TokenGenerator();

    private TokenGenerator() {
    }

    private String stripNonDigits(String value) {
        // Length is kept because each non-digit becomes '0', so 'A1-2' becomes '0102'.
        return new Regex("[^0-9]").replace(value, "0");
    }

    public final String encodeUid(String uid) {
        Intrinsics.checkNotNullParameter(uid, "uid");
        try {
            // char array
            char[] uidArr = uid.toCharArray();
            Intrinsics.checkNotNullExpressionValue(uidArr, "this as java.lang.String).toCharArray()");
            // byte array
            byte[] hex = new byte[16];
            // Each even index i yields one byte from the swapped pair at i+1 and i, read as a
            // decimal: '1234' gives 21, then 43. An odd length, more than 32 characters, or a pair
            // that does not parse throws, and the catch returns the input unchanged. Fewer than 32
            // characters leaves trailing zero bytes.
            int j = 0, length = uidArr.length;
            for (int i = 0; i < length; i++) {
                if (i % 2 == 0) {
                    hex[j++] = Byte.parseByte("" + uidArr[i + 1] + uidArr[i]);
                }
            }

            // The byte order is reversed, so the last digit pair ends up first.
            ArraysKt.reverse(hex);
            return new ByteEncoder().encode(hex);
        } catch (Exception exception) {
            exception.printStackTrace();
            return uid;
        }
    }

    public final Pair createToken() {
        // Locale.US and UTC make the 14-digit time the same whatever the device's locale or time
        // zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String format = simpleDateFormat.format(new Date());

        DeviceInfo printerInfo = WeldevikPrinter.Companion.getInstance().getModel();
        if (printerInfo != null) {
            String deviceId = printerInfo.getDeviceId();

            if (deviceId != null) {
                // the stamp is made of three zero-padded, fixed-width fields
                // deviceId will be left-padded with zero to makes sure it contains only 8 characters and get the last 8 chars
                String requiredDeviceId = StringsKt.padStart(deviceId, 8, '0');
                requiredDeviceId = requiredDeviceId.substring(requiredDeviceId.length() - 8, requiredDeviceId.length());
                Intrinsics.checkNotNullExpressionValue(requiredDeviceId, "this as java.lang.String\u2026ing(startIndex, endIndex)");

                // phone number will be left-padded with zero to makes sure it contains only 10 characters and get the last 10 chars.
                String requiredPhoneNumber = String.valueOf(WeldevikApplication.Companion.getPreferences().getPhoneNumber());
                requiredPhoneNumber = StringsKt.padStart(requiredPhoneNumber, 10, '0');
                requiredPhoneNumber = requiredPhoneNumber.substring(requiredPhoneNumber.length() - 10, requiredPhoneNumber.length());
                Intrinsics.checkNotNullExpressionValue(requiredPhoneNumber, "this as java.lang.String\u2026ing(startIndex, endIndex)");

                // date time Stamp will be left-padded with zero to makes sure it contains only 14 characters and get the last 14 chars.
                Intrinsics.checkNotNullExpressionValue(format, "requiredDate");
                String requiredDate = format;
                requiredDate = StringsKt.padStart(requiredDate, 14, '0');
                requiredDate = requiredDate.substring(requiredDate.length() - 14, requiredDate.length());
                Intrinsics.checkNotNullExpressionValue(requiredDate, "this as java.lang.String\u2026ing(startIndex, endIndex)");

                // 8 + 10 + 14 = 32 characters, exactly the 16 digit pairs encodeUid can hold.
                String stamp = requiredDeviceId + requiredPhoneNumber + requiredDate;

                String withoutNonDigits = this.stripNonDigits(stamp);
                String token = this.encodeUid(withoutNonDigits);

                // The first element is the device id as read, not the padded one.
                return new Pair(deviceId, token);
            }
        }

        return new Pair(null, null);
    }
}
