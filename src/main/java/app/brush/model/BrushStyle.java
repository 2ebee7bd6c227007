/*
 * Enumerates brush styles, each with an integer code and a string label. EditSettings writes the
 * code into a parcel, and factory.fromCode turns a stored code back into a constant.
 */
package app.brush.model;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.NotNull;

public enum BrushStyle
{
	SPARKLE(0,""),
	SPRAY(1,"brush"),
	GLITTER(2,"glitter"),
	BUBBLE(3,"bubble"),
	BLOSSOM(4,"pettals"),
	LIGHT(5,"light");

	public static final BrushStyle.BrushStyleFactory factory = new BrushStyle.BrushStyleFactory( (DefaultConstructorMarker)null);
	private final int code;
	@NotNull
	private final String label;

	BrushStyle(int code, String label) {
		this.code = code;
		this.label = label;
	}

	@NotNull
	public final String getLabel() {
		return this.label;
	}

	public final int getCode() {
		return this.code;
	}

	public static final class BrushStyleFactory {
		public BrushStyleFactory(DefaultConstructorMarker marker) {
			this();
		}

		@NotNull
		public final BrushStyle fromCode(int code) {
			BrushStyle style;
			switch(code) {
				case 0:
					style = SPARKLE;
					break;
				case 1:
					style = SPRAY;
					break;
				case 2:
					style = GLITTER;
					break;
				case 3:
					style = BUBBLE;
					break;
				case 4:
					style = BLOSSOM;
					break;
				default:
					style = LIGHT;
			}

			return style;
		}

		private BrushStyleFactory() {
		}
	}
}
