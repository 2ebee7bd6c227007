/*
 * Reads an optional string from an org.json JSONObject, giving null for an absent key instead of
 * throwing.
 */
package app.image;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

public final class JsonUtils {

	public static final JsonUtils INSTANCE = new JsonUtils();

	private JsonUtils() {
	}

	@Nullable
	public final String getStringOrNull(@NonNull final JSONObject $this$getStringOrNull, @NonNull final String key) throws JSONException {
		Intrinsics.checkNotNullParameter($this$getStringOrNull, "<this>");
		Intrinsics.checkNotNullParameter(key, "key");

		// has() is checked first, so only a present key reaches getString, which may still throw
		// JSONException.
		return $this$getStringOrNull.has(key) ? $this$getStringOrNull.getString(key) : null;
	}
}
