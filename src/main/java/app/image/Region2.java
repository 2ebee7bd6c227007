/*
 * Lists regions, each with a numeric id, a lowercase label and a group: CN is in "china", and the
 * other three are in "ww". Companion.fromId turns a stored id back into a constant, and unknown
 * ids fall back to OTHER.
 */
package app.image;

import androidx.annotation.NonNull;

import kotlin.jvm.internal.DefaultConstructorMarker;

public enum Region2 {
	OTHER(0, "other", "ww"),
	CN(1, "china", "china"),
	US(2, "us", "ww"),
	EU(3, "europe", "ww"),
	;

	private String name;
	private String group;
	private int id;

	Region2(int id, String name, String group) {
		this.id = id;
		this.name = name;
		this.group = group;
	}

	/**
	 * This is the lowercase label ("europe"), not the constant's built-in name() ("EU").
	 */
	@NonNull
	public final String getName() {
		return name;
	}

	@NonNull
	public String getGroup() {
		return group;
	}

	public int getId() {
		return id;
	}

	public static final Companion Companion = new Companion(null);

	public static final class Companion {

		public Companion(DefaultConstructorMarker marker) {
			this();
		}

		private Companion() {
		}

		/**
		 * Tries OTHER, CN, US and EU by id in turn, so 2 returns US, while 7 or -1 return OTHER.
		 */
		public Region2 fromId(int id) {
			Region2 region = OTHER;
			if (id != region.getId()) {
				region = CN;
				if (id != CN.getId()) {
					region = US;
					if (id != US.getId()) {
						region = EU;
						if (id != EU.getId()) {
							region = OTHER;
						}
					}
				}
			}
			return region;
		}
	}
}
