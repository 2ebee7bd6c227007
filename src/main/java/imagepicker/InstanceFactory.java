package imagepicker;

final class InstanceFactory extends sh.j_2 implements rh.a_2 {
    public static final InstanceFactory instance = new InstanceFactory();

    InstanceFactory() {
        super(0);
    }

    /**
     * Hands instanceLazy the single object built in InstanceHolder.
     */
    @Override
    public final ImagePickerUtil a() {
        return ImagePickerUtil.InstanceHolder.INSTANCE.get();
    }
}
