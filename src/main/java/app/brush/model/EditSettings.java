/*
 * Carries editor settings across Android parcels: camera mirror mode, input mode, brush style,
 * size and hardness, toggles, opacity, sensitivity and three indices. writeToParcel flattens the
 * fields in a fixed order, with enums as their codes and booleans as 1 or 0 through ParcelUtil.
 * CREATOR rebuilds an instance through the private Parcel constructor, which applies the
 * no-argument defaults and then reads the fields back in that same order. The three enum setters
 * reject null, while the primitive setters take any value unchecked.
 */
package app.brush.model;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class EditSettings implements Parcelable {

	@NotNull
	public static final EditSettingsFactory factory = new EditSettingsFactory((DefaultConstructorMarker) null);
	private int version;
	@NotNull
	private CameraMirror mode;
	private boolean mirrored;
	private int opacity;
	private boolean snap;
	private boolean lock;
	private boolean hidden;
	private double sensitivity;
	@NotNull
	private InputMode inputMode;
	@NotNull
	private BrushStyle brushStyle;
	private int brushSize;
	private int brushHardness;
	private int selectedIndex;
	private int previewIndex;
	private int highlightIndex;
	/**
	 * Creator for EditSettings
	 */
	@NotNull
	public static final Creator<EditSettings> CREATOR = new Creator<EditSettings>() {
		// Called by the framework when unparcelling; the null marker only selects the public
		// overload, which forwards to the private reader.
		@NotNull
		public EditSettings createFromParcel(@NotNull Parcel parcel) {
			Intrinsics.checkNotNullParameter(parcel, "parcel");
			return new EditSettings(parcel, (DefaultConstructorMarker) null);
		}

		@NotNull
		public EditSettings[] newArray(int size) {
			return new EditSettings[size];
		}
	};

	/**
	 * Public bridge to the private Parcel constructor; the marker value is ignored.
	 */
	public EditSettings(Parcel parcel, DefaultConstructorMarker marker) {
		this(parcel);
	}

	public final void setBrushStyle(@NotNull BrushStyle brushStyle) {
		Intrinsics.checkNotNullParameter(brushStyle, "<set-?>");
		this.brushStyle = brushStyle;
	}

	public final void setMode(@NotNull CameraMirror mode) {
		Intrinsics.checkNotNullParameter(mode, "<set-?>");
		this.mode = mode;
	}

	public final void setInputMode(@NotNull InputMode inputMode) {
		Intrinsics.checkNotNullParameter(inputMode, "<set-?>");
		this.inputMode = inputMode;
	}

	/**
	 * This write order is the wire format. A field added, removed or moved here must change the
	 * private Parcel constructor the same way, or each later read picks up the wrong value; for
	 * example, swapping opacity and snap would read the opacity int as a boolean.
	 */
	public void writeToParcel(@NotNull Parcel parcel, int flags) {
		Intrinsics.checkNotNullParameter(parcel, "parcel");
		parcel.writeInt(this.version);
		parcel.writeInt(this.mode.getCode());
		ParcelUtil.writeBoolean(parcel, this.mirrored);
		parcel.writeInt(this.opacity);
		ParcelUtil.writeBoolean(parcel, this.snap);
		ParcelUtil.writeBoolean(parcel, this.lock);
		ParcelUtil.writeBoolean(parcel, this.hidden);
		parcel.writeDouble(this.sensitivity);
		parcel.writeInt(this.inputMode.getCode());
		parcel.writeInt(this.brushStyle.getCode());
		parcel.writeInt(this.brushSize);
		parcel.writeInt(this.brushHardness);
		parcel.writeInt(this.selectedIndex);
		parcel.writeInt(this.previewIndex);
		parcel.writeInt(this.highlightIndex);
	}

	/**
	 * Defaults: snap and lock on, sensitivity 0.1, FINGER input, LIGHT brush, and the three
	 * indices at -1, a value that no 0-based position can equal.
	 */
	public EditSettings() {
		this.version = 0;
		this.mode = CameraMirror.NORMAL;
		this.mirrored = false;
		this.opacity = 0;
		this.snap = true;
		this.lock = true;
		this.hidden = false;
		this.sensitivity = 0.1D;
		this.inputMode = InputMode.FINGER;
		this.brushStyle = BrushStyle.LIGHT;
		this.brushSize = 0;
		this.brushHardness = 0;
		this.selectedIndex = -1;
		this.previewIndex = -1;
		this.highlightIndex = -1;
	}

	private EditSettings(Parcel parcel) {
		this();
		this.version = parcel.readInt();
		this.mode = CameraMirror.factory.fromCode(parcel.readInt());
		this.mirrored = ParcelUtil.readBoolean(parcel);
		this.opacity = parcel.readInt();
		this.snap = ParcelUtil.readBoolean(parcel);
		this.lock = ParcelUtil.readBoolean(parcel);
		this.hidden = ParcelUtil.readBoolean(parcel);
		this.sensitivity = parcel.readDouble();
		// Codes are decoded through the enum factories. An unknown brush code becomes LIGHT and
		// any nonzero input code becomes FINGER, so a corrupt value for either gives a fallback
		// constant.
		this.inputMode = InputMode.factory.fromCode(parcel.readInt());
		this.brushStyle = BrushStyle.factory.fromCode(parcel.readInt());
		this.brushSize = parcel.readInt();
		this.brushHardness = parcel.readInt();
		this.selectedIndex = parcel.readInt();
		this.previewIndex = parcel.readInt();
		this.highlightIndex = parcel.readInt();
	}

	@NotNull
	public final BrushStyle getBrushStyle() {
		return this.brushStyle;
	}

	public final int getPreviewIndex() {
		return this.previewIndex;
	}

	public final int getHighlightIndex() {
		return this.highlightIndex;
	}

	public final int getSelectedIndex() {
		return this.selectedIndex;
	}

	/**
	 * Returns 0 because the parcel holds only primitives and no file descriptors.
	 */
	public int describeContents() {
		return 0;
	}

	public final int getBrushSize() {
		return this.brushSize;
	}

	public final int getBrushHardness() {
		return this.brushHardness;
	}

	@NotNull
	public final CameraMirror getMode() {
		return this.mode;
	}

	@NotNull
	public final InputMode getInputMode() {
		return this.inputMode;
	}

	public final int getOpacity() {
		return this.opacity;
	}

	public final boolean isSnap() {
		return this.snap;
	}

	public final boolean isLock() {
		return this.lock;
	}

	public final boolean isMirrored() {
		return this.mirrored;
	}

	public final void setSnap(boolean snap) {
		this.snap = snap;
	}

	public final void setLock(boolean lock) {
		this.lock = lock;
	}

	public final void setPreviewIndex(int previewIndex) {
		this.previewIndex = previewIndex;
	}

	public final void setHighlightIndex(int highlightIndex) {
		this.highlightIndex = highlightIndex;
	}

	public final void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	public final void setBrushSize(int brushSize) {
		this.brushSize = brushSize;
	}

	public final void setBrushHardness(int brushHardness) {
		this.brushHardness = brushHardness;
	}

	public final void setOpacity(int opacity) {
		this.opacity = opacity;
	}

	public final void setMirrored(boolean mirrored) {
		this.mirrored = mirrored;
	}

	/**
	 * Empty holder stored in the static factory field; it has no members beyond its constructors.
	 */
	public static final class EditSettingsFactory {
		public EditSettingsFactory(DefaultConstructorMarker marker) {
			this();
		}

		private EditSettingsFactory() {
		}
	}
}
