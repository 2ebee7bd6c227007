/*
 * Stand-in for the Remote Config server, which can't be reached here (a fetch fails offline).
 * push(values) does what the server's real-time channel does when new values are published: they
 * arrive as the fetched config (fetched now), then each registered ConfigUpdateListener gets
 * onUpdate with the changed keys; the app's own listener activates them, and later
 * reads (e.g. the update check at home) see them. With the system property "remoteconfig.values"
 * (key=value;key=value), pushFromProperty() pushes those, as the start command does at launch.
 */
package remoteconfigstub;

import com.google.firebase.remoteconfig.ConfigUpdate;
import com.google.firebase.remoteconfig.ConfigUpdateListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.internal.ConfigCacheClient;
import com.google.firebase.remoteconfig.internal.ConfigContainer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class RemoteConfigServer {
    public static final String VALUES_PROPERTY = "remoteconfig.values";

    private RemoteConfigServer() {
    }

    public static void pushFromProperty() throws Exception {
        String given = System.getProperty(VALUES_PROPERTY, "");
        Map<String, String> values = new HashMap<>();
        for (String pair : given.split(";")) {
            int eq = pair.indexOf('=');
            if (eq > 0) values.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
        }
        if (!values.isEmpty()) push(values);
    }

    /** Publishes the values; the listeners hear of them once the fetched config is stored (on the main looper). */
    @SuppressWarnings("unchecked")
    public static void push(Map<String, String> values) throws Exception {
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        ConfigCacheClient fetched = (ConfigCacheClient) field(config, "fetchedConfigsCache");
        Set<ConfigUpdateListener> listeners = (Set<ConfigUpdateListener>) field(field(config, "configRealtimeHandler"), "listeners");
        ConfigContainer container = ConfigContainer.newBuilder().replaceConfigsWith(values).withFetchTime(new Date()).build();
        fetched.put(container).addOnSuccessListener(stored -> {
            for (ConfigUpdateListener listener : new ArrayList<>(listeners)) {
                listener.onUpdate(ConfigUpdate.create(values.keySet()));
            }
        });
    }

    /** Forgets what was pushed: the fetched and the activated config are empty again. */
    public static void reset() throws Exception {
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        ((ConfigCacheClient) field(config, "fetchedConfigsCache")).clear();
        ((ConfigCacheClient) field(config, "activatedConfigsCache")).clear();
    }

    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
