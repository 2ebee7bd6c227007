/*
 * Initializer for ImagePickerUtil's lazy instance; its invoke returns the single object
 * InstanceHolder builds during class initialization.
 */
package imagepicker;

final class InstanceFactory extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public static final InstanceFactory instance = new InstanceFactory();

    InstanceFactory() {
        super(0);
    }

    @Override
    public final ImagePickerUtil invoke() {
        return ImagePickerUtil.InstanceHolder.INSTANCE.get();
    }
}
