/*
 * Stores booleans in a Parcel as an int, 1 for true and 0 for false. Reading treats any nonzero
 * int as true, so a stray 2 reads as true.
 */
package app.brush.model;

import android.os.Parcel;

import org.jetbrains.annotations.NotNull;

public abstract class ParcelUtil {
	public static final boolean readBoolean(@NotNull Parcel parcel) {
		return readBooleanFlag(parcel);
	}

	public static final void writeBoolean(@NotNull Parcel parcel, boolean value) {
		writeBooleanFlag(parcel, value);
	}

	private static final boolean readBooleanFlag(Parcel parcel) {
		return parcel.readInt() != 0;
	}

	private static final void writeBooleanFlag(Parcel parcel, boolean value) {
		parcel.writeInt(value ? 1 : 0);
	}
}
