/*
 * Maps input modes to integer codes for parcelling; EditSettings writes getCode and reads it back
 * through factory.fromCode.
 */
package app.brush.model;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.NotNull;

public enum InputMode
{
	WELDEVIK_BO23(0),
	FINGER(1);

	public static final InputMode.InputModeFactory factory = new InputMode.InputModeFactory((DefaultConstructorMarker) null);
	private final int code;

	InputMode(int code) {
		this.code = code;
	}

	public final int getCode() {
		return this.code;
	}

	public static final class InputModeFactory {
		/**
		 * The marker parameter is unused; it forwards to the private constructor so the static
		 * field can be created.
		 */
		public InputModeFactory(DefaultConstructorMarker marker) {
			this();
		}

		@NotNull
		public final InputMode fromCode(int code) {
			// Only code 0 yields WELDEVIK_BO23; every other int, including unknown ones, falls back
			// to FINGER.
			return code == 0 ? WELDEVIK_BO23 : FINGER;
		}

		private InputModeFactory() {
		}
	}
}
