package analytics4;

import app.lanvoro.j_2;

// Supplies the tracker singleton to the lazy holder.
final class InstanceProvider extends j_2 implements rh.a_2 {
    public static final InstanceProvider INSTANCE = new InstanceProvider();

    InstanceProvider() {
        super(0);
    }

    /**
     * Returns the tracker built by SingletonHolder, so every lookup yields that one instance.
     */
    @Override
    public final PostHogTracker a() {
        PostHogTracker.SingletonHolder singletonHolder = PostHogTracker.SingletonHolder.INSTANCE;
        return singletonHolder.getInstance();
    }
}
