/*
 * Fans Glide lifecycle events out to a registered set of listeners. The set is backed by a
 * WeakHashMap, so a listener drops out once nothing else references it. Each dispatch walks a
 * snapshot copy, so a listener may add or remove entries from inside its own callback.
 */
package app.lifecycle;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import com.bumptech.glide.manager.LifecycleListener;

import com.bumptech.glide.util.Util;

public final class ListenerRegistry implements LifecycleListener {

    /**
     * Adding the same listener twice keeps a single entry.
     */
    private final Set<LifecycleListener> listeners = Collections.newSetFromMap(new WeakHashMap<>());

    @Override
    public void onStart() {
        for (LifecycleListener listener : Util.getSnapshot(listeners)) {
            listener.onStart();
        }
    }

    @Override
    public void onStop() {
        for (LifecycleListener listener : Util.getSnapshot(listeners)) {
            listener.onStop();
        }
    }

    @Override
    public void onDestroy() {
        for (LifecycleListener listener : Util.getSnapshot(listeners)) {
            listener.onDestroy();
        }
    }

    public void clear() {
        listeners.clear();
    }

    public List<LifecycleListener> getListeners() {
        return Util.getSnapshot(listeners);
    }

    public void add(LifecycleListener listener) {
        listeners.add(listener);
    }

    public void remove(LifecycleListener listener) {
        listeners.remove(listener);
    }
}
