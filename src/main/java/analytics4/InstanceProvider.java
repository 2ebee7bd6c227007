/*
 * Function0 called by PostHogTracker's lazy wrapper on first access; invoke returns the tracker
 * that SingletonHolder creates when its class initializes, so every caller shares one instance.
 */
package analytics4;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

// Supplies the tracker singleton to the lazy holder.
final class InstanceProvider extends Lambda implements Function0 {
    public static final InstanceProvider INSTANCE = new InstanceProvider();

    InstanceProvider() {
        super(0);
    }

    @Override
    public final PostHogTracker invoke() {
        PostHogTracker.SingletonHolder singletonHolder = PostHogTracker.SingletonHolder.INSTANCE;
        return singletonHolder.getInstance();
    }
}
