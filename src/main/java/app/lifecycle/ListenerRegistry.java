package app.lifecycle;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import observer.Listener;

import util.SnapshotUtils;

/**
 * Fans each lifecycle callback out to every listener currently in the set.
 */
public final class ListenerRegistry implements Lifecycle {

    /**
     * Weak keys: registering does not keep a listener alive, and one with no other strong
     * reference can drop out without remove being called.
     */
    private final Set<Listener> listeners = Collections.newSetFromMap(new WeakHashMap<>());

    @Override
    public void onStart() {
        // Callbacks run in the snapshot's order, and a WeakHashMap gives no defined order.
        for (Listener listener : (List<Listener>) SnapshotUtils.getSnapshot(listeners)) {
            listener.onStart();
        }
    }

    @Override
    public void onStop() {
        for (Listener listener : (List<Listener>) SnapshotUtils.getSnapshot(listeners)) {
            listener.onStop();
        }
    }

    @Override
    public void onDestroy() {
        for (Listener listener : (List<Listener>) SnapshotUtils.getSnapshot(listeners)) {
            listener.onDestroy();
        }
    }

    public void clear() {
        listeners.clear();
    }

    public List<Listener> getListeners() {
        return SnapshotUtils.getSnapshot(listeners);
    }

    public void add(Listener listener) {
        listeners.add(listener);
    }

    public void remove(Listener listener) {
        listeners.remove(listener);
    }
}
