/*
 * Pairs each setting name with a product string and a lowercase key. Every constant uses the same
 * product string, so only the key tells two settings apart.
 */
package app.camera.settings;

import kotlin.jvm.internal.DefaultConstructorMarker;

public enum SettingKey {
    DRAW_MODE("WELDEVIK_AIR", "draw_mode"),
    SHOOT_TYPE("WELDEVIK_AIR", "shoot_type"),
    EFFECTS("WELDEVIK_AIR", "effects"),
    FLASH_SETTINGS("WELDEVIK_AIR", "flash_settings"),
    TIMER_SETTINGS("WELDEVIK_AIR", "timer_settings"),
    CAMERA_MODE("WELDEVIK_AIR", "camera_mode"),
    EFFECT_COLOR("WELDEVIK_AIR", "effect_color"),
    RESET("WELDEVIK_AIR", "reset");

    private final String key;
    private final String product;

    /**
     * The constructor takes the product first and the key second, the reverse of the order in
     * which the fields are declared.
     */
    SettingKey(String product, String key) {
        this.product = product;
        this.key = key;
    }

    public final String getKey() {
        return this.key;
    }

    public final String getProduct() {
        return this.product;
    }

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    public static final Companion Companion = new Companion(null);
}
